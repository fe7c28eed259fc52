package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.TrajectoryAreas;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the Detector detect trees based on its request parameters
 * (trajectory, areas of interest and optional test coordinate).
 */
public class DetectorAutomated {

    /** Detector whose parameters are used */
    protected TreeDetector detector = null;

    public DetectorAutomated(TreeDetector detector) {
        this.detector = detector;
    }

    /**
     *  Detects trees based on the requested parameters, setting
     *  response parameters when a test coordinate is given.
     *
     */
    protected void detectTrees() {
        // retrieving parameters
        String areaOfInterestPaths =  detector.params._areasOfInterestPath; // areas of interest shapefile paths
        String trajectoryPath = detector.params._trajectoryPath; // trajectory shapefile path
        String trajectoryAreas = detector.params._trajectoryAreasPath; // trajectory areas shapefile directory path
        // test coordinate
        Coord3dDouble testCoord;
        // setTestCase is called only when a test coordinate exists, before any scanning starts.
        if ((testCoord = detector.getTestCoordinate()) != null) {
            detector.params.setTestCase();
        }
        // generate test coordinate messages (if coordinate is given)
        List<String> messages = (testCoord!=null) ? new ArrayList<String>() : null;
        // catch resource files and scan request areas
        boolean trajectoryRequested = false, areaOfInterestRequested = false;
        if(trajectoryPath != null) {
            double leftMin = detector.params._trajectory_left_min;
            double leftMax = detector.params._trajectory_left_max;
            double rightMin = detector.params._trajectory_right_min;
            double rightMax = detector.params._trajectory_right_max;
            List<SpatialLine> trajectories = null;
            String trajectoryResCrs = null;
            // get trajectory lines
            try {
                // Any exception while reading the lines or their CRS is only logged. One of the
                // two then stays null, and the whole trajectory branch is skipped.
                trajectories = FileUtils.getLines(TreeDetector.logTag, trajectoryPath);
                trajectoryResCrs = DataSetCRS.getResourceCRS(trajectoryPath);
            } catch (Exception e) {
                Message.print(TreeDetector.logTag, "Error getting trajectory lines from: "+trajectoryPath);
            }
            // verify that there has been no error during resource reading
            if (trajectories!=null && trajectoryResCrs!=null) {
                // compute trajectory areas, then create grid and scan each one
                detector.startNewTaskMonitor("Scanning path");
                // transform CRS
                List<SpatialLine> trajectory_out = new ArrayList<>();
                // Lines are moved into DETECTOR_CRS first, because the trajectory areas and grids
                // below are all built in that CRS.
                for(SpatialLine sl : trajectories)
                    trajectory_out.add((SpatialLine) sl.transformCRS(trajectoryResCrs, detector.DETECTOR_CRS));
                // Stopping or cancelling the monitor ends both this loop and the inner area loop.
                for(int i=0; i<trajectory_out.size() && !detector.monitorStopOrCancel(); i++) {
                    // compute shape
                    SpatialArea[] trajectoryShape;
                    // A null result skips this trajectory line without scanning anything.
                    if((trajectoryShape = TrajectoryAreas.getTrajectoryAreas(trajectoryAreas, new SpatialLine[]{trajectory_out.get(i)}, detector.DETECTOR_CRS, leftMin, leftMax, rightMin, rightMax)) != null) {
                        // scan areas
                        double monitorProgress = (1 / ((double)trajectoryShape.length));
                        // Each area gets an equal slice of the monitor. With 4 areas the slice is
                        // 0.25, and the monitor is set to 0, 0.25, 0.5 and 0.75 before each scan;
                        // the grid adds row steps inside its slice.
                        for(int j=0; j<trajectoryShape.length && !detector.monitorStopOrCancel(); j++) {
                            // start task
                            detector.updateMonitorTo(monitorProgress * ((double)j));
                            // scan area, true if test coordinate has been found in any grid
                            trajectoryRequested |= scanArea(trajectoryShape[j], trajectory_out.get(i), testCoord, messages, monitorProgress);
                        }
                    }
                }
            }
        }
        // get areas of interest
        if(areaOfInterestPaths != null)
            areaOfInterestRequested = scanAreasOfInterest(areaOfInterestPaths, testCoord, messages);
        // trajectoryRequested only becomes true when a trajectory cell contained the test
        // coordinate. This branch therefore also runs when trajectories were scanned without one,
        // or without finding it. areaOfInterestRequested is true once areas were read and scanned.
        if(!trajectoryRequested && !areaOfInterestRequested) {
            Message.print(TreeDetector.logTag, "No trajectory or area received.");
            // testing messages, then scan a single cell around the test coordinate
            TestingMessages.testCoordinateOutOfAreaOfInterest(messages);
            // This falls back to one square cell of side _grid_cell_size centred on the test
            // coordinate. For example, cell size 10 at (100, 50) gives x 95..105 and y 45..55, all
            // at z 0.
            if(testCoord != null) {
                double cellSize = detector.params._grid_cell_size;
                SpatialBounds testBounds = SpatialBounds.fromCoordinate(testCoord, cellSize * 0.5, cellSize * 0.5, 0.0);
                SpatialArea test = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{
                        new Coord3dDouble(testBounds.getMinX(), testBounds.getMinY(), 0.0),
                        new Coord3dDouble(testBounds.getMinX(), testBounds.getMaxY(), 0.0),
                        new Coord3dDouble(testBounds.getMaxX(), testBounds.getMaxY(), 0.0),
                        new Coord3dDouble(testBounds.getMaxX(), testBounds.getMinY(), 0.0)}, true)));
                // A 1-unit line from the test coordinate along +X serves as the trajectory for
                // this single cell.
                OLine3D testLine = new OLine3D(OPoint3D.fromCoordinate(testCoord, true), new OPoint3D(testCoord.getX() + 1.0, testCoord.getY(), testCoord.getZ(), true), true);
                Grid2D grid2D = new Grid2D(test, test.getBounds(), detector.params._grid_cell_size);
                // Progress 0.0 turns off the grid's per-row monitor updates.
                grid2D.scan(this, testLine, testCoord, messages, 0.0);
            }
        }
        // set response parameters
        if(messages != null) {
            // messages exists only when a test coordinate was given. Each message is followed by a
            // newline, and an empty list still sets an empty string.
            String messageString = "";
            for(int i=0; i<messages.size(); i++)
                messageString += messages.get(i)+"\n";
            // set message parameter in case there is a test coordinate
            detector.addToResponseParameters(TestingMessages.MESSAGETYPE, messageString);
            // The tree count is only logged when there were no test messages.
            if(messages.isEmpty()) {
                Message.print(TreeDetector.logTag, "No testing message to show.");
                Message.print(TreeDetector.logTag, "Number of trees detected: " + detector.detectedTrees.size()+".");
            }
        }
    }

    /**
     * Scans a SpatialArea.
     * @param area area to scan.
     * @param trajectoryLine trajectory of the detector (may be null).
     * @param testCoord optional test coordinate.
     * @param messages optional messages for tests.
     * @param progress progression in monitor (set to 0.0 if not called from a loop).
     * @return true if the test coordinate has been found in the grid, else false.
     */
    private boolean scanArea(SpatialArea area, SpatialLine trajectoryLine, Coord3dDouble testCoord, List<String> messages, double progress) {
        // create grid and scan line
        Grid2D grid2D = new Grid2D(area, area.getBounds(), detector.params._grid_cell_size);
        // Areas of interest pass a null trajectory line. The result is true only if a cell
        // contained the test coordinate.
        return grid2D.scan2(this, trajectoryLine, testCoord, messages, progress);
    }

    /**
     * Scans areas of interest contained in a shapefile.
     * @param areaOfInterestPaths path of the areas to scan.
     * @param testCoord optional test coordinate.
     * @param messages optional test messages.
     * @return true if areas were read and scanned, else false.
     */
    private boolean scanAreasOfInterest(String areaOfInterestPaths, Coord3dDouble testCoord, List<String> messages) {
        List<SpatialArea> areasOfInterest = new ArrayList<>();
        // get areas of interest
        List<SpatialArea> areas;
        String resCrs;
        // Any exception while reading the areas or their CRS is logged and reported as nothing
        // scanned.
        try {
            areas = FileUtils.getAreas(TreeDetector.logTag, areaOfInterestPaths);
            resCrs = DataSetCRS.getResourceCRS(areaOfInterestPaths);
        } catch (Exception e) {
            Message.print(TreeDetector.logTag, "Error getting areas of interest from file path: " + areaOfInterestPaths);
            return false;
        }
        // transform CRS
        for(SpatialArea area : areas)
            areasOfInterest.add((SpatialArea) area.transformCRS(resCrs, detector.DETECTOR_CRS));
        // An empty area list returns false before any task monitor is started.
        if(areasOfInterest.size() == 0) {
            Message.print(TreeDetector.logTag, "No areas of interest received.");
            return false;
        }
        if(areasOfInterest.size()==1)
            detector.startNewTaskMonitor("Scanning area");
        else
            detector.startNewTaskMonitor("Scanning areas");
        // scan every received areas of interest
        double monitorProgress = (1 / ((double)(1 * areasOfInterest.size())));
        // This uses the same slicing as for trajectory areas, so 5 areas give 0.2 each. Stopping
        // or cancelling ends the loop, but the method still returns true.
        for(int i=0; i<areasOfInterest.size() && !detector.monitorStopOrCancel(); i++) {
            detector.updateMonitorTo(monitorProgress * ((double)i));
            scanArea(areasOfInterest.get(i), null, testCoord, messages, monitorProgress);
        }
        // True means areas were scanned, whether or not the test coordinate was found in them.
        return true;
    }

}
