package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbit.core.geom.BezierCurve3;
import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * A segment that uses a Bezier curve to interpolate
 * between source and target points - linearly interpolate
 * the appropriate adjustment along the curve based on the 
 * GPS time.
 */
final class TSegmentCurve extends TSegment
{
	/** Starting and ending GPS times for this segment */
	private double startTime;
	private double endTime;
	
	/** The curve that controls the behaviour */
	private BezierCurve3 curve;

	/**
	 * Creates a new segment that models a Bezier curve between
	 * two points.
	 */
	TSegmentCurve(double T0, double T1, BezierCurve3 curve)
	{
		// evaluate divides by T1 - T0 and maps T linearly to the curve parameter. For example, T0
		// 10 and T1 14 with T 11 give 0.25.
		if (T1 <= T0)
		{
			throw new IllegalArgumentException(
				"TSegmentCurve : T1 " + T1 + " should be larger than T0 " + T0);
		}
		this.startTime = T0;
		this.endTime = T1;
		this.curve = curve;
	}
	
	/**
	 * Both limits are inclusive, so adjacent segments share their boundary time.
	 */
	@Override
	final boolean containsTime(double T)
	{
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
		// Compute the coordinate of the point along the curve
		double coord = (T - startTime) / (endTime - startTime);
		
		// Evaluate the point on the curve at this coordinate
		curve.getPoint(coord, position);
	}
}
