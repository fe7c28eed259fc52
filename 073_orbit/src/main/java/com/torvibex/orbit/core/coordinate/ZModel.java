package com.torvibex.orbit.core.coordinate;

import com.torvibex.tool.dataobject.I_DataObject;

/**
Interface for Z models
 */
public interface ZModel extends I_DataObject{

	/**
	Get the Z value corresponding to the given v0, v1 and v2 values in the projection.
	 * v2 could be ignored in case of 2D projection.
	@param v0 Projection X value, in the projection coordinates
	@param v1 Projection Y value, in the projection coordinates
	@param v2 Projection Z value, in the projection coordinates
	@return The Z value
	 */
	public double getZ(double v0,double v1,double v2);

	/**
	Get the Z value corresponding to the given coordinate in the projection coordinate system
	@param coordinate Coordinate
	@return The Z value
	 */
	public double getCoordinateZ(Coordinate coordinate);

}
