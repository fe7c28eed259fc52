package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This result of a single ObjectFilter operation.
 */
public final class FilterObjectsResult implements DataSetOperationResult {

    /**
     * Property identifier for the object property.
     */
    private static final DataPropertyDefinition objectDefinition =
            new DataPropertyDefinition("Object",
                    "o", ObjectHolder.class.getName(), true);

    /**
     * Definition array of the object property.
     */
    private static final DataPropertyDefinition[] objectDefinitions =
            new DataPropertyDefinition[]{objectDefinition};

    /**
     * The filtered object references.
     */
    private ObjectHolder[] objects;

    /**
     * Constructs this result.
     *
     * @param objects the filtered object references
     */
    public FilterObjectsResult(ObjectHolder[] objects) {
        // The array is kept as given, not copied.
        this.objects = objects;
    }

    /**
     * Creates a new FilterObjectsResult from a initializer.
     *
     * @param dataObjectInitializer a I_DataObjectInitializer instance
     * @throws Exception if an error occurs
     */
    public FilterObjectsResult(I_DataObjectInitializer dataObjectInitializer)
                                                               throws Exception {
        // Filled through setPropertyValue; if the object property is never set, objects stays
        // null.
        dataObjectInitializer.setPropertyValues(this);
    }

    /**
     * This method returns the property definitions of a data object instance of this calss.
     * @return a data property definition list instance
     */
    public DataPropertyDefinitionList getPropertyDefinitions() {
        // New list per call over the shared static array, which must stay unchanged.
        return new DataPropertyDefinitionList(0, objectDefinitions, null, null);
    }

    /**
     * This method returns the value of a given property.
     * @param dataPropertyDefinition the property definition
     * @param dataPropertyValueSetter        the property value setter
     * @throws PropertyNotFoundException if the property is not found
     */
    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition
            , I_PropertyValueSetter dataPropertyValueSetter)
            throws PropertyNotFoundException {
        if (dataPropertyDefinition == objectDefinition) {
            // The whole array goes out as one multi-valued property; a match needs the exact
            // static definition instance.
            dataPropertyValueSetter.setObjects(objects);
        } else {// No other property
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * This method sets the value of a given property.
     * @param dataPropertyDefinition the property definition
     * @param dataPropertyValueGetter        the property value getter
     * @throws PropertyNotFoundException   if the property is not found
     * @throws InvalidPropertyValueException if the property value is not valid
     */
    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition
            , I_PropertyValueGetter dataPropertyValueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == objectDefinition) {
            // The target array is sized by getCount(), so its length follows the number of values
            // the getter reports. The typed array lets getObjects return ObjectHolder[] rather
            // than a plain object array.
            objects = Types.getTypedArray(
                    dataPropertyValueGetter.getObjects()
                    , new ObjectHolder[dataPropertyValueGetter
                            .getCount()]);
        } else {// No other property
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * Gets the filtered object references.
     *
     * @return the filtered object references as an ObjectHolder array instance
     */
    public ObjectHolder[] getObjects() {
        // Returns the internal array itself, so writes by a caller change this result.
        return objects;
    }
}
