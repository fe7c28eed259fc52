/*
 * Fits planes to a list of cloud points and intersects pairs of planes. getPlanes hands the points
 * to CursorPlaneFinderridges and turns each part of the returned path into a plane through that
 * part's first three coordinates. It returns one or two planes as found; with three, it assigns
 * every point to its nearest plane and drops the plane with the fewest points.
 * getPlaneIntersection takes the cross product of the two normals as the line direction. It finds
 * one shared point by intersecting a triangle edge of one plane with the other plane, using
 * closestLine to pick that edge.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class Hover3Dridges {

    /**
     * Smallest input size accepted by getPlanes, and also handed to the model finder; with the
     * value 5, a list of four points returns null.
     */
    private int minPoints = 5;
    private double distanceThreshold = 0.02;

    /**
     * The map is ignored, so the fixed field values always apply; Surface passes null here.
     */
    public Hover3Dridges(TreeMap<String, Object> p) {

    }

    @SuppressWarnings("unchecked")
    protected OPlane3D[] getPlanes(List<CloudPoint> pts) {

        if (pts == null || pts.size() < minPoints) {
            return null;
        }

        ArrayList<OPoint3D> dataPoints = new ArrayList<OPoint3D>();

        for (CloudPoint pcp : pts) {
            dataPoints.add(pcp.getOPoint3D());
        }

        CursorPlaneFinderridges planeFinder = new CursorPlaneFinderridges(CursorPlaneFinderridges.getPoints(dataPoints));

        SPath path = planeFinder.getModel(minPoints, false, pts, distanceThreshold, 1);

        if (path == null) {
            return null;
        }

        // Each part's coordinates are cast to Coord3dDouble, so a part holding another coordinate
        // type throws ClassCastException.
        SPart[] coordArrays = path.listParts();
        Coord3dDouble[][] coordsArrayArray = new Coord3dDouble[coordArrays.length][];

        for (int i = 0; i < coordArrays.length; i++) {
            coordsArrayArray[i] = new Coord3dDouble[coordArrays[i].getCoordinateCount()];
            for (int j = 0; j < coordsArrayArray[i].length; j++) {
                coordsArrayArray[i][j] = (Coord3dDouble) coordArrays[i].getCoordinate(j);
            }
        }

        OPlane3D[] planes = new OPlane3D[coordsArrayArray.length];
        for (int i = 0; i < planes.length; i++) {
            // Only the first three coordinates of a part define its plane; a part with fewer than
            // three throws ArrayIndexOutOfBoundsException.
            planes[i] = new OPlane3D(OPoint3D.fromCoordinate(coordsArrayArray[i][0], false), OPoint3D.fromCoordinate(coordsArrayArray[i][1], false), OPoint3D.fromCoordinate(coordsArrayArray[i][2], false));
        }
        if (planes.length == 1) {
            return planes;
        } else if (planes.length == 2) {
            return planes;
        } else if (planes.length == 3) {

            // find out which points are on which plane
            int[] pointsCount = new int[planes.length];
            Arrays.fill(pointsCount, 0);
            // Each point counts toward the plane at the smallest distance; since the test is
            // strict, a tie goes to the lower index.
            for (CloudPoint pcp : pts) {
                double[] dists = new double[planes.length];
                for (int i = 0; i < planes.length; i++) {
                    dists[i] = planes[i].getDistance(pcp.getOPoint3D());
                }
                // choose closest
                int closest = 0;
                for (int i = 1; i < planes.length; i++) {
                    if (dists[i] < dists[closest]) {
                        closest = i;
                    }
                }
                pointsCount[closest]++;
            }

            // ignore the one with fewest points
            Integer ignore = 0;
            // Ties in the counts drop the lowest index: counts {10, 3, 3} give ignore = 1, so
            // planes 0 and 2 are returned.
            for (int i = 1; i < pointsCount.length; i++) {
                if (pointsCount[i] < pointsCount[ignore]) {
                    ignore = i;
                }
            }
            OPlane3D[] usePlanes = null;
            if (ignore == 0) {
                usePlanes = new OPlane3D[]{planes[1], planes[2]};
            } else if (ignore == 1) {
                usePlanes = new OPlane3D[]{planes[0], planes[2]};
            } else {
                usePlanes = new OPlane3D[]{planes[0], planes[1]};
            }

            return usePlanes;
        } else {
            // A path with no parts, or with more than three, yields null.
            return null;
        }
    }

    

    /** find line in array that is most perpendicular to vect */
    private static OLine3D closestLine(OPoint3D vect, OLine3D l1, OLine3D l2, OLine3D l3) {
        // Each score is |angle - PI/2|, so an edge whose angle to vect equals PI/2 scores 0 and an
        // edge parallel to vect scores PI/2.
        double[] dist = new double[3];

        dist[0] = Math.abs(OPoint3D.getAngle(vect, l1.getDirection()) - Math.PI / 2);
        dist[1] = Math.abs(OPoint3D.getAngle(vect, l2.getDirection()) - Math.PI / 2);
        dist[2] = Math.abs(OPoint3D.getAngle(vect, l3.getDirection()) - Math.PI / 2);

        // find minimum non NaN
        Double min = null;
        // NaN scores are skipped; if all three are NaN the method returns null.
        if (!Double.isNaN(dist[0])) {
            min = dist[0];
        }
        if (!Double.isNaN(dist[1]) && (min == null || dist[1] < min)) {
            min = dist[1];
        }
        if (!Double.isNaN(dist[2]) && (min == null || dist[2] < min)) {
            min = dist[2];
        }
        if (min == null) {
            return null;
        }

        // Comparing the minimum back to each score returns the first edge that holds it, so ties
        // favour l1, then l2.
        if (min == dist[0]) {
            return l1;
        } else if (min == dist[1]) {
            return l2;
        } else if (min == dist[2]) {
            return l3;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the angle between the normals is below 0.001, when the cross product is
     * zero, or when neither edge intersection yields a point.
     */
    protected static OLine3D getPlaneIntersection(OPlane3D p1, OPlane3D p2) {
        // check that the planes aren't parallel
        // if the angle between them is 0 or 180 then they are parallel
        double angle = OPoint3D.getAngle(p2.getNormal(), p1.getNormal());

        // if they are parallel
        if (angle < 0.001) {
            return null;
        }

        // get the cross product of the two normal vectors
        OPoint3D crossProd = p2.getNormal().crossProduct(p1.getNormal());

        // if cross product is a zero vector
        if (crossProd.isZero()) {
            return null;
        }

        // now get a point in common with the two planes
        OPoint3D point = null;

        // first choose a p1 lines that is perpendicular(ish) to cross product
        OLine3D l1 = closestLine(crossProd, new OLine3D(p1.getPoint0(), p1.getPoint1(), false),
                new OLine3D(p1.getPoint0(), p1.getPoint2(), false),
                new OLine3D(p1.getPoint1(), p1.getPoint2(), false));

        // now get intersection of l1 and p2
        point = p2.getLineIntersection(l1);

        // An edge parallel to the intersection direction is also parallel to the other plane and
        // cannot meet it, which is why edges near perpendicular to crossProd are chosen; if p1's
        // edge still gives no point, p2's edges are tried against p1.
        if (point == null) {
            // choose a p2 line
            OLine3D l2 = closestLine(crossProd, new OLine3D(p2.getPoint0(), p2.getPoint1(), false),
                    new OLine3D(p2.getPoint0(), p2.getPoint2(), false),
                    new OLine3D(p2.getPoint1(), p2.getPoint2(), false));

            // now get intersection of l2 and p1
            point = p1.getLineIntersection(l2);
        }

        if (point == null) {
            return null;
        }

        // The second point is offset by the unnormalised cross product, whose length is the
        // product of the two normal lengths times the sine of the angle between them.
        return new OLine3D(point, point.add(crossProd), false);
    }
}
