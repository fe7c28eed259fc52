/*
 * Holds the Model array produced by GetModelsOperation as one multi-valued property.
 * getPropertyValue sends the whole array through setObjects. setPropertyValue rebuilds it into a
 * new Model array sized by the getter's count, so restored instances hold a typed array. getModels
 * hands the array to callers, whether it holds one model or many.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Result holding the models.
 */
public final class GetModelsResult implements DataSetOperationResult {
    // Properties.
    private static final DataPropertyDefinition modelProperty =
            new DataPropertyDefinition("Model", "m", Model.class.getName(), true);

    /**
     * Single multi-valued definition. Any addition needs matching get and set branches.
     */
    private static final DataPropertyDefinition[] properties =
            {
                    modelProperty
            };

    /**
     * Models.
     */
    private Model[] models;


    /**
     * Constructor.
     *
     * @param models Models.
     */

    public GetModelsResult(final Model[] models) {
        // The given array is stored as the same reference, with no copy.
        this.models =
                models;
    }

    /**
     * Initializer constructor.
     *
     * @param initializer Initializer.
     * @throws Exception if initializer error.
     */

    public GetModelsResult(final I_DataObjectInitializer initializer)
            throws Exception {
        // models is null until the initializer sets the single property.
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
        if (propertyDefinition == modelProperty) {
            // The array, or null, goes to the setter unchanged.
            propertyValueSetter.setObjects(models);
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
        if (propertyDefinition == modelProperty) {
            // The target is sized from getCount; for example, a count of 2 yields new Model[2].
            // The return value of Types.getTypedArray replaces the field, so getCount must agree
            // with getObjects.
            models =
                    Types.getTypedArray(propertyValueGetter.getObjects(), new Model[propertyValueGetter.getCount()]);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Getter for Models.
     *
     * @return Models.
     */

    public final Model[] getModels() {
        // Returns the internal array without copying, so callers share it with this result.
        return models;
    }
}
