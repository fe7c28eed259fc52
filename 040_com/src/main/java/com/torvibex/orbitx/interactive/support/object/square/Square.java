/*
 * Supplies two helpers for squaring geometry. One turns a 2D line's direction into a gon angle
 * inside a one-element list, and the other checks a spatial path's points against a new path by
 * count and position, reporting the outcome through Message.
 */
package com.torvibex.orbitx.interactive.support.object.square;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class Square {

	public static final int TOLERANCE = 20;

	public List<Double> getAngleListConstruction(OLine2D line) {
		double deltaX = line.getPoint1().getX() - line.getPoint0().getX();
		double deltaY = line.getPoint1().getY() - line.getPoint0().getY();
	
		double angle = 0.0;
		// Gon from atan2 lies in (-200, 200], so 100 minus it falls in [-100, 300), and the wrap
		// below folds that into [-100, 100]. For example, deltaX 1 and deltaY -1 give -50, then
		// 150, then -50. A zero deltaX keeps 0.0, the same value the formula gives for a vertical
		// line.
		if (deltaX != 0)
			angle = 100.0 - (Math.atan2(deltaY, deltaX)) * 200.0 / Math.PI;
	
		// Winkel in Gon auf den Bereich von -100 bis 100 bringen
		if (angle > 100)
			angle -= 200;
	
		List<Double> listAngle = new ArrayList<Double>();
		listAngle.add(angle);
	
		return listAngle;
	}

	/**
	 * This method determines whether the number of points and the coordinate's
	 * of the points are equal after squaring.
	 */
	public boolean isEqualPoints(SpatialObject curSpatialObject, SPath path) {
		// Objects that are not a SpatialPath skip every check, fall through to the success
		// messages and return true.
		if (curSpatialObject instanceof SpatialPath) {
			// Get the coordinates of the points
			SpatialPath spatialPathCur = (SpatialPath) curSpatialObject;
			SPath pathBeforSquare = spatialPathCur.getPath();
			Coordinate[] oldcoordinates = pathBeforSquare.listCoordinates();
			Coordinate[] newcoordinates = path.listCoordinates();
	
			if (oldcoordinates.length != newcoordinates.length) {
				Message.print(Square.class.getSimpleName(),
						"The number of points has changed while squaring !!!!");
				return false;
			}
	
			// Check if the point's coordinates are equal
			for (int i = 0; i < oldcoordinates.length; i++) {
				// Points are paired by index, and each axis may differ by up to 0.001, so an x of
				// 10.0 against 10.0005 passes but against 10.002 fails.
				if (Math.abs(oldcoordinates[i].getX() - newcoordinates[i].getX()) > 0.001
						|| Math.abs(oldcoordinates[i].getY()
								- newcoordinates[i].getY()) > 0.001) {
					Message.print(Square.class.getSimpleName(),
							"The point's coordinates are different before and after squaring !!!!");
					return false;
	
				}
			}
		}
		Message.print(Square.class.getSimpleName(),
				"The number of points is equal before and after squaring!!!!");
		Message.print(Square.class.getSimpleName(),
				"The point's coordinates are equal before and after squaring!!!!");
		return true;
	
	}

}
