package com.torvibex.orbit.core.object.attribute.index;

import java.util.ArrayList;

/**
 * Mutable holder for a model's id, count, one attribute entry and its attribute sets.
 */
final class EntryModel
{
    long   id       = 0;
    int    count    = 0;
    EntryAttribute  entry = null;

    ArrayList<EntryAttributeSet> attributeSets = new ArrayList<EntryAttributeSet>();
}
