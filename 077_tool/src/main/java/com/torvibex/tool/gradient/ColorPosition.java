/*
 * One gradient stop pairing a color with a position; it has no setters, so Gradient replaces a
 * whole stop when a color changes.
 */
package com.torvibex.tool.gradient;

import java.awt.Color;

/**
 * A color stop of a gradient: a color at a position from 0 to 1.
 */
public final class ColorPosition {

	private Color color;
	private double position;

	public ColorPosition(Color color, double position) {
		this.color = color;
		this.position = position;
	}

	public Color getColor() {
		return color;
	}

	public double getPosition() {
		return position;
	}
}
