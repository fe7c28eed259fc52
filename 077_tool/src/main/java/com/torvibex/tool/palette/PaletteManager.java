/*
 * Builds a new PaletteSet on every call, holding five fixed palettes of eight colors each. The
 * order of the adds is the order getPalettes returns, so callers always get the same list in the
 * same order, though not the same objects.
 */
package com.torvibex.tool.palette;

import java.awt.Color;

/**
 * The palettes the application offers.
 */
public final class PaletteManager {

	/**
	 * Return the standard palettes.
	 */
	public static PaletteSet getAllPalettes() {
		PaletteSet set = new PaletteSet();
		// The colors are given as 24-bit RGB values, so every color is fully opaque.
		set.add(new Palette("Bright", new Color[] { new Color(0xE41A1C), new Color(0x377EB8), new Color(0x4DAF4A),
			new Color(0x984EA3), new Color(0xFF7F00), new Color(0xFFFF33), new Color(0xA65628), new Color(0xF781BF) }));
		set.add(new Palette("Pastel", new Color[] { new Color(0xFBB4AE), new Color(0xB3CDE3), new Color(0xCCEBC5),
			new Color(0xDECBE4), new Color(0xFED9A6), new Color(0xFFFFCC), new Color(0xE5D8BD), new Color(0xFDDAEC) }));
		set.add(new Palette("Dark", new Color[] { new Color(0x1B9E77), new Color(0xD95F02), new Color(0x7570B3),
			new Color(0xE7298A), new Color(0x66A61E), new Color(0xE6AB02), new Color(0xA6761D), new Color(0x666666) }));
		set.add(new Palette("Earth", new Color[] { new Color(0x8C510A), new Color(0xBF812D), new Color(0xDFC27D),
			new Color(0xF6E8C3), new Color(0xC7EAE5), new Color(0x80CDC1), new Color(0x35978F), new Color(0x01665E) }));
		set.add(new Palette("Primary", new Color[] { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA,
			Color.CYAN, Color.ORANGE, Color.PINK }));
		return set;
	}

	private PaletteManager() {
	}
}
