package com.torvibex.orbit.core.object.attribute.index;

/**
 * Mutable holder for one attribute's name, type, value count, map offset and pointer table offset.
 */
final class EntryAttribute
{
    String name   = null;
    int    type   = 0;
    int    valueCount = 0;
    long   mapOffset = 0;
    long   pointerTableOffset = 0;
}
