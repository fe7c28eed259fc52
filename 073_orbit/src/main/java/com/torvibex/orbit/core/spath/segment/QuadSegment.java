package com.torvibex.orbit.core.spath.segment;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentQuadratic;

/**
 * The QuadSegment class defines a quadratic curve between two points. A quad
 * segment is defined by two points on the curve and one control point which
 * is not a point on the curve but defines the curvature of the curve.
 *
 */
public final class QuadSegment
    implements ParametricSegment
{
	/**
	 * The coordinate model used by all segment points.
	 */
	private CoordinateModel coordinateModel;

	/**
	 * The first point.
	 */
	private Coordinate point0;

	/**
	 * The control point.
	 */
	private Coordinate controlPoint;

	/**
	 * The last point.
	 */
	private Coordinate point1;

	/**
	 * Creates a new quad segment.
	 *
	 * @param coordinateModel the coordinate model used for all segment points.
	 * @param point0 the first segment point.
	 * @param controlPoint the segment control point.
	 * @param point1 the last segment point.
	 */
	private QuadSegment(
	    CoordinateModel coordinateModel,
	    Coordinate point0, Coordinate controlPoint, Coordinate point1)
	{
		// check the parameters
		if(coordinateModel == null) {
			throw new IllegalArgumentException(
			    "QuadSegment : Coordinate model is null");
		}
		if(point0 == null) {
			throw new IllegalArgumentException(
			    "QuadSegment : First point is null");
		}
		if(controlPoint == null) {
			throw new IllegalArgumentException(
			    "QuadSegment : Control point is null");
		}
		if(point1 == null) {
			throw new IllegalArgumentException(
			    "QuadSegment : Last point is null");
		}

		// set the internal values
		this.coordinateModel = coordinateModel;
		// All four references are non-null from here on, and the other methods dereference them
		// without further checks.
		this.point0 = point0;
		this.controlPoint = controlPoint;
		this.point1 = point1;
	}

	/**
	 * Gets the coordinate model of the segment points.
	 *
	 * @return the coordinate model.
	 */
	@Override
	public final CoordinateModel getCoordinateModel()
	{
		return(coordinateModel);
	}

	/**
	 * Gets the first point of the segment as a coordinate.
	 *
	 * @return the first point of this quad segment.
	 */
	@Override
	public final Coordinate getPoint0()
	{
		return(point0);
	}

	/**
	 * Gets the last point of the segment as a coordinate.
	 *
	 * @return the last point of this quad segment.
	 */
	@Override
	public final Coordinate getPoint1()
	{
		return(point1);
	}

	/**
	 * Gets a point on the quad segment as a coordinate.
	 *
	 * @param t the parameter of the sought point, 0 <= t <= 1.
	 * @return the point of this quad segment whose parameter equals t.
	 */
	@Override
	public final Coordinate getPoint(double t)
	{
		// check the parameter
		if((t < 0.0) || (t > 1.0)) {
			throw new IllegalArgumentException(
			    "QuadSegment : Illegal parameter " + t);
		}

		// quick exit when t equals 0 or 1
		if(t == 0.0) {
			// Returning the stored end points instead of interpolating keeps them identical to the
			// end points of the neighbouring segments.
			return(point0);
		}
		if(t == 1.0) {
			return(point1);
		}

		// compute the weights of the three points
		double it = 1.0 - t;
		// These are quadratic Bernstein weights and they sum to 1. For t = 0.5: w0 = 0.25, w1 =
		// 0.5 and w2 = 0.25, so the point lies halfway between the chord midpoint and the control
		// point.
		double w0 = it * it;
		double w1 = 2.0 * it * t;
		double w2 = t * t;

		// set the final coordinate
		return(CoordinateUtils.interpolate(
		    new Coordinate[] { point0, controlPoint, point1 },
		    new double[] { w0, w1, w2 }, null));
	}

	/**
	 * Determines if the segment is as a linear segment.
	 *
	 * @return always false, for a quad segment.
	 */
	@Override
	public final boolean isLinear()
	{
		return(false);
	}

	/**
	 * Add the bounding rectangle of the segment to a 2D bounds.
	 *
	 * @param bounds the 2D bounds container.
	 */
	@Override
	public final void addBounds2D(OBounds2D bounds)
	{
		// as a convex segment, take the bounds of the control points
		bounds.addCoordinate(point0);
		// The curve stays inside the triangle of its three points, so their box contains it. The
		// box can be larger than the tight one when the control point lies outside the curve's
		// extent.
		bounds.addCoordinate(controlPoint);
		bounds.addCoordinate(point1);
	}

	/**
	 * Computes the length of the segment between two points.
	 *
	 * @return the length of this quad segment.
	 */
	@Override
	public final double getLength2D()
	{
		// approximate the segment length by summing 20 segment lengths
		double length = 0.0;
		Coordinate currentPoint = point0;
		// Chords end at t = 0.05, 0.10 and so on up to 1.0. A chord sum never exceeds the true
		// length, so the result is a slight underestimate.
		for(int index = 0; index < 20; index++) {
			// get the current segment interterpolated point
			double currentT = 0.05 + (double)index * 0.05;
			Coordinate nextPoint = getPoint(currentT);

			// update the segment length
			length += CoordinateUtils.distance2D(nextPoint, currentPoint);

			// the next point becomes the start point of the next segment
			currentPoint = nextPoint;
		}
		return(length);
	}

	/**
	 * Creates a new quad segment. This method is used when converting
	 * orginal segments to parametric segments, from the start point and the
	 * original segment containing the control point and the end point.
	 *
	 * @param coordinateModel the coordinate model used by the segment.
	 * @param startPoint the start point of the quad segment.
	 * @param segment the original segment containing the quad information.
	 * @return the newly created quad segment, null when the segment is not a
	 *         quad segment.
	 */
	public static QuadSegment create(
	    CoordinateModel coordinateModel,
	    Coordinate startPoint, Segment segment)
	{
		// a non-quad segment cannot be converted as a quad segment.
		if(segment.getType() != SegmentQuadratic.TYPE) {
			// The iterator calls this only for type 5, so null is not expected there.
			return(null);
		}

		// a quad segment can be created:
		// - first segment point = the start point
		// - control point = the first segment coordinate
		// - last point = the second segment coordinate
		Coordinate point0 = startPoint;
		Coordinate controlPoint = segment.getCoordinate(0);
		Coordinate point1 = segment.getCoordinate(1);
		// The constructor is private, so this is the only way to build a quad segment, and the
		// constructor rejects any null coordinate.
		return(new QuadSegment(coordinateModel, point0, controlPoint, point1));
	}

}
