/*
 * Grid cell index whose natural order is column first, then line.
 */
package com.torvibex.tool.grid;

/**
 * Cell index (column x, line y) in a 2D grid, ordered by column then line.
 */
public final class GridPoint2D implements Comparable<GridPoint2D> {

	/** The cell column. */
	public int x;

	/** The cell line. */
	public int y;

	public GridPoint2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public int compareTo(GridPoint2D gpo) {
		if (x != gpo.x)
			return Integer.compare(x, gpo.x);
		return Integer.compare(y, gpo.y);
	}

}
