/*
 * Swing draws every list or combo cell with this one component. getListCellRendererComponent
 * stores the cell's gradient, selection state and selection color in fields, and paintComponent
 * then draws from them, so the two calls must come in that order.
 */
package com.torvibex.tool.gradient;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * List cell renderer showing gradients (in combo boxes), gray when disabled.
 */
public class GradientCellRenderer extends JComponent implements ListCellRenderer<Object> {

	private Gradient gradient;
	private boolean selected;
	private Color selectionColor;

	public GradientCellRenderer() {
		setPreferredSize(new Dimension(100, 18));
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
		boolean cellHasFocus) {
		gradient = value instanceof Gradient ? (Gradient) value : null;
		// Index -1 is the combo box's own closed display, which is therefore never highlighted.
		selected = isSelected && index >= 0;
		selectionColor = list.getSelectionBackground();
		return this;
	}

	protected void paintComponent(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		if (selected) {
			g.setColor(selectionColor);
			g.fillRect(0, 0, w, h);
		}
		if (isEnabled()) {
			// The gradient sits 2 pixels in from each side; a value that is not a Gradient paints
			// nothing.
			GradientComponent.paintGradient(g, gradient, 2, 2, w - 4, h - 4);
		}
		else if (gradient != null) {
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(2, 2, w - 4, h - 4);
		}
	}
}
