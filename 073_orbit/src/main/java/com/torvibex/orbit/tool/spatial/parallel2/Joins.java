/*
 * Fills the gaps between consecutive offset segments, treating the list as a ring so the last
 * segment is also joined to the first. Where one segment's end and the next one's start are more
 * than 1.0E-6 apart, type 2 inserts a 20-step arc approximation and type 3 inserts one straight
 * bridge. Any other type only prints an error. The loop index is moved past each insert, so the
 * new segments are not joined again.
 */
package com.torvibex.orbit.tool.spatial.parallel2;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

final class Joins {
    /**
     * Inserts at ipos a straight segment between copies of pseg's end and sseg's start. Returns 1,
     * the number of segments added, for the caller to skip.
     */
    private static int addBridge(LineSegment pseg, LineSegment sseg,
        ArrayList<PSegment> contents, int ipos, boolean reversed) {
        // We just need to add a new PSegment for it and continue.
        CoordinateModel model = pseg.getCoordinateModel();
        Coordinate cstart = pseg.getPoint1().copy();
        Coordinate cend = sseg.getPoint0().copy();

        LineSegment nseg = new LineSegment(model, cstart, cend);
        PSegment mid_pseg = new PSegment(nseg, reversed);
        contents.add(ipos, mid_pseg);

        return 1;
    }

    static void addJoins(int jointype, PSegmentList psl) {
        ArrayList<PSegment> contents = psl.getSegments();

        for (int i = 0; i < contents.size(); i++) {
            PSegment seg1 = contents.get(i);
            int ip1 = i + 1;

            // Wraps so the last segment is compared with the first.
            if (ip1 == contents.size()) {
                ip1 = 0;
            }

            PSegment seg2 = contents.get(ip1);

            double gap = CoordinateUtils.distance2D(seg1.getSegment().getPoint1(),
                    seg2.getSegment().getPoint0());

            // Written as a negated test, so a NaN gap is skipped as well.
            if (!(gap > 1.0E-6)) {
                continue;
            }

            // Inserted segments are marked reversed if either neighbour is.
            boolean reversed = seg1.isReversed() || seg2.isReversed();

            if (jointype == 2) {
                // Join by fillet (fitted arc)
                LineSegment pseg = seg1.getSegment();
                LineSegment sseg = seg2.getSegment();
                ArrayList<PSegment> contlist = contents;
                int cindex = i + 1;

                Coordinate mstart = pseg.getPoint1();
                Coordinate mend = sseg.getPoint0();

                OLine2D line1 = OLine2D.fromCoordinates(pseg.getPoint0(),
                        mstart);
                OLine2D line2 = OLine2D.fromCoordinates(mend, sseg.getPoint1());

                // Get the perpendiculars for each end.

                OLine2D per1 = line1.getPerpendicular(line1.getPoint1());
                OLine2D per2 = line2.getPerpendicular(line2.getPoint0());

                // Parallel perpendiculars mean the two segments run parallel, so there is no arc
                // centre to use.
                if (per1.isParallel(per2)) {
                    // No intersection between the perpendiculars,
                    // so just add a bridge.
                    i = i + addBridge(pseg, sseg, contlist, cindex, reversed);

                    continue;
                }

                // Get the point at which the perpendiculars intersect
                double ip = per1.getIntersection(per2);
                OPoint2D ipoint = per1.getPoint(ip);

                // The radius is the distance from the centre to the first segment's end; the
                // distance to the second segment's start is not used.
                double fradius = ipoint.getDistance(line1.getPoint1());
                OLine2D chord = OLine2D.fromCoordinates(mstart, mend);
                int basesamples = 20;
                double step = 1.0 / (basesamples + 0);
                Coordinate pst = mstart;

                // Each sample point on the chord from mstart to mend is pushed out to the circle
                // along its angle from the centre. With 20 samples, sample 10 sits at chord
                // position 0.5 and becomes the arc point halfway round. The last sample takes mend
                // exactly, so the fillet ends on the next segment.
                for (int s = 1; s <= basesamples; s++) {
                    // The first segment starts at mstart, the last
                    // point is mend.

                    OPoint2D line = chord.getPoint(s * step);
                    double currang = Math.atan2(line.getY() - ipoint.getY(),
                            line.getX() - ipoint.getX());

                    OPoint2D nline = new OPoint2D(ipoint.getX() +
                            (fradius * Math.cos(currang)),
                            ipoint.getY() + (fradius * Math.sin(currang)), false);

                    Coordinate nextc = mend.copy();

                    if (s < basesamples) {
                        nline.copyToCoordinate(nextc);
                    }

                    LineSegment nseg = new LineSegment(pseg.getCoordinateModel(),
                            pst.copy(), nextc.copy());
                    PSegment nspse = new PSegment(nseg, reversed);
                    contlist.add(cindex, nspse);
                    cindex++;
                    pst = nextc;
                }

                // Skips the 20 new segments, so the loop resumes at seg2 or at the end of the
                // ring.
                i = i + basesamples;
            } else if (jointype == 3) {
                // Join by a bevel
                LineSegment pseg = seg1.getSegment();
                LineSegment sseg = seg2.getSegment();
                ArrayList<PSegment> index = contents;
                int ipos = i + 1;

                // Skips the single bridge, so the loop resumes at seg2.
                i = i + addBridge(pseg, sseg, index, ipos, reversed);
            } else {
                Message.printError("Joins", "Cannot add join of type "
                    + jointype + " (d=" + gap + ") at " +
                    seg1.getSegment().getPoint1());
            }
        }
    }

    private Joins() {
    }
}
