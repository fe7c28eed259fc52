/*
 * Builds the list of gradients offered to the user. Each call creates a new GradientSet with new
 * Gradient objects, so changing the colors of one result leaves later results unchanged. Gradients
 * are added in a fixed order, which becomes their index order in the set. Two-color gradients run
 * from the first color at 0 to the second at 1.
 */
package com.torvibex.tool.gradient;

import java.awt.Color;

/**
 * The gradients the application offers.
 */
public final class GradientManager {

	/**
	 * Return the standard gradients: two-color gradients first, then the multi-color ones.
	 */
	public static GradientSet getAllGradients() {
		GradientSet set = new GradientSet();
		set.add(new Gradient("Black - White", Color.BLACK, Color.WHITE));
		set.add(new Gradient("White - Black", Color.WHITE, Color.BLACK));
		set.add(new Gradient("Blue - Red", new Color(0x0000C8), new Color(0xC80000)));
		set.add(new Gradient("Yellow - Red", new Color(0xFFFF80), new Color(0xC80000)));
		set.add(new Gradient("Light Green - Dark Green", new Color(0xC8F0C8), new Color(0x006400)));
		set.add(new Gradient("Light Blue - Dark Blue", new Color(0xC8E6FF), new Color(0x000080)));
		// Multi-stop gradients list their stops in increasing position, because Gradient.getColor
		// scans them from the start and compares the position against each stop in turn.
		set.add(new Gradient("Green - Yellow - Red", new ColorPosition[] {
			new ColorPosition(new Color(0x00A000), 0.0), new ColorPosition(new Color(0xFFFF00), 0.5),
			new ColorPosition(new Color(0xE00000), 1.0) }));
		set.add(new Gradient("Blue - White - Red", new ColorPosition[] {
			new ColorPosition(new Color(0x0000C8), 0.0), new ColorPosition(Color.WHITE, 0.5),
			new ColorPosition(new Color(0xC80000), 1.0) }));
		set.add(new Gradient("Rainbow", new ColorPosition[] {
			new ColorPosition(new Color(0x0000C8), 0.0), new ColorPosition(new Color(0x00C8C8), 0.2),
			new ColorPosition(new Color(0x00C800), 0.4), new ColorPosition(new Color(0xC8C800), 0.6),
			new ColorPosition(new Color(0xC80000), 0.8), new ColorPosition(new Color(0xC800C8), 1.0) }));
		set.add(new Gradient("Terrain", new ColorPosition[] {
			new ColorPosition(new Color(0x2D3BA0), 0.0), new ColorPosition(new Color(0x2DA04B), 0.35),
			new ColorPosition(new Color(0xF7DF20), 0.65), new ColorPosition(new Color(0xA0522D), 1.0) }));
		return set;
	}

	/**
	 * The private constructor means the class is not instantiated; it offers only a static method.
	 */
	private GradientManager() {
	}
}
