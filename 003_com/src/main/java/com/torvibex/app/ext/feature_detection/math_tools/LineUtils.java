/*
 * Converts between metres and line parameters and builds parallel and perpendicular lines on the
 * orbit geometry types. It also tests the direction and parallelism of lines through the cosine of
 * their direction vectors, and smooths polylines by pulling points toward local chords. The
 * helpers share no state, and most delegate to OLine2D and OLine3D methods. cosine divides by both
 * lengths, so getDirection is used as the full start-to-end vector throughout.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for OLine2D and OLine3D. A "line distance" is the parameter t of line.getPoint(t), so
 * 0 is the start, 1 the end, and a distance in meters d is d / length.
 */
public class LineUtils {

    /**
     * Converts a distance in meters from the start of the line to the line parameter.
     */
    public static double convertToLineDistance(OLine2D line, double distance) {
        // Example: on a 10 m line, 2 m becomes 0.2; a zero-length line gives an infinite or NaN
        // parameter.
        return distance / line.getLength();
    }

    public static double convertToLineDistance(OLine3D line, double distance) {
        return distance / line.getLength();
    }

    /**
     * Converts a line parameter to the distance in meters from the start of the line.
     */
    public static double convertFromLineDistance(OLine2D line, double lineDistance) {
        // The inverse of convertToLineDistance, e.g. 0.2 on a 10 m line is 2 m.
        return lineDistance * line.getLength();
    }

    public static double convertFromLineDistance(OLine3D line, double lineDistance) {
        return lineDistance * line.getLength();
    }

    /**
     * The XY projection of the 3D line.
     */
    public static OLine2D to2D(OLine3D line) {
        // Z is dropped from both ends, so the 2D length can be shorter than the 3D one.
        return new OLine2D(line.getPoint0().to2D(), line.getPoint1().to2D(), false);
    }

    /**
     * Line with the same direction and length as the given one, starting at the point.
     */
    public static OLine2D getParallel(OLine2D line, OPoint2D point) {
        OPoint2D dir = line.getDirection();
        // The point is moved by the full direction vector, so the new line has the same length as
        // the original.
        return new OLine2D(point.asImmutable(), point.move(dir.getX(), dir.getY()), false);
    }

    public static OLine3D getParallel(OLine3D line, OPoint3D point) {
        OPoint3D dir = line.getDirection();
        return new OLine3D(point.asImmutable(), point.move(dir.getX(), dir.getY(), dir.getZ()), false);
    }

    /**
     * Perpendicular line through the point, with the length of the given line.
     */
    public static OLine2D getPerpendicular(OLine2D line, OPoint2D point) {
        return line.getPerpendicular(point.asImmutable());
    }

    /**
     * Perpendicular line through the point at the line parameter lineDistance.
     */
    public static OLine2D getPerpendicular(OLine2D line, double lineDistance) {
        // The perpendicular is placed at the point of parameter lineDistance, e.g. 0.5 puts it
        // through the middle.
        return line.getPerpendicular(line.getPoint(lineDistance).asImmutable());
    }

    /**
     * True when the point lies on the left of the line, going from its start to its end.
     */
    public static boolean isToLeft(OLine2D line, OPoint2D point) {
        return line.isLeft(point);
    }

    /**
     * True when both lines run the same way (their directions make an angle below 90 degrees).
     */
    public static boolean checkDirection(OLine3D line0, OLine3D line1) {
        // Only the sign of the dot product is used, so perpendicular lines (dot 0) count as the
        // same way.
        return line0.getDirection().dotProduct(line1.getDirection()) >= 0;
    }

    /**
     * True when the angle between the two lines, in either direction, is at most tolerance
     * radians.
     */
    public static boolean checkParallel(OLine2D line0, OLine2D line1, double tolerance) {
        // The min clamps rounding just above 1 so acos does not return NaN; since cosine uses the
        // absolute value, opposite lines count as parallel.
        return Math.acos(Math.min(1.0, cosine(line0, line1))) <= tolerance;
    }

    /**
     * True when the cosine of the angle between the two lines, in either direction, differs from
     * 1 by at most the fraction percent.
     */
    public static boolean checkParallelPercent(OLine2D line0, OLine2D line1, double percent) {
        // Example: percent 0.01 accepts a cosine of 0.99 or more, an angle up to about 8.1
        // degrees.
        return 1.0 - cosine(line0, line1) <= percent;
    }

    private static double cosine(OLine2D line0, OLine2D line1) {
        // The dot product of the full direction vectors is divided by both lengths to give the
        // cosine; the absolute value maps 180 degrees to 0.
        return Math.abs(line0.getDirection().dotProduct(line1.getDirection())) / (line0.getLength() * line1.getLength());
    }

    /**
     * Points along the polyline, dist meters apart (see PointsUtils.generatePointsLine).
     */
    public static List<Coord3dDouble> generatePointsLine(List<Coord3dDouble> points, double dist) {
        return PointsUtils.generatePointsLine(points, dist);
    }

    /**
     * Smooths a polyline whose points are about dist meters apart: each inner point is moved
     * toward the line through the points about dist meters before and after it, by at most
     * margin meters. The first and last points stay. Returns new coordinates.
     */
    public static List<Coord3dDouble> linearSmoothing(List<Coord3dDouble> points, double dist, double margin) {
        // Fewer than 3 points have no inner point to move; the very same list (or null) is
        // returned, not a copy.
        if (points == null || points.size() < 3) {
            return points;
        }
        List<Coord3dDouble> result = new ArrayList<>(points.size());
        result.add(new Coord3dDouble(points.get(0).getX(), points.get(0).getY(), points.get(0).getZ()));
        for (int i = 1; i < points.size() - 1; i++) {
            Coord3dDouble c = points.get(i);
            int prev = i - 1;
            // The search walks back until a point is at least dist away or index 0 is reached,
            // e.g. with points 1 m apart and dist 2, i = 5 stops at prev = 3.
            while (prev > 0 && CoordinateUtils.distance3D(points.get(prev), c) < dist) {
                prev--;
            }
            int next = i + 1;
            // The same search forward stops at the last point; neighbours are read from the input
            // list, so earlier smoothed points do not affect later ones.
            while (next < points.size() - 1 && CoordinateUtils.distance3D(points.get(next), c) < dist) {
                next++;
            }
            OPoint3D p = OPoint3D.fromCoordinate(c, true);
            OPoint3D a = OPoint3D.fromCoordinate(points.get(prev), false);
            OPoint3D b = OPoint3D.fromCoordinate(points.get(next), false);
            // A chord between identical points has no direction, so the point is kept unchanged.
            if (a.isEqual(b)) {
                result.add(new Coord3dDouble(c.getX(), c.getY(), c.getZ()));
                continue;
            }
            OLine3D line = OLine3D.fromPoints(a, b);
            OPoint3D target = line.getProjectionPoint(p);
            OPoint3D shift = target.subtract(p);
            double length = shift.getLength();
            if (length > margin) {
                // A larger shift is scaled down to margin along the same direction, e.g. a
                // projection 0.5 m away with margin 0.2 moves the point 0.2 m.
                shift = shift.scale(margin / length);
            }
            result.add(new Coord3dDouble(c.getX() + shift.getX(), c.getY() + shift.getY(), c.getZ() + shift.getZ()));
        }
        Coord3dDouble last = points.get(points.size() - 1);
        result.add(new Coord3dDouble(last.getX(), last.getY(), last.getZ()));
        return result;
    }
}
