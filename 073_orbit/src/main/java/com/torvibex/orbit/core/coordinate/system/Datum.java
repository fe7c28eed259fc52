package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.Strings;

/**
 * A datum defines the position of the origin of a coordinate system and the 
 * orientation of the axes. Datums can be geodetic or vertical.
 */
public final class Datum {

    /**
     * Types are compared with these constants ignoring case, so "Geodetic" is accepted as well.
     */
    public static final String TYPE_GEODETIC = "geodetic";
    public static final String TYPE_VERTICAL = "vertical";
    
    /**
     * The organisation code for this datum.
     */
    private int code;
    
    /**
     * The datum name.
     */
    private String name;
    
    /**
     * A String with one of the values <code>TYPE_GEODETIC</code> or
     * <code>TYPE_VERTICAL</code>.
     */
    private String type;
    
    /**
    * The ellipsoid object, that this datum refers to, or <code>null</code>
     * if this datum is not <code>geodetic</code>.
     */
    private Ellipsoid ellipsoid;
    
    /**
    * The prime meridian object or <code>null</code> if this datum is not
     * <code>geodetic</code>.
     */
    private PrimeMeridian primeMeridian;
    
    /**
     * Any broken rule throws IllegalArgumentException. A geodetic datum needs both an ellipsoid
     * and a prime meridian, and a vertical datum must have neither. The code is not checked.
     */
    public Datum(int code, String name, String type, Ellipsoid ellipsoid,  
            PrimeMeridian primeMeridian) {
        if(name == null) {
            throw new IllegalArgumentException("Datum : A datum needs a name");
        }
        if(type == null) {
            throw new IllegalArgumentException("Datum : A datum needs a type");
        }
        // Fields are assigned before the type check because isTypeGeodetic and isTypeVertical read
        // this.type.
        this.code = code;
        this.name = name;
        this.type = type;
        this.ellipsoid = ellipsoid;
        this.primeMeridian = primeMeridian;
        if(isTypeGeodetic()) {
            if(ellipsoid == null) {
                throw new IllegalArgumentException("Datum : A geodetic datum needs an ellipsoid");
            }
            if(primeMeridian == null) {
                throw new IllegalArgumentException("Datum : A geodetic datum needs a prime meridian");
            }
        } else if(isTypeVertical()) {
            if(ellipsoid != null) {
                throw new IllegalArgumentException("Datum : A vertical datum does not have an ellipsoid");
            }
            if(primeMeridian != null) {
                throw new IllegalArgumentException("Datum : A vertical datum does not have a prime meridian");
            }
        } else {
            throw new IllegalArgumentException("Datum : Invalid datum type '" + type + "'");
        }
    }

    public final int getCode() {
        return code;
    }
    
    public final String getName() {
        return name;
    }
    
    /**
     * Returns the type with the case it was given; use isTypeGeodetic or isTypeVertical to test
     * it.
     */
    public final String getType() {
        return type;
    }
    
    public final boolean isTypeGeodetic() {
        return Strings.equalsIgnoreCase(type, TYPE_GEODETIC);
    }

    public final boolean isTypeVertical() {
        return Strings.equalsIgnoreCase(type, TYPE_VERTICAL);
    }

    public final Ellipsoid getEllipsoid() {
        return ellipsoid;
    }

    public final PrimeMeridian getPrimeMeridian() {
        return primeMeridian;
    }
    
    // checks if this Datum is compatible with a given datum
    public final boolean isCompatible(Datum other) {
        // Equal codes count as compatible without comparing anything else. Otherwise the types
        // must match ignoring case, and the ellipsoid and the prime meridian must each be
        // compatible. Vertical datums have neither, so with different codes they are not
        // compatible.
        if(other.code == code) {
            return true;
        }
        if(!Strings.equalsIgnoreCase(other.type, type)) {
            return false;
        }
        if(isTypeVertical()) {
            return false;
        }
        if(!other.ellipsoid.isCompatible(ellipsoid)) {
            return false;
        }
        if(!other.primeMeridian.isCompatible(primeMeridian)) {
            return false;
        }
        return true;
    }
    
    /**
     * Null-tolerant form: two nulls are compatible, a single null is not.
     */
    public static boolean areCompatible(Datum a, Datum b) {
        if(a == null) {
            return b == null ? true : false;
        }
        if(b == null) {
            return false;
        }
        return a.isCompatible(b);
    }
    
    @Override 
    public final String toString() {
        return "[Datum:code=" + code + ",name='" + name + 
            "',ellipsoid=" + ellipsoid + 
            ",primeMeridian=" + primeMeridian + "]";
    }
    
}
