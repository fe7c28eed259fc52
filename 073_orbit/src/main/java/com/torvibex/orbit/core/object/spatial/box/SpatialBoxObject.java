package com.torvibex.orbit.core.object.spatial.box;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/** Interface for all spatial objects that have a bounding box.
 *
 */
public interface SpatialBoxObject
{
	
/** Returns the bounding box for this object. 
 *  @return bounding box
 */
    public SpatialBounds getBoundingBox();
    
/** Checks if the bounding box of an object overlaps this object's bounding box.
 *  @param bboxTarget other object bounding box
 *  @return true if there is overlap even the objects don't intersect
 */
    public boolean hasBoundingBoxOverlap(SpatialBounds bboxTarget);

}
