package com.torvibex.orbitx.uif.util.chooser;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

/**
 * Color chooser
 */
public final class ColorChooser {

	
	/**
	 * Show the color chooser
	 * @param parent Parent component
	 * @param color Initial color
	 * @return The chosen color, or null if cancelled
	 */
	public static Color chooseColor (JComponent parent, Color color) {
		// Blocks until the modal dialog closes and returns null on cancel. parent must not be
		// null, because it is repainted afterwards.
		Color newColor = JColorChooser.showDialog(parent, "Color Chooser", color);

		parent.repaint();

		return newColor;
	}

}
