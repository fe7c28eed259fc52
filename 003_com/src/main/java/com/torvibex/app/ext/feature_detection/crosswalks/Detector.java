/*
 * Finds a crosswalk from two user points that form a line across its stripes.
 * generateCrosswalkLines lays stripe edges along that line as line parameters, and detect gathers
 * the cloud points around the line with getPoints. detect then hands the Crosswalk the stripe
 * edges and the points to reposition it in XY, fix its rotation, check the result and expand it,
 * updating the shared monitor between steps. getPointsArea is the exact-polygon query that
 * Crosswalk and CrosswalkStripe call back into.
 */
package com.torvibex.app.ext.feature_detection.crosswalks;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Crosswalk detection on one point cloud, from the two points given by the user (a line across
 * the stripes of the crosswalk).
 */
public class Detector {

    /** The detector holding the parameters, the point cloud and the CRSs. */
    protected final CrosswalkDetector detector;
    /** The user points, in DETECTOR_CRS. */
    private final Coord3dDouble[] userCoordinates;

    public Detector(CrosswalkDetector detector, Coord3dDouble[] userCoordinates) {
        this.detector = detector;
        this.userCoordinates = userCoordinates;
    }

    protected Coord3dDouble[] getUserCoordinates() {
        return userCoordinates;
    }

    /**
     * Points of the point cloud inside the given 2D bounds (in DETECTOR_CRS).
     */
    protected List<CloudPoint> getPoints(SpatialBounds bounds) {
        List<CloudPoint> points = PointCloudUtils.getCloudPointsBounds2D(detector.pointCloud, detector.POINTCLOUD_CRS,
                detector.DETECTOR_CRS, bounds, 0, detector.params.classificationInclude, detector.params.classificationExclude);
        // Callers can rely on a non-null list: an empty list replaces a null result.
        return points == null ? new ArrayList<CloudPoint>() : points;
    }

    /**
     * Points of the point cloud inside the given area (in DETECTOR_CRS).
     */
    protected List<CloudPoint> getPointsArea(SPath area) throws Exception {
        List<CloudPoint> inside = new ArrayList<CloudPoint>();
        // The bounding rectangle is a coarse prefilter on the cloud; the contains test below keeps
        // only the points really inside the polygon, tested in XY only.
        for (CloudPoint p : getPoints(SpatialBounds.fromRectangle(area.getBounds2D()))) {
            if (area.contains(p.getX(), p.getY())) {
                inside.add(p);
            }
        }
        return inside;
    }

    /**
     * Stripe edge positions along the line (line parameter units), in pairs start/end, laid out
     * from the start of the line over its whole length.
     *
     * @param line       the line across the stripes
     * @param stripeSize width of a stripe
     * @param spaceSize  width of the space between two stripes
     * @return the stripe edge positions
     */
    protected static double[] generateCrosswalkLines(OLine2D line, double stripeSize, double spaceSize) {
        // Both widths become fractions of the line length, e.g. on a 10 m line a 0.5 m stripe is
        // 0.05.
        double stripe = LineUtils.convertToLineDistance(line, stripeSize);
        double space = LineUtils.convertToLineDistance(line, spaceSize);
        List<Double> positions = new ArrayList<Double>();
        // the line runs from parameter 0 to 1 between the user points
        for (double p = 0; p + stripe <= 1.0 + 1e-9; p += stripe + space) {
            positions.add(p);
            positions.add(p + stripe);
        }
        double[] res = new double[positions.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = positions.get(i);
        }
        return res;
    }

    /**
     * Detects the crosswalk around the user points.
     *
     * @return the crosswalk, a generic one if the detection failed and generic results are
     * wanted, or null
     */
    protected Crosswalk detect() {
        // Exactly two points are required because they define the line; any other count ends the
        // detection before anything is built.
        if (userCoordinates == null || userCoordinates.length != 2) {
            Message.print(CrosswalkDetector.MODULE, "Two points across the crosswalk are needed.");
            return null;
        }
        OLine2D line = OLine2D.fromCoordinates(userCoordinates[0], userCoordinates[1]);
        Crosswalk crosswalk = new Crosswalk(line,
                generateCrosswalkLines(line, detector.params._stripeSize, detector.params._spaceSize));

        // points around the user line
        SpatialBounds bounds = new SpatialBounds();
        bounds.addCoordinate(userCoordinates[0]);
        bounds.addCoordinate(userCoordinates[1]);
        // The search box covers the two points plus the search radius on each side, so stripes
        // that extend sideways beyond the user line are still found.
        bounds.extendMargin(detector.params._searchRadius, false);
        List<CloudPoint> cloud = getPoints(bounds);
        detector.updateMonitorTo(0.2);

        // An empty neighbourhood or a cancel before repositioning skips every step and goes
        // straight to the not-detected path, which can still return a generic crosswalk.
        if (!cloud.isEmpty() && !detector.monitorStopOrCancel()) {
            // The order matters: the XY position is settled before the rotation, and both happen
            // before detectionSuccessful judges the result on the same points.
            crosswalk.repositionXY(cloud, this);
            detector.updateMonitorTo(0.3);
            crosswalk.repositionRotation(cloud, this);
            detector.updateMonitorTo(0.4);
            if (crosswalk.detectionSuccessful(cloud)) {
                crosswalk.expand(this);
                // A cancel during expansion returns null, even when generic results are wanted.
                if (detector.monitorStopOrCancel()) {
                    return null;
                }
                // An end that was not found leaves the crosswalk without area; it is not detected.
                if (crosswalk.getSpatialArea() != null) {
                    return crosswalk;
                }
            }
        }
        Message.print(CrosswalkDetector.MODULE, "No crosswalk detected at the location.");
        if (detector.params._returnGeneric) {
            // The generic crosswalk is built from the Crosswalk that was already created, and it
            // is returned in place of null.
            crosswalk.generateGeneric(this);
            return crosswalk;
        }
        return null;
    }
}
