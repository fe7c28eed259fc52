package com.torvibex.orbitx.interactive.support.object.parallel;

import com.torvibex.orbit.core.geom.OPoint2D;

/**
* The I_ParallelCalculator interface offers the basic methods
* to calculate a line parallel or the distance by a click of a point.
*/
public interface I_ParallelCalculator
{
    /**
    * Should calculate the distance of a click
    */
    public double getDistanceParallel(OPoint2D opnt);

    /**
    * Should calculate the parallel with the given distance.
    * distance defines the distance of the parallel
    */
    public void calculateParallelLocal(double distance);
}
