package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.system.MetricFrame;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Generic geometry utilities related to lines.
 *
 */
public final class Lines {

    /**
     * This class cannot be instantiated.
     */
    private Lines() {}

    /**
     * Tests on which side of the oriented line from p to q the point r lies.<br>
     * This test will return:
     * <ul>
     * <li>1 if point r is on the left side of the oriented line from p to q,
     * or collinear and beyond q
     * <li>0 if point r lies on the segment from p to q
     * <li>-1 if point r is on the right side of the oriented line from p to q,
     * or collinear and before p
     * </ul>
     *
     * @param p First point of the oriented line.
     * @param zeroP A flag used to control what happens when r is coincident
     * to p; when this flag is <code>true</code>, 0 is returned, otherwise -1.
     * @param q Second point of the oriented line.
     * @param zeroQ A flag used to control what happens when r is coincident
     * to q; when this flag is <code>true</code>, 0 is returned, otherwise 1.
     * @param r Point to test.
     * @return 1, 0 or -1 depending on the relative position of the supplied
     * point r.
     */
    public static int isCounterClockwise2(OPoint2D p, boolean zeroP,
            OPoint2D q, boolean zeroQ, OPoint2D r) {
        // Coincidence is tested with exact equality, before any arithmetic, so the flags alone
        // decide the result when r sits on an end. A point off by any rounding error falls through
        // to the products below.
        double px = p.getX(), py = p.getY();
        double qx = q.getX(), qy = q.getY();
        double rx = r.getX(), ry = r.getY();
        double result;

        // Special cases: r is coincident to one of the ends of the line;
        // the flags decide what to return.
        if ( (rx==px) && (ry==py) ) {
            return (zeroP?0:-1);
        }
        if ( (rx==qx) && (ry==qy) ) {
            return (zeroQ?0:1);
        }

        // Consider the z-component of the outer product of vectors (p->q)
        // and (p->r).
        double qpx = qx-px;
        double qpy = qy-py;
        double rpx = rx-px;
        double rpy = ry-py;

        // Positive means r is left of p->q. Example: p=(0,0), q=(1,0), r=(0,1) gives 1*1 - 0*0 =
        // 1, so 1 is returned; r=(0,-1) gives -1.
        result = rpy*qpx - qpy*rpx;

        // When the three points are collinear, the sign of the dot products
        // tells whether r lies before p, between p and q, or beyond q.
        if (result == 0) {
            // Dot product of p->q and p->r. Zero or negative means r lies at or before p, so the
            // result stays non-positive and -1 is returned; r equal to p was already handled.
            result = qpx*rpx + qpy*rpy;
            if (result > 0) {
                // Dot product of p->q and q->r: positive when r lies beyond q, negative when r
                // lies between p and q. Example: p=(0,0), q=(2,0), r=(1,0) gives 2*(1-2) = -2,
                // while r=(3,0) gives 2.
                result = qpx*(rpx-qpx) + qpy*(rpy-qpy);
                if (result < 0) {
                    // A point between the ends counts as lying on the segment.
                    result = 0;
                }
            }
        }

        if (result > 0) {
            return 1;
        }
        if (result < 0) {
            return -1;
        }
        // When p equals q both products are 0, so any r other than p ends here and 0 is returned.
        return 0;
    }

    /**
     * Tests on which side of the oriented line from p to q the point r lies.<br>
     * This is the same as calling {@link #isCounterClockwise2} with both
     * flags set to <code>true</code>.
     *
     * @param p First point of the oriented line.
     * @param q Second point of the oriented line.
     * @param r Point to test.
     * @return 1, 0 or -1 depending on the relative position of the supplied
     * point r.
     */
    public static int isCounterClockwise(
            OPoint2D p, OPoint2D q, OPoint2D r) {
        return isCounterClockwise2(p, true, q, true, r);
    }

    /**
     * Tests whether the first segment intersects the second segment, each
     * end of both segments being included or not according to its flag.
     *
     * @param segment0 First segment.
     * @param includeStart0 Whether the start of the first segment is included.
     * @param includeEnd0 Whether the end of the first segment is included.
     * @param segment1 Second segment.
     * @param includeStart1 Whether the start of the second segment is included.
     * @param includeEnd1 Whether the end of the second segment is included.
     * @return <code>true</code> if segment0 intersects segment1;
     * <code>false</code> otherwise.
     */
    public static boolean isSegmentIntersectingSegment2(
            OLine2D segment0, boolean includeStart0, boolean includeEnd0,
            OLine2D segment1, boolean includeStart1, boolean includeEnd1) {
        // Quick rejection when the bounding boxes do not overlap.
        double minX0 = Math.min(segment0.getPoint0().getX(), segment0.getPoint1().getX());
        double minY0 = Math.min(segment0.getPoint0().getY(), segment0.getPoint1().getY());
        double maxX0 = Math.max(segment0.getPoint0().getX(), segment0.getPoint1().getX());
        double maxY0 = Math.max(segment0.getPoint0().getY(), segment0.getPoint1().getY());
        double minX1 = Math.min(segment1.getPoint0().getX(), segment1.getPoint1().getX());
        double minY1 = Math.min(segment1.getPoint0().getY(), segment1.getPoint1().getY());
        double maxX1 = Math.max(segment1.getPoint0().getX(), segment1.getPoint1().getX());
        double maxY1 = Math.max(segment1.getPoint0().getY(), segment1.getPoint1().getY());
        // Strict comparisons, so boxes that only touch along an edge or at a corner go on to the
        // exact side tests.
        if (maxX0<minX1 || maxY0<minY1 || minX0>maxX1 || minY0>maxY1) {
            return false;
        }

        // Both ends of the second segment on the same side of the first one.
        int side0 = isCounterClockwise2(segment0.getPoint0(), includeStart0,
                segment0.getPoint1(), includeEnd0, segment1.getPoint0());
        int side1 = isCounterClockwise2(segment0.getPoint0(), includeStart0,
                segment0.getPoint1(), includeEnd0, segment1.getPoint1());
        // An excluded end lying on the first segment must not count as a touch, so it takes the
        // side of the opposite end. If that side is non-zero the product becomes positive and the
        // pair is rejected. If both ends lie on the line, both stay 0 and the test goes on.
        if (side0==0 && !includeStart1) {side0 = side1;}
        if (side1==0 && !includeEnd1) {side1 = side0;}
        // The product is positive only when both ends are strictly on one side; 0 or -1 means the
        // ends straddle or touch the line.
        if (side0*side1>0) {
            return false;
        }

        // Both ends of the first segment on the same side of the second one.
        int side2 = isCounterClockwise2(segment1.getPoint0(), includeStart1,
                segment1.getPoint1(), includeEnd1, segment0.getPoint0());
        int side3 = isCounterClockwise2(segment1.getPoint0(), includeStart1,
                segment1.getPoint1(), includeEnd1, segment0.getPoint1());
        // Same exclusion rule, applied to the ends of the first segment tested against the second
        // one.
        if (side2==0 && !includeStart0) {side2 = side3;}
        if (side3==0 && !includeEnd0) {side3 = side2;}
        if (side2*side3>0) {
            return false;
        }
        // The boxes overlap and each segment straddles or touches the other's line, so the
        // segments meet.
        return true;
    }

    /**
     * Tests whether the first segment intersects the second segment.<br>
     * The intersection of two segment is not trivial if there is an
     * intersection between either end of one segment and the other inner part
     * of the other segment. For example, two colinear segments will
     * intersect if their range overlaps (even if the intersection is
     * only a single point).
     *
     * @param segment0 First segment.
     * @param segment1 Second segment.
     * @param reverseSegment0 Whether the ends of both segments are included.
     * @return <code>true</code> if segment0 intersects segment1;
     * <code>false</code> otherwise.
     */
    public static boolean isSegmentIntersectingSegment(
            OLine2D segment0, OLine2D segment1, boolean reverseSegment0) {
        // The single flag sets the inclusion of all four ends.
        return isSegmentIntersectingSegment2(segment0,
                reverseSegment0, reverseSegment0,
               segment1,
               reverseSegment0, reverseSegment0);
    }

    /**
     * Tests whether the given segment intersects the given part.
     *
     * @param segment Segment to test.
     * @param SPart Part to test.
     * @param includeSegmentEnds Whether segment ends are included.
     * @return <code>true</code> if segment intersects the part;
     * <code>false</code> otherwise.
     */
    public static boolean isSegmentIntersectingPart(
            OLine2D segment, SPart SPart, boolean includeSegmentEnds) {
        LineSegmentIterator nio;
        // Enumerate all the segments that compose the part.
        nio = LineSegmentIterator.fromPart(SPart,0);
        while (nio.hasNext()) {
            LineSegment curve = nio.next();
            if (curve.isVertical()) {continue;}
            // And test if any of these segments intersects the given segment.
            if (isSegmentIntersectingSegment(
                    OLine2D.fromSegment(curve), segment,
                    includeSegmentEnds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether the first part intersects the second part.
     *
     * @param partOne First part.
     * @param partTwo Second part.
     * @param includeSegmentEnds Whether segment ends are included.
     * @return <code>true</code> if partOne intersects partTwo;
     * <code>false</code> otherwise.
     */
    public static boolean isPartIntersectingPart(
            SPart partOne, SPart partTwo,
            boolean includeSegmentEnds) {
        // Every segment of partTwo is checked against every segment of partOne, so the cost grows
        // with the product of their segment counts.
        LineSegmentIterator nio;
        // Enumerate all the segments that compose the second part.
        nio = LineSegmentIterator.fromPart(partTwo,0);
        while (nio.hasNext()) {
            LineSegment curve = nio.next();
            if (curve.isVertical()) {continue;}
            // And test if any of these segments intersects any of the segments
            // of the first part.
            if (isSegmentIntersectingPart(
                    OLine2D.fromSegment(curve), partOne,
                    includeSegmentEnds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether the specified part intersects the specified path.
     *
     * @param SPart Part to test.
     * @param SPath Path to test.
     * @param includeSegmentEnds Whether segment ends are included.
     * @return <code>true</code> if the part intersects the path;
     * <code>false</code> otherwise.
     */
    public static boolean isPartIntersectingPath(
            SPart SPart, SPath SPath,
            boolean includeSegmentEnds) {
        // Test if the part does intersect any of the path's components.
        for (int i = 0; i < SPath.getPartCount(); ++i) {
            // A path with no parts never intersects.
            if (isPartIntersectingPart(
                    SPart, SPath.getPart(i),
                    includeSegmentEnds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether the first path intersects the second path.
     *
     * @param pathOne First path.
     * @param pathTwo Second path.
     * @param includeSegmentEnds Whether segment ends are included.
     * @return <code>true</code> iff pathOne intersects pathTwo;
     * <code>false</code> otherwise.
     */
    public static boolean isPathIntersectingPath(
            SPath pathOne, SPath pathTwo,
            boolean includeSegmentEnds) {
        // Test if any of the first component does intersect the second path.
        for (int i = 0; i < pathOne.getPartCount(); ++i) {
            if (isPartIntersectingPath(
                    pathOne.getPart(i), pathTwo,
                    includeSegmentEnds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether the specified part intersects itself.
     *
     * @param part Part to test.
     * @return <code>true</code> iff part self-intersects;
     * <code>false</code> otherwise.
     */
    public static boolean isSelfIntersectingPart(SPart part) {
        // Segments already checked, in part order; each new segment is tested against all of them.
        ArrayList<OLine2D> segments = new ArrayList<OLine2D>();
        OLine2D segment;
        OPoint2D firstPoint = null;
        LineSegmentIterator nio;

        // Enumerate all the segments that compose the part.
        nio = LineSegmentIterator.fromPart(part,0);
        while (nio.hasNext()) {
            LineSegment curve = nio.next();
            if (curve.isVertical()) {continue;}
            OPoint2D p0 = OPoint2D.fromCoordinate(curve.getPoint0(),false);
            OPoint2D p1 = OPoint2D.fromCoordinate(curve.getPoint1(),false);
            segment = new OLine2D(p0, p1, false);

            // The first segment cannot self-intersect, so we simply add it
            // to the list and then we will search for intersections with the
            // other segments starting from the second segment.
            if (segments.size()==0) {
                segments.add(segment);
                // Start of the part, used below to tell a closing final segment from an early
                // return to the start.
                firstPoint = p0;
                continue;
            }

            // If the segment goes back onto the previous segment,
            // then it is a self-intersection.
            OLine2D lastSegment = segments.get(segments.size()-1);
            // Backtracking test: the new end p1 is projected onto the previous segment. If the
            // factor is at most 1 and p1 lies within 0.00001 of that point (an absolute distance
            // in coordinate units), the part folds back on itself. Factors below 0 are not
            // excluded.
            double projection = lastSegment.getProjection(p1);
            if (projection<=1) {
                OPoint2D projPoint = lastSegment.getPoint(projection);
                if (projPoint.getDistance(p1)<0.00001) {
                    return true;
                }
            }

            // Then, if the segment intersects with any of the segments
            // in the list, then we have found a self-intersection...
            boolean testFirstSegment = !nio.hasNext();
            for (int i=0, n=segments.size(),l=n-1; i<n; ++i) {
                // The start of stored segment 0 is excluded because a closing segment may end
                // there. The end of the last stored segment is excluded because the current
                // segment starts there. The current segment's start is always excluded for the
                // same reason, and its end is included unless it is the final segment.
                if (isSegmentIntersectingSegment2(
                        segments.get(i), (i>0), (i<l),
                        segment, false, !testFirstSegment)) {
                    return true;
                }
            }

            // Finally, if a segment other than the last one ends at the
            // starting point, then it is a self-intersection.
            if (p1.isEqual(firstPoint) && !testFirstSegment) {
                // Catches a non-final segment returning to the start, which the excluded start of
                // segment 0 let through above.
                return true;
            }

            // If no intersection was detected with any of the previous
            // segments in the list, then add the current one and go to
            // the next point.
            segments.add(segment);
        }
        return false;
    }

    /**
     * Returns the specified part length.<br>
     * If the vertex list contains only one element or is empty,
     * 0 is returned.
     *
     * @param part Part or <code>null</code>.
     * @return Part length or 0 if <code>part</code> is <code>null</code>.
     */
    public static double getPartLength(SPart part) {
        // Null counts as length 0, like a part with no segments.
        if (part==null) {return 0;}
        double length = 0;
        LineSegmentIterator nio;

        // Enumerate all the segments that compose the part.
        nio = LineSegmentIterator.fromPart(part,0);
        while (nio.hasNext()) {
            LineSegment curve = nio.next();
            if (curve.isVertical()) {continue;}
            Coordinate p0 = curve.getPoint0();
            Coordinate p1 = curve.getPoint1();
            double x = p1.getX()-p0.getX();
            double y = p1.getY()-p0.getY();
            // Planar length from x and y only; for example, a step of (3,4) adds 5.
            length += Math.sqrt(x*x + y*y);
        }
        return length;
    }

    /**
     * Returns the specified path length.<br>
     * This is the sum of the lengths of all its parts.
     *
     * @param path Path or <code>null</code>.
     * @return Path length or 0 if <code>path</code> is <code>null</code>.
     */
    public static double getPathLength(SPath path) {
        if (path==null) {return 0;}
        double length = 0;
        int parts = path.getPartCount();
        for (int i=0; i<parts; ++i) {
            length += getPartLength(path.getPart(i));
        }
        return length;
    }

    /**
     * Returns the projection of the specified point onto the specified part.<br>
     * If the supplied part is empty, <code>null</code> is returned.
     *
     * @param point Point to project.
     * @param part Part to compute the projection onto.
     * @return Projection of <code>point</code> onto <code>part</code> or
     * <code>null</code> if <code>part</code> is empty.
     */
    public static Coordinate getPointProjectionOnPart(
        OPoint2D point, SPart part) {
        Coordinate projection = null;
        double minimumDistance = 0;
        LineSegmentIterator nio;

        // Enumerate all the segments that compose the part.
        nio = LineSegmentIterator.fromPart(part,0);
        while (nio.hasNext()) {
            LineSegment curve = nio.next();
            if (curve.isVertical()) {continue;}
            OLine2D segment = OLine2D.fromSegment(curve);
            double p = segment.getProjection(point);
            // Clamping to [0,1] gives the nearest point on the segment rather than on its infinite
            // line; for example, a factor of 1.4 becomes the segment end.
            if (p<0) {p = 0;} else if (p>1) {p = 1;}
            OPoint2D proj = segment.getPoint(p);
            // Keep the closest projection found so far.
            double dist = point.getDistance(proj);
            // The null test seeds the minimum from the first segment. Strict less-than keeps the
            // first of equally close segments.
            if (projection==null || dist<minimumDistance) {
                // The result is taken from the part's own segment at the same factor, not from the
                // 2D point.
                projection = curve.getPoint(p);
                minimumDistance = dist;
            }
        }
        return projection;
    }

    /**
     * Returns the projection of the specified point onto the specified path.<br>
     * If one of components is empty, it is silently ignored.<br>
     * If the whole supplied path is empty, <code>null</code> is returned.
     *
     * @param point Point to project.
     * @param path Path to compute the projection from.
     * @return Projection of <code>point</code> onto <code>path</code> or
     * <code>null</code> if <code>path</code> is empty.
     */
    public static Coordinate getPointProjectionOnPath(
        OPoint2D point, SPath path) {
        double minimumDistance = 0;
        Coordinate projection = null;
        int componentCount = path.getPartCount();
        for (int i=0; i<componentCount; ++i){
            Coordinate pt = getPointProjectionOnPart(point,path.getPart(i));
            // Parts with no segments give null and are skipped.
            if (pt!=null) {
                double dist = point.getCoordinateDistance(pt);
                if (projection==null || dist<minimumDistance) {
                    projection = pt;
                    minimumDistance = dist;
                }
            }
        }
        return projection;
    }

    /**
     * Returns the distance from the specified point to the specified part.<br>
     * If the supplied part is empty, <code>null</code> is returned.
     *
     * @param point Point to measure the distance from.
     * @param part Part to measure the distance to.
     * @return Point-part distance or <code>null</code> if <code>part</code> is
     *  empty.
     */
    public static Double getPointDistanceToPart(
        OPoint2D point, SPart part) {
        Coordinate projection = getPointProjectionOnPart(point, part);
        if (projection==null) {return null;}
        return new Double(point.getCoordinateDistance(projection));
    }

    /**
     * Tests whether the specified point and part are closer than
     * <code>distance</code>.
     *
     * @param point Point to measure the distance from.
     * @param distance Distance to test.
     * @param part Part to measure the distance to.
     * @return <code>true</code> if the distance between <code>point</code> and
     * <code>part</code> is less than <code>distance</code>;
     * return <code>false</code> in all other cases.
     */
    public static boolean isPointWithinDistanceOfPart(
        OPoint2D point, double distance, SPart part) {
        // Nothing is strictly closer than 0, so a non-positive distance returns false without
        // projecting.
        if (distance<=0) {return false;}
        Coordinate pt = getPointProjectionOnPart(point,part);
        if (pt==null) {return false;}
        // Strict test: a point at exactly the given distance is not within it.
        if (point.getCoordinateDistance(pt)<distance) {
            return true;
        }
        return false;
    }

    /**
     * Returns the distance from the specified point to the specified path.<br>
     * If one of components is empty, it is silently ignored.<br>
     * If the supplied path is empty, <code>null</code> is returned.
     *
     * @param point Point to measure the distance from.
     * @param path Path to measure the distance to.
     * @return Point-path distance or <code>null</code> if <code>path</code> is
     *  empty.
     */
    public static Double getPointDistanceToPath(
        OPoint2D point, SPath path) {
        Coordinate projection = getPointProjectionOnPath(point, path);
        if (projection==null) {return null;}
        return new Double(point.getCoordinateDistance(projection));
    }

    /**
     * Tests whether the specified point and path are closer than
     * <code>distance</code>.
     *
     * @param point Point to measure the distance from.
     * @param distance Distance to test.
     * @param path Path to measure the distance to.
     * @return <code>true</code> if the distance between <code>point</code> and
     * <code>path</code> is less than <code>distance</code>;
     * return <code>false</code> in all other cases.
     */
    public static boolean isPointWithinDistanceOfPath(
        OPoint2D point, double distance, SPath path) {
        // Same rules as isPointWithinDistanceOfPart, over all parts of the path.
        if (distance<=0) {return false;}
        Coordinate pt = getPointProjectionOnPath(point,path);
        if (pt==null) {return false;}
        if (point.getCoordinateDistance(pt)<distance) {
            return true;
        }
        return false;
    }

    /**
     * Returns the list of intersection points between two paths.<br>
     *
     * @param pathOne First path.
     * @param pathTwo Second path.
     * @return List of intersections (possibly empty).
     */
    public static ArrayList<OPoint2D> getPathIntersectionsWithPath(
        SPath pathOne, SPath pathTwo) {
        // Create an empty list of intersections.
        ArrayList<OPoint2D> intersections = new ArrayList<OPoint2D>();
        LineSegmentIterator nio;

        // Enumerate all the segments that compose the first path.
        nio = LineSegmentIterator.fromPath(pathOne,0);
        // Every segment of the first path is compared with every segment of the second. A crossing
        // at a vertex shared by several segments is reported once per pair that meets there.
        while (nio.hasNext()) {
            LineSegment curve = nio.next();
            if (curve.isVertical()) {continue;}
            OLine2D segment = OLine2D.fromSegment(curve);
            // And compute if any of these segments intersects one of the
            // segment of the second path.
            LineSegmentIterator nio2;
            nio2 = LineSegmentIterator.fromPath(pathTwo,0);
            while (nio2.hasNext()) {
                LineSegment curve2 = nio2.next();
                if (curve2.isVertical()) {continue;}
                OLine2D segment2 = OLine2D.fromSegment(curve2);
                // Parallel pairs, collinear overlaps included, give no point.
                if (segment2.isParallel(segment)) {continue;}
                // Check that the intersection lies within the first segment.
                double u = segment.getIntersection(segment2);
                // Inclusive range, so a crossing exactly at a segment end is kept.
                if ((u<0) || (u>1)) {
                    continue;
                }
                // Check that the intersection lies within the second segment.
                double v = segment2.getIntersection(segment);
                if ((v<0) || (v>1)) {
                    continue;
                }
                // And finally compute and store the intersection.
                intersections.add(segment.getPoint(u));
            }
        }
        return intersections;
    }


    /**
     * Returns the list of intersection points between two parts.<br>
     *
     * @param part0 First part.
     * @param part1 Second part.
     * @return List of intersections (possibly empty).
     */
    public static ArrayList<OPoint2D> getPartIntersectionsWithPart(
            SPart part0, SPart part1) {
        // Create SPaths from the SParts...
        SPath path0 = SPath.fromPart(part0);
        SPath path1 = SPath.fromPart(part1);
        // Reuse getPathIntersectionsWithPath method.
        return getPathIntersectionsWithPath(path0, path1);
    }

    /**
     * Shortens the specified part by the specified distance.<br>
     * This method does not check whether the resulting part is
     * degenerated.
     *
     * @param part Part to shorten.
     * @param distance Distance to shorten the part by.
     * @param shortenBeginning Flag to whether shorten the beginning of the part.
     * @param shortenEnd Flag to whether shorten the end of the part.
     * @return Supplied <code>part</code> if <code>distance</code> is equal to
     * 0; a new shortened part in all other cases.
     */
    public static SPart shortenPart(
            SPart part, double distance, boolean shortenBeginning, boolean shortenEnd) {
        // Zero returns the same instance; any other distance builds a new part.
        if (distance==0) {return part;}

        // Recover each vertex from the initial part.
        Coordinate[] vertices = part.listCoordinates();
        // Compute the shortened start and end point.
        LineSegment firstSegment =
                new LineSegment(part.getCoordinateModel(), vertices[0], vertices[1]);
        // The part must have at least two vertices. The distance becomes a fraction of the first
        // segment: length 10 and distance 2 give factor 0.2, a point 2 units in from the start.
        Coordinate newStart = firstSegment.getPoint(0+distance/firstSegment.getLength2D());
        LineSegment lastSegment =
                new LineSegment(part.getCoordinateModel(), vertices[vertices.length-2], vertices[vertices.length-1]);
        // Measured back from the end: length 10 and distance 2 give factor 0.8.
        Coordinate newEnd = lastSegment.getPoint(1-distance/lastSegment.getLength2D());
        // And shorten the specified parts (both or just one, depending
        // on the method's arguments).
        if (shortenBeginning) {vertices[0] = newStart;}
        if (shortenEnd) {vertices[vertices.length-1] = newEnd;}
        // Finally build the new part.
        SPart result = new SPart(part.getCoordinateModel());
        // Rebuilt as one run: moveTo for the first vertex, lineTo for the rest.
        for (int i=0;i<vertices.length;++i) {
            if (i==0) {
                result.moveTo(vertices[i]);
            } else {
                result.lineTo(vertices[i]);
            }
        }
        return result;
    }

    /**
     * Shortens each part of the specified path by the specified distance.<br>
     * This method does not check whether the resulting parts are
     * degenerated.
     *
     * @param path Path to shorten.
     * @param distance Distance to shorten the path by.
     * @param shortenBeginning Flag to whether shorten the beginning of the path.
     * @param shortenEnd Flag to whether shorten the end of the path.
     * @return Supplied <code>path</code> if <code>distance</code> is equal to
     * 0; a new shortened path in all other cases.
     */
    public static SPath shortenPath(SPath path,
            double distance, boolean shortenBeginning, boolean shortenEnd) {
        if (distance==0) {return path;}

        // Create a new path to collect all new components.
        SPath result = new SPath(path.getCoordinateModel());
        // Shorten each part and add it to the collection.
        for (int i=0,n=path.getPartCount();i<n;++i) {
            // Recover each vertex from the initial path.
            Coordinate[] vertices = path.getPart(i).listCoordinates();
            // Compute the shortened start and end point.
            LineSegment firstSegment =
                    new LineSegment(path.getCoordinateModel(), vertices[0], vertices[1]);
            // Each part needs at least two vertices. The fraction rule of shortenPart applies to
            // each part, using that part's own first and last segment.
            Coordinate newStart = firstSegment.getPoint(0+distance/firstSegment.getLength2D());
            LineSegment lastSegment =
                    new LineSegment(path.getCoordinateModel(), vertices[vertices.length-2], vertices[vertices.length-1]);
            Coordinate newEnd = lastSegment.getPoint(1-distance/lastSegment.getLength2D());
            // And shorten the specified parts (both or just one, depending
            // on the method's arguments).
            if (shortenBeginning) {vertices[0] = newStart;}
            if (shortenEnd) {vertices[vertices.length-1] = newEnd;}
            // Finally build the new part.
            SPart part = new SPart(path.getCoordinateModel());
            for (int j=0;j<vertices.length;++j) {
                if (j==0) {
                    part.moveTo(vertices[j]);
                } else {
                    part.lineTo(vertices[j]);
                }
            }
            // And add the new part to the new path.
            result.addPart(part);
        }
        return result;
    }


    /**
     * Returns the distance between the given point (x,y)
     * and a part defined by the given vertices.
     *
     * @param vertices Vertices of the part to measure distance to.
     * @param x X-coordinate of the point to measure.
     * @param y Y-coordinate of the point to measure.
     * @return Minimum distance from the point to the part.
     */
    private static double getMinDistanceToCoordinates(
            Coordinate[] vertices, double x, double y) {
        // With fewer than two vertices the loop never runs and 0 is returned.
        double minDist2 = 0;
        Coordinate a, b;
        for (int i=0; i<vertices.length-1; ++i) {
            a = vertices[i];
            b = vertices[i+1];
            // Compute the projection factor. Values out of the range [0,1]
            // are clamped to the segment bounds.
            double dx = b.getX()-a.getX();
            double dy = b.getY()-a.getY();
            // Example: a=(0,0), b=(4,0) and the point (1,3) give factor 4/16 = 0.25, foot (1,0),
            // squared distance 9, result 3.
            double projection = ( (x-a.getX())*dx + (y-a.getY())*dy) /
                         (dx*dx + dy*dy);
            if (projection<0) {projection=0;}
            else if (projection>1) {projection=1;}
            // And compute the x and y coordinates of the projection.
            double px = a.getX() + projection*dx - x;
            double py = a.getY() + projection*dy - y;
            double dist2 = px*px + py*py;

            // If this projection is closer than the current projection so
            // far, or this is the first one computed, then use it as the
            // current projection.
            if (i==0 || dist2<minDist2) {
                minDist2 = dist2;
            }
        }
        // Squared distances are compared in the loop, so the root is taken only once, here.
        return Math.sqrt(minDist2);
    }


    /**
     * Returns a SPart obtained from the specified part by removing
     * needless coordinates within the given distance and the maximum count.
     *
     * @param part Part to remove coordinates from.
     * @param metricSystem MetricSystem used to convert coordinates to metric system,
     *  or <code>null</code> to use the coordinates as they are.
     * @param distance Distance under which coordinates should be collapsed;
     * specify 0 or a negative value to ignore the maximum distance limit.
     * @param count Maximum number of coordinates to return;
     * specify 0 or a negative value for no maximum number limit.
     * @return Supplied part if it contains fewer than 3 coordinates or fewer
     * than <code>count</code> coordinates; a new simplified part in all
     * other cases.
     * @throws IllegalArgumentException if both <code>distance</code> and
     * <code>count</code> are 0 or negative.
     */
    public static SPart removePoints(
            SPart part, MetricFrame metricSystem, double distance, int count) {
        // At least one of the limits must be set.
        if (distance<=0 && count<=0) {
            // With neither limit set, nothing would bound the removal.
            throw new IllegalArgumentException(
                    "Lines : Invalid maximum parameters" +
                    ", maximumDistance is " + distance +
                    ", maximumPointCount is " + count);
        }

        // Extract the supplied coordinates...
        Coordinate[] source = part.listCoordinates();
        // Skip if size is too low
        if (source.length<3) {return part;}
        // Skip if count is greater than source number...
        if (count>0) {
            // A part with exactly count vertices goes on, but the count test below then marks
            // nothing, so no vertex is removed.
            if (source.length<count) {return part;}
        }

        Message.print("Lines", "Removing points from line size "+source.length);
        Message.print("Lines", "The maximumDistance is "+distance);
        Message.print("Lines", "The maximumPointCount is "+count);

        // Convert all coordinates to metric system if necessary.
        if (metricSystem != null) {
            for (int i=0; i<source.length; ++i) {
                // source is converted in place and stays in metric units for the distance checks
                // below.
                source[i] = metricSystem.toMetric(source[i]);
            }
        }

        // Copy the supplied vertices into a modifiable ArrayList.
        ArrayList<Coordinate> vertices =
                new ArrayList<Coordinate>(source.length);
        // vertices shrinks on each pass, while source keeps the full line. Every deviation is
        // therefore measured against the original shape, not against the previous pass.
        for (Coordinate s : source) {vertices.add(s);}

        // Iterate over all vertices to find which ones have the least
        // effect on the shape of the part (determined by the "flatness"
        // of the triplet <previous, current, next> vertices).
        ArrayList<Pair<Integer, Double>> candidates =
                new ArrayList<Pair<Integer, Double>>(source.length);
        TreeSet<Integer> toRemove = new TreeSet<Integer>();

        while (true) {
            candidates.clear();

            // Compute the "flatness" of each vertices triplet.
            for (int i=1; i<vertices.size()-1; ++i) {
                Coordinate prev = vertices.get(i-1);
                Coordinate next = vertices.get(i+1);
                Coordinate curr = vertices.get(i);
                // Flatness if defined as the cosine of the angle between
                // the two segments <previous, current> and <current, next>.
                // A cosine of 1 means that the current point does not have
                // any weight in the shape of the part, where a low cosine
                // means that the current vertex has a deep influence over
                // the part shape.
                OPoint2D p0 = OPoint2D.fromCoordinate(prev,false);
                OPoint2D p1 = OPoint2D.fromCoordinate(curr,false);
                OPoint2D p2 = OPoint2D.fromCoordinate(next,false);
                // Cosine of the turn at curr, from unit vectors: 1 for a straight continuation, -1
                // for a full reversal.
                double flatness = ((p1.subtract(p0)).setLength(1)).dotProduct(
                        (p2.subtract(p1)).setLength(1));

                // Only turns under about 41.4 degrees (cosine 0.75) may be removed, whatever the
                // distance limit.
                if (flatness>0.75) {
                    // Distance from the middle point of <prev, next>
                    // to the original part.
                    double middleX = 0.5*(prev.getX()+next.getX());
                    double middleY = 0.5*(prev.getY()+next.getY());
                    // Cost of removing curr: how far the midpoint of the shortcut prev-next lies
                    // from the original line.
                    double dist = Lines.getMinDistanceToCoordinates(source, middleX, middleY);

                    candidates.add(new Pair<Integer, Double>(
                            i, new Double(dist)));
                }
            }

            // Order them from the more deleteable to the least.
            Collections.sort(candidates,
                    new Comparator<Pair<Integer, Double>>() {
                @Override
                public int compare(Pair<Integer, Double> o0, Pair<Integer, Double> o1) {
                    // Ascending by distance, so the cheapest removal comes first and the distance
                    // test below can stop at the first candidate over the limit.
                    double i = o0.getElement1() - o1.getElement1();
                    if (i<0) {return -1;}
                    else if (i>0) {return 1;}
                    else {return 0;}
                }
            });

            // And finally remove points until too far from original shape,
            // or until maximum point count is reached.
            toRemove.clear();
            // Marks are counted against this pass's vertex list. For example, 10 vertices and a
            // count of 8 allow at most 2 marks in this pass.
            for (int i=0; i<candidates.size(); ++i) {
                // Get the current element considered...
                Pair<Integer, Double> currentElement = candidates.get(i);
                // Get the original shape index.
                Integer pointIndex = currentElement.getElement0();
                // Get the distance to the "original" shape.
                Double distToOriginal = currentElement.getElement1();
                // Discard point if either of its neighbours is already marked
                // for deletion.
                if (toRemove.contains(pointIndex-1) ||
                        toRemove.contains(pointIndex+1)) {
                    // The neighbours were used to score this vertex. Removing two adjacent
                    // vertices in one pass would invalidate both scores, so the second waits for a
                    // later pass.
                    continue;
                }
                // Test whether maximum deleted distance is reached.
                if (distance>0 && distToOriginal>=distance) {break;}
                // Test whether maximum count is not exceeded.
                if (count>0 && vertices.size()-toRemove.size()<=count) {break;}
                // And mark point for deletion.
                toRemove.add(pointIndex);
            }

            // Stop when no more point can be removed.
            if (toRemove.size()==0) {
                // The loop ends only when a pass marks nothing. Every other pass removes at least
                // one vertex, so the loop terminates.
                break;
            }

            // Remove all points from their larger index to their smaller.
            for (Iterator<Integer> it = toRemove.descendingIterator();
                 it.hasNext();) {
                Integer pointIndex = it.next();
                // Descending order keeps the lower indices valid while removing. The int cast
                // selects removal by index rather than by value.
                vertices.remove((int) pointIndex);
            }

        }

        // Build the final part from the new list of modified coordinates.
        CoordinateModel model = part.getCoordinateModel();
        Coordinate[] newVertices = vertices.toArray(new Coordinate[0]);
        if (metricSystem != null) {
            // Converted back from metric units into the part's coordinate model. Without a metric
            // frame the vertices keep their original values.
            for (int i=0; i<newVertices.length; ++i) {
                newVertices[i] = model.convert(
                        metricSystem.fromMetric(newVertices[i]));
            }
        }
        // source.length is still the original vertex count.
        Message.print("Lines", "Trimmed line size "+source.length+" to "+newVertices.length);
        return SPart.fromCoordinates(newVertices,false);
    }

}
