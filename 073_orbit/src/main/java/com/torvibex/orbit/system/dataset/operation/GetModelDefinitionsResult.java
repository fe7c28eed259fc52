/*
 * Holds the ModelDefinition array produced by GetModelDefinitionsOperation and exposes it as one
 * multi-valued property. getPropertyValue hands the whole array to the setter through setObjects.
 * setPropertyValue rebuilds the array from the getter's objects into a freshly sized
 * ModelDefinition array, so a restored instance holds a typed array rather than a plain object
 * array. getModelDefinitions gives callers the held array.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Result holding the ModelDefinition objects.
 */
public final class GetModelDefinitionsResult implements DataSetOperationResult {
    // Properties.
    private static final DataPropertyDefinition modelDefinitionProperty =
            new DataPropertyDefinition("ModelDefinition", "d", ModelDefinition.class.getName(), true);

    /**
     * One definition, marked multi-valued by its last constructor argument, just as the other
     * array results here mark theirs. Every entry needs matching get and set branches.
     */
    private static final DataPropertyDefinition[] properties =
            {
                    modelDefinitionProperty
            };

    /**
     * ModelDefinitions.
     */
    private ModelDefinition[] modelDefinitions;

    /**
     * Constructor.
     *
     * @param modelDefinitions ModelDefinitions.
     */

    public GetModelDefinitionsResult(final ModelDefinition[] modelDefinitions) {
        this.modelDefinitions = modelDefinitions;
    }

    /**
     * Initializer constructor.
     *
     * @param initializer Initializer.
     * @throws Exception if initializer error.
     */

    public GetModelDefinitionsResult(final I_DataObjectInitializer initializer)
            throws Exception {
        // Until the initializer calls setPropertyValue, modelDefinitions is null.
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
        if (propertyDefinition == modelDefinitionProperty) {
            // The array goes to the setter as-is; a null array is passed on unchanged.
            propertyValueSetter.setObjects(modelDefinitions);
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
        if (propertyDefinition == modelDefinitionProperty) {
            // The target array is sized from getCount; for example, a count of 3 creates new
            // ModelDefinition[3]. Types.getTypedArray receives that array with the raw objects,
            // and its return value becomes the field, so getCount and getObjects must describe the
            // same values.
            modelDefinitions =
                    Types.getTypedArray(propertyValueGetter.getObjects(), new ModelDefinition[propertyValueGetter.getCount()]);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Getter for ModelDefinitions.
     *
     * @return ModelDefinitions array.
     */

    public final ModelDefinition[] getModelDefinitions() {
        // Returns the held array itself, so changes a caller makes to its elements are visible in
        // this result.
        return modelDefinitions;
    }
}
