package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * The result of an operation that produces a single data object.
 */
public final class DataObjectResult implements DataSetOperationResult {

    /**
     * Property identifier for the result property.
     */
    private static final DataPropertyDefinition resultDefinition =
            new DataPropertyDefinition("Result",
                    "r", I_DataObject.class.getName(), false);

    /**
     * Definition array of the result property.
     */
    private static final DataPropertyDefinition[] resultDefinitions =
            new DataPropertyDefinition[]{resultDefinition};

    /**
     * The result of this operation.
     */
    private I_DataObject result;

    /**
     * Constructs this result with a given I_DataObject result.
     * @param result the result
     */
    public DataObjectResult(I_DataObject result) {
        // The array or object is kept as given, not copied, so later changes to it show through
        // getResult().
        this.result = result;
    }

    /**
     * Creates a new DataObjectResult from a initializer.
     *
     * @param dataObjectInitializer a I_DataObjectInitializer instance
     * @throws Exception if an error occurs
     */
    public DataObjectResult(I_DataObjectInitializer dataObjectInitializer)
                                                               throws Exception {
        // Each value the initializer supplies arrives through setPropertyValue; if it never sets
        // the result property, result stays null.
        dataObjectInitializer.setPropertyValues(this);
    }

    /**
     * This method returns the property definitions of a data object instance of this calss.
     * @return a data property definition list instance
     */
    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        // A new list is built on every call, but it wraps the shared static array, which must
        // therefore never be changed.
        return new DataPropertyDefinitionList(0, resultDefinitions, null, null);
    }

    /**
     * This method returns the value of a given property.
     * @param dataPropertyDefinition the property definition
     * @param propertyValueSetter        the property value setter
     * @throws PropertyNotFoundException if the property is not found
     */
    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition
            , I_PropertyValueSetter propertyValueSetter)
            throws PropertyNotFoundException {
        // Definitions are matched by identity, not by name, so callers must pass the instance from
        // getPropertyDefinitions; an equal but separate definition ends in
        // PropertyNotFoundException.
        if (dataPropertyDefinition == resultDefinition) {
            propertyValueSetter.setObject(result);
        } else {// No other properties
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * This method sets a given property.
     * @param dataPropertyDefinition the property definition
     * @param propertyValueGetter        the property value getter
     * @throws PropertyNotFoundException   if the property is not found
     * @throws InvalidPropertyValueException if the property value is not valid
     */
    @Override
    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition
            , I_PropertyValueGetter propertyValueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == resultDefinition) {
            // The cast throws ClassCastException if the getter holds anything other than an
            // I_DataObject; null is stored as it is.
            result = propertyValueGetter.getObject();
        } else {// No other properties
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * Gets the result of the operation.
     *
     * @return the result as an I_DataObject instance
     */
    public I_DataObject getResult() {
        // Returns the held object itself, not a copy.
        return result;
    }
}
