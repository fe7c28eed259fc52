package com.torvibex.script.model;

/**
 * This class describes a script object that holds a 32-bit number.
 */
public final class ObjectInt32 extends ObjectModel {

    /** The complete name of the Int32 class. */
    public static final String TYPE = "Int32";

    /** 32-bit signed integer contained in this Int32 object. */
    private int value;

    /**
     * Creates a Int32 with the specified integral value.
     *
     * @param    value        Value this integer will contain.
     */
    public ObjectInt32(int value) {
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
     * Gets the integral value that is stored by this object.
     *
     * @return    This object's 32-bit signed integer value.
     */
    public final int get() {
        // Range is -2147483648 to 2147483647; Java int arithmetic on the result wraps on overflow.
        return value;
    }


    /**
     * Assigns a value to this object.
     *
     * @param    value        Value to assign to this object.
     */
    public final void set(int value) {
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
