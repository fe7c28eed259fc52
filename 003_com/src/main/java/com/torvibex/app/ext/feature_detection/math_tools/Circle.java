package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Circle detection.
 *
 */
public class Circle {

    /**
     * Search the best circle that fit (cover) most points as possible.
     *
     * @param pointList Points to cover
     * @return The best circle area (SpatialArea)
     */
    public static SpatialArea fitCircle(List<Coord3dDouble> pointList){

        // TODO : (Check tolerrances)
        // TODO : Handle SpatialArea with empty path

        double xsum=0.0;
        // An empty list makes both means NaN (0.0/0.0) rather than throwing.
        double ysum=0.0;
        for(Coord3dDouble coord : pointList){
            xsum += coord.getX();
            ysum += coord.getY();
        }

        // Calculate centroid of cluster
        double xmean = xsum/(1.0*pointList.size());
        double ymean = ysum/(1.0*pointList.size());

        // Tolerance for near points
        double tolerance = 0.05;

        // Select nearest points by full octant for form close shape
        OPoint2D[] firstPtCoord = nearestPointsByOctant(pointList, new Coord2dDouble(xmean, ymean), tolerance);

        // Best circle found (the one covering most points)
        SpatialArea bestCircleArea = null;
        // The first valid circle is always accepted through the null check, even if it covers 0
        // points.
        int bestPointsCovered = 0;

        // Calculate the center and radius of the circle using three
        // points on the circle.
        // get 3 point on circle and calculate circle center position
        for(int p=0; p<=4; p++) {

            // Offset to get 3 points,
            int offset1 = 2;
            int offset2 = 4;

            int index2 = p+offset1;
            int index3 = p+offset2;

            // Octant indices wrap modulo 8, e.g. p=3 gives 3,5,7 and p=4 gives 4,6,0.
            if (index2 >= 8) {index2 -= 8;}
            if (index3 >= 8) {index3 -= 8;}

            OPoint2D ptC = firstPtCoord[p];
            OPoint2D ptD = firstPtCoord[index2];
            OPoint2D ptE = firstPtCoord[index3];

            // Check if at least there are 3 of 4 points for three differents node around center
            if (ptC == null || ptD == null) continue;
            SpatialArea circleArea;
            if (ptE != null){

                // Calculate the center of the circle passing by the 3
                OPoint3D centreCercle = DrawUtil.getCircleCenterXYZ(ptC.to3D(0), ptD.to3D(0), ptE.to3D(0));

                // Build SpatialArea defined by points C & D and center
                circleArea = DrawUtil.createCircleArea(centreCercle, ptC.to3D(0), ptD.to3D(0));

                // Area must be wider than 3 tolerances (15cm)
                if (circleArea != null && circleArea.getBounds().getSizeX() > 3 * tolerance) {

                    int numPointsCovered = countCoveredCoordinates(circleArea, pointList, tolerance);

                    // If our circle is the best
                    if (bestCircleArea == null || numPointsCovered > bestPointsCovered ) {
                        bestCircleArea = circleArea;
                        bestPointsCovered = numPointsCovered;
                    }
                }

            }

            // Check if there are only two point distant of 5 or more
            index2 = p+5;
            // The third point is now p+5, e.g. p=4 gives 9-8=1.
            if (index2 >= 8) {index2 -= 8;}

            ptE = firstPtCoord[index2];
            if (ptE != null){

                // Calculate the center of the circle passing by the 3
                OPoint3D centreCercle = DrawUtil.getCircleCenterXYZ(ptC.to3D(0), ptD.to3D(0), ptE.to3D(0));

                // Build SpatialArea defined by points C & D and center
                circleArea = DrawUtil.createCircleArea(centreCercle, ptC.to3D(0), ptD.to3D(0));

                // Area must be wider than 3 tolerances (15cm)
                if (circleArea != null && circleArea.getBounds().getSizeX() > 3 * tolerance) {

                    int numPointsCovered = countCoveredCoordinates(circleArea, pointList, tolerance);

                    // If our circle is the best
                    if (bestCircleArea == null || numPointsCovered > bestPointsCovered ) {
                        bestCircleArea = circleArea;
                        bestPointsCovered = numPointsCovered;
                    }
                }

            }

            // Check if there are only two point distant of 6 or more
            index2 = p+6;
            // The third point is now p+6, e.g. p=3 gives 9-8=1.
            if (index2 >= 8) {index2 -= 8;}

            ptE = firstPtCoord[index2];
            if (ptE != null){

                // Calculate the center of the circle passing by the 3
                OPoint3D centreCercle = DrawUtil.getCircleCenterXYZ(ptC.to3D(0), ptD.to3D(0), ptE.to3D(0));

                // Build SpatialArea defined by points C & D and center
                circleArea = DrawUtil.createCircleArea(centreCercle, ptC.to3D(0), ptD.to3D(0));

                // Area must be wider than 3 tolerances (15cm)
                if (circleArea != null && circleArea.getBounds().getSizeX() > 3 * tolerance) {

                    int numPointsCovered = countCoveredCoordinates(circleArea, pointList, tolerance);

                    // If our circle is the best
                    if (bestCircleArea == null || numPointsCovered > bestPointsCovered ) {
                        bestCircleArea = circleArea;
                        bestPointsCovered = numPointsCovered;
                    }
                }

            }

        }

        // Null when no triplet produced a circle wider than 0.15.
        return bestCircleArea;
    }

    /**
     * Calculate spatialArea diameter.
     *
     * @param circleArea Circle area
     * @return Area diameter
     */
    public static double getCircleDiameter(SpatialArea circleArea){
        // The X width of the bounds, which for a circle polygon is its diameter.
        return circleArea.getBounds().getSizeX();
    }

    /**
     * Select nearest points by full octant for form close shape.
     *
     * @param pointList List to find zero points
     * @param zeroPoint Center of octants
     * @param tolerance Offset for near points
     * @return Array of nearest points
     */
    private static OPoint2D[] nearestPointsByOctant(List<Coord3dDouble> pointList, Coord2dDouble zeroPoint, double tolerance){

        //TODO : Check if pointList and centerPoint has same origin (crs)

        // Create four OLines through the center, splitting the plane in eight octants :
        OLine2D axeX = OLine2D.fromCoordinates(zeroPoint, new Coord2dDouble(zeroPoint.getX() + 1.0, zeroPoint.getY()));
        OLine2D axeY = OLine2D.fromCoordinates(zeroPoint, new Coord2dDouble(zeroPoint.getX(), zeroPoint.getY() + 1.0));
        OLine2D axeUpRight = OLine2D.fromCoordinates(zeroPoint, new Coord2dDouble(zeroPoint.getX() + 1.0, zeroPoint.getY() + 1.0));
        OLine2D axeUpLeft = OLine2D.fromCoordinates(zeroPoint, new Coord2dDouble(zeroPoint.getX() - 1.0, zeroPoint.getY() + 1.0));

        // 8 range of each side of 4 lines (or 8 half lines)
        OPoint2D[] zeroPoints = new OPoint2D[8];
        // Slot 2k holds the point on the positive side of axis k and slot 2k+1 the point on its
        // negative side. A slot stays null if no point qualified.
        double[] firstCoords = new double[8];
        // Starting at 0 means only strictly positive or strictly negative projections are
        // recorded. A point projecting exactly 0 is dropped.
        Arrays.fill(firstCoords, 0);
        Arrays.fill(zeroPoints, null);

        double minDist;
        for (Coord3dDouble xyzPoint : pointList) {

            OPoint2D point = OPoint2D.fromCoordinate(xyzPoint, true);

            double distAxeX = axeX.getDistance(point);
            double distAxeY = axeY.getDistance(point);
            double distAxeUpRight = axeUpRight.getDistance(point);
            double distAxeUpLeft = axeUpLeft.getDistance(point);

            // A point counts only for the axis it is strictly nearest to. Ties between axes, e.g.
            // a point at the centroid, assign it to none.
            if (isSmallestDistance(distAxeX, distAxeY, distAxeUpRight, distAxeUpLeft)) {

                if (distAxeX <= tolerance) {

                    //Calculate projection
                    minDist = axeX.getProjection(point);

                    // The largest projection wins, so each slot ends up with the point farthest
                    // out along its half-axis.
                    if (minDist > 0 && minDist > firstCoords[0]) {
                        firstCoords[0] = minDist;
                        zeroPoints[0] = point;
                    } else if (minDist < 0 && minDist < firstCoords[1]) {
                        firstCoords[1] = minDist;
                        zeroPoints[1] = point;
                    }

                }
            } else if (isSmallestDistance(distAxeY, distAxeX, distAxeUpRight, distAxeUpLeft)) {

                if (distAxeY <= tolerance) {

                    //Calculate projection
                    minDist = axeY.getProjection(point);

                    if (minDist > 0 && minDist > firstCoords[2]) {
                        firstCoords[2] = minDist;
                        zeroPoints[2] = point;
                    } else if (minDist < 0 && minDist < firstCoords[3]) {
                        firstCoords[3] = minDist;
                        zeroPoints[3] = point;
                    }

                }
            } else if (isSmallestDistance(distAxeUpRight, distAxeY, distAxeX, distAxeUpLeft)) {

                if (distAxeUpRight <= tolerance) {

                    //Calculate projection
                    minDist = axeUpRight.getProjection(point);

                    if (minDist > 0 && minDist > firstCoords[4]) {
                        firstCoords[4] = minDist;
                        zeroPoints[4] = point;
                    } else if (minDist < 0 && minDist < firstCoords[5]) {
                        firstCoords[5] = minDist;
                        zeroPoints[5] = point;
                    }

                }
            } else if (isSmallestDistance(distAxeUpLeft, distAxeY, distAxeUpRight, distAxeX)) {

                if (distAxeUpLeft <= tolerance) {


                    //Calculate projection
                    minDist = axeUpLeft.getProjection(point);

                    if (minDist > 0 && minDist > firstCoords[6]) {
                        firstCoords[6] = minDist;
                        zeroPoints[6] = point;
                    } else if (minDist < 0 && minDist < firstCoords[7]) {
                        firstCoords[7] = minDist;
                        zeroPoints[7] = point;
                    }

                }
            }

        }

        return zeroPoints;
    }

    /**
     * Given distances d1 from a point P to a line L1, and other distances for other points to their respective line,
     * Return true if d1 is the smallest distance among the others.
     * (It can be used to know if the point P belongs to line L1)
     *
     * @param d1 Initial distance
     * @param d2 Other distance
     * @param d3 Other distance
     * @param d4 Other distance
     * @return True if d1 ins the smallest
     */
    private static boolean isSmallestDistance(double d1, double d2, double d3, double d4){
        // The comparison is strict, so equal distances return false.
        return d1 < d2 && d1 < d3 && d1 < d4;
    }

    /**
     * How much of #pointList coordinates is inside circle area.
     *
     * @param spatialArea Area where we want to find points
     * @param pointList Points to find inside the circle
     * @param tolerance Offset for near points
     * @return Number of coordinates found
     */
    private static int countCoveredCoordinates(SpatialArea spatialArea, List<Coord3dDouble> pointList, double tolerance){

        // This counts circle vertices that have a cloud point nearby, not cloud points. The result
        // is at most the vertex count.
        int numPointsCovered = 0;

        // For each circle coordinate, we check the presence of at least one point from the cloud around
        for (Coordinate coordinate : spatialArea.listCoordinates()){

            // Create 3D spatial bounds
            SpatialBounds ovbox = SpatialBounds.fromCoordinate(coordinate, tolerance, tolerance, tolerance);

            // check if circle coordinate intersect point cloud (neighbors)
            for (Coord3dDouble neighborPoint: pointList) {

                // The test is 2D only, so the box's Z extent is not used.
                if (ovbox.contains2D(neighborPoint)){
                    numPointsCovered++;
                    // The break counts each vertex once, however many points surround it.
                    break; // 1 point is enough
                }
            }
        }

        return numPointsCovered;

    }

}
