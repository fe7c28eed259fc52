package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.factory.ADataSetFactory;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryReader;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Wraps the data set of a vector resource together with its legend, resource descriptor
 * and symbol library, and holds the vector data models of the data set.
 */
public final class VectorDataSet {

    private String resourceName;
    private ADataSetFactory dataSetFactory;
    private DataSet dataSet;
    private String resourceCRS;
    private String objectCRS;
    private CRSSpatialBounds dataBounds;
    private OPoint3D dataOrigin;
    private ResourceDescriptor resourceDescriptor;
    private Legend legend;
    private SymbolLibrary symbolLibrary;
    private TreeMap<String,Object> configuration;

    private ArrayList<VectorDataModel> models;
    private Properties metaData;

    /**
     * Decides whether a resource file is a vector resource.
     */
    public static boolean isVectorResource(String resourceName) {
        // Matching is by case-sensitive file-name suffix only, so ".OVF" is not accepted. A null
        // name throws NullPointerException.
        if (resourceName.endsWith(".ovf"))
            return true;
        if (resourceName.endsWith(".ovt"))
            return true;
        if (resourceName.endsWith(".owfs"))
            return true;
        if (resourceName.endsWith(".kml"))
            return true;
        return false;
    }

    /**
     * Opens a vector resource.
     *
     * @param resourceName the file name of the resource
     * @param readOnly     passed on when opening the data set
     * @param dataSetFactory data set factory to use
     * @param configuration the data to configure the vector data layer
     * @return the vector data set
     */
    public static VectorDataSet openResource(String resourceName, boolean readOnly,
                                             ADataSetFactory dataSetFactory, TreeMap<String,Object> configuration) throws Exception {
        DataSet dataSet;
        ResourceDescriptor resourceDescriptor;
        Legend legend;
        SymbolLibrary symbolLibrary;

        // Reading dataset

        Message.print("VectorDataSet", "Opening dataset '" + resourceName + "'");

        // Each input below is resolved in the same order. A value preset in the configuration
        // under its key wins; otherwise it is read from the resource. A null configuration only
        // skips the first step.
        dataSet = null;
        if (configuration != null)
            dataSet = (DataSet) configuration.get("configDataSet");
        // A data set preset under "configDataSet" is used as is, so readOnly only applies when the
        // factory opens the file.
        if (dataSet == null)
            dataSet = dataSetFactory.openADataSet(null, resourceName, readOnly, new Properties());
        if (dataSet != null)
            Message.print("VectorDataSet", "Opened dataset");

        // Reading resource descriptor

        Message.print("VectorDataSet", "Reading resource descriptor");

        resourceDescriptor = null;
        if (configuration != null)
            resourceDescriptor = (ResourceDescriptor) configuration.get("configResourceDescriptor");
        if (resourceDescriptor == null)
            resourceDescriptor = ResourceDescriptor.read(resourceName);
        if (resourceDescriptor != null)
            Message.print("VectorDataSet", "Read resource descriptor");

        // Reading legend

        Message.print("VectorDataSet", "Reading legend");

        legend = null;
        if (configuration != null)
            legend = (Legend) configuration.get("configLegend");
        if (legend == null) {
            // The legend file sits next to the resource, with the extension replaced by ".olg".
            if (FileSystem.fileExists(FileSystem.replaceExtension(resourceName, ".olg"))) {
                Message.print("VectorDataSet", "Reading legend from filesystem");
                legend = LegendStore.readLegend(FileSystem.replaceExtension(resourceName, ".olg"));
                if (legend != null)
                    Message.print("VectorDataSet", "Read legend");
            }
        }
        // Falls back to a default legend built from the data set description and model definitions
        // when neither the configuration nor an .olg file supplied one.
        if (legend == null) {
            legend = LegendFactory.createDefaultModelDefinitionsLegend(dataSet.getDataSetDescription(),
                    dataSet.getModelDefinitions());
            Message.print("VectorDataSet", "Created a default legend.");
        }
        

        // Reading symbol library

        Message.print("VectorDataSet", "Reading symbol library");

        symbolLibrary = null;
        // Starts empty so the size checks below stay valid when there is no legend.
        ArrayList<String> libraryNames = new ArrayList<>();
        if (legend != null)
            libraryNames = PointRenderer.getActiveSymbolLibraryNames(legend);
        if (configuration != null)
            symbolLibrary = (SymbolLibrary) configuration.get("configSymbolLibrary");
        // A library from the configuration skips both lookups. Otherwise a library is looked for
        // only when the legend names at least one active library, and only the first name is
        // searched among loaded libraries.
        if (symbolLibrary == null && libraryNames.size() > 0) {
            SymbolLibraryWrapper wrapper = SymbolLibraryManager.findLibrary(libraryNames.get(0));
            if (wrapper != null) {
                symbolLibrary = wrapper.getLibrary();
                Message.print("VectorDataSet", "Using already loaded library '" + wrapper.getName() + "'");
            }
        }
        // Second fallback is an ".osl" file next to the resource. If that file is missing, the
        // symbol library stays null.
        if (symbolLibrary == null && libraryNames.size() > 0) {
            if (FileSystem.fileExists(FileSystem.replaceExtension(resourceName, ".osl"))) {
                symbolLibrary = SymbolLibraryReader.read(
                        FileSystem.replaceExtension(resourceName, ".osl"),
                        dataSetFactory);
                if (symbolLibrary != null)
                    Message.print("VectorDataSet", "Read " + symbolLibrary.getSymbols().length + " symbols");
            }
        }

        // Creating the vector data set

        CRSSpatialBounds dataBounds = new CRSSpatialBounds(dataSet.getDataSetDescription().getCRS(), dataSet.getBounds());
        // Runs before the constructor, which builds a metric CRS around the center of these same
        // bounds.
        CRSFactory2.prepareForArea(dataBounds.getCRS(), dataBounds.getBounds().getRectangle(), resourceName);

        Message.print("VectorDataSet", "Creating vector dataset");

        VectorDataSet vectorDataSet = new VectorDataSet(resourceName,
                dataSetFactory,
                dataSet,
                dataBounds,
                resourceDescriptor,
                legend,
                symbolLibrary,
                configuration);

        // Reading the current data

        // Small .ovt files are read completely right away; otherwise only models
        // without data blocks are read now.

        int smallFileThresholdMb = Numbers.getInteger(Settings.get("ovt.smallfile.treshold", null), 5);
        long resourceLength = FileSystem.getFileLength(resourceName);
        // With the default of 5 MB the limit is 5 << 10 << 10 = 5,242,880 bytes. Only ".ovt" files
        // strictly below it count as small.
        boolean smallVectorFile =
                Strings.endsWith(resourceName, ".ovt")
                        &&
                        Numbers.compareLongInt(resourceLength, (smallFileThresholdMb << 10 << 10)) < 0;

        Message.print("VectorDataSet", "Small vector file? " + smallVectorFile +
                        ", size " + resourceLength + ", treshold " + smallFileThresholdMb + "Mb"
        );

        // The constructor has already created one model per definition. Here a model is read fully
        // if it has no data blocks, or if the file is a small .ovt file; the rest stay unread for
        // now.
        for (VectorDataModel vectorModel : vectorDataSet.models) {
            // Models with data blocks are not read now
            boolean downloadNow = !dataSet.hasModelBlocks(vectorModel.getModelId());
            if (smallVectorFile)
                downloadNow = true;

            Message.print("VectorDataSet", "Creating vector data model " + vectorModel.getModelId()
                    + ", download? " +
                    downloadNow
            );

            if (downloadNow)
                vectorModel.readAllData();
        }

        return vectorDataSet;
    }

    /**
     * Creates a new vector data set for a resource, with a vector data model for each
     * model definition of the data set.
     */
    public VectorDataSet(String resourceName,
                         ADataSetFactory dataSetFactory,
                         DataSet dataSet,
                         CRSSpatialBounds dataBounds,
                         ResourceDescriptor resourceDescriptor,
                         Legend legend,
                         SymbolLibrary symbolLibrary,
                         TreeMap<String,Object> configuration) throws Exception {
        // A null configuration is replaced by an empty map, so getConfiguration never returns
        // null.
        if (configuration == null)
            configuration = new TreeMap<>();
        this.resourceName = resourceName;
        this.dataSetFactory = dataSetFactory;
        this.dataSet = dataSet;
        this.dataBounds = dataBounds;
        this.resourceDescriptor = resourceDescriptor;
        this.legend = legend;
        this.symbolLibrary = symbolLibrary;
        this.configuration = configuration;

        metaData = null;

        resourceCRS = dataBounds.getCRS();
        // The object CRS is derived from the bounds in the resource CRS, so it must be created
        // before the bounds are transformed into it below.
        objectCRS = LocalGeoGraphicPlane.createMetricCRS(dataBounds.getCRS(), dataBounds.getBounds().getCenter3D());
        Message.print("VectorDataSet", "Creating vector layer for resource '" + resourceName + "'");
        Message.print("VectorDataSet", "The resource CRS is '" + resourceCRS + "'");
        Message.print("VectorDataSet", "The object CRS is '" + objectCRS + "'");
        // From here on dataBounds holds the bounds in the object CRS, not the bounds passed in.
        this.dataBounds = dataBounds.transformTo(objectCRS);
        dataOrigin = OPoint3D.fromCoordinate(this.dataBounds.getBounds().getCenter3D(), false);

        // Create the data models

        DataSetDescription dsd = dataSet.getDataSetDescription();
        ModelDefinition[] definitions = dataSet.getModelDefinitions();
        // The descriptor runs before the models are built from the definitions, so every model
        // sees whatever it changed in them.
        if (this.resourceDescriptor != null)
            this.resourceDescriptor.run(dsd, definitions);

        models = new ArrayList<VectorDataModel>();
        // One model per definition, in definition order; models is never null after construction.
        for (ModelDefinition md : definitions)
            models.add(new VectorDataModel(this, md));
        Message.print("VectorDataSet", "Created " + models.size() + " vector models of '" + resourceName + "'");
    }

    public final Properties getMetaData() {
        return metaData;
    }

    public final void setMetaData(Properties pr) {
        metaData = pr;
    }

    public final TreeMap<String,Object> getConfiguration() {
        return configuration;
    }

    public final String getResourceName() {
        return resourceName;
    }

    public final ADataSetFactory getDataSetFactory() {
        return dataSetFactory;
    }

    public final DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Returns the data set (= resource) CRS.
     */
    public final String getResourceCRS() {
        return resourceCRS;
    }

    /**
     * Returns the object CRS, a local metric CRS created around the center of the
     * resource bounds.
     */
    public final String getObjectCRS() {
        return objectCRS;
    }

    /**
     * Returns the resource spatial bounds in the object CRS.
     */
    public final CRSSpatialBounds getDataBounds() {
        return dataBounds;
    }

    /**
     * Returns the data origin, the center of the data bounds in the object CRS.
     */
    public final OPoint3D getDataOrigin() {
        return dataOrigin;
    }

    /**
     * Returns the resource descriptor.
     */
    public final ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    /**
     * Returns the legend.
     */
    public final Legend getLegend() {
        return legend;
    }

    /**
     * Returns the symbol library for rendering.
     */
    public final SymbolLibrary getSymbolLibrary() {
        return symbolLibrary;
    }

    /**
     * Returns the vector data models of the data set.
     */
    public final ArrayList<VectorDataModel> getModels() {
        return models;
    }

    /**
     * Finds a vector data model by a model id.
     */
    public final VectorDataModel findModel(long modelId) {
        for (VectorDataModel model : models) {
            // Returns the first model whose definition id matches, or null when none does.
            if (Numbers.equalsLong(model.getModelDefinition().getId(), modelId))
                return model;
        }
        return null;
    }

    /**
     * Gets a model from this vector layer.
     */
    public final VectorDataModel getModel(long modelId) {
        // Unlike findModel, an unknown id throws instead of returning null.
        VectorDataModel m = findModel(modelId);
        if (m != null)
            return m;
        else
            throw new RuntimeException("VectorDataSet : Unable to get model " + modelId
                    + " of dataset '" + resourceName
                    + "'");
    }

    /**
     * Reads the data of all models of this vector data set.
     *
     * @return this vector data set
     */
    public final VectorDataSet readAllData() throws Exception {
        for (VectorDataModel dataModel : models)
            dataModel.readAllData();
        return this;
    }

    /**
     * Transforms the coordinates of a model, which must have the resourceCRS,
     * and gives back a new model with coordinates of the object CRS. If
     * the object CRS is identical to the resource CRS, this method returns
     * the model itself. The method returns null if model is null.
     */
    final Model transformModel(Model model) {
        if (model == null)
            return null;
        // The CRS names are compared as strings. When equal, the caller gets the same model
        // object, not a copy.
        if (objectCRS.equals(resourceCRS))
            return model;
        CRSTransform transform = new CRSTransform(resourceCRS, objectCRS);
        // The new model keeps the definition and presizes its object list to the source object
        // count. Each object is transformed on the copy from copySpatial rather than in place.
        Model m = new Model(model.getDefinition(), InsertOrderObjectList.create(model.getObjectCount()), null);
        for (int i = 0; i < model.getObjectCount(); i++) {
            SpatialInformationObject o = model.getObject(i).copySpatial();
            o.transform(transform, false);
            m.addNewObject(o, false);
        }
        return m;
    }
}
