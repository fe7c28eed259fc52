/*
 * Sweeps a 2D profile along a trajectory, one step of about 1 m at a time, and collects the cloud
 * points that fall in the profile or in its two margin zones. detectClashes checks the inputs,
 * builds the zones, cuts each trajectory line into steps and calls checkLine for each step.
 * checkLine queries the opened point cloud around the swept box, sorts the points by zone and
 * side, and hands each resulting Clash to addClash. addClash numbers the clashes, keeps them for
 * createMultisetResults and publishes them to the ClashDetector. createMultisetResults must come
 * last, after every data set.
 */
package com.torvibex.app.ext.feature_detection.clashes;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.detection.util.clash.ClashLine;
import com.torvibex.detection.util.clash.ClashUtils;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.parallel.Parallel;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the shape along the trajectory, in the metric lines of 1 m that the clash detection
 * extension shows (each with the pan and tilt of its line and the roll of the trajectory), and
 * collects the points of the point cloud inside the shape (hits), inside its near-hits margin and
 * inside its watch-list margin.
 */
public class Detector {
    private ClashDetector clashDetector;
    private ModelDefinition modelDefinition;
    /**
     * Set by the first addClash and kept for the rest of the run, so all data sets share one
     * output CRS.
     */
    private String targetCRS;
    // Clashes of all data sets, in the target CRS
    private List<SpatialInformationObject> results;

    public Detector(ClashDetector clashDetector) {
        this.clashDetector = clashDetector;
        this.modelDefinition = Clash.getModelDefinition();
        this.results = new ArrayList<SpatialInformationObject>();
    }

    /**
     * Detect the clashes in the point cloud opened by the clash detector.
     * @return false when the trajectory or the shape can't be used
     */
    protected boolean detectClashes() throws Exception {
        // The parameters are read from the detector, so setDetectionParameters must run first.
        Params params = clashDetector.params;
        if (params._trajectoryPath == null || params._shapePath == null) {
            Message.printError(ClashDetector.MODULE, "No trajectory or shape given.");
            return false;
        }
        // The lines come in the detector CRS, the same CRS the points are queried in.
        ArrayList<ClashLine> savedLines = ClashUtils.getClashLines(params._trajectoryPath, clashDetector.DETECTOR_CRS);
        if (savedLines == null || savedLines.isEmpty()) {
            Message.printError(ClashDetector.MODULE, "No trajectory lines in '" + params._trajectoryPath + "'");
            return false;
        }
        SPath shape = ShapeParameters.getShapePathAndCheckPosition(new File(params._shapePath));
        if (shape == null) {
            return false;
        }
        // Near-hits margin < watch-list margin, as the extension requires for its shapes
        if (params._nearHitsMargin >= params._watchListMargin) {
            Message.printError(ClashDetector.MODULE, "Near-hits-margin must be less than watch-list-margin : "
                    + params._nearHitsMargin + " <--> " + params._watchListMargin);
            return false;
        }
        // The zones, from the shape outwards. A point belongs to the innermost zone holding it,
        // and is reported only when that zone is included.
        Area[] zones = new Area[]{new Area(shape),
                new Area(Parallel.create(shape, true, params._nearHitsMargin, 2)),
                new Area(Parallel.create(shape, true, params._watchListMargin, 2))};
        // included[i] belongs to zones[i]: hits, near-hits, watch-list.
        boolean[] included = new boolean[]{params._allHits, params._nearHitsInclude, params._watchListInclude};
        // Ends as the bounds of the last included zone in the order shape, near-hits, watch-list,
        // which with positive margins is the largest; e.g. hits and near-hits included but
        // watch-list not gives the near-hits bounds, so watch-list points are never queried.
        Rectangle2D searchBounds = null;
        for (int zone = 0; zone < zones.length; zone++) {
            if (included[zone]) {
                searchBounds = zones[zone].getBounds2D();
            }
        }
        // With nothing included the set counts as done, with true, so the next set is still
        // searched.
        if (searchBounds == null) {
            Message.print(ClashDetector.MODULE, "No hits, near-hits or watch-list to check.");
            return true;
        }
        // Kept for the cut-bottom height in checkLine.
        Rectangle2D shapeBounds = shape.getBounds2D();

        // The summed length of all trajectory lines is the base of the progress fraction.
        double totalLength = 0;
        for (ClashLine savedLine : savedLines) {
            totalLength += savedLine.getLine().getLength();
        }
        clashDetector.startNewTaskMonitor("Detecting clashes");
        // Clashes already found for earlier sets, subtracted for the count of this set.
        int count = results.size();

        // Cut each trajectory line in lines of 1 m, the last one holding the rest (longer than 1 mm)
        double position = 0;
        for (ClashLine savedLine : savedLines) {
            OLine3D line = savedLine.getLine();
            double length = line.getLength();
            double halfLength = length / 2;
            OPoint3D point0 = line.getPoint0();
            double distance = 1;
            // Worked example: a 3.4 m line gives steps 0–1, 1–2 and 2–3 here, and the rest 3–3.4
            // below; a 3 m line gives 0–1 and 1–2 here and 2–3 as the rest, since 3 > 3 fails.
            while (length > distance) {
                if (clashDetector.monitorStopOrCancel()) {
                    break;
                }
                OPoint3D point1 = line.getPointAtDistance(distance);
                // The profile position is the distance of the step's start from the start of the
                // first trajectory line, e.g. 41 for the second step of a line starting at 40.
                checkLine(OLine3D.fromPoints(point0, point1), getRoll(savedLine, halfLength, distance), position + distance - 1,
                        zones, included, searchBounds, shapeBounds);
                clashDetector.updateMonitorTo((position + distance) / totalLength);
                // The end of this step is the start of the next, so the steps join without gaps.
                point0 = point1.copy(true);
                distance++;
            }
            // The rest is skipped when the loop ended exactly on the line end, or after a stop.
            if (!point0.isEqual(line.getPoint1()) && !clashDetector.monitorStopOrCancel()) {
                OLine3D lastLine = OLine3D.fromPoints(point0, line.getPoint1());
                // Rests of 1 mm or less are dropped.
                if (lastLine.getLength() > 0.001) {
                    // distance was raised once more after the last step, so distance - 1 is again
                    // the start of the rest, e.g. 3 for the 3.4 m line.
                    checkLine(lastLine, getRoll(savedLine, halfLength, distance), position + distance - 1,
                            zones, included, searchBounds, shapeBounds);
                }
            }
            // Carries the profile positions on over the trajectory lines.
            position += length;
        }
        clashDetector.finishTaskMonitor();
        Message.print(ClashDetector.MODULE, "Number of clashes detected: " + (results.size() - count));
        return true;
    }

    /**
     * The roll of a metric line: the first roll of the trajectory line in its first half, the
     * second roll after, none when the trajectory has no roll.
     */
    private static double getRoll(ClashLine savedLine, double halfDistance, double distance) {
        // Example with a 3.4 m line (half 1.7): distance 1 takes roll1, distances 2, 3 and 4 take
        // roll2; the distance passed is the end of the step.
        if (!savedLine.hasRoll()) {
            return 0;
        }
        return (distance >= halfDistance) ? savedLine.getRoll2() : savedLine.getRoll1();
    }

    /**
     * Collects the clashes of one metric line: the shape is placed at its start (frame x across,
     * y along and z up the line; the shape x is frame x and the shape y frame z) and swept to its
     * end.
     */
    private void checkLine(OLine3D line, double roll, double profilePosition, Area[] zones, boolean[] included,
                           Rectangle2D searchBounds, Rectangle2D shapeBounds) {
        double length = line.getLength();
        OPoint3D direction = line.getDirection();
        ReferenceFrame frame;
        try {
            // Pan and tilt follow the step's direction, so a sloping trajectory tilts the profile
            // too; a frame that can't be built skips only this step.
            frame = new ReferenceFrame(line.getPoint0(), ReferenceFrame.getPanAngle(direction), ReferenceFrame.getTiltAngle(direction), roll);
        } catch (Exception e) {
            Message.printError(ClashDetector.MODULE, e, "No reference frame at position " + profilePosition);
            return;
        }

        // Bounds of the outer zone swept along the line
        Coordinate[] corners = new Coordinate[8];
        int n = 0;
        // The eight corners of the search bounds at both ends of the step, moved to world
        // coordinates, bound the point query.
        for (double y : new double[]{0, length}) {
            for (double x : new double[]{searchBounds.getMinX(), searchBounds.getMaxX()}) {
                for (double z : new double[]{searchBounds.getMinY(), searchBounds.getMaxY()}) {
                    OPoint3D corner = new OPoint3D(x, y, z, true);
                    frame.frameToWorld(corner, corner);
                    corners[n++] = corner.getCoordinate();
                }
            }
        }
        // The points come back in the detector CRS, the CRS the frame works in.
        List<CloudPoint> points = PointCloudUtils.getCloudPointsBounds3D(clashDetector.pointCloud, clashDetector.POINTCLOUD_CRS,
                clashDetector.DETECTOR_CRS, SpatialBounds.fromCoordinateList(corners), 0, null, null);
        if (points == null) {
            return;
        }

        // Cut bottom: nothing below the world height of the bottom of the shape
        boolean cutBottom = clashDetector.params._cutBottom;
        double minZ = 0;
        if (cutBottom) {
            // The bottom is taken at the step's start and the shape's lowest corner, so on a
            // sloping step the limit doesn't follow the slope.
            OPoint3D bottom = new OPoint3D(shapeBounds.getMinX(), 0, shapeBounds.getMinY(), true);
            frame.frameToWorld(bottom, bottom);
            minZ = bottom.getZ();
        }

        // One clash per zone and side (left, right) of the line
        Clash[] clashes = new Clash[zones.length * 2];
        OPoint3D local = OPoint3D.create();
        for (CloudPoint point : points) {
            if (cutBottom && point.getZ() < minZ) {
                continue;
            }
            frame.worldCoordinateToFrame(point.getCoordinate(), local);
            // Half-open range, so a point on the border between two steps belongs only to the
            // later one.
            if (local.getY() < 0 || local.getY() >= length) {
                continue;
            }
            // Zones are tried from the shape outwards and the break stops at the first zone
            // holding the point even when that zone is excluded; with hits excluded, a point
            // inside the shape isn't reported as a near-hit either.
            for (int zone = 0; zone < zones.length; zone++) {
                if (zones[zone].contains(local.getX(), local.getZ())) {
                    if (included[zone]) {
                        // Example: a near-hit (zone 1) at frame x 0.3 goes to 1 * 2 + 1 = 3; x
                        // exactly 0 counts with the positive side.
                        int index = zone * 2 + ((local.getX() < 0) ? 0 : 1);
                        if (clashes[index] == null) {
                            // The clash takes the zone index and the step's profile position; its
                            // points are world coordinates.
                            clashes[index] = new Clash(zone, profilePosition);
                        }
                        clashes[index].addPoint(point.getX(), point.getY(), point.getZ());
                    }
                    break;
                }
            }
        }
        // At most six clashes per step, added in zone then side order.
        for (Clash clash : clashes) {
            if (clash != null) {
                addClash(clash);
            }
        }
    }

    /**
     * Keeps a clash for the results, in the target CRS (by default the point cloud CRS).
     */
    private void addClash(Clash clash) {
        if (targetCRS == null) {
            targetCRS = (clashDetector.params._targetCRS != null) ? clashDetector.params._targetCRS : clashDetector.POINTCLOUD_CRS;
        }
        // IDs count 1, 2, 3 and so on over all data sets, as results is never cleared.
        clash.setID(results.size() + 1);
        results.add(clash.getSpatialInformationObject(modelDefinition, clashDetector.DETECTOR_CRS, targetCRS));
        // The ClashDetector gets a point in the detector CRS, while the kept object is already in
        // the target CRS.
        clashDetector.addIntermediateResult(clash.getSpatialPoint());
    }

    /**
     * Writes the clashes to the results of the project. Nothing is written without clashes.
     */
    protected void createMultisetResults() {
        // A non-empty list means addClash has already set targetCRS.
        if (results.isEmpty()) {
            return;
        }
        String targetDir = clashDetector.params._targetDir;
        if (targetDir == null) {
            Message.printError(ClashDetector.MODULE, "No target directory for the results.");
            return;
        }
        File path = new File(targetDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        DetectedProject project = new DetectedProject(modelDefinition, targetCRS);
        project.setExtensionDirectory(clashDetector.params._extensionDir);
        for (SpatialInformationObject result : results) {
            project.addObject(result);
        }
        // Written once for all data sets, under the clash feature type.
        MultisetWriteAdvanced.addResultsToProjectDataSet(ClashDetector.FEATURE_TYPE, path, false, project);
    }
}
