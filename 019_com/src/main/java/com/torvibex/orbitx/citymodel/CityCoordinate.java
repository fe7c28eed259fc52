package com.torvibex.orbitx.citymodel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.memory.MemoryUse;

/**
 * This class describes a Coordinate for a CityPolygon. Components of the 
 * cityCoordinate are computed relative to the polygon center. Each component
 * is represented by a float.
  *
 */
public final class CityCoordinate extends Coordinate {

    /**
     * Array of component names.
     */
    private final static String[] COMPONENT_NAMES = new String[] {"x", "y", "z", "u", "v"};

    /**
     * The x property definition.
     */
    private final static DataPropertyDefinition X_DEFINITION = new DataPropertyDefinition("x", "x", "7", false);

    /**
     * The y property definition.
     */
    private final static DataPropertyDefinition Y_DEFINITION = new DataPropertyDefinition("y", "y", "7", false);

    /**
     * The z property definition.
     */
    private final static DataPropertyDefinition Z_DEFINITION = new DataPropertyDefinition("z", "z", "7", false);

    /**
     * The u property definition.
     */
    private final static DataPropertyDefinition U_DEFINITION = new DataPropertyDefinition("u", "u", "7", false);

    /**
     * The v property definition.
     */
    private final static DataPropertyDefinition V_DEFINITION = new DataPropertyDefinition("v", "v", "7", false);

    /**
     * The array property definitions.
     */
    private final static DataPropertyDefinition[]	PROPERTY_DEFINITIONS = new DataPropertyDefinition[] 
    {
            X_DEFINITION, Y_DEFINITION, Z_DEFINITION, U_DEFINITION, V_DEFINITION};

    /**
     * The x position of the coordinate taking polygon center as origin.
     */
    private float x;

    /**
     * The y position of the coordinate taking polygon center as origin.
     */
    private float y;

    /**
     * The z position of the coordinate taking polygon center as origin.
     */
    private float z;

    /**
     * The u value of the coordinate.
     */
    private float u;
    
    /**
     * The v value of the coordinate.
     */
    private float v;

    /**
     * Create a coordinate from a classic coordinate.
     * @param coord Coordinate to copy.
     * @return The new Coordinate.
     */
    public final static CityCoordinate fromCoordinate (final Coordinate coord) {
        // Components are narrowed to float, and any M value of the source coordinate is dropped.
        return new CityCoordinate (coord.getX(), coord.getY(), coord.getZ(), 
                                   coord.getU(), coord.getV());
    }
    
// -------------------------------
// Static methods used to create the object from it's data object.
// -------------------------------

    /**
     * Create a new data object without initializing any of it's properties.
     * @param initializer I_DataObjectInitializer instance indicating how to
     * initialize the properties of the new object.
     * @return Always returns the new object from calling the setPropertyValues
     * method of the provided initializer with the new object as its only
     * parameter.
     * @see I_DataObjectInitializer
     */
    public final static I_DataObject newDataObject( final I_DataObjectInitializer initializer )
    {
            // The zeroed coordinate is handed to the initializer, and whatever the initializer
            // returns is the result.
            return initializer.setPropertyValues( new CityCoordinate( 0.0, 0.0, 0.0, 0.0, 0.0 ) );
    }

    /**
     * Maps a property definition to the corresponding property value.
     *
     * @param definition Flag designating what property value to map.
     * @param setter I_PropertyValueSetter instance to which to set the property value(s).
     * @exception PropertyNotFoundException Thrown if the requested property
     * is not found.
     */
    public final void getPropertyValue (final DataPropertyDefinition definition,
                                        final I_PropertyValueSetter setter)
        throws PropertyNotFoundException
    {
        // Definitions are matched by identity with the static constants. Another
        // DataPropertyDefinition instance with the same name throws PropertyNotFoundException.
        if (definition == X_DEFINITION) {
            setter.setFloat(x);
        } else if (definition == Y_DEFINITION) {
            setter.setFloat(y);
        } else if (definition == Z_DEFINITION) {
            setter.setFloat(z);
        } else if (definition == U_DEFINITION) {
            setter.setFloat(u);
        } else if (definition == V_DEFINITION) {
            setter.setFloat(v);
        } else {
            throw new PropertyNotFoundException (definition);
        }
    }

    /**
     * Maps a property definition to the corresponding property value.
     *
     * @param definition Flag designating what property value to set.
     * @param getter The I_PropertyValueGetter instance from which to get the property value(s).
     * @exception PropertyNotFoundException Thrown if the requested property
     * is not found.
     */
    public final void setPropertyValue (final DataPropertyDefinition definition,
                                        final I_PropertyValueGetter getter)
        throws PropertyNotFoundException, InvalidPropertyValueException
    {

        // Same identity matching as getPropertyValue. Values are stored as floats.
        if (definition == X_DEFINITION) {
            this.x = getter.getFloat();
        } else if (definition == Y_DEFINITION) {
            this.y = getter.getFloat();
        } else if (definition == Z_DEFINITION) {
            this.z = getter.getFloat();
        } else if (definition == U_DEFINITION) {
            this.u = getter.getFloat();
        } else if (definition == V_DEFINITION) {
            this.v = getter.getFloat();
        } else
            throw new PropertyNotFoundException (definition);
    }

    /**
     * Gets an array of property definitions for the properties of this object.
     *
     * @return An array containing all of the DataPropertyDefinition instances of the properties of this object.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
            // A new list is built on each call around the shared static definition array.
            return new DataPropertyDefinitionList (0,
                                            PROPERTY_DEFINITIONS, null, null);
    }

    /**
     * Constructor.
     * @param x The x position of the coordinate.
     * @param y The y position of the coordinate.
     * @param z The z position of the coordinate.
     * @param u The u value of the coordinate.
     * @param v The v value of the coordinate.
     */
    public CityCoordinate (final double x, final double y, final double z,
                           final double u, final double v) {
        // Values are narrowed to float, about 7 significant digits. This is why positions are kept
        // relative to the polygon center: an absolute 5000000.3 would be stored as 5000000.5,
        // while a small offset such as 2.3 keeps sub-micro precision.
        this.x = (float)x;
        this.y = (float)y;
        this.z = (float)z;
        this.u = (float)u;
        this.v = (float)v;
    }

    /**
     * This method returns the x position of the coordinate taking as origin
     * the center of the polygon to which it belongs.
     * @return x position of the coordinate.
     */
    @Override
    public final double getX() {
        // The float is widened on return. A value set as 0.1 reads back as 0.10000000149011612.
        return x;
    }

    /**
     * This method allows to change the x position of the coordinate.
     * @param newX New x value.
     */
    public final void setX(double newX) {
        this.x = (float)newX;
    }

    /**
     * This method returns the y position of the coordinate taking as origin
     * the center of the polygon to which it belongs.
     * @return y position of the coordinate.
     */
    @Override
    public final double getY() {
        return y;
    }

    /**
     * This method allows to change the y position of the coordinate.
     * @param newY New y value.
     */
    public final void setY(double newY) {
        this.y = (float)newY;
    }

    /**
     * This method returns the z position of the coordinate taking as origin
     * the center of the polygon to which it belongs.
     * @return z position of the coordinate.
     */
    @Override
    public final double getZ() {
        return z;
    }

    /**
     * This method allows to change the z position of the coordinate.
     * @param newZ New z value.
     */
    public final void setZ(double newZ) {
        this.z = (float)newZ;
    }

    /**
     * This method always returns 0.
     * @return m position of the coordinate.
     */
    public final double getM() {
        // M is not stored, so this is always 0 whatever was passed to setM.
        return 0.0;
    }

    /**
     * This method allows to change the m position of the coordinate.
     * Nothing is done. No exception is raised.
     * @param newM New m value.
     */
    public final void setM(double newM) {
    }

    /**
     * This method returns the u value of the coordinate.
     * @return U value of the coordinate.
     */
    @Override
    public final double getU() {
        return u;
    }

    /**
     * This method allows to change the u value of the coordinate.
     * @param newU New u value.
     */
    public final void setU(double newU) {
        this.u = (float)newU;
    }

    /**
     * This method returns the v value of the coordinate.
     * @return V value of the coordinate.
     */
    @Override
    public final double getV() {
        return v;
    }

    /**
     * This method allows to change the v value of the coordinate.
     * @param newV New v value.
     */
    public final void setV(double newV) {
        this.v = (float)newV;
    }

    /**
     * Diagnostic method that returns the names of the components of the
     * coordinate.
     *
     * @return Array containing the component names.
     */
    public final String[] getComponentNames() {
        // The shared static array is returned as is. Modifying it would change the names that
        // getComponent and setComponent match for every instance.
        return COMPONENT_NAMES;
    }

    /**
     * Gets the value of a named component of the coordinate.
     *
     * @param name The case-insensitive name of the desired component.
     * @return The desired component value, or null if no such component exists.
     */
    public final Double getComponent (String name) {
        Double result = null;

        // x, y and z are matched through COMPONENT_NAMES, u and v by literal names.
        if (Strings.equalsIgnoreCase (name, COMPONENT_NAMES[0])) {
            result = new Double (this.x);
        } else if (Strings.equalsIgnoreCase (name, COMPONENT_NAMES[1])) {
            result = new Double (this.y);
        } else if (Strings.equalsIgnoreCase (name, COMPONENT_NAMES[2])) {
            result = new Double (this.z);
        } else if (Strings.equalsIgnoreCase (name, "u")) {
            result = new Double (this.u);
        } else if (Strings.equalsIgnoreCase (name, "v")) {
            result = new Double (this.v);
        }
        // An unknown name, including "m", gives null instead of throwing.
        return result;
    }

    /**
     * Sets the value of a named component of the coordinate.
     *
     * @param name The case-insensitive name of the component to set.
     * @param value The value to set.
     * @exception IllegalArgumentException Thrown if the component name is not
     * recognized.
     */
    public final void setComponent (final String name, final Double value) {
        // An unknown name, including "m", throws here even though setM accepts any value silently.
        // A null value throws when the name matches.
        if (Strings.equalsIgnoreCase (name, COMPONENT_NAMES[0])) {
            this.x = value.floatValue();
        } else if (Strings.equalsIgnoreCase (name, COMPONENT_NAMES[1])) {
            this.y = value.floatValue();
        } else if (Strings.equalsIgnoreCase (name, COMPONENT_NAMES[2])) {
            this.z = value.floatValue();
        } else if (Strings.equalsIgnoreCase (name, "u")) {
            this.u = value.floatValue();
        } else if (Strings.equalsIgnoreCase (name, "v")) {
            this.v = value.floatValue();
        } else {
            throw new IllegalArgumentException ("CityCoordinate : Unknown component name '" + name + "'");
        }
    }

    /**
     * Tells whether the specified coordinate has all components exactly equal
     * to the specified coordinate.
     *
     * @param checkCoord The coordinate to check.
     * @return true if the specified coordinate has all components exactly equal
     * to the specified coordinate; false otherwise.
     */
    public final boolean isEqual (final Coordinate checkCoord) {
        boolean result = false;

        // Only another CityCoordinate can be equal. Both sides then hold float values, so the
        // exact comparison after widening is consistent.
        if (checkCoord instanceof CityCoordinate) {
            result = checkCoord.getX() == this.x
                     	     && checkCoord.getY() == this.y
                            && checkCoord.getZ() == this.z
                     	    && checkCoord.getU() == this.u
                           && checkCoord.getV() == this.v;
        }
        return result;
    }

    /**
     * Tells whether the specified coordinate has the x, y components equal
     * to the corresponding components of the specified coordinate.
     *
     * @param checkCoord The coordinate to check.
     * @return true if the x and y components of the specified coordinate has
     * equal to the corresponding components of the specified coordinate.
     */
    public final boolean isEqual2D (final Coordinate checkCoord) {
        // Any Coordinate is accepted. A double-precision coordinate matches only if its values are
        // exactly representable as floats, so 0.1 as a double does not equal a stored 0.1.
        return (checkCoord.getX() == this.x
             && checkCoord.getY() == this.y);
    }

    /**
     * Tells whether the specified coordinate has the x, y, z components equal
     * to the corresponding components of the specified coordinate.
     *
     * @param checkCoord The coordinate to check.
     * @return true if the x , y and z components of the specified coordinate
     *  has equal to the corresponding components of the specified coordinate.
     */
    public final boolean isEqual3D (final Coordinate checkCoord) {
        // Same float-exactness rule as isEqual2D, applied to z as well.
        return (checkCoord.getX() == this.x
             && checkCoord.getY() == this.y
             && checkCoord.getZ() == this.z);
    }

    /**
     * Tells whether the specified coordinate has the x, y components near
     * the corresponding components of the specified coordinate. Value of
     * each component of the checked coordinate is tested to see if it is in
     * the box defined as follow: Xc - tolerance <= X <= Xc + tolerance.
     *
     * @param checkCoord The coordinate to check.
     * @param tolerance Tolerance value.
     * @return true if the x and y components of the specified coordinate are
     * within the tolerance of the current coordinate.
     */
    public final boolean isNear2D (final Coordinate checkCoord, final double tolerance) {
        // Both bounds are inclusive, so a tolerance of 0 means exact equality and a negative
        // tolerance always gives false.
        return (Math.abs (checkCoord.getX() - this.x) <= tolerance
             && Math.abs (checkCoord.getY() - this.y) <= tolerance);
    }

    /**
     * Tells whether the specified coordinate has the three components near
     * the corresponding components of the specified coordinate. Value of
     * each component of the checked coordinate is tested to see if it is in
     * the box defined as follow: Xc - tolerance <= X <= Xc + tolerance.
     *
     * @param checkCoord The coordinate to check.
     * @param tolerance Tolerance value.
     * @return true if the specified coordinate has the 3 components of the
     * current coordinate with the tolerance.
     */
    public final boolean isNear3D (final Coordinate checkCoord, final double tolerance) {
        // Inclusive bounds as in isNear2D, extended to z.
        return (Math.abs (checkCoord.getX() - this.x) <= tolerance
             && Math.abs (checkCoord.getY() - this.y) <= tolerance
             && Math.abs (checkCoord.getZ() - this.z) <= tolerance);
    }

// -----------------------------------------------------------------------------
// Copy
// -----------------------------------------------------------------------------

    /**
     * Create a copy of the coordinate.
     * @return Copy of the coordinate.
     */
    public final Coordinate copy()  {
        // Widening the floats to double and narrowing them back is lossless, so the copy holds
        // identical values.
        return new CityCoordinate (this.x, this.y, this.z, this.u, this.v);
    }

    // -------------------------------------------------------------------------
    // Memory management.
    // -------------------------------------------------------------------------

    /**
     * Gets the approximate number of bytes used to represent this object.
     * @return The size, in 8-bit bytes, of this object.
     */
    public final long getByteSize() {
        long size = MemoryUse.getObjectSize();
        // 5 float fields x 4 bytes = 20 bytes on top of the object header.
        size = MemoryUse.addSize32(size, 20); // 5 floats.
        return size;
    }

    // -------------------------------------------------------------------------
    // Diagnostic.
    // -------------------------------------------------------------------------

    /**
     * Gets a descriptive string of this object.
     *
     * @return The description as a String.
     */
    @Override
    public final String toString()
    {
        return	"[CityCoordinate:" +
                        this.x	+
                        "," + this.y +
                        "," + this.z +
                        "," + this.u +
                        "," + this.v +
                        "]";
    }

    /**
     * Get the Point corresponding to the coordinate, taking into account
     * the center.
     * @param polygon Polygon to which the coordinate belongs.
     * @return GL Point3D.
     */
    public final OPoint3D getPoint (final CityPolygon polygon) {
        // The absolute position is the polygon translation plus the stored offset. The polygon
        // passed in must be the one this coordinate belongs to.
        final OPoint3D point = new OPoint3D (polygon.tx + x, 
                polygon.ty + y, 
                polygon.tz + z, true);
        return point;
    }
}
