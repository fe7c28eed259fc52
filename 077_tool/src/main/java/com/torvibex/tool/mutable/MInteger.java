package com.torvibex.tool.mutable;

import com.torvibex.tool.Numbers;

/**
 * The mutable wrapper for the primitive {@code int} values.
 */
public final class MInteger extends Number implements Mutable, Cloneable
{



    /** The primitive value of this object. */
    private int value;

    /**
     * Creates a new {@link MInteger} with the specified value.
     *
     * @param value the value of the integer.
     */
    public MInteger( int value )
    {
        this.value = value;
    }

    /**
     * Returns the primitive value of this object.
     *
     * @return the primitive value.
     */
    public final int get()
    {
        return value;
    }

    /**
     * Sets the primitive value of this object.
     *
     * @param value the new primitive value.
     */
    public final void set( int value )
    {
        this.value = value;
    }

    /**
     * Returns the primitive value, incrementing it.
     *
     * @return the primitive value before the increase.
     */
    public final int getAndIncrease()
    {
        // Post-increment: the old value is kept in v before the field changes. A value of 4
        // returns 4 and leaves 5 stored.
        int v = this.value ++ ;

        return v;
    }

    /**
     * Increments the primitive value, returning the incremented value.
     *
     * @return the primitive value after the increase.
     */
    public final int increase()
    {
        // Pre-increment returns the new value. Integer.MAX_VALUE wraps to Integer.MIN_VALUE
        // without error.
        return ++value;
    }

    /**
     * Increases the primitive value of this object, and returns the new value.
     *
     * @param increase the value to be added to the primitive value in this chain.
     * @return the new primitive value.
     */
    public final int increase( int increase )
    {
        // Behaves the same as add(int). Overflow wraps silently, e.g. MAX_VALUE + 1 gives
        // MIN_VALUE.
        value += increase;

        return value;
    }

    /**
     * Adds the value to the primitive value of this object, and returns the new value.
     * Use this to mimic the behavior of '+='.
     *
     * @param add the value to be added to the primitive value in this chain.
     * @return the new primitive value.
     */
    public final int add( int add )
    {
        // Returns the updated value, the same result as the expression x += add.
        value += add;

        return value;
    }



    /**
     * Decreases the primitive value, and returns the new value.
     *
     * @return the primitive value, after decreasing it.
     */
    public final int decrease()
    {
        // Pre-decrement returns the new value. Integer.MIN_VALUE wraps to Integer.MAX_VALUE.
        return --value;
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
        // A float holds 24 significant bits, so larger ints may round. For example, 16777217 gives
        // 16777216f.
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
        return value;
    }

    /**
     * Returns this object as a primitive {@code long} value.
     *
     * @return the primitive value.
     */
    @Override
    public final long longValue()
    {
        return Numbers.intToLong( value );
    }

    /**
     * Returns this object as a primitive {@code short} value.
     *
     * @return the primitive value.
     */
    @Override
    public final short shortValue()
    {
        // Only the low 16 bits are kept: 70000 gives 4464.
        return (short)value;
    }

    /**
     * Returns the primitive value of this object as an instance
     * of the wrapper to the primitive value (in this case, {@link Integer}.
     *
     * @return the primitive value.
     */
    public final Object getPrimitiveValue()
    {
        // Autoboxing follows the field type, so callers receive an Integer.
        return value;
    }

    /**
     * Returns a new {@link MInteger} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Mutable copy()
    {
        return new MInteger( value );
    }

    /**
     * Returns a new {@link MInteger} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Object clone()
    {
        return copy();
    }

    /**
     * Checks if this object is an instance of the {@link MInteger}
     * class, and if its internal value is the same as this one.
     *
     * @param o the object to be compared with.
     * @return true if o is an instance of {@link MInteger} and has the
     * same internal value as this one, false otherwise.
     */
    public final boolean equals( Object o )
    {
        if( !( o instanceof MInteger ) )
        {
            return false;
        }

        MInteger v = (MInteger)o;

        // Equal only to another MInteger; an Integer or an MLong with the same number gives false.
        return ( v.value == value );
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}.
     *
     * @return the hash code of the primitive value.
     */
    public final int hashCode()
    {
        return value;
    }

    /**
     * Returns the string representation of the primitive value
     * of this object. This object can be used to get back the
     * primitive value of this object, by using
     * {@link Integer#parseInt(String)}.
     *
     * @return a string representation of the value of this object.
     */
    public final String toString()
    {
        return "" + value;
    }


}
