package com.torvibex.orbit.core.object.attribute.index;

import java.util.ArrayList;

/**
 * Mutable holder for a model's id, object count, object id index entry and its attribute sets.
 */
final class EntryModel
{
    long   modelId     = 0;
    int    objectCount = 0;
    EntryAttribute  objectIdIndex = null;

    ArrayList<EntryAttributeSet> attributeSets = new ArrayList<EntryAttributeSet>();
}
