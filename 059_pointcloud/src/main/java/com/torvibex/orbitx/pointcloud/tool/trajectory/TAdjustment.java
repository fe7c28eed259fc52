package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbit.core.geom.BezierCurve3;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

/**
 * Specifies an adjustment made over a given time interval of
 * a 3D trajectory. Adjustments are made with an interpolating
 * Bezier curve that passes through a series of correction points
 * and whose tangent in each correction point is aligned with the
 * line joining neighboring points.
 * 
 */
public final class TAdjustment
{
	/**
	 * Adjust a sub-trajectory.
	 */
	public final static String MODE_ADJUST = "Adjust";

	/**
	 * Remove a sub-trajectory, whether it contains adjustment
	 * control points or not.
	 */
	public final static String MODE_REMOVE = "Remove";

	public final static String METHOD_CURVE = "curve";
	public final static String METHOD_LINE = "line";

	/**
	 * Sets the adjustment at the start (or end) of the adjusting
	 * curve to zero.
	 */
	public final static int CAP_TO_ZERO = 0;
	
	/**
	 * Sets the adjustment at the start (or end) of the adjusting
	 * curve to the adjustment of the nearest control point, so that
	 * the adjustment is extended up to the limit of the time interval.
	 */
	public final static int CAP_EXTEND_NEAREST = 1;

	/** Selects adjust / remove */
	private String mode;
	
	/** Specifies the starting time for the adjustment */
	private double startTime;

	/** Cap setting for the start of the adjustment */
	private int startCap;

	/** Specifies the end time for the adjustment */
	private double endTime;
	
	/** Cap setting for the end of the adjustment */
	private int endCap;
	
	/** Map from time to control point */
	private TreeMap<Double, TControlPoint> points;
	
	/** Segments that form the adjustment */
	private TSegment[] segments;
	
	/**
	 * Creates a new empty adjustment. An adjustment exists
	 * in the time interval from T0 to T1, with the limits
	 * included, and will include all the control points inserted
	 * in this time interval.
	 * 
	 * @param mode adjust or remove
	 * @param T0 the starting time for the adjustment
	 * @param T1 the ending time for the adjustment
	 */
	public TAdjustment(String mode, double T0, double T1)
	{
		if (mode == null)
		{
			throw new IllegalArgumentException("TAdjustment : Mode is null");
		}
		// Equal or reversed limits are rejected because every segment spans a strictly positive
		// time, and segment constructors throw on T1 <= T0.
		if (T1 <= T0)
		{
			throw new IllegalArgumentException(
				"TAdjustment : T1 " + T1 + " should be larger than T0 " + T0);
		}
		this.mode = mode;
		this.startTime = T0;
		this.startCap = CAP_TO_ZERO;
		this.endTime = T1;
		this.endCap = CAP_TO_ZERO;
		this.points = new TreeMap<Double, TControlPoint>();
	}
	
	/**
	 * Shortcut for <code>TAdjustment(MODE_ADJUST, T0, T1)</code>.
	 * 
	 * @param T0 starting time
	 * @param T1 ending time
	 */
	public TAdjustment(double T0, double T1)
	{
		this(MODE_ADJUST, T0, T1);
	}
	
	public final String getMode()
	{
		return mode;
	}
	
	public final double getStartTime()
	{
		return startTime;
	}

	public final int getStartCap()
	{
		return startCap;
	}
	
	/**
	 * Caps are read only inside calculate, so changing one after calculate has no effect on the
	 * segments already built.
	 */
	public final void setStartCap(int startCap)
	{
		this.startCap = startCap;
	}
	
	public final double getEndTime()
	{
		return endTime;
	}

	public final int getEndCap()
	{
		return endCap;
	}
	
	/**
	 * Like the start cap, this only matters if set before calculate.
	 */
	public final void setEndCap(int endCap)
	{
		this.endCap = endCap;
	}

	/**
	 * Returns the set of T values at which control
	 * points exist.
	 * 
	 * @return the set of T values at which control
	 * points exist
	 */
	public final Set<Double> getPointTimes()
	{
		// This is a read-only live view, so it reflects points added later.
		return Collections.unmodifiableSet(points.keySet());
	}

	/**
	 * Returns the control point at the specified time
	 * value.
	 * 
 	 * @param T the time at which the control point exists
	 * 
     * @return the control point at the specified T value or
	 * null if none exists 
	 */
	public final TControlPoint getPoint(double T)
	{
		return points.get(T);
	}

	/** 
	 * @return the number of control points in this adjustment
	 */
	public final int size()
	{
		return points.size();
	}
	
	/**
	 * Adds a control point at the specified time value.
	 * 
	 * @param T time value to insert the point
	 * @param point the control point
	 */
	public final void addPoint(double T, TControlPoint point)
	{
		// Segments are built once from the point set, so a point added afterwards would never be
		// interpolated.
		if (segments != null)
		{
			throw new RuntimeException(
				"TAdjustment : The calculation of the adjustement has already been done");
		}
		// Control points must lie strictly inside (T0, T1). This way none shares a time with the
		// cap points at T0 and T1, which would create a zero-length segment.
		if (T <= startTime)
		{
			throw new IllegalArgumentException(
				"TAdjustment : T " + T + " should be larger than T0 " + startTime);
		}
		if (T >= endTime)
		{
			throw new IllegalArgumentException(
				"TAdjustment : T " + T + " should be smaller than T1 " + endTime);
		}
		// A second point at the same T replaces the first.
		points.put(T, point);
	}

	/**
	 * Returns the first control point or null if the adjustment
	 * contains no point.
	 * 
	 * @return the first control point or null if the adjustment
	 * contains no point
	 */
	public final TControlPoint getFirstPoint()
	{
		// firstKey throws on an empty map, hence this guard.
		if (points.size() == 0)
		{
			return null;
		}
		return points.get(points.firstKey());
	}
	
	/**
	 * Returns the last control point or null if the adjustment
	 * contains no point.
	 * 
	 * @return the last control point or null if the adjustment
	 * contains no point
	 */
	public final TControlPoint getLastPoint()
	{
		if (points.size() == 0)
		{
			return null;
		}
		return points.get(points.lastKey());
	}
	
	/**
	 * Returns true if the specified value of T exists between the
	 * starting and ending time of the adjustment, limits included.
	 * 
	 * @param T the value for T in question
	 * 
	 * @return true if the specified value of T exists between the
	 * starting and ending time of the adjustment
	 */
	public final boolean hasT(double T)
	{
		return(T >= startTime && T <= endTime);
	}

	/**
	 * Builds the segment points from the start to the end of
	 * the adjustment
	 */
	private ArrayList<TSegmentPoint> buildSegmentPoints()
	{
		ArrayList<TSegmentPoint> segPoints = new ArrayList<TSegmentPoint>();
		TSegmentPoint p;

		// Start point
		p = new TSegmentPoint(startTime, OPoint3D.create());
		// With no control points there is nothing to extend, so the start cap keeps the created
		// point even with CAP_EXTEND_NEAREST.
		if (startCap == CAP_EXTEND_NEAREST && points.size() > 0)
		{
			// A copy, so the cap point is a separate object from the control point's adjustment.
			p.point = getFirstPoint().getAdjustment().copy(true);
		}
		segPoints.add(p);
		
		// Intermediate points
		for (Double T : points.keySet())
		{
			TControlPoint ctlPt = points.get(T);
			// The control point's adjustment object is passed in directly, not copied.
			segPoints.add(new TSegmentPoint(T.doubleValue(), ctlPt.getAdjustment()));
		}
		
		// End point
		p = new TSegmentPoint(endTime, OPoint3D.create());
		if (endCap == CAP_EXTEND_NEAREST && points.size() > 0)
		{
			p.point = getLastPoint().getAdjustment().copy(true);
		}
		segPoints.add(p);
		
		// The list holds size() + 2 points in increasing time order, giving size() + 1 segments.
		// With no control points there is one segment from T0 to T1.
		return segPoints;
	}

	/**
	 * Calculates the various segments that will be used to derive
	 * the corrected position. The number of points in the adjustment
	 * can not be modified after a call to this method. This method
	 * must be called before <code>getAdjustment</code>.
	 */
	public final void calculate(String method)
	{
		// Only the first call builds segments; later calls are ignored even with a different
		// method.
		if (segments == null)
		{
			// Any method other than METHOD_LINE, compared case-insensitively, builds curves. A
			// null method throws NullPointerException here.
			if (method.equalsIgnoreCase(METHOD_LINE))
			{
				// Build the segment points to interpolate
				ArrayList<TSegmentPoint> segPoints = buildSegmentPoints();
				
				// Build the trivial segments with line interpolation
				segments = new TSegment[segPoints.size() - 1];
				for (int s = 0; s < segments.length; s++)
				{
					TSegmentPoint p0 = segPoints.get(s);
					TSegmentPoint p1 = segPoints.get(s + 1);
					
					segments[s] = new TSegmentLine(
						p0.time, p1.time, p0.point, p1.point);
				}
			}
			else
			{
				// Build the segment points to interpolate
				ArrayList<TSegmentPoint> segPoints = buildSegmentPoints();
				
				// Compute the Bezier tangent point at each point. The
				// differences to the previous and next points are
				// scaled by the inverse of their time intervals; at
				// the ends only one difference is used, elsewhere
				// both are averaged.
				for (int index = 0; index < segPoints.size(); index++)
				{
					// segPoints always holds at least the two cap points, so the first entry has a
					// next and the last has a previous.
					TSegmentPoint previous = (index == 0)? null : segPoints.get(index - 1);
					TSegmentPoint p = segPoints.get(index);
					TSegmentPoint next = (index == segPoints.size() - 1)?
						null : segPoints.get(index + 1);
					
					OPoint3D previousDiff = null;
					if (previous != null)
					{
						double scale = 1.0 / (p.time - previous.time);
						// For example, previous (0,0,0) at time 0 and p (2,0,0) at time 4 give
						// scale 0.25 and previousDiff (2.5,0,0).
						previousDiff = p.point.subtract(previous.point).scale(scale).add(p.point);
					}
					
					OPoint3D nextDiff = null;
					if (next != null)
					{
						double scale = 1.0 / (next.time - p.time);
						nextDiff = next.point.subtract(p.point).scale(scale).add(p.point);
					}
					
					// Give the tangent point
					p.tangent = (previous == null)?
							nextDiff :
							(next == null)? previousDiff :
								previousDiff.add(nextDiff).scale(0.5);
					// Making the tangent equal to the point flattens the curve next to the
					// extended cap. With no control points, index 1 is the end cap instead.
					if (startCap == CAP_EXTEND_NEAREST && index == 1)
					{
						p.tangent = p.point.copy(true);
					}
					// size() - 2 is the last control point. With no control points it is the start
					// cap.
					if (endCap == CAP_EXTEND_NEAREST && index == segPoints.size() - 2)
					{
						p.tangent = p.point.copy(true);
					}
				}
				
				// Build the segments
				segments = new TSegment[segPoints.size() - 1];
				for (int s = 0; s < segments.length; s++)
				{
					TSegmentPoint p0 = segPoints.get(s);
					TSegmentPoint p1 = segPoints.get(s + 1);
					
					// Each point has one tangent, which is used as the handle on both segments it
					// joins.
					segments[s] = new TSegmentCurve(p0.time, p1.time,
						new BezierCurve3(p0.point, p0.tangent, p1.tangent, p1.point));
				}
			}
		}
	}
	
	/**
	 * Shortcut for <code>calculate(METHOD_CURVE)</code>.
	 */
	public final void calculate()
	{
		calculate(METHOD_CURVE);
	}
	
	/**
	 * @see com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments#getAdjustment
	 */
	public final void getAdjustment(double T, OPoint3D adjustment)
	{
		// T0 and T1 themselves give a zero adjustment whatever the caps, although hasT includes
		// them.
		if (T <= startTime || T >= endTime)
		{
			adjustment.setXYZ(0, 0, 0);
			return;
		}

		// calculate must have run first, or segments is null. Inclusive limits mean a time equal
		// to a control point's time matches the earlier segment.
		for (int s = 0; s < segments.length; s++)
		{
			TSegment segment = segments[s];
			if (segment.containsTime(T))
			{
				segment.evaluate(T, adjustment);
				return;
			}
		}
		
		// Should never be reached otherwise an error occurred
		// somewhere
		adjustment.setXYZ(0, 0, 0);		
	}
}
