/*
 * Draws solid lines of one color with a separate width per side, passed in MatteBorder's top,
 * left, bottom, right order.
 */
package com.torvibex.tool.ui.border;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * A border of plain lines, each side with its own width (0 for no line).
 */
public class LineBorder extends MatteBorder {

	public LineBorder(Color color, int top, int left, int bottom, int right) {
		super(top, left, bottom, right, color);
	}
}
