/*
 * Joins the offset segments of a parallel into one continuous sequence of target segments. Each
 * line segment is wrapped as a target segment. Each adjacent pair is then examined, and so is the
 * last-to-first pair of a closed ring. Coincident ends are left alone. Otherwise the pair is
 * trimmed or extended to the point where the two lines cross, or a bridge or arc is inserted
 * between them. The offset sign, the side on which the next segment starts and joinType decide
 * which of these happens.
 */
package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Join methods.
 */
final class Joins {

    /**
     * Moves the end of one segment to a given coordinate, and the start of
     * the next to that coordinate.
     *
     * @param current    Current segment
     * @param next      Next segment
     * @param coordinate Coordinate to move extremities
     */
    private static void moveEndpoints(TargetSegment current, TargetSegment next, OPoint2D coordinate) {
        // The intersection is written into copies of both endpoints, so the current end and the
        // next start become the same point.
        current.setEnd(coordinate.copyToCoordinate(current.getEnd().copy()));
        next.setStart(coordinate.copyToCoordinate(next.getStart().copy()));
    }

    /**
     * Bridge the gap between 2 segments.
     *
     * @param origin Origin
     * @param destination Destination
     * @return Bridge
     */
    private static TargetSegment bridge(TargetSegment origin, TargetSegment destination) {
        // Built from copies of the two facing endpoints, so the bridge shares no coordinate
        // objects with its neighbours.
        return new TargetLineSegment(origin.getEnd().copy(), destination.getStart().copy());
    }

    /**
     * Builds join lines between the non-equal-2D end coordinates.
     *
     * @param source        Source segments
     * @param offset        Offset
     * @param closed        Closed flag
     * @param joinType      Join method (mitre, round or bevel)
     * @param printProgress Flag to print progress
     * @return              Joined segments
     */
    static TargetSegment[] joinSegments(LineSegment[] source, double offset, boolean closed, int joinType, boolean printProgress) {
        // Ends closer than this 2D distance count as already joined.
        final double limit = 1e-6;
        // The capacity leaves room for one inserted join per segment.
        ArrayList<TargetSegment> coordinates = new ArrayList<TargetSegment>(source.length << 1);
        for (int index = 0; index < source.length; index++) {
            LineSegment segment = source[index];
            coordinates.add(new TargetLineSegment(segment.getPoint0(), segment.getPoint1()));
        }
        for (int index = 0; index < coordinates.size(); index++) {
            int nextIndex = index + 1;
            if (nextIndex >= coordinates.size()) {
                // In a closed ring the last segment pairs with the first, but a lone segment is
                // never paired with itself.
                if (closed && index > 0) {
                    nextIndex = 0;
                } else {
                    break;
                }
            }
            TargetSegment current = coordinates.get(index);
            TargetSegment next = coordinates.get(nextIndex);

            TargetSegment addition = null;

            Coordinate pointS0 = current.getStart();
            Coordinate pointE0 = current.getEnd();
            Coordinate pointS1 = next.getStart();
            Coordinate pointE1 = next.getEnd();
            if (pointE0.isEqual2D(pointS1)) {
                addition = null;
            } else if (CoordinateUtils.distance2D(pointE0, pointS1) < limit) {
                addition = null;
            } else {
                OLine2D line0 = OLine2D.fromCoordinates(pointS0, pointE0);
                OLine2D line1 = OLine2D.fromCoordinates(pointS1, pointE1);
                if (ParallelFactory.areNearlyParallel(line0, line1)) {
                    addition = bridge(current, next);
                } else {
                    Double u0 = line0.checkIntersection(line1);
                    Double u1 = line1.checkIntersection(line0);
                    if (u0 == null || u1 == null) {
                        addition = bridge(current, next);
                    } else {
                        boolean isMirror = false;
                        OPoint2D intersection0 = line0.getPoint(u0);
                        OPoint2D test1 = OPoint2D.fromCoordinate(pointS1, false);
                        // The sign of the current line's value at the next start tells which side
                        // of that line the next segment begins on.
                        boolean onNegativeSide = (line0.getValue(test1) < 0.0);
                        // When that side matches the offset sign, the corner overlaps and both
                        // segments are cut back to the intersection. A zero offset never matches.
                        if (offset < 0 && onNegativeSide) {
                            isMirror = true;
                        }
                        if (offset > 0 && !onNegativeSide) {
                            isMirror = true;
                        }
                        if (isMirror) {
                            moveEndpoints(current, next, intersection0);
                        } else {
                            if (joinType == ParallelFactory.BEVEL) {
                                addition = bridge(current, next);
                            } else if (joinType == ParallelFactory.ROUND) {
                                addition = TargetArcSegment.createArcBetween(current, next);
                            } else if (u0 < 1.0 || u1 > 0.0) {
                                addition = bridge(current, next);
                            } else {
                                moveEndpoints(current, next, intersection0);
                            }
                        }
                    }
                }
            }
            if (addition != null) {
                // The join is placed right after the current segment and skipped, so the next pass
                // pairs the old next segment with its follower. For the last-to-first pair the
                // join is appended at the end.
                coordinates.add(index + 1, addition);
                index++;
            }
        }
        if (printProgress) {
            Message.print("Joins", "Added " + (coordinates.size() - source.length) + " join segments (join-type:" + joinType + ")");
        }
        return coordinates.toArray(new TargetSegment[0]);
    }

    /**
     * Constructor - empty.
     */
    private Joins() {
        super();
    }
}
