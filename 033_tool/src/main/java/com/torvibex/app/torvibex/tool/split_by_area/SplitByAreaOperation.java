/*
 * Cuts one source dataset into one output file per group polygon of a second dataset. runOperation
 * merges the group model and reads each closed polygon's label attribute as the group id. It
 * optionally buffers the polygon, works out the save path from saveFolder, saveMethod and
 * saveFormat, and calls splitGroup. splitGroup collects every object that overlaps the polygon and
 * writes them to that path through a new central client. The settings live in nine fields,
 * reachable either through the full constructor or through the data object property interface,
 * whose definitions are built in the static block.
 */
package com.torvibex.app.torvibex.tool.split_by_area;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.parallel.Parallel;
import com.torvibex.tool.Files;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.awt.geom.Area;
import java.io.File;

public final class SplitByAreaOperation implements DataSetOperation {
    /**
     * Shared static definitions; the getter and setter match them by reference, so a property must
     * be passed as one of these exact instances.
     */
    private static final DataPropertyDefinition dataSetProperty;
    private static final DataPropertyDefinition groupDataSetProperty;
    private static final DataPropertyDefinition groupModelIdProperty;
    private static final DataPropertyDefinition labelAttributeSetProperty;
    private static final DataPropertyDefinition labelAttributeProperty;
    private static final DataPropertyDefinition bufferProperty;
    private static final DataPropertyDefinition saveMethodProperty;
    private static final DataPropertyDefinition saveFormatProperty;
    private static final DataPropertyDefinition saveFolderProperty;

    /**
     * The order here is the order exposed by getPropertyDefinitions.
     */
    private static final DataPropertyDefinition[] propertyDefinitions;

    /**
     * Name of the dataset to split; inside splitGroup a local variable of the same name hides it.
     */
    private String dataSet;
    private String groupDataSet;
    /**
     * Id of the model in the group dataset that holds the group polygons.
     */
    private long groupModelId;
    private String labelAttributeSet;
    private String labelAttribute;
    /**
     * Zero keeps each polygon as it is; any other value is given to Parallel.createOuter.
     */
    private double buffer;
    /**
     * A value of 1 puts each group in its own sub-folder; any other value appends the group id to
     * the file name.
     */
    private int saveMethod;
    private String saveFormat;
    /**
     * Target folder; null makes runOperation use the folder part of the dataset name.
     */
    private String saveFolder;

    public SplitByAreaOperation(String dataSet, String groupDataSet, long groupModelId,
                                String labelAttributeSet, String labelAttribute,
                                double buffer, int saveMethod, String saveFormat,
                                String saveFolder) {

        this.dataSet = dataSet;
        this.groupDataSet = groupDataSet;
        this.groupModelId = groupModelId;
        this.labelAttributeSet = labelAttributeSet;
        this.labelAttribute = labelAttribute;
        this.buffer = buffer;
        this.saveMethod = saveMethod;
        this.saveFormat = saveFormat;
        this.saveFolder = saveFolder;
    }

    /**
     * Leaves all fields at their defaults and lets the initializer set the property values on this
     * instance.
     */
    public SplitByAreaOperation(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter valueSetter)
            throws PropertyNotFoundException {
        // Identity comparison; a definition that matches none of the nine throws
        // PropertyNotFoundException.
        if (propertyDefinition == dataSetProperty) {
            valueSetter.setString(dataSet);
        } else if (propertyDefinition == groupDataSetProperty) {
            valueSetter.setString(groupDataSet);
        } else if (propertyDefinition == groupModelIdProperty) {
            valueSetter.setLong(groupModelId);
        } else if (propertyDefinition == labelAttributeSetProperty) {
            valueSetter.setString(labelAttributeSet);
        } else if (propertyDefinition == labelAttributeProperty) {
            valueSetter.setString(labelAttribute);
        } else if (propertyDefinition == bufferProperty) {
            valueSetter.setDouble(buffer);
        } else if (propertyDefinition == saveMethodProperty) {
            valueSetter.setInt(saveMethod);
        } else if (propertyDefinition == saveFormatProperty) {
            valueSetter.setString(saveFormat);
        } else if (propertyDefinition == saveFolderProperty) {
            valueSetter.setString(saveFolder);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition,
                                       I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        // Mirrors getPropertyValue: each definition sets its field through the matching typed
        // getter, and an unknown one throws PropertyNotFoundException.
        if (propertyDefinition == dataSetProperty) {
            dataSet = valueGetter.getString();
        } else if (propertyDefinition == groupDataSetProperty) {
            groupDataSet = valueGetter.getString();
        } else if (propertyDefinition == groupModelIdProperty) {
            groupModelId = valueGetter.getLong();
        } else if (propertyDefinition == labelAttributeSetProperty) {
            labelAttributeSet = valueGetter.getString();
        } else if (propertyDefinition == labelAttributeProperty) {
            labelAttribute = valueGetter.getString();
        } else if (propertyDefinition == bufferProperty) {
            buffer = valueGetter.getDouble();
        } else if (propertyDefinition == saveMethodProperty) {
            saveMethod = valueGetter.getInt();
        } else if (propertyDefinition == saveFormatProperty) {
            saveFormat = valueGetter.getString();
        } else if (propertyDefinition == saveFolderProperty) {
            saveFolder = valueGetter.getString();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Collects into fresh models every source object that overlaps the group polygon, then writes
     * them to saveFileName. A polygon with invalid bounds, or one that no object overlaps, writes
     * nothing, so no file is created for that group.
     */
    private void splitGroup(SPath groupPath, String groupId, String saveFileName, DataSetGroup dataSetGroup)
            throws Exception {
        ModelIterator iterator;
        I_OrbitClient centralClient;
        DataSet sourceDataSet;
        I_DataSet dataSet;
        SpatialInformationObject spatialInformationObject;
        OBounds2D groupBounds;
        SpatialBounds clipBounds;
        ViewDefinition renderDefinition;
        ModelDefinition[] modelDefinitions;
        Model[] models;
        Model model;
        Model outputModel;
        Area groupArea;
        int geometry;
        int objectCount;

        // The polygon's 2D bounds drive both the read window and a cheap per-object prefilter.
        groupBounds = new OBounds2D();
        groupPath.addBounds2D(groupBounds);

        if (!groupBounds.isValid()) {
            Message.print("SplitByAreaOperation", "Group area is empty");
            return;
        }
        clipBounds = groupBounds.toSpatialBounds();

        // The view definition's box and clip are both set to the group bounds and passed to
        // getModel, which returns each model in blocks.
        renderDefinition = new ViewDefinition(1, 1, 0, 1.0);
        renderDefinition.setBoxSystemArea(groupBounds.getMinX(), groupBounds.getMinY(),
                groupBounds.getMaxX(), groupBounds.getMaxY(), 0.0);
        renderDefinition.setClip(clipBounds);

        // Built once and reused for every exact overlap test in the loop.
        groupArea = new Area(groupPath);

        // this. is needed because the local I_DataSet named dataSet hides the field.
        sourceDataSet = dataSetGroup.getDataSet(this.dataSet);
        modelDefinitions = sourceDataSet.getModelDefinitions();
        models = new Model[modelDefinitions.length];
        objectCount = 0;
        for (int i = 0; i < models.length; i++) {
            outputModel = Model.create(modelDefinitions[i]);
            models[i] = outputModel;

            // Each output model is created from its definition and filled from the source model
            // with the same id.
            iterator = sourceDataSet.getModel(outputModel.getId(), renderDefinition, true, true, null);

            while ((model = iterator.nextBlock()) != null) {
                geometry = model.getDefinition().getSpatialGeometry();
                for (int o = 0; o < model.getObjectCount(); o++) {
                    spatialInformationObject = model.getObject(o);

                    // Cheap bounds check first; only objects whose bounds touch the clip box reach
                    // the exact test against the polygon.
                    if (!spatialInformationObject.getSpatialObjectBounds().hasOverlap2D(clipBounds))
                        continue;
                    if (!Areas.hasOverlap(groupPath, groupArea, geometry, spatialInformationObject.getSpatialObject()))
                        continue;
                    outputModel.addObject(spatialInformationObject, true);
                    objectCount++;
                }
            }
            // Closed before the next model is read.
            iterator.close();
        }
        if (objectCount == 0) {
            Message.print("SplitByAreaOperation", "No overlapping data found");
            return;
        }

        // A separate central client is opened just for writing and closed once the dataset is
        // saved.
        centralClient = OrbitClientFactory.create();
        centralClient.open();

        dataSet = centralClient.openDataSet(saveFileName);
        // All models are written in one call, including empty ones for models with no overlapping
        // objects.
        dataSet.setModels(models, true);
        dataSet.close();

        centralClient.close();

        // The logged count is recomputed from the output models after saving.
        objectCount = 0;
        for (int i = 0; i < models.length; i++) {
            objectCount += models[i].getObjectCount();
        }
        Message.print("SplitByAreaOperation", "Saved group '" + groupId + "', " + objectCount + " objects");
    }

    /**
     * Names the source and group datasets, which runOperation later looks up by name in the group
     * it receives.
     */
    public final String[] getDataSetNames() {
        String[] names;

        names = new String[]{dataSet, groupDataSet};
        return names;
    }

    public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception {
        String folderName;
        String fileName;
        String saveFileName;
        DataSet labelDataSet;
        Model model;
        Object[] values;
        String groupId;
        int i;
        SpatialInformationObject spatialInformationObject;
        SPath groupPath;

        // ModelMerger builds a single model from the group dataset for groupModelId; each of its
        // objects is a candidate group.
        labelDataSet = dataSetGroup.getDataSet(groupDataSet);
        model = ModelMerger.createModel(labelDataSet, groupModelId);

        Message.print("SplitByAreaOperation", "Processing " + model.getObjectCount() + " groups");
        for (int g = 0; g < model.getObjectCount(); g++) {
            spatialInformationObject = model.getObject(g);
            groupPath = spatialInformationObject.getSpatialObject().getPath();
            // Only closed paths can bound a group; others are skipped without a message.
            if (groupPath == null || !groupPath.isClosed())
                continue;
            // A null array means the attribute was not found and an empty one means it has no
            // value; both skip the group with a warning.
            values = spatialInformationObject.getNamedAttributeValues(labelDataSet, model.getDefinition(), labelAttributeSet, labelAttribute);
            if (values == null) {
                Message.printWarning("SplitByAreaOperation", "Group label attribute '" + labelAttributeSet + ":" +
                        labelAttribute + "' not found");
                continue;
            }
            if (values.length == 0) {
                Message.printWarning("SplitByAreaOperation", "Group label attribute '" + labelAttributeSet + ":" +
                        labelAttribute + "' value not found");
                continue;
            } else {
                // Only the first value is used; concatenating with an empty string turns a null
                // element into the text null.
                groupId = values[0] + "";
            }

            Message.print("SplitByAreaOperation", "Processing group '" + groupId + "' (" + (g+1) + "/" + model.getObjectCount() + ")");
            // A null path after buffering skips the group.
            if (buffer != 0) {
                groupPath = Parallel.createOuter(groupPath, buffer, 1);
                if (groupPath == null)
                    continue;
            }

            // Without a save folder, the folder is cut from the dataset name at the last backslash
            // or, if there is none, at the last slash; for /data/roads.ovf this gives /data. With
            // no separator folderName stays null, and new File(null, name) then uses the name
            // alone.
            folderName = saveFolder;
            if (folderName == null) {
                i = dataSet.lastIndexOf('\\');
                if (i < 0)
                    i = dataSet.lastIndexOf('/');
                folderName = i < 0 ? null : dataSet.substring(0, i);
            }
            fileName = Files.trimPath(dataSet);

            // Save method 1: one sub-folder per group; otherwise the group id is appended to the file name
            if (saveMethod == 1) {
                // An empty group id becomes noname so that the sub-folder has a name. mkdirs also
                // creates missing parent folders, and the file keeps the source name with its
                // extension replaced by saveFormat.
                if (groupId.length() == 0)
                    groupId = "noname";
                // This local File hides the saveFolder field inside the block.
                File saveFolder = new File(folderName, groupId);
                if (!saveFolder.exists())
                    saveFolder.mkdirs();
                saveFileName = new File(saveFolder, fileName).getPath();
                saveFileName = Files.replaceExtension(saveFileName, saveFormat);
            } else {
                // For example, if the joined path is /data/roads.ovf and trimExtension drops .ovf,
                // group A12 with format shp gives /data/roads_A12.shp.
                saveFileName = new File(folderName, fileName).getPath();
                saveFileName = Files.trimExtension(saveFileName) + "_" +
                        groupId + "." + saveFormat;
            }

            splitGroup(groupPath, groupId, saveFileName, dataSetGroup);
        }

        // No result object is produced; the outputs exist only as the files written by splitGroup.
        return null;
    }

    static {
        // Each definition gets a long name, a short key and a type code; these same instances are
        // the ones compared by reference in the getter and setter.
        dataSetProperty = new DataPropertyDefinition("DataSetName", "d", "9", false);
        groupDataSetProperty = new DataPropertyDefinition("GroupDataSetName", "gd", "9", false);
        groupModelIdProperty = new DataPropertyDefinition("GroupModelId", "gm", "5", false);
        labelAttributeSetProperty = new DataPropertyDefinition("LabelAttributeSet", "las", "9", false);
        labelAttributeProperty = new DataPropertyDefinition("LabelAttribute", "la", "9", false);
        bufferProperty = new DataPropertyDefinition("Buffer", "b", "7", false);
        saveMethodProperty = new DataPropertyDefinition("SaveMethod", "sm", "4", false);
        saveFormatProperty = new DataPropertyDefinition("SaveFormat", "sf", "9", false);
        saveFolderProperty = new DataPropertyDefinition("SaveFolder", "sd", "9", false);

        propertyDefinitions = new DataPropertyDefinition[]{
                dataSetProperty,
                groupDataSetProperty,
                groupModelIdProperty,
                labelAttributeSetProperty,
                labelAttributeProperty,
                bufferProperty,
                saveMethodProperty,
                saveFormatProperty,
                saveFolderProperty
        };
    }
}
