package com.torvibex.app.ext.mapping.util.pointcloud;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;

/**
 * Intersection position with its error distance, tied to the CRS the position is expressed in.
 */
public final class PointCloudMeasurement
{
	private String crs;
	private Coord3dDouble position;
	private double distance;
	
	public PointCloudMeasurement(String crs, Coord3dDouble position, double distance)
	{
		this.crs = crs;
		this.position = position;
		this.distance = distance;
	}
	
	public final String getCRS()
	{
		return crs;
	}
	
	public final Coord3dDouble getPosition()
	{
		return position;
	}
	
	public final double getDistance()
	{
		return distance;
	}
	
	/**
	 * Transform measurement to new coordinate reference system.
	 * The position coordinate will be modified with given reference system.
	 * <br>
	 * @param crs
	 * 		Coordinate reference system to apply.
	 */
	public final void transformTo(String crs)
	{
		// CRS names are compared ignoring case; a matching name leaves the position untouched.
		if (crs.equalsIgnoreCase(this.crs))
			return;
		CRSTransform transform = new CRSTransform(this.crs, crs);
		// The CRS is updated only after the transform returns. The distance is never transformed.
		position = transform.transform(position);
		this.crs = crs;
	}
}
