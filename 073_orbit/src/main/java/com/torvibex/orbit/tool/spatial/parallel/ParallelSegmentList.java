package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Parallel segment list.
 */
final class ParallelSegmentList {
    private double offset;
    private boolean closed;
    private ParallelSegment[] segments;
    private LineSegment[] results;

    /**
     * Constructor.
     *
     * @param source        Line source
     * @param offset        Offset
     * @param closed        Closed flag
     * @param joinType      Join type
     * @param printProgress Flag to print progress
     */
    ParallelSegmentList(LineSegment[] source, double offset, boolean closed, int joinType, boolean printProgress) {
        super();
        this.offset = offset;
        this.closed = closed;
        segments = new ParallelSegment[source.length];
        for (int index = 0; index < segments.length; index++) {
            segments[index] = new ParallelSegment(source[index], offset);
        }
        int initial = segments.length;
        // Trimming can shrink segments, so the counts below compare against the length before
        // trimming.
        int iterations = trimUntilStable();
        int removed = initial - segments.length;
        if (printProgress) {
            Message.print("ParallelSegmentList", removed + " reversed segments removed in " + iterations + " iterations");
            Message.print("ParallelSegmentList", segments.length + " remaining segments out of " + initial);
        }
        // The final trimming pass kept every segment, so each one has a piece and results holds no
        // nulls.
        results = new LineSegment[segments.length];
        for (int index = 0; index < segments.length; index++) {
            results[index] = segments[index].getPiece();
        }
    }

    /**
     * Returns an index shifted by an offset, wrapped around the segment count.
     *
     * @param index  Start index
     * @param offset Added offset
     * @return Wrapped index
     */
    private int wrapIndex(int index, int offset) {
        // Java % keeps the sign, so -1 from index 0 becomes length - 1.
        index = (index + offset) % segments.length;
        if (index < 0) {
            index = segments.length + index;
        }
        return index;
    }

    /**
     * Returns the previous segment.
     *
     * @param index Target index
     * @return Previous segment (or null if the linestring is not closed)
     */
    private ParallelSegment previousSegment(int index) {
        // On an open line the first segment has no previous segment.
        if (index == 0 && !closed) {
            return null;
        } else {
            return segments[wrapIndex(index, -1)];
        }
    }

    /**
     * Build offset segments in a loop, removing segments that have crossed each other, until no more segments are removed.
     *
     * @return Iteration count
     */
    private int trimUntilStable() {
        int iterations = 0;
        boolean remove;
        do {
            remove = false;
            ArrayList<ParallelSegment> trimmed = new ArrayList<ParallelSegment>();
            for (int index = 0; index < segments.length; index++) {
                ParallelSegment segment = segments[index];
                ParallelSegment previous = previousSegment(index);
                ParallelSegment next;
                // On an open line the last segment has no next segment.
                if (index == segments.length - 1 && !closed) {
                    next = null;
                } else {
                    next = segments[wrapIndex(index, 1)];
                }
                // All intersections are computed before any piece is built, because buildPiece
                // reads the previous segment's endFraction.
                segment.intersectNeighbours(previous, next);
            }
            for (int index = 0; index < segments.length; index++) {
                ParallelSegment segment = segments[index];
                ParallelSegment previous = previousSegment(index);
                segment.buildPiece(previous);
                if (segment.getPiece() != null) {
                    trimmed.add(segment);
                }
            }
            // Removing a segment gives its former neighbours new partners, so the whole pass is
            // repeated. The loop stops once a pass drops nothing, and since each repeat removes at
            // least one segment it always ends.
            if (trimmed.size() < segments.length) {
                remove = true;
            }
            if (remove) {
                segments = trimmed.toArray(new ParallelSegment[0]);
            }
            iterations++;
        } while (remove);
        return iterations;
    }

    final LineSegment[] getResults() {
        return results;
    }
}
