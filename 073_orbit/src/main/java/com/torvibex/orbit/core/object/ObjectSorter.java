package com.torvibex.orbit.core.object;

import java.util.List;

/**
 * Sorter for spatial information objects.
 */
public interface ObjectSorter
{
    /**
     * Orders object list.
     * @param objects Objects to reorder.
     */
    void sortObjects (Object[] objects);

    /**
     * Orders object list.
     * @param objects Objects to reorder.
     */
    void sortObjects (List<Object> objects);
}
