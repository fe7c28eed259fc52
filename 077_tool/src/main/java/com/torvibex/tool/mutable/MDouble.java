package com.torvibex.tool.mutable;

import com.torvibex.tool.Numbers;

/**
 * The mutable wrapper for the primitive {@code double} values.
 */
public final class MDouble extends Number implements Mutable, Cloneable
{

    

    /** The primitive value of this object. */
    private double value;

    /**
     * Creates a new {@link MDouble} with the specified value.
     *
     * @param value the value of the double.
     */
    public MDouble( double value )
    {
        this.value = value;
    }

    /**
     * Returns the primitive value of this object.
     *
     * @return the primitive value.
     */
    public final double get()
    {
        return value;
    }

    /**
     * Sets the primitive value of this object.
     *
     * @param value the new primitive value.
     */
    public final void set( double value )
    {
        this.value = value;
    }

    /**
     * Increases the primitive value of this object, and returns the new value.
     *
     * @param increase the value to be added to the primitive value in this chain.
     * @return the new primitive value.
     */
    public final double increase( double increase )
    {
        // Plain double addition with no range check: a value that is already NaN stays NaN, and a
        // large sum becomes infinity instead of failing.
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
        // The double is narrowed to int and then to its low 8 bits. For example, 300.7 becomes 300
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
        return value;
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
        // The fraction is dropped toward zero, so -2.9 gives -2. Values out of range clamp to
        // Integer.MIN_VALUE or MAX_VALUE.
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
        // Conversion to long is left to Numbers.doubleToLong, not a cast.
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
     * of the wrapper to the primitive value (in this case, {@link Double}.
     *
     * @return the primitive value.
     */
    public final Object getPrimitiveValue()
    {
        // Autoboxing follows the field type, so callers receive a Double.
        return value;
    }

    /**
     * Returns a new {@link MDouble} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Mutable copy()
    {
        return new MDouble( value );
    }

    /**
     * Returns a new {@link MDouble} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Object clone()
    {
        return copy();
    }

    /**
     * Checks if this object is an instance of the {@link MDouble}
     * class, and if its internal value is the same as this one.
     *
     * @param o the object to be compared with.
     * @return true if o is an instance of {@link MDouble} and has the
     * same internal value as this one, false otherwise.
     */
    public final boolean equals( Object o )
    {
        if( !( o instanceof MDouble ) )
        {
            return false;
        }

        MDouble v = (MDouble)o;

        // Primitive == is used, so NaN compares unequal to every value, including NaN, and 0.0
        // equals -0.0.
        return ( v.value == value );
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}.
     * 0.0 and -0.0, which are equal, give the same hash code.
     *
     * @return the hash code of the primitive value.
     */
    public final int hashCode()
    {
        return Double.hashCode( value == 0.0 ? 0.0 : value );
    }

    /**
     * Returns the string representation of the primitive value
     * of this object. This object can be used to get back the
     * primitive value of this object, by using
     * {@link Double#parseDouble(String)}.
     *
     * @return a string representation of the value of this object.
     */
    public final String toString()
    {
        // Produces text such as "1.5", "NaN" or "Infinity", all of which Double.parseDouble reads
        // back.
        return "" + value;
    }


}
