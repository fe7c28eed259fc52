/*
 * Wraps an SPart with a direction flag so that callers can read it forward or backward without
 * reversing it. Start and end coordinates and segments are taken from opposite ends of the part
 * when the flag is false, and same and isInverse compare wrapped parts by reference.
 */
package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.segment.LineSegment;

/**
 * <h1>Module</h1>
 * <b>Contains a virtual directed line.</b>
 */
public final class DirectedPart
{
	private SPart part;
	private boolean forward;

	public DirectedPart(SPart part, boolean forward)
	{
		this.part = part;
		this.forward = forward;
	}

	public final SPart getPart()
	{
		return part;
	}

	public final SPart getDirectedPart()
	{
		if (forward) {
			return part;
		} else {
			// Only when forward is the stored part itself returned; backward yields the result of
			// inverseCopy.
			return part.inverseCopy();
		}
	}

	public final boolean isForward()
	{
		return forward;
	}

	public final boolean isBackward()
	{
		return !forward;
	}

	public final Coordinate getStartCoordinate()
	{
		if (forward) {
			return part.getStartCoordinate();
		} else {
			return part.getEndCoordinate();
		}
	}

	public final Coordinate getEndCoordinate()
	{
		if (forward) {
			return part.getEndCoordinate();
		} else {
			return part.getStartCoordinate();
		}
	}

	/**
	 * The first segment of the part with respect to direction.
	 */
	public final LineSegment getStartSegment()
	{
		int n = part.getCoordinateCount();
		// Needs at least two coordinates; backward with n=5 the segment runs from index 4 to index
		// 3.
		int start = forward ? 0 : n - 1;
		int end = forward ? 1 : n - 2;
		return new LineSegment(part.getCoordinateModel(), part.getCoordinate(start), part.getCoordinate(end));
	}

	/**
	 * The last segment of the part with respect to direction.
	 */
	public final LineSegment getEndSegment()
	{
		int n = part.getCoordinateCount();
		// Forward with n=5 gives index 3 to 4; backward gives index 1 to 0.
		int start = forward ? n - 2 : 1;
		int end = forward ? n - 1 : 0;
		return new LineSegment(part.getCoordinateModel(), part.getCoordinate(start), part.getCoordinate(end));
	}

	public final boolean same(DirectedPart dp)
	{
		// Parts are matched by reference, so two separate parts with equal coordinates are not the
		// same.
		if ((dp.part == part) && (dp.forward == forward)) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean isInverse(DirectedPart dp)
	{
		if ((dp.part == part) && (dp.forward != forward)) {
			return true;
		} else {
			return false;
		}
	}
}
