/*
 * Reserves a band of fixed height at the bottom of a component and paints it with a vertical
 * gradient from one color to another.
 */
package com.torvibex.tool.ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A border painting a vertical color gradient along the bottom of a component, such as a soft
 * shadow below a tab strip.
 */
public class BottomGradientBorder extends AbstractBorder {

	/** The height of the gradient band */
	private int height;
	/** The color at the top of the band */
	private Color top;
	/** The color at the bottom of the band */
	private Color bottom;

	public BottomGradientBorder(int height, Color top, Color bottom) {
		this.height = height;
		this.top = top;
		this.bottom = bottom;
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		// Only the bottom inset is set, so the contents end above the band.
		insets.set(0, 0, height, 0);
		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int h) {
		// Works on a copy of the graphics, so the paint set here does not leak into later
		// painting.
		Graphics2D g2 = (Graphics2D) g.create();
		// Example: a component 30 high with a 4 pixel band paints from y+26 to y+30.
		int y0 = y + h - height;
		g2.setPaint(new GradientPaint(0, y0, top, 0, y0 + height, bottom));
		g2.fillRect(x, y0, width, height);
		g2.dispose();
	}
}
