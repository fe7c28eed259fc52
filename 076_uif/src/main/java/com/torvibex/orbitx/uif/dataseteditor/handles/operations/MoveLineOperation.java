package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.util.MouseContentDragger;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * HandleOperation for moving line and optionally it's neighbours.
 * This HandleOperation requires "from" and "to" <code>Coordinates</code> to create <code>MoveVector</code>.
 */
public final class MoveLineOperation implements HandleOperation, MouseContentDragger.ContentRenderer {
    /**
     * The "lineEnds", "previous" and "next" fields are not set by pressed or released.
     * drawDragContent fills them for each group it renders, and released then reads whatever the
     * last rendered group left there.
     */
    private Component component;
    private HandleGroup[] groups;
    private Listener listener;
    private boolean snapEnabled;

    private MouseContentDragger dragger;
    private Coordinate from;
    private Coordinate to;
    private HandleEvent[] events;
    private HandleEvent lastEvent;
    /**
     * Line handles.
     */
    private Handle[] lineEnds;

    private Handle previous;
    private Handle next;
    

    /**
     * Creates a new instance of MoveLineOperation for one HandleGroup.
     *
     * @param hgroup     dig's HandleGroup
     * @param l          callback for finished operation
     * @param component parent component
     */
    public MoveLineOperation(HandleGroup hgroup, Listener l, Component component) {
        this(new HandleGroup[]{hgroup}, l, component);
    }

    /**
     * Creates a new instance of MoveLineOperation for 1..n HandleGroups.
     *
     * @param hgroups    dig's HandleGroups
     * @param l          callback for finished operation
     * @param component parent component
     */
    public MoveLineOperation(HandleGroup[] hgroups, Listener l, Component component) {
        groups = hgroups;
        listener = l;
        this.component = component;
        dragger = new MouseContentDragger();
        snapEnabled = true;

    }

    /**
     * See HandleOperation interface.
     *
     * @return handle groups
     */
    public final HandleGroup[] getHandleGroups() {
        return groups;
    }

    /**
     * Checks if HandleEvents are interpreted by this operation.
     *
     * @param ev HandleEvents
     * @return true, if handled HandleGroups can generate input for this operation (point Handles are
     *         excluded).
     */
    private boolean allOnGroups(HandleEvent[] ev) {
        // Every event must be a group-level event (no point handle) on one of this operation's
        // groups. One failing event rejects the whole array; an empty array passes.
        for (int i = 0; i < ev.length; i++) {
            if (ev[i].getHandle() != null) {
                // Point handles are excluded.
                return false;
            }

            HandleGroup hg = ev[i].getGroup();
            boolean inh = false;

            if (hg != null) {
                // Groups are matched by reference, not by equals.
                for (int ig = 0; ig < this.groups.length; ig++) {
                    if (this.groups[ig] == hg) {
                        inh = true;
                        break;
                    }
                }
            }

            if (!inh) {
                return false;
            }
        }

        return true;
    }

    /**
     * See HandleOperation interface.
     *
     * @param ev HandleEvents to process (can be ignored).
     * @return true, if this operation accepts the events.
     */
    public final boolean pressed(HandleEvent[] ev) {
        if (!allOnGroups(ev)) {
            return false;
        }

        events = ev;

        // Only the first event defines the drag start; the other events just name further groups.
        HandleEvent e = events[0];

        Point2D.Double p = new Point2D.Double(e.getX(), e.getY());
        // The start is kept twice. "from" is in system coordinates for the MoveVector, and the
        // dragger keeps the component pixel position that dx and dy are measured from.
        from = e.getManager().getTransformManager().toSystem2D(p);

        dragger.start(e.getComponent(), this, p.getX(), p.getY(), e.isControlDown(), e.isShiftDown());

        return true;
    }

    /**
     * See HandleOperation interface.
     *
     * @param ev HandleEvents to process (can be ignored).
     */
    public final void dragged(HandleEvent[] ev) {
        if (!allOnGroups(ev)) {
            return;
        }

        (events[0].getManager().getComponent()).setCursor(events[0].getGroup().getCursor());

        events = ev;

        HandleEvent e = events[0];
        dragger.render(e.getX(), e.getY(), e.isControlDown(), e.isShiftDown());
    }

    /**
     * See HandleOperation interface.
     *
     * @param ev HandleEvents to process (can be ignored)
     */
    public final void released(HandleEvent[] ev) {
        if (!allOnGroups(ev)) {
            return;
        }

        events = ev;
        lastEvent = events[0];
        dragger.stop(lastEvent.isControlDown(), lastEvent.isShiftDown());

        HandleEvent e = lastEvent;

        Point2D.Double p = new Point2D.Double(e.getX(), e.getY());        
        to = e.getManager().getTransformManager().toSystem2D(p);
        // Snapping is skipped while control is held down.
        Coordinate snapped = null;
        if (snapEnabled && !e.isControlDown()) {
            snapped = e.getManager().getSnapManager().findSnap(to, null);
            // A different object from findSnap is taken as a snap hit. p is then recomputed from
            // the snapped coordinate, so dx and dy follow the snapped point rather than the raw
            // mouse position.
            if (snapped != to) {
                to = snapped;
                p = e.getManager().getTransformManager().toComponent(to);

            }            
        }

        Point2D.Double p1 = p;
        // MoveVector rejects a null "from" or "to", so pressed must have run and a snap must not
        // yield null.
        MoveVector moveVector = new MoveVector(from, to);

        // Offset in component pixels from the drag start.
        double dx = p1.x - dragger.getStartDoubleX();
        // For example, a drag start at (100, 50) and a release at (130, 40) give dx = 30 and dy =
        // -10.
        double dy = p1.y - dragger.getStartDoubleY();

        // With shift held, whole groups move, and hgs matches events index by index.
        if (lastEvent.isShiftDown()) {
            // All points of selected lines will be moved.
            HandleGroup[] hgs = new HandleGroup[events.length];

            for (int ie = 0; ie < events.length; ie++) {
                hgs[ie] = events[ie].getGroup();
            }

            if (listener != null) {
                listener.movedGroups(events, dx, dy, moveVector, hgs);
            }
        } else {
            Point2D.Double[] moveVs;

            boolean isC = lastEvent.isControlDown();

            lastEvent.isShiftDown();

            // The intersection mode needs control held and at least one neighbour. Otherwise both
            // ends get the plain pixel offset.
            boolean dontOrtSnap = (previous != null || next != null);
            if (isC && dontOrtSnap) {
            	Point2D.Double ep1;
                Point2D.Double ep2;

                if (isC) {
                    // ep1 is where the previous segment's line meets the shifted line, and ep2 is
                    // the same at the next end. A missing neighbour yields that end's own
                    // location.
                    ep1 = intersectExtended(previous, lineEnds[0], lineEnds[1], dx, dy);
                    ep2 = intersectExtended(next, lineEnds[1], lineEnds[0], dx, dy);

                    if (ep1 == null || ep2 == null) {
                        // No intersection: both ends get the plain pixel offset.
                        ep1 = new Point2D.Double(lineEnds[0].getLocation().x + dx, lineEnds[0].getLocation().y + dy);
                        ep2 = new Point2D.Double(lineEnds[1].getLocation().x + dx, lineEnds[1].getLocation().y + dy);
                    }

                    Point2D.Double ep;

                    // The intersection points become offsets from the current end locations. With
                    // a single neighbour, both ends get that neighbour side's offset. Example:
                    // previous (0,0), start (10,0), end (10,10), dx 3, dy 4 gives the intersection
                    // (13,0), so both ends move by (3,0) along the previous segment.
                    if (next != null && previous == null) {
                        ep = new Point2D.Double(ep2.x - lineEnds[1].getLocation().x, ep2.y - lineEnds[1].getLocation().y);
                    } else {
                        ep = new Point2D.Double(ep1.x - lineEnds[0].getLocation().x, ep1.y - lineEnds[0].getLocation().y);
                    }

                    if (previous != null && next == null) {
                        ep2 = new Point2D.Double(ep.x, ep.y);
                    } else {
                        ep2 = new Point2D.Double(ep2.x - lineEnds[1].getLocation().x, ep2.y - lineEnds[1].getLocation().y);
                    }

                    ep1 = ep;
                } else {
                    ep1 = new Point2D.Double(dx, dy);
                    ep2 = new Point2D.Double(dx, dy);
                }

                moveVs = new Point2D.Double[]{ep1, ep2};
            } else {
                moveVs = new Point2D.Double[]{new Point2D.Double(dx, dy),
                        new Point2D.Double(dx, dy)};
            }

            // moveV0 applies to lineEnds[0] and moveV1 to lineEnds[1].
            Point2D.Double moveV0 = moveVs[0];
            Point2D.Double moveV1 = moveVs[1];
            // All selected end-points will be moved.
            Handle[][] ehs = new Handle[events.length][];

            for (int ie = 0; ie < events.length; ie++) {
                e = events[ie];

                HandleGroup hg = e.getGroup();
                // Check if point belongs to line
                int li = hg.findLineIndex(dragger.getStartX(), dragger.getStartY(), 3.0);

                ehs[ie] = hg.getLineEnds(li);
            }

            if (listener != null) {
                // The listener is optional. This operation changes no handle positions itself; it
                // only passes the results on.
                listener.movedLines(events, moveV0, moveV1, moveVector, ehs);
            }
        }

        // Restore cursor to the active function's one.
        Cursor csr = events[0].getManager()
                    .getFunctionGroup().getManager().getActiveFunction().getActiveCursor();
        component.setCursor(csr);

        // Handle boxes are reset and the component repainted only after the cursor is restored.
        lastEvent.getManager().resetHandleBoxes();
        lastEvent.getManager().getComponent().repaint();        
    }

    /**
     * Intersects the line p1-p2 with the line p2-p3 moved by (dx, dy).
     * Returns p2's location if any handle is missing, null if a line can't be made.
     */
    private static Point2D.Double intersectExtended(Handle p1, Handle p2, Handle p3, double dx, double dy) {
        if (p1 == null || p2 == null || p3 == null) {
            return p2.getLocation();
        }

        Point2D.Double p1hl = p1.getLocation();
        Point2D.Double p2hl = p2.getLocation();
        Point2D.Double p3hl = p3.getLocation();

        // (x1,y1)-(x2,y2) is segment p2-p3 shifted by (dx,dy), and line1 is the unshifted segment
        // p1-p2. Any exception while building or intersecting them yields null.
        double x1 = p2hl.getX() + dx;
        double y1 = p2hl.getY() + dy;
        double x2 = p3hl.getX() + dx;
        double y2 = p3hl.getY() + dy;

        try {
            OLine2D line1 = new OLine2D(new OPoint2D(p1hl.x, p1hl.y, false), new OPoint2D(p2hl.getX(), p2hl.getY(), false), false);


            try {
                OLine2D line2 = new OLine2D(new OPoint2D(x1, y1, false), new OPoint2D(x2, y2, false), false);

                OPoint2D ip = line2.getIntersectionPoint(line1);

                return new Point2D.Double(ip.getX(), ip.getY());
            } catch (Exception e) {
                Message.print("MoveLineOperation", "Can't make line2 !!!!");

                return null;
            }
        } catch (Exception e) {
            Message.print("MoveLineOperation", "Can't make line !!!!");

            return null;
        }
    }

    /**
     * This returns absolute points, unlike released, which works with offsets. With one neighbour,
     * the free end keeps the original end-to-end vector. For example, start (10,0), end (10,10)
     * and ep1 (13,0) give ep2 (13,10).
     */
    private Point2D.Double[] computeExtendedPoints(int dx, int dy) {
        Point2D.Double ep1 = intersectExtended(previous, lineEnds[0], lineEnds[1], dx, dy);

        if (ep1 == null) {
            return null;
        }

        Point2D.Double ep2 = intersectExtended(next, lineEnds[1], lineEnds[0], dx, dy);

        if (ep2 == null) {
            return null;
        }

        if (next != null && previous == null) {
            ep1 = new Point2D.Double(ep2.x - (lineEnds[1].getLocation().x - lineEnds[0].getLocation().x), ep2.y - (lineEnds[1].getLocation().y - lineEnds[0].getLocation().y));
        }

        if (previous != null && next == null) {
            ep2 = new Point2D.Double(ep1.x - (lineEnds[0].getLocation().x - lineEnds[1].getLocation().x), ep1.y - (lineEnds[0].getLocation().y - lineEnds[1].getLocation().y));
        }

        return new Point2D.Double[]{ep1, ep2};
    }

    /**
     * A line counts as present when each stored endpoint exactly equals one of the new endpoints,
     * in either direction.
     */
    private static void addLineIfAbsent(List<Line2D.Double> list, double x1, double y1, double x2, double y2) {
        for (int i = 0; i < list.size(); i++) {
            Line2D.Double line = list.get(i);

            if (((line.x1 == x1) && (line.y1 == y1) || (line.x1 == x2) && (line.y1 == y2)) && ((line.x2 == x1) && (line.y2 == y1) || (line.x2 == x2) && (line.y2 == y2))) {
                return;
            }
        }

        list.add(new Line2D.Double(x1, y1, x2, y2));
    }

    /**
     * Endpoints that stay put are stored with the drag offset subtracted, while moving endpoints
     * are stored without it. The two kinds therefore differ by exactly the drag offset.
     */
    private void addGuideLines(List<Line2D.Double> list, int dx, int dy, boolean isC) {
        boolean dontOrtSnap = (previous != null || next != null);
        if (isC && dontOrtSnap) {
            Point2D.Double[] eps = computeExtendedPoints(dx, dy);

            if (eps == null) {
                Message.print("MoveLineOperation",
                		"Can't calculate extended line");
                return;
            }

            Point2D.Double ep0 = eps[0];
            Point2D.Double ep1 = eps[1];

            if (previous != null) {
                Point2D.Double prevl = previous.getLocation();
                addLineIfAbsent(list, prevl.x - dx, prevl.y - dy, ep0.x - dx, ep0.y - dy);
            }

            if (next != null) {
                Point2D.Double nextl = next.getLocation();
                addLineIfAbsent(list, ep1.x - dx, ep1.y - dy, nextl.x - dx, nextl.y - dy);
            }

            addLineIfAbsent(list, ep0.x - dx, ep0.y - dy, ep1.x - dx, ep1.y - dy);
        } else {
            if (previous != null) {
                Point2D.Double prevl = previous.getLocation();
                Point2D.Double startl = lineEnds[0].getLocation();
                addLineIfAbsent(list, prevl.x - dx, prevl.y - dy, startl.x, startl.y);
            }

            if (next != null) {
                Point2D.Double endl = lineEnds[1].getLocation();
                Point2D.Double nextl = next.getLocation();
                addLineIfAbsent(list, endl.x, endl.y, nextl.x - dx, nextl.y - dy);
            }

            Point2D.Double startl = lineEnds[0].getLocation();
            Point2D.Double endl = lineEnds[1].getLocation();
            addLineIfAbsent(list, startl.x, startl.y, endl.x, endl.y);
        }
    }

    private static void drawLines(Graphics2D g2, List<Line2D.Double> list) {
        for (int i = 0; i < list.size(); i++) {
            g2.draw(list.get(i));
        }
    }

    /**
     * Paints drag content (called by MouseContentDragger).
     * 
     * @see com.torvibex.orbitx.uif.util.MouseContentDragger.ContentRenderer#drawDragContent(Graphics2D, int, int, boolean, boolean)
     */
    public final void drawDragContent(Graphics2D g2, int ox, int oy, boolean isC, boolean isCS) {
        g2.setColor(events[0].getManager().getInteractiveColor());

        // The combined mode draws only the group boxes, with no guide lines or end handles.
        if (isCS) {
            // We shall show boxes of associated groups.
            for (int ie = 0; ie < events.length; ie++) {
                lastEvent = events[ie];

                HandleGroup hg = lastEvent.getGroup();

                if (hg != null) {
                    lastEvent.getBox().render(g2, hg);
                }
            }

            return;
        }

        List<Line2D.Double> guideLines = new ArrayList<Line2D.Double>();

        // Guide lines from all groups are collected first and deduplicated, so a shared edge is
        // drawn once.
        for (int ie = 0; ie < events.length; ie++) {
            lastEvent = events[ie];

            HandleGroup hg = lastEvent.getGroup();
            // Check if point belongs to line
            int li = hg.findLineIndex(dragger.getStartX(), dragger.getStartY(), 3.0);

            // This group has no line at the drag start.
            if (li == -1) {
                continue;
            }

            lineEnds = hg.getLineEnds(li);

            if (lastEvent.getGroup().isConnected()) {
                // We will need surrounding Handles.
                findNeighbours(hg, li);

                addGuideLines(guideLines, ox, oy, isC);

                if (isC) {
                    Point2D.Double[] eps = computeExtendedPoints(ox, oy);

                    if (eps == null) {
                        Message.print("MoveLineOperation",
                        		"Can't calculate extended line");

                        continue;
                    }

                    Point2D.Double ep0 = eps[0];
                    Point2D.Double ep1 = eps[1];

                    // The render offset is the extended point minus the handle location, minus the
                    // drag offset, which follows the guide-line convention.
                    double ex = ep0.x - lineEnds[0].getLocation().x - ox;
                    double ey = ep0.y - lineEnds[0].getLocation().y - oy;
                    lineEnds[0].render(g2, ex, ey);
                    ex = ep1.x - lineEnds[1].getLocation().x - ox;
                    ey = ep1.y - lineEnds[1].getLocation().y - oy;
                    lineEnds[1].render(g2, ex, ey);
                } else {
                    // Standard rendering of LineEnds.
                    lineEnds[0].render(g2);
                    lineEnds[1].render(g2);
                }
            }
        }

        drawLines(g2, guideLines);
    }

    /**
     * Finds previous and next line ends.
     *
     * @param hg  HandleGroup containing line being moved
     * @param idx index to first handle of the moved line
     */
    private void findNeighbours(HandleGroup hg, int idx) {
        // Both fields are cleared first, so every early return leaves them null.
        previous = next = null;

        if (idx < 0) {
            return;
        }

        Handle[] hnds = hg.getHandles();
        int hcnt = hnds.length;
        boolean closed = hg.isClosed();

        // An open group needs the line's end handle idx + 1 to exist.
        if (!closed && (hcnt < (idx + 2))) {
            return;
        }

        if (!hg.isConnected()) {
            return;
        }

        if (closed) {
            // A closed group wraps around. With 5 handles: idx 0 gives prev 4 and next 2; idx 3
            // gives prev 2 and next 0; idx 4 gives prev 3 and next 1.
            int prev = (idx == 0) ? hcnt - 1 : idx - 1;
            int ne = (idx == hcnt - 2) ? 0 : ((idx == hcnt - 1) ? 1 : idx + 2);
            previous = hnds[prev];
            next = hnds[ne];

            return;
        }

        // In an open group the first line has no previous and the line ending at the last handle
        // has no next.
        previous = (idx > 0) ? hnds[idx - 1] : null;
        next = (idx < (hcnt - 2)) ? hnds[idx + 2] : null;
    }

    /**
     * Callback interface for MoveLineOperation.
     */
    public interface Listener {
        /**
         * Called if the operation was performed.
         *
         * @param e           HandleEvents
         * @param hel         digitized location end
         * @param heh         final (end) location end
         * @param moveV       MoveVector
         * @param connections Handles that are connected to edited point.
         */
        void movedLines(HandleEvent[] e, Point2D.Double hel, Point2D.Double heh, MoveVector moveV, Handle[][] connections);

        /**
         * Called if the operation was performed for all points of selected lines.
         *
         * @param e          HandleEvents
         * @param dx         x offset of the move in component pixels
         * @param dy         y offset of the move in component pixels
         * @param moveV      MoveVector
         * @param affectedhg HandleGroups being affected.
         */
        void movedGroups(HandleEvent[] e, double dx, double dy, MoveVector moveV, HandleGroup[] affectedhg);
    }
}
