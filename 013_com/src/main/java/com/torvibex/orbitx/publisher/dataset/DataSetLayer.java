package com.torvibex.orbitx.publisher.dataset;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.object.SpatialAreaLayer;
import com.torvibex.orbit.core.rendergl.object.SpatialLineLayer;
import com.torvibex.orbit.core.rendergl.object.SpatialPointLayer;
import com.torvibex.orbit.core.rendergl.symbol.SymbolLibrary;
import com.torvibex.orbit.core.rendergl.symbol.SymbolMapper;
import com.torvibex.orbit.core.rendergl.vector.VectorDataModel;
import com.torvibex.orbit.core.rendergl.vector.VectorDataSet;
import com.torvibex.orbit.core.rendergl.vector.VectorLayer;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Creates the view layers of a dataset resource.
 */
public final class DataSetLayer {
    // Flag requesting to use the vector database for rendering the data
    public static final boolean USE_VECTOR_LAYERS   = true;

    /**
     * Create a draw layer for every model of the dataset.
     * @param resource Dataset resource name
     * @param dataset Dataset
     */
    private static void addLayers(final String                  resource,
                                  final DataSet                 dataset,
                                  final SymbolLibrary           symbolLibrary,
                                  final SymbolMapper            mapStyle,
                                  final ArrayList<ViewLayer>    layers,
                                  final ModifierSet             description,
                                  final TreeMap<String,Object>  configuration) throws Exception {

        // Required when vector layers are used; each model is looked up in it by id.
        final VectorDataSet         vectorDataSet = (VectorDataSet)configuration.get("configVectorDataSet");


        Boolean isUseVectorDataset = (Boolean)configuration.get("configUseVectorDataSet");
        // Default is to use the vector dataset
        if(isUseVectorDataset==null)        isUseVectorDataset = true;

        final String                sourceName    = "DataSetLayer";
        Message.print(sourceName, "Use vector layers? "+isUseVectorDataset);

        // When null, each vector layer keeps its own default depth rendering.
        final Boolean useDepthRendering = (Boolean)configuration.get("configUseDepthRendering");

        // Create a layer for every model of the dataset (if it has vector data)
        Message.print(sourceName, "Creating layers for dataset '"+dataset.getDataSetName()+"'");
        // The checks sit inside the loop, so a dataset with no model definitions returns no layers
        // and never throws. Only spatial object types 6, 5 and 1 get a layer; other models are
        // logged and skipped.
        for(ModelDefinition model : dataset.getModelDefinitions()) {
            // Check vector database
            if(isUseVectorDataset && vectorDataSet==null)                           throw new RuntimeException((sourceName+" : Missing vector dataset for layers of dataset '"+dataset.getDataSetName()+"'"));
            // Null when vector rendering is off and no vector dataset is supplied; the symbol
            // layers below do not use it.
            final VectorDataModel vectorDataModel = vectorDataSet!=null ? vectorDataSet.getModel(model.getId()) : null;
            if(isUseVectorDataset && vectorDataModel==null)                           throw new RuntimeException((sourceName+" : Missing vector model for layer of dataset '"+dataset.getDataSetName()+"'"));

            // Area geometry
            if(model.getSpatialObjectType() == SpatialArea.TYPE) {
                Message.print(sourceName, "Creating an area layer for model " + model.getId());
                // If using vector data
                if (isUseVectorDataset) {
                    // Create a Vector Layer
                    VectorLayer vlayer = new VectorLayer(vectorDataSet.getModel(model.getId()), null, configuration);
                    if(useDepthRendering!=null) vlayer.setUseDepthRendering(useDepthRendering);
                    layers.add(vlayer);
                }
                else {
                    // Create a Symbol Layer
                    layers.add(new SpatialAreaLayer(resource, dataset, model.getId(), description));
                }
            // Line geometry
            } else if(model.getSpatialObjectType()==SpatialLine.TYPE) {
                Message.print(sourceName, "Creating a line layer for model " + model.getId());
                // If using vector data
                if (isUseVectorDataset) {
                    // Create a Vector Layer
                    VectorLayer vlayer = new VectorLayer(vectorDataSet.getModel(model.getId()), null, configuration);

                    if(useDepthRendering!=null)     vlayer.setUseDepthRendering(useDepthRendering);

                    layers.add(vlayer);
                }
                else {
                    // Create a Symbol Layer
                    layers.add(new SpatialLineLayer(resource, dataset, model.getId(), description));
                }
            // Point geometry
            } else if(model.getSpatialObjectType() == SpatialPoint.TYPE) {
                // Only point layers use the symbol library and the map style.
                Message.print(sourceName, "Creating a point layer for model " + model.getId());
                // If using vector data
                if (isUseVectorDataset) {
                    // Create a Vector Layer
                    VectorLayer vlayer = new VectorLayer(vectorDataModel, null, configuration);
                    if(useDepthRendering!=null) vlayer.setUseDepthRendering(useDepthRendering);
                    layers.add(vlayer);
                }
                else {
                    // Create a Symbol Layer
                    layers.add(new SpatialPointLayer(resource, dataset, model.getId(), symbolLibrary, mapStyle, description));
                }
            } else Message.print(sourceName, "Model "+model.getId()+" does not have vector data");
        }
        Message.print(sourceName, "Created layers for dataset '"+dataset.getDataSetName()+"'");
    }

    /**
     * Create one or multiple dataset layers with the specified resource.
     * @param dataSet The dataset resource name
     * @param extraInfo Layer configuration, may be null
     */
    public static ArrayList<ViewLayer> createResourceLayers(final String                dataSet,
                                                            final SymbolLibrary         symbolLibrary,
                                                            final SymbolMapper          mapStyle,
                                                            final ModifierSet           description,
                                                            TreeMap<String,Object>  extraInfo) throws Exception {
        // Replaced with an empty map so the later put and the lookups in addLayers work.
        if(extraInfo==null) {
            extraInfo = new TreeMap<>();
        }
        ArrayList<ViewLayer> layers = new ArrayList<>();

        DataSet dataset = extraInfo!=null?(DataSet)extraInfo.get("configDataSet"):null;
        // Open the dataset ourselves when none is given, without vector dataset
        if(dataset==null) {
            // Opened with localFile false, so an .ovt is read into memory.
            dataset = DataSetFactory.openDataSet(dataSet, false);
            // Vector rendering is forced off because no vector dataset accompanies a self-opened
            // dataset. This overwrites any caller value in the map it was given.
            extraInfo.put("configUseVectorDataSet", Boolean.FALSE);
        }

        // Create layers
        addLayers(dataSet, dataset,
                symbolLibrary, mapStyle,layers,description, extraInfo);

        // Empty when no model has a supported spatial type.
        return layers;
    }
}
