/*
 * Keeps a private copy of a color array under a name. It picks colors by a position from 0 to 1,
 * either the nearest color or a linear blend, or at random while avoiding colors already in use.
 */
package com.torvibex.tool.palette;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A named list of distinct colors.
 */
public final class Palette {

	private static final Random RANDOM = new Random();

	private String name;
	private Color[] colors;

	public Palette(String name, Color[] colors) {
		this.name = name;
		// The array is copied, so later changes to the caller's array do not alter the palette. A
		// null array throws NullPointerException.
		this.colors = colors.clone();
	}

	public String getName() {
		return name;
	}

	public int getColorCount() {
		return colors.length;
	}

	public Color getColorAt(int index) {
		return colors[index];
	}

	/**
	 * Return the color at a position from 0 (first color) to 1 (last color): the nearest color,
	 * or a blend of the two colors around the position.
	 */
	public Color getColor(double position, boolean interpolate) {
		// The position is clamped to 0..1 and scaled to the index range. With 5 colors, 0.3 gives
		// p = 1.2, so i = 1 and f = 0.2: the blend is 80% color 1 and 20% color 2, and without
		// interpolation rounding picks color 1.
		double p = Math.max(0.0, Math.min(1.0, position)) * (colors.length - 1);
		int i = (int) Math.floor(p);
		// At position 1, i is the last index, so there is no next color to blend with.
		if (!interpolate || i >= colors.length - 1) {
			return colors[(int) Math.round(p)];
		}
		double f = p - i;
		Color c0 = colors[i];
		Color c1 = colors[i + 1];
		return new Color((int) Math.round(c0.getRed() + (c1.getRed() - c0.getRed()) * f),
			(int) Math.round(c0.getGreen() + (c1.getGreen() - c0.getGreen()) * f),
			(int) Math.round(c0.getBlue() + (c1.getBlue() - c0.getBlue()) * f),
			(int) Math.round(c0.getAlpha() + (c1.getAlpha() - c0.getAlpha()) * f));
	}

	/**
	 * Return a random color of the palette that is not in the used colors; when all are used, a
	 * random color of the palette.
	 */
	public Color getRandomColor(List<Color> used) {
		ArrayList<Color> free = new ArrayList<Color>();
		for (Color color : colors) {
			// Colors are compared with Color.equals, which compares their RGBA values. A null list
			// counts as no colors used.
			if (used == null || !used.contains(color)) {
				free.add(color);
			}
		}
		if (free.isEmpty()) {
			// When all colors are used, any palette color is returned, so the caller still gets
			// one.
			return colors[RANDOM.nextInt(colors.length)];
		}
		return free.get(RANDOM.nextInt(free.size()));
	}

	public String toString() {
		return name;
	}
}
