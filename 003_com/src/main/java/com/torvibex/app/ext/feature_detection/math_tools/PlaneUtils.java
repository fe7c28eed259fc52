/*
 * Moves points and coordinates between world space and a plane's own frame, either one at a time
 * or element by element over arrays and lists, keeping the input order. It also scales lengths in
 * meters into plane axis units. It derives new planes from a given one: an orthonormal plane, and
 * vertical planes built from a normal or from a line direction. Every method is static and builds
 * its result in new objects or arrays.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for OPlane3D. Plane coordinates (x,y,z) stand for the point
 * point0 + x * direction1 + y * direction2 + z * normal, so x and y are in units of the plane's
 * axes (meters only for a normalized plane) and z is the signed distance to the plane in meters.
 */
public class PlaneUtils {

    public static OPoint3D convertToPlanePoint(OPlane3D plane, OPoint3D point) {
        OPoint3D result = OPoint3D.create();
        // The plane writes into a freshly created point, so the caller's point is only read.
        plane.worldToUV(point, result);
        return result;
    }

    public static OPoint3D convertFromPlanePoint(OPlane3D plane, OPoint3D point) {
        OPoint3D result = OPoint3D.create();
        plane.uvToWorld(point, result);
        return result;
    }

    /**
     * The output has the same length and order as the input, and an empty array gives an empty
     * array.
     */
    public static OPoint3D[] convertToPlanePoints(OPlane3D plane, OPoint3D[] points) {
        OPoint3D[] result = new OPoint3D[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = convertToPlanePoint(plane, points[i]);
        }
        return result;
    }

    public static Coord3dDouble convertToPlaneCoordinate(OPlane3D plane, Coord3dDouble coordinate) {
        double[] r = new double[3];
        // The projection fills the three-element array, and r[0], r[1] and r[2] become the x, y
        // and z of the result.
        plane.getProjectionXYZ(coordinate.getX(), coordinate.getY(), coordinate.getZ(), r);
        return new Coord3dDouble(r[0], r[1], r[2]);
    }

    public static Coord3dDouble convertFromPlaneCoordinate(OPlane3D plane, Coord3dDouble coordinate) {
        return plane.getPlanePoint(coordinate.getX(), coordinate.getY(), coordinate.getZ()).getCoordinate();
    }

    public static List<Coord3dDouble> convertToPlaneCoordinates(OPlane3D plane, List<Coord3dDouble> coordinates) {
        List<Coord3dDouble> result = new ArrayList<>(coordinates.size());
        for (Coord3dDouble c : coordinates) {
            result.add(convertToPlaneCoordinate(plane, c));
        }
        return result;
    }

    public static List<Coord3dDouble> convertFromPlaneCoordinates(OPlane3D plane, List<Coord3dDouble> coordinates) {
        List<Coord3dDouble> result = new ArrayList<>(coordinates.size());
        for (Coord3dDouble c : coordinates) {
            result.add(convertFromPlaneCoordinate(plane, c));
        }
        return result;
    }

    public static Coord3dDouble[] convertFromPlaneCoordinates(OPlane3D plane, Coord3dDouble[] coordinates) {
        Coord3dDouble[] result = new Coord3dDouble[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            result[i] = convertFromPlaneCoordinate(plane, coordinates[i]);
        }
        return result;
    }

    /**
     * A length in meters along the plane's first axis, in plane x units.
     */
    public static double convertToPlaneXSize(OPlane3D plane, double size) {
        // Example: with a first axis 2 m long, a size of 3 m becomes 1.5 x units. With an axis of
        // zero length, the double division gives infinity, or NaN for a size of 0.
        return size / plane.getDirection1().getLength();
    }

    /**
     * A length in meters along the plane's second axis, in plane y units.
     */
    public static double convertToPlaneYSize(OPlane3D plane, double size) {
        return size / plane.getDirection2().getLength();
    }

    /**
     * Same plane and origin with unit axes at right angles, so plane coordinates are in meters.
     */
    public static OPlane3D normalizePlane(OPlane3D plane) {
        return plane.makeOrthoNormal();
    }

    /**
     * The vertical plane through the plane's origin whose normal is the horizontal part of the
     * plane's normal. A horizontal plane is returned as it is.
     */
    public static OPlane3D verticalizePlane(OPlane3D plane) {
        OPoint3D n = plane.getNormal();
        // Both horizontal parts of the normal below 1e-12 mean the plane is horizontal and no
        // horizontal axis can be derived, so the same plane object is returned, not a copy.
        if (Math.abs(n.getX()) < 1.0e-12 && Math.abs(n.getY()) < 1.0e-12) {
            return plane;
        }
        OPoint3D p0 = plane.getPoint0();
        // The horizontal axis is Z x normal, the second axis is Z.
        OPoint3D u = new OPoint3D(-n.getY(), n.getX(), 0.0, false);
        return new OPlane3D(p0, p0.add(u), p0.add(OPoint3D.UNIT_Z));
    }

    /**
     * The vertical plane through the point that is perpendicular to the horizontal direction of
     * the line: its first axis is horizontal, across the line, and its second axis is Z.
     */
    public static OPlane3D createVertical(OLine3D line, OPoint3D point) {
        OPoint3D d = line.getDirection();
        // This is the line direction turned 90 degrees in the horizontal plane, with its vertical
        // part dropped. A vertical line gives a zero vector here.
        OPoint3D across = new OPoint3D(-d.getY(), d.getX(), 0.0, false);
        return OPlane3D.createVertical(point, point.add(across));
    }
}
