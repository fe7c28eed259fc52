/*
 * Pairs a CRS code string with a SpatialBounds and exposes the two as named properties through
 * I_DataObject, so a generic initializer can read and write them. The public constructor rejects
 * null values, while newDataObject starts from placeholder values that the initializer then
 * replaces through setPropertyValue. transformTo, getCenterCoordinate and copy each build a new
 * object tagged with a CRS code; transformTo converts the bounds only when the target code differs
 * from the current one, ignoring case.
 */
package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class represents a class which allow to manage bounds and its CRS.
 */

public final class CRSSpatialBounds implements I_DataObject {
    /**
     * getPropertyValue and setPropertyValue match definitions with ==, so these exact static
     * instances are the property keys.
     */
    private static final DataPropertyDefinition crsProperty = new DataPropertyDefinition("CRS", "c", "9", false);
    private static final DataPropertyDefinition boundsProperty = new DataPropertyDefinition("SpatialBounds", "b",
            SpatialBounds.class.getName(), false);

    /**
     * The order here is the order in which the property list returned by getPropertyDefinitions
     * presents the properties.
     */
    private static final DataPropertyDefinition[] properties = {crsProperty, boundsProperty};
    private String crs;
    private SpatialBounds bounds;

    public CRSSpatialBounds(String crs, SpatialBounds bounds) {
        if (crs == null) {
            throw new IllegalArgumentException("CRSSpatialBounds : The CRS is null");
        }
        if (bounds == null) {
            throw new IllegalArgumentException("CRSSpatialBounds : The bounds are null");
        }
        this.crs = crs;
        this.bounds = bounds;
    }

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        // Both placeholders are non-null so they pass the constructor checks; the initializer then
        // overwrites both fields.
        CRSSpatialBounds bounds = new CRSSpatialBounds("", new SpatialBounds());
        initializer.setPropertyValues(bounds);
        return bounds;
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // A new list wrapping the shared static array is built on every call.
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition,
                                       I_PropertyValueSetter setter) throws PropertyNotFoundException {
        // A definition that is equal but is not the same instance falls through to
        // PropertyNotFoundException.
        if (propertyDefinition == crsProperty) {
            setter.setString(crs);
        } else if (propertyDefinition == boundsProperty) {
            setter.setObject(bounds);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition,
                                       I_PropertyValueGetter getter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == crsProperty) {
            crs = getter.getString();
        } else if (propertyDefinition == boundsProperty) {
            // The cast throws ClassCastException if the getter supplies an object that is not a
            // SpatialBounds.
            bounds = (SpatialBounds) getter.getObject();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Gets the CRS code.
     */
    public final String getCRS() {
        return crs;
    }

    /**
     * finds the CRS object.
     *
     * @return The CRS object.
     */
    public final CRS findCRS() {
        return CRS.getCRS(crs);
    }

    /**
     * Gets the bounds.
     *
     * @return The bounds.
     */
    public final SpatialBounds getBounds() {
        return bounds;
    }

    /**
     * Transforms the bounds to the new CRS.
     *
     * @param newCrs The CRS code.
     * @return The new bounds.
     */
    public final CRSSpatialBounds transformTo(String newCrs) {
        // Matching codes skip conversion entirely, so no transformation is done when the CRS is
        // unchanged.
        if (Strings.equalsIgnoreCase(newCrs, crs)) {
            // The new wrapper shares this object's bounds instance rather than a copy, so changes
            // to one set of bounds show in both.
            return new CRSSpatialBounds(crs, bounds);
        } else {
            // The source code comes first and the target code second; the converted bounds come
            // back as a new value tagged with newCrs.
            SpatialBounds inew = bounds.transformToCRS(crs, newCrs);
            return new CRSSpatialBounds(newCrs, inew);
        }
    }

    /**
     * Gets the center coordinate of the bounds.
     *
     * @return The coordinate.
     */
    public final CRSCoordinate getCenterCoordinate() {
        // The center comes from getCenter3D and carries this object's CRS code.
        return new CRSCoordinate(crs, bounds.getCenter3D());
    }

    /**
     * Creates a copy of this object.
     *
     * @return The copy.
     */
    public final CRSSpatialBounds copy() {
        // Only the bounds are duplicated; the immutable code string is reused.
        return new CRSSpatialBounds(crs, bounds.copy());
    }

    @Override
    public final String toString() {
        return "[CRSSpatialBounds:crs=" + crs + ",bounds=" + bounds + "]";
    }
}
