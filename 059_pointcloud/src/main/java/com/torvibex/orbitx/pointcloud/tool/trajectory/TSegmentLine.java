package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * A segment that uses a straight line to interpolate
 * between source and target points - linearly interpolate
 * the appropriate value based on the GPS time.
 */
final class TSegmentLine extends TSegment
{
	/** Starting and ending GPS times for this segment */
	private double startTime;
	private double endTime;
	
	/** Start and end points for this segment */
	private OPoint3D startPoint;
	private OPoint3D endPoint;
	
	/**
	 * Creates a new segment that models a line between
	 * two points.
	 */
	TSegmentLine(double T0, double T1, OPoint3D startPoint, OPoint3D endPoint)
	{
		// evaluate divides by T1 - T0. For example, T0 10 and T1 14 with T 12 give 0.5, the
		// midpoint of the two points.
		if (T1 <= T0)
		{
			throw new IllegalArgumentException(
				"TSegmentLine : T1 " + T1 + " should be larger than T0 " + T0);
		}
		this.startTime = T0;
		this.endTime = T1;
		// The points are kept by reference and read each time evaluate runs.
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}
	
	@Override
	final boolean containsTime(double T)
	{
		// Both limits are inclusive, matching TSegmentCurve.
		return (T >= startTime && T <= endTime);
	}
	
	/**
	 * Evaluates the value of the segment at the given
	 * T value and sets the result within the specified
	 * three-dimensional point object.
	 * 
	 * @pre containsTime(T) must return true for the segment
	 * 
	 * @param T the evaluation time
	 * @param position the three-dimensional point to
	 * set the resulting position onto
	 */
	@Override
	final void evaluate(double T, OPoint3D position)
	{
		// Compute the coordinate of the point along the line
		double coord = (T - startTime) / (endTime - startTime);
		
		// Linearly interpolate between the two points
		OPoint3D.interpolate(startPoint, endPoint, coord, position);
	}
}
