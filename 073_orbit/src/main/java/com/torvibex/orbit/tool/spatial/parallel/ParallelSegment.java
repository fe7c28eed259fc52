/*
 * Offsets one source segment and trims the offset to where the neighbouring offset lines cross it.
 * The constructor builds the offset line and a matching segment. intersectNeighbours must run
 * before buildPiece because it computes the start and end fractions along the offset line.
 * buildPiece then turns those fractions into the kept piece or leaves it null, and the segment
 * list drops the segment when it is null.
 */
package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.segment.LineSegment;

/**
 * Parallel segment.
 */
final class ParallelSegment {

    private LineSegment source;
    private double offset;
    private OLine2D offsetLine;
    private LineSegment offsetSegment;
    private boolean overlaps;
    /**
     * These are parameters along offsetLine where the previous and next parallels cross it, with 0
     * and 1 being its own ends. They may fall outside 0..1 and are not clamped here.
     */
    private double startFraction;
    private double endFraction;
    /**
     * Stays null when the fractions cross or an overlap is flagged.
     */
    private LineSegment piece;

    /**
     * Constructor.
     *
     * @param source Parallel segment source
     * @param offset parallel offset
     */
    ParallelSegment(LineSegment source, double offset) {
        super();
        this.source = source;
        this.offset = offset;

        Coordinate point0 = source.getPoint0();
        Coordinate point1 = source.getPoint1();

        offsetLine = OLine2D.fromCoordinates(point0, point1).getParallel(offset);

        OPoint2D offsetPoint0 = offsetLine.getPoint0();
        OPoint2D offsetPoint1 = offsetLine.getPoint1();

        // The offset points are written into copies of the source ends, so the source coordinates
        // are left unchanged.
        Coordinate pointS0 = offsetPoint0.copyToCoordinate(point0.copy());
        Coordinate pointE0 = offsetPoint1.copyToCoordinate(point1.copy());

        offsetSegment = new LineSegment(source.getCoordinateModel(), pointS0, pointE0);
    }

    /**
     * Computes the location of the parallel, based on intersections with the previous and next segment parallels.
     *
     * @param previous Previous segment
     * @param next     Next segment
     */
    final void intersectNeighbours(ParallelSegment previous, ParallelSegment next) {
        // Every result is reset because the list calls this method again, with new neighbours,
        // after each removal pass.
        overlaps = false;
        piece = null;
        startFraction = 0.0;
        if (previous != null) {
            if (!ParallelFactory.areNearlyParallel(this.offsetLine, previous.offsetLine)) {
                startFraction = this.offsetLine.getIntersection(previous.offsetLine);
            } else {
                // For parallel neighbours whose ends touch, an overlap is flagged only when the
                // distance from this start to the previous line is between 0.05 and half the
                // absolute offset.
                OPoint2D endOfPrevious = previous.offsetLine.getPoint1();
                OPoint2D startOfCurrent = this.offsetLine.getPoint0();
                if (!endOfPrevious.isEqual(startOfCurrent)) {
                    startFraction = 0.0;
                } else {
                    double dist = previous.offsetLine.getDistance(startOfCurrent);
                    if (dist > 0.05 && dist < Math.abs(0.5 * offset)) {
                        overlaps = true;
                    }
                }
            }
        }
        endFraction = 1.0;
        if (next != null) {
            if (!ParallelFactory.areNearlyParallel(this.offsetLine, next.offsetLine)) {
                endFraction = this.offsetLine.getIntersection(next.offsetLine);
            } else {
                OPoint2D endOfCurrent = this.offsetLine.getPoint1();
                OPoint2D startOfNext = next.offsetLine.getPoint0();
                if (!startOfNext.isEqual(endOfCurrent)) {
                    endFraction = 1.0;
                } else {
                    double dist = next.offsetLine.getDistance(endOfCurrent);
                    if (dist > 0.05 && dist < Math.abs(0.5 * offset)) {
                        overlaps = true;
                    }
                }
            }
        }
    }

    /**
     * Defines the parallel line piece, based on previous and next segments.
     *
     * @param previous Previous segment
     */
    final void buildPiece(ParallelSegment previous) {
        // Crossed fractions mean the segment has folded back between its neighbours' parallels.
        // For example, a start of 0.7 and an end of 0.4 give no piece.
        if (!(startFraction < endFraction) || overlaps) {
            return;
        }
        double s = startFraction;
        double e = endFraction;
        // Clamping keeps the piece on the offset segment. For example, a start of -0.2 and an end
        // of 0.6 give a piece from 0 to 0.6.
        if (s < 0.0) {
            s = 0.0;
        } else if (s > 1.0) {
            s = 1.0;
        }
        if (e < 0.0) {
            e = 0.0;
        } else if (e > 1.0) {
            e = 1.0;
        }
        if (s >= e) {
            return;
        }
        Coordinate pointS = offsetSegment.getPoint(s);
        Coordinate pointE = offsetSegment.getPoint(e);
        if (previous != null) {
            Coordinate pointE0 = previous.offsetSegment.getPoint(previous.endFraction);
            if (pointE0.isNear2D(pointE, 1e-06)) {
                pointE = pointE0;
            }
        }
        piece = new LineSegment(offsetSegment.getCoordinateModel(), pointS, pointE);
    }

    final LineSegment getPiece() {
        return piece;
    }
}
