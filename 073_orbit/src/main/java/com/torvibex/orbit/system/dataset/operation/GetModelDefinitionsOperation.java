/*
 * Requests the model definitions of one named data set. The name is given to the constructor or
 * restored through setPropertyValue by an initializer, and getPropertyValue serializes it back.
 * getDataSetNames reports the name so the caller can assemble a DataSetGroup containing that set.
 * runOperation then looks the set up in the group, reads its model definitions and returns them
 * wrapped in a GetModelDefinitionsResult.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * GetModelDefinitionsOperation.
 */
public final class GetModelDefinitionsOperation
        implements DataSetOperation {
    // Properties.
    private static final DataPropertyDefinition dataSetNameProperty =
            new DataPropertyDefinition("DataSetName", "d", "9", false);

    /**
     * The only property is the data-set name. Adding another requires a new entry here plus
     * branches in both getPropertyValue and setPropertyValue.
     */
    private static final DataPropertyDefinition[] properties =
            {
                    dataSetNameProperty
            };

    /**
     * DataSetName.
     */
    private String dataSetName;

    /**
     * Constructor.
     *
     * @param dataSetName DataSetName.
     */

    public GetModelDefinitionsOperation(final String dataSetName) {
        this.dataSetName = dataSetName;
    }

    /**
     * Initializer constructor.
     *
     * @param initializer Initializer.
     * @throws Exception if initializer error.
     */

    public GetModelDefinitionsOperation(final I_DataObjectInitializer initializer)
            throws Exception {
        // If the initializer skips the name property, dataSetName stays null and is later used
        // as-is for the lookup.
        initializer.setPropertyValues(this);
    }

    // I_DataObject
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueSetter propertyValueSetter)
            throws PropertyNotFoundException {
        // Reference comparison against the static definition. Any other instance, even an
        // identical one, throws.
        if (propertyDefinition == dataSetNameProperty) {
            propertyValueSetter.setString(dataSetName);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueGetter propertyValueGetter)
            throws PropertyNotFoundException,
            InvalidPropertyValueException {
        if (propertyDefinition == dataSetNameProperty) {
            dataSetName =
                    propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    // DataSetOperation.
    @Override
    public final String[] getDataSetNames() {
        // Always a one-element array, even when dataSetName is null. The caller therefore always
        // sees exactly one required set.
        return new String[]{dataSetName};
    }

    @Override
    public final DataSetOperationResult runOperation(
            final DataSetGroup dataSetGroup)
            throws Exception {
        // The next statement dereferences the result without a check, so the group must be able to
        // return a set for this name.
        final DataSet dataSet = dataSetGroup.getDataSet(dataSetName);

        final ModelDefinition[] modelDefinitions =
                dataSet.getModelDefinitions();

        // The array is wrapped exactly as the data set returned it, with no copy or filtering in
        // this method.
        return new GetModelDefinitionsResult(modelDefinitions);
    }
}
