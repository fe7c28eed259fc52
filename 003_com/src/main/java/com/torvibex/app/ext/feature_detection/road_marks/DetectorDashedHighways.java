/*
 * Follows a long dashed road mark from three start points, taking the shorter gap between them as
 * the dash length and the longer as the gap length. detect loops: findDash reads the points around
 * the expected dash, keeps the bright ground points and returns them, detect stores the dash with
 * its middle, then projects the next expected dash from this one's ends. The loop ends when a dash
 * is missing, too short or too dim, or when the monitor asks to stop. The intensity of the first
 * dash becomes the reference that later dashes must reach.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Detector of long dashed road marks (highways), used when the first and third start points are
 * more than 5 m apart. The start points give one dash and the gap to the next one; the shorter
 * distance is taken as the dash. Each next dash is searched one gap beyond the end of the last
 * one, along the direction of that last dash, until no bright mark of enough length is found.
 */
public class DetectorDashedHighways {

    /**
     * Tag under which the dash count is printed.
     */
    private static String logTag = "DetectorDashedHighways";

    /**
     * Gives the start points, point reading, search boxes and the shared parameters and monitor.
     */
    private Detector detector;

    /**
     * Points of each detected dash
     */
    private List<List<CloudPoint>> segments;

    /**
     * Middle points of the detected dashes
     */
    private List<Coord3dDouble> intermediateSegments;

    public DetectorDashedHighways(Detector detector) throws Exception {
        this.detector = detector;
    }

    /**
     * Detect a long dashed road mark
     *
     * @return Road mark, or null if not even the first dash was found
     */
    public RoadMark detect() throws Exception {
        Coord3dDouble[] start = detector.getStartPoints();
        double d01 = Points2D.distance(start[0], start[1]);
        double d12 = Points2D.distance(start[1], start[2]);
        // Start points 3 m and then 9 m apart give a dash of 3 and a gap of 9. The gap is never
        // shorter than the dash.
        double dashLength = Math.min(d01, d12);
        double gapLength = Math.max(d01, d12);
        if (dashLength <= 0) {
            return null;
        }
        // The first dash lies between the two closer start points.
        Coord3dDouble a = d01 <= d12 ? start[0] : start[1];
        Coord3dDouble b = d01 <= d12 ? start[1] : start[2];

        // Null while searching for the first dash, so that dash is not checked for brightness.
        Double refIntensity = null;
        // Checked before each dash, so a cancel keeps the dashes found so far.
        while (!detector.detector.monitorStopOrCancel()) {
            List<CloudPoint> dash = findDash(a, b, gapLength, refIntensity);
            // A dash shorter than half the expected length ends the line.
            if (dash == null || Utils.getBounds(dash).isInvalid()) {
                break;
            }
            // A null result also ends the line.
            Coord3dDouble[] ends = SegmentAux.getSegmentEnds(dash);
            if (ends == null || Points2D.distance(ends[0], ends[1]) < 0.5 * dashLength) {
                break;
            }
            // Order the ends along the scanning direction
            if (Points2D.distance(ends[0], a) > Points2D.distance(ends[1], a)) {
                ends = new Coord3dDouble[]{ends[1], ends[0]};
            }
            if (refIntensity == null) {
                // Taken once, from the first dash, and then kept for all later comparisons.
                refIntensity = Utils.getAvgTopIntensity(dash, 0.2);
            }
            if (segments == null) {
                segments = new ArrayList<>();
                intermediateSegments = new ArrayList<>();
            }
            segments.add(dash);
            intermediateSegments.add(new Coord3dDouble(0.5 * (ends[0].getX() + ends[1].getX()),
                    0.5 * (ends[0].getY() + ends[1].getY()), 0.5 * (ends[0].getZ() + ends[1].getZ())));

            // Next dash: one gap after the end, with the expected dash length, along this dash.
            double len = Points2D.distance(ends[0], ends[1]);
            double ux = (ends[1].getX() - ends[0].getX()) / len;
            double uy = (ends[1].getY() - ends[0].getY()) / len;
            double uz = (ends[1].getZ() - ends[0].getZ()) / len;
            // Example: ends (0,0,0) and (3,0,0) with gap 9 and dash 3 give a = (12,0,0) and b =
            // (15,0,0). Following each dash's own direction lets the search bend with the road.
            a = new Coord3dDouble(ends[1].getX() + ux * gapLength, ends[1].getY() + uy * gapLength, ends[1].getZ() + uz * gapLength);
            b = new Coord3dDouble(a.getX() + ux * dashLength, a.getY() + uy * dashLength, a.getZ() + uz * dashLength);
        }
        // No dash was found at all, not even the first one.
        if (segments == null) {
            return null;
        }
        Message.print(logTag, "Detected " + segments.size() + " dashes.");
        // All dashes go into one dashed road mark, in the order they were found.
        return new RoadMark(segments, RoadMark.LINE_TYPE_DASHED, false);
    }

    /**
     * Returns the bright ground points of the dash expected between a and b, searching half a gap
     * beyond each end. Null when the area holds no mark or the mark is dimmer than
     * _percent_max_intensity times the first dash.
     */
    private List<CloudPoint> findDash(Coord3dDouble a, Coord3dDouble b, double gapLength, Double refIntensity) throws Exception {
        Params params = detector.detector.params;
        // The search box spans a to b and is widened by gapLength.
        Coord3dDouble[] box = detector.getBoundsSegment(a, b, gapLength);
        List<CloudPoint> read = detector.getPoints(SpatialBounds.fromCoordinateList(box));
        if (read == null || read.isEmpty()) {
            return null;
        }
        // Work in a frame where the dash runs along Y
        double angle = new Equation2D(a, b).getAngleToY();
        // The box is rotated by the same angle as the points, so the containment test runs in one
        // frame.
        SpatialBounds rotatedBox = SpatialBounds.fromCoordinateList(Rotations.rotateCoordinates3D(box, angle));
        List<CloudPoint> inside = new ArrayList<>();
        for (CloudPoint p : Rotations.rotate(read, angle)) {
            // Points must lie inside the rotated box in plan and within 0.5 of its height range.
            if (rotatedBox.contains2D(p.getCoordinate()) && p.getZ() >= rotatedBox.getMinZ() - 0.5 && p.getZ() <= rotatedBox.getMaxZ() + 0.5) {
                inside.add(p);
            }
        }
        if (inside.isEmpty()) {
            return null;
        }
        // Keep the ground: points within the ground margin of the lowest point
        double zMin = Double.MAX_VALUE;
        for (CloudPoint p : inside) {
            zMin = Math.min(zMin, p.getZ());
        }
        List<CloudPoint> ground = new ArrayList<>();
        for (CloudPoint p : inside) {
            if (p.getZ() <= zMin + params._miniSegmentGroundMargin) {
                ground.add(p);
            }
        }
        // Mean intensity of the brightest fifth of the ground, null when there are none.
        Double top = Utils.getAvgTopIntensity(ground, 0.2);
        // A later dash dimmer than _percent_max_intensity times the first one is taken as no dash.
        if (top == null || (refIntensity != null && top < params._percent_max_intensity * refIntensity)) {
            return null;
        }
        // Bright points, kept around their mean lateral position
        List<CloudPoint> mark = SegmentAux.getHighIntensityPoints(ground, params._percent_max_intensity * top);
        if (mark == null || mark.size() < 2) {
            return null;
        }
        SpatialBounds markBounds = Utils.getBounds(mark);
        // In the rotated frame X lies across the dash, so this rejects marks wider than twice
        // _maxWidthMark.
        if (markBounds.getSizeX() > 2 * params._maxWidthMark) {
            return null;
        }
        // Returned in the original frame, since detect measures ends and distances there.
        return Rotations.rotateBack(mark, angle);
    }

    /**
     * Null when no dash was found.
     */
    protected List<Coord3dDouble> getIntermediateSegments() {
        return intermediateSegments;
    }
}
