package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.tool.message.Message;

import java.util.List;

/**
 * This is a grid of square cells covering the bounds, stored as cells[row along Y][column along
 * X]. Cells that do not overlap the area stay null and are skipped by both scans.
 */
public class Grid2D {
    private double cellSize;

    private SpatialBounds bounds;
    private Cell[][] cells;

    // optional area restricting which cells are created
    private SpatialArea area;
    /**
     * This is an extra border added to each created cell, as a fraction of cellSize.
     */
    private double margin;

    /**
     * Creates a Grid2D from a SpatialArea, without any margin.
     * @param area SpatialArea from which the grid will be defined.
     * @param bounds Bounds of the grid.
     * @param cellSize Size of the Cells in the grid.
     */
    public Grid2D(SpatialArea area, SpatialBounds bounds, double cellSize) {
        this(area, bounds, cellSize, 0.0);
    }

    /**
     * Creates a Grid2D from a SpatialArea.
     * @param area SpatialArea from which the grid will be defined.
     * @param bounds Bounds of the grid.
     * @param cellSize Size of the Cells in the grid.
     * @param margin Cells margin, as a fraction of the cell size.
     */
    public Grid2D(SpatialArea area, SpatialBounds bounds, double cellSize, double margin) {
        this.area = area;
        this.bounds = bounds;
        this.cellSize = cellSize;
        this.margin = margin;
        this.initCells();
    }

    /**
     * Initializes the Grid2D Cells based on a grid bounds and SpatialArea.
     */
    private void initCells() {
        // Null or invalid bounds leave cells null, and both scans then return without work.
        if(this.bounds!=null && !this.bounds.isInvalid()) {

            // defining number of cells in x and y directions
            int cellsX = (int)Math.ceil(this.bounds.getSizeX() / this.cellSize);
            // Counts are rounded up so the grid covers the whole bounds: 25 units wide with
            // cellSize 10 gives 3 columns ending at 30. cellSize must be greater than zero.
            int cellsY = (int)Math.ceil(this.bounds.getSizeY() / this.cellSize);

            // creating a Cell for each cell bounds
            this.cells = new Cell[cellsY][cellsX];
            SpatialBounds cellBounds;
            for(int i=0; i<cellsY; i++) {
                for(int j=0; j<cellsX; j++) {
                    cellBounds = SpatialBounds.fromXY(this.bounds.getMinX()+j*this.cellSize, this.bounds.getMinY()+i*this.cellSize,
                            this.bounds.getMinX()+(j+1)*this.cellSize, this.bounds.getMinY()+(i+1)*this.cellSize);
                    // only create cell if underlying area is null or has overlap
                    if(this.area == null || this.area.hasOverlap(cellBounds)) {
                        // The margin is added after the overlap test, so it never adds cells, only
                        // enlarges the kept ones. Margin 0.1 with cellSize 10 extends each side by
                        // 1.
                        cellBounds.extendMargin(this.margin*this.cellSize, false);
                        this.cells[i][j] = new Cell(cellBounds);
                    }
                }
            }
        }
    }

    /**
     * Scans every Cell of the grid along a trajectory line.
     * @param detector DetectorAutomated holding the detector.
     * @param trajectory Trajectory to use.
     * @param testCoord Test coordinate.
     * @param messages Optional testing messages.
     * @param progress Progression in monitor (set to 0.0 if not called from a loop)
     */
    protected void scan(DetectorAutomated detector, OLine3D trajectory, Coord3dDouble testCoord, List<String> messages, double progress) {
        // Progress 0.0 turns off monitor updates and the per-row stop check. The per-cell stop
        // check below still applies.
        boolean monitor = progress != 0.0;
        // no cells when the bounds were invalid
        if(this.cells == null)
            return;
        // Progress is spread over the rows but only added before rows after the first. Progress
        // 0.25 over 5 rows adds 0.05 four times, 0.2 in total.
        double yMonitorProgress = progress / ((double)this.cells.length);
        for(int i=0; i<this.cells.length; i++) {
            if(monitor && i>0)
                detector.detector.updateMonitorBy(yMonitorProgress);
            if(monitor && detector.detector.monitorStopOrCancel())
                break;
            for(int j=0; j<this.cells[i].length; j++) {
                if(this.cells[i][j] != null) { // no need to continue if detector has been stopped
                    // This break leaves only the current row. With monitoring off, every later row
                    // breaks again at its first non-null cell.
                    if(detector.detector.monitorStopOrCancel())
                        break;
                    // skip others when looking for testCoord (speed up)
                    if(testCoord!=null) {
                        // With a test coordinate, only cells containing it are scanned.
                        if(!this.cells[i][j].contains(testCoord))
                            continue;
                        else
                            Message.print(TreeDetector.logTag, "Found grid cell with test coordinate.");
                    }
                    // trajectory point for the cell center
                    Coord3dDouble point = Utils.getTrajectoryPoint(trajectory, this.cells[i][j].getBounds2D().getCenter2D());
                    // scan cell
                    this.cells[i][j].scan(area, point, testCoord, messages, detector);
                }
            }
        }
    }

    /**
     * Scans every Cell of the grid along a trajectory.
     * @param detector DetectorAutomated holding the detector.
     * @param trajectory Trajectory to use.
     * @param testCoord test coordinate.
     * @param messages Optional testing messages.
     * @param progress Progression in monitor (set to 0.0 if not called from a loop).
     * @return true is test coordinate has been found, else false.
     */
    protected boolean scan2(DetectorAutomated detector, SpatialLine trajectory, Coord3dDouble testCoord, List<String> messages, double progress) {
        boolean monitor = progress != 0.0;
        // no cells when the bounds were invalid
        if(this.cells == null)
            return false;
        // Monitor steps and stop checks work as in scan.
        double yMonitorProgress = progress / ((double)this.cells.length);
        boolean out=false;
        for(int i=0; i<this.cells.length; i++) {
            if(monitor && i>0)
                detector.detector.updateMonitorBy(yMonitorProgress);
            if(monitor && detector.detector.monitorStopOrCancel())
                break;
            for(int j=0; j<this.cells[i].length; j++) {
                if(this.cells[i][j] != null) { // no need to continue if detector has been stopped
                    if(detector.detector.monitorStopOrCancel())
                        break;
                    // skip others when looking for testCoord (speed up)
                    if(testCoord!=null) {
                        if(!this.cells[i][j].contains(testCoord))
                            continue;
                        else {
                            Message.print(TreeDetector.logTag, "Found grid cell with test coordinate.");
                            // This is only set when a test coordinate is given, so without one the
                            // result is always false.
                            out = true;
                        }
                    }
                    // trajectory point for the cell center
                    Coord3dDouble point = Utils.getTrajectoryPoint(trajectory, this.cells[i][j].getBounds2D().getCenter2D());
                    // scan cell
                    this.cells[i][j].scan(area, point, testCoord, messages, detector);
                }
            }
        }
        return out;
    }
}
