package com.torvibex.orbitx.interactive.support.segment.parallel;

import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

/**
 * This interface is used by ParallelSegment to get the parallel of a given path.
 */
public interface I_ParallelSegment {

	/**
	 * Returns the distance of the parallel computed from the given path and the given point.
	 * @param path The given path.
	 * @param point The given point
	 * @return The distance of the parallel.
	 */
	public double getDistanceParallel(SPath path, OPoint2D point);

	/**
	 * Calculates the parallel.
	 * @param object The object.
	 * @param parallelPath The parallel of this object.
	 * @param dist The distance.
	 */
	public void calculateParallelLocal(ObjectWrapper object, SPath parallelPath, double dist);
}
