package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List of coordinates.
 */
final class CoordinateList {

    /** Coordinate model */
    private CoordinateModel model;
    /** Coordinates */
    private ArrayList<Coordinate> coordinates;
    /** Closed flag */
    private boolean closed;

    /**
     * Constructor.
     *
     * @param model         Coordinate model
     * @param coordinates   List of coordinates
     * @param closed        Closed flag
     */
    private CoordinateList(CoordinateModel model, ArrayList<Coordinate> coordinates, boolean closed) {
        super();
        this.model = model;
        this.coordinates = coordinates;
        this.closed = closed;
    }

    /**
     * Returns the coordinate list.
     *
     * @return Internal list of coordinates
     */
    final ArrayList<Coordinate> getCoordinates() {
        // This is the live list, not a copy. Changing it changes this object, and reverse() and
        // SourceFilter rely on that.
        return coordinates;
    }

    /**
     * Returns the closed state.
     *
     * @return True if the coordinates form a closed surface
     */
    final boolean isClosed() {
        return closed;
    }

    /**
     * Returns the number of coordinates in the list.
     * @return Count
     */
    final int getCoordinateCount() {
        return coordinates.size();
    }

    /**
     * Returns the coordinate at an index taking the closed state into account.
     *
     * @param startIndex  Index where to start
     * @param offset      Added offset
     * @return  Coordinate (or null)
     */
    private Coordinate coordinateAt(int startIndex, int offset) {
        int pointer = startIndex + offset;
        // Only running past the end wraps around. A negative pointer is never wrapped and yields
        // null. For example, a closed list of 5 coordinates with index 3 and offset 4 gives 7 % 5
        // = 2.
        if (pointer >= coordinates.size()) {
            if (closed) {
                pointer %= coordinates.size();
            } else {
                pointer = -1;
            }
        }
        if (pointer < 0) {
            return null;
        } else {
            return coordinates.get(pointer);
        }
    }

    /**
     * Returns an array of coordinates following the given index.
     * Returns null if the given coordinate source is not closed and
     * the index leads to unaccessible coordinates.
     *
     * @param startIndex    start index
     * @param bound         coordinate count
     * @return              Coordinate window or null
     */
    final Coordinate[] coordinateWindow(int startIndex, int bound) {
        // Holds bound consecutive coordinates from startIndex. It returns null when an open list
        // runs out before the window is filled.
        Coordinate[] result = new Coordinate[bound];
        for (int index = 0; index < result.length; index++) {
            Coordinate check = coordinateAt(startIndex, index);
            if (check == null) {
                return null;
            } else {
                result[index] = check;
            }
        }
        return result;
    }

    /**
     * Returns a segment at a given index.
     * Will create and return a temp segment. Only to be used internally.
     *
     * @param startIndex   Index
     * @param offset    Added offset
     * @return Line segment or null if not defined for index
     */
    private LineSegment segmentAt(int startIndex, int offset) {
        Coordinate point0 = coordinateAt(startIndex, offset);
        if (point0 == null) {
            return null;
        }
        Coordinate point1 = coordinateAt(startIndex, offset + 1);
        if (point1 == null) {
            return null;
        }
        // On a closed list the last index pairs the last coordinate with the first, which forms
        // the closing edge.
        return new LineSegment(model, point0, point1);
    }

    /**
     * Returns the line at a given index. Will build a temp segment. For internal use only.
     *
     * @param startIndex   Coordinate index
     * @param offset    Added offset
     * @return Line or null if not defined for index
     */
    final OLine2D offsetLine(int startIndex, int offset) {
        LineSegment segment = segmentAt(startIndex, offset);
        if (segment == null) {
            return null;
        }
        return OLine2D.fromSegment(segment);
    }

    /**
     * Returns the line at a given index. Will build a temp segment. For internal use only.
     *
     * @param startIndex   Coordinate index
     * @return             Line or null if not defined for index
     */
    final OLine2D lineAt(int startIndex) {
        return offsetLine(startIndex, 0);
    }

    /**
     * Returns the number of segments describing this coordinate list.
     *
     * @return Segment count
     */
    final int getSegmentCount() {
        // A closed list has one extra segment joining the last coordinate back to the first, so
        // the segment count equals the coordinate count.
        if (closed) {
            return coordinates.size();
        } else {
            // For an open list with no coordinates this gives -1, so getSegments() needs at least
            // one coordinate. parallelPart stops for lists of one coordinate or fewer before
            // calling it.
            return coordinates.size() - 1;
        }
    }

    /**
     * Returns an array of segments.
     *
     * @return segment array.
     */
    final LineSegment[] getSegments() {
        LineSegment[] result = new LineSegment[getSegmentCount()];
        for (int index = 0; index < result.length; index++) {
            result[index] = segmentAt(index, 0);
        }
        return result;
    }

    /**
     * Reverses the order of coordinates in this implementation.
     */
    final void reverse() {
        // Reversing also reverses every segment's direction, which moves a signed offset to the
        // opposite side.
        Collections.reverse(coordinates);
    }

    /**
     * Converts this coordinate list to a path part.
     *
     * @return Part from coordinates
     */
    final SPart toPart() {
        SPart result = new SPart(model);
        for (int index = 0; index < coordinates.size(); index++) {
            if (index == 0) {
                result.moveTo(coordinates.get(0));
            } else {
                result.lineTo(coordinates.get(index));
            }
        }
        if (closed) {
            // A closed list never stores its first coordinate again at the end, so close()
            // supplies the closing edge.
            result.close();
        }
        return result;
    }

    /**
     * Creates a coordinate list from a part.
     *
     * @param part      Source part
     * @param closed    True if the source is a closed area ring
     * @return          Created coordinate list
     */
    static CoordinateList fromPart(SPart part, boolean closed) {
        Coordinate[] structure = LineSegmentIterator.getPartPoints(part);
        int count = structure.length;
        if (closed) {
            // A closed list leaves out the last point of the source. The closing edge comes from
            // wrap-around in coordinateAt instead.
            count--;
        }
        ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>(structure.length);
        for (int index = 0; index < count; index++) {
            // The stored coordinates are copy() results, not the entries returned for the part.
            coordinates.add(structure[index].copy());
        }
        return new CoordinateList(part.getCoordinateModel(), coordinates, closed);
    }
}
