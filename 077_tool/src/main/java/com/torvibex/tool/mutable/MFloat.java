package com.torvibex.tool.mutable;

import com.torvibex.tool.Numbers;

/**
 * The mutable wrapper for the primitive {@code float} values.
 */
public final class MFloat extends Number implements Mutable, Cloneable
{



    /** The primitive value of this object. */
    private float value;

    /**
     * Creates a new {@link MFloat} with the specified value.
     *
     * @param value the value of the float.
     */
    public MFloat( float value )
    {
        this.value = value;
    }

    /**
     * Returns the primitive value of this object.
     *
     * @return the primitive value.
     */
    public final float get()
    {
        return value;
    }

    /**
     * Sets the primitive value of this object.
     *
     * @param value the new primitive value.
     */
    public final void set( float value )
    {
        this.value = value;
    }

    /**
     * Increases the primitive value of this object, and returns the new value.
     *
     * @param increase the value to be added to the primitive value in this chain.
     * @return the new primitive value.
     */
    public final float increase( float increase )
    {
        // Float addition loses small steps once the value is large. For example, 16777216f + 1f
        // stays 16777216f.
        value += increase;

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
        // The float is narrowed to int and then to its low 8 bits. For example, 300.5f becomes 300
        // and then 44. NaN gives 0.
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
        // Widening is exact but shows the float's rounding: 0.1f becomes 0.10000000149011612.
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
        return value;
    }

    /**
     * Returns this object as a primitive {@code int} value.
     *
     * @return the primitive value.
     */
    @Override
    public final int intValue()
    {
        // The fraction is dropped toward zero. Values out of range clamp to Integer.MIN_VALUE or
        // MAX_VALUE.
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
        // The float is widened exactly to double before Numbers.doubleToLong converts it.
        return Numbers.doubleToLong( value );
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
     * of the wrapper to the primitive value (in this case, {@link Float}.
     *
     * @return the primitive value.
     */
    public final Object getPrimitiveValue()
    {
        // Autoboxing follows the field type, so callers receive a Float.
        return value;
    }

    /**
     * Returns a new {@link MFloat} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Mutable copy()
    {
        return new MFloat( value );
    }

    /**
     * Returns a new {@link MFloat} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Object clone()
    {
        return copy();
    }

    /**
     * Checks if this object is an instance of the {@link MFloat}
     * class, and if its internal value is the same as this one.
     *
     * @param o the object to be compared with.
     * @return true if o is an instance of {@link MFloat} and has the
     * same internal value as this one, false otherwise.
     */
    public final boolean equals( Object o )
    {
        if( !( o instanceof MFloat ) )
        {
            return false;
        }

        MFloat v = (MFloat)o;

        // Primitive == is used, so NaN compares unequal to every value, including NaN, and 0.0f
        // equals -0.0f.
        return ( v.value == value );
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}.
     * 0.0f and -0.0f, which are equal, give the same hash code.
     *
     * @return the hash code of the primitive value.
     */
    public final int hashCode()
    {
        return Float.hashCode( value == 0.0f ? 0.0f : value );
    }

    /**
     * Returns the string representation of the primitive value
     * of this object. This object can be used to get back the
     * primitive value of this object, by using
     * {@link Float#parseFloat(String)}.
     *
     * @return a string representation of the value of this object.
     */
    public final String toString()
    {
        // Output parses back with Float.parseFloat, including "NaN" and "Infinity".
        return "" + value;
    }

   


}
