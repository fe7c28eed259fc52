package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.model.ModelReference;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This result of a single ModelFilter operation.
 */
public final class FilterModelsResult implements DataSetOperationResult {

    /**
     * Property identifier for the model reference property.
     */
    private static final DataPropertyDefinition modelReferenceDefinition =
            new DataPropertyDefinition("ModelReference",
                    "r", ModelReference.class.getName(), false);

    /**
     * Definition array of the model reference property.
     */
    private static final DataPropertyDefinition[] modelReferenceDefinitions =
            new DataPropertyDefinition[]{modelReferenceDefinition};

    /**
     * The filtered model references.
     */
    private ModelReference[] references;

    /**
     * Constructs this result.
     *
     * @param references the filtered model references
     */
    public FilterModelsResult(ModelReference[] references) {
        // The array is kept as given, not copied.
        this.references = references;
    }

    /**
     * Creates a new FilterModelsResult from a initializer.
     *
     * @param dataObjectInitializer a I_DataObjectInitializer instance
     * @throws Exception if an error occurs
     */
    public FilterModelsResult(I_DataObjectInitializer dataObjectInitializer)
                                                               throws Exception {
        // Filled through setPropertyValue; if the initializer never sets the reference property,
        // references stays null.
        dataObjectInitializer.setPropertyValues(this);
    }

    /**
     * This method returns the property definitions of a data object instance of this calss.
     * @return a data property definition list instance
     */
    public DataPropertyDefinitionList getPropertyDefinitions() {
        // New list per call over the shared static array, which must stay unchanged.
        return new DataPropertyDefinitionList(0, modelReferenceDefinitions
                , null, null);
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
        // The whole array goes out as one multi-valued property; a match needs the exact static
        // definition instance.
        if (dataPropertyDefinition == modelReferenceDefinition) {
            dataPropertyValueSetter.setObjects(references);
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
        if (dataPropertyDefinition == modelReferenceDefinition) {
            // The target array is sized by getCount(), so its length follows the number of values
            // the getter reports. The typed array lets getReferences return ModelReference[]
            // rather than a plain object array.
            references = Types.getTypedArray(
                    dataPropertyValueGetter.getObjects()
                    , new ModelReference[dataPropertyValueGetter
                            .getCount()]);
        } else {// No other property
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * Gets the filtered model references.
     *
     * @return the filtered model references as a ModelReference array instance
     */
    public ModelReference[] getReferences() {
        // Returns the internal array itself, so writes by a caller change this result.
        return references;
    }
}
