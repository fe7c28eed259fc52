/*
 * One component is reused to paint every cell. getListCellRendererComponent stores the cell's
 * palette and selection state, and paintComponent then draws the selection background and one box
 * per color.
 */
package com.torvibex.tool.palette;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * List cell renderer showing palettes as rows of color boxes (in combo boxes), gray when
 * disabled.
 */
public class PaletteCellRenderer extends JComponent implements ListCellRenderer<Object> {

	private Palette palette;
	private boolean selected;
	private Color selectionColor;

	public PaletteCellRenderer() {
		setPreferredSize(new Dimension(100, 18));
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
		boolean cellHasFocus) {
		palette = value instanceof Palette ? (Palette) value : null;
		// Index -1 is the closed display area of a combo box, and it is never painted as selected.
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
		if (palette == null || palette.getColorCount() == 0) {
			return;
		}
		int n = palette.getColorCount();
		for (int i = 0; i < n; i++) {
			// The boxes share the width inside a 2-pixel margin by integer division. At width 104
			// with 8 colors they start at 2, 14, 27 and so on. The -1 below leaves a 1-pixel gap
			// between boxes.
			int x0 = 2 + i * (w - 4) / n;
			int x1 = 2 + (i + 1) * (w - 4) / n;
			g.setColor(isEnabled() ? palette.getColorAt(i) : Color.LIGHT_GRAY);
			g.fillRect(x0, 2, x1 - x0 - 1, h - 4);
		}
	}
}
