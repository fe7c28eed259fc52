package com.torvibex.script.model;

/**
 * This class describes a script object that holds a 32-bit floating
 * number.
 */
public final class ObjectFloat32 extends ObjectModel {

    /** The complete name of the Float32 class. */
    public static final String TYPE = "Float32";

    /** 32-bit floating-point number contained in this Float32 object. */
    private float value;

    /**
     * Creates a Float32 with the specified value.
     *
     * @param    value                    Value this float number will contain.
     */
    public ObjectFloat32(float value) {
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
     * Gets the float value that is stored by this object.
     *
     * @return    This object's 32-bit floating-point number.
     */
    public final float get() {
        // Returns the primitive, so the caller gets a snapshot that later set calls do not change.
        return value;
    }


    /**
     * Assigns a value to this object.
     *
     * @param    value                    Value to assign to this object.
     */
    public final void set(float value) {
        // Mutable in place: Assignment updates a held Float32 through set instead of replacing it,
        // so every holder of this object sees the change.
        this.value = value;
    }


    /**
     * Gets the string representation of this object.
     *
     * @return The string that represents this object's state.
     */
    @Override
    public final String asString() {
        // Uses Java's float-to-string conversion, e.g. 1.0f gives "1.0".
        return "" + value;
    }


}
