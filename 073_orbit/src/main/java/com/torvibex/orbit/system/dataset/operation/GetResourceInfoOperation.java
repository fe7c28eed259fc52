/*
 * Asks one named dataset for its resource information and returns it as a Properties object inside
 * a GetResourceInfoResult. The dataset name is its only state. It is set either by the plain
 * constructor or by an I_DataObjectInitializer through setPropertyValue, and read back through
 * getPropertyValue. runOperation looks the dataset up in the group by that name and passes the
 * returned Properties on unchanged.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.Properties;

/**
 * Operation to get the resource information from a dataset
 */
public final class GetResourceInfoOperation implements DataSetOperation {
    /**
     * Compared by identity, so only this instance is accepted by the accessors.
     */
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName","d","9",false);

    private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
            dataSetNameProperty
    };

    private String dataSetName;

    public GetResourceInfoOperation(String dataSetName) {
        // No check is made here; a name not held by the group only matters when runOperation looks
        // it up.
        this.dataSetName = dataSetName;
    }


    public GetResourceInfoOperation(I_DataObjectInitializer initializer) throws Exception {
        // dataSetName stays null until the initializer sets it.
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
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException,InvalidPropertyValueException {
        if (propertyDefinition == dataSetNameProperty) {
            this.dataSetName = propertyValueGetter.getString();
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    // Implementation of DataSetOperation...

    public final String[] getDataSetNames() {
        // A new one-element array is built on each call, naming the only dataset this operation
        // touches.
        return new String[] { dataSetName };
    }

    public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception {
        DataSet dataSet = dataSetGroup.getDataSet(dataSetName);

        // Whatever the dataset returns, including null, is passed to the result without change.
        Properties information = dataSet.getResourceInfo();

        return new GetResourceInfoResult(information);
    }
}
