package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.geom.OPoint2D;

/**
 * Interface for all area tree used to determine if a coordinate is into an area.
 */
public interface Area
{
    double getSurfaceArea();
    /**
     * The flag chooses whether a point lying on the boundary counts as inside.
     */
    boolean pointInside(OPoint2D point, boolean withBoundary);
    boolean pointInsideMargin(OPoint2D point, double margin);
}
