/*
 * Wraps a single point cloud dataset and answers intersection queries by passing it to
 * PointCloudIntersection as a one-element array. Each query returns a PointCloudMeasurement or
 * null when no hit is found. A viewer measurement is first turned into a world-space line through
 * its own projection, then handled like an explicit line. close does nothing.
 */
package com.torvibex.app.ext.mapping.util.pointcloud;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;

public final class LocalPointCloud
{
	/**
	 * Set only by the constructor and never checked for null, so every method except close reads
	 * it directly.
	 */
	private DataSet pointCloudDataSet;

	/**
	 * Construction from a point cloud dataset.
	 * <br>
	 * @param pointCloudDataSet
	 * 		Point cloud dataset.
	 */
	public LocalPointCloud(DataSet pointCloudDataSet)
	{
		this.pointCloudDataSet = pointCloudDataSet;
	}
	
	public final void close()
	{}
	
	public final String getPointCloudCRS() throws Exception
	{
		return pointCloudDataSet.getDataSetDescription().getCRS();
	}
	
	public final DataSet getPointCloudDataSet()
	{
		return pointCloudDataSet;
	}
	
	public final PointCloudMeasurement getIntersection(
			String crsToMeasure, OLine3D line) throws Exception
	{
		return PointCloudIntersection.getIntersection(new DataSet[] { getPointCloudDataSet() }, crsToMeasure, line);
	}
	public final PointCloudMeasurement getIntersection(
			String crsToMeasure, Coordinate position, double angleX, double angleY) throws Exception
	{
		return PointCloudIntersection.getIntersection(new DataSet[] { getPointCloudDataSet() }, crsToMeasure, position, angleX, angleY);
	}
	public final PointCloudMeasurement getIntersection(
			String crsToMeasure, ViewerMeasurement exclusiveMeasurement) throws Exception
	{
		OLine3D line = OLine3D.create();
		// The empty line created above is filled with the ray through the measurement's pixel; it
		// then goes through the line overload, whose camera sits at the line's first point.
		exclusiveMeasurement.getProjection().pixelToWorld(
				exclusiveMeasurement.getPixel().getX(),
				exclusiveMeasurement.getPixel().getY(), line);
		return getIntersection(crsToMeasure, line);
	}
}
