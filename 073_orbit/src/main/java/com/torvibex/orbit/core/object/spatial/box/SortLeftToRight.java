package com.torvibex.orbit.core.object.spatial.box;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.Comparator;

/** Sorts two box objects: left before right.
 *
 */
public final class SortLeftToRight implements Comparator<SpatialBoxObject>
{

/** Compares its two objects. 
 *  Returns a negative integer, zero, or a positive integer as the first arguments is less than, equal to, or greater 
 *  than the second.
 *  @param object1 first object
 *  @param object2 second object
 *  @return comparison result
 */
    public final int compare(SpatialBoxObject object1, SpatialBoxObject object2)
    {
        SpatialBounds bbox1, bbox2;
        
        bbox1 = object1.getBoundingBox();
        bbox2 = object2.getBoundingBox();
        
        // Objects with invalid bounding boxes sort before all valid ones; two invalid ones compare
        // equal.
        if (bbox1.isInvalid())
        {
            if (bbox2.isInvalid()) return (0);
            return (-1);
        }
        else
        {
            if (bbox2.isInvalid()) return (1);
        }
        
        double diff;
        
        // Only the left edge is compared, so boxes with the same minX are equal whatever their
        // other edges.
        diff = bbox1.getMinX() - bbox2.getMinX();
        
        if (diff == 0.) return (0);
        if (diff < 0.) return (-1);
        return (1);
    }

}
