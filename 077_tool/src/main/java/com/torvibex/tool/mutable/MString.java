/*
 * A String holder whose value may be replaced after creation; equality, hashing and copies all
 * follow the current value, and null is a valid value throughout.
 */
package com.torvibex.tool.mutable;

/**
 * The mutable wrapper for {@code String} values.
 */
public final class MString implements Mutable, Cloneable
{

    /** The value of this object, may be null. */
    private String value;

    /**
     * Creates a new {@link MString} with the specified value.
     *
     * @param value the value of the string.
     */
    public MString( String value )
    {
        // Null is accepted here and by set, and every other method handles it.
        this.value = value;
    }

    /**
     * Returns the value of this object.
     *
     * @return the value.
     */
    public final String get()
    {
        return value;
    }

    /**
     * Sets the value of this object.
     *
     * @param value the new value.
     */
    public final void set( String value )
    {
        this.value = value;
    }

    /**
     * Returns the value of this object (a {@link String}).
     *
     * @return the value.
     */
    public final Object getPrimitiveValue()
    {
        return value;
    }

    /**
     * Returns a new {@link MString} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Mutable copy()
    {
        // Only the String reference is shared, which is enough because String cannot change; later
        // set calls on either object do not affect the other.
        return new MString( value );
    }

    /**
     * Returns a new {@link MString} with the same value internally.
     *
     * @return a copy of this object.
     */
    public final Object clone()
    {
        // Going through copy instead of super.clone means no CloneNotSupportedException can arise
        // here.
        return copy();
    }

    /**
     * Checks if this object is an instance of the {@link MString}
     * class, and if its internal value is the same as this one.
     */
    public final boolean equals( Object o )
    {
        // instanceof is false for null, so equals(null) returns false without a null check.
        if( !( o instanceof MString ) )
        {
            return false;
        }

        MString v = (MString)o;

        // Objects.equals makes two holders of null equal and a null versus non-null pair unequal.
        return java.util.Objects.equals( v.value, value );
    }

    /**
     * Returns a hash code derived from the internal value.
     */
    public final int hashCode()
    {
        // Null hashes to 0, consistent with equals; since set changes the hash, an MString must
        // not be changed while it is a key in a hash collection.
        return java.util.Objects.hashCode( value );
    }

    /**
     * Returns the value of this object ("null" when it holds none).
     */
    public final String toString()
    {
        return "" + value;
    }
}
