/*
 * Places visible components into a grid cell by cell, with cell i going to row i / columns and
 * column i % columns. sizes derives column widths and row heights from the component sizes, and
 * layoutSize sums them with the gaps and both sets of insets. layoutContainer then walks the grid
 * and sets each component within its cell.
 */
package com.torvibex.tool.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;

/**
 * Lays out the components of a container in a table with a fixed number of columns, filled row by
 * row in the order the components were added. Each column is as wide as its widest component and
 * each row as high as its highest component; the components keep their preferred size, left
 * aligned and vertically centered in their cell.
 */
public class TableLayout implements LayoutManager2 {

	/** The number of columns */
	private int columns;
	/** The space around the table */
	private Insets insets;
	/** The horizontal gap between columns */
	private int hgap;
	/** The vertical gap between rows */
	private int vgap;

	/** Create a table with a gap of 5 between the cells */
	public TableLayout(int columns) {
		this(columns, 5);
	}

	/** Create a table with the given gap between the cells */
	public TableLayout(int columns, int gap) {
		this(columns, new Insets(0, 0, 0, 0), gap, gap);
	}

	/**
	 * @param columns the number of columns
	 * @param insets the space around the table
	 * @param hgap the horizontal gap between columns
	 * @param vgap the vertical gap between rows
	 */
	public TableLayout(int columns, Insets insets, int hgap, int vgap) {
		// At least one column, so the row count and the cell index arithmetic never divide by
		// zero.
		this.columns = Math.max(1, columns);
		this.insets = insets;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/**
	 * @return for the component, whether it fills the width and the height of its cell
	 */
	boolean[] getFill(Component c) {
		// Returns no fill for any component, so layoutContainer keeps preferred sizes; a subclass
		// in this package can override it per component.
		return new boolean[] { false, false };
	}

	/* The visible components in table order */
	private Component[] cells(Container parent) {
		ArrayList<Component> list = new ArrayList<Component>();
		// Invisible components take no cell, so the ones after them move up.
		for (Component c : parent.getComponents()) if (c.isVisible()) list.add(c);
		return list.toArray(new Component[0]);
	}

	/* Column widths and row heights for the preferred or minimum sizes */
	private int[][] sizes(Component[] cells, boolean preferred) {
		int[] widths = new int[columns];
		// Rounds up to whole rows: 7 cells in 3 columns give (7 + 2) / 3 = 3 rows, the last
		// holding one cell.
		int[] heights = new int[(cells.length + columns - 1) / columns];
		for (int i = 0; i < cells.length; i++) {
			Dimension d = preferred ? cells[i].getPreferredSize() : cells[i].getMinimumSize();
			widths[i % columns] = Math.max(widths[i % columns], d.width);
			heights[i / columns] = Math.max(heights[i / columns], d.height);
		}
		return new int[][] { widths, heights };
	}

	/* Size of the container for the preferred or minimum sizes */
	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int[][] s = sizes(cells(parent), preferred);
			Insets in = parent.getInsets();
			// The column gaps are counted for all columns, even those with no component and so a
			// width of 0.
			int w = in.left + in.right + insets.left + insets.right + hgap * (s[0].length - 1);
			// Clamped so that an empty container, with no rows, gets no negative gap.
			int h = in.top + in.bottom + insets.top + insets.bottom + vgap * Math.max(0, s[1].length - 1);
			for (int v : s[0]) w += v;
			for (int v : s[1]) h += v;
			return new Dimension(w, h);
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Component[] cells = cells(parent);
			int[][] s = sizes(cells, true);
			int[] widths = s[0];
			// The last column holding a width filling component gets the width left over
			int fillColumn = -1;
			for (int i = 0; i < cells.length; i++) if (getFill(cells[i])[0]) fillColumn = Math.max(fillColumn, i % columns);
			// Only extra space is added; a container narrower than preferred leaves the widths
			// unchanged.
			if (fillColumn >= 0) widths[fillColumn] += Math.max(0, parent.getWidth() - preferredLayoutSize(parent).width);
			Insets in = parent.getInsets();
			int y = in.top + insets.top;
			for (int row = 0; row < s[1].length; row++) {
				int x = in.left + insets.left;
				int h = s[1][row];
				// The cell index bound stops the last row where the components run out.
				for (int col = 0; col < columns && row * columns + col < cells.length; col++) {
					Component c = cells[row * columns + col];
					Dimension d = c.getPreferredSize();
					boolean[] fill = getFill(c);
					int cw = fill[0] ? widths[col] : Math.min(d.width, widths[col]);
					int ch = fill[1] ? h : Math.min(d.height, h);
					// Vertical centering uses integer division: row height 30 and component height
					// 21 give an offset of 4.
					c.setBounds(x, y + (h - ch) / 2, cw, ch);
					// Advances by the column width, not the component's, so columns stay aligned
					// across rows.
					x += widths[col] + hgap;
				}
				y += h + vgap;
			}
		}
	}

	/**
	 * Constraints are ignored, so the order of addition alone decides the cell.
	 */
	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target) {
	}
}
