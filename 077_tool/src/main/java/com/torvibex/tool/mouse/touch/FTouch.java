/*
 * An immutable finger touch: an identifier plus a pixel position that no caller can change.
 */
package com.torvibex.tool.mouse.touch;

import java.awt.Point;

/**
 * One finger touching a touch surface, identified by its identifier while it stays down.
 */
public final class FTouch {

	/** The identifier of the touch */
	final int identifier;
	/** The position on the surface in pixels */
	private final Point position;

	public FTouch(int identifier, int x, int y) {
		this.identifier = identifier;
		this.position = new Point(x, y);
	}

	public int getX() {
		return position.x;
	}

	public int getY() {
		return position.y;
	}

	/** @return a copy of the position */
	public Point getPosition() {
		// A copy is returned because a Point is mutable, so callers moving the result cannot move
		// the touch.
		return new Point(position);
	}
}
