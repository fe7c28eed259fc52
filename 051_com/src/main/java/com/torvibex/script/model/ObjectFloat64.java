package com.torvibex.script.model;

/**
 * This class describes a script object that holds a 64-bit floating
 * number.
 */
public final class ObjectFloat64 extends ObjectModel {

    /** The complete name of the Float64 class. */
    public static final String TYPE = "Float64";

    /** 64-bit floating-point number contained in this Float64 object. */
    private double value;


    /**
     * Creates a Float64 with the specified value.
     *
     * @param    value                    Value this double number will contain.
     */
    public ObjectFloat64(double value) {
        set(value);
    }


    /**
     * Gives access to this object's class-name.
     *
     * @return This object's class-name
     */
    @Override
    public final String getClassName() {
        return TYPE;
    }


    /**
     * Gets the double value that is stored by this object.
     *
     * @return    This object's 64-bit floating-point number.
     */
    public final double get() {
        // Returns the primitive, so the caller gets a snapshot that later set calls do not change.
        return value;
    }


    /**
     * Assigns a value to this object.
     *
     * @param    value                    Value to assign to this object.
     */
    public final void set(double value) {
        // Mutable in place: Assignment updates a held Float64 through set, so every holder of this
        // object sees the change.
        this.value = value;
    }


    /**
     * Gets the string representation of this object.
     *
     * @return The string that represents this object's state.
     */
    @Override
    public final String asString() {
        // Large values use exponent form, e.g. 1e10 gives "1.0E10".
        return "" + value;
    }


}
