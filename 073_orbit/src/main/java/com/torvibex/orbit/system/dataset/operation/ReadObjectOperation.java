/*
 * Reads a single object, identified by model id and object id, from one named dataset and returns
 * it in a ReadObjectResult. Its three fields come from the plain constructor or from an
 * I_DataObjectInitializer calling setPropertyValue, and getPropertyValue reads them back, each
 * definition matched by identity. runOperation reuses the dataset's multi-object getObjects with a
 * one-id restriction and keeps at most the first object found.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Operation to read an object from a dataset
 */
public final class ReadObjectOperation implements DataSetOperation {
    /**
     * All three definitions are compared by identity in the accessors; other instances throw
     * PropertyNotFoundException.
     */
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName","d","9",false);
    private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition("ModelId","m","5",false);
    private static final DataPropertyDefinition objectIdProperty = new DataPropertyDefinition("ObjectId","o","5",false);

    private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
            dataSetNameProperty,
            modelIdProperty,
            objectIdProperty
    };

    private String dataSetName;
    private long modelId;
    private long objectId;

    /**
     * No validation is done; a name or id that does not exist only shows up when runOperation
     * finds nothing.
     */
    public ReadObjectOperation(String dataSetName,long modelId,long objectId) {
        this.dataSetName = dataSetName;
        this.modelId = modelId;
        this.objectId = objectId;
    }


    public ReadObjectOperation(I_DataObjectInitializer initializer) throws Exception {
        // The ids stay 0 and the name stays null for any property the initializer does not set.
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0,allProperties,null,null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        if (propertyDefinition == dataSetNameProperty) {
            propertyValueSetter.setString(dataSetName);
            return;
        }
        if (propertyDefinition == modelIdProperty) {
            propertyValueSetter.setLong(modelId);
            return;
        }
        if (propertyDefinition == objectIdProperty) {
            propertyValueSetter.setLong(objectId);
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException,InvalidPropertyValueException {
        if (propertyDefinition == dataSetNameProperty) {
            this.dataSetName = propertyValueGetter.getString();
            return;
        }
        if (propertyDefinition == modelIdProperty) {
            this.modelId = propertyValueGetter.getLong();
            return;
        }
        if (propertyDefinition == objectIdProperty) {
            this.objectId = propertyValueGetter.getLong();
            return;
        }

        throw new PropertyNotFoundException(propertyDefinition);
    }

    // Implementation of DataSetOperation

    public final String[] getDataSetNames() {
        return new String[] { dataSetName };
    }

    public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception {
        DataSet dataSet = dataSetGroup.getDataSet(dataSetName);

        // Wraps the single id in an array so the same restriction type used for bulk reads serves
        // here.
        ObjectIdRestriction objectRestriction = new ObjectIdRestriction(new long[] { this.objectId });
        SpatialInformationObject[] sios = dataSet.getObjects(modelId,objectRestriction,null,null);

        // An object that is not found gives an empty array and a null result object rather than an
        // exception; if several were returned, only the first is kept.
        SpatialInformationObject sio = (sios.length == 0) ? null : sios[0];

        return new ReadObjectResult(sio);
    }
}
