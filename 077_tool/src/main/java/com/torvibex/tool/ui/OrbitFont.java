/*
 * Holds one shared bold 12 point sans serif font, returned unchanged on every call, for sub
 * headers and border titles.
 */
package com.torvibex.tool.ui;

import java.awt.Font;

/**
 * The fonts of the TORVIBEX interface.
 */
public final class OrbitFont {

	/** The font of sub headers and block titles */
	private static final Font SUB_HEADER_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 12);

	private OrbitFont() {
	}

	/**
	 * @return the font of sub headers and block titles
	 */
	public static Font getSubHeaderFont() {
		return SUB_HEADER_FONT;
	}
}
