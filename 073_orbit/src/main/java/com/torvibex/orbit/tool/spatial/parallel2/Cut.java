package com.torvibex.orbit.tool.spatial.parallel2;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Splits segments wherever they cross each other, so that crossings become shared vertices.
 */
final class Cut {
    /**
     * The tolerance is in length units: the parameter difference times the line length. For
     * example, 1.0E-7 on a line of length 1000 gives 1.0E-4.
     */
    private static boolean isWithinTolerance(OLine2D line1, double pos1,
        double targetPos, double tolerance) {
        double vdist = Math.abs(pos1 - targetPos) * line1.getLength();

        if (vdist < tolerance) {
            return true;
        }

        return false;
    }

    /**
     * The comparison is 2D only, and the scan is linear, so collecting n points costs O(n²).
     */
    private static void addUnique(ArrayList<Coordinate> allpoints,
        Coordinate point) {
        for (int i = 0; i < allpoints.size(); i++) {
            Coordinate coord = allpoints.get(i);

            if (coord.isEqual2D(point)) {
                return;
            }
        }

        allpoints.add(point);
    }

    /**
     * Each point is applied to at most one piece: the first one it lies on. Returns null when no
     * point changed anything, so the caller can keep the original.
     */
    private static PSegment[] splitSegment(PSegment segment,
        Coordinate[] points, double tolerance) {
        ArrayList<PSegment> contents = new ArrayList<PSegment>();
        contents.add(segment);

        boolean done = false;
        
        for (int p = 0; p < points.length; p++) {
            Coordinate point = points[p];

            for (int c = 0; c < contents.size(); c++) {
                PSegment current = contents.get(c);

                // Position of point along the current segment
                double position = -1.0;

                CoordinateModel model = current.getSegment().getCoordinateModel();

                // If the point is actually one end or the other of 
                // the current segment, then do nothing.

                if (current.getSegment().getPoint0().isEqual2D(point) ||
                        current.getSegment().getPoint1().isEqual2D(point)) {
                        // A point already at an end would only produce a zero-length piece.
                        continue;
                    }

                PSegment[] split = null;

                OLine2D iseg = OLine2D.fromCoordinates(current.getSegment()
                                                              .getPoint0(),
                        current.getSegment().getPoint1());
                OPoint2D spt = OPoint2D.fromCoordinate(point, false);
                position = iseg.getProjection(spt);

                // Now get the distance between the position of the 
                // vertex at the calculated position and the intersection
                // point.
                //
                // If the point is not on the line, there is no split.

                OPoint2D cpoint = iseg.getPoint(position);
                double centdist = cpoint.getDistance(spt);

                // Points more than 1.0E-9 off the line are not on this piece.
                if (centdist > 1.0E-9) {
                    // No split.
                    continue;
                }

                boolean wstart = isWithinTolerance(iseg, position, 0.0,
                        tolerance);
                boolean wend = isWithinTolerance(iseg, position, 1.0, tolerance);
                boolean inseg = ((position >= 0.0) && (position <= 1.0));

                // Points within tolerance of an end move that end instead of leaving a tiny piece.
                // The start is checked first.
                if (wstart) {
                    // The split point becomes the start of the
                    // current segment.
                    PSegment ns = new PSegment(new LineSegment(model,
                                point.copy(), current.getSegment().getPoint1()),
                            current.isReversed());
                    split = new PSegment[1];
                    split[0] = ns;
                } else if (wend) {
                    // The split point becomes the end of the
                    // current segment.
                    PSegment ns = new PSegment(new LineSegment(model,
                                current.getSegment().getPoint0(),
                                point.copy()), current.isReversed());
                    split = new PSegment[1];
                    split[0] = ns;
                } else if (inseg) {
                    // A full split 
                    PSegment ns1 = new PSegment(new LineSegment(model,
                                current.getSegment().getPoint0(),
                                point.copy()), current.isReversed());
                    PSegment ns2 = new PSegment(new LineSegment(model,
                                point.copy(), current.getSegment().getPoint1()),
                            current.isReversed());
                    split = new PSegment[2];
                    split[0] = ns1;
                    split[1] = ns2;
                }

                // The point is on the infinite line but outside the segment.
                if (split == null) {
                    // Nothing to split for this segment.
                    continue;
                }

                // stuff split (replace at index)
                contents.remove(c);

                for (int s = 0; s < split.length; s++) {
                    contents.add(c + s, split[s]);
                }

                done = true;

                break;
            }
        }

        if (!done) {
            return null;
        }

        PSegment[] ret = contents.toArray(new PSegment[0]);

        return ret;
    }

    /**
     * Works in two phases. First all crossing points are gathered across every pair, then each
     * segment is split at the points lying on it.
     */
    static void cutAtIntersections(PSegmentList psl, double itol) {
        ArrayList<PSegment> contents = psl.getSegments();

        int size = contents.size();
        Message.print("Planigraph","Checking " + size + " segments for intersections");
        if (size == 0){
            return;
        }

        double itolerance = 1E-9;

        // See what needs to be done i.e. what to split where.
        ArrayList<Coordinate> allpoints = new ArrayList<Coordinate>();

        for (int i = 0; i < contents.size(); i++) {
            PSegment seg1 = contents.get(i);

            for (int j = i + 1; j < contents.size(); j++) {
                PSegment seg2 = contents.get(j);

                LineSegment line1 = seg1.getSegment();
                LineSegment line2 = seg2.getSegment();

                ArrayList<Coordinate> cutpoints = new ArrayList<Coordinate>();

                // End points of both lines
                Coordinate l1p1 = line1.getPoint0();
                Coordinate l1p2 = line1.getPoint1();

                Coordinate l2p1 = line2.getPoint0();
                Coordinate l2p2 = line2.getPoint1();

                // Pairs that share an end point are not tested at all.
                if (l1p1.isEqual2D(l2p1) || l1p1.isEqual2D(l2p2)) {
                    // match at one end, not an intersect
                    continue;
                }

                if (l1p2.isEqual2D(l2p1) || l1p2.isEqual2D(l2p2)) {
                    // match at the other end, not an intersect
                    continue;
                }

                // Will this make a split?
                OLine2D lin1 = OLine2D.fromCoordinates(l1p1, l1p2);
                OLine2D lin2 = OLine2D.fromCoordinates(l2p1, l2p2);

                if (lin1.isParallel(lin2)) {
                    // No intersect
                    continue;
                }

                double inter1 = lin1.getIntersection(lin2);
                double inter2 = lin2.getIntersection(lin1);

                // Intersection is possible, but check it's in range.
                boolean inrl1 = ((inter1 >= 0.0) && (inter1 <= 1.0));
                inrl1 = inrl1 ||
                    isWithinTolerance(lin1, inter1, 0.0, itolerance);
                inrl1 = inrl1 ||
                    isWithinTolerance(lin1, inter1, 1.0, itolerance);

                boolean inrl2 = ((inter2 >= 0.0) && (inter2 <= 1.0));
                inrl2 = inrl2 ||
                    isWithinTolerance(lin2, inter2, 0.0, itolerance);
                inrl2 = inrl2 ||
                    isWithinTolerance(lin2, inter2, 1.0, itolerance);

                boolean crossing = inrl1 && inrl2;

                if (!crossing) {
                    // Intersection not within the range of one of the
                    // target segments, not considered to be a split.
                    continue;
                }

                // This is an intersection, get the intersection point
                // and see if it is unique.

                Coordinate intersection = line1.getPoint(inter1);

                // Put the intersection in to the list for later.
                // n.b. this intersection MAY get fed into MANY segments.

                cutpoints.add(intersection);

                // Add all the cutpoints to the all points and proceed

                for (int c = 0; c < cutpoints.size(); c++) {
                    addUnique(allpoints, cutpoints.get(c));
                }
            }

            // Progress is reported every 100 outer segments.
            if (i % 100 == 0) {
                if (i > 0)
                    Message.print("Planigraph","Processed " + i + " segments (" + allpoints.size() + " intersections)");
            }
        }

        // All of the intersections in the allpoints list.
        // Each segment is split at the intersections on it.

        Coordinate[] sptpoints = allpoints.toArray(new Coordinate[0]);
        Message.print("Planigraph","Found " + sptpoints.length + " intersections");

        if (sptpoints.length == 0) {
            return;
        }

        for (int i = 0; i < contents.size(); i++) {
            PSegment seg = contents.get(i);
            PSegment[] split = splitSegment(seg, sptpoints, itolerance);

            if (split == null) {
                continue;
            }

            contents.remove(i);

            for (int sp = 0; sp < split.length; sp++) {
                contents.add(i + sp, split[sp]);
            }

            // This skips the pieces just inserted. For example, a 3-way split at i = 5 moves i to
            // 7, and the loop then continues at 8.
            i = i + (split.length - 1);
        }

        Message.print("Planigraph","Cut " + size + " into " + contents.size() + " segments");
    }

    private Cut() {
    }
}
