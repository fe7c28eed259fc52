package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.tool.message.Message;

/**
 * An arc from the end of one segment to the start of the next, through a single control point. Its
 * end points are fixed once it is built.
 */
final class TargetArcSegment extends TargetSegment {
    private Coordinate start;
    private Coordinate control;
    private Coordinate end;

    private TargetArcSegment(Coordinate start,
            Coordinate control,
            Coordinate end) {
        this.start = start;
        this.control = control;
        this.end = end;
    }

    @Override
    final Coordinate getStart() {
        return start;
    }

    @Override
    final void setStart(Coordinate start) {
        // This always throws, so callers must not try to move the ends of an arc.
        throw new RuntimeException("TargetArcSegment : Setting " +
            "point not possible on arc segment");
    }

    @Override
    final Coordinate getEnd() {
        return end;
    }

    @Override
    final void setEnd(Coordinate end) {
        throw new RuntimeException("TargetArcSegment : Setting " +
            "point not possible on arc segment");
    }

    @Override
    final void appendTo(SPart part) {
        // Only the control and end points are added. The part's current point must already be
        // start.
        part.arcTo(control, end);
    }

    /**
     * This returns a straight TargetLineSegment whenever no arc can be fitted: when the two
     * segments are parallel, or when either end perpendicular is parallel to the mid
     * perpendicular.
     */
    static TargetSegment createArcBetween(TargetSegment in,
            TargetSegment out) {
        OLine2D i = OLine2D.fromCoordinates(in.getStart(), in.getEnd());
        OLine2D o = OLine2D.fromCoordinates(out.getStart(), out.getEnd());

        // Get a straight TargetLineSegment, in case we can't
        // fashion an arc.

        TargetSegment straight = new TargetLineSegment(in.getEnd(), out.getStart());

        if (i.isParallel(o)) {
            Message.print("TargetArcSegment", "Arc parallel check failed");
            Message.print("TargetArcSegment",
                "Segment1: " + in.getStart() + "->" + in.getEnd());
            Message.print("TargetArcSegment",
                "Segment2: " + out.getStart() + "->" + out.getEnd());

            return straight;
        }

        // The arc runs from the end point of the incoming segment
        // to the start point of the outgoing segment; measure
        // along the in end to out start line.

        OPoint2D st = i.getPoint1();
        OPoint2D e = o.getPoint0();
        OLine2D itoe = new OLine2D(st, e, false);

        // Get the perpendicular at the midpoint

        OLine2D itoeperp = itoe.getPerpendicular(itoe.getPoint(0.5));

        Message.print("TargetArcSegment", "DISTANCE " + st.getDistance(e));

        // Get the start perpendicular

        OLine2D st_perp = i.getPerpendicular(st);

        if (st_perp.isParallel(itoeperp)) {
            return straight;
        }

        // is and ie are parameters along itoeperp. mipos lies halfway between the two points where
        // the end perpendiculars cross it.
        double is = itoeperp.getIntersection(st_perp);

        // Get the end perpendicular

        OLine2D e_perp = o.getPerpendicular(e);

        if (e_perp.isParallel(itoeperp)) {
            return straight;
        }

        double ie = itoeperp.getIntersection(e_perp);
        double mipos = 0.5 * (is + ie);

        // Distance from the point between both intersections to the
        // arc start, used to push the middle control point along
        // the itoeperp.

        OPoint2D arcpointmid = itoeperp.getPoint(mipos);
        double mdifference = arcpointmid.getDistance(st);

        // Direction of the incoming segment along the itoeperp.

        double dipt = itoeperp.getProjection(i.getPoint0());
        double dopt = itoeperp.getProjection(i.getPoint1());

        // The sign is taken from the direction the incoming segment runs along itoeperp. It
        // decides which way the control point is pushed.
        double dsign = ((dopt - dipt) < 0.0) ? -1.0 : 1.0;

        // dsign is the sign of the change, convert to a fraction
        // of the itoeperp and push.

        double ndiff = mdifference / itoeperp.getLength();
        double mpos = mipos + (dsign * ndiff);
        OPoint2D midarcpoint = itoeperp.getPoint(mpos);

        // The control point starts from a copy of the incoming end, so it never shares that
        // Coordinate instance.
        Coordinate mc = midarcpoint.copyToCoordinate(in.getEnd().copy());

        return new TargetArcSegment(in.getEnd(), mc, out.getStart());
    }
}
