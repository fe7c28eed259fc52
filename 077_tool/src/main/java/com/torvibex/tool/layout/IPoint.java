/*
 * Holds a pair of integer coordinates that callers may change directly.
 */
package com.torvibex.tool.layout;

/**
 * A mutable point with integer coordinates.
 */
public class IPoint {

	public int x;
	public int y;

	public IPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** @return true if the other point has the same coordinates */
	public boolean same(IPoint other) {
		// A null point is never the same.
		return other != null && other.x == x && other.y == y;
	}
}
