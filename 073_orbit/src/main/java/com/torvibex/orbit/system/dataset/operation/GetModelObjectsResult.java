/*
 * Holds the spatial information objects returned by GetModelObjectsOperation as one multi-valued
 * property. getPropertyValue sends the whole array through setObjects. setPropertyValue rebuilds
 * it into a new SpatialInformationObject array sized by the getter's count, so a restored instance
 * holds a correctly typed array. getObjects hands the array to callers.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Result holding the objects.
 */
public final class GetModelObjectsResult implements DataSetOperationResult {
    // Properties.
    private static final DataPropertyDefinition objectProperty =
            new DataPropertyDefinition("Object", "o", SpatialInformationObject.class.getName(), true);

    /**
     * A single multi-valued definition. Any new entry needs matching branches in getPropertyValue
     * and setPropertyValue.
     */
    private static final DataPropertyDefinition[] properties =
            {
                    objectProperty
            };

    /**
     * Objects
     */
    private SpatialInformationObject[] objects;

    /**
     * Constructor.
     *
     * @param objects Objects
     */

    public GetModelObjectsResult(final SpatialInformationObject[] objects) {
        this.objects = objects;
    }

    /**
     * Initializer constructor.
     *
     * @param initializer Initializer.
     * @throws Exception if initializer error.
     */

    public GetModelObjectsResult(final I_DataObjectInitializer initializer)
            throws Exception {
        // objects remains null unless the initializer calls setPropertyValue with objectProperty.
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
        if (propertyDefinition == objectProperty) {
            // The array reference is passed unchanged, null included.
            propertyValueSetter.setObjects(objects);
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
        if (propertyDefinition == objectProperty) {
            // The typed target is sized from getCount; for example, 5 objects produce new
            // SpatialInformationObject[5]. The array returned by Types.getTypedArray replaces the
            // field, so getCount and getObjects must describe the same values.
            objects =
                    Types.getTypedArray(propertyValueGetter.getObjects(), new SpatialInformationObject[propertyValueGetter.getCount()]);
        } else {
            // Any definition other than the static objectProperty instance is rejected, and the
            // field is left untouched.
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Getter for Objects.
     *
     * @return Objects.
     */

    public final SpatialInformationObject[] getObjects() {
        // Exposes the internal array directly, without copying, so caller edits affect this
        // result.
        return objects;
    }
}
