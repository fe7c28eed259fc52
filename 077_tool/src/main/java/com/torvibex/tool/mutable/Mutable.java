package com.torvibex.tool.mutable;

/**
 * The common interface of the mutable wrappers of primitive values.
 */
public interface Mutable
{
    /**
     * Returns the wrapped value as an instance of its immutable wrapper
     * ({@link Integer}, {@link String}, ...).
     *
     * @return the primitive value.
     */
    public Object getPrimitiveValue();

    /**
     * Returns a new mutable object with the same value internally.
     *
     * @return a copy of this object.
     */
    public Mutable copy();
}
