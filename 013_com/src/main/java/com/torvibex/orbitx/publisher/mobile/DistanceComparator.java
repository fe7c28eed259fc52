/*
 * Comparator that sorts photos by getSortDistance in ascending order, puts null distances after
 * all others and treats two nulls as equal.
 */
package com.torvibex.orbitx.publisher.mobile;

import java.util.Comparator;

/**
 * Orders photos by their sort distance, closest first; photos without a distance come last.
 */
public class DistanceComparator implements Comparator<PhotoObject> {

    @Override
    public int compare(PhotoObject a, PhotoObject b) {
        Double da = a.getSortDistance();
        Double db = b.getSortDistance();
        if (da == null)
            return (db == null) ? 0 : 1;
        if (db == null)
            return -1;
        // Example: 3.0 against null gives -1, null against 3.0 gives 1, and null against null
        // gives 0.
        return Double.compare(da.doubleValue(), db.doubleValue());
    }
}
