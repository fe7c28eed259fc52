package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.ParametricSegment;
import com.torvibex.orbit.core.spath.segment.ParametricSegmentIterator;

/**
 * Position on a line.
 */
public final class PointOnLine {

    /**
     * Returns the longest part in a path.
     *
     * @param path Path source
     * @return Longest part in the path or null for an empty path.
     */
    public static SPart getLongestPart(SPath path) {
        // An empty path has no longest part, so callers get null and must handle it.
        if (path.getPartCount() == 0) {
            return null;
        } else if (path.getPartCount() == 1) {
            return path.getPart(0);
        } else {
            SPart result = path.getPart(0);
            // Only a strictly longer part replaces the current result, so on equal lengths the
            // earliest part wins.
            double length = result.calculateLength();
            for (int index = 1; index < path.getPartCount(); index++) {
                SPart test = path.getPart(index);
                double testLength = test.calculateLength();
                if (testLength > length) {
                    result = test;
                    length = testLength;
                }
            }
            return result;
        }
    }

    /**
     * Returns the point at a normalized length on a part.
     *
     * @param part line part source
     * @param normalizedLength normalized length [0...1]
     * @return 2d point
     */
    public static OPoint2D getPointOnPart(SPart part, double normalizedLength) {
        if (normalizedLength < 0.0 || normalizedLength > 1.0) {
            throw new IllegalArgumentException("PointOnLine : Invalid fraction " + normalizedLength + ", must be in 0..1");
        }
        double length = part.calculateLength();
        // A zero-length part has nothing to interpolate along, so its start point stands for every
        // fraction.
        if (length <= 0.0) {
            return OPoint2D.fromCoordinate(part.getStartCoordinate(), false);
        } else if (normalizedLength == 0.0) {
            return OPoint2D.fromCoordinate(part.getStartCoordinate(), false);
        } else if (normalizedLength == 1.0) {
            return OPoint2D.fromCoordinate(part.getEndCoordinate(), false);
        } else {
            // This is the distance along the part. For example, 0.25 on a part 40 units long walks
            // 10 units.
            double test = normalizedLength * length;
            ParametricSegmentIterator iterator = new ParametricSegmentIterator(part.getSegmentIterator());
            while (iterator.hasNext()) {
                ParametricSegment segment = iterator.next();
                double segmentLength = segment.getLength2D();
                // The remaining distance is always greater than zero, so reaching the else branch
                // means segmentLength is positive and the division is defined. Using strict >
                // keeps a point that lands exactly on a segment end on the earlier segment.
                if (test > segmentLength) {
                    test -= segmentLength;
                } else {
                    return OPoint2D.fromCoordinate(segment.getPoint(test / segmentLength), false);
                }
            }
            // This is reached only when the summed segment lengths come out shorter than
            // calculateLength() for the fraction asked.
            throw new RuntimeException("PointOnLine : Unable to interpolate line " + part + " (" + length + ")"
                    + " to " + normalizedLength + ", remaining is " + test);
        }
    }

    /**
     * Returns the point at normalized length on the longest part in a path.
     *
     * @param path Linear path
     * @param normalizedLength Normalized position [0...1]
     * @return 2D point on path
     */
    public static OPoint2D getPointOnPath(SPath path, double normalizedLength) {
        if (normalizedLength < 0.0 || normalizedLength > 1.0) {
            throw new IllegalArgumentException("PointOnLine : Invalid fraction " + normalizedLength + ", must be in 0..1");
        }
        SPart part = getLongestPart(path);
        if (part == null) {
            return null;
        } else {
            return getPointOnPart(part, normalizedLength);
        }
    }

    /**
     * Returns the first segment in an iterator.
     *
     * @param iterator Iterator source
     * @return First segment or null.
     */
    private static ParametricSegment firstSegment(ParametricSegmentIterator iterator) {
        if (iterator.hasNext()) {
            return iterator.next();
        } else {
            return null;
        }
    }

    /**
     * Returns the last segment in an iterator.
     *
     * @param iterator Iterator source
     * @return Last segment or null.
     */
    private static ParametricSegment lastSegment(ParametricSegmentIterator iterator) {
        // Walks the whole iterator, so the iterator is spent afterwards.
        ParametricSegment result = null;
        while (iterator.hasNext()) {
            result = iterator.next();
        }
        return result;
    }

    /**
     * Returns the angle line of a segment at a normalized position.
     *
     * @param segment   Segment source
     * @param position  Position in the segment
     * @return          Segment for angle (or null for a null segment)
     */
    private static OLine2D segmentAngleLine(ParametricSegment segment, double position) {
        if (segment == null) {
            return null;
        } else {
            // The direction is sampled 0.001 of the segment on each side and clamped to 0..1. At
            // position 1.0 that gives the span 0.999..1.0, which is one-sided.
            double t0 = Math.max(0.0, position - 0.001);
            double t1 = Math.min(1.0, position + 0.001);

            OPoint2D point0 = OPoint2D.fromCoordinate(segment.getPoint(t0), false);
            OPoint2D point1 = OPoint2D.fromCoordinate(segment.getPoint(t1), false);

            return new OLine2D(point0, point1, false);
        }
    }

    /**
     * Returns an angle line at a normalized length on a line (or the nearest segment).
     *
     * @param part              Path part source
     * @param normalizedLength  Normalized position [0...1]
     * @return                  Angle line at the position on the part
     */
    public static OLine2D getAngleOfLine(SPart part, double normalizedLength) {

        if (normalizedLength < 0.0 || normalizedLength > 1.0) {
            throw new IllegalArgumentException("PointOnLine : Invalid fraction " + normalizedLength + ", must be in 0..1");
        }

        // Each branch below consumes this iterator once, so it must not be reused.
        ParametricSegmentIterator iterator = new ParametricSegmentIterator(part.getSegmentIterator());
        double length = part.calculateLength();
        if (length <= 0.0) {
            // A part without segments gives null here. A zero-length part gives a line whose two
            // points coincide.
            return segmentAngleLine(firstSegment(iterator), 0.0);
        } else if (normalizedLength == 0.0) {
            return segmentAngleLine(firstSegment(iterator), 0.0);
        } else if (normalizedLength == 1.0) {
            // For the end of the part, the angle comes from the tail of the last segment.
            return segmentAngleLine(lastSegment(iterator), 1.0);
        } else {
            double test = normalizedLength * length;
            while (iterator.hasNext()) {
                ParametricSegment segment = iterator.next();
                double segmentLength = segment.getLength2D();
                if (test > segmentLength) {
                    test -= segmentLength;
                } else {
                    // As in getPointOnPart, segmentLength is positive here, so the fraction of the
                    // segment is well defined.
                    return segmentAngleLine(segment, test / segmentLength);
                }
            }
            throw new RuntimeException("PointOnLine : Unable to get angle of line " + part + " (" + length + ")"
                    + " to " + normalizedLength + ", remaining is " + test);
        }
    }

    /**
     * Constructor - empty.
     */
    private PointOnLine() {
        super();
    }
}
