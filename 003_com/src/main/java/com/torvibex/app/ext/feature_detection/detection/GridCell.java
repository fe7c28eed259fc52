package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * GridCell is a cell of a Grid2D, described by its 2D bounds.
 * 
 */
public class GridCell {

    /**
     * Only X and Y of these bounds are used for containment.
     */
    private SpatialBounds bounds = null;
    
    /**
     * Constructor.
     *
     * @param bounds Bounds of this GridCell.
     */
    public GridCell(SpatialBounds bounds){
        this.bounds = bounds;
    }
    
    /**
     * Return the GridCell bounds.
     * 
     * @return Bounds of this GridCell.
     */
    public SpatialBounds getBounds2D(){
        return this.bounds;
    }

    /**
     * Check if the Coordinate is within the bounds of this GridCell.
     *
     * @param c
     * @return Return true is the Coordinate is inside this GridCell, false
     * otherwise.
     */
    public boolean contains(Coordinate c){
        // Only X and Y are compared, so Z is ignored.
        return bounds.contains2D(c);
    }
    
    /**
     * Check if any of the Coord3dDouble is within the bounds of this GridCell.
     *
     * @param coords
     * @return Return true is a Coord3dDouble is inside this GridCell, false
     * otherwise.
     */
    public boolean contains(Coord3dDouble[] coords){
        // A null or empty array is never contained.
        if(coords == null || coords.length == 0){
            return false;
        }
        for(Coord3dDouble coord : coords){
            if(bounds.contains2D(
                    coord)){
                // Returns on the first coordinate inside, so the rest are not checked.
                return true;
            }
        }
        return false;
    }
    
}
