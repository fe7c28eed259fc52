package com.torvibex.tool.mutable;

import com.torvibex.tool.Numbers;

/**
 * The mutable wrapper for the primitive {@code long} values.
 */
public final class MLong extends Number implements Mutable, Cloneable
{


    /** The primitive value of this object. */
    private long value;

    /**
     * Creates a new {@link MLong} with the specified value.
     *
     * @param value the value of the long.
     */
    public MLong( long value )
    {
        this.value = value;
    }

    /**
     * Returns the primitive value of this object.
     *
     * @return the primitive value.
     */
    public final long get()
    {
        return value;
    }

    /**
     * Sets the primitive value of this object.
     *
     * @param value the new primitive value.
     */
    public final void set( long value )
    {
        this.value = value;
    }

    /**
     * Increments the primitive value, returning the incremented value.
     *
     * @return the primitive value after the increase.
     */
    public final long increase()
    {
        // The sum goes through Numbers.addLong, so its overflow behaviour is that helper's. The
        // field is assigned only after the call returns, so if the call throws, the old value
        // stays.
        long rv = Numbers.addLong( value , Numbers.intToLong( 1 ) );

        value = rv;

        return value;
    }

    /**
     * Increases the primitive value of this object, and returns the new value.
     *
     * @param increase the value to be added to the primitive value in this chain.
     * @return the new primitive value.
     */
    public final long increase( long increase )
    {
        // Same pattern as increase(): compute into rv first, then store.
        long rv = Numbers.addLong( value , increase );

        value = rv;

        return value;
    }

    /**
     * Adds the value to the primitive value of this object, and returns the new value.
     * Use this to mimic the behavior of '+='.
     *
     * @param add the value to be added to the primitive value in this chain.
     * @return the new primitive value.
     */
    public final long add( long add )
    {
        // Same computation as increase(long); the two methods differ only in name.
        long rv = Numbers.addLong( value , add );

        value = rv;

        return value;
    }

    /**
     * Decreases the primitive value, and returns the new value.
     *
     * @return the primitive value, after decreasing it.
     */
    public final long decrease()
    {
        // Decrement is done as adding -1 through the same helper.
        long rv = Numbers.addLong( value , Numbers.intToLong( -1 ) );

        value = rv;

        return value;
    }

    /**
     * Returns this object as a primitive {@code byte} value.
     *
     * @return the primitive value.
     */
    @Override
    public final byte byteValue()
    {
        // The value is converted to int by Numbers.longToInt, and the cast then keeps the low 8
        // bits of that int.
        return (byte)Numbers.longToInt( value );
    }

    /**
     * Returns this object as a primitive {@code double} value.
     *
     * @return the primitive value.
     */
    @Override
    public final double doubleValue()
    {
        return Numbers.longToDouble( value );
    }

    /**
     * Returns this object as a primitive {@code float} value.
     *
     * @return the primitive value.
     */
    @Override
    public final float floatValue()
    {
        // Goes through double before float, so large values can be rounded twice.
        return (float)Numbers.longToDouble( value );
    }

    /**
     * Returns this object as a primitive {@code int} value.
     *
     * @return the primitive value.
     */
    @Override
    public final int intValue()
    {
        return Numbers.longToInt( value );
    }

    /**
     * Returns this object as a primitive {@code long} value.
     *
     * @return the primitive value.
     */
    @Override
    public final long longValue()
    {
        return value;
    }

    /**
     * Returns this object as a primitive {@code short} value.
     *
     * @return the primitive value.
     */
    @Override
    public final short shortValue()
    {
        // The value is converted to int by Numbers.longToInt, and the cast then keeps the low 16
        // bits of that int.
        return (short)Numbers.longToInt( value );
    }

    /**
     * Returns the primitive value of this object as an instance
     * of the wrapper to the primitive value (in this case, {@link Long}.
     *
     * @return the primitive value.
     */
    public final Object getPrimitiveValue()
    {
        // Autoboxing follows the field type, so callers receive a Long.
        return value;
    }

    /**
     * Returns a new {@link MLong} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Mutable copy()
    {
        return new MLong( value );
    }

    /**
     * Returns a new {@link MLong} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Object clone()
    {
        return copy();
    }

    /**
     * Checks if this object is an instance of the {@link MLong}
     * class, and if its internal value is the same as this one.
     *
     * @param o the object to be compared with.
     * @return true if o is an instance of {@link MLong} and has the
     * same internal value as this one, false otherwise.
     */
    public final boolean equals( Object o )
    {
        if( !( o instanceof MLong ) )
        {
            return false;
        }

        MLong v = (MLong)o;

        // Equal only to another MLong; a Long with the same number gives false.
        return ( v.value == value );
    }

    /**
     * Returns a hash code derived from the primitive value of this object,
     * consistent with {@link #equals(Object)}.
     *
     * @return the hash code of the internal value.
     */
    public final int hashCode()
    {
        return (int)( value ^ ( value >>> 32 ) );
    }

    /**
     * Returns the string representation of the primitive value
     * of this object. This object can be used to get back the
     * primitive value of this object, by using
     * {@link Long#parseLong(String)}.
     *
     * @return a string representation of the value of this object.
     */
    public final String toString()
    {
        // Output parses back with Long.parseLong.
        return "" + value;
    }


}
