/*
 * Inserts a new point into a connected handle group on a mouse press and reports it to a listener
 * when the drag ends. A press on the first or last handle of an open group adds a handle at that
 * spot before or after it; a press near a segment adds one at the click's projection onto it.
 * pressed builds the handles and starts the MouseContentDragger, drawDragContent draws the
 * preview, and released computes the offset, snapped or perpendicular, for the listener.
 * previousHandle, nextHandle and currentEvent are shared state each step overwrites, and released
 * needs an earlier pressed.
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

public final class AddHandleOperation implements HandleOperation, MouseContentDragger.ContentRenderer {
    /**
     * Groups whose handles may be clicked to extend an end; compared by identity, and drag or
     * release events from other groups are ignored.
     */
    private HandleGroup[] groups;
    private HandleEvent[] events;
    private HandleEvent currentEvent;
        /**
         * One slot per event of the last press, filled by createInsertHandle; a slot stays null
         * when no handle was inserted for that event, and released checks only slot 0.
         */
        private Handle[] newHandles;
        /**
         * Neighbours of the handle last passed to updateNeighbors, or set by pressed after an end
         * insertion; computePerpendicular and collectLines read them, so each updateNeighbors call
         * replaces the pair.
         */
        private Handle previousHandle;
    private Handle nextHandle;
    private Listener listener;
    private Component component;
    /**
     * System coordinates of the new handle and of the release point, set in released to build the
     * MoveVector.
     */
    private Coordinate startPoint;
    private Coordinate endPoint;
    /**
     * Holding Control on release bypasses snapping even while this is true.
     */
    private boolean snapEnabled;
    private MouseContentDragger dragger;


    /**
     * Receives the events, the component offset, the system move and the new handles,
     * index-aligned with the events.
     */
    public interface Listener {
        public void insertPoints(HandleEvent[] events, double xoffset,
                              double yoffset, MoveVector moveVector, Handle[] insertNewHandles);
    }
    public AddHandleOperation(HandleGroup group,
                                Listener listener, Component component) {
        this(new HandleGroup[]{group}, listener, component);
    }

    public AddHandleOperation(HandleGroup[] groups,
                              Listener listener, Component component) {
        this.groups = groups;
        this.listener = listener;
        this.component = component;
        dragger = new MouseContentDragger();
        snapEnabled = true;
    }

    public final HandleGroup[] getHandleGroups() {
        return groups;
    }

    /**
     * Matches by reference, not equals, and a null group never matches.
     */
    private boolean containsGroup(HandleGroup group) {
        if (group == null) {
            return false;
        }
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both neighbours are cleared first, so each early return (no group, no handle, unconnected
     * group, handle not in the group) leaves them null.
     */
    private void updateNeighbors(Handle handle, HandleEvent event) {
        previousHandle = null;
        nextHandle = null;

        HandleGroup group = event.getGroup();
        if (group == null) {
            return;
        }
        if(handle == null){
            return;
        }
        if (!group.isConnected()) {
            return;
        }

        int handleIndex = group.indexOf(handle);
        if (handleIndex < 0) {
            return;
        }
        Handle[] handles = group.getHandles();
        int n = handles.length;
        int m, p;

        if (group.isClosed()) { //closed
            // Closed groups wrap around: with four handles, index 0 has neighbours 3 and 1, and
            // index 3 has 2 and 0.
            m = (handleIndex == 0) ? n - 1 : handleIndex - 1;
            p = (handleIndex == n - 1) ? 0 : handleIndex + 1;
            previousHandle = handles[m];
            nextHandle = handles[p];
        } else { //open
            // In an open group the first handle has no previous and the last has no next; pressed
            // uses this to tell end points from inner ones.
            previousHandle = (handleIndex > 0) ? handles[handleIndex - 1] : null;
            nextHandle = (handleIndex < n - 1) ? handles[handleIndex + 1] : null;
        }
    }

    /**
     * The source cargo must be an Object array of at least four elements with a Coordinate at
     * index 3. Elements before the last are copied, then index 2 takes the insert position and
     * index 3 the result of copy() on the old coordinate, moved to the system position of loc;
     * with four elements, indices 0 and 1 carry over and 2 and 3 are replaced.
     */
    private void createInsertHandle(HandleEvent event, Handle handle,int index, Point2D.Double loc, int pos) {
        Object[] oldCargo = (Object[]) handle.getCargo();
        Object[] cargo = new Object[oldCargo.length];
        for (int i = 0; i < oldCargo.length - 1; i++) {
            cargo[i] = oldCargo[i];
        }
        cargo[2] = pos;

        Coordinate coord = ((Coordinate) oldCargo[3]).copy();
        cargo[3] = coord;

        // loc is in component coordinates; the transform manager turns it into system coordinates
        // for the cargo, while the handle itself keeps loc.
        Point2D.Double p = event.getManager().getTransformManager().toSystem(loc);
        coord.setX(p.x);
        coord.setY(p.y);
        Handle insertHandle = new Handle("INSERT POINT", loc, true, null, cargo);
        newHandles[index] = insertHandle;
    }

    /**
     * Insert a new handle into the group at the given position.
     *
     * @param event HandleEvent
     * @param group HandleGroup
     * @param handle Handle
     * @param index int
     * @param rawLocation Point2D.Double
     * @param pos int
     */
    private void insertHandle(HandleEvent event, HandleGroup group, Handle handle, int index, Point2D.Double rawLocation, int pos) {
        if (group == null) {
            return;
        }
        if(handle == null){
            return;
        }
        // Returning here for a null group or handle, or an unconnected group, skips
        // createInsertHandle and leaves this event's newHandles slot null.
        if (!group.isConnected()) {
            return;
        }
        // The array is copied into a growable list because Arrays.asList is fixed size; the result
        // is written back with setHandles.
        Handle[] handles = group.getHandles();
        List listHandles = Arrays.asList(handles);
        List listHandlesCopy = new ArrayList();
        listHandlesCopy.addAll(listHandles);
        createInsertHandle(event, handle, index, rawLocation, pos);
        // A pos equal to or past the size appends; with five handles, pos 5 adds the new handle as
        // the sixth.
        if(pos < listHandlesCopy.size()){
            listHandlesCopy.add(pos, newHandles[index]);
        }
        else{
            listHandlesCopy.add(newHandles[index]);
        }
        group.setHandles((Handle[]) listHandlesCopy.toArray(new Handle[]{}));
    }

    /**
     * Inserts a new point either next to a clicked end point or on the clicked line.
     */
    public final boolean pressed(HandleEvent[] events) {
        // The events and a fresh newHandles array of the same length replace those of any earlier
        // press.
        this.events = events;
        this.newHandles = new Handle[this.events.length];
        for (int i = 0; i < newHandles.length; i++) {
            this.currentEvent = this.events[i];
            HandleGroup group = currentEvent.getGroup();
            // A press on empty space has no group and ends the operation with false.
            if (group == null) {
                return false;
            }
            // The handle branch runs only for this operation's groups; a click on a handle of
            // another group falls through to the segment branch.
            if ((currentEvent.getHandle() != null) && (containsGroup(group))) { //if user clicked on a handle
                // Closed groups have no end points, so a click on one of their handles inserts
                // nothing.
                if(group.isClosed()){
                    return false;
                }
                this.updateNeighbors(currentEvent.getHandle(), currentEvent);
                Point2D.Double rawLocation = currentEvent.getHandle().getLocation();
                // No previous neighbour means the clicked handle is the first of an open group, or
                // the group is unconnected and insertHandle adds nothing.
                if (previousHandle == null) { //add to the beginning
                    insertHandle(currentEvent, group, currentEvent.getHandle(), i, rawLocation, 0);
                    // The new handle now sits before the clicked one, so the clicked handle
                    // becomes its next neighbour while previousHandle stays null.
                    nextHandle = currentEvent.getHandle();
                } else if(nextHandle == null){
                    //The clicked point is the end of the line, we can insert the new point
                    insertHandle(currentEvent, group, currentEvent.getHandle(), i, rawLocation, group.getHandleCount());
                    // Mirror of the first case: the new handle is appended and the clicked last
                    // handle becomes its previous neighbour.
                    previousHandle = currentEvent.getHandle();
                }
                else{
                    // An inner handle cannot be extended, so the neighbours are cleared and the
                    // press is refused.
                    previousHandle = null;
                    nextHandle = null;
                    Message.print("MoveHandleOperation", "The point that is clicked is not an end point !!!!!");
                    return false;
                }
                // The drag starts from the clicked handle's location rather than the mouse, so
                // later offsets are measured from where the new handle sits.
                dragger.start(currentEvent.getComponent(), this, rawLocation.getX(), rawLocation.getY(), currentEvent.isControlDown(), currentEvent.isShiftDown());
            } else { //event->handle was NULL so the user clicked a line
                // findLineIndex looks for a segment within 3 of the click; a negative result means
                // none and the press is refused.
                int index = group.findLineIndex(currentEvent.getX(), currentEvent.getY(), 3);
                if (index < 0) {
                    Message.print("MoveHandleOperation", "There is NOT clicked on a line !!!!!");
                    return false;
                }
                // The segment's end handles become the new handle's neighbours, so the preview and
                // perpendicular mode work against this segment.
                Handle[] ends = group.getLineEnds(index);
                previousHandle = ends[0];
                nextHandle = ends[1];
                Point2D.Double p1 = ends[0].getLocation();
                Point2D.Double p2 = ends[1].getLocation();
                try{
                    OLine2D l = new OLine2D(new OPoint2D(p1.getX(), p1.getY(), false), new OPoint2D(p2.getX(), p2.getY(), false), false);
                    // The click is projected onto the line through both ends, so the new handle
                    // lands on that line even when the click was off it by up to the tolerance.
                    double projection = l.getProjection(new OPoint2D(currentEvent.getX(), currentEvent.getY(),false));
                    OPoint2D point = l.getPoint(projection);
                    Point2D.Double rawLocation = new Point2D.Double(point.getX(), point.getY());
                    //Add the point to the right position
                    //The position is index+1 to insert just after the clicked segment
                    insertHandle(currentEvent, group, ends[0], i, rawLocation, index+1);
                    dragger.start(currentEvent.getComponent(), this, point.getX(), point.getY(), currentEvent.isControlDown(), currentEvent.isShiftDown());
                }
                catch (Exception e){
                    // Only a message is printed: this event keeps a null newHandles slot and
                    // pressed still returns true.
                    Message.print("MoveHandleOperation", "Can't make line !!!!");
                }
            }
        }
        // Reached only when no event caused a refusal.
        return true;
    }

    /**
     * Only the first event is used; a drag on a group outside this operation, such as a segment
     * click on another group, draws nothing.
     */
    public final void dragged(HandleEvent[] events) {
        this.events = events;


        HandleEvent currentEvent = this.events[0];

            if (containsGroup(currentEvent.getGroup()) == false) {
                return;
            }

            Component c = this.events[0].getManager().getComponent();
            // During the drag the component shows the group's own cursor; released switches back
            // to the active function's cursor.
            c.setCursor(this.events[0].getGroup().getCursor());

            this.currentEvent = currentEvent;
            // currentEvent is stored first because computePerpendicular builds a new event from
            // it.
            dragger.render(currentEvent.getX(), currentEvent.getY(), currentEvent.isControlDown(),
                           currentEvent.isShiftDown());
   }

    /**
     * As in dragged, only events[0] counts and other groups are ignored; the dragger is stopped
     * before anything else.
     */
    public final void released(HandleEvent[] events) {
        this.events = events;

        HandleEvent currentEvent = this.events[0];

            if (containsGroup(currentEvent.getGroup()) == false) {
                return;
            }

            this.currentEvent = currentEvent;
            dragger.stop(currentEvent.isControlDown(), currentEvent.isShiftDown());
            // With no handle in slot 0, for example after a failed line build, the cursor is
            // restored and the view repainted without calling the listener.
            if (newHandles[0] == null) {
                component.setCursor(this.events[0].getManager().getFunctionGroup().getManager().getActiveFunction().getActiveCursor());
                currentEvent.getManager().getComponent().repaint();
                return;
            }


            //current position
            Point2D.Double cp = new Point2D.Double(currentEvent.getX(),currentEvent.getY());
            // endPoint and startPoint are the release point and the new handle's location in
            // system coordinates; together they form the MoveVector.
            endPoint = currentEvent.getManager().getTransformManager().toSystem2D(cp);
            //start point
            startPoint = currentEvent.getManager().getTransformManager().toSystem2D(newHandles[0].getLocation());

            // Control both skips snapping and selects perpendicular mode below; when the snap
            // manager returns a different coordinate, endPoint and the component point cp both
            // move to it.
            if (snapEnabled && !currentEvent.isControlDown()) {
                Coordinate snap =
                        currentEvent.getManager().getSnapManager().findSnap(endPoint, null);
                if (!snap.isEqual(endPoint)) {
                    endPoint = snap;
                    Point2D.Double snapped = currentEvent.getManager().getTransformManager().toComponent(endPoint);
                    cp.x = snapped.x;
                    cp.y = snapped.y;
                }
            }

            // Offsets are in component units from the dragger's start, which pressed set to the
            // new handle's location; start (5, 0) and release (8, 4) give dx 3 and dy 4.
            double dx = cp.x - dragger.getStartDoubleX();
            double dy = cp.y - dragger.getStartDoubleY();
            MoveVector moveVector = new MoveVector(startPoint, endPoint);
            Point2D.Double offset = null;
            boolean perpendicular = currentEvent.isControlDown();
            boolean direction = currentEvent.isShiftDown();
            //make sure that the inserting points is an end point
            if (perpendicular && ((previousHandle != null) || (nextHandle != null))) {
                Point2D.Double[] perp = computePerpendicular(dx, dy);
                if (perp != null) {
                    Point2D.Double p = perp[0];
                    Point2D.Double start = newHandles[0].getLocation();
                    double ddx = p.x - start.x;
                    double ddy = p.y - start.y;
                    offset = new Point2D.Double(ddx, ddy);
                } else {
                    // Without a foot the offset stays null and the listener is not called.
                    offset = null;
                    Message.print("MoveHandleOperation", "Can't calculate perpendicular");
                }
            } else {
                offset = new Point2D.Double(dx, dy);
            }

            // The listener gets the component offset, the system MoveVector and every new handle,
            // one per press event.
            if (listener != null && offset != null) {
                listener.insertPoints(events, offset.x, offset.y, moveVector, newHandles);
            }
            // The cursor reset and repaint run whether or not the listener was called.
            Cursor cursor = this.events[0].getManager().getFunctionGroup().getManager().getActiveFunction().getActiveCursor();
        component.setCursor(cursor);
        currentEvent.getManager().getComponent().repaint();
    }

    /**
     * Returns {foot, nearest neighbour, other neighbour} or null. The foot is where o plus (dx,
     * dy) projects onto the line through o perpendicular to a reference line. At least one of
     * previousHandle and nextHandle must be set.
     */
    private Point2D.Double[] computePerpendicular(double dx, double dy) {
        Point2D.Double nearest = null;
        Point2D.Double other = null;
        OPoint2D foot = null;
        Point2D.Double o = newHandles[0].getLocation();
        OPoint2D oom = new OPoint2D(o.x, o.y, false);
        OPoint2D oon = new OPoint2D(o.x + dx, o.y + dy, false);//point with offset
        // With two neighbours, as after a segment click, the reference runs from the next
        // neighbour to o on the segment; for segment (0, 0) to (10, 0), o = (5, 0) and drag (3,
        // 4), the perpendicular is x = 5 and the foot is (5, 4).
        if ((previousHandle != null) && (nextHandle != null)) { //if there are two neighbors
            Point2D.Double p = previousHandle.getLocation();
            Point2D.Double n = nextHandle.getLocation();
            try{
                OLine2D lineLMN = OLine2D.fromXY(n.x, n.y, o.x, o.y);
                try{
                    OLine2D lineLM = lineLMN.getPerpendicular(oom);
                    double projectionN = lineLM.getProjection(oon); //projection of oon onto lineLM
                    foot = lineLM.getPoint(projectionN);
                }
                catch(Exception e){
                    Message.print("MoveHandleOperation", "Can't calculate perpendicular !!!!");
                }
                nearest = n;
                other = p;
            }
            catch(Exception e){
                Message.print("MoveHandleOperation", "Can't make line !!!!");
            }
        }
        else{ //If first or last point is moved
            // With one neighbour, as after an end-point click, that neighbour is the reference.
            Handle nearestHandle = (previousHandle != null) ? previousHandle : nextHandle;
            nearest = nearestHandle.getLocation();
            other = null;
            OLine2D lm = null;
            // After an end insertion the new handle sits on the clicked handle, so nearest-to-o
            // has no direction; the clicked handle's own two neighbours give the end segment's
            // direction instead, and with only one of them no line is made.
            if ((nearest.x == o.x) && (nearest.y == o.y)) {
                //the nearest point is just on the selected point we try to find something stable
                Handle saveP = previousHandle;
                Handle saveN = nextHandle;
                // updateNeighbors reads the group from an event, so a copy of currentEvent
                // pointing at nearestHandle is built; the saved pair is restored afterwards for
                // the callers.
                HandleEvent drivingEvent = new HandleEvent(currentEvent.getComponent(), currentEvent.getManager(),
                        currentEvent.getBox(), currentEvent.getGroup(),nearestHandle,currentEvent.getX(),
                        currentEvent.getY(),currentEvent.isControlDown(),currentEvent.isShiftDown(),currentEvent.isAltDown());
                updateNeighbors(nearestHandle, drivingEvent);
                if ((previousHandle != null) && (nextHandle != null)) {
                    Point2D.Double p = previousHandle.getLocation();
                    Point2D.Double m = nextHandle.getLocation();
                    try{
                        OLine2D lineLMN = OLine2D.fromXY(p.x, p.y, m.x, m.y);
                        lm = lineLMN;
                    }
                    catch(Exception e){
                        Message.print("MoveHandleOperation", "Can't make line 2 !!!!");
                    }
                }
                previousHandle = saveP;
                nextHandle = saveN;
            } else{
                try{
                    lm = OLine2D.fromXY(nearest.x, nearest.y, o.x, o.y);
                } catch(Exception e){
                    Message.print("MoveHandleOperation", "Can't make line 3 !!!!");
                }
            }
            if(lm != null){
                //Perpendicular point
                try{
                    OLine2D lineLMM = lm.getPerpendicular(oom);
                    double projectionM = lineLMM.getProjection(oon); //projection of oon onto lineLMM
                    foot = lineLMM.getPoint(projectionM);
                }
                catch (Exception e){
                    Message.print("MoveHandleOperation","Can't calculate perpendicular !!!!");
                }
            }
            else{
                Message.print("MoveHandleOperation", "The line is null");
            }
        }
        // nearest and other go to collectLines for the preview lines; other is null in the
        // one-neighbour case.
        if(foot != null){
            Point2D.Double[] results = new Point2D.Double[3];
            results[0] = new Point2D.Double(foot.getX(),foot.getY());
            results[1] = nearest;
            results[2] = other;
            return results;
        }
        else{
            Message.print("MoveHandleOperation","Perpendicular line is null");
            return null;
        }
    }


    /**
     * Skips a line whose end points equal the new one's in either order, by exact comparison;
     * adding (5, 5)-(0, 0) after (0, 0)-(5, 5) keeps one line, so segments shared between events
     * are drawn once.
     */
    private static void addLine(List<Line2D.Double> list, double x1, double y1, double x2, double y2) {
        for (int i = 0; i < list.size(); i++) {
            Line2D.Double line = list.get(i);
            //if the new line is in the list, then don't add it
            if ((((line.x1 == x1) && (line.y1 == y1)) || ((line.x1 == x2) && (line.y1 == y2))) &&
                (((line.x2 == x1) && (line.y2 == y1)) || ((line.x2 == x2) && (line.y2 == y2)))) {
                return;
            }
        }
        list.add(new Line2D.Double(x1 ,y1,x2 ,y2));
    }

    /**
     * @param list List
     * @param handle Handle
     * @param x int
     * @param y int
     * @param perpendicular boolean
     */
    private void collectLines(List<Line2D.Double> list,
                              Handle handle, int x, int y, boolean perpendicular) {
        // The preview connects each neighbour to the foot, and every point, the foot included, has
        // the drag (x, y) subtracted.
        if (perpendicular) {
            Point2D.Double[] result = computePerpendicular(x, y);
            Point2D.Double foot;
            Point2D.Double nearest;
            Point2D.Double other;
            if(result != null){
                foot = result[0];
                nearest = result[1];
                other = result[2];
            }
            else{
                Message.print("MoveHandleOperation","Can't calculate perpendicular");
                return;
            }

            addLine(list, nearest.x - x, nearest.y - y,
                    foot.x - x, foot.y - y);
            if (other != null) {
                addLine(list, other.x - x, other.y - y,
                        foot.x - x, foot.y - y);
            }
        } else {
            // Only the neighbour end of each line has (x, y) subtracted; the new handle's end uses
            // its location as is.
            if (previousHandle != null) {
                Point2D.Double p = previousHandle.getLocation();
                Point2D.Double o = handle.getLocation();
                addLine(list, p.x - x, p.y - y, o.x, o.y);
            }
            if (nextHandle != null) {
                Point2D.Double o = handle.getLocation();
                Point2D.Double n = nextHandle.getLocation();
                addLine(list, o.x, o.y, n.x - x, n.y - y);
            }
        }
    }

    private static void drawLines(Graphics2D g, List lines) {
        for (int i = 0; i < lines.size(); i++) {
            g.draw((Line2D.Double) lines.get(i));
        }
    }

    /**
     *
     * @param g Graphics2D
     * @param x int
     * @param y int
     * @param perpendicular boolean
     * @param direction boolean
     */
    public final void drawDragContent(Graphics2D g, int x, int y,
                                      boolean perpendicular, boolean direction) {
        // x and y are the drag offsets from the dragger, also passed to computePerpendicular as dx
        // and dy.
        List<Line2D.Double> list = null;
        g.setColor(this.events[0].getManager().getInteractiveColor());
        Point2D.Double p;
        list = new ArrayList<Line2D.Double>();
        for (int i = 0; i < events.length; i++) {
            this.currentEvent = events[i];
            HandleGroup group = currentEvent.getGroup();
            if(group.isConnected()){
                // Neighbours are recomputed per event because the shared fields are read below;
                // for an end insertion one neighbour is the clicked handle at the same spot, which
                // takes the end-segment direction path.
                updateNeighbors(newHandles[i], currentEvent);
                collectLines(list, this.newHandles[i], x, y, perpendicular);
                if(perpendicular){
                    Point2D.Double[] result = computePerpendicular(x , y);
                    // A failed perpendicular skips drawing this event's handle.
                    if (result == null) {
                        continue;
                    }
                    p = result[0];
                    // The handle is drawn shifted by foot minus drag minus its location; location
                    // (5, 0), drag (3, 4) and foot (5, 4) give (-3, 0).
                    newHandles[i].render(g, p.x- x -newHandles[i].getLocation().x, p.y- y -newHandles[i].getLocation().y);
                }
                else{
                    newHandles[i].render(g);
                }

            }
            else{
                // Unconnected groups get no new handle, so the event's own handle is drawn
                // instead.
                currentEvent.getHandle().render(g);
            }
        }
        // All lines are drawn after the handles, in the interactive colour set at the start.
        drawLines(g, list);
    }
}
