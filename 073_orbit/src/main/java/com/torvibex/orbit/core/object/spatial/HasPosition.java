package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * This interface provides a function which returns the spatial position in its native CRS.
 */
public interface HasPosition {
    
    /**
     * Gets the crs of the position.
     * 
     * @return The crs code.
     */
    String getPositionCRS();
    
    /**
     * Gets the position in the native CRS.
     * 
     * @return The position in the native CRS.
     */
    Coordinate getPosition();
    
}
