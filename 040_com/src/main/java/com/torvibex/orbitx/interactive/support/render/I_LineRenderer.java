/*
 * Declares the callbacks a line renderer receives: a point list, the current position, one segment
 * to draw, graphics disposal, and the start and stop of rendering onto a given Graphics2D.
 */
package com.torvibex.orbitx.interactive.support.render;

import com.torvibex.orbit.core.coordinate.Coordinate;

import java.awt.Graphics2D;
import java.util.List;

public interface I_LineRenderer {
	public void setPointList(List<Coordinate> points);
	public void setCurrentPos(Coordinate crrCoord);
	public void drawLine(Coordinate previous, Coordinate current, Coordinate firstCoord, 
			int pointCount, int partCount, boolean open, boolean oneLinePolygon) ;
	public void disposeGraphics();
	
	public void startCompleteRendering(Graphics2D g2d);
	public void stopCompleteRendering();
}
