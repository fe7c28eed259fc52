/*
 * Names one or more datasets to be reset and carries nothing more: runOperation does no work with
 * the group and returns null. The names come from the plain constructor or from an
 * I_DataObjectInitializer, and are exchanged as a string array through setStrings and getStrings,
 * so getDataSetNames is its only useful output.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Operation naming the datasets to reset
 */
public final class ResetDataSetOperation implements DataSetOperation {
    /**
     * Unlike the single-name definitions in the other operations, this one is declared with true
     * and read and written as a string array.
     */
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName","d","9",true);
    private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
        dataSetNameProperty
    };

    private String[] dataSetNames;

    public ResetDataSetOperation(String[] dataSetNames) {
        // The array is stored as given, with no copy and no null or duplicate check.
        this.dataSetNames = dataSetNames;
    }

    public ResetDataSetOperation(I_DataObjectInitializer initializer) throws Exception {
        // dataSetNames stays null until the initializer sets the property.
        initializer.setPropertyValues(this);
    }


    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0,allProperties,null,null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        if (propertyDefinition == dataSetNameProperty) {
            propertyValueSetter.setStrings(dataSetNames);
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException,InvalidPropertyValueException {
        if (propertyDefinition == dataSetNameProperty) {
            this.dataSetNames = propertyValueGetter.getStrings();
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    // Implementation of DataSetOperation

    public final String[] getDataSetNames() {
        // Returns the stored array itself rather than a new one, so a caller that changes it
        // changes this operation.
        return this.dataSetNames;
    }

    /**
     * Callers of runOperation get null here, not a DataSetOperationResult, and must not
     * dereference it.
     */
    public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception {
        // Nothing is done here and no result is returned
        return null;
    }
}
