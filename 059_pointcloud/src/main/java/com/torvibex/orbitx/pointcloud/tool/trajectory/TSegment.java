package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Represents a segment used as a building block for 
 * a trajectory adjustment.
 */
abstract class TSegment
{
	/**
	 * @return true if the specified T value is
	 * valid for the segment.
	 */
	abstract boolean containsTime(double T);
	
	/**
	 * Evaluates the value of the segment at the given
	 * T value and sets the result within the specified
	 * three-dimensional point object.
	 * 
	 * @pre <code>containsTime(T)</code> must return true for
	 * the segment
	 *  
	 * @param T the evaluation time
	 * @param position the three-dimensional point to
	 * set the resulting position onto
	 */
	abstract void evaluate(double T, OPoint3D position);
}
