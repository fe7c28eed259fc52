package com.torvibex.tool.mutable;

import com.torvibex.tool.Numbers;

/**
 * The mutable wrapper for the primitive {@code short} values.
 */
public final class MShort extends Number implements Mutable, Cloneable
{


    /** The primitive value of this object. */
    private short value;

    /**
     * Creates a new {@link MShort} with the specified value.
     *
     * @param value the value of the short.
     */
    public MShort( short value )
    {
        this.value = value;
    }

    /**
     * Returns the primitive value of this object.
     *
     * @return the primitive value.
     */
    public final short get()
    {
        return value;
    }

    /**
     * Sets the primitive value of this object.
     *
     * @param value the new primitive value.
     */
    public final void set( short value )
    {
        this.value = value;
    }

    /**
     * Increments the primitive value, returning the incremented value.
     *
     * @return the primitive value after the increase.
     */
    public final short increase()
    {
        // Pre-increment returns the new value. 32767 wraps to -32768 without error.
        return ++value;
    }

    /**
     * Returns this object as a primitive {@code byte} value.
     *
     * @return the primitive value.
     */
    @Override
    public final byte byteValue()
    {
        // Only the low 8 bits are kept: 300 gives 44, and 200 gives -56.
        return (byte)value;
    }

    /**
     * Returns this object as a primitive {@code double} value.
     *
     * @return the primitive value.
     */
    @Override
    public final double doubleValue()
    {
        // Widening from short is exact for every value.
        return (double)value;
    }

    /**
     * Returns this object as a primitive {@code float} value.
     *
     * @return the primitive value.
     */
    @Override
    public final float floatValue()
    {
        return (float)value;
    }

    /**
     * Returns this object as a primitive {@code int} value.
     *
     * @return the primitive value.
     */
    @Override
    public final int intValue()
    {
        return (int)value;
    }

    /**
     * Returns this object as a primitive {@code long} value.
     *
     * @return the primitive value.
     */
    @Override
    public final long longValue()
    {
        // The cast to int keeps the sign, so -5 stays -5; the int-to-long step is left to Numbers.
        return Numbers.intToLong( (int)value );
    }

    /**
     * Returns this object as a primitive {@code short} value.
     *
     * @return the primitive value.
     */
    @Override
    public final short shortValue()
    {
        return value;
    }

    /**
     * Returns the primitive value of this object as an instance
     * of the wrapper to the primitive value (in this case, {@link Short}.
     *
     * @return the primitive value.
     */
    public final Object getPrimitiveValue()
    {
        // Autoboxing follows the field type, so callers receive a Short.
        return value;
    }

    /**
     * Returns a new {@link MShort} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Mutable copy()
    {
        // The copy holds its own value; changing either object later does not affect the other.
        return new MShort( value );
    }

    /**
     * Returns a new {@link MShort} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Object clone()
    {
        return copy();
    }

    /**
     * Checks if this object is an instance of the {@link MShort}
     * class, and if its internal value is the same as this one.
     *
     * @param o the object to be compared with.
     * @return true if o is an instance of {@link MShort} and has the
     * same internal value as this one, false otherwise.
     */
    public final boolean equals( Object o )
    {
        if( !( o instanceof MShort ) )
        {
            return false;
        }

        MShort v = (MShort)o;

        // Equal only to another MShort; a Short or an MInteger with the same number gives false.
        return ( v.value == value );
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}.
     *
     * @return the primitive value as an int.
     */
    public final int hashCode()
    {
        return value;
    }

    /**
     * Returns the string representation of the primitive value
     * of this object. This object can be used to get back the
     * primitive value of this object, by using
     * {@link Short#parseShort(String)}.
     *
     * @return a string representation of the value of this object.
     */
    public final String toString()
    {
        // Output parses back with Short.parseShort.
        return "" + value;
    }
}
