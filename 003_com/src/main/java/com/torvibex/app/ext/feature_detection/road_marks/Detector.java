/*
 * Runs road-mark detection from user-picked start points and post-processes the result.
 * startDetection picks one sub-detector from the start points. Three points mean a dashed mark,
 * sent to the highway or short variant by the 3D distance between the first and third; two points
 * mean a solid mark. Each sub-detector receives this object and calls back into its helpers: the
 * oriented box builders, the point queries forwarded to RoadMarkDetector, and the start points.
 * The resulting RoadMark is then numbered, converted to a line and smoothed using RoadMarkDetector
 * parameters, with cancellation checked between steps.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class Detector {

    private static String logTag = "DetectorRoadMarks";

    /**
     * Supplies the parameters, point queries and cancel check used throughout this class.
     */
    protected RoadMarkDetector detector;
    /**
     * Their count selects the mode: 3 gives dashed, 2 gives solid, and any other count ends
     * detection with only a log message.
     */
    private Coord3dDouble[] startPoints;

    /**
     * Only the sub-detector for the chosen mode is created, and the others stay null; the
     * intermediate getters test these fields to find which one ran.
     */
    private DetectorDashedHighways dashedHighwaysDetector;
    private DetectorDashed dashedDetector;
    private DetectorSolid solidDetector;
    private RoadMark roadMark;


    public Detector(RoadMarkDetector detector, Coord3dDouble[] startPoints) {
        this.detector = detector;
        this.startPoints = startPoints;
    }

    protected void startDetection() throws Exception {
        try {
            if (startPoints.length == 3) {
                Message.print(logTag, "Detecting dashed line...");

                // A distance of exactly 5.0 goes to the short branch; the log gives the threshold
                // in metres.
                if (CoordinateUtils.distance3D(startPoints[0], startPoints[2]) > 5.0) { //Dashed long
                    Message.print(logTag, "Distance between point 1 and 3 is more than 5.0 m");
                    dashedHighwaysDetector = new DetectorDashedHighways(this);
                    roadMark = dashedHighwaysDetector.detect();
                } else { //Dashed short
                    Message.print(logTag, "Distance between point 1 and 3 is less than 5.0 m");
                    dashedDetector = new DetectorDashed(this);
                    roadMark = dashedDetector.detect();
                }

            } else if (startPoints.length == 2) {
                Message.print(logTag, "Detecting solid line...");
                solidDetector = new DetectorSolid(this);

                roadMark = solidDetector.detect();
            } else {
                Message.print(logTag, "Cannot start detection with " + startPoints.length + " points.");
                return;
            }
        } catch (Exception e) {
            // Any exception from a sub-detector is printed and ends the run before
            // post-processing; it does not reach the caller.
            e.printStackTrace();
            return;
        }

        if (roadMark == null) {
            Message.print(logTag, "Road mark is null.");
        } else {
            // A cancel here leaves roadMark set but without line conversion or smoothing.
            if (detector.monitorCancel()) return;
            roadMark.setFeatureID(1);
            roadMark.setReturnDashedSegments(detector.params._returnDashedSegments);
            Message.print(logTag, "Converting detected road mark to a line.");
            double firstDistance = Points2D.distance(startPoints[0], startPoints[1]);
            double secondDistance = startPoints.length == 3 && Points2D.distance(startPoints[1], startPoints[2]) < firstDistance ? Points2D.distance(startPoints[1], startPoints[2]) : firstDistance;
            Message.print(logTag, "Detected road mark with " + roadMark.getNumSegments() + " segments.");
            if (roadMark != null) {
                roadMark.convertPointsLine(detector.params._returnDashedSegments);
                roadMark.getPointOptions(detector);
                if (detector.monitorCancel()) return;
                roadMark.smoothLine(detector.params._distPrintPoints, CoordinateUtils.distance3D(startPoints[0], startPoints[1]), detector.params._smoothLineMargin, detector.params._returnDashedSegments);
            }
        }
    }

    /**
     * Removes outliers across x only, keeping points whose x lies within twice SegmentAux's
     * dispersion of the mean point's x. For example, a dispersion of 0.1 and a mean x of 5.0 keep
     * x in [4.8, 5.2]. Null returns null, and fewer than two points come back as the same list.
     * Otherwise a new list is returned and the input is untouched.
     */
    protected static List<CloudPoint> clearSegment(List<CloudPoint> g) {
        if (g == null) return null;
        else if (g.size() < 2) return g;
        double max = 2.0 * SegmentAux.calculateDispersion(g);
        List<CloudPoint> newL = new ArrayList<CloudPoint>();
        CloudPoint m = Points3D.getAverage(g);
        for (CloudPoint p : g) {
            if (Math.abs(m.getX() - p.getX()) <= max) {
                newL.add(p);
            }
        }
        return newL;
    }


    /**
     * Builds the eight corners of a box around segment p1–p2 in a frame rotated by the segment's
     * angle to the Y axis, then rotates them back. Each endpoint gets four corners at x ±
     * _maxWidthMark and z ± _miniSegmentGroundMargin. Along y the box reaches half of
     * _maxWidthMark beyond each endpoint. Corners 0–3 belong to p1 and 4–7 to p2.
     */
    protected Coord3dDouble[] getBoundsSegment0(Coord3dDouble p1, Coord3dDouble p2) {

        Equation2D eq = new Equation2D(p1, p2);
        double angleZ = eq.getAngleToY();
        double widthY = detector.params._maxWidthMark;
        double widthX = detector.params._maxWidthMark;
        double zError = detector.params._miniSegmentGroundMargin;

        Coord3dDouble p1Rotated = Rotations.rotateCoordinates3D(p1, angleZ);
        Coord3dDouble p2Rotated = Rotations.rotateCoordinates3D(p2, angleZ);

        Coord3dDouble[] box = new Coord3dDouble[8];
        // left_right pushes p1's corners away from p2 and p2's away from p1. upDown only swaps
        // which corner pair holds the lower z, since both z ± zError are used. Example with
        // rotated p1 = (0, 0, 0), p2 = (0, 10, 1), width 0.3 and zError 0.2: box[0] = (-0.3,
        // -0.15, -0.2) and box[7] = (0.3, 10.15, 1.2).
        int upDown = p2Rotated.getZ() < p1Rotated.getZ() ? -1 : 1;
        int left_right = p1Rotated.getY() > p2Rotated.getY() ? -1 : 1;
        box[0] = new Coord3dDouble(p1Rotated.getX() - widthX, p1Rotated.getY() - 0.5 * left_right * widthY, p1Rotated.getZ() - upDown * zError);
        box[1] = new Coord3dDouble(p1Rotated.getX() + widthX, p1Rotated.getY() - 0.5 * left_right * widthY, p1Rotated.getZ() - upDown * zError);
        box[2] = new Coord3dDouble(p1Rotated.getX() - widthX, p1Rotated.getY() - 0.5 * left_right * widthY, p1Rotated.getZ() + upDown * zError);
        box[3] = new Coord3dDouble(p1Rotated.getX() + widthX, p1Rotated.getY() - 0.5 * left_right * widthY, p1Rotated.getZ() + upDown * zError);
        box[4] = new Coord3dDouble(p2Rotated.getX() - widthX, p2Rotated.getY() + 0.5 * left_right * widthY, p2Rotated.getZ() - upDown * zError);
        box[5] = new Coord3dDouble(p2Rotated.getX() + widthX, p2Rotated.getY() + 0.5 * left_right * widthY, p2Rotated.getZ() - upDown * zError);
        box[6] = new Coord3dDouble(p2Rotated.getX() - widthX, p2Rotated.getY() + 0.5 * left_right * widthY, p2Rotated.getZ() + upDown * zError);
        box[7] = new Coord3dDouble(p2Rotated.getX() + widthX, p2Rotated.getY() + 0.5 * left_right * widthY, p2Rotated.getZ() + upDown * zError);

        return Rotations.rotateBackCoordinates3D(box, angleZ);
    }

    /**
     * Same corner layout as getBoundsSegment0, but the half-width across the segment is
     * _searchMargin and the reach beyond each endpoint along y is half of margin.
     */
    protected Coord3dDouble[] getBoundsSegment(Coord3dDouble p1, Coord3dDouble p2, double margin) {
        Equation2D eq = new Equation2D(p1, p2);
        double angleZ = eq.getAngleToY();
        double zError = detector.params._miniSegmentGroundMargin;
        double widthX = detector.params._searchMargin;

        Coord3dDouble p1Rotated = Rotations.rotateCoordinates3D(p1, angleZ);
        Coord3dDouble p2Rotated = Rotations.rotateCoordinates3D(p2, angleZ);

        Coord3dDouble[] box = new Coord3dDouble[8];
        int upDown = p2Rotated.getZ() < p1Rotated.getZ() ? -1 : 1;
        int left_right = p1Rotated.getY() > p2Rotated.getY() ? -1 : 1;
        box[0] = new Coord3dDouble(p1Rotated.getX() - widthX, p1Rotated.getY() - 0.5 * left_right * margin, p1Rotated.getZ() - upDown * zError);
        box[1] = new Coord3dDouble(p1Rotated.getX() + widthX, p1Rotated.getY() - 0.5 * left_right * margin, p1Rotated.getZ() - upDown * zError);
        box[2] = new Coord3dDouble(p1Rotated.getX() - widthX, p1Rotated.getY() - 0.5 * left_right * margin, p1Rotated.getZ() + upDown * zError);
        box[3] = new Coord3dDouble(p1Rotated.getX() + widthX, p1Rotated.getY() - 0.5 * left_right * margin, p1Rotated.getZ() + upDown * zError);
        box[4] = new Coord3dDouble(p2Rotated.getX() - widthX, p2Rotated.getY() + 0.5 * left_right * margin, p2Rotated.getZ() - upDown * zError);
        box[5] = new Coord3dDouble(p2Rotated.getX() + widthX, p2Rotated.getY() + 0.5 * left_right * margin, p2Rotated.getZ() - upDown * zError);
        box[6] = new Coord3dDouble(p2Rotated.getX() - widthX, p2Rotated.getY() + 0.5 * left_right * margin, p2Rotated.getZ() + upDown * zError);
        box[7] = new Coord3dDouble(p2Rotated.getX() + widthX, p2Rotated.getY() + 0.5 * left_right * margin, p2Rotated.getZ() + upDown * zError);

        return Rotations.rotateBackCoordinates3D(box, angleZ);
    }


    protected Coord3dDouble[] getStartPoints() {
        return startPoints;
    }

    protected List<CloudPoint> getPoints(SpatialBounds bounds) throws Exception {
        return detector.getPoints(bounds);
    }

    /**
     * Appends two synthetic points over the centre of the found points' bounds, one extendedLimit
     * above the highest and one below the lowest, so the list's z range widens by extendedLimit at
     * each end. They are added to the list RoadMarkDetector returned, which must therefore be
     * modifiable.
     */
    protected List<CloudPoint> getPoints(SpatialBounds bounds, double extendedLimit) throws Exception {
        List<CloudPoint> pointList = detector.getPoints(bounds);
        // Add one point above and one below the center of the found points
        List<Coord3dDouble> coordinates = Points3D.convertToCoordinates(pointList);
        SpatialBounds sb = SpatialBounds.fromCoordinateList(coordinates.toArray(new Coord3dDouble[pointList.size()]));
        // When the found points give invalid bounds, the list is returned without the extra
        // points.
        if (sb.isInvalid()) return pointList;

        pointList.add(Points3D.convertToCloudPoints(new Coord3dDouble(sb.getCenterX(), sb.getCenterY(), sb.getMaxZ() + extendedLimit)));
        pointList.add(Points3D.convertToCloudPoints(new Coord3dDouble(sb.getCenterX(), sb.getCenterY(), sb.getMinZ() - extendedLimit)));

        return pointList;
    }

    /**
     * Returns null when no solid detection ran; a NullPointerException from the sub-detector also
     * becomes null.
     */
    protected List<Coord3dDouble> getIntermediateSolid() {
        try {
            if (solidDetector == null) {
                return null;
            } else {
                return solidDetector.getIntermediatePoints();
            }
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Prefers the highway dashed detector. If that field is null or its call throws a
     * NullPointerException, it falls back to the short dashed detector, and it returns null when
     * neither ran.
     */
    protected List<Coord3dDouble> getIntermediateDashed() {
        try {
            if (dashedHighwaysDetector != null) {
                return dashedHighwaysDetector.getIntermediateSegments();
            }
        } catch (NullPointerException e2) {
        }
        try {
            if (dashedDetector == null) {
                return null;
            } else {
                return dashedDetector.getIntermediateSegments();
            }
        } catch (NullPointerException e) {
            return null;
        }
    }

    protected RoadMark getRoadMark() {
        return roadMark;
    }


    /**
     * Clears only the highway-dashed and solid sub-detectors. dashedDetector and roadMark keep
     * their values, so getRoadMark still returns the last result and getIntermediateDashed can
     * still reach a short dashed detector.
     */
    protected void reset() {
        dashedHighwaysDetector = null;
        solidDetector = null;
    }
}
