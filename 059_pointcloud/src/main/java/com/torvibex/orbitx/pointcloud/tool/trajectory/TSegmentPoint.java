package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Holds a single point in a trajectory adjustment
 * segment.
 */
final class TSegmentPoint
{
	/** GPS time for the point */
	double time;

	/** Adjustment vector in metric coordinates */
	OPoint3D point;
	
	/** Tangent for curve interpolation */
	OPoint3D tangent;
	
	/**
	 * tangent stays null until the curve branch of calculate sets it; the line method never uses
	 * it.
	 */
	TSegmentPoint(double time, OPoint3D point)
	{
		this.time = time;
		this.point = point;
	}
}
