package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;

/**
 * A collection of static methods for clipping S-PATH structures.
 */
public final class Clipping {
    
    /**
     * Default constructor.
     */
    private Clipping() {
    }
    
    /**
     * Appends the given line segment to the SPath.
     *
     * @param p the SPath to append to
     * @param s the line segment to be appended
     */
    private static void appendSegment(SPath p, LineSegment s) {
        // A new part starts for the first segment and whenever a segment does not begin exactly at
        // the end of the last part. Runs that stay on one side remain joined, and runs broken by a
        // crossing become separate parts.
        if (p.getPartCount() == 0) {
            p.moveTo(s.getPoint0());
        } else if (!p.getLastPart().getEndCoordinate().isEqual(s.getPoint0())) {
            p.moveTo(s.getPoint0());
        }
        p.lineTo(s.getPoint1());
    }
    
    /**
     * Splits the given S-PATH at the given x-coordinate.
     *
     * @param p the S-PATH to split
     * @param b the bounds of the S-PATH, or null to calculate them
     * automatically
     * @param x the x-coordinate at which to split the S-PATH
     * @return an S-PATH array containing two S-PATHs; the S-PATH in the first
     * element of the array contains all the data from the left of the split
     * (both the value of x and the part of the points used to split the line
     * segments are included in this first S-PATH) and the S-PATH in the second
     * element of the array contains all the data from the right of the split.
     * These S-PATHs may be null if they contain no meaningful data. This
     * method can effectively be used to clip the S-PATH structure to a certain
     * axis-aligned bounding box.
     */
    public static SPath[] splitAtX(SPath p, OBounds2D b, double x) {
        // Check the S-PATH that was sent to us
        if (p == null) {
            return null;
        }
        if (b == null) {
            // Bounds are computed only when absent. Supplied bounds are used as given and must
            // enclose the path for the shortcuts below to hold.
            b = p.addBounds2D(new OBounds2D());
        }
        if (!b.isValid()) {
            // Invalid bounds give null instead of an array, so callers must check both the result
            // and each element.
            return null;
        }
        
        // Check the bounds again (against the x-line)
        if (b.getMaxX() <= x) {
            // A path whose maximum equals x counts as left, and the same instance is returned
            // rather than a copy.
            return new SPath[] {p, null};
        } else if (b.getMinX() >= x) {
            return new SPath[] {null, p};
        }
        
        // We must split
        SPath left = new SPath(p.getCoordinateModel());
        SPath right = new SPath(p.getCoordinateModel());
        
        for (SPart part : p.listParts()) {
            // Parse each line segment and split them if necessary
            for (LineSegmentIterator it =
                    LineSegmentIterator.fromPart(part, 0);
                    it.hasNext();) {
                LineSegment seg = it.next();
                
                // Get the minimum and maximum x-coordinate of the segment
                final double minX = Math.min(seg.getPoint0().getX(),
                        seg.getPoint1().getX());
                // A segment touching x at one end is not split. It goes left when its other end is
                // left of x and right otherwise; a segment lying along x goes left.
                final double maxX = Math.max(seg.getPoint0().getX(),
                        seg.getPoint1().getX());
                
                // Process
                if (maxX <= x) {
                    // The line segment lies entirely to the left
                    appendSegment(left, seg);
                } else if (minX >= x) {
                    // The line segment lies entirely to the right
                    appendSegment(right, seg);
                } else {
                    // The line segment must be split
                    Coordinate c = seg.getPoint(
                            (x - seg.getPoint0().getX())
                            / (seg.getPoint1().getX() - seg.getPoint0().getX()));
                    // The fraction is the segment's position along its length. Here minX < x <
                    // maxX, so the divisor is never zero and the fraction lies strictly between 0
                    // and 1; for x0 = 0, x1 = 10 and x = 4 it is 0.4. Forcing x exactly removes
                    // interpolation rounding, so both halves meet precisely on the split line and
                    // later passes see the point as lying on it.
                    c.setX(x);

                    // The left half always comes first
                    LineSegment[] splitSegments;
                    // Each piece keeps the segment's original direction. For a right-to-left
                    // segment, the right piece runs from point0 to c and the left piece from c to
                    // point1.
                    if (seg.getPoint0().getX() < seg.getPoint1().getX()) {
                        splitSegments = new LineSegment[] {
                            new LineSegment(seg.getCoordinateModel(),
                                    seg.getPoint0(), c),
                            new LineSegment(seg.getCoordinateModel(),
                                    c, seg.getPoint1())
                        };
                    } else {
                        splitSegments = new LineSegment[] {
                            new LineSegment(seg.getCoordinateModel(),
                                    c, seg.getPoint1()),
                            new LineSegment(seg.getCoordinateModel(),
                                    seg.getPoint0(), c)
                        };
                    }

                    // Now that it is split, just feed it into the collections
                    appendSegment(left, splitSegments[0]);
                    // For a left-to-right segment the right piece starts at c, so a following
                    // segment on the right side continues the same part.
                    appendSegment(right, splitSegments[1]);
                }
            }
        }
        
        // Check for the results
        if (left.getPartCount() == 0) {
            // An empty side is reported as null, matching the shortcut results above.
            left = null;
        }
        if (right.getPartCount() == 0) {
            right = null;
        }
        
        // Done
        return new SPath[] {left, right};
    }
    
    /**
     * Splits the given S-PATH at the given y-coordinate.
     *
     * @param p the S-PATH to split
     * @param b the bounds of the S-PATH, or null to calculate them
     * automatically
     * @param y the y-coordinate at which to split the S-PATH
     * @return an S-PATH array containing two S-PATHs; the S-PATH in the first
     * element of the array contains all the data below the split
     * (both the value of y and the part of the points used to split the line
     * segments are included in this first S-PATH) and the S-PATH in the second
     * element of the array contains all the data above the split.
     * These S-PATHs may be null if they contain no meaningful data. This
     * method can effectively be used to clip the S-PATH structure to a certain
     * axis-aligned bounding box.
     */
    public static SPath[] splitAtY(SPath p, OBounds2D b, double y) {
        // Check the S-PATH that was sent to us
        if (p == null) {
            return null;
        }
        if (b == null) {
            b = p.addBounds2D(new OBounds2D());
        }
        if (!b.isValid()) {
            return null;
        }
        
        // Check the bounds again (against the y-line)
        if (b.getMaxY() <= y) {
            return new SPath[] {p, null};
        } else if (b.getMinY() >= y) {
            return new SPath[] {null, p};
        }
        
        // We must split
        SPath left = new SPath(p.getCoordinateModel());
        SPath right = new SPath(p.getCoordinateModel());
        
        for (SPart part : p.listParts()) {
            // Parse each line segment and split them if necessary
            for (LineSegmentIterator it =
                    LineSegmentIterator.fromPart(part, 0);
                    it.hasNext();) {
                LineSegment seg = it.next();
                
                // Get the minimum and maximum y-coordinate of the segment
                final double minY = Math.min(seg.getPoint0().getY(),
                        seg.getPoint1().getY());
                final double maxY = Math.max(seg.getPoint0().getY(),
                        seg.getPoint1().getY());
                
                // Process
                if (maxY <= y) {
                    // The line segment lies entirely below
                    appendSegment(left, seg);
                } else if (minY >= y) {
                    // The line segment lies entirely above
                    appendSegment(right, seg);
                } else {
                    // The line segment must be split
                    Coordinate c = seg.getPoint(
                            (y - seg.getPoint0().getY())
                            / (seg.getPoint1().getY() - seg.getPoint0().getY()));
                    // As in splitAtX, y is set exactly so both halves meet on the split line.
                    c.setY(y);

                    // The lower half always comes first
                    LineSegment[] splitSegments;
                    // Pieces keep the segment's direction, and the lower piece is always first.
                    if (seg.getPoint0().getY() < seg.getPoint1().getY()) {
                        splitSegments = new LineSegment[] {
                            new LineSegment(seg.getCoordinateModel(),
                                    seg.getPoint0(), c),
                            new LineSegment(seg.getCoordinateModel(),
                                    c, seg.getPoint1())
                        };
                    } else {
                        splitSegments = new LineSegment[] {
                            new LineSegment(seg.getCoordinateModel(),
                                    c, seg.getPoint1()),
                            new LineSegment(seg.getCoordinateModel(),
                                    seg.getPoint0(), c)
                        };
                    }

                    // Now that it is split, just feed it into the collections
                    appendSegment(left, splitSegments[0]);
                    appendSegment(right, splitSegments[1]);
                }
            }
        }

        // Check for the results
        if (left.getPartCount() == 0) {
            left = null;
        }
        if (right.getPartCount() == 0) {
            right = null;
        }

        // Done
        return new SPath[] {left, right};
    }
    
    /**
     * Clips the given S-PATH to the given area, given its bounds.
     *
     * @param p the S-PATH to clip
     * @param b the bounds of the S-PATH, or null to calculate them
     * automatically
     * @param region the area to clip to
     * @return the new SPath, or null if no part of it lies in the given clipping
     * area
     */
    public static SPath clipToArea(SPath p, OBounds2D b, OBounds2D region) {
        // Check the S-PATH that was sent to us
        if (p == null) {
            return null;
        }
        if (b == null) {
            b = p.addBounds2D(new OBounds2D());
        }
        if (!b.isValid()) {
            return null;
        }
        
        // Check the bounds intersection
        if (!b.hasOverlap(region)) {
            return null;
        }
        
        // We must clip the data
        SPath[] p0, p1;
        // Each pass keeps only the side facing the region: right of minX, left of maxX, above
        // minY, below maxY. A null side ends the clip with null, because the next split receives
        // null.
        if ((p0 = splitAtX(p, b, region.getMinX())) == null) {
            return null;
        }
        // The original bounds b still enclose every sub-path, so the quick checks stay correct.
        // They may only miss chances to skip the segment loop.
        if ((p1 = splitAtX(p0[1], b, region.getMaxX())) == null) {
            return null;
        }
        if ((p0 = splitAtY(p1[0], b, region.getMinY())) == null) {
            return null;
        }
        // Segments lying exactly along x = minX or y = minY are dropped, while those along maxX or
        // maxY are kept.
        if ((p1 = splitAtY(p0[1], b, region.getMaxY())) == null) {
            return null;
        }

        // Return the result
        return p1[0];
    }
}
