/*
 * Depth surface contract: get a DepthBuffer for a pixel area, and add results to a line list or a
 * Range from device or system positions.
 */
package com.torvibex.orbit.core.render.buffer;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.Range;

import java.util.ArrayList;

public interface DepthSurface {

	public void addSurfaceIntersections(int deviceX, int deviceY, ArrayList<OLine3D> neighLines);

	public void addZRangeXY(double systemX, double systemY, double minZ, Range zRange);
	
	// Public methods

	public DepthBuffer bufferDepthArea(int x, int y, int w, int h);

}
