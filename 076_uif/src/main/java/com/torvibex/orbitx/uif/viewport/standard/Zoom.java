package com.torvibex.orbitx.uif.viewport.standard;

/**
 * The Zoom class is used to store zoom information consisting of a scale and
 * two translational centering values.
 */
public final class Zoom {
	/**
	 * The scale of this zoom.
	 */
	private double scale;
	/**
	 * The x center of this zoom.
	 */
	private double x;
	/**
	 * The y center of this zoom.
	 */
	private double y;

	/**
	 * Constructs a new zoom with the given parameters
	 * 
	 * @param scale The scale > 0
	 * @param x     The x translation value
	 * @param y     The y translation value
	 */
	public Zoom(double scale, double x, double y) {
		// The values are not checked; a scale of 0 gives an Infinity denominator in toString.
		this.scale = scale;
		this.x = x;
		this.y = y;
	}

	/**
	 * Gets the scale of this zoom
	 * 
	 * @return The scale of this zoom
	 */
	public final double getScale() {
		return scale;
	}

	/**
	 * Gets the x center of this zoom
	 * 
	 * @return The x translation of this zoom
	 */
	public final double getX() {
		return x;
	}

	/**
	 * Gets the y center of this zoom
	 * 
	 * @return The y center of this zoom
	 */
	public final double getY() {
		return y;
	}

	/**
	 * Checks whether the given zoom is the same as this zoom, that is it has
	 * exactly the same scale,
	 * x and y values.
	 * 
	 * @param zoom The Zoom to check
	 * @return true if equals
	 */
	public final boolean same(Zoom zoom) {
		// The doubles are compared exactly, so values that differ only by rounding error count as
		// different. A null argument throws NullPointerException.
		if (zoom.scale == scale && zoom.x == x && zoom.y == y) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the given zoom is the same as this zoom, that is it has
	 * exactly the same scale,
	 * x and y values.
	 * 
	 * @param zoom The Zoom to check
	 * @return true if equals
	 */
	public final boolean equals(Zoom zoom) {
		return same(zoom);
	}

	/**
	 * Constructs a String representation for this Zoom
	 * 
	 * @return String A String containing numeric info on this zoom
	 */
	@Override
	public final String toString() {
		// The scale is shown as a ratio: a scale of 0.0005 prints as "scale=1/2000.0".
		return "[Zoom:scale=1/" + 1.0 / scale + ",x=" + x + ",y=" + y + "]";
	}
}
