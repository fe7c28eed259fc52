/*
 * Moves selected handles, or whole handle groups, by a mouse drag. pressed turns the press point
 * into a system coordinate, snaps it and starts a MouseContentDragger with this object as
 * renderer. dragged feeds each mouse position to the dragger, which calls back drawDragContent to
 * draw the preview. released works out the snapped end point and view delta, then reports either a
 * group move or a handle move to the Listener. pressed must run before dragged or released. The
 * fields events, currentEvent, previousHandle and nextHandle carry state between these calls and
 * the private helpers.
 */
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
import java.util.Arrays;
import java.util.List;

/**
 * Perform a moving of the selected handles or groups of handles.
 *
 */
public final class MoveHandleOperation implements HandleOperation, MouseContentDragger.ContentRenderer {

    /**
     * Groups whose handles this operation accepts; allBelongToGroups compares against them by
     * identity.
     */
    private HandleGroup[] groups;
    private Listener listener;
    private Component component;
    /**
     * Set true in the constructor; when true, released snaps the end point unless control is held.
     */
    private boolean snapEnabled;
    private MouseContentDragger dragger;
    /**
     * Start is fixed in pressed; end is computed in released and may later be overwritten with a
     * point projected onto a neighbour line.
     */
    private Coordinate startCoordinate, endCoordinate;
    /**
     * Events filtered by removeDuplicateLocations on the most recent pressed, dragged or released
     * call; index 0 drives coordinates, cursor and manager access.
     */
    private HandleEvent[] events;
    /**
     * Written only by the loop in drawDragContent and read by computeExtendedLine and
     * collectLines, so those helpers act on whichever event was drawn last.
     */
    private HandleEvent currentEvent;
    /**
     * Written only by updateNeighbours; null where the handle has no neighbour on that side.
     */
    private Handle previousHandle, nextHandle;

    /**
     * Creates a new operation to move.
     *
     * @param group group to move
     * @param listener  the listener that is notified each time a move is done
     * @param component used by the operation to handle component events
     */
    public MoveHandleOperation(HandleGroup group,
            MoveHandleOperation.Listener listener, Component component) {
        // Wraps the single group in a one-element array so both constructors share one path.
        this(new HandleGroup[] {group},listener, component);
    }

    /**
     * Creates a new operation to move.
     *
     * @param groups    groups of handles to move
     * @param listener  the listener that is notified each time a move is done
     * @param component used by the operation to handle component events
     */
    public MoveHandleOperation(HandleGroup[] groups,
            MoveHandleOperation.Listener listener, Component component) {
        this.groups = groups;
        this.listener = listener;
        this.component = component;
        // Each operation owns its own dragger, which keeps the press position read back in
        // released.
        this.dragger = new MouseContentDragger();
        this.snapEnabled = true;
    }

    /**
     * Returns the constructor's array itself, so changing its elements changes which groups
     * allBelongToGroups accepts.
     */
    @Override
    public final HandleGroup[] getHandleGroups() {
        return groups;
    }

    /**
     * Stores the handles before and after the event's handle in previousHandle and nextHandle.
     * Both become null when the event has no group or handle, the group is not connected, or the
     * handle is not in the group.
     */
    private void updateNeighbours(HandleEvent event) {
        Handle[] neighbours = null;
        HandleGroup group;

        if ((group = event.getGroup()) == null) {
            neighbours = null;
        } else {
            Handle handle;

            if ((handle = event.getHandle()) == null) {
                neighbours = null;
            } else if (group.isConnected() == false) {
                neighbours = null;
            } else {
                int index;

                if ((index = group.indexOf(handle)) < 0) {
                    neighbours = null;
                } else {
                    Handle[] handles;
                    Handle previous, following;
                    int count, next, old;


                    handles = group.getHandles();
                    count = handles.length;
                    // Closed groups wrap around. With 5 handles, index 0 gets neighbours 4 and 1,
                    // and index 4 gets 3 and 0. A closed group of one handle gives the handle
                    // itself on both sides.
                    if (group.isClosed()) {
                        old =
                            index == 0 ? count - 1 : index - 1;
                        next =
                            index == count - 1 ? 0 : index + 1;
                        neighbours = new Handle[2];
                        neighbours[0] = handles[old];
                        neighbours[1] = handles[next];
                    } else {
                        // In an open group the ends have one neighbour, so the first handle gets a
                        // null previous and the last a null next.
                        previous = index > 0 ? handles[index - 1] : null;
                        following = index < count - 1 ? handles[index + 1] : null;
                        neighbours = new Handle[2];
                        neighbours[0] = previous;
                        neighbours[1] = following;
                    }
                }
            }
        }

        if (neighbours != null) {
            previousHandle = neighbours[0];
            nextHandle = neighbours[1];
        } else {
            previousHandle = null;
            nextHandle = null;
        }
    }

    /**
     * Keeps the first event plus every later event whose handle location equals the first one's
     * exactly, and drops the rest. An empty array makes list.get(0) throw.
     */
    private static HandleEvent[] removeDuplicateLocations(HandleEvent[] events) {
        List array, list;
        Point2D.Double location1, location2;

        array = Arrays.asList(events);
        list = new ArrayList();
        list.addAll(array);
        location1 = ((HandleEvent)list.get(0)).getHandle().getLocation();
        // Walks backwards so that removing index i does not shift the indices still to be checked.
        for(int i=events.length-1; i>0; --i) {
            location2 = ((HandleEvent)list.get(i)).getHandle().getLocation();
            if (location1.x != location2.x ||
                location1.y != location2.y) {
                list.remove(i);
            }
        }

        return (HandleEvent[])list.toArray(new HandleEvent[0]);
    }

    /**
     * True only when every event has a non-null handle and a group that is one of this operation's
     * groups by reference. An empty array returns true.
     */
    private boolean allBelongToGroups(HandleEvent[] events) {
        for(int i=0; i<events.length; ++i) {
            if (events[i].getHandle()==null) {
                return false;
            } else {
                HandleGroup group;

                if ((group=events[i].getGroup())==null) {
                    return false;
                } else {
                    boolean found;

                    found = false;
                    for(int j=0; found==false && j<groups.length; ++j) {
                        if (groups[j]==group) {
                            found = true;
                        }
                    }
                    if (found==false) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public final boolean pressed(HandleEvent[] events) {
        HandleEvent event;
        Point2D.Double viewPoint;
        Coordinate snap;

        // Events for foreign groups or missing handles are refused by returning false, and no drag
        // starts.
        if (allBelongToGroups(events)) {
            this.events = removeDuplicateLocations(events);
            event = this.events[0];

            viewPoint = new Point2D.Double(event.getX(), event.getY());
            startCoordinate =
                event.getManager().getTransformManager().
                    toSystem2D(viewPoint);

            // Snaps with no original point. When the snap moves the start, the view point is
            // recomputed so the dragger starts at the snapped position rather than the raw press
            // point.
            snap = event.getManager().getSnapManager().
                findSnap(startCoordinate, null);
            if (snap.isEqual(startCoordinate) == false) {
                startCoordinate = snap;
                viewPoint =
                    event.getManager().getTransformManager().
                        toComponent(startCoordinate);
            }

            dragger.start(
                event.getComponent(), this,
                viewPoint.getX(), viewPoint.getY(),
                event.isControlDown(), event.isShiftDown());

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void dragged(HandleEvent[] events) {
        HandleEvent event;

        if (allBelongToGroups(events)) {
            // The cursor comes from the first event kept by the previous call, before this.events
            // is replaced.
            this.events[0].getManager().getComponent().
                setCursor(this.events[0].getHandle().getCursor());
            this.events = removeDuplicateLocations(events);
            event = this.events[0];
            dragger.render(
                event.getX(), event.getY(),
                event.isControlDown(), event.isShiftDown());
        }
    }

    /**
     * Returns false when point exactly equals the location of the previous or next handle of any
     * kept event. As a side effect it leaves previousHandle and nextHandle set for the last event.
     */
    private boolean isDistinctFromNeighbours(Coordinate point) {
        Point2D.Double coordinate;
        
        for(int i=0; i<this.events.length; ++i) {
            updateNeighbours(this.events[i]);
            if (previousHandle != null) {
                coordinate = previousHandle.getLocation();
                if (point.getX() == coordinate.getX() &&
                    point.getY() == coordinate.getY()) {
                    return false;
                }
            }
            if (nextHandle != null) {
                coordinate = nextHandle.getLocation();
                if (point.getX() == coordinate.getX() &&
                    point.getY() == coordinate.getY()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public final void released(HandleEvent[] events) {
        HandleEvent event;
        Point2D.Double viewPoint, delta;
        Handle[] handles;
        MoveVector moveVector;
        double dx, dy;

        if (allBelongToGroups(events)) {
            this.events = removeDuplicateLocations(events);
            event = this.events[0];
            // Stops the dragger before reading getStartDoubleX/Y below, which still hold the press
            // position.
            dragger.stop(
                this.events[0].isControlDown(), this.events[0].isShiftDown());

            viewPoint = new Point2D.Double(event.getX(), event.getY());
            endCoordinate =
                event.getManager().getTransformManager().
                    toSystem2D(viewPoint);

            /*
            * Snap facility
            */
            if (snapEnabled) {
                // Holding control skips snapping, so a locked move keeps the raw release point
                // until the projection below replaces it.
                if (event.isControlDown()==false) {
                    Coordinate original, snap;

                    // Passes the handle's current system location to the snap manager along with
                    // the end point.
                    original = event.getHandle().getSystemLocation();

                    snap = event.getManager().getSnapManager().
                        findSnap(endCoordinate, original);
                    if (snap.isEqual(endCoordinate) == false) {
                        endCoordinate = snap;
                        viewPoint =
                            event.getManager().getTransformManager().
                                toComponent(endCoordinate);
                    }
                }
            }

            moveVector = new MoveVector(startCoordinate, endCoordinate);

            // The delta is in view units: the release point, snapped when a snap applied, minus
            // the dragger start. A start at (100, 50) and a release at (112, 47) give dx = 12 and
            // dy = -3.
            delta = viewPoint;
            dx = delta.x - dragger.getStartDoubleX();
            dy = delta.y - dragger.getStartDoubleY();
            // Shift moves whole groups. The groups array has one entry per kept event, so the same
            // group can appear more than once.
            if (event.isShiftDown()) {
                HandleGroup[] groups;


                groups = new HandleGroup[this.events.length];
                for(int i=0; i<this.events.length; ++i) {
                    groups[i] = this.events[i].getGroup();
                }
                if (listener != null) {
                    // Passes the events as received, not the filtered this.events.
                    listener.movedGroups(
                        events, dx, dy, moveVector, groups);
                }
            } else {
                Point2D.Double translation;
                boolean vLock, hLock;


                vLock = event.isControlDown();
                hLock = event.isShiftDown();
                // With control held and a neighbour known, the move is constrained to a line
                // through a neighbour. previousHandle, nextHandle and currentEvent here are
                // whatever the last drag preview left.
                if (vLock && (previousHandle != null || nextHandle != null)) {
                    Point2D.Double[] extended;

                    if ((extended = computeExtendedLine(dx, dy)) != null) {
                        Point2D.Double projected, location, system;

                        projected = extended[1];
                        // The translation is the projected point minus the handle's current
                        // location, replacing the raw dx, dy.
                        location = currentEvent.getHandle().getLocation();
                        translation = new Point2D.Double(
                            projected.x - location.x, projected.y - location.y);
                        system = currentEvent.getManager().getTransformManager().
                            toSystem(projected);
                        // endCoordinate is changed in place, so the MoveVector built above also
                        // sees the projected end point.
                        endCoordinate.setX(system.x);
                        endCoordinate.setY(system.y);
                    } else {
                        // A null translation, when no line could be built, means no listener call
                        // for this release.
                        translation = null;
                    }
                } else {
                    translation = new Point2D.Double(dx, dy);
                }
                if (translation != null) {
                    // A move that would land exactly on a neighbour is not reported; a message is
                    // printed instead.
                    if (isDistinctFromNeighbours(endCoordinate)) {
                        handles = new Handle[this.events.length];
                        for(int i=0; i<this.events.length; ++i) {
                            handles[i] = this.events[i].getHandle();
                        }
                        if (listener != null) {
                            listener.movedHandles(
                                events, translation.x, translation.y,
                                moveVector, handles);
                        }
                    } else {
                        Message.print("MoveHandleOperation", "The moved point is equal to the previous or next point !!!!!!");
                    }
                }
            }

            {
                Cursor cursor;

                // Restores the active function's cursor, replacing the handle cursor set during
                // dragging.
                cursor = this.events[0].getManager().getFunctionGroup().
                    getManager().getActiveFunction().getActiveCursor();
                component.setCursor(cursor);
            }

            // Resets the manager's handle boxes and repaints, so stale boxes and the drag preview
            // are cleared after the move.
            event.getManager().resetHandleBoxes();
            event.getManager().getComponent().repaint();
        }
    }

    /*
     * Projects the moved handle onto the line through the current handle and
     * its nearest neighbour. Returns {neighbour, projected point, other
     * neighbour} or null.
     */
    private Point2D.Double[] computeExtendedLine(double dx, double dy) {
        // Requires at least one of previousHandle and nextHandle to be non-null, which every
        // caller checks. The target point is the current handle's location plus (dx, dy).
        Point2D.Double coordinate1, coordinate2, coordinate3;
        Point2D.Double _coordinate1, _coordinate2;
        OPoint2D _coordinate3, _coordinate4;
        Point2D.Double coordinate, line[];
        OLine2D line1;
        OLine2D line2;
        OLine2D line3, _line3;
        double d1,d2,projection;

        line1 = null;
        line2 = null;
        _coordinate1 = null;
        _coordinate2 = null;
        _coordinate3 = null;
        _coordinate4 = null;
        coordinate = currentEvent.getHandle().getLocation();
        _coordinate4 =
            new OPoint2D(coordinate.x + dx, coordinate.y + dy, false);
        // With two neighbours, two lines are built, each from a neighbour through the handle. The
        // target is projected onto whichever line is closer: with d1 = 1 and d2 = 5 the line
        // through the previous handle is used, and ties also go to it.
        if (previousHandle != null && nextHandle != null) {
            coordinate1 = previousHandle.getLocation();
            coordinate2 = nextHandle.getLocation();
            try {
                line1 = OLine2D.fromXY(
                    coordinate1.x, coordinate1.y, coordinate.x, coordinate.y);
                try {
                    line2 = OLine2D.fromXY(
                        coordinate2.x, coordinate2.y, coordinate.x, coordinate.y);


                    d1 = line1.getDistance(_coordinate4);
                    d2 = line2.getDistance(_coordinate4);
                    line3 = d2<d1 ? line2 : line1;
                    projection = line3.getProjection(_coordinate4);
                    _coordinate3 = line3.getPoint(projection);
                    // Result order is the neighbour on the chosen line first, then the projection,
                    // then the other neighbour.
                    _coordinate1 = d2<d1 ? coordinate2 : coordinate1;
                    _coordinate2 = d2<d1 ? coordinate1 : coordinate2;
                } catch(Exception oe2) {
                    Message.print("MoveHandleOperation","Can't make line2 !!!!");
                }
            } catch(Exception oe1) {
                Message.print("MoveHandleOperation","Can't make line1 !!!!");
            }
        } else {
            // With one neighbour, only that line is used, and the third element of the result
            // stays null.
            coordinate3 =
                previousHandle != null ?
                previousHandle.getLocation() : nextHandle.getLocation();
            _coordinate1 = coordinate3;
            _coordinate2 = null;
            try {
                _line3 = OLine2D.fromXY(
                    coordinate3.x, coordinate3.y, coordinate.x, coordinate.y);
                d1 = _line3.getProjection(_coordinate4);
                _coordinate3 = _line3.getPoint(d1);
            } catch(Exception oe3) {
                Message.print("MoveHandleOperation","Can't make line !!!!");
            }
        }

        line = null;
        if (_coordinate3 != null) {
            line = new Point2D.Double[3];
            line[0] = _coordinate1;
            line[1] = new Point2D.Double(_coordinate3.getX(), _coordinate3.getY());
            line[2] = _coordinate2;
        }
        else Message.print("MoveHandleOperation","Extended line is NULL");

        return line;
    }

    /**
     * Skips adding a segment when an existing line starts at one of the two given endpoints and
     * ends at one of them. The same segment in either direction is therefore drawn only once.
     */
    private static void addLine(
        List<Line2D.Double> lines, double x1, double y1, double x2, double y2) {
        Line2D.Double line, line0;

        for(int i=0; i<lines.size(); ++i) {
            line0 = lines.get(i);

            if ((line0.x1 == x1 && line0.y1 == y1) ||
                (line0.x1 == x2 && line0.y1 == y2)) {
                if ((line0.x2 == x1 && line0.y2 == y1) ||
                    (line0.x2 == x2 && line0.y2 == y2)) {
                    return;
                }
            }
        }

        line = new Line2D.Double(x1, y1, x2, y2);
        lines.add(line);
    }

    /**
     * Fills lines with the preview segments around the current handle, shifting points by (-x, -y)
     * from the drag offset.
     */
    private void collectLines(
        List<Line2D.Double> lines, int x, int y, boolean hlock) {
        Point2D.Double coordinate1, coordinate2, coordinate3;
        Point2D.Double extended[];
        boolean hvavailable = (previousHandle != null || nextHandle != null);

        // In locked mode, the segments run from each neighbour to the projected point, all shifted
        // by (-x, -y). The second segment is added only when both neighbours exist.
        if (hlock && hvavailable) {
            extended = computeExtendedLine(x, y);
            if (extended != null) {
                coordinate1 = extended[0];
                coordinate2 = extended[1];
                coordinate3 = extended[2];
                addLine(lines, coordinate1.x-x, coordinate1.y-y, coordinate2.x-x, coordinate2.y-y);
                if (coordinate3!=null) {
                    addLine(lines, coordinate3.x-x, coordinate3.y-y, coordinate2.x-x, coordinate2.y-y);
                }
            }
        } else {
            // In free mode, only the neighbour ends are shifted. With x = 10, y = 5 and the
            // previous handle at (40, 40), the segment runs from (30, 35) to the handle's
            // unshifted location.
            if (previousHandle != null) {
                coordinate1 = previousHandle.getLocation();
                coordinate2 = currentEvent.getHandle().getLocation();
                addLine(lines,
                    coordinate1.x-x, coordinate1.y-y, coordinate2.x, coordinate2.y);
            }
            if (nextHandle != null) {
                coordinate1 = currentEvent.getHandle().getLocation();
                coordinate2 = nextHandle.getLocation();
                addLine(lines,
                    coordinate1.x, coordinate1.y, coordinate2.x-x, coordinate2.y-y);
            }
        }
    }

    private static void drawLines(Graphics2D g2d, List<Line2D.Double> lines) {
        Line2D.Double line;

        for(int i=0; i<lines.size(); ++i) {
            line = lines.get(i);
            g2d.draw(line);
        }
    }

 	@Override
	public final void drawDragContent(
        Graphics2D g2d, int x, int y, boolean hlock, boolean vlock) {
        HandleGroup group;
        Point2D.Double coordinate3, coordinate3d[];
        List<Line2D.Double> lines;
        double dx, dy;

		g2d.setColor(events[0].getManager().getInteractiveColor());
        // When vlock is set, each event's box is drawn for its group instead of individual handles
        // and lines.
        if (vlock) {
            for(int i=0; i<events.length; ++i) {
                currentEvent = events[i];
                group = currentEvent.getGroup();
                if (group != null) {
                    currentEvent.getBox().render(g2d, group);
                }
            }
        } else {
            for(int i=0; i<events.length; ++i) {
                currentEvent = events[i];
                // getGroup is non-null here because allBelongToGroups accepted these events. Only
                // connected groups get neighbour lines.
                if (currentEvent.getGroup().isConnected()) {
                    updateNeighbours(currentEvent);

                    lines = new ArrayList<Line2D.Double>();
                    collectLines(lines, x, y, hlock);

                    // In locked mode, the handle is drawn at the projected point. Its offset is
                    // the projection minus the drag offset minus its own location, the same shift
                    // applied to the lines.
                    if (hlock && (previousHandle != null || nextHandle != null)
                        && (coordinate3d = computeExtendedLine(x, y)) != null) {
                        int _x, _y;

                        _x = x + 0;
                        _y = y + 0;
                        coordinate3 = coordinate3d[1];
                        dx = coordinate3.x-_x-currentEvent.getHandle().getLocation().x;
                        dy = coordinate3.y-_y-currentEvent.getHandle().getLocation().y;
                        currentEvent.getHandle().render(g2d, dx, dy);
                    } else {
                        currentEvent.getHandle().render(g2d);
                    }

                    // Lines are drawn after the handle, so they appear on top of it.
                    drawLines(g2d, lines);
                } else {
                    currentEvent.getHandle().render(g2d);
                }
            }
        }
    }

    /**
     * Interface (trigger...) to get the motion commands...
     */
    public static interface Listener {

        /**
         * Processed when some handles are moved.
         *
         * @param events  events of the move
         * @param moveVector the move vector (two points)
         * @param handles moved handles
         */
        public void movedHandles(
            HandleEvent[] events, double dx, double dy, MoveVector moveVector,
            Handle[] handles);

        /**
         * Processed when some groups are moved.
         *
         * @param event    event of the move
         * @param moveVector the move vector (two points)
         * @param groups   moved groups
         */
        public void movedGroups(
            HandleEvent[] event, double dx, double dy, MoveVector moveVector,
            HandleGroup[] groups);
    }
}
