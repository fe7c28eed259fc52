package com.torvibex.detection.util.cross_section;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 *This class manages the sections included in a dataset file.
 */
public class SectionUtils {

    /**
     * Sets the model definition.
     *
     * @return Model Definition.
     */
    public static ModelDefinition getModelDefinitionSections() {
        // The set name "Attributes" must match the name read back by getNumber.
        AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        AttributeDefinition attributeDefinition = new AttributeDefinition("number", null, 5, null);
        attributeSetDefinition.add(attributeDefinition);
        // Model id 1 matches the model that getSections reads.
        return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 6,
                2, new AttributeSetDefinition[]{attributeSetDefinition});
    }

    /**
     * Creates a new SpatialInformation and sets the attributes.
     *
     * @param definition Model Definition.
     * @param id         Identification of current dataset object.
     * @param path2      Path.
     * @param fromCRS    Source coordinate reference system (CRS).
     * @param toCRS      target coordinate reference system (CRS).
     * @return SpatialInformationObject
     */
    public static SpatialInformationObject getSpatialInformationObjectSections(ModelDefinition definition, long id,
                                                                               SPath path2, String fromCRS, String toCRS) {
        AttributeSetDefinition attributeSetDefinition = definition
                .findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
        // The value array is sized to the definition so every attribute has a slot. Only "number"
        // is set, and the others stay null.
        AttributeSet attributeSet = new AttributeSet(attributeSetDefinition.getId(), 0L,
                new Object[attributeSetDefinition.size()]);
        // The object id is also stored as the "number" attribute, so getNumber can recover it.
        attributeSet.setObject(attributeSetDefinition, attributeSetDefinition.indexOf("number"), id);
        SpatialArea spatialArea = new SpatialArea(path2);
        // The area is built from path2 in fromCRS and stored already transformed into toCRS. The
        // cast expects transformCRS to return a SpatialArea.
        SpatialInformationObject spatialObject = SpatialInformationObject.create(id,
                (SpatialArea) spatialArea.transformCRS(fromCRS, toCRS), attributeSet);
        return spatialObject;
    }

    /**
     * Get the value from attribute "number".
     *
     * @param dataSetObject Dataset object.
     * @return Value from attribute "number".
     */
    public static int getNumber(DataSetObject dataSetObject) {
        SpatialInformationObject spatialInformationObject = dataSetObject.getObject();
        // The value is read as text from the "Attributes" set. -1 is the default passed to
        // getInteger.
        return Numbers.getInteger("" + spatialInformationObject.getAttribute(dataSetObject.getModel(),
                "Attributes", "number"), -1);
    }

    /**
     * Collects the sections in the file and copy them to a list.
     *
     * @param file File description.
     * @return List of sections that are included in the file.
     */
    public static DataSetObject[] getSections(File file) {
        try {
            // This returns null for a null or missing file, when the dataset cannot be opened, or
            // on error. It returns an empty array when model 1 is missing or has no objects.
            if (file == null || !file.exists()) {
                return null;
            }
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            I_DataSet dataSet = orbitClient.openDataSet(file.getAbsolutePath());
            DataSetObject[] dataSetObjects = null;
            if (dataSet == null) {
                return null;
            } else {
                Model model = dataSet.getModel(1L);
                ArrayList<DataSetObject> arrayList = new ArrayList<>();
                if (model != null) {
                    SpatialInformationObject[] spatialInformationObjects = model.getObjects();
                    if (spatialInformationObjects != null && spatialInformationObjects.length > 0) {
                        for (int io = 0; io < spatialInformationObjects.length; io++) {
                            // Each object is copied and wrapped before the dataset is closed
                            // below, so this order must be kept.
                            arrayList.add(
                                    new DataSetObject(null, model.getDefinition(), spatialInformationObjects[io].copy(true)));
                        }
                    }
                }
                orbitClient.closeDataSet(file.getAbsolutePath());
                dataSetObjects = arrayList.toArray(new DataSetObject[0]);
            }
            return dataSetObjects;
        } catch (Exception e) {
            Message.printError("CrossSectionUtils", e, "Error while get sections");
            return null;
        }
    }
}
