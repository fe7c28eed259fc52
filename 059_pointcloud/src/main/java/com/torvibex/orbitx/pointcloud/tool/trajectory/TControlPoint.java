package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbit.core.coordinate.system.MetricFrame;
import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Holds a control point in a trajectory adjustment.
 * A control point is a set of three points modelling
 * a trivial adjustment made to a point of a trajectory.
 */
public final class TControlPoint
{
	/** The CRS to which the data are projected */
	private String crs;
	
	/**
	 * The source point for the source trajectory. If a CRS
	 * is specified this value is in coordinates of the
	 * specified CRS.
	 */
	private OPoint3D sourcePoint;

	/**
	 * The target point for the corrected trajectory. If a CRS
	 * is specified this value is in coordinates of the
	 * specified CRS.
	 */
	private OPoint3D targetPoint;
	
	/**
	 * The vector describing the adjustment in metric coordinates.
	 * This vector is obtained by subtracting the <code>source</code>
	 * from the <code>target</code> point and adjusting for the CRS
	 * if necessary.
	 */
	private OPoint3D adjustment;
	
	/**
	 * Creates a new immutable control point.
	 * 
	 * @param crs the CRS to which points in the trajectory are
	 * projected (in which case points are in coordinates of this CRS)
	 * @param source the source point for the source trajectory 
	 * @param target the target point for the corrected trajectory
	 */
	public TControlPoint(String crs, OPoint3D source, OPoint3D target)
	{
		this.crs = crs;
		this.sourcePoint = source.asImmutable();
		this.targetPoint = target.asImmutable();
		
		// Without a CRS the two points are taken as already metric, and their plain difference is
		// the adjustment.
		if (crs != null)
		{
			// Compute the adjustment by looking at the corrections in
			// metric coordinates
			MetricFrame frame = new MetricFrame(crs, source.getCoordinate());
			OPoint3D metric = frame.toMetric(source);
			OPoint3D correctedMetric = frame.toMetric(target);
			// The adjustment is metric in both branches, which is what the segments interpolate.
			adjustment = correctedMetric.subtract(metric);
		}
		else
		{
			// The data is already metric as no CRS is given
			adjustment = targetPoint.subtract(sourcePoint);
		}
	}
	
	/**
	 * @return The CRS in which the data in the trajectory exists
	 * and to which this point's data have been projected. if null is
	 * returned the trajectory data were Cartesian and hence metric.
	 */
	public final String getCRS()
	{
		return crs;
	}
	
	/**
	 * @return the source point for the source trajectory
	 */
	public final OPoint3D getSourcePoint()
	{
		return sourcePoint;
	}

	/**
	 * @return the target point for the target trajectory
	 */
	public final OPoint3D getTargetPoint()
	{
		return targetPoint;
	}
	
	/**
	 * @return the vector describing the adjustment in metric 
	 * coordinates. This vector is obtained by subtracting the 
	 * <code>source</code> from the <code>target</code> point of this
	 * control point.
	 */
	public final OPoint3D getAdjustment()
	{
		// The stored object itself is returned; TAdjustment uses it directly as a segment point
		// value.
		return adjustment;
	}
}
