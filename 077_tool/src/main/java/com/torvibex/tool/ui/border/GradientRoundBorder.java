/*
 * Computes insets that leave room for an optional title line plus the inner and outer spacing. It
 * paints a rounded rectangle filled from top to bottom with a gradient, an optional outline, and
 * the title in the band above the rectangle. The title height is measured from the sub header font
 * in both places, so the insets and the painting agree.
 */
package com.torvibex.tool.ui.border;

import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitFont;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.Border;

/**
 * A border filling the area of a component with a vertical gradient inside a rounded rectangle,
 * optionally outlined and with a title above the area, like RoundLineBorder.
 */
public class GradientRoundBorder implements Border {

	private float radius;
	/** The gradient colors, from top to bottom */
	private Color top, bottom;
	/** The outline color, or null for no outline */
	private Color lineColor;
	private String title;
	/** Space between the rounded area and the contents */
	private Insets innerSpacing;
	/** Space around the rounded area */
	private Insets outerSpacing;

	public GradientRoundBorder(float radius, Color top, Color bottom, Color lineColor, String title) {
		this(radius, top, bottom, lineColor, title, null, null);
	}

	public GradientRoundBorder(float radius, Color top, Color bottom, Color lineColor, String title,
			Insets innerSpacing, Insets outerSpacing) {
		this.radius = radius;
		this.top = top;
		this.bottom = bottom;
		this.lineColor = lineColor;
		this.title = title;
		// Null spacing means 5 pixels inside the area and none around it.
		this.innerSpacing = innerSpacing != null ? innerSpacing : new Insets(5, 5, 5, 5);
		this.outerSpacing = outerSpacing != null ? outerSpacing : new Insets(0, 0, 0, 0);
	}

	/* The height of the title line, 0 without a title */
	private int titleHeight(Component c) {
		if (title == null) return 0;
		FontMetrics fm = c.getFontMetrics(OrbitFont.getSubHeaderFont());
		// Leaves three pixels above and three below the text, since the title is drawn 3 pixels
		// below the outer top.
		return fm.getAscent() + fm.getDescent() + 6;
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(innerSpacing.top + outerSpacing.top + titleHeight(c), innerSpacing.left + outerSpacing.left,
				innerSpacing.bottom + outerSpacing.bottom, innerSpacing.right + outerSpacing.right);
	}

	@Override
	public boolean isBorderOpaque() {
		// Corners outside the rounded area and the title band are left unpainted, so the border is
		// not opaque.
		return false;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int th = titleHeight(c);
		double ax = x + outerSpacing.left, ay = y + outerSpacing.top + th;
		// Taking one pixel off the width and the height keeps the outline's right and bottom edges
		// inside the component.
		double aw = width - outerSpacing.left - outerSpacing.right - 1;
		double ah = height - outerSpacing.top - outerSpacing.bottom - th - 1;
		RoundRectangle2D area = new RoundRectangle2D.Double(ax, ay, aw, ah, radius, radius);
		// The gradient needs both colors; if either is null, only the outline and the title are
		// painted.
		if (top != null && bottom != null) {
			g2.setPaint(new GradientPaint(0, (float) ay, top, 0, (float) (ay + ah), bottom));
			g2.fill(area);
		}
		if (lineColor != null) {
			g2.setColor(lineColor);
			g2.draw(area);
		}
		if (title != null) {
			g2.setFont(OrbitFont.getSubHeaderFont());
			g2.setColor(OrbitColor.BLACK);
			// Example: with an outer top of 0 and an ascent of 12, the baseline is at y+15, inside
			// the title band; the x position lines up with the left edge of the contents.
			g2.drawString(title, (float) (ax + innerSpacing.left), (float) (y + outerSpacing.top + 3 + g2.getFontMetrics().getAscent()));
		}
		g2.dispose();
	}
}
