package com.torvibex.app.ext.feature_detection.rooftops;

import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Square cells indexed relative to the origin; cell (i, j) is centered at origin + (i, j) *
 * cellSize.
 */
public class Grid2D {

    /**
     * The grid origin, the size of a cell and the cells of the grid.
     */
    private Coord2dDouble origin;
    private double cellSize;
    private List<GridCell> cells;

    /**
     * Create a new grid around the given coordinate with a single root cell.
     */
    public Grid2D(Coordinate coord, double cellSize) {
        origin = new Coord2dDouble(coord.getX(), coord.getY());
        this.cellSize = cellSize;

        //iniatialises the grid
        this.cells = new ArrayList<GridCell>();
        // Bounds reach half a cell each way, so the cell is cellSize wide.
        GridCell root = new GridCell(0,0,SpatialBounds.fromCoordinate
                (origin, 0.5*cellSize, 0.5*cellSize,0.0));
        this.cells.add(root);
    }

    /**
     * Returns a grid made of one point per cell in the form of a list of coordinates
     */
    protected List<Coord3dDouble> getGrid() {
        List<Coord3dDouble> coords = new ArrayList<Coord3dDouble>();
        for(GridCell cell : cells)
            coords.add(new Coord3dDouble(cell.getCenterX(), cell.getCenterY(), 0.0));
        return coords;
    }



    /**
     * return true if all cells have been poped
     */
    protected boolean allScanned() {
        for(GridCell cell : cells) {
            if (!cell.isScanned())
                return false;
        }
        return true;
    }


    /**
     * Grows a grid from the origin and returns the cells that hold a cluster of points.
     * Each cell keeps the cluster, taken among the points no further than
     * z_dist_below_user_coord below the origin, closest to the cluster of its parent cell.
     * The cell size is set by grid_cell_size.
     */
    protected static List<GridCell> clusterRooftop(Coord3dDouble origin, Detector detector) {
        double gridCellSize = detector.detector.params._gridCellSize;
        double clusterDist = detector.detector.params._clusterDist;
        int clusterN = detector.detector.params._clusterN;
        double zDistBelowUserCoord = detector.detector.params._zDistBelowUserCoord;

        //initialise grid
        Grid2D grid = new Grid2D(origin, gridCellSize);
        // Replaces the constructor's root with a fresh list; the root is rebuilt below with the
        // same bounds.
        grid.cells = new ArrayList<GridCell>();

        //growing a discover grid that will contain every cell under the rooftop
        GridCell rootCell = new GridCell(0,0,SpatialBounds.fromCoordinate
                (origin, gridCellSize*0.5, gridCellSize*0.5,0.0));
        grid.cells.add(rootCell);

        //getting all morePointsCoord around the origin point
        List<Coord3dDouble> pointsAroundOrigin = detector.getCoordinates(rootCell.getBounds());
        // The z clip is always taken relative to the user's origin, not the parent cell, so every
        // cell is judged against the same height.
        List<Coord3dDouble> clippedZ_dist_below = Utils.clipCoordinatesZ
                (pointsAroundOrigin, origin, zDistBelowUserCoord);
        List<List<Coord3dDouble>> clusters = Utils.clusterCoordinates
                (clippedZ_dist_below, clusterDist, clusterN);

        //choosing the cluster closest to origin
        List<Coord3dDouble> closestCluster = Utils.getClosestCluster(Arrays.asList(new Coord3dDouble[]{origin}),
                clusters, clusterDist, clusterN);

        if (closestCluster == null || closestCluster.isEmpty())
            return new ArrayList<GridCell>();

        //adding the first coord to the result map
        rootCell.addClusterCoords(closestCluster, detector);
        rootCell.setScanned();
        grid.expandFrom(rootCell);

        //while there is unscanned cell, ie until all cell are poped
        while (!grid.allScanned() && !detector.detector.monitorStopOrCancel()) {
            GridCell cell = grid.nextUnscannedCell();

            if (cell == null)
                break;

            //getting all morePointsCoord around that cell point
            pointsAroundOrigin = detector.getCoordinates(cell.getBounds());
            clippedZ_dist_below = Utils.clipCoordinatesZ
                    (pointsAroundOrigin, origin, zDistBelowUserCoord);
            clusters = Utils.clusterCoordinates
                    (clippedZ_dist_below, clusterDist, clusterN);

            //choosing the cluster closest to the parent's cluster
            closestCluster = Utils.getClosestCluster(cell.parent.clusterCoords,
                    clusters, clusterDist, clusterN);

            //adding this coord to the result map
            cell.setScanned();

            if (closestCluster == null || closestCluster.isEmpty())
                continue;

            cell.addClusterCoords(closestCluster, detector);
            grid.expandFrom(cell);
        }


        List<GridCell> scannedCells = new ArrayList<GridCell>();
        for(GridCell cell : grid.cells)
            if (cell.clusterCoords != null)
                scannedCells.add(cell);

        return scannedCells;
    }


    /**
     * Returns the first cell that has not been scanned yet, or null if there is none.
     */
    private GridCell nextUnscannedCell() {
        for(GridCell cell : cells)
            if (!cell.isScanned())
                return cell;

        return null;
    }


    /**
     * Add element to cells around the adding cell if they haven't been found before.
     */
    private void expandFrom(GridCell parentCell) {
        //right of parentCell
        if (!containsCell(parentCell.indexX + 1, parentCell.indexY)) {
            GridCell childCell = newCell(parentCell.indexX + 1, parentCell.indexY);
            childCell.addParent(parentCell);

            cells.add(childCell);
        }

        //left of parentCell
        if (!containsCell(parentCell.indexX - 1, parentCell.indexY)) {
            GridCell childCell = newCell(parentCell.indexX - 1, parentCell.indexY);
            childCell.addParent(parentCell);

            cells.add(childCell);
        }

        //top of parentCell
        if (!containsCell(parentCell.indexX, parentCell.indexY + 1)) {
            GridCell childCell = newCell(parentCell.indexX, parentCell.indexY + 1);
            childCell.addParent(parentCell);

            cells.add(childCell);
        }

        //bottom of parentCell
        if (!containsCell(parentCell.indexX, parentCell.indexY - 1)) {
            GridCell childCell = newCell(parentCell.indexX, parentCell.indexY - 1);
            childCell.addParent(parentCell);

            cells.add(childCell);
        }
    }

    /**
     * return true if a cell with given indexX and indexY is already in the list
     */
    private boolean containsCell(int indexX, int indexY) {
        for(GridCell cell : cells) {
            if (cell.indexX == indexX && cell.indexY == indexY) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns a new cell with point in the center of that cell
     */
    private GridCell newCell(int cellIndexX, int cellIndexY) {
        double centerX = origin.getX() + cellIndexX*cellSize;
        double centerY = origin.getY() + cellIndexY*cellSize;
        Coord2dDouble coord = new Coord2dDouble(centerX, centerY);
        GridCell cell = new GridCell(cellIndexX, cellIndexY, SpatialBounds.fromCoordinate
                (coord, 0.5*cellSize, 0.5*cellSize, 0.0));
        return cell;
    }

    /**
        The gird cell is a coord with an associated square of the size of the grid's
        cell size.
        The coordinates in each grid cell are stored in the cluster coord.
     */
    static class GridCell {
        int indexX, indexY; //coordinates of this cell in the grid system;
        /**
         * Null for the root cell.
         */
        GridCell parent; //the pointer to the parent cell.
        private SpatialBounds bounds;
        private boolean scanned;
        /**
         * Stays null until a cluster is set; clusterRooftop uses null as "no cluster".
         */
        List<Coord3dDouble> clusterCoords;

        public GridCell(int indexX, int indexY, SpatialBounds bounds) {
            this.indexX = indexX;
            this.indexY = indexY;
            this.bounds = bounds;
            this.scanned = false;
        }

        /**
         * Return the x of the center of this cell
         */
        protected double getCenterX() {
            return bounds.getCenterX();
        }

        protected double getCenterY() {
            return bounds.getCenterY();
        }

        /**
         * called once a cell has been poped by the search
         */
        protected void setScanned() {
            this.scanned = true;
        }

        /**
         * return the scanned value
         */
        protected boolean isScanned() { return scanned; }

        /**
         * Return the bounds of this grid cell
         */
        protected SpatialBounds getBounds() {
            return bounds;
        }

        /**
         * set the geom cluster to the provided one and in
         * intermediate results if a detector is provided
         */
        protected void addClusterCoords(List<Coord3dDouble> clusterCoords, Detector detector) {
            this.clusterCoords = clusterCoords;

            if (detector != null) {
                SpatialBounds bounds = PointsUtils.getBounds(clusterCoords);

                if (bounds.isValid())
                    detector.addIntermediate(bounds.getCenter3D());
            }
        }

        /**
         * Add a parent to this cell
         */
        protected void addParent(GridCell parent) {
            this.parent = parent;
        }
    }
}
