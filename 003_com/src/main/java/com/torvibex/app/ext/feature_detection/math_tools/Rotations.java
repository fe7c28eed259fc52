/*
 * Rotates points about the z axis, in the x-y plane, for each point type the feature-detection
 * code uses, and shifts 3D coordinates by an offset. The rotate methods build new objects and
 * leave their inputs unchanged. The CloudPoint and coordinate array overloads delegate to the list
 * overloads. Every rotateBack variant calls its rotate counterpart with 2π minus the angle, which
 * undoes the forward rotation up to rounding.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Rotations {
    /**
     * Rotates an angle a list of points
     *
     * @param points
     * @param angle
     */
    public static List<CloudPoint> rotate(List<CloudPoint> points, double angle) {

        // Each output is a new CloudPoint that takes z and intensity from its source; no other
        // CloudPoint field is copied.
        List<CloudPoint> rotatedPoints = new ArrayList<>();
        for (CloudPoint point : points) {
            CloudPoint res = new CloudPoint();
            res.setZ(point.getZ());
            // Counter-clockwise rotation by angle radians: x' = x cos a - y sin a, y' = x sin a +
            // y cos a, with z unchanged. For a = π/2, (1, 0) maps to about (0, 1), and (0, 1) maps
            // to about (-1, 0).
            res.setX(point.getX() * Math.cos(angle) - point.getY() * Math.sin(angle));
            res.setY(point.getX() * Math.sin(angle) + point.getY() * Math.cos(angle));
            res.setIntensity(point.getIntensity());
            rotatedPoints.add(res);
        }
        return rotatedPoints;
    }


    /**
     * 2π - angle is the same rotation as -angle: with angle π/2, (0, 1) goes back to about (1, 0),
     * where rotate started it.
     */
    public static List<CloudPoint> rotateBack(List<CloudPoint> points, double angle) {
        return rotate(points, 2 * Math.PI - angle);
    }


    public static CloudPoint[] rotate(CloudPoint[] points, double angle) {

        // Arrays.asList wraps the array without copying it, and the rotated list has one entry per
        // input, so the copy loop below can run over points.length.
        List<CloudPoint> rotatedPoints = rotate(Arrays.asList(points), angle);

        CloudPoint[] arrayRotatedPoints = new CloudPoint[rotatedPoints.size()];
        for (int i = 0; i < points.length; i++) {
            arrayRotatedPoints[i] = rotatedPoints.get(i);

        }
        return arrayRotatedPoints;
    }

    public static CloudPoint[] rotateBack(CloudPoint[] points, double angle) {
        return rotate(points, 2 * Math.PI - angle);
    }

    /**
     * Rotates an angle a list of Coord3dDouble
     *
     * @param points
     * @param angle
     */
    public static List<Coord3dDouble> rotateCoordinates3D(List<Coord3dDouble> points, double angle) {

        List<Coord3dDouble> rotatedPoints = new ArrayList<>();
        for (Coordinate point : points) {
            // Same formula as the CloudPoint version, building a new Coord3dDouble with z passed
            // through unchanged.
            rotatedPoints.add(new Coord3dDouble(point.getX() * Math.cos(angle) - point.getY() * Math.sin(angle), point.getX() * Math.sin(angle) + point.getY() * Math.cos(angle), point.getZ()));
        }
        return rotatedPoints;
    }

    public static List<Coord3dDouble> rotateBackCoordinates3D(List<Coord3dDouble> points, double angle) {
        return rotateCoordinates3D(points, 2 * Math.PI - angle);
    }

    /**
     * Rotates an angle a list of Coord2dDouble
     *
     * @param points
     * @param angle
     */
    public static List<Coord2dDouble> rotateCoordinates2D(List<Coord2dDouble> points, double angle) {

        List<Coord2dDouble> rotatedPoints = new ArrayList<>();
        for (Coordinate point : points) {
            // Same formula again, for x and y only.
            rotatedPoints.add(new Coord2dDouble(point.getX() * Math.cos(angle) - point.getY() * Math.sin(angle), point.getX() * Math.sin(angle) + point.getY() * Math.cos(angle)));
        }
        return rotatedPoints;
    }

    public static List<Coord2dDouble> rotateBackCoordinates2D(List<Coord2dDouble> points, double angle) {
        return rotateCoordinates2D(points, 2 * Math.PI - angle);
    }

    /**
     * Rotates an angle an array of Coord3dDouble
     *
     * @param points
     * @param angle
     */
    public static Coord3dDouble[] rotateCoordinates3D(Coord3dDouble[] points, double angle) {

        // Delegates to the list overload and converts back with toArray, so the output keeps the
        // input's length and order.
        List<Coord3dDouble> rotatedPoints = rotateCoordinates3D(Arrays.asList(points), angle);

        return rotatedPoints.toArray(new Coord3dDouble[rotatedPoints.size()]);

    }

    /**
     * Rotates an angle an array of OPoint3D
     *
     * @param points
     * @param angle
     */
    public static OPoint3D[] rotateOPoints(OPoint3D[] points, double angle) {

        // The coordinates are taken out of each OPoint3D, rotated as Coord3dDouble, and rewrapped.
        // The result holds new OPoint3D objects built with fromCoordinate and the flag false,
        // while toOPoints3D passes true.
        Coord3dDouble[] coordinates = new Coord3dDouble[points.length];
        for (int i = 0; i < points.length; i++) {
            coordinates[i] = points[i].getCoordinate();
        }
        coordinates = rotateCoordinates3D(coordinates, angle);
        OPoint3D[] result = new OPoint3D[coordinates.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = OPoint3D.fromCoordinate(coordinates[i], false);
        }
        return result;
    }

    public static Coord3dDouble[] rotateBackCoordinates3D(Coord3dDouble[] points, double angle) {
        return rotateCoordinates3D(points, 2 * Math.PI - angle);
    }

    public static OPoint3D[] rotateBackOPoints(OPoint3D[] points, double angle) {
        return rotateOPoints(points, 2 * Math.PI - angle);
    }

    /**
     * Rotates an angle an array of Coord2dDouble
     *
     * @param points
     * @param angle
     */
    public static Coord2dDouble[] rotateCoordinates2D(Coord2dDouble[] points, double angle) {
        // Unlike the other array overloads, a null array returns null here instead of being passed
        // on to Arrays.asList.
        if (points == null) {
            return null;
        }
        List<Coord2dDouble> rotatedPoints = rotateCoordinates2D(Arrays.asList(points), angle);
        Coord2dDouble[] rotatedRotatedPoints = new Coord2dDouble[rotatedPoints.size()];
        for (int i = 0; i < points.length; i++) {
            rotatedRotatedPoints[i] = rotatedPoints.get(i);

        }
        return rotatedRotatedPoints;
    }

    public static Coord2dDouble[] rotateBackCoordinates2D(Coord2dDouble[] points, double angle) {
        return rotateCoordinates2D(points, 2 * Math.PI - angle);
    }

    /*****************************************************************************************
     Single point version of all rotations
     *******************************************************************************************/

    /**
     * Rotates an angle a single point
     *
     * @param point
     * @param angle
     */
    public static CloudPoint rotate(CloudPoint point, double angle) {
        // Unlike the list overload, this single-point version copies only x, y and z, so intensity
        // is not carried over.
        CloudPoint res = new CloudPoint();
        res.setZ(point.getZ());
        res.setX(point.getX() * Math.cos(angle) - point.getY() * Math.sin(angle));
        res.setY(point.getX() * Math.sin(angle) + point.getY() * Math.cos(angle));
        return res;
    }

    public static CloudPoint rotateBack(CloudPoint point, double angle) {
        return rotate(point, 2 * Math.PI - angle);
    }

    /**
     * Rotates an angle a single Coord3dDouble
     *
     * @param point
     * @param angle
     */
    public static Coord3dDouble rotateCoordinates3D(Coord3dDouble point, double angle) {
        return new Coord3dDouble(point.getX() * Math.cos(angle) - point.getY() * Math.sin(angle), point.getX() * Math.sin(angle) + point.getY() * Math.cos(angle), point.getZ());

    }

    public static Coord3dDouble rotateBackCoordinates3D(Coord3dDouble point, double angle) {
        return rotateCoordinates3D(point, 2 * Math.PI - angle);
    }

    /**
     * Rotates an angle a single Coord2dDouble
     *
     * @param point
     * @param angle
     */
    public static Coord2dDouble rotateCoordinates2D(Coord2dDouble point, double angle) {
        return new Coord2dDouble(point.getX() * Math.cos(angle) - point.getY() * Math.sin(angle), point.getX() * Math.sin(angle) + point.getY() * Math.cos(angle));

    }

    public static Coord2dDouble rotateBackCoordinates2D(Coord2dDouble point, double angle) {
        return rotateCoordinates2D(point, 2 * Math.PI - angle);
    }

    /**
     * Adds sensor[0], sensor[1] and sensor[2] to x, y and z, building new coordinates, so sensor
     * needs at least three entries: (1, 2, 3) with sensor {10, 20, 30} gives (11, 22, 33).
     */
    public static Coord3dDouble[] translation(Coord3dDouble[] points, double[] sensor) {
        Coord3dDouble[] results = new Coord3dDouble[points.length];
        for (int i = 0; i < points.length; i++) {
            results[i] = new Coord3dDouble(points[i].getX() + sensor[0], points[i].getY() + sensor[1], points[i].getZ() + sensor[2]);
        }
        return results;
    }
}
