package com.torvibex.script.model;

/**
 * This class describes a script object that holds a 64-bit number.
 */
public final class ObjectInt64 extends ObjectModel {

    /** The complete name of the Int64 class. */
    public static final String TYPE = "Int64";

    /** 64-bit signed integer contained in this Int64 object. */
    private long value;

    /**
     * Creates a Int64 with the specified integral value.
     *
     * @param    value                    Value this integer will contain.
     */
    public ObjectInt64(long value) {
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
     * Gets the long value that is stored by this object.
     *
     * @return    This object's 64-bit signed integer value.
     */
    public final long get() {
        // Holds any Java long, -2^63 to 2^63-1; the returned primitive is a snapshot.
        return value;
    }


    /**
     * Assigns a value to this object.
     *
     * @param    value                    Value to assign to this object.
     */
    public final void set(long value) {
        // Mutable in place: Assignment writes through set, so every holder of this object sees the
        // change.
        this.value = value;
    }


    /**
     * Gets the string representation of this object.
     *
     * @return The string that represents this object's state.
     */
    @Override
    public final String asString() {
        return "" + value;
    }


}
