package com.torvibex.script.model;

/**
 * This class describes a script object that holds a 16-bit number.
 */
public final class ObjectInt16 extends ObjectModel {

    /** The complete name of the Int16 class. */
    public static final String TYPE = "Int16";


    /** 16-bit signed integer contained in this Int16 object. */
    private short value;

    /**
     * Creates a Int16 with the specified integral value.
     *
     * @param    value                    Value this integer will contain.
     */
    public ObjectInt16(short value) {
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
     * Gets the short value that is stored by this object.
     *
     * @return    This object's 16-bit signed integer value.
     */
    public final short get() {
        // Range is -32768 to 32767; the caller narrows to short before construction or set.
        return value;
    }


    /**
     * Assigns a value to this object.
     *
     * @param    value                    Value to assign to this object.
     */
    public final void set(short value) {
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
