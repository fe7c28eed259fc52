package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.WellKnownTextFile;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.util.DataSetStructureChanges;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * This class provides a few useful utility methods.
 */
public class DataSetUtil {

    /**
     * Checks if two DataSet are the same.
     * 
     * @param dataSet1 a first DataSet.
     * @param dataSet2 a second DataSet.
     * @return A boolean indicating if both datasets are the same.
     */
    public static boolean same(I_DataSet dataSet1, I_DataSet dataSet2) {
        // Two nulls count as the same, and one null does not.
        if (dataSet1 == null && dataSet2 == null) {
            return true;
        } else if (dataSet1 == null || dataSet2 == null) {
            return false;
        } else {
            // Same means equal location and equal name. The name comparison is case-sensitive.
            if (!dataSet1.getDataSetLocation().same(dataSet2.getDataSetLocation())) {
                return false;
            } else if (!dataSet1.getDataSetName().equals(dataSet2.getDataSetName())) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Check "prj" file when saving shapefile.
     * 
     * @param dataSet
     *            The data set.
     * @param definition
     *            The wellknowntext for model.
     * @throws Exception
     *             Problem while saving or reading "prj" file.
     */
    public static void checkPrjFileWhenSavingShpDataSet(I_DataSet dataSet, String definition) throws Exception {
        if (dataSet == null) {
            return;
        } else if (definition == null) {
            return;
        } else {
            String name = dataSet.getDataSetName();
            // Only names ending in lower-case ".shp" get a prj file.
            if (name.endsWith(".shp")) {
                // First check CRS.
                CRS crs = CRSFactory.findCRS(definition);
                // A definition that resolves to no CRS writes nothing and logs nothing.
                if (crs != null) {
                    // If crs is a custom CRS, ignore it!
                    if (CRSFactory.isCustomCRS(crs.getCode()) != null) {
                        Message.printWarning("DataSetUtil", "We have a custom CRS, so prj file will not be created!");
                        return;
                    }
                    // If crs is a compound CRS, only save horizontal component in prj!
                    if (crs.isCompound()) {
                        Message.print("DataSetUtil", "We have a compound CRS, so we take the horizontal CRS to save in prj file!");
                        crs = crs.getHorizontalComponent();
                    }
                    String prjName = Files.replaceExtension(name, "prj");
                    Operation importer = crs.getTransformationToWGS();
                    Message.print("DataSetUtil", "Writing prj file '" + prjName + "' with target CRS '" + crs.getCode() + "'");
                    WellKnownTextFile.writeFile(prjName, crs, importer);
                }
            }
        }
    }

    /**
     * Create default id attribute definition.
     * 
     * @return The id attribute definition.
     */
    private static AttributeDefinition createIdAttributeDefinition() {
        // The attribute takes its value from the "ObjectId" expression.
        AttributeDefinition idAttributeDefinition = new AttributeDefinition("ID", null, 5, null);
        idAttributeDefinition.setExpression("ObjectId");
        return idAttributeDefinition;
    }

    /**
     * Check if dataSet has one attribute set and one attribute when saving a shapefile.
     * 
     * If it is not the case, add a new attribute to this dataSet.
     * 
     * @param fileName
     *            The name of the shapefile to save.
     * @param dataSet
     *            The dataSet.
     * @param models
     *            Models from the dataSetEditor.
     * @param dataSetEditor
     *            The dataSetEditor.
     * @throws Exception
     *             something bad occurs.
     */
    public static void checkAttributesWhenSavingShpDataSet(String fileName, I_DataSet dataSet, ModelDefinition[] models,
            DataSetEditor dataSetEditor) throws Exception {
        // Null inputs leave the dataset unchanged.
        if (fileName == null) {
            return;
        } else if (dataSet == null) {
            return;
        } else if (models == null) {
            return;
        } else {
            if (fileName.endsWith(".shp")) {
                for (int i = 0; i < models.length; i++) {
                    ModelDefinition modelDefinition = models[i];
                    // With exactly one attribute set, the ID attribute is added only when that set
                    // is empty.
                    if (modelDefinition.getAttributeSetCount() == 1) {
                        AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(0);
                        if (attributeSetDefinition.list().length == 0) {
                            // create default attribute set management
                            // in order to have a valid shapefile dbf file
                            AttributeDefinition attributeDefinition = createIdAttributeDefinition();
                            Message.print("DataSetUtil", "Add attribute definition '" + attributeDefinition.getExpression()
                                    + "' when no attributes");
                            // The change goes through the editor's structure changes. The position
                            // given is the set's current size, so the attribute is appended.
                            DataSetStructureChanges dsc = new DataSetStructureChanges(dataSetEditor, dataSet);
                            dsc.addAttribute(modelDefinition.getId(), attributeSetDefinition.getName(), attributeSetDefinition.size(),
                                    attributeDefinition);
                        }
                    } else {
                        // Zero or several attribute sets: a new default set is added beside any
                        // existing ones.
                        AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(
                                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
                        modelDefinition.addAttributeSet(attributeSetDefinition);
                        // create default attribute set management
                        // in order to have a valid shapefile dbf file
                        AttributeDefinition attributeDefinition = createIdAttributeDefinition();
                        Message.print("DataSetUtil", "Add attribute definition '" + attributeDefinition.getExpression()
                                + "' when no attribute sets");
                        DataSetStructureChanges dsc = new DataSetStructureChanges(dataSetEditor, dataSet);
                        dsc.addAttribute(modelDefinition.getId(), attributeSetDefinition.getName(), attributeSetDefinition.size(),
                                attributeDefinition);
                    }
                }
            }
        }
    }

    /**
     * Check if dataSet has one attribute set and one attribute when saving a shapefile.
     * 
     * If it is not the case, add a new attribute to this dataSet.
     * 
     * @param fileName
     *            The name of the shapefile to save.
     * @param models
     *            Models from a viewport.
     * @throws Exception
     *             something bad occurs.
     */
    public static void checkAttributesWhenSavingShpDataSet(String fileName, ArrayList<Model> models) throws Exception {
        if (fileName == null) {
            return;
        } else if (models == null) {
            return;
        } else {
            if (fileName.endsWith(".shp")) {
                for (int i = 0; i < models.size(); i++) {
                    Model model = models.get(i);
                    ModelDefinition modelDefinition = model.getDefinition();
                    if (modelDefinition.getAttributeSetCount() == 1) {
                        AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(0);
                        if (attributeSetDefinition.list().length == 0) {
                            // create default attribute set management
                            // in order to have a valid shapefile dbf file
                            AttributeDefinition attributeDefinition = createIdAttributeDefinition();
                            Message.print("DataSetUtil", "Add attribute definition '" + attributeDefinition.getExpression()
                                    + "' with 1 attribute set");
                            // The viewport variant edits the definition directly, so every
                            // object's attribute values must be rebuilt to match.
                            attributeSetDefinition.add(attributeDefinition);
                            for (int j = 0; j < model.getObjectCount(); j++) {
                                SpatialInformationObject sio = model.getObject(j);
                                // Drops all existing attribute sets of the object, leaving only
                                // the new ID set.
                                sio.clearAttributeSets();
                                // A one-element value array matches the single ID attribute and
                                // holds the object's id.
                                AttributeSet attributeSet = AttributeSet.create(attributeSetDefinition, 0L, new Object[]{sio.getObjectId()}, true);
                                sio.addAttributeSet(attributeSet);
                            }
                        }
                    } else {
                        AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(
                                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
                        modelDefinition.addAttributeSet(attributeSetDefinition);
                        // create default attribute set management
                        // in order to have a valid shapefile dbf file
                        AttributeDefinition attributeDefinition = createIdAttributeDefinition();
                        Message.print("DataSetUtil", "Add attribute definition '" + attributeDefinition.getExpression()
                                + "' with 1 attribute set");
                        attributeSetDefinition.add(attributeDefinition);
                        for (int j = 0; j < model.getObjectCount(); j++) {
                            SpatialInformationObject sio = model.getObject(j);
                            // All previous attribute sets of each object are dropped, even when
                            // the model had several.
                            sio.clearAttributeSets();
                            AttributeSet attributeSet = AttributeSet.create(attributeSetDefinition, 0L, new Object[]{sio.getObjectId()}, true);
                            sio.addAttributeSet(attributeSet);
                        }
                    }
                }
            }
        }
    }
}
