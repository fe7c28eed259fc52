package com.torvibex.tool.mutable;

/**
 * The mutable wrapper for the primitive {@code boolean} values.
 */
public final class MBoolean implements Mutable, Cloneable
{



    /** The primitive value of this object. */
    private boolean value;

    /**
     * Creates a new {@link MBoolean} with the specified value.
     *
     * @param value the value of the boolean
     */
    public MBoolean( boolean value )
    {
        this.value = value;
    }

    /**
     * Returns the primitive value of this object.
     *
     * @return the primitive value.
     */
    public final boolean get()
    {
        return value;
    }

    /**
     * Sets the primitive value of this object.
     *
     * @param value the new primitive value.
     */
    public final void set( boolean value )
    {
        this.value = value;
    }

    /**
     * Returns the primitive value of this object as an instance
     * of the wrapper to the primitive value (in this case, {@link Boolean}.
     *
     * @return the primitive value.
     */
    public final Object getPrimitiveValue()
    {
        // Returns the shared Boolean constants, so no new wrapper object is made on each call.
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Returns a new {@link MBoolean} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Mutable copy()
    {
        // The copy holds its own value, so a later set() on either object leaves the other
        // unchanged.
        return new MBoolean( value );
    }

    /**
     * Returns a new {@link MBoolean} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Object clone()
    {
        // Delegates to copy(), so Object.clone is never reached and both methods give the same
        // kind of result.
        return copy();
    }

    /**
     * Checks if this object is an instance of the {@link MBoolean}
     * class, and if its internal value is the same as this one.
     *
     * @param o the object to be compared with.
     * @return true if o is an instance of {@link MBoolean} and has the
     * same internal value as this one, false otherwise.
     */
    public final boolean equals( Object o )
    {
        if( !( o instanceof MBoolean ) )
        {
            return false;
        }

        MBoolean v = (MBoolean)o;

        // Only the stored primitive is compared. Two distinct objects with the same value are
        // equal, and null fails the instanceof check above and gives false.
        return ( v.value == value );
    }

    /**
     * Returns a hash code based on the primitive value of this object,
     * so that equal objects have equal hash codes.
     *
     * @return the hash code of the internal value.
     */
    public final int hashCode()
    {
        return ( value ? Boolean.TRUE : Boolean.FALSE ).hashCode();
    }

    /**
     * Returns the string representation of the primitive value
     * of this object. This object can be used to get back the
     * primitive value of this object, by using
     * {@link Boolean#parseBoolean(String)}.
     *
     * @return a string representation of the value of this object.
     */
    public final String toString()
    {
        // Concatenation yields "true" or "false", which Boolean.parseBoolean reads back.
        return "" + value;
    }
}
