package com.torvibex.orbit.core.object.attribute.index;

/**
 * Mutable holder for one attribute's name, type, length, offset and size.
 */
final class EntryAttribute
{
    String name   = null;
    int    type   = 0;
    int    length = 0;
    long   offset = 0;
    long   size   = 0;
}
