package com.torvibex.app.ext.moviemaker.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * WaypointInterpolation
 * Methods for smoothly interpolating between waypoints
 */
public final class WaypointInterpolation {

    /**
     * No public constructor, only static methods
     */
    private WaypointInterpolation() {
    }

    /**
     * Creates line segment list
     * Uses linear distance in current crs
     *
     * @param waypoints
     * @return OLine3D []
     */
    private static OLine3D[] createSegments(ArrayList<Waypoint> waypoints, String nCRS) {
        // Segment i joins waypoint i to waypoint i+1, so n waypoints give n-1 segments. The list
        // must not be empty.
        Waypoint a, b;
        OLine3D[] lines = new OLine3D[waypoints.size() - 1];
        for (int i = 0; i < lines.length; ++i) {
            a = waypoints.get(i);
            b = waypoints.get(i + 1);
            lines[i] = new OLine3D(a.getPosition(nCRS), b.getPosition(nCRS), false);
        }
        return lines;
    }

    /**
     * Creates a control point between 2 segments
     *
     * @param a
     * @param b
     * @param ofs
     * @return OPoint3D
     */
    private static OPoint3D blendTangentPoint(OLine3D a, OLine3D b, double ofs) {
        // Averages a point ofs past the parameter-1 end of a with a point ofs into b; ofs/length
        // turns the distance into a parameter step. With positive ofs both points lie past the
        // joint, with negative ofs both lie before it. The control points on either side of a
        // joint therefore lie on one line through it, and the path has no corner there.
        OPoint3D pa;
        pa = OPoint3D.create();
        pa._add(a.getPoint(1 + ofs / a.getLength()));
        pa._add(b.getPoint(0 + ofs / b.getLength()));
        pa._scale(0.5);
        return pa;
    }

    /**
     * Creates a curve list
     *
     * @param lines
     * @return BezierCurve3 []
     */
    private static BezierCurve3[] createCurves(OLine3D[] lines) {
        BezierCurve3[] curves = new BezierCurve3[lines.length];
        for (int i = 0; i < curves.length; ++i) {
            OLine3D seg = lines[i];
            OPoint3D p0 = seg.getPoint0();
            OPoint3D q1 = seg.getPoint1();
            // Control points sit a third of the way into the segment, capped at 20 units: a length
            // of 30 gives 10, a length of 300 gives 20.
            double ofs = Math.min(seg.getLength() / 3.0, 20.0);
            OPoint3D p1, p2;
            // The first and last segments have no neighbour on their outer side, so that control
            // point lies on the segment itself.
            if (i == 0) {
                p1 = seg.getPointAtDistance(ofs);
            } else {
                p1 = blendTangentPoint(lines[i - 1], seg, ofs);
            }
            if (i == curves.length - 1) {
                p2 = seg.getPointAtDistance(seg.getLength() - ofs);
            } else {
                p2 = blendTangentPoint(seg, lines[i + 1], -ofs);
            }
            curves[i] = new BezierCurve3(p0, p1, p2, q1);
        }
        return curves;
    }

    /**
     * Interpolates between camera orientations
     * Uses sine function with equal start and end derivatives
     *
     * @param p
     * @param q
     * @param num
     * @return OPoint3D []
     */
    private static OPoint3D[] interpolateOrientations(
            OPoint3D p, OPoint3D q, int num) {

        // determine angular difference, and normalize rotation angle
        OPoint3D r = q.subtract(p).copy(true);
        // Only pan is wrapped into -180..180, so the camera turns the short way: 350 to 10 gives
        // -340, which wraps to 20. Tilt and field of view are used as they are.
        double rx = r.getX();
        while (rx > 180.0) {
            rx -= 360.0;
        }
        while (rx < -180.0) {
            rx += 360.0;
        }
        r.setX(rx);

        // create interpolation weights
        double[] w = new double[num];
        // Cumulative |sin| weights run from 0 to 1 with small steps at both ends, easing in and
        // out. num = 5 gives 0, 0.29, 0.71, 1, 1. num must be at least 1.
        for (int i = 1; i < num; ++i) {
            w[i] = w[i - 1] + Math.abs(Math.sin(Math.PI * (double) i / (double) (num - 1)));
        }
        double lw = w[num - 1];
        for (int i = 1; i < num; ++i) {
            w[i] = w[i] / lw;
        }

        // interpolate angles
        OPoint3D[] ov = new OPoint3D[num];
        for (int i = 0; i < num; ++i) {
            ov[i] = p.add(r.scale(w[i]));
        }
        return ov;
    }

    /**
     * Outputs a viewpoint sequence from the given waypoints
     *
     * @param waypoints
     * @param flightDuration
     * @param fps
     * @param viewpoints
     */
    public static void getFrames2(ArrayList<Waypoint> waypoints, double flightDuration, int fps, ArrayList<Viewpoint> viewpoints, String nCRS) {
        // check input
        if (waypoints.size() < 2) {
            // Fewer than two waypoints leave viewpoints unchanged. Frames are appended, and the
            // list is never cleared.
            return;
        }

        // interpolate
        OLine3D[] lines = createSegments(waypoints, nCRS);
        BezierCurve3[] curves = createCurves(lines);

        int frame_count;
        double length = 0.;
        for (int seg = 0; seg < curves.length; seg++) {
            OPoint3D[] ov;
            BezierCurve3 cv = curves[seg];
            // Each segment gets the frames of its own length at the speed (flightDuration is the
            // speed), counted along the path so that no frame is lost to rounding: segments of
            // 10, a speed of 10 and 5 fps give 5 frames each.
            int first = (int) Math.round(length / flightDuration * fps);
            length += cv.calculateLength();
            frame_count = (int) Math.round(length / flightDuration * fps) - first;
            // A segment shorter than half a frame's flight has no frame of its own
            if (frame_count == 0) {
                continue;
            }
            Waypoint w0 = waypoints.get(seg);
            Waypoint w1 = waypoints.get(seg + 1);

            ov = interpolateOrientations(w0.getOrientation(),
                    w1.getOrientation(), frame_count);

            for (int j = 0; j < frame_count; ++j) {
                // j / frame_count stays below 1, so a waypoint shared by two segments is emitted
                // only once, as the next segment's first frame.
                OPoint3D op = cv.getPoint(new Double(j) / new Double(frame_count));
                OPoint3D oa = ov[j];
                CRSCoordinate cpr3d = new CRSCoordinate(nCRS, op.getCoordinate());
                viewpoints.add(new Viewpoint(cpr3d, oa));
            }// j
        }// seg
    }

    /**
     * Outputs a viewpoint sequence from the given waypoints
     *
     * @param waypoints
     * @param speedUnit the speed in unit/s or in m/s
     * @param flightDuration
     * @param viewpoints
     */
    public static void getFrames(ArrayList<Waypoint> waypoints, double speedUnit, int flightDuration, ArrayList<Viewpoint> viewpoints, String nCRS) {
        // check input
        if (waypoints.size() < 2) {
            // Fewer than two waypoints leave viewpoints unchanged; frames are appended.
            return;
        }

        // interpolate
        OLine3D[] lines = createSegments(waypoints, nCRS);
        BezierCurve3[] curves = createCurves(lines);
        int frame_count;
        for (int seg = 0; seg < curves.length; seg++) {
            OPoint3D[] ov;
            BezierCurve3 cv = curves[seg];

            Waypoint w0 = waypoints.get(seg);
            Waypoint w1 = waypoints.get(seg + 1);
            double cvLength = cv.calculateLength();
            // The frame count grows with the curve's length: a length of 200, a speedUnit of 10
            // and a flightDuration of 25 give 500 frames.
            frame_count = (int) ((cvLength / speedUnit) * flightDuration);
            Message.print("WaypointInterpolation", "Adding movie segment " + seg + ", " + frame_count + " frames (curve length " + cvLength + ")");
            // A segment too short for a whole frame has no frame of its own
            if (frame_count == 0) {
                continue;
            }

            ov = interpolateOrientations(w0.getOrientation(),
                    w1.getOrientation(), frame_count);

            for (int j = 0; j < frame_count; ++j) {
                OPoint3D op = cv.getPoint(j / (double) frame_count);
                OPoint3D oa = ov[j];
                CRSCoordinate cpr3d = new CRSCoordinate(nCRS, op.getCoordinate());
                viewpoints.add(new Viewpoint(cpr3d, oa));
            }// j
        }// seg
    }
}
