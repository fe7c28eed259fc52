package com.torvibex.orbit.core.object.attribute.index;

import java.util.ArrayList;

/**
 * Mutable holder for an attribute set's definition id, name and attributes in insertion order.
 */
final class EntryAttributeSet
{
    long definitionId             = 0;
    String name                     = null;
    ArrayList<EntryAttribute> attributes = new ArrayList<EntryAttribute>();
}
