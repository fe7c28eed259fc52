/*
 * Holds an ordered array of color stops under a name and turns any position into a color by linear
 * interpolation between the two stops around it. The array is cloned on construction, so the
 * caller's array and copies made with the copy constructor never share slots. setColorAt then
 * swaps in a new stop rather than changing a shared one. getColor(double) scans the stops from the
 * start and needs at least one stop.
 */
package com.torvibex.tool.gradient;

import java.awt.Color;

/**
 * A named color gradient: color stops at positions from 0 to 1, in increasing order, with
 * colors interpolated linearly in between.
 */
public final class Gradient {

	private String name;
	private ColorPosition[] positions;

	public Gradient(String name, ColorPosition[] positions) {
		this.name = name;
		this.positions = positions.clone();
	}

	/* A gradient from the first color (position 0) to the second (position 1) */
	public Gradient(String name, Color color0, Color color1) {
		this(name, new ColorPosition[] { new ColorPosition(color0, 0.0), new ColorPosition(color1, 1.0) });
	}

	/* A copy of a gradient, whose colors can be changed apart from the original */
	public Gradient(Gradient gradient) {
		this(gradient.name, gradient.positions);
	}

	public String getName() {
		return name;
	}

	public int getColorCount() {
		return positions.length;
	}

	public ColorPosition getColorAt(int index) {
		return positions[index];
	}

	/* Replace the color of a stop, keeping its position */
	public void setColorAt(int index, Color color) {
		positions[index] = new ColorPosition(color, positions[index].getPosition());
	}

	/* The color of a stop */
	public Color getColor(int index) {
		return positions[index].getColor();
	}

	/**
	 * Return the color at a position; positions before the first or after the last stop get the
	 * color of that stop.
	 */
	public Color getColor(double position) {
		if (position <= positions[0].getPosition()) {
			return positions[0].getColor();
		}
		for (int i = 1; i < positions.length; i++) {
			ColorPosition p1 = positions[i];
			if (position <= p1.getPosition()) {
				ColorPosition p0 = positions[i - 1];
				double span = p1.getPosition() - p0.getPosition();
				// Two stops at one position give a zero span, and f = 1 then takes the later
				// stop's color instead of dividing by zero. Otherwise, black to white at 0.5 gives
				// f = 0.5 and each channel round(127.5) = 128.
				double f = span <= 0.0 ? 1.0 : (position - p0.getPosition()) / span;
				Color c0 = p0.getColor();
				Color c1 = p1.getColor();
				return new Color(mix(c0.getRed(), c1.getRed(), f), mix(c0.getGreen(), c1.getGreen(), f),
					mix(c0.getBlue(), c1.getBlue(), f), mix(c0.getAlpha(), c1.getAlpha(), f));
			}
		}
		// Reached for positions past the last stop.
		return positions[positions.length - 1].getColor();
	}

	private static int mix(int a, int b, double f) {
		return (int) Math.round(a + (b - a) * f);
	}

	public String toString() {
		return name;
	}
}
