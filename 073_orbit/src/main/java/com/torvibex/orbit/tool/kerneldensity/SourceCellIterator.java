package com.torvibex.orbit.tool.kerneldensity;

/**
 * Source cell iterator
 */
final class SourceCellIterator {

    // To what grid it refers
    private SourceGrid grid;
    // Indexes to process
    private int minX, maxX;
    private int minY, maxY;
    // Current indexes
    private int currentX, currentY;

    /**
     * Constructor
     */
    SourceCellIterator(SourceGrid grid) {
        this.grid = grid;
    }

    /**
     * Set the region to iterate
     */
    final void reset(int minX, int maxX, int minY, int maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.currentX = minX;
        this.currentY = minY;
    }

    /**
     * Get cell count of reset
     */
    final int cellCount() {
        // The max indexes are exclusive; e.g. reset(2, 5, 1, 3) gives 3 * 2 = 6 cells.
        return (this.maxX - this.minX) * (this.maxY - this.minY);
    }

    /**
     * Get the next source cell
     */
    final SourceCell next() {
        // Walks row by row with x varying fastest. There is no end check, so callers must call at
        // most cellCount() times. Empty cells come back as null.
        SourceCell sourceCell = this.grid.getCell(this.currentX, this.currentY);
        this.currentX++;
        if (this.currentX >= this.maxX) {
            this.currentX = this.minX;
            this.currentY++;
        }
        return sourceCell;
    }
}
