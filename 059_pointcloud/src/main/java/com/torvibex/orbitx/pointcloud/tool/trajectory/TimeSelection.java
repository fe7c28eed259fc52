package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.SelectionProvider;

/**
 * This <code>SelectionModel</code> selects points that fall within a 
 * certain time range. Points in the <code>PointCloudProvider</code>
 * must have a GPS time attribute for the selection to occur.
 */
public final class TimeSelection implements SelectionProvider.SelectionModel
{
	/**
	 * Starting and ending GPS times for selected points,
	 * inclusive limits.
	 */
	private double startTime;
	private double endTime;
	
	/**
	 * Creates a new time-based selection model. The model accepts 
     * points between the specified starting and ending times,
	 * inclusive of both limits.
	 * 
	 * @param startTime the start time
	 * @param endTime the end time
	 */
	public TimeSelection(double startTime, double endTime)
	{
		// An empty or reversed range is rejected, although equal limits would still be a
		// meaningful inclusive check.
		if (endTime <= startTime)
		{
			throw new IllegalArgumentException(
				"TimeSelection : T1 " + endTime + " should be larger than T0 " + startTime);
		}
		this.startTime = startTime;
		this.endTime = endTime;		
	}
	
	@Override
	public final boolean acceptsPoint(PointCloudProvider provider, CloudPoint point)
		throws Exception
	{
		// Does the point have a readable GPS time attribute ?
		AttributeValue gpsTimeAttr = point.getNamedAttributeValue(
			StandardAttributes.GPS_TIME.getName());
		// Points without a GPS time attribute are never selected.
		if (gpsTimeAttr == null)
		{
			return false;
		}

		// Check if the point is within the time range
		double gpsTime = gpsTimeAttr.getFloat8();
		// The limits are compared with the value returned by checkGPSTime, not the raw attribute,
		// so they must be in that same time form. Both limits are inclusive.
		gpsTime = StandardAttributes.checkGPSTime(gpsTime);
		return (gpsTime >= startTime && gpsTime <= endTime);
	}
}
