package com.torvibex.orbit.core.object.spatial;

/**
 * This interface provides a function which returns the spatial bounds in their native CRS.
 */
public interface HasBounds {
    
    /**
     * Gets the crs of the bounds.
     * 
     * @return The crs code.
     */
    String getBoundsCRS();
    
    /**
     * Gets the bounds in the native CRS.
     * 
     * @return The bounds in the native CRS.
     */
    SpatialBounds getBounds();
    
}
