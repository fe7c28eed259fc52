package com.torvibex.app.ext.kerneldensity;

/**
 * An iterator that can iterate through all cells in a distance query.
 * This class is not thread-safe.
 */
final class SourceCellIterator {

	private SourceGrid grid; // calling grid

	/**
	 * Max indices are exclusive. Cells are visited row by row, moving along x first.
	 */
	private int minX; // iteration state (cell indices)
	private int maxX;
	private int minY;
	private int maxY;
	private int curX;
	private int curY;

	// INIT

	/**
	 * Create new iterator for calling grid.
	 * 
	 * @param grid
	 */
	SourceCellIterator(SourceGrid grid) {
		this.grid = grid;
	}

	/**
	 * Reset this iterator to a new range of cells.
	 * 
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 */
	final void reset(int minX, int maxX, int minY, int maxY) {

		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;

		curX = minX;
		curY = minY;
	}

	// ITERATE

	/**
	 * See {@link SourceGrid#initIterator(SourceCellIterator, double, double, double, double)}.
	 * 
	 * @return amount of cells to iterate through
	 */
	final int cellCount() {
		// Product of the exclusive spans. For example, x 2..5 and y 1..3 give 3 * 2 = 6 cells.
		// next must not be called more times than this.
		return (maxX - minX) * (maxY - minY);
	}

	/**
	 * Retrieve next cell.
	 * 
	 * @return next cell.
	 */
	final SourceCell next() {
		// May return null where no point fell into the cell.
		SourceCell cell = grid.getCell(curX, curY);
		curX++;
		if (curX >= maxX) {
			curX = minX;
			curY++;
		}
		return cell;
	}
}
