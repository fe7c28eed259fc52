/*
 * Thins a tile's points by sorting them into a sparse 64 × 64 × 64 grid of cubes, each 1024 local
 * units wide, and replacing each occupied cube with one weighted-average point. Callers run
 * allocateCells first, then readPoints, which streams the tile's points back into processPoint,
 * and finally collectMergedPoints to gather the results. The cells array is shared state that is
 * filled lazily one axis level at a time, so only occupied slabs, columns and cells use memory. An
 * optional cell-X filter limits the work to one X slab of cells.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;

import java.util.ArrayList;

/**
 * Creates merged cells at a coarse level.
 */

final class CellMaker implements PointCloudProcessor
{
    /**
     * The grid.
     */

    private Grid3D grid;

    /**
     * The tile index.
     */

    private TileIndexRecord tileIndex;

    /**
     * The cells.
     */

    private Cell[][][] cells;

    /**
     * Cells per axis.
     */

    private int cellsPerAxis;

    /**
     * Cell size.
     */

    private int cellSize;

    /**
     * -1 to ignore, otherwise a cell X to filter.
     */

    private int filterCellX;

    /**
     * Constructor.
     *
     * @param grid The grid.
     * @param tileIndex The tile index.
     * @param mergeDepth The merge depth (unused).
     */

    CellMaker(Grid3D grid, TileIndexRecord tileIndex,
        int mergeDepth)
    {
        this.grid = grid;
        this.tileIndex = tileIndex;
        // Together these fix the grid: indexes stay inside the 64-slot arrays only for local
        // coordinates from 0 up to 65535 (64 × 1024).
        cellsPerAxis = 64;
        cellSize = 1024;
        // -1 disables the filter by default; processPoint only filters when filterCellX is 0 or
        // more.
        this.filterCellX = -1;
    }

    /**
     * Sets a cell X filter.
     * to -1 to ignore the filter, otherwise to a cell X to filter for.
     *
     * @param filterCellX The cell X filter.
     */

    final void setFilterCellX(int filterCellX)
    {
        this.filterCellX = filterCellX;
    }

    @Override
    public final void processPoint(CloudPoint point)
    {
        // Coordinates are converted to tile-local values through the grid and tile index held by
        // this object before they are placed in cells.
        int x = TileRecord.localX(grid, tileIndex, point.getX());
        int y = TileRecord.localY(grid, tileIndex, point.getY());
        int z = TileRecord.localZ(grid, tileIndex, point.getZ());

        // Integer division picks the cell; for example local x = 5000 gives cellX = 4, because 4 ×
        // 1024 = 4096 ≤ 5000 < 5120.
        int cellX = x / cellSize;
        int cellY = y / cellSize;
        int cellZ = z / cellSize;

        //If the cell X filter is on, only add the point if it has a matching cell X.

        if(filterCellX >= 0)
            if(cellX != filterCellX)
                return;

        // The filter runs before any allocation, so rejected points create no cells. Each array
        // level is allocated only when first reached, which needs allocateCells to have run,
        // otherwise cells itself is null.
        if(cells[cellX] == null)
            cells[cellX] = new Cell[cellsPerAxis][];

        if(cells[cellX][cellY] == null)
            cells[cellX][cellY] = new Cell[cellsPerAxis];

        if(cells[cellX][cellY][cellZ] == null)
            cells[cellX][cellY][cellZ] = new Cell();

        Cell cell;

        cell = cells[cellX][cellY][cellZ];
        // The cell keeps the result of point.copy() rather than the object passed in.
        cell.points.add(point.copy());

    }

    final void readPoints(OPCReader reader, TileIndexRecord tileIndexRecord) throws Exception
    {
        // Feeds the tile's points, from index 0 for getPointCount() points, back into
        // processPoint, because this object is passed as the processor.
        TileRecord.processPoints(reader, new ReadRequest(), tileIndexRecord, 0L, tileIndexRecord.getPointCount(), this);
    }

    final void allocateCells()
    {
        // Only the outer X level is created here; calling it again discards the cells of an
        // earlier pass, so it must run before readPoints.
        cells = new Cell[cellsPerAxis][][];
    }

    final void collectMergedPoints(ArrayList<CloudPoint> points)
    {
        int x;
        int y;
        int z;

        // Walks cells in X, then Y, then Z order and appends one merged point per occupied cell to
        // the caller's list, which is not cleared first.
        for(x = 0; x < cellsPerAxis; x++)
        {
            if (cells[x] != null)
            {
                for (y = 0; y < cellsPerAxis; y++)
                {
                    if (cells[x][y] != null)
                    {
                        for (z = 0; z < cellsPerAxis; z++)
                        {
                            if (cells[x][y][z] != null)
                            {
                                CloudPoint point;

                                point = mergePoints(cells[x][y][z]);

                                if (point != null)
                                    points.add(point);

                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Merges points.
     *
     * @param cell The cell.
     * @return The merged point.
     */

    private CloudPoint mergePoints(Cell cell)
    {

        CloudPoint merged;

        CloudPoint pBase;
        CloudPoint p;

        double baseWX;
        double baseWY;
        double baseWZ;

        double x;
        double y;
        double z;

        long r;
        long g;
        long b;
        long intensity;
        int w;

        long weight;

        // An empty cell yields null, which collectMergedPoints skips; a single point is returned
        // as is, keeping its own weight.
        if(cell.points.size() == 0)
            return null;
        else if(cell.points.size() == 1)
            merged = cell.points.get(0);
        else
        {
            // Positions are summed as offsets from the first point, which keeps the running sums
            // small in magnitude.
            pBase = cell.points.get(0);

            baseWX = pBase.getX();
            baseWY = pBase.getY();
            baseWZ = pBase.getZ();

            x = 0;
            y = 0;
            z = 0;
            r = 0;
            g = 0;
            b = 0;
            intensity = 0;
            weight = 0;

            for(int i = 0; i < cell.points.size(); i++)
            {
                p = cell.points.get(i);

                // Weights of zero or below count as 1, so every point contributes and the divisor
                // is at least the number of points.
                w = p.getWeight();
                if(w <= 0)
                    w = 1;

                x += (p.getX() - baseWX) * w;
                y += (p.getY() - baseWY) * w;
                z += (p.getZ() - baseWZ) * w;

                // Red, green and blue are taken from bits 16–23, 8–15 and 0–7 of the color and
                // averaged separately.
                r += ((p.getColor() >> 16) & 0xFF) * w;
                g += ((p.getColor() >> 8) & 0xFF) * w;
                b += (p.getColor() & 0xFF) * w;

                intensity += p.getIntensity() * w;

                weight += w;
            }

            // Example: points at x = 1000 (weight 1) and x = 1002 (weight 3) give a sum of 0 + 2 ×
            // 3 = 6 over weight 4, so x = 1000 + 1.5 = 1001.5.
            x = baseWX + x / weight;
            y = baseWY + y / weight;
            z = baseWZ + z / weight;

            // Integer division truncates; red 255 at weight 1 and red 0 at weight 3 average to 255
            // / 4 = 63.
            r = (r / weight) & 0xFF;
            g = (g / weight) & 0xFF;
            b = (b / weight) & 0xFF;

            intensity = (intensity / weight) & 0xFFFF;

            // The summed weight becomes the merged point's weight and is clamped to the int
            // maximum before the cast.
            if (weight > 0x7FFFFFFF)
                weight = 0x7FFFFFFF;

            // The channels are packed back into one int color with red in the high byte.
            merged = CloudPoint.create(0L, x, y, z, (int)((r << 16) | (g << 8) | b), (int)intensity);
            merged.setWeight((int)weight);
        }
        return merged;
    }

    /**
     * A cell.
     */

    private final static class Cell
    {
        /**
         * The points.
         */

        private ArrayList<CloudPoint> points;

        /**
         * Constructor.
         */

        private Cell()
        {
            this.points = new ArrayList<CloudPoint>();
        }
    }

}
