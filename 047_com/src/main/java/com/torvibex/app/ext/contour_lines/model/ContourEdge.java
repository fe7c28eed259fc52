/*
 * Stores one contour segment as two 3D coordinates and answers how another edge touches it.
 * isBefore and isAfter report whether the other edge's first or second point lands on either end
 * of this one. setBefore and setAfter then flip this edge so the shared point sits at the joint,
 * and throw when they cannot. GenericContourExtraction uses these calls to chain edges head to
 * tail.
 */
package com.torvibex.app.ext.contour_lines.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

/**
 * One segment of a contour line between two points. Its direction can be flipped so that
 * neighbouring edges chain head to tail.
 */
public class ContourEdge implements I_Edge {
	/**
	 * Both points stay null until setPoint1 and setPoint2 run, and every comparison method
	 * dereferences them, so both must be set first.
	 */
	private Coordinate startPoint;
	private Coordinate endPoint;

	@Override
	public boolean canConnectTo(I_Edge e, Object c) {
		// Any shared endpoint counts, in either orientation; the second argument is ignored.
		if (startPoint.isEqual(e.getPoint1()) || startPoint.isEqual(e.getPoint2())) {
			return true;
		}
		if (endPoint.isEqual(e.getPoint1()) || endPoint.isEqual(e.getPoint2())) {
			return true;
		}
		return false;
	}

	public ContourEdge() {
	}

	public void setPoint1(Xyz n) {
		// A new coordinate is built from the x, y and z values, so later changes to n do not reach
		// this edge.
		this.startPoint = new Coord3dDouble(n.x, n.y, n.z);
	}

	@Override
	public Coordinate getPoint1() {
		return this.startPoint;
	}

	public void setPoint2(Xyz n) {
		this.endPoint = new Coord3dDouble(n.x, n.y, n.z);
	}

	@Override
	public Coordinate getPoint2() {
		return this.endPoint;
	}

	@Override
	public boolean isAfter(I_Edge e) {
		// An edge with the same two points in the same order is neither after nor before this one.
		if (e.getPoint1().isEqual(startPoint) && e.getPoint2().isEqual(endPoint)) {
			return false;
		}
		// Only e's second point is tested: e from A to B and this edge from B to C gives true.
		if (e.getPoint2().isEqual(startPoint) || e.getPoint2().isEqual(endPoint)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isBefore(I_Edge e) {
		if (e.getPoint1().isEqual(startPoint) && e.getPoint2().isEqual(endPoint)) {
			return false;
		}
		if (e.getPoint1().isEqual(startPoint) || e.getPoint1().isEqual(endPoint)) {
			return true;
		}
		return false;
	}

	@Override
	public void reversePoints() {
		Coordinate old1 = startPoint;
		this.startPoint = endPoint;
		this.endPoint = old1;
	}

	@Override
	public void setAfter(I_Edge e) {
		if (!isAfter(e)) {
			throw new RuntimeException("edge not after.");
		}
		// Flips this edge if needed so its start sits on e's end. Throws if no point is shared.
		if (endPoint.isEqual(e.getPoint2())) {
			reversePoints();
		}
		if (!startPoint.isEqual(e.getPoint2())) {
			throw new RuntimeException("setAfter failed!");
		}
	}

	@Override
	public void setBefore(I_Edge e) {
		if (!isBefore(e)) {
			throw new RuntimeException("edge not before.");
		}
		// Flips this edge if needed so its end sits on e's start.
		if (startPoint.isEqual(e.getPoint1())) {
			reversePoints();
		}
		if (!endPoint.isEqual(e.getPoint1())) {
			throw new RuntimeException("setBefore failed!");
		}
	}
}
