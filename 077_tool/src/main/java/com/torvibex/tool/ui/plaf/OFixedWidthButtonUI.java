package com.torvibex.tool.ui.plaf;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Round button UI giving all buttons the same width, so a row of tool bar buttons is regular.
 */
public class OFixedWidthButtonUI extends ORoundButtonUI {

	/** The width of the buttons */
	private static final int WIDTH = 30;

	@Override
	public Dimension getPreferredSize(JComponent c) {
		Dimension d = super.getPreferredSize(c);
		return new Dimension(Math.max(WIDTH, d.height), d.height);
	}
}
