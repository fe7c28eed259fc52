/*
 * Carries a single map-tip string as the result of a data-set operation and exposes it through the
 * data-object property protocol. An instance is built either from a string directly or by an
 * initializer, which is expected to call back setPropertyValue. getPropertyValue returns the
 * string under the same definition. Definitions are matched by reference to the static
 * mapTipProperty, so only that exact instance reaches the field.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Result holding the mapTip text.
 */
public final class GetMapTipResult implements DataSetOperationResult {
    // Properties.
    private static final DataPropertyDefinition mapTipProperty =
            new DataPropertyDefinition("MapTip", "t", "9", false);

    /**
     * Single-entry table that getPropertyDefinitions wraps. Every entry here needs a matching
     * branch in both getPropertyValue and setPropertyValue, or a caller iterating the list gets
     * PropertyNotFoundException for it.
     */
    private static final DataPropertyDefinition[] properties =
            {
                    mapTipProperty
            };

    /**
     * Result MapTip.
     */
    private String mapTip;

    /**
     * Constructor.
     *
     * @param mapTip Result MapTip.
     */

    public GetMapTipResult(final String mapTip) {
        this.mapTip = mapTip;
    }

    /**
     * Initializer constructor.
     *
     * @param initializer Initializer.
     * @throws Exception if initializer error.
     */

    public GetMapTipResult(final I_DataObjectInitializer initializer)
            throws Exception {
        // Field assignment is left to the initializer calling back into setPropertyValue. If it
        // never does, mapTip stays null.
        initializer.setPropertyValues(this);
    }

    // I_DataObject
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // A new list object is created on every call, but it always wraps the same shared static
        // array.
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueSetter propertyValueSetter)
            throws PropertyNotFoundException {
        // Identity comparison: a definition built separately with the same arguments is not equal
        // here and falls through to the exception.
        if (propertyDefinition == mapTipProperty) {
            propertyValueSetter.setString(mapTip);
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
        if (propertyDefinition == mapTipProperty) {
            // Whatever string the getter yields, null included, replaces the current value without
            // any check.
            mapTip =
                    propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Getter for MapTip.
     *
     * @return MapTip text.
     */

    public final String getMapTip() {
        // Returns the stored string, which may be null when it was built that way or never
        // restored.
        return mapTip;
    }
}
