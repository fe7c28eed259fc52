package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.object.spatial.SpatialLine;

/**
 * This is a class that manages the extraction of Coordinate positions from a
 * set of lines. In particular, it stores the last position along the path and
 * generates a new position based on a certain offset from that position.
 */
public class Path3DManager {

    // We mustn't alter these. We just save these points to avoid calling these
    // methods many times
    private SpatialLine[] lines;
    /**
     * Holds the vertices of lines[lineIndex]; locatePosition refreshes it whenever lineIndex
     * changes, so both always refer to the same line.
     */
    private Coordinate[] coordinates;

    // This is the last position that we returned along the path.
    private int lineIndex;
    private int coordinateIndex;
    /**
     * Null means no position has been taken on the current line yet. Otherwise it is the position
     * on segment coordinateIndex to coordinateIndex+1, in LineUtils line-distance units where 1.0
     * marks the segment end.
     */
    private Double segmentPosition = null;

    // This is the offset between Coordinates in this path
    private double offset, step;

    /**
     * Create a new Path3DManager for a set of lines, an offset for the
     * starting position and a step between Coordinates
     */
    public Path3DManager(SpatialLine[] lines, double offset, double step) {
        this.lines = lines;
        this.lineIndex = 0;
        this.coordinateIndex = 0;
        // The lines array must hold at least one line, since index 0 is read here.
        this.coordinates = this.lines[0].listCoordinates();
        this.offset = offset;
        this.step = step;
    }

    /**
     * Get the next position along the path according to a particular
     * offset/step size.
     */
    protected PathPosition getNextPosition() {

        // True on the first call and after moving to a new line, so each line starts again at
        // offset and carries over no leftover step distance.
        if (segmentPosition == null) {
            // We're currently not located on a segment. If this is the case
            // then we need to find the starting position.

            // Find the segment and point position that we are directly after
            PathPosition pos = locatePosition();

            // Keep going through the lines until we find a position
            while (pos == null && lines.length > lineIndex + 1) {
                lineIndex++;
                pos = locatePosition();
            }

            // Null when no remaining line is long enough to reach offset.
            return pos;
        } else {
            // We already have a reference to the segment where the last
            // position was taken. Therefore, we should get the next position
            // along the current line, or else locate it on the line after us.
            OLine3D line = OLine3D.fromCoordinates(
                    coordinates[coordinateIndex], coordinates[coordinateIndex + 1]);
            // step is an absolute distance; converting it lets it be added to segmentPosition and
            // compared against 1.0.
            double segStep = LineUtils.convertToLineDistance(line, step);
            // Strictly below 1.0: a step landing exactly on the segment end is handled by the walk
            // over later segments.
            if (segmentPosition + segStep < 1.0) {
                // If it's possible to create a new position along this current line
                segmentPosition += segStep;
                return new PathPosition(line, segmentPosition);
            } else {
                // If not... then, we need to keep going along the lines until
                // we find a position
                double curDistance = LineUtils.convertFromLineDistance(line,
                    (1.0 - segmentPosition));

                // Continue looping until we find a valid coordinate index or
                // simply run out of coordinates to check
                for (int i = coordinateIndex + 1; i < (coordinates.length -1); i++) {
                    // Retrieve the current line
                    OLine3D curLine = OLine3D.fromCoordinates(coordinates[i],
                            coordinates[i + 1]);

                    // curDistance starts as the distance left on the current segment, and a
                    // segment is chosen once the running total reaches step. For example, with 0.3
                    // left, a step of 1.0 and a next segment of length 2.0, the new position lies
                    // 0.7 into that segment.
                    if (curDistance + curLine.getLength() >= step) {
                        // We've found a segment that ends with the correct
                        // distance
                        double remainingDistance = LineUtils.convertToLineDistance(curLine,
                                (step - curDistance));

                        // Leave... we've found it!
                        coordinateIndex = i;
                        segmentPosition = remainingDistance;
                        return new PathPosition(curLine, segmentPosition);
                    } else {
                        // This isn't far enough along. Check the next
                        // segment.
                        curDistance += curLine.getLength();
                    }
                }

                // If we still haven't found it, then it's time to move on
                // to the next line
                if (lines.length > lineIndex+1) {
                    // We're able to move on to the next line
                    this.lineIndex++;
                    // Cleared so the recursive call starts the next line at offset; recursion
                    // depth is bounded by the number of lines left.
                    segmentPosition = null;
                    return getNextPosition();
                } else {
                    // We're out of lines, simply leave now
                    return null;
                }
            }
        }
    }

    /**
     * Get the starting position along the current line, at the offset
     * distance specified.
     */
    private PathPosition locatePosition() {
        // The offset is measured from the first vertex of each line.
        double curDistance = this.offset;
        // Must happen before the walk, because getNextPosition later indexes this array with
        // coordinateIndex.
        coordinates = lines[lineIndex].listCoordinates();

        // Continue looping until we've gone far enough into the line
        for (int i = 0; i < coordinates.length - 1; i++) {
            // Create a new line that we can check
            OLine3D curLine = OLine3D.fromCoordinates(
                    coordinates[i], coordinates[i + 1]);

            // Strictly greater, so an offset equal to the length so far stops at the end of this
            // segment, not at the start of the next. A line with fewer than two vertices never
            // enters the loop and returns null.
            if (curDistance > curLine.getLength()) {
                // Too soon... continue onwards to another point.
                curDistance -= curLine.getLength();
            } else { // We've reached the right spot!
                coordinateIndex = i;
                segmentPosition = LineUtils.convertToLineDistance(curLine,
                        curDistance);

                // Leave... we've found it!
                return new PathPosition(curLine, segmentPosition);
            }
        }

        // We haven't found it. Simply leave
        return null;
    }

    /**
     * A class that is able to store a particular position along the path.
     */
    public class PathPosition {
        
        private OLine3D line;
        /**
         * In the same line-distance units as segmentPosition, not an absolute distance.
         */
        private double position;

        /**
         * Create a new PathPosition from a segment and a distance along that
         * segment.
         */
        public PathPosition(OLine3D line, double position) {
            this.line = line;
            this.position = position;
        }

        /**
         * Get the line this position is located on
         */
        protected OLine3D getLine() {
            return this.line;
        }

        /**
         * Get a position along that line
         */
        protected double getLinePosition() {
            return this.position;
        }
    }
}
