/*
 * Declares one fire method for each line renderer callback, with the same arguments, for passing
 * on a point list, a position, a segment, a disposal, or the start or stop of rendering.
 */
package com.torvibex.orbitx.interactive.support.render;

import com.torvibex.orbit.core.coordinate.Coordinate;

import java.awt.Graphics2D;
import java.util.List;

public interface I_RenderManager {
	public void fireSetPointList(List<Coordinate> points);
	public void fireSetCurrentPos(Coordinate crrCoord);
	public void fireLineRendering(Coordinate previous, Coordinate current, Coordinate firstCoord, 
			int pointCount, int partCount, boolean open, boolean oneLinePolygon) ;
	public void fireDisposingGraphics();
	public void fireStartCompleteRendering(Graphics2D g2d);
	public void fireStopCompleteRendering();
}
