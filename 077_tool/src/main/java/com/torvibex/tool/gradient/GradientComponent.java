/*
 * Displays one fixed gradient filling the component, and provides the column-by-column painter
 * that GradientCellRenderer also uses.
 */
package com.torvibex.tool.gradient;

import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A component showing a gradient from left to right.
 */
public class GradientComponent extends JComponent {

	private Gradient gradient;

	/**
	 * @param width preferred width
	 * @param height preferred height
	 */
	public GradientComponent(int width, int height, Gradient gradient) {
		this.gradient = gradient;
		setPreferredSize(new Dimension(width, height));
	}

	protected void paintComponent(Graphics g) {
		paintGradient(g, gradient, 0, 0, getWidth(), getHeight());
	}

	/* Paint a gradient from left to right over a rectangle */
	static void paintGradient(Graphics g, Gradient gradient, int x, int y, int width, int height) {
		if (gradient == null) {
			return;
		}
		for (int i = 0; i < width; i++) {
			// Each pixel column gets position i/(width-1), so the first column is at 0 and the
			// last at 1; width 101 puts column 50 at 0.5. Width 1 uses 0, and a width of 0 or less
			// draws nothing.
			g.setColor(gradient.getColor(width > 1 ? i / (double) (width - 1) : 0.0));
			g.drawLine(x + i, y, x + i, y + height - 1);
		}
	}
}
