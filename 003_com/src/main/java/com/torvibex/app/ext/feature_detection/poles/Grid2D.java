/*
 * Splits a rectangular bounds into square cells of side cellSize, keeps only the cells that
 * overlap the optional area, and passes each kept cell to the detector through Cell.scan. The
 * cells are built once in the constructor and held as cells[row][column], with rows stepping in Y
 * and columns in X from the bounds' minimum corner; skipped cells stay null. Both scan methods
 * walk that array row by row, share a progress budget with the detector's monitor, stop when the
 * monitor reports stop or cancel, and, given an anchor point, scan only the cells whose bounds
 * contain it.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Grid2D {
    
    private SpatialBounds bounds;
    private double cellSize;
    /**
     * Fraction of cellSize used as each kept cell's margin: overlap 0.1 with cellSize 10 passes a
     * margin of 1 to extendMargin, and 0 leaves cells edge to edge.
     */
    private double overlap;
    /**
     * Stays null when the bounds are null or invalid; otherwise cells outside the area are null
     * entries.
     */
    private Cell[][] cells;
    private SpatialArea area;
    
    public Grid2D(SpatialArea area, SpatialBounds bounds, double cellSize){
        this(area, bounds, cellSize, 0.);
    }
    
    public Grid2D(SpatialArea area, SpatialBounds bounds, double cellSize, 
            double overlap){
        this.area = area;
        this.bounds = bounds;
        this.cellSize = cellSize;
        this.overlap = overlap;
        buildCells();
    }

    private void buildCells() {
        if(bounds == null || bounds.isInvalid()) return;
        // Rounding up covers the whole extent: an X size of 25 with cellSize 10 gives 3 columns,
        // the last spanning 20 to 30, past the bounds' maximum.
        int numCols = (int)Math.ceil(bounds.getSizeX() / cellSize);
        int numRows = (int)Math.ceil(bounds.getSizeY() / cellSize);
        cells = new Cell[numRows][numCols];
        SpatialBounds cellBounds;
        for(int i=0; i<numRows; i++){
            for(int j=0; j<numCols; j++){
                cellBounds = SpatialBounds.fromXY(
                        bounds.getMinX() + j * cellSize, 
                        bounds.getMinY() + i * cellSize,
                        bounds.getMinX() + (j+1) * cellSize,
                        bounds.getMinY() + (i+1) * cellSize);
                // The overlap test uses the cell before its margin is added, so a cell whose
                // margin alone would reach the area is still skipped.
                if(area != null && !area.hasOverlap(cellBounds)) continue;
                cellBounds.extendMargin(overlap * cellSize, false);
                cells[i][j] = new Cell(cellBounds);
            }
        }
    }

    /**
     * Counts array slots, rows times the first row's length, so the null slots of skipped cells
     * are included.
     */
    protected int getNumCells() {
        if(cells == null || cells.length == 0) return 0;
        return cells.length * cells[0].length;
    }

    protected void scanFromTrajectory(PoleDetector detector, 
            SpatialLine trajectory, Coord3dDouble anchorPoint,
            List<String> processes, double progress) {
        if(cells == null) return;
        // Progress is split evenly over rows and then over each row's columns: progress 1 with 4
        // rows of 5 columns gives steps of 0.05, reported before every column but the first.
        double rowWork = progress / (1. * cells.length);
        double colWork;
        for(int i=0; i<cells.length; i++){
            if(detector.monitorStopOrCancel()) break;
            colWork = rowWork / cells[i].length;
            for(int j=0; j<cells[i].length; j++){
                if(j > 0) detector.updateMonitorBy(colWork);
                if(detector.monitorStopOrCancel()) break;
                if(cells[i][j] == null) continue;
                // The trajectory coordinate of the cell center is computed for every non-null
                // cell, even when an anchor point is set and the cell does not contain it.
                Coord3dDouble cellCoordinate = Utils.getTrajectoryCoordinate(
                        trajectory, cells[i][j].getBounds2D().getCenter3D());
                if(anchorPoint == null)
                    cells[i][j].scan(area, detector, cellCoordinate,
                            null, null, null, null);
                else {
                    // With overlap, neighbouring cells can each contain the anchor point, and
                    // every such cell is scanned.
                    if(cells[i][j].contains(anchorPoint)){
                        cells[i][j].scan(area, detector, cellCoordinate,
                            anchorPoint, processes, null, null);
                    }
                }
            }
        }
    }

    /**
     * Monitoring is skipped when progress is 0. Without an anchor, every non-null cell is scanned
     * and false is returned; with one, the result of the first containing cell in row order is
     * returned at once, or false if none contains it.
     */
    protected boolean scan(PoleDetector detector, SeedPoint anchorPoint, 
            List<String> processes, double progress,
            Map<String, Object> parameters) {
        boolean isMonitored = progress != 0.;
        if(cells == null) return false;
        double colWork = progress / (1. * cells.length);
        for(int i=0; i<cells.length; i++){
            if(isMonitored && i > 0) detector.updateMonitorBy(colWork);
            if(isMonitored && detector.monitorStopOrCancel()) break;
            for(int j=0; j<cells[i].length; j++){
                if(cells[i][j] == null) continue;
                if(anchorPoint == null){
                    cells[i][j].scan(area, detector, null, null,
                            null, null, parameters);
                }
                else {
                    if(cells[i][j].contains(anchorPoint.getCoordinate())){
                        return cells[i][j].scan(area, detector, null, anchorPoint.getCoordinate(),
                                processes, anchorPoint, parameters);
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Flattens row by row, null entries for skipped cells included; returns an empty list when no
     * grid was built.
     */
    public List<Cell> getCells(){
        List<Cell> cellsList = new ArrayList<Cell>();
        if(cells == null) return cellsList;
        for(int i=0; i<cells.length; i++){
            cellsList.addAll(Arrays.asList(cells[i]));
        }
        return cellsList;
    }
    
}
