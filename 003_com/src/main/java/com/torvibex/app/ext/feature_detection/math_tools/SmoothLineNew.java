package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.app.ext.feature_detection.ridges.CurveFitting;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

import java.util.ArrayList;
import java.util.List;

public class SmoothLineNew {

    /**
     * Return simplified line
     *
     * @param newLinePoints
     * @param tolerance difference to raw data
     * @param minDist   minium simplified line dist
     * @return
     */
    public static List<Coord3dDouble> smooth(List<Coord3dDouble> newLinePoints, double tolerance, double minDist) throws Exception {

        //Removing the noise of acquisition
        //(rectification of the points) by fitting catenary curves.
        newLinePoints = new ArrayList<>(newLinePoints);
        // The copy above only shields the caller's list from removals. The coordinate objects stay
        // shared, and the Z rectification below sets Z on them in place.
        newLinePoints = fitCatenarySegments(newLinePoints, tolerance);

        //Smoothing the corners of a set of lines.
        newLinePoints = smoothCorners(newLinePoints, Math.toRadians(160));

        // Middle points closer than 2 * minDist to the line through their neighbours are moved
        // onto it. The second corner pass uses 170 degrees, a cos(85°) ≈ 0.087 factor against
        // cos(80°) ≈ 0.174 at 160 degrees.
        newLinePoints = straightenPoints(newLinePoints, 2 * minDist);
        newLinePoints = smoothCorners(newLinePoints, Math.toRadians(170));


        return newLinePoints;
    }



    /**
     * Fits catenary curves to overlapping groups of points, rectifies z and merges points closer than 0.03.
     */
    private static List<Coord3dDouble> fitCatenarySegments(List<Coord3dDouble> originalLinePoints, double tolerance) {
        List<Coord3dDouble> newLinePoints = new ArrayList<>();

        Points3D.getEndsCurve(Points3D.convertToCloudPoints(originalLinePoints));

        // Windows of up to five points start at every second point, so neighbouring windows
        // overlap by three. The fitted output therefore holds near-duplicates, which the 0.03
        // merge below averages out.
        for (int j = 0; j < originalLinePoints.size(); j += 2) {
            List<Coord3dDouble> currentPoints = new ArrayList<>();
            for (int k = j; k < j + 5; k++) {
                if (k < originalLinePoints.size()) {
                    currentPoints.add(originalLinePoints.get(k));
                }
            }
            if (j + 2 >= originalLinePoints.size()) {
                for (int k = j + 5; k < originalLinePoints.size(); k++) {
                    currentPoints.add(originalLinePoints.get(k));
                }
            }
            newLinePoints.addAll(CurveFitting.adaptativeFitCatenary(currentPoints, tolerance));

        }
        Points3D.getEndsCurve(Points3D.convertToCloudPoints(newLinePoints));
        //rectifing z creating an equation3d:
        List<Coord3dDouble> newLinePoints2 = new ArrayList<>();
        for (int j = 0; j < newLinePoints.size(); j += 4) {
            List<Coord3dDouble> currentPoints = new ArrayList<>();
            for (int k = j; k < j + 10; k++) {
                if (k < newLinePoints.size()) {
                    currentPoints.add(newLinePoints.get(k));
                }
            }
            if (j + 4 >= newLinePoints.size()) {
                for (int k = j + 10; k < newLinePoints.size(); k++) {
                    currentPoints.add(newLinePoints.get(k));
                }
            }

            // Windows of fewer than three points build no Equation3D and are dropped from the
            // output.
            if (currentPoints.size() >= 3) {
                Equation3D equation3D = new Equation3D(currentPoints);
                // currentPoints holds the fitted list's own coordinate objects, so setZ changes them in
                // place and overlapping windows rewrite the same points.
                for (int i = 0; i < currentPoints.size(); i++) {
                    Coord3dDouble rightPoint = equation3D.getClosestOnLine(currentPoints.get(i));
                    currentPoints.get(i).setZ(rightPoint.getZ());
                }
                newLinePoints2.addAll(currentPoints);
            }


        }
        Points3D.getEndsCurve(Points3D.convertToCloudPoints(newLinePoints2));
        List<Coord3dDouble> finalPoints = new ArrayList<>();
        while (newLinePoints2.size() > 0) {
            // Greedy merge: the first remaining point and its neighbours within 0.03 coordinate
            // units become their average, and all of them leave the pool.
            List<Coord3dDouble> equivalent = Points2D.getClosest(newLinePoints2.get(0), newLinePoints2, 0.03);
            //nothing else is near to
            if (equivalent.size() == 0) {
                finalPoints.add(newLinePoints2.get(0));
                newLinePoints2.remove(0);
                continue;
            }
            finalPoints.add(Points3D.getAverageCoordinate(equivalent));
            newLinePoints2.removeAll(equivalent);

        }
        Points3D.getEndsCurve(Points3D.convertToCloudPoints(finalPoints));

        return finalPoints;
    }

    /**
     * Smooths the corners of a line: where the middle of three points is too far from the line through the other two,
     * offset points are inserted beside it. The result is ordered along the curve.
     *
     */
    private static List<Coord3dDouble> smoothCorners(List<Coord3dDouble> originalPoints, double smoothTolerance) {
        if (originalPoints.size() < 3) {
            return originalPoints;
        }
        Points3D.getEndsCurve(Points3D.convertToCloudPoints(originalPoints));
        List<Coord3dDouble> newPoints = new ArrayList<>();


        // Windows are (i, i+1, i+2), stepping by two, so consecutive windows share an end point.
        // Near the end the window shifts back by one to stay in range, and the size check above
        // keeps i-1 non-negative there. With an odd size the loop stops before the last point, on
        // which the window before ended.
        for (int i = 0; i + 1 < originalPoints.size(); i += 2) {
            Coord3dDouble[] threePoints = new Coord3dDouble[3];

            //taking three points for the angular measure

            if (i + 2 < originalPoints.size()) {
                threePoints[0] = originalPoints.get(i);
                threePoints[1] = originalPoints.get(i + 1);
                threePoints[2] = originalPoints.get(i + 2);
            } else if (i + 2 == originalPoints.size()) {
                threePoints[0] = originalPoints.get(i - 1);
                threePoints[1] = originalPoints.get(i);
                threePoints[2] = originalPoints.get(i + 1);
            }
            double distTo1 = Points2D.distance(threePoints[0], threePoints[1]);
            double distTo4 = Points2D.distance(threePoints[1], threePoints[2]);

            // The threshold is the shorter adjacent segment times cos(tolerance / 2). Example:
            // segments of 10 and 6 at 160 degrees give 6 * cos(80°) ≈ 1.04.
            double minDistStraight = distTo1 * Math.cos(smoothTolerance * 0.5);

            if (distTo4 * Math.cos(smoothTolerance * 0.5) < minDistStraight) {
                minDistStraight = distTo4 * Math.cos(smoothTolerance * 0.5);
            }
            Equation2D equationRect = new Equation2D(threePoints[0], threePoints[2]);

            // The first point is added only here; each later window starts at the previous
            // window's last point, which is already in the list.
            if (i == 0) {
                newPoints.add(threePoints[0]);
            }

            Coord3dDouble badpoint = new Coord3dDouble(318076.54406224005, 5090403.051633077, 65.89641065865129);

            if (!equationRect.checkDistance(threePoints[1], minDistStraight)) {
                // Offsets are a fifth of the threshold, for example 0.21 for a threshold of 1.04.
                double offsetValue = minDistStraight * 0.2;
                Coord2dDouble point1 = new Coord2dDouble(threePoints[0].getX(), threePoints[0].getY());
                Coord2dDouble point2 = new Coord2dDouble(threePoints[1].getX(), threePoints[1].getY());
                Coord2dDouble point4 = new Coord2dDouble(threePoints[2].getX(), threePoints[2].getY());
                double tol = offsetValue;
                Coord2dDouble ref1 = point4;
                Coord2dDouble ref2 = point2;
                Coord2dDouble originalPoint1 = point1;
                Coord2dDouble originalPoint2 = point2;


                Coord2dDouble[] bothOffsets = new Coord2dDouble[2];
                Equation2D equation2D = new Equation2D(point1, point2);

                double angleToY = equation2D.getAngleToY();

                // Both ends are rotated by the segment's angle to Y. The two candidates are the
                // segment midpoint moved by ±tol along the rotated X, then rotated back.
                originalPoint1 = Rotations.rotateCoordinates2D(originalPoint1, angleToY);
                originalPoint2 = Rotations.rotateCoordinates2D(originalPoint2, angleToY);
                double y = 0.5 * (originalPoint1.getY() + originalPoint2.getY());
                double x1 = 0.5 * (originalPoint1.getX() + originalPoint2.getX()) - tol;
                double x2 = 0.5 * (originalPoint1.getX() + originalPoint2.getX()) + tol;
                Coord2dDouble offset1 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(x1, y), angleToY);
                Coord2dDouble offset2 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(x2, y), angleToY);
                Coord2dDouble originalRefPoint = new Coord2dDouble(0.5 * (point1.getX() + point4.getX()), 0.5 * (point1.getY() + point4.getY()));
                double distOffset1 = Points2D.distance(offset1, originalRefPoint);
                double distOffset2 = Points2D.distance(offset2, originalRefPoint);
                // The candidate farther from the midpoint of points 0 and 2, the chord between the
                // corner's neighbours, is kept.
                if (distOffset1 > distOffset2) {
                    bothOffsets[0] = offset1;
                } else {
                    bothOffsets[0] = offset2;
                }

                // The same construction is repeated on the second segment, from the last point to
                // the middle one; originalRefPoint stays the chord midpoint.
                point1 = ref1;
                point2 = ref2;
                originalPoint1 = point1;
                originalPoint2 = point2;
                equation2D = new Equation2D(point1, point2);

                angleToY = equation2D.getAngleToY();

                originalPoint1 = Rotations.rotateCoordinates2D(originalPoint1, angleToY);
                originalPoint2 = Rotations.rotateCoordinates2D(originalPoint2, angleToY);
                y = 0.5 * (originalPoint1.getY() + originalPoint2.getY());
                x1 = 0.5 * (originalPoint1.getX() + originalPoint2.getX()) - tol;
                x2 = 0.5 * (originalPoint1.getX() + originalPoint2.getX()) + tol;
                offset1 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(x1, y), angleToY);
                offset2 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(x2, y), angleToY);
                distOffset1 = Points2D.distance(offset1, originalRefPoint);
                distOffset2 = Points2D.distance(offset2, originalRefPoint);
                if (distOffset1 > distOffset2) {
                    bothOffsets[1] = offset1;
                } else {
                    bothOffsets[1] = offset2;
                }

                //the new points are placed beside the second point, on both adjacent segments.
                Coord3dDouble newPoint1 = new Coord3dDouble(bothOffsets[0].getX(), bothOffsets[0].getY(), 0.5 * (threePoints[0].getZ() + threePoints[1].getZ()));
                Coord3dDouble newPoint2 = new Coord3dDouble(bothOffsets[1].getX(), bothOffsets[1].getY(), 0.5 * (threePoints[1].getZ() + threePoints[2].getZ()));

                // Candidates with a NaN coordinate are dropped, while the last point is always
                // kept, and the middle one unless the window was shifted back onto it.
                if (!Double.isNaN(newPoint1.getX()) && !Double.isNaN(newPoint1.getY()) && !Double.isNaN(newPoint1.getZ())) {
                    newPoints.add(newPoint1);
                }
                if (i + 2 < originalPoints.size()) {
                    newPoints.add(threePoints[1]);
                }
                if (!Double.isNaN(newPoint2.getX()) && !Double.isNaN(newPoint2.getY()) && !Double.isNaN(newPoint2.getZ())) {
                    newPoints.add(newPoint2);
                }
                newPoints.add(threePoints[2]);

            } else {

                if (i + 2 < originalPoints.size()) {
                    newPoints.add(threePoints[1]);
                }
                newPoints.add(threePoints[2]);
            }
        }

        Points3D.getEndsCurve(Points3D.convertToCloudPoints(newPoints));
        // The list is reordered by nearest neighbour, starting from one end of the curve.
        newPoints = orderAlongCurve(newPoints);

        return newPoints;
    }

    /**
     * Order a set of points along a curve. Takes first ends of the curve, and continues with the other points
     * organizing them along the curve.
     *
     * @param points
     * @return
     */
    private static List<Coord3dDouble> orderAlongCurve(List<Coord3dDouble> points) {
        Coord3dDouble[] ends = Points3D.getEndsCurveCoordinates(points);
        // Without both ends, the points are returned in their current order.
        if (ends == null || ends[0] == null || ends[1] == null) {
            return points;
        }


        Coord3dDouble current = ends[0];
        List<Coord3dDouble> finalPoints = new ArrayList<>();
        // Greedy nearest-neighbour walk from ends[0]. It empties the input list, so callers must
        // not reuse that list.
        while (points.size() > 0) {
            finalPoints.add(current);

            points.remove(current);
            current = Points3D.getClosestCoordinate(current, points);

        }
        return finalPoints;

    }

    /**
     * Moves middle points onto the line through their neighbours when they are close enough to it,
     * over the whole line.
     */
    private static List<Coord3dDouble> straightenPoints(List<Coord3dDouble> newLinePoints, double straight) {
        int counter = 0;
        // With 10 points, i runs from 0 to 7 and the middles moved are points 1 to 8.
        for (int i = 0; i + 2 < newLinePoints.size(); i++) {
            Coord2dDouble point1 = new Coord2dDouble(newLinePoints.get(i).getX(), newLinePoints.get(i).getY());
            Coord2dDouble point2 = new Coord2dDouble(newLinePoints.get(i + 1).getX(), newLinePoints.get(i + 1).getY());
            Coord2dDouble point3 = new Coord2dDouble(newLinePoints.get(i + 2).getX(), newLinePoints.get(i + 2).getY());
            Equation2D equation2D = new Equation2D(point1, point3);
            Coord2dDouble rectPoint2 = (Coord2dDouble) equation2D.getCloserOnLine(point2);
            double distPoint = Points2D.distance(point2, rectPoint2);

            if (distPoint < straight) {
                // X and Y are set on the list's own objects, and Z is kept.
                newLinePoints.get(i + 1).setX(rectPoint2.getX());
                newLinePoints.get(i + 1).setY(rectPoint2.getY());
                // counter tracks recent moves and is capped at 3. After three moves in a row, a
                // point up to 2 * straight away is still moved, and each miss lowers counter by
                // one.
                if (counter < 3) {
                    counter++;
                }

            } else {
                if (counter == 3 && distPoint < 2 * straight) {
                    newLinePoints.get(i + 1).setX(rectPoint2.getX());
                    newLinePoints.get(i + 1).setY(rectPoint2.getY());

                }
                if (counter > 0) {
                    counter--;
                }
            }


        }
        return newLinePoints;

    }
}
