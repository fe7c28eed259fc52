package com.torvibex.script.model;

/**
 * This class describes boolean data. Boolean are similar to the boolean type in
 * many programming languages.
 */
public final class ObjectBoolean extends ObjectModel {

    /** The complete name of the Boolean class. */
    public static final String TYPE = "Boolean";

    /** Object-value chosen when 'false' is set. */
    public static final ObjectBoolean FALSE = new ObjectBoolean(false);

    /** Object-value chosen when 'true' is set. */
    public static final ObjectBoolean TRUE = new ObjectBoolean(true);


    /** Value of this Boolean object. */
    private boolean value;

    /**
     * Retrieves the Boolean corresponding to the parameter specified.
     *
     * @param    value         Value of the Boolean to retrieve.
     * @return The corresponding Boolean instance.
     */
    public static ObjectBoolean getInstance(boolean value) {
        // Only TRUE and FALSE exist, because the constructor is private and only these two fields
        // call it, so results can be compared by identity.
        if (value) {
            return TRUE;
        } else {
            return FALSE;
        }
    }


    /** Cons. */
    private ObjectBoolean(boolean value) {
        // value is set only here and has no setter, which is what lets the two instances be
        // shared.
        this.value = value;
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
     * Retrieves the stored boolean value.
     *
     * @return    The stored boolean value.
     */
    public final boolean get() {
        return value;
    }

    
    /**
     * Gets a String representation of this Boolean.
     *
     * @return A string representation of this object.
     */
    @Override
    public final String asString() {
        // Gives "true" or "false".
        return "" + value;
    }

}
