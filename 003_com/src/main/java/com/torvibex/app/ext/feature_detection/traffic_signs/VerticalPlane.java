/*
 * Wraps a plane from Utils.getVerticalPlane and maps points between 3D space and a 2D frame on
 * that plane. convertTo2D projects coordinates onto the plane, scales them by the lengths of the
 * plane's two defining edges, and may rotate them by a quarter turn. convertTo3D undoes those
 * steps in reverse order. The two share state: convertTo2D sets needsRotation and convertTo3D
 * reads it, and convertTo2D also replaces the stored points and fits a plane when none exists.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.math_tools.Point3D;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VerticalPlane {
    /**
     * Can be null when no plane could be fitted, and only the conversion methods test for that.
     */
    private OPlane3D plane;
    private ArrayList<OPoint3D> points;

    /**
     * Keeps the given list itself as the stored points and fits the plane from it once.
     */
    public VerticalPlane(ArrayList<OPoint3D> _points) {
        points = _points;
        plane = Utils.getVerticalPlane(points);
    }

    protected static VerticalPlane fromCloudPoints(List<CloudPoint> cloudPoints) {
        ArrayList<OPoint3D> opoints = new ArrayList<>();
        for (CloudPoint cp : cloudPoints)
            opoints.add(cp.getOPoint3D());
        return new VerticalPlane(opoints);
    }

    protected static VerticalPlane fromCoordinates(List<Coord3dDouble> cloudPoints) {
        ArrayList<OPoint3D> opoints = new ArrayList<>();
        for (Coord3dDouble cp : cloudPoints)
            opoints.add(OPoint3D.fromCoordinate(cp, true));
        return new VerticalPlane(opoints);
    }

    /**
     * Starts true, so convertTo3D rotates back by a quarter turn unless an earlier convertTo2D
     * found a horizontal first axis.
     */
    private boolean needsRotation = true;

    /**
     * Returns null when no plane is set and none can be fitted to the given coordinates. Otherwise
     * an empty input list throws at get(0). This method replaces the stored points with the given
     * coordinates.
     */
    protected List<Point2D> convertTo2D(List<Coord3dDouble> _3dcoords) {
        //Project each coordinate onto the plane and scale it to plane units
        points = new ArrayList<>();
        for (Coord3dDouble cord : _3dcoords)
            points.add(OPoint3D.fromCoordinate(cord, false));

        // A plane that is already present is kept across calls. Only a missing plane is fitted
        // from these coordinates.
        if (plane == null)
            plane = PlaneFinder.getPlane(points);
        if (plane == null)
            return null;

        //No rotation when the plane's first axis is horizontal
        // If neither axis is horizontal, the previous needsRotation value is kept.
        if (plane.getPoint0().getZ() == plane.getPoint1().getZ())
            needsRotation = false;
        else if (plane.getPoint0().getZ() == plane.getPoint2().getZ())
            needsRotation = true;

        OPoint3D p = OPoint3D.fromCoordinate(_3dcoords.get(0), false);
        OPoint3D p0_proj = OPoint3D.create();
        plane.getProjectionTo(p, p0_proj);
        List<Point2D> _coords = new ArrayList<>();
        for (Coord3dDouble c : _3dcoords) {
            OPoint3D p_proj = OPoint3D.create();
            plane.getProjectionTo(new OPoint3D(c.getX(), c.getY(), c.getZ(), false), p_proj);
            // Scales each projected coordinate by the length of one plane edge: with point0 to
            // point1 of length 2, a projected X of 0.5 becomes 1.0. convertTo3D divides by the
            // same lengths.
            double xd = 1.0 * p_proj.getX() * CoordinateUtils.distance3D(plane.getPoint0().getCoordinate(), plane.getPoint1().getCoordinate());
            double yd = 1.0 * p_proj.getY() * CoordinateUtils.distance3D(plane.getPoint0().getCoordinate(), plane.getPoint2().getCoordinate());
            _coords.add(new Point2D.Double(xd,yd));
        }
        if (needsRotation) {
            // The angle is π/2, a counterclockwise quarter turn that maps (1, 0) to about (0, 1).
            // convertTo3D applies −π/2 to undo it.
            Point2D[] rotatedPoints = rotatePoints(_coords.toArray(new Point2D[_coords.size()]), 1.5707963267948966);
            _coords.clear();
            for (Point2D pt : rotatedPoints)
                _coords.add(pt);
        }

        return _coords;
    }

    protected List<Point2D> convertPointsTo2D(List<CloudPoint> cloudPoints) {
        return convertTo2D(PointsUtils.toCoordinates(cloudPoints));
    }

    /**
     * Returns null when there is no plane or the input is null or empty. Rotating back depends on
     * needsRotation as last set by convertTo2D, so points must be converted back under the same
     * instance state they were produced with.
     */
    protected Point3D[] convertTo3D(Point2D[] points2D) {
        if (plane == null || points2D == null || points2D.length == 0)
            return null;

        if (needsRotation)
            points2D = rotatePoints(points2D, -1.5707963267948966);

        List<Point2D> pointsReference = new ArrayList<>();
        for (Point2D p : points2D) {
            pointsReference.add(new Point2D.Double(p.getX() * 1 / CoordinateUtils.distance3D(plane.getPoint0().getCoordinate(), plane.getPoint1().getCoordinate()),
                    p.getY() * 1 / CoordinateUtils.distance3D(plane.getPoint0().getCoordinate(), plane.getPoint2().getCoordinate())));
        }

        Point3D[] points3d = new Point3D[pointsReference.size()];
        for (int i = 0; i < pointsReference.size(); i++) {
            OPoint3D opt = OPoint3D.create();
            // Plane coordinates with a zero third component are mapped back to world positions on
            // the plane.
            plane.getPlanePointTo(pointsReference.get(i).getX(), pointsReference.get(i).getY(), 0, opt);
            points3d[i] = new Point3D(opt.getX(), opt.getY(), opt.getZ(), null);
        }
        return points3d;
    }

    /**
     * Throws NullPointerException when the array version returns null, which it does when there is
     * no plane.
     */
    protected Point3D convertTo3D(Point2D point) {
        return convertTo3D(new Point2D[]{point})[0];
    }

    /**
     * Returns a new array and leaves the input untouched. A null input returns null.
     */
    private static Point2D[] rotatePoints(Point2D[] points, double angle) {
        if (points == null)
            return null;

        Point2D[] result = new Point2D[points.length];
        for (int i = 0; i < points.length; i++)
            result[i] = rotatePoint(points[i], angle);


        return result;
    }

    private static Point2D rotatePoint(Point2D point, double angle) {
        return new Point2D.Double(
                point.getX() * Math.cos(angle) - point.getY() * Math.sin(angle),
                point.getX() * Math.sin(angle) + point.getY() * Math.cos(angle));

    }

    protected double distanceTo(CloudPoint point) {
        return plane.getDistance(point.getOPoint3D());
    }

    /**
     * Projects the eight box corners one by one and returns the 2D bounds around them, or null if
     * any projection fails. Each convertTo2D call replaces the stored points with that single
     * corner and may change needsRotation.
     */
    protected SpatialBounds convertBoundsTo2D(SpatialBounds bounds) {

        Coord3dDouble[] coords = new Coord3dDouble[8];

        //Bottom corners
        coords[0] = new Coord3dDouble(bounds.getMinX(), bounds.getMinY(), bounds.getMinZ());
        coords[1] = new Coord3dDouble(bounds.getMinX(), bounds.getMaxY(), bounds.getMinZ());
        coords[2] = new Coord3dDouble(bounds.getMaxX(), bounds.getMinY(), bounds.getMinZ());
        coords[3] = new Coord3dDouble(bounds.getMaxX(), bounds.getMaxY(), bounds.getMinZ());

        //Top corners
        coords[4] = new Coord3dDouble(bounds.getMinX(), bounds.getMinY(), bounds.getMaxZ());
        coords[5] = new Coord3dDouble(bounds.getMinX(), bounds.getMaxY(), bounds.getMaxZ());
        coords[6] = new Coord3dDouble(bounds.getMaxX(), bounds.getMinY(), bounds.getMaxZ());
        coords[7] = new Coord3dDouble(bounds.getMaxX(), bounds.getMaxY(), bounds.getMaxZ());

        Point2D[] referencePoints = new Point2D[8];
        int i = 0;
        for(Coord3dDouble coord : coords) {
            List<Point2D> converted = convertTo2D(Arrays.<Coord3dDouble>asList(coord));
            if (converted == null)
                return null;
            referencePoints[i++] = converted.get(0);
        }

        return Utils.getBounds2D(Arrays.<Point2D>asList(referencePoints));
    }

    /**
     * Largest distance from the plane, or 0 for null or empty input. The plane must be non-null
     * here.
     */
    protected double getMaxDist(List<CloudPoint> points) {
        if (points == null || points.isEmpty())
            return 0d;
        double max = 0d;
        for (CloudPoint pt : points) {
            double d = plane.getDistance(pt.getOPoint3D());
            if (d > max) {
                max = d;
            }
        }
        return max;
    }
    protected OPlane3D getPlane(){
        return plane;
    }


}
