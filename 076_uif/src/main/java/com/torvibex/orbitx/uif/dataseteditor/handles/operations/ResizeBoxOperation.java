package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * A rectangular bounding box may be resized by dragging its corner and side handles.
 * Holding down the control key while dragging a corner keeps the proportions; the shift key resizes
 * around the center of the box.
 */
public final class ResizeBoxOperation implements HandleOperation {
    /**
     * ResizeBoxDragger.begin compares handle types with ==, so handles must be built with these
     * constants.
     */
    public static final String TOP_LEFT = "TOP_LEFT";
    public static final String TOP_CENTER = "TOP_CENTER";
    public static final String TOP_RIGHT = "TOP_RIGHT";
    public static final String CENTER_LEFT = "CENTER_LEFT";
    public static final String CENTER_RIGHT = "CENTER_RIGHT";
    public static final String BOTTOM_LEFT = "BOTTOM_LEFT";
    public static final String BOTTOM_CENTER = "BOTTOM_CENTER";
    public static final String BOTTOM_RIGHT = "BOTTOM_RIGHT";


    /**
     * Listens to the resize events.
     */
    public static interface Listener {

        /**
         * The object have been resized.
         *
         * @param evt      Original mouse event.
         * @param newbox   Final bounds.
         * @param original Objects original size.
         */
        void resized(HandleEvent evt, Rectangle2D.Double newbox,
                     Rectangle2D.Double original);
    }

    /**
     * Original box.
     */
    private Rectangle2D.Double originalBox;

    /**
     * Call-back.
     */
    private Listener listener;

    /**
     * False to always resize proportionally.
     */
    private boolean proportional;

    /**
     * Handles containing object.
     */
    private HandleGroup group;

    /**
     * Currently dragger
     */
    private ResizeBoxDragger dragger;

    /**
     * True when snapping is up.
     */
    private boolean snapEnabled;

    /**
     * Creates a new instance.
     *
     * @param originalBox        Original location of the box.
     * @param listener           Call-back.
     * @param enableCorners      Allow to resize displayed objects
     *                           by dragging the corners of
     *                           the rectangle.
     * @param enableSides        Allow to resize displayed objects by
     *                           dragging the middle of a side.
     * @param enableProportional True to resize along the axes of the dragged handle,
     *                           false to always keep the proportions of the box.
     */
    public ResizeBoxOperation(Rectangle2D.Double originalBox, Listener listener, boolean enableCorners,
                              boolean enableSides, boolean enableProportional)
    {
        this.originalBox = originalBox;
        this.listener = listener;
        this.proportional = enableProportional;

        // Compute handle list from box
        Rectangle2D.Double box = originalBox;
        boolean bi2h = enableCorners;
        boolean si2h = enableSides;
        // Initialize
        ArrayList<Handle> hdl = new ArrayList<Handle>();
        // A null box yields an empty group, so pressed never starts a resize.
        if (box != null) {
            // Add new handles
            double x1 = box.x;
            // Left, middle and right edges, e.g. x=10, width=40 gives 10, 30, 50.
            double x2 = box.x + box.width * 0.5;
            double x3 = box.x + box.width;
            double y1 = box.y;
            double y2 = box.y + box.height * 0.5;
            double y3 = box.y + box.height;

            // Add corner handles
            if (bi2h) {
                hdl.add(new Handle(TOP_LEFT, new Point2D.Double(x1, y1),
                        true, new Cursor(Cursor.NW_RESIZE_CURSOR), null));
                hdl.add(new Handle(TOP_RIGHT, new Point2D.Double(x3, y1),
                        true, new Cursor(Cursor.NE_RESIZE_CURSOR), null));
                hdl.add(new Handle(BOTTOM_LEFT, new Point2D.Double(x1, y3),
                        true, new Cursor(Cursor.SW_RESIZE_CURSOR), null));
                hdl.add(new Handle(BOTTOM_RIGHT, new Point2D.Double(x3, y3),
                        true, new Cursor(Cursor.SE_RESIZE_CURSOR), null));
            }
            // Add side handles
            if (si2h) {
                hdl.add(new Handle(TOP_CENTER, new Point2D.Double(x2, y1),
                        true, new Cursor(Cursor.N_RESIZE_CURSOR), null));
                hdl.add(new Handle(CENTER_LEFT, new Point2D.Double(x1, y2),
                        true, new Cursor(Cursor.W_RESIZE_CURSOR), null));
                hdl.add(new Handle(CENTER_RIGHT, new Point2D.Double(x3, y2),
                        true, new Cursor(Cursor.E_RESIZE_CURSOR), null));
                hdl.add(new Handle(BOTTOM_CENTER, new Point2D.Double(x2, y3),
                        true, new Cursor(Cursor.S_RESIZE_CURSOR), null));
            }
        }
        // Initialize table
        Handle[] hds = hdl.toArray(new Handle[0]);

        group = new HandleGroup(hds, false, false, false,
                null, null);

        // The dragger for the bounding box
        this.dragger = new ResizeBoxDragger();

        // Enable the snap handler
        this.snapEnabled = true;
    }

    /**
     * Enable or disable the snapping handler
     *
     * @param snap True to enable.
     */
    public final void setSnap(boolean snap) {
        this.snapEnabled = snap;
    }

    @Override
    public final HandleGroup[] getHandleGroups() {
        return new HandleGroup[]{this.group};
    }

    @Override
    public final boolean pressed(HandleEvent[] events) {
        // Need only one event
        if (events.length != 1) {
            return false;
        }
        HandleEvent event = events[0];

        // Check properties
        if (event.getHandle() != null && event.getGroup() == group) {
            // The dragger for the bounding box
            this.dragger.setColor(event.getManager().getInteractiveColor());
            // The drag starts from the raw press point. Only the release point is snapped.
            this.dragger.begin(
                    event.getComponent(),
                    event.getBox(),
                    event.getGroup(),
                    event.getHandle(),
                    event.getX(),
                    event.getY(),
                    this.proportional);
            // Consumed
            return true;
        }
        return false;

    }

    @Override
    public final void dragged(HandleEvent[] events) {
        // Need only one
        if (events.length != 1) {
            return;
        }
        HandleEvent event = events[0];
        // Check handle
        if (event.getHandle() != null && event.getGroup() == group) {
            // The dragger for the bounding box
            this.dragger.dragTo(event.getX(),
                    event.getY(), event.isControlDown(), // Enable ortho move
                    event.isShiftDown()); // Enable contrary move
        }
    }

    @Override
    public final void released(HandleEvent[] events) {
        // Need only one
        if (events.length != 1) {
            return;
        }
        HandleEvent event = events[0];
        // Check handle
        if (event.getHandle() != null && event.getGroup() == this.group) {
            // Stop dragging
            this.dragger.hidePreview();

            // Snap the points
            Point2D.Double pt = new Point2D.Double(event.getX(), event.getY());
            if (this.snapEnabled) {
                Coord2dDouble p1m = event.getManager().getTransformManager().toSystem2D(pt);
                Coordinate p1ms = event.getManager().getSnapManager().findSnap(p1m, null);
                // Identity test: any instance other than the one passed in counts as a snap
                // result.
                if (p1ms != p1m) {
                    pt = event.getManager().getTransformManager().toComponent(p1ms);
                }
            }

            // The dragger for the bounding box
            Rectangle2D.Double gbox = this.dragger.getResizedRect(
                    pt.x, pt.y, event.isControlDown(), // Ortho move
                    event.isShiftDown());// Contrary move

            // Notify listener
            this.listener.resized(event, gbox, originalBox);
            // Recomputes handle boxes
            event.getManager().resetHandleBoxes();
            // Repaint
            event.getManager().getComponent().repaint();
        }
    }
}
