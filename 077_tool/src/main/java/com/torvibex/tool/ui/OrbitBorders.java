/*
 * Static helpers that build the application's borders: rounded titled borders through
 * RoundLineBorder, and plain Swing titled or line borders in a gray.
 */
package com.torvibex.tool.ui;

import com.torvibex.tool.ui.border.RoundLineBorder;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Factory of the borders of the TORVIBEX interface.
 */
public final class OrbitBorders {

	private OrbitBorders() {
	}

	/**
	 * Create a titled border: a title above a rounded, lightly filled area.
	 * The border is a RoundLineBorder.
	 * @param title the title
	 */
	public static Border createTitledBorder(String title) {
		return createTitledBorder(title, false);
	}

	/**
	 * Create a titled border.
	 * @param title the title
	 * @param fat true for wider spacing around the enclosed area
	 */
	public static Border createTitledBorder(String title, boolean fat) {
		// Fat borders double the inner spacing from 4 to 8 and add 4 above and below the rounded
		// area; plain ones add nothing outside the area.
		int s = fat ? 8 : 4;
		RoundLineBorder border = new RoundLineBorder(OrbitComponents.DefaultRounding, OrbitColor.GRAY_SHADE1, null,
				new Insets(s, s, s, s), new Insets(fat ? 4 : 0, 0, fat ? 4 : 0, 0));
		border.setTitle(title);
		return border;
	}

	/**
	 * Create a titled border with a given title justification (TitledBorder constants).
	 */
	public static Border createTitledBorder(String title, int justification) {
		// Unlike the other overloads, this builds a square standard Swing titled border in the sub
		// header font, so the title can be aligned.
		return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(OrbitColor.GRAY_4), title,
				justification, TitledBorder.DEFAULT_POSITION, OrbitFont.getSubHeaderFont());
	}

	/**
	 * Create a plain one pixel line border.
	 */
	public static Border createLineBorder() {
		return BorderFactory.createLineBorder(OrbitColor.GRAY_4);
	}
}
