package com.torvibex.orbitx.uif.viewer.annotation;

import java.util.Comparator;

/**
 * Sort annotation items by id.
 */
public final class AnnotationItemSorter
    implements Comparator<AnnotationItem> {

    /**
     * Compare two items, using their ids.
     */
    @Override
    public final int compare(AnnotationItem obj1, AnnotationItem obj2) {
        // Only the sign of the id difference is used, so equal ids compare as 0.
        double result = (double)(obj1.getId() - obj2.getId());
        if(result < 0)
            return -1;
        else if(result > 0)
            return 1;
        return 0;
    }
}
