package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.util.MouseContentDragger;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * MoveBoxOperation drags the handle box of an event that hit no handle group,
 * optionally snapping the start and end points, and reports the offset to the listener.
 */
public final class MoveBoxOperation implements HandleOperation,
                                    MouseContentDragger.ContentRenderer {
    private Listener listener;
    private MouseContentDragger dragger;
    private boolean snapPickup;
    private boolean snapDropdown;
    private Coordinate startPoint;
    private Coordinate endPoint;
    private HandleEvent currentEvent;

    public interface Listener {
        public void movedBox(HandleEvent event,
                             double xoffset,
                             double yoffset, MoveVector moveVector);
    }

    /**
     * Constructor.
     *
     * @param listener Listener
     */
    public MoveBoxOperation(Listener listener) {
        this.listener = listener;
        // Snapping is on for both pickup and drop unless the other constructor turns it off.
        snapPickup = true;
        snapDropdown = true;
        dragger = new MouseContentDragger();
    }

    /**
     * Constructor.
     *
     */
    public MoveBoxOperation(Listener listener,
                            boolean snapPickup, boolean snapDropdown) {
        this(listener);
        setSnapPickup(snapPickup);
        setSnapDropdown(snapDropdown);
    }

    /**
     * Constructor.
     *
     */
    public MoveBoxOperation(Listener listener, Component component) {
        this(listener);
    }

    /**
     * setSnapPickup
     *
     * @param snapPickup boolean
     */
    public final void setSnapPickup(boolean snapPickup) {
        this.snapPickup = snapPickup;
    }

    /**
     * setSnapDropdown
     *
     * @param snapDropdown boolean
     */
    public final void setSnapDropdown(boolean snapDropdown) {
        this.snapDropdown = snapDropdown;
    }

    /**
     * Gets the groups.
     *
     * @return the groups
     */
    public final HandleGroup[] getHandleGroups() {
        // Returns an empty array, not null; this operation belongs to no group.
        return new HandleGroup[]{};
    }

    /**
     *
     * @param events HandleEvents
     * @return boolean
     */
    public final boolean pressed(HandleEvent[] events) {
        //make sure that the clicked point is not a line or handle
        if ((events.length != 1) || (events[0].getGroup() != null)) {
            return false;
        }

        currentEvent = events[0];
        Point2D.Double cp = new Point2D.Double(currentEvent.getX(), currentEvent.getY());
        startPoint = currentEvent.getManager().getTransformManager().toSystem2D(cp);
        Coordinate snap =
                currentEvent.getManager().getSnapManager().findSnap(startPoint,null);
        // The test is by reference: any Coordinate object other than startPoint is taken, and the
        // drag origin moves to its component position.
        if (snapPickup && (snap != startPoint)) {
            startPoint = snap;
            cp = currentEvent.getManager().getTransformManager().toComponent(startPoint);
        }
        dragger.start(currentEvent.getComponent(), this, cp.getX(), cp.getY(),
                      currentEvent.isControlDown(), currentEvent.isShiftDown());
        return true;
    }

    /**
     *
     * @param events HandleEvent[]
     */
    public final void dragged(HandleEvent[] events) {
        //make sure that the clicked point is not a line or handle
        if ((events.length != 1) || (events[0].getGroup() != null)) {
            return;
        }

        currentEvent = events[0];
        dragger.render(currentEvent.getX(), currentEvent.getY(), currentEvent.isControlDown(),
                       currentEvent.isShiftDown());
    }


    /**
     *
     * @param events HandleEvent[]
     */
    public final void released(HandleEvent[] events) {
        //make sure that the clicked point is not a line or handle
        if ((events.length != 1) || (events[0].getGroup() != null)) {
            return;
        }

        this.currentEvent = events[0];
        dragger.stop(this.currentEvent.isControlDown(), this.currentEvent.isShiftDown());
        Point2D.Double cp = new Point2D.Double(this.currentEvent.getX(), this.currentEvent.getY());
        endPoint = this.currentEvent.getManager().getTransformManager().toSystem2D(cp);
        Coordinate snap =
                this.currentEvent.getManager().getSnapManager().findSnap(endPoint, null);
        // The drop point snaps the same way. cp follows it, so dx and dy end at the snapped
        // position.
        if (snapDropdown && (snap != endPoint)) {
            endPoint = snap;
            cp = this.currentEvent.getManager().getTransformManager().toComponent(endPoint);
        }

        MoveVector moveVector = new MoveVector(startPoint, endPoint);
        // dx and dy are in component pixels, while moveVector is in system coordinates; the
        // listener gets both.
        double dx = cp.x - dragger.getStartX();
        double dy = cp.y - dragger.getStartY();
        listener.movedBox(this.currentEvent, dx, dy, moveVector);
        // Handle boxes are reset after the move, and the component is repainted to show the new
        // state.
        this.currentEvent.getManager().resetHandleBoxes();
        this.currentEvent.getManager().getComponent().repaint();
    }

    /**
     *
     * @param g Graphics2D
     * @param xoffset int
     * @param yoffset int
     * @param perpendicular boolean
     * @param direction boolean
     */
    public final void drawDragContent(Graphics2D g,
                                int xoffset, int yoffset,
                                boolean perpendicular, boolean direction) {
        // The preview shows the box outline and the object's own preview in the interactive color.
        g.setColor(currentEvent.getManager().getInteractiveColor());
        g.setStroke(new BasicStroke(1.01f));
        g.draw(currentEvent.getBox().getBox());
        currentEvent.getBox().getObject().drawPreview(g);
    }
}
