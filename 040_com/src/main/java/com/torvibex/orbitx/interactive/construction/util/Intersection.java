/*
 * Computes where a line meets a circle and where two circles meet, for circles stored as paths.
 * Each method rebuilds a circle from its path by taking the midpoint of vertices 0 and 2 as the
 * centre and the distance from that centre to vertex 0 as the radius, so those two vertices must
 * lie opposite each other. Both methods are static and return null when there is no intersection.
 */
package com.torvibex.orbitx.interactive.construction.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

public final class Intersection {

    /**
     * Returns two points, or null when the line is farther from the centre than the radius. At
     * exactly the radius, h is 0 and both returned points are the same.
     */
    public static OPoint2D [] intersectLine(OLine2D line, SpatialInformationObject sioCircle){
        SPath circle = ((SpatialPath) sioCircle.getSpatialObject()).getPath();

        Coordinate [] coordinates = circle.listCoordinates();
        if(coordinates.length < 2){
            return null;
        }
        List<OPoint2D> intersections = new ArrayList<OPoint2D>();
        // Vertices (0,0) at index 0 and (4,0) at index 2 give centre (2,0) and radius 2.
        double middleX = ((coordinates[0].getX() + coordinates[2].getX()) / 2);
        double middleY = ((coordinates[0].getY() + coordinates[2].getY()) / 2);
        OPoint2D middlePoint = new OPoint2D(middleX, middleY, false);

        double radius = middlePoint.getDistance(OPoint2D.fromCoordinate(coordinates[0], false));

        double distance = line.getDistance(middlePoint);

        if(distance > radius){
            return null;
        }else{
            // h is half the chord, by Pythagoras: radius 2 at distance 1 gives h = sqrt(3) ≈
            // 1.732. It is divided by the line's length, and getPoint is then called at the
            // projection value minus and plus that result.
            double projection = line.getProjection(middlePoint);
            double h = Math.sqrt(radius*radius - distance*distance);
            double alpha = h;

            double pointOnLine = alpha / line.getLength();

            OPoint2D pointIntersection1 = line.getPoint(projection - pointOnLine);
            OPoint2D pointIntersection2 = line.getPoint(projection + pointOnLine);

            intersections.add(pointIntersection1);
            intersections.add(pointIntersection2);

        }

        return intersections.toArray(new OPoint2D[]{});
    }

    /**
     * Returns one point when the circles touch, two when they cross, and null otherwise.
     */
    public static OPoint2D [] intersectCircle(SpatialInformationObject sioCircle1, SpatialInformationObject sioCircle2){
        SPath circle1 = ((SpatialPath) sioCircle1.getSpatialObject()).getPath();
        SPath circle2 = ((SpatialPath) sioCircle2.getSpatialObject()).getPath();

        Coordinate [] coordinates1 = circle1.listCoordinates();
        Coordinate [] coordinates2 = circle2.listCoordinates();
        if(coordinates1.length < 2 || coordinates2.length < 2){
            return null;
        }
        List<OPoint2D> intersections = new ArrayList<OPoint2D>();
        double middleX1 = ((coordinates1[0].getX() + coordinates1[2].getX()) / 2);
        double middleY1 = ((coordinates1[0].getY() + coordinates1[2].getY()) / 2);
        OPoint2D middlePoint1 = new OPoint2D(middleX1, middleY1, false);

        double middleX2 = ((coordinates2[0].getX() + coordinates2[2].getX()) / 2);
        double middleY2 = ((coordinates2[0].getY() + coordinates2[2].getY()) / 2);
        OPoint2D middlePoint2 = new OPoint2D(middleX2, middleY2, false);

        double radius1 = middlePoint1.getDistance(OPoint2D.fromCoordinate(coordinates1[0], false));
        double radius2 = middlePoint2.getDistance(OPoint2D.fromCoordinate(coordinates2[0], false));

        double d = middlePoint1.getDistance(middlePoint2);

        double dx = middlePoint2.getX() - middlePoint1.getX();
        double dy = middlePoint2.getY() - middlePoint1.getY();

        // Circles too far apart, with one inside the other, or with the same centre give null.
        if(d > radius1 + radius2){
            return null;
        }else if (d < Math.abs(radius1 - radius2) || d == 0){
            return null;
        }else{
            // a is the distance from centre 1 along the line of centres to the chord's midpoint,
            // and h is half the chord. Centres (0,0) and (8,0), both radius 5: d = 8, a = (25 - 25
            // + 64) / 16 = 4, h = 3, midpoint (4,0).
            double a = ((radius1*radius1) - (radius2*radius2) + (d*d)) / (2.0*d);
            double h = Math.sqrt((radius1*radius1) - (a*a));
            double PXM = middlePoint1.getX() + (a * dx) / d;
            double PYM = middlePoint1.getY() + (a * dy) / d;

            // Offsetting the midpoint by h along the perpendicular of (dx, dy) gives the first
            // point; in the example, (4, -3).
            double PX1 = PXM + (h*(middlePoint2.getY() - middlePoint1.getY()) / d);
            double PY1 = PYM - (h*(middlePoint2.getX() - middlePoint1.getX()) / d);

            OPoint2D intersection1 = new OPoint2D(PX1, PY1, false);
            intersections.add(intersection1);

            // h is 0 only when the circles touch, and then the single point is returned once;
            // otherwise the mirrored point is added, (4, 3) in the example.
            if(h != 0.0){
                double PX2 = PXM - (h*(middlePoint2.getY() - middlePoint1.getY()) / d);
                double PY2 = PYM + (h*(middlePoint2.getX() - middlePoint1.getX()) / d);

                OPoint2D intersection2 = new OPoint2D(PX2, PY2, false);

                intersections.add(intersection2);
            }
        }

        return intersections.toArray(new OPoint2D[]{});
    }
}
