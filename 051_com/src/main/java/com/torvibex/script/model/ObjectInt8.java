package com.torvibex.script.model;

/**
 * This class describes a script object that holds a 8-bit number.
 */
public final class ObjectInt8 extends ObjectModel {

    /** The complete name of the Int8 class. */
    public static final String TYPE = "Int8";


    /** 8-bit signed integer contained in this Int8 object. */
    private byte value;

    /**
     * Creates a Int8 with the specified integral value.
     *
     * @param    value                    Value this integer will contain.
     */
    public ObjectInt8(byte value) {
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
     * Gets the byte value that is stored by this object.
     *
     * @return    This object's 8-bit signed integer value.
     */
    public final byte get() {
        // Range is -128 to 127; the caller narrows to byte before construction or set.
        return value;
    }


    /**
     * Assigns a value to this object.
     *
     * @param    value                    Value to assign to this object.
     */
    public final void set(byte value) {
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
        // Plain decimal, e.g. -5 gives "-5".
        return "" + value;
    }


}
