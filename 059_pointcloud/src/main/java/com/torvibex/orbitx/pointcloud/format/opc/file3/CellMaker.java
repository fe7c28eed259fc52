package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;

import java.util.ArrayList;

/**
 * Private class for cleaning points.
 */
final class CellMaker
        implements PointCloudProcessor {

    private Grid3D grid;
    private GridPoint3D origin;
    private int cellsAtSize;
    private int cellSize;
    private byte[] occupiedCells;
    private ArrayList<CloudPoint> cellPoints;

    /**
     * Constructs a CellMaker instance.
     *
     * @param grid3D
     * @param origin3D
     * @param tilePointLimit
     */
    CellMaker(Grid3D grid3D, GridPoint3D origin3D, int tilePointLimit) {
        grid = grid3D;
        origin = origin3D;

        // using 2 ^ 18 cells
        cellsAtSize = 64;
        // 64 cells per axis of 1024 quantized units each cover 65536 units per axis, and 64 * 64 *
        // 64 = 262144 one-byte occupancy flags.
        cellSize = 1024;
        occupiedCells = new byte[cellsAtSize * cellsAtSize * cellsAtSize];
        cellPoints = new ArrayList<>(10000);
    }

    /**
     * Erase current occupied cells, ready for processing a new tile.
     */
    final void clear() {
        // Must run between tiles, otherwise flags left from the previous tile would drop points of
        // the next one.
        for (int n = 0; n < occupiedCells.length; n++) {
            occupiedCells[n] = 0;
        }
        cellPoints.clear();
    }

    /**
     * Implement the PointCloudProcessor interface, accepting points.
     *
     * @param point CloudPoint
     */
    @Override
    public final void processPoint(CloudPoint point) {
        // make quantized coordinate relative to origin
        int originGridX = GeometryWriter.quantizeX(grid, origin, point.getX());
        int originGridY = GeometryWriter.quantizeY(grid, origin, point.getY());
        int originGridZ = GeometryWriter.quantizeZ(grid, origin, point.getZ());

        // remove fraction part, divide by cell size
        int cellX = (originGridX / cellSize);
        // Integer division truncates, e.g. 5000 / 1024 = cell 4; quantized values must lie in
        // 0..65535 so each cell coordinate is 0..63 and the index stays inside occupiedCells.
        int cellY = (originGridY / cellSize);
        int cellZ = (originGridZ / cellSize);

        // get the cell index
        int cellIndex = cellX + (cellY * cellsAtSize) + (cellZ * cellsAtSize * cellsAtSize);

        // if this is an unoccupied cell
        if (occupiedCells[cellIndex] == 0) {
            // mark the cell occupied and save the point
            occupiedCells[cellIndex] = 1;
            // Only the first point reaching a cell is kept and later points in that cell are
            // dropped, so which point survives depends on input order.
            cellPoints.add(point.copy());
        }
    }

    /**
     * Copy points to the supplied list.
     *
     * @param cleanPoints
     */
    final void copyPointsTo(ArrayList<CloudPoint> cleanPoints) {
        cleanPoints.addAll(cellPoints);
    }
}
