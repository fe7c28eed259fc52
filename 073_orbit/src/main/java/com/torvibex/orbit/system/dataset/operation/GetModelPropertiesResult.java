/*
 * Wraps one ModelProperties object, produced by GetModelPropertiesOperation, as a single
 * object-valued property. getPropertyValue passes it through setObject, and setPropertyValue
 * restores it by casting the getter's object. getModelProperties returns it to callers.
 * Definitions are matched by reference to the one static instance.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.model.ModelProperties;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Result holding the modelProperties.
 */
public final class GetModelPropertiesResult implements DataSetOperationResult {
    // Properties.
    private static final DataPropertyDefinition modelPropertiesProperty =
            new DataPropertyDefinition("ModelProperties", "m", ModelProperties.class.getName(), false);

    /**
     * The definition is not marked multi-valued, unlike the array results, because exactly one
     * object is carried.
     */
    private static final DataPropertyDefinition[] properties =
            {
                    modelPropertiesProperty
            };

    /**
     * ModelProperties.
     */
    private ModelProperties modelProperties;

    /**
     * Constructor.
     *
     * @param modelProperties ModelProperties.
     */

    public GetModelPropertiesResult(final ModelProperties modelProperties) {
        this.modelProperties = modelProperties;
    }

    /**
     * Initializer constructor.
     *
     * @param initializer Initializer.
     * @throws Exception if initializer error.
     */

    public GetModelPropertiesResult(final I_DataObjectInitializer initializer)
            throws Exception {
        // modelProperties stays null unless the initializer sets the single property.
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
        if (propertyDefinition == modelPropertiesProperty) {
            // The object reference is handed over unchanged and may be null.
            propertyValueSetter.setObject(modelProperties);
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
        if (propertyDefinition == modelPropertiesProperty) {
            // Unchecked cast: a null value stays null, while any non-ModelProperties object throws
            // ClassCastException.
            modelProperties =
                    (ModelProperties) propertyValueGetter.getObject();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Getter for ModelProperties.
     *
     * @return ModelProperties.
     */

    public final ModelProperties getModelProperties() {
        // Returns the stored reference itself, not a copy.
        return modelProperties;
    }
}
