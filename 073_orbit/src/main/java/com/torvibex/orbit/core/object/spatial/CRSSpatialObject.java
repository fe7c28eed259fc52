package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class represents a spatial object with a specific CRS.
 *
 */
public final class CRSSpatialObject implements I_DataObject {

    /**
     * Property lookups compare definitions by reference, so only these static instances match.
     */
    private static final DataPropertyDefinition crsProperty = new DataPropertyDefinition("CRS", "c", "9", false);
    private static final DataPropertyDefinition objectProperty = new DataPropertyDefinition("SpatialObject", "o", SpatialObject.class.getName(), false);
    private static final DataPropertyDefinition[] properties = {crsProperty, objectProperty};
    private String crs;
    private SpatialObject object;

    public CRSSpatialObject(String crs, SpatialObject object) {
        // Both null is allowed and leaves both fields null for newDataObject to fill. Exactly one
        // null is rejected.
        if (crs == null && object == null) {
            return;
        }
        if (crs == null) {
            throw new IllegalArgumentException("CRSSpatialObject : The CRS is null");
        }
        if (object == null) {
            throw new IllegalArgumentException("CRSSpatialObject : The object is null");
        }
        this.crs = crs;
        this.object = object;
    }

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        // The casts pick the String overload; a bare null would be ambiguous with the CRS
        // constructor.
        CRSSpatialObject object = new CRSSpatialObject((String) null, (SpatialObject) null);
        // Returns whatever the initializer returns, which need not be the object created here.
        return initializer.setPropertyValues(object);
    }

    public CRSSpatialObject(CRS crsDescription, SpatialObject object) {
        // The concatenation turns the code into a String whatever its type. A null crsDescription
        // throws NullPointerException.
        this("" + crsDescription.getCode(), object);
    }

    /**
     * Fields start null and are set only through setPropertyValue, which does not validate them.
     */
    public CRSSpatialObject(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        if (propertyDefinition == crsProperty) {
            setter.setString(crs);
        } else if (propertyDefinition == objectProperty) {
            setter.setObject(object);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == crsProperty) {
            // Unlike the two-argument constructor, this accepts null and does not check that crs
            // and object are set together.
            crs = getter.getString();
        } else if (propertyDefinition == objectProperty) {
            object = (SpatialObject) getter.getObject();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Gets the CRS code.
     *
     * @return The CRS code.
     */
    public final String getCRS() {
        return crs;
    }

    /**
     * Find the CRS object matching the CRS code.
     *
     * @return The CRS object.
     */
    public final CRS findCRS() {
        return CRS.getCRS(crs);
    }

    /**
     * Gets the object contained inside this object.
     *
     * @return The spatial object
     */
    public final SpatialObject getObject() {
        return object;
    }

    /**
     * Transforms the object to a new CRS.
     *
     * @param newCrs The new CRS code.
     * @return The object wrapped by the new CRS.
     */
    public final CRSSpatialObject transformTo(String newCrs) {
        // newCrs must not be null. On a case-insensitive match, the result shares this object
        // instead of transforming it.
        if (newCrs.equalsIgnoreCase(crs)) {
            return new CRSSpatialObject(crs, object);
        } else {
            SpatialObject io = object.transformCRS(crs, newCrs);
            return new CRSSpatialObject(newCrs, io);
        }
    }

    /**
     * Transforms the object to a new CRS.
     *
     * @param newCrs The new CRS object.
     * @return The object wrapped by the new CRS.
     */
    public final CRSSpatialObject transformTo(CRS newCrs) {
        // A null CRS keeps the current CRS here, whereas the String overload throws on null.
        if (newCrs == null) {
            return new CRSSpatialObject(crs, object);
        } else {
            return transformTo("" + newCrs.getCode());
        }
    }

    /**
     * Gets the bounds of the spatial object.
     *
     * @return the bounds of the spatial object.
     */
    public final CRSSpatialBounds getSpatialBounds() {
        // Throws if this object was built with both values null: a null object fails at getBounds,
        // a null crs in the CRSSpatialBounds constructor.
        return new CRSSpatialBounds(crs, object.getBounds());
    }

    @Override
    public final String toString() {
        return "[CRSSpatialObject:crs=" + crs + ",object=" + object + "]";
    }
}
