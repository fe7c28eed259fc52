/*
 * Paints a solid border in one color with a separate thickness for each side, filling four
 * rectangles sized from the stored insets. The same insets are reported to Swing for layout, so
 * the space reserved matches the painted thickness.
 */
package com.torvibex.orbitx.uif.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class CustomLineBorder implements Border {
    protected Color lineColor;
    protected Insets insets;

    public CustomLineBorder(Color lineColor, int top, int left, int bottom, int right) {
        this.lineColor = lineColor;
        this.insets = new Insets(top, left, bottom, right);
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The previous color is saved and restored so painting after the border keeps its color.
        Color oldColor = g.getColor();
        g.setColor(lineColor);
        g.fillRect(x, y, insets.left, height); // left
        g.fillRect(width - insets.right, y, insets.right, height); // right
        g.fillRect(x, y, width, insets.top); // top
        g.fillRect(0, height - insets.bottom, width, insets.bottom); // bottom
        g.setColor(oldColor);
    }
    public Insets getBorderInsets(Component c) {
        // Returns the stored object itself, so a caller that changes it changes this border.
        return insets;
    }
    public Insets getBorderInsets(Component c, Insets newInsets) {
        // Copies into the caller's object, which lets Swing reuse one Insets instance.
        newInsets.left = insets.left;
        newInsets.right = insets.right;
        newInsets.top = insets.top;
        newInsets.bottom = insets.bottom;
        return newInsets;
    }
    public Color getLineColor() {
        return lineColor;
    }
    public boolean isBorderOpaque() {
        return true;
    }
}
