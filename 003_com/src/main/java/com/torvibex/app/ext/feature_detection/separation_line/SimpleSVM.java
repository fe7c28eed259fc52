package com.torvibex.app.ext.feature_detection.separation_line;

import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits a separating line between two point sets. It rotates a candidate around the centroid of all
 * points and shifts it between the nearest points of each set. A larger score is better.
 */
public class SimpleSVM {

    /**
     * The start line is the perpendicular, through the centroid of all points, to the line joining
     * the two set centroids. Only points within 2 * distance of that start line take part in
     * scoring. Both lists are read before any null check.
     */
    protected static OLine2D getHyperplane(List<Coord3dDouble> lineCoords_1, List<Coord3dDouble> lineCoords_2, double distance) {
        List<Coord3dDouble> maxList = new ArrayList<>();

        maxList.addAll(lineCoords_1);
        maxList.addAll(lineCoords_2);

        Coord3dDouble baseAux1 = Statistics.getAverage(lineCoords_1.toArray(new Coord3dDouble[lineCoords_1.size()]));
        Coord3dDouble baseAux2 = Statistics.getAverage(lineCoords_2.toArray(new Coord3dDouble[lineCoords_2.size()]));
        Coord3dDouble baseStat = Statistics.getAverage(maxList.toArray(new Coord3dDouble[maxList.size()]));

        OLine2D base = OLine2D.fromCoordinates(baseAux1, baseAux2);
        OLine2D baseOrto = base.getPerpendicular(OPoint2D.fromCoordinate(baseStat, true));

        List<Coord3dDouble> baseList_1_aux = filterPointsWithinDistance(baseOrto, lineCoords_1, 2 * distance);
        List<Coord3dDouble> baseList_2_aux = filterPointsWithinDistance(baseOrto, lineCoords_2, 2 * distance);

        //rotations
        OLine2D finalLine = null;
        OLine2D auxLine;
        OLine2D currentLine;
        // teta starts at -1 so the first pass tests 0°. That angle is always accepted because
        // finalLine is still null.
        double teta = -1;
        double scoreAux;
        double bestScore = 0;

        List<Coord3dDouble> results = new ArrayList<>();

        //clockwise
        while (teta < 180) {
            teta++;
            // Each angle starts from a fresh copy of baseOrto, so rotations are absolute, not
            // cumulative. This matters because alignLine moves the line it scores.
            currentLine = copyLine(baseOrto, true);
            // Position along the line at the overall centroid, used as the rotation pivot.
            double factor = currentLine.getProjection(OPoint2D.fromCoordinate(baseStat, true));
            auxLine = rotateLineAroundPoint(currentLine, factor, Math.toRadians(teta));

            // Method needed in order to align de line
            scoreAux = alignLine(auxLine, baseList_1_aux, baseList_2_aux);
            // Greedy search: it stops at the first angle that does not strictly improve the score,
            // so it only finds a local best.
            if (finalLine == null || scoreAux > bestScore) { //we update the final line
                // alignLine has already shifted auxLine, so the kept copy is the shifted line.
                finalLine = copyLine(auxLine, true);
                bestScore = scoreAux;
            } else break;
        }

        //counter-clockwise
        teta = 0;
        // The counter-clockwise search begins at -1° and must beat the best clockwise score. If
        // -1° does not, the clockwise result stands.
        while (Math.abs(teta) < 180) {
            teta--;
            currentLine = copyLine(baseOrto, true);
            double factor = currentLine.getProjection(OPoint2D.fromCoordinate(baseStat, true));
            auxLine = rotateLineAroundPoint(currentLine , factor, Math.toRadians(teta));

            // Method needed in order to align de line
            scoreAux = alignLine(auxLine, baseList_1_aux, baseList_2_aux);
            if (finalLine == null || scoreAux > bestScore) { //we update the final line
                finalLine = copyLine(auxLine, true);
                bestScore = scoreAux;
            } else break;
        }

        results.add(finalLine.getPoint0().to3D(158).getCoordinate());
        results.add(finalLine.getPoint(.5).to3D(158).getCoordinate());
        results.add(finalLine.getPoint1().to3D(158).getCoordinate());
        return finalLine;
    }

    /**
     * copyMutability is not read. The copy and its points are always created mutable, so the copy
     * can be moved without changing the source line.
     */
    private static OLine2D copyLine(OLine2D line, boolean copyMutability) {
        return new OLine2D(
                OPoint2D.fromCoordinate(line.getPoint0().getCoordinate(), true),
                OPoint2D.fromCoordinate(line.getPoint1().getCoordinate(), true),
                true);
    }

    /**
     * Returns a new line shifted by vector, keeping the mutability flags of the line and of each
     * point.
     */
    private static OLine2D translateLine(OLine2D line, OPoint2D vector) {
        OPoint2D p0 = line.getPoint0();
        OPoint2D p1 = line.getPoint1();
        return new OLine2D(
                new OPoint2D(p0.getX() + vector.getX(), p0.getY() + vector.getY(), p0.isMutable()),
                new OPoint2D(p1.getX() + vector.getX(), p1.getY() + vector.getY(), p1.isMutable()),
                line.isMutable());
    }

    /**
     * The pivot is computed once, before any point moves. The endpoints go to the pivot-at-origin
     * frame, rotate by angle radians, then move back. The input line is left untouched, and the
     * working points are mutable so _move and _rotate apply.
     */
    private static OLine2D rotateLineAroundPoint(OLine2D line, double distance, double angle) {
        OPoint2D point = line.getPoint(distance);
        OPoint2D startPoint = new OPoint2D(line.getPoint0().getX(), line.getPoint0().getY(), true);
        OPoint2D endPoint = new OPoint2D(line.getPoint1().getX(), line.getPoint1().getY(), true);
        startPoint._move(-1 * point.getX(), -1 * point.getY());
        endPoint._move(-1 * point.getX(), -1 * point.getY());
        startPoint._rotate(angle);
        endPoint._rotate(angle);
        startPoint._move(point.getX(), point.getY());
        endPoint._move(point.getX(), point.getY());
        OLine2D line2 = new OLine2D(startPoint, endPoint, line.isMutable());
        return line2;
    }

    /**
     * This method filters the list of points, leaving the points which are within distance from the line
     * @param line
     * @param points
     * @param distance
     * @return points within distance from line
     */
    private static List<Coord3dDouble> filterPointsWithinDistance(OLine2D line, List<Coord3dDouble> points, double distance) {
        List<Coord3dDouble> ret = new ArrayList<>();
        if (points == null || points.isEmpty()) {
            return ret;
        }
        for (Coord3dDouble coordinate: points) {
            OPoint2D point = OPoint2D.fromCoordinate(coordinate, false);
            // Inclusive bound: a point exactly at distance is kept.
            if (line.getDistance(point) <= distance) {
                ret.add(coordinate);
            }
        }
        return ret;
    }

    /**
     * Returns 0 when any argument is null or either list is empty, and 0 never beats a positive
     * best score. On unequal distances, baseLine itself is moved.
     */
    private static double alignLine(OLine2D baseLine, List<Coord3dDouble> lines1, List<Coord3dDouble> lines2) {
        if (baseLine == null || lines1 == null || lines2 == null) {
            return 0D;
        }

        //first we find the closest points to the corresponding sides of the line
        Coord3dDouble closester_1 = null;
        Coord3dDouble closester_2 = null;
        double distance_1 = 0D;
        double distance_2 = 0D;

        for (Coord3dDouble coordinate : lines1) {
            OPoint2D point = OPoint2D.fromCoordinate(coordinate, false);
            double newDistance = baseLine.getDistance(point);
            // Ties keep the first point found.
            if (closester_1 == null || newDistance < distance_1) {
                distance_1 = newDistance;
                closester_1 = coordinate;
            }
        }

        for (Coord3dDouble coordinate : lines2) {
            OPoint2D point = OPoint2D.fromCoordinate(coordinate, false);
            double newDistance = baseLine.getDistance(point);
            if (closester_2 == null || newDistance < distance_2) {
                distance_2 = newDistance;
                closester_2 = coordinate;
            }
        }

        if (closester_1 == null || closester_2 == null) {
            return 0D;
        }

        //there are some cases to consider:
        if (distance_1 == distance_2) {
            return 2 * distance_1;
        }

        OLine2D l2;
        // Shifts toward the farther of the two nearest points by half the difference of their
        // distances. Example: distances 3 and 1 give a shift of 1 toward the first point. With the
        // points on opposite sides, the distances become 2 and 2 and the score is 4.
        if (distance_1 > distance_2) {
            OLine2D perpendicular_1 = perpendicularTowards(baseLine, closester_1);
            OPoint2D translation = pointAtDistance(perpendicular_1, (distance_1 - distance_2) / 2);
            l2 = translateLine(baseLine, translation);
        } else {
            OLine2D perpendicular_2 = perpendicularTowards(baseLine, closester_2);
            OPoint2D translation = pointAtDistance(perpendicular_2, (distance_2 - distance_1) / 2);
            l2 = translateLine(baseLine, translation);
        }

        // Writing through set() changes the caller's line, so its points must be mutable.
        baseLine.getPoint0().set(l2.getPoint0()); //move the start point of the base line
        baseLine.getPoint1().set(l2.getPoint1()); //move the end point of the base line

        double score = l2.getDistance(OPoint2D.fromCoordinate(closester_1, true)) + l2.getDistance(OPoint2D.fromCoordinate(closester_2, true));
        return score;
    }

    /**
     * Perpendicular through the foot of destination on line, oriented so destination has a
     * non-negative projection. Moving along it from point0 therefore heads toward destination.
     */
    private static OLine2D perpendicularTowards(OLine2D line, Coord3dDouble destination) {
        OPoint2D point = OPoint2D.fromCoordinate(destination, false);
        //first we get the perpendicular so that the projection point is the closest in O for the line (base line)...
        OLine2D perpendicular = line.getPerpendicular(line.getProjectionPoint(point));
        //.. we check the position the point respect to O as "0"
        double position = perpendicular.getProjection(point);
        if (position < 0) { //if the point is at the left side of 0
            perpendicular = perpendicular.swapDirection();
        }
        return perpendicular;
    }

    /**
     * Turns an absolute distance into the fraction of line length that getPoint takes: distance 2
     * on a line of length 8 gives 0.25. A zero-length line gives an infinite or NaN result.
     */
    private static double normalizeDistance(OLine2D line, double distance) {

        double length = line.getLength();
        double d = distance/(1*length);

        return d;
    }

    /**
     * Returns an offset from point0, not a position. Example: line length 10 and distance 3 give
     * fraction 0.3, an offset 3 long along the line's direction.
     */
    private static OPoint2D pointAtDistance(OLine2D line, double distance) {
        double normalizedDistance = normalizeDistance(line, distance);
        OPoint2D start = line.getPoint0();
        OPoint2D target = line.getPoint(normalizedDistance);
        OPoint2D vector = new OPoint2D(target.getX() - start.getX(), target.getY() - start.getY(), true);
        return vector;
    }
}
