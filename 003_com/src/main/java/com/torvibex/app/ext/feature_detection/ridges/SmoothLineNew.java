/*
 * Smooths a ridge polyline of 3D coordinates through a fixed chain of passes. Overlapping windows
 * of points are fitted with catenaries, the fitted points take their Z from 3D lines fitted on
 * larger windows, and points that nearly coincide horizontally are averaged. Sharp corners are
 * then softened by inserting a point beside each corner, points are pulled in 2D onto the line
 * through their neighbours, and corners are softened again with a wider angle. Thresholds come
 * from the passed detector's params, and several passes change coordinate objects in place.
 */
package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers; nothing is kept between calls.
 */
public class SmoothLineNew {

    /**
     * Smooths the line in four steps: catenary fitting and flattening of Z along local 3D lines,
     * cutting of corners sharper than 160 degrees, pulling points toward the line between their
     * neighbours, and cutting of corners sharper than 170 degrees.
     */
    protected static List<Coord3dDouble> smoothSAVE(List<Coord3dDouble> line_coordinates, RidgeDetector detector) throws Exception {
        // Performs exactly the same passes, with the same parameters, as smooth.
        List<Coord3dDouble> line = new ArrayList<>(line_coordinates);
        line = smoothWithCatenary(line, detector.params._distancePrint_Points);
        line = cutCorners(line, Math.toRadians(160));
        line = pullTowardLine(line, 2 * detector.params._smoothMargin);
        line = cutCorners(line, Math.toRadians(170));
        return line;
    }

    /**
     * Smooths the line in four steps: catenary fitting and flattening of Z along local 3D lines,
     * cutting of corners sharper than 160 degrees, pulling points toward the line between their
     * neighbours, and cutting of corners sharper than 170 degrees.
     */
    protected static List<Coord3dDouble> smooth(List<Coord3dDouble> line_coordinates, RidgeDetector detector) throws Exception {
        // Copying protects the caller's list from removals, but the coordinate objects are shared,
        // and later passes set X, Y or Z on whichever objects reach them.
        List<Coord3dDouble> line = new ArrayList<>(line_coordinates);
        // The catenary fit tolerance is the detector's _distancePrint_Points.
        line = smoothWithCatenary(line, detector.params._distancePrint_Points);
        // Corners are cut at 160 degrees first and at 170 after the pull, so the second pass also
        // softens bends between 160 and 170 degrees, including those the pull creates.
        line = cutCorners(line, Math.toRadians(160));
        // The pull threshold is twice _smoothMargin and can be doubled again inside
        // pullTowardLine, e.g. a margin of 0.1 gives 0.2 and at most 0.4.
        line = pullTowardLine(line, 2 * detector.params._smoothMargin);
        line = cutCorners(line, Math.toRadians(170));
        return line;
    }

    /**
     * Order the points of the line in order to be consecutive following the main direction of the line.
     * Starts at one end of the curve and each time takes the closest remaining point.
     *
     * @param line_coordinates
     * @return
     */
    private static List<Coord3dDouble> orderCurvePoints(List<Coord3dDouble> line_coordinates) {
        // order the points of the curve to be consecutive following the main direction of the line
        Coord3dDouble[] ends;
        // Without both curve ends there is no start point, so the input is returned unordered.
        if ((ends = Points3D.getEndsCurveCoordinates(line_coordinates)) == null || ends[0] == null || ends[1] == null)
            return line_coordinates;
        // a start point exists

        Coord3dDouble curPoint = ends[0];
        List<Coord3dDouble> newList = new ArrayList<>();

        // Greedy nearest-neighbour walk from ends[0]: each step moves the current point into
        // newList and removes it from the input, which is left empty, so the caller's list is
        // consumed; e.g. X positions 0, 5 and 1 starting at 0 come out as 0, 1, 5.
        while (line_coordinates.size() > 0) {
            newList.add(curPoint);
            line_coordinates.remove(curPoint);
            curPoint = Points3D.getClosestCoordinate(curPoint, line_coordinates);
        }

        return newList;
    }

    /**
     * Fits catenaries over overlapping groups of points, then sets the Z of the points to local 3D line fits
     * and merges the points that are horizontally very close to each other.
     *
     * @param lineCoordinates
     * @param allowedDistance
     */
    private static List<Coord3dDouble> smoothWithCatenary(List<Coord3dDouble> lineCoordinates, double allowedDistance) {
        /** radius for souding around each point */
        final int sounding = 5;
        /** an integer showing the distance of neighbouring points */
        final int overlap = 2;

        // Windows of up to 5 points start every 2 points, so neighbouring windows share 3 points;
        // with 9 points the windows are 0-4, 2-6, 4-8, 6-8 and 8, every point after the first two
        // is fitted at least twice, and the last windows can hold only one or two points.
        List<Coord3dDouble> allEstimatedCoordinates = new ArrayList<>();

        for (int i = 0; i < lineCoordinates.size(); i = i + overlap) {
            // collect points ; overlap is put so that there are no points not used or used only once at the merge
            List<Coord3dDouble> curPoints = new ArrayList<>();
            for (int j = i; j < i + sounding; j++)
                if (j < lineCoordinates.size())
                    curPoints.add(lineCoordinates.get(j));

            // add the remaining points to the last one
            if (i + overlap >= lineCoordinates.size()) { // the last set of points
                for (int j = i + sounding; j < lineCoordinates.size(); j++)
                    curPoints.add(lineCoordinates.get(j));
            }

            // Estimates from all windows are appended in window order, so repeated points yield
            // several estimates, which the horizontal merge at the end collapses.
            allEstimatedCoordinates.addAll(CurveFitting.adaptativeFitCatenary(curPoints, allowedDistance));
        }

        // change z to the one of a 3D line fitted on each group of points
        List<Coord3dDouble> newLineCoordinates = new ArrayList<>();

        // Second pass: windows of up to 10 estimates start every 4, e.g. 12 estimates give windows
        // 0-9, 4-11 and 8-11.
        int resamplingDist = 4;

        for (int i = 0; i < allEstimatedCoordinates.size(); i = i + resamplingDist) {
            /** points **/
            List<Coord3dDouble> curPoints = new ArrayList<>();
            for (int j = i; j < i + 10; j++)
                if (j < allEstimatedCoordinates.size())
                    curPoints.add(allEstimatedCoordinates.get(j));

            // add the remaining points to the last one
            if (i + resamplingDist >= allEstimatedCoordinates.size()) { // the last set of points
                for (int j = i + 10; j < allEstimatedCoordinates.size(); j++)
                    curPoints.add(allEstimatedCoordinates.get(j));
            }

            // Windows with fewer than 3 points are skipped; their points still come through the
            // earlier window that overlaps them, except when the whole input has fewer than 3
            // estimates.
            if (curPoints.size() >= 3) {
                /** a 3D line calculated */
                Equation3D line = new Equation3D(curPoints);
                Coord3dDouble estimation;

                for (int h = 0; h < curPoints.size(); h++) {
                    // change z
                    estimation = line.getClosestOnLine(curPoints.get(h));
                    // Only Z changes, taken from the nearest point on the window's 3D line; an
                    // object in several windows gets its final Z from the last of them and is
                    // added once per window.
                    curPoints.get(h).setZ(estimation.getZ());
                }

                newLineCoordinates.addAll(curPoints);
            }
        }

        // If no window had 3 points, the unsmoothed input is returned.
        if (newLineCoordinates.isEmpty())
            return lineCoordinates;

        CloudPoint[] ends;
        // A line whose ends cannot be found is also returned unsmoothed.
        if ((ends = Points3D.getEndsCurve(Points3D.convertToCloudPoints(newLineCoordinates))) == null)
            return lineCoordinates;

        // remove the points which -horizontally- are very close to each other
        double ignoreMagnitude = 0.03;
        List<Coord3dDouble> closePoints;

        // fill finalLineCoordinates
        List<Coord3dDouble> finalLineCoordinates = new ArrayList<>();

        // Each round takes the first remaining point: if getClosest finds nothing within 0.03
        // horizontally it is kept as is, otherwise the found group is replaced by its average and
        // removed, which also collapses the duplicates from overlapping windows.
        while (newLineCoordinates.size() > 0) {
            closePoints = Points2D.getClosest(newLineCoordinates.get(0), newLineCoordinates, ignoreMagnitude);
            if (closePoints.size() == 0) {
                finalLineCoordinates.add(newLineCoordinates.get(0));
                newLineCoordinates.remove(0);
            } else {
                finalLineCoordinates.add(Points3D.getAverageCoordinate(closePoints));
                newLineCoordinates.removeAll(closePoints);
            }
        }

        return finalLineCoordinates;
    }

    /**
     * Softens corners sharper than allowedAngle_radians by inserting a point on each side of the
     * corner. Triples are visited with a stride of 2 so each middle point is tested once, and the
     * result is re-sorted along the curve.
     */
    private static List<Coord3dDouble> cutCorners(List<Coord3dDouble> line_coordinates, double allowedAngle_radians) {
        // soften the sharp corners by adding a point on each side of the corner point
        if (line_coordinates.size() < 3)
            return line_coordinates;

        List<Coord3dDouble> resultList = new ArrayList<>();

        // i + 1 < size ensures one of the two branches fills curPoints; with 5 points the triples
        // are (0,1,2) and (2,3,4), with 4 points (0,1,2) and, through the penultimate branch,
        // (1,2,3).
        for (int i = 0; i + 1 < line_coordinates.size(); i = i + 2) {
            Coord3dDouble[] curPoints = new Coord3dDouble[3];
            if (i + 2 < line_coordinates.size()) { // not end
                curPoints[0] = line_coordinates.get(i);
                curPoints[1] = line_coordinates.get(i + 1);
                curPoints[2] = line_coordinates.get(i + 2);
            } else if (i + 2 == line_coordinates.size()) { // penultimate
                curPoints[0] = line_coordinates.get(i - 1);
                curPoints[1] = line_coordinates.get(i);
                curPoints[2] = line_coordinates.get(i + 1);
            }

            // If two segments of length L meet at angle α, the middle point lies L·cos(α/2) from
            // the chord, so the shorter segment times cos(angle/2) is the threshold; for 160
            // degrees cos 80° ≈ 0.174, so segments of 10 and 12 give about 1.74.
            double minDistance = Points2D.distance(curPoints[0], curPoints[1]) * Math.cos(allowedAngle_radians * 0.5);
            double curDistance = Points2D.distance(curPoints[1], curPoints[2]) * Math.cos(allowedAngle_radians * 0.5);
            if (curDistance < minDistance)
                minDistance = curDistance;

            // first check the angle
            Equation2D line = new Equation2D(curPoints[0], curPoints[2]);

            // Only the first triple adds its start point; every later triple starts at the
            // previous triple's end, which is already in the list.
            if (i == 0)
                resultList.add(curPoints[0]);

            if (!line.checkDistance(curPoints[1], minDistance)) {
                // angle is not allowed therefore a point is added on each segment next to the mid point

                double curDiff = minDistance * 0.2;

                // The work is done in XY only, with offsets of a fifth of the threshold (curDiff),
                // e.g. about 0.35 for 1.74; Z is set afterwards.
                Coord2dDouble ridgePointOne = new Coord2dDouble(curPoints[0].getX(), curPoints[0].getY());
                Coord2dDouble ridgePointMid = new Coord2dDouble(curPoints[1].getX(), curPoints[1].getY());
                Coord2dDouble ridgePointTwo = new Coord2dDouble(curPoints[2].getX(), curPoints[2].getY());

                Coord2dDouble[] ridgePoints = new Coord2dDouble[2];

                //// ##################################### GET THE FIRST POINT

                double phi = (new Equation2D(ridgePointOne, ridgePointMid)).getAngleToY();

				/* rotate to the angle calculated */
                Coord2dDouble P1_phi = Rotations.rotateCoordinates2D(ridgePointOne, phi);
                Coord2dDouble PM_phi = Rotations.rotateCoordinates2D(ridgePointMid, phi);

				/* constant values */
                double P1M_y = (P1_phi.getY() + PM_phi.getY()) * 0.5;
                // In the rotated frame both candidates take the mean rotated Y of the segment ends
                // and the mean rotated X shifted by ±curDiff; they are then rotated back.
                double edgePoint1 = (P1_phi.getX() + PM_phi.getX()) * 0.5 - curDiff;
                double edgePoint2 = (P1_phi.getX() + PM_phi.getX()) * 0.5 + curDiff;

                Coord2dDouble edgePoint_1 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(edgePoint1, P1M_y), phi);
                Coord2dDouble edgePoint_2 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(edgePoint2, P1M_y), phi);

                // Midpoint of the outer pair; of the two candidates on each side, the one farther
                // from it is kept.
                Coord2dDouble ridgePointMid_real = new Coord2dDouble(0.5 * (ridgePointOne.getX() + ridgePointTwo.getX()), 0.5 * (ridgePointOne.getY() + ridgePointTwo.getY()));

                double distance_1 = Points2D.distance(edgePoint_1, ridgePointMid_real);
                double distance_2 = Points2D.distance(edgePoint_2, ridgePointMid_real);

                if (distance_1 > distance_2)
                    ridgePoints[0] = edgePoint_1;
                else
                    ridgePoints[0] = edgePoint_2;

                //// ##################################### GET THE SECOND POINT

                phi = new Equation2D(ridgePointTwo, ridgePointMid).getAngleToY();

				/* rotate to the angle calculated */
                P1_phi = Rotations.rotateCoordinates2D(ridgePointTwo, phi);
                // Same construction for the segment from the third point to the corner.
                PM_phi = Rotations.rotateCoordinates2D(ridgePointMid, phi);

				/* constant values */
                P1M_y = (P1_phi.getY() + PM_phi.getY()) * 0.5;
                edgePoint1 = (P1_phi.getX() + PM_phi.getX()) * 0.5 - curDiff;
                edgePoint2 = (P1_phi.getX() + PM_phi.getX()) * 0.5 + curDiff;

                edgePoint_1 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(edgePoint1, P1M_y), phi);
                edgePoint_2 = Rotations.rotateBackCoordinates2D(new Coord2dDouble(edgePoint2, P1M_y), phi);

                distance_1 = Points2D.distance(edgePoint_1, ridgePointMid_real);
                distance_2 = Points2D.distance(edgePoint_2, ridgePointMid_real);

                if (distance_1 > distance_2)
                    ridgePoints[1] = edgePoint_1;
                else
                    ridgePoints[1] = edgePoint_2;

                //// #####################################

                Coord3dDouble finalPoint_1 = new Coord3dDouble(ridgePoints[0].getX(), ridgePoints[0].getY(), 0.5 * (curPoints[0].getZ() + curPoints[1].getZ()));
                // Each new point takes the mean Z of its segment's two ends.
                Coord3dDouble finalPoint_2 = new Coord3dDouble(ridgePoints[1].getX(), ridgePoints[1].getY(), 0.5 * (curPoints[1].getZ() + curPoints[2].getZ()));

                // A candidate with any NaN coordinate is left out, while the corner and end points
                // are still added.
                if (!Double.isNaN(finalPoint_1.getX()) && !Double.isNaN(finalPoint_1.getY()) && !Double.isNaN(finalPoint_1.getZ()))
                    resultList.add(finalPoint_1);
                // In the penultimate case curPoints[1] is index i, already added as the previous
                // triple's end, so it is skipped here and likewise below.
                if (i + 2 < line_coordinates.size())
                    resultList.add(curPoints[1]);
                if (!Double.isNaN(finalPoint_2.getX()) && !Double.isNaN(finalPoint_2.getY()) && !Double.isNaN(finalPoint_2.getZ()))
                    resultList.add(finalPoint_2);
                resultList.add(curPoints[2]);

            } else {
                if (i + 2 < line_coordinates.size())
                    resultList.add(curPoints[1]);
                resultList.add(curPoints[2]);
            }
        }

        // Re-sorting is needed because in the penultimate case the point built on segment i-1 to i
        // is appended after both of its ends; orderCurvePoints empties resultList and returns a
        // new list.
        resultList = orderCurvePoints(resultList);

        return resultList;
    }

    /**
     * Moves points of the line onto the line between their neighbours when they are close
     * enough to it; after several such points in a row, the allowed distance is doubled.
     */
    private static List<Coord3dDouble> pullTowardLine(List<Coord3dDouble> allCoords, double allowedDistance) {
        Equation2D curEq;
        Coord2dDouble pointPrev;
        Coord2dDouble pointNext;
        Coord2dDouble curPoint;
        Coord2dDouble curCloser;
        double curDistance;

        // The counter rises by one per moved point up to stopDistance and falls by one per point
        // left alone, so the relaxed threshold applies only while it is saturated.
        double distance = allowedDistance;
        int noPointWithinDistance = 0;
        int stopDistance = 3;
        // Works left to right in place, so a moved point already sits in its new position when it
        // serves as the previous neighbour of the next triple; only X and Y change, and the first
        // and last points never move.
        for (int h = 0; h + 2 < allCoords.size(); h++) {
            pointPrev = new Coord2dDouble(allCoords.get(h).getX(), allCoords.get(h).getY());
            curPoint = new Coord2dDouble(allCoords.get(h + 1).getX(), allCoords.get(h + 1).getY());
            pointNext = new Coord2dDouble(allCoords.get(h + 2).getX(), allCoords.get(h + 2).getY());

            curEq = new Equation2D(pointPrev, pointNext);
            curCloser = (Coord2dDouble) curEq.getCloserOnLine(curPoint);
            curDistance = Points2D.distance(curPoint, curCloser);

            if (curDistance < distance) {
                allCoords.get(h + 1).setX(curCloser.getX());
                allCoords.get(h + 1).setY(curCloser.getY());

                if (noPointWithinDistance < stopDistance)
                    noPointWithinDistance++;

            } else {
                // A saturated counter lets a point up to twice the distance away move too, e.g.
                // with distance 0.2 after three moves a point 0.3 away is still moved and the
                // counter drops to 2, so the next point must be within 0.2 to raise it back to 3.
                if (( noPointWithinDistance == stopDistance ) && ( curDistance < ( distance * 2 ) )) {
                    allCoords.get(h + 1).setX(curCloser.getX());
                    allCoords.get(h + 1).setY(curCloser.getY());

                }
                if (noPointWithinDistance > 0)
                    noPointWithinDistance--;
            }
        }

        // Returns the same list it was given, modified in place.
        return allCoords;
    }

}
