package com.torvibex.orbit.core.coordinate.system.grid;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * Definition of a grid for use by {@link GridCorrection} and {@link GridShiftTable}.
 */

public final class GridDefinition {

    /** The grid origin. */
    private double originX;
    private double originY;

    /** The grid cell width and height. */
    private double resolutionX;
    private double resolutionY;

    /** Number of points of the grid columns and rows. */
    private int columnCount;
    /**
     * Counts are of grid points, so a row of columnCount points spans columnCount - 1 cells.
     */
    private int rowCount;
    private int cellCount;

    /**
     * Create a new {@link GridDefinition}.
     *
     * @param originX the x origin of the grid
     * @param originY the y origin of the grid
     * @param resolutionX the resolution of the grid
     * @param resolutionY the resolution of the grid
     * @param columnCount the number of points of the grid columns
     * @param rowCount the number of points of the grid rows
     */

    public GridDefinition(
            double originX,
            double originY,
            double resolutionX,
            double resolutionY,
            int columnCount,
            int rowCount) {

        this.originX = originX;
        this.originY = originY;
        this.resolutionX = resolutionX;
        this.resolutionY = resolutionY;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        // This is an int product, so counts whose product exceeds Integer.MAX_VALUE wrap.
        this.cellCount = columnCount * rowCount;
    }

    /**
     * @return the grid cell width
     */

    public final double getCellWidth() {
        return resolutionX;
    }

    /**
     * @return the grid cell height
     */

    public final double getCellHeight() {
        return resolutionY;
    }

    /**
     * Get cell index x for point
     * Note: value may refer to an invalid grid position.
     *
     * @param coordinate the coordinate
     * @return the cell index
     */

    public final int getPointCellIndexX(Coordinate coordinate) {
        double v = (coordinate.getX() - originX) / resolutionX;
        // Floor, not truncation, so points below the origin get negative indices. With origin 10
        // and resolution 2, x 9 gives -0.5 and index -1, where a plain cast would give 0. NaN
        // casts to 0, and values beyond int range clamp to the int limits.
        return (int) Math.floor(v);
    }

    /**
     * Get cell index x for value
     * Note: value may refer to an invalid grid position.
     *
     * @param v the floating-point value
     * @return the cell index
     */

    public final int getCellIndexX(double v) {
        double cellIndex = (v - originX) / resolutionX;
        // Same computation as getPointCellIndexX, for a bare value.
        return (int) Math.floor(cellIndex);
    }

    /**
     * Get cell index y for point
     * Note: value may refer to an invalid grid position.
     *
     * @param coordinate the coordinate
     * @return the cell index
     */

    public final int getPointCellIndexY(Coordinate coordinate) {
        double v = (coordinate.getY() - originY) / resolutionY;
        return (int) Math.floor(v);
    }

    /**
     * Get cell index y for value
     * Note: value may refer to an invalid grid position.
     *
     * @param v the floating-point value
     * @return the cell index
     */

    public final int getCellIndexY(double v) {
        double cellIndex = (v - originY) / resolutionY;
        return (int) Math.floor(cellIndex);
    }

    /**
     * Get position x of the origin corner of a cell.
     *
     * @param cellIndexX cell index for x
     * @param cellIndexY cell index for y
     * @return the position value
     */

    public final double getCellPositionX(int cellIndexX, int cellIndexY) {
        // The grid is axis-aligned, so x depends only on cellIndexX and cellIndexY is ignored.
        return originX + cellIndexX * resolutionX;
    }

    /**
     * Get position y of the origin corner of a cell.
     *
     * @param cellIndexX cell index for x
     * @param cellIndexY cell index for y
     * @return the position value
     */

    public final double getCellPositionY(int cellIndexX, int cellIndexY) {
        return originY + cellIndexY * resolutionY;
    }

    /**
     * Get the fractional position of a coordinate in grid cell, x component.
     *
     * @param value the coordinate value
     * @param cellIndex the grid cell index
     * @return the fractional value
     */

    public final double getCellFractionX(double value, int cellIndex) {
        // Example: origin 10, resolution 2, value 13.5 and cellIndex 1 give (13.5 - 10 - 2) / 2 =
        // 0.75. The result is in [0, 1) when cellIndex comes from getCellIndexX.
        return (value - originX - cellIndex * resolutionX) / resolutionX;
    }

    /**
     * Get the fractional position of a coordinate in grid cell, y component.
     *
     * @param value the coordinate value
     * @param cellIndex the grid cell index
     * @return the fractional value
     */

    public final double getCellFractionY(double value, int cellIndex) {
        return (value - originY - cellIndex * resolutionY) / resolutionY;
    }

    /**
     * @return the number of points of the grid columns
     */

    public final int getCellCountX() {
        return columnCount;
    }

    /**
     * @return the number of points of the grid rows
     */

    public final int getCellCountY() {
        return rowCount;
    }

    /**
     * @return the number of points of the grid
     */

    public final int getCellCount() {
        return cellCount;
    }

    /**
     * Get a valid grid cell index. If point is invalid return -1.
     *
     * @param cellIndexX cell index for x
     * @param cellIndexY cell index for y
     * @return valid cell index, is -1 if point is invalid
     */

    public final int getValidIndex(int cellIndexX, int cellIndexY) {
        // Bounds are checked before the multiply, so a non-negative result is always a position
        // inside the point array.
        if (cellIndexX < 0)
            return -1;
        if (cellIndexX >= columnCount)
            return -1;
        if (cellIndexY < 0)
            return -1;
        if (cellIndexY >= rowCount)
            return -1;
        // Row-major order: with columnCount 4, column 2 of row 3 is 3 * 4 + 2 = 14.
        return cellIndexY * columnCount + cellIndexX;
    }
}
