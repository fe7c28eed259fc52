/*
 * Holds copies of a part's points as an editable list and hands out line segments by an index plus
 * an offset. In closed lists the index wraps around the list. In open lists an index off either
 * end yields null, which segmentAt passes on so callers can stop at the ends.
 */
package com.torvibex.orbit.tool.spatial.parallel2;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;

import java.util.ArrayList;

final class CoordinateList {
    private CoordinateModel model;
    private ArrayList<Coordinate> points;
    private boolean closed;

    private CoordinateList(CoordinateModel model,
            ArrayList<Coordinate> points,
            boolean closed) {
        this.model = model;
        this.points = points;
        this.closed = closed;
    }

    final ArrayList<Coordinate> getPoints() {
        return points;
    }

    /**
     * Closed example with 4 points: index 3 plus offset 2 wraps to point 1, and a total of -1
     * becomes 3. Open lists return null for both of these positions.
     */
    private Coordinate pointAt(int index, int pindex) {
        int point = index + pindex;

        if (closed) {
            while (point >= points.size()) {
                point -= points.size();
            }

            while (point < 0) {
                point += points.size();
            }
        } else {
            if (point < 0) {
                point = -1;
            } else if (point >= points.size()) {
                point = -1;
            }
        }

        if (point < 0) {
            return null;
        }

        return points.get(point);
    }

    final LineSegment segmentAt(int index, int pindex) {
        Coordinate c1 = pointAt(index, pindex);

        if (c1 == null) {
            return null;
        }

        Coordinate c2 = pointAt(index, pindex + 1);

        if (c2 == null) {
            return null;
        }

        return new LineSegment(model, c1, c2);
    }

    final int segmentCount() {
        // A closed list has one segment per point, with the last joining back to the first; an
        // open list has one fewer.
        return closed ? points.size() : (points.size() - 1);
    }

    static CoordinateList fromPart(SPart part, boolean closed) {
        Coordinate[] posns = LineSegmentIterator.getPartPoints(part);
        int pmax = posns.length;

        // For a closed part the final point is not copied; the closing segment comes from index
        // wrapping instead.
        if (closed) {
            pmax--;
        }

        ArrayList<Coordinate> points = new ArrayList<Coordinate>(posns.length);

        for (int i = 0; i < pmax; i++) {
            points.add(posns[i].copy());
        }

        return new CoordinateList(part.getCoordinateModel(), points, closed);
    }
}
