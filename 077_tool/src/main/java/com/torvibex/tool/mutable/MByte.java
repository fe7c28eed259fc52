package com.torvibex.tool.mutable;

import com.torvibex.tool.Numbers;

/**
 * The mutable wrapper for the primitive {@code byte} values.
 */
public final class MByte extends Number implements Mutable, Cloneable
{


    /** The primitive value of this object. */
    private byte value;

    /**
     * Creates a new {@link MByte} with the specified value.
     *
     * @param value the value of the byte.
     */
    public MByte( byte value )
    {
        this.value = value;
    }

    /**
     * Returns the primitive value of this object.
     *
     * @return the primitive value.
     */
    public final byte get()
    {
        return value;
    }

    /**
     * Sets the primitive value of this object.
     *
     * @param value the new primitive value.
     */
    public final void set( byte value )
    {
        this.value = value;
    }

    /**
     * Increments the primitive value of this object, and returns the new value.
     *
     * @return the new primitive value.
     */
    public final byte increase()
    {
        // Pre-increment: the field changes first and the new value is returned. At 127 the byte
        // wraps to -128 without error.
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
        return value;
    }

    /**
     * Returns this object as a primitive {@code double} value.
     *
     * @return the primitive value.
     */
    @Override
    public final double doubleValue()
    {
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
        return (short)value;
    }

    /**
     * Returns the primitive value of this object as an instance
     * of the wrapper to the primitive value (in this case, {@link Byte}.
     *
     * @return the primitive value.
     */
    public final Object getPrimitiveValue()
    {
        // Autoboxing follows the field type, so callers receive a Byte, not an Integer.
        return value;
    }

    /**
     * Returns a new {@link MByte} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Mutable copy()
    {
        // The copy holds its own value; changing either object later does not affect the other.
        return new MByte( value );
    }

    /**
     * Returns a new {@link MByte} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Object clone()
    {
        return copy();
    }

    /**
     * Checks if this object is an instance of the {@link MByte}
     * class, and if its internal value is the same as this one.
     *
     * @param o the object to be compared with.
     * @return true if o is an instance of {@link MByte} and has the
     * same internal value as this one, false otherwise.
     */
    public final boolean equals( Object o )
    {
        if( !( o instanceof MByte ) )
        {
            return false;
        }

        MByte v = (MByte)o;

        // Equal only to another MByte; a Byte or an MShort holding the same number gives false.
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
     * {@link Byte#parseByte(String)}.
     *
     * @return a string representation of the value of this object.
     */
    public final String toString()
    {
        // Output such as "-5" parses back with Byte.parseByte.
        return "" + value;
    }
}
