/*
 * Holds a regular grid of X and Y displacements and shifts a point by the displacement
 * interpolated bilinearly from the grid cell the point lands in. The grid is anchored at
 * originX/originY with fixed cell sizes, and both arrays are row-major with gridWidth values per
 * row. GridCorrectionFile builds instances from disk, and GridCorrectedImage calls doCorrection
 * once per output pixel with image pixel coordinates.
 */
package com.torvibex.orbitx.photo.photo;

public final class GridCorrection
{
    private double originX;

    private double originY;

    private double cellWidth;

    private double cellHeight;

    private double inverseCellWidth;

    private double inverseCellHeight;

    private int gridWidth;

    private int gridHeight;

    private int lastColumn;

    private int lastRow;

    /**
     * Indexed as row * gridWidth + column, and each array must hold at least gridWidth *
     * gridHeight values; the constructor does not check array lengths.
     */
    private float[] gridX;

    private float[] gridY;

    public GridCorrection(double originX,
                          double originY,
                          double cellWidth,
                          double cellHeight,
                          int gridWidth,
                          int gridHeight,
                          float[] gridX,
                          float[] gridY)
    {
        // Only the grid dimensions are validated; a zero cell size makes the inverse below
        // infinite.
        if(gridWidth <= 0)
            throw new IllegalArgumentException("GridCorrection : Invalid grid width " +
                                               gridWidth);
        if(gridHeight <= 0)
            throw new IllegalArgumentException("GridCorrection : Invalid grid height " +
                                               gridHeight);

        this.originX = originX;
        this.originY = originY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;

        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;

        this.gridX = gridX;
        this.gridY = gridY;

        // Cached for the neighbor clamping in doCorrection.
        lastColumn = this.gridWidth - 1;
        lastRow = this.gridHeight - 1;

        // Storing the inverses lets doCorrection multiply instead of divide for every pixel.
        inverseCellWidth = 1.0 / cellWidth;
        inverseCellHeight = 1.0 / cellHeight;
    }

    public final double getOriginX()
    {
        return originX;
    }

    public final double getOriginY()
    {
        return originY;
    }

    public final double getCellWidth()
    {
        return cellWidth;
    }

    public final double getCellHeight()
    {
        return cellHeight;
    }

    public final int getGridWidth()
    {
        return gridWidth;
    }

    public final int getGridHeight()
    {
        return gridHeight;
    }

    public final float[] getGridX()
    {
        return gridX;
    }

    public final float[] getGridY()
    {
        return gridY;
    }

    public final void doCorrection(BufferPixelPosition pos)
    {
        //
        // Get the cell containing the pixel.
        //

        double cx = (pos.fx - originX) * inverseCellWidth;
        // The sign is tested before the cast because truncation toward zero would put -0.5 into
        // cell 0. Points before the origin, or at gridWidth cells or beyond, are left unchanged.
        if(cx < 0)
            return;
        int x = (int)cx;
        if(x >= gridWidth)
            return;

        double cy = (pos.fy - originY) * inverseCellHeight;
        if(cy < 0)
            return;
        int y = (int)cy;
        if(y >= gridHeight)
            return;

        //
        // Interpolate the delta to apply to the pixel.
        //

        // Coordinates of the neighbors of the cell.

        int x2 = x + 1;
        // On the last column or row the neighbor is clamped to the same node, so the displacement
        // stays constant across that final cell instead of reading past the grid.
        if(x2 > lastColumn)
            x2 = lastColumn;

        int y2 = y + 1;
        if(y2 > lastRow)
            y2 = lastRow;

        // Read the cells.
        // Cell corners are : c1 at (x, y), c2 at (x2, y),
        // c3 at (x2, y2) and c4 at (x, y2).

        double dx1 = gridX[y * gridWidth + x];
        double dx2 = gridX[y * gridWidth + x2];
        double dx3 = gridX[y2 * gridWidth + x2];
        double dx4 = gridX[y2 * gridWidth + x];

        double dy1 = gridY[y * gridWidth + x];
        double dy2 = gridY[y * gridWidth + x2];
        double dy3 = gridY[y2 * gridWidth + x2];
        double dy4 = gridY[y2 * gridWidth + x];

        // Compute the weight to apply to each corner.

        double wx = cx - x;
        double wy = cy - y;

        double iwx = 1.0 - wx;
        double iwy = 1.0 - wy;

        double c1w = iwx * iwy;
        double c2w = wx * iwy;
        double c3w = wx * wy;
        double c4w = iwx * wy;

        // Interpolate.

        double disx = (dx1 * c1w) + (dx2 * c2w) + (dx3 * c3w) + (dx4 * c4w);
        double disy = (dy1 * c1w) + (dy2 * c2w) + (dy3 * c3w) + (dy4 * c4w);

        // Correct the pixel.

        pos.fx += disx;
        pos.fy += disy;
    }
}
