package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.util.MouseContentDragger;
import com.torvibex.orbitx.uif.viewport.TransformManager;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * Operation implementation for rotate boxes.
 */
public final class RotateBoxOperation implements HandleOperation, MouseContentDragger.ContentRenderer {
    /** Listener for rotate box drag. */
    public interface Listener {
        /**
         * A box was rotated.
         * 
         * @param event   Last event from the interaction
         * @param center  Rotation center
         * @param radians Rotation in radians
         */
        public void rotated(HandleEvent event, Point2D.Double center, double radians);
    }

    /** Attribute key for the rotation center; store a Point2D in system coordinates. */
    public static final String ROTATION_CENTER = "ROTATE_BOX_CENTER";

    /** Bounding box of the content. */
    private Rectangle2D.Double bounds;

    /** Listener for rotate drag events. */
    private Listener listener;

    /** Transformation manager for this operation. */
    private TransformManager transformManager;

    /** Attributes of the screen box being modified. */
    private Map<String, Object> attributes;

    /** Handle group for this operation. */
    private HandleGroup handleGroup;

    /** Dragger for rotate boxes. */
    private RotateBoxDragger dragger;

    /** Dragger for box content. */
    private MouseContentDragger contentDragger;

    /** Last event received. */
    private HandleEvent lastEvent;

    /**
     * Creates a new operation for rotating the content.
     * 
     * @param bounds           Content bounds
     * @param listener         Listener for rotate box drag
     * @param displayedCenter  Center used when no center is stored in the attributes; if null, the
     *                         center of the bounds
     * @param canMove          Whether the center handle can be moved
     * @param transformManager Transformation manager for overlay to system axis
     * @param attributes       Map used to store the rotation center
     */
    public RotateBoxOperation(final Rectangle2D.Double bounds, final Listener listener,
            final Point2D.Double displayedCenter, final boolean canMove,
            final TransformManager transformManager, final Map<String, Object> attributes) {
        // The bounds are kept as given; pressed and released read them again for the
        // shift-centered drag.
        this.bounds = bounds;
        this.listener = listener;
        this.transformManager = transformManager;
        this.attributes = attributes;

        // Create a single rotate handle in the center
        Point2D.Double center = displayedCenter;
        if (center == null) {
            // With no displayed center, the center of the bounds is used. For example, bounds
            // x=10, y=20, w=100, h=40 give (60, 40).
            center = new Point2D.Double(bounds.x + (bounds.width * 0.5d), bounds.y + (bounds.height * 0.5d));
        }
        // A stored center is in system coordinates and is converted to component coordinates here.
        // A stored value that is not a Point2D.Double fails this cast.
        Point2D.Double attributeCenter = (Point2D.Double) attributes.get(RotateBoxOperation.ROTATION_CENTER);
        if (attributeCenter != null) {
            attributeCenter = this.transformManager.toComponent(attributeCenter);
        }
        // A stored center takes priority over both displayedCenter and the bounds center.
        if (attributeCenter != null) {
            center = attributeCenter;
        }

        // The operation has exactly one handle. pressed() relies on this when it reads
        // getHandles()[0].
        final Handle[] handles = { new Handle(ROTATION_CENTER, center, canMove, null, null) };
        this.handleGroup = new HandleGroup(handles, false, false, false, null, null);

        // New dragger
        this.dragger = new RotateBoxDragger();
        this.contentDragger = new MouseContentDragger();
    }

    /** Returns a group of handles for this operation. */
    @Override
    public final HandleGroup[] getHandleGroups() {
        return new HandleGroup[] { this.handleGroup };
    }

    /** User pressed on a handle. */
    @Override
    public final boolean pressed(final HandleEvent[] events) {
        // A press on the center handle starts moving the center. A press with no group starts a
        // rotation. Presses with several events are not handled.
        if (events.length == 1 && events[0].getHandle() != null && events[0].getGroup() == this.handleGroup) {
            // User pressed on the handle
            this.lastEvent = events[0];
            if (this.lastEvent.isShiftDown()) {
                // Begin drag about the center
                final int cx = (int) (this.bounds.x + (this.bounds.width * 0.5d));
                final int cy = (int) (this.bounds.y + (this.bounds.height * 0.5d));
                this.contentDragger.start(this.lastEvent.getComponent(), this, cx, cy, this.lastEvent.isControlDown(),
                        this.lastEvent.isShiftDown());
            } else {
                // Begin drag where the user clicked
                this.contentDragger.start(this.lastEvent.getComponent(), this, this.lastEvent.getX(),
                        this.lastEvent.getY(), this.lastEvent.isControlDown(), this.lastEvent.isShiftDown());
            }
            return true;
        } else if (events.length == 1 && events[0].getGroup() == null) {
            // User must have pressed on a box
            this.lastEvent = events[0];

            // Find center handle
            final Handle handle = this.handleGroup.getHandles()[0];

            // Begin rotate drag
            this.dragger.setColor(this.lastEvent.getManager().getInteractiveColor());
            // The rotation starts from the snapped point, rounded to whole pixels, so that it
            // matches the snapped point used on release.
            Point2D.Double drawPoint = RotateBoxOperation.getSnappedPoint(this.lastEvent);
            this.dragger.begin(this.lastEvent.getComponent(), this.lastEvent.getBox(), handle, (int) Math.round(drawPoint
                    .getX()), (int) Math.round(drawPoint.getY()));
            return true;
        } else {
            return false;
        }
    }

    /** User dragged. */
    @Override
    public final void dragged(final HandleEvent[] events) {
        // Drags are routed the same way as presses. Events from any other group are ignored.
        if (events.length == 1 && events[0].getGroup() == this.handleGroup) {
            // User dragged the rotation handle
            this.lastEvent = events[0];
            this.contentDragger.render(this.lastEvent.getX(), this.lastEvent.getY(), this.lastEvent.isControlDown(),
                    this.lastEvent.isShiftDown());
        } else if (events.length == 1 && events[0].getGroup() == null) {
            // User dragged to rotate a box
            this.lastEvent = events[0];
            this.dragger.dragTo(this.lastEvent.getX(), this.lastEvent.getY());
        }
    }

    /** User released from dragging. */
    @Override
    public final void released(final HandleEvent[] events) {
        if (events.length == 1 && events[0].getGroup() == this.handleGroup) {
            // User released the rotation handle
            this.lastEvent = events[0];

            this.contentDragger.stop(this.lastEvent.isControlDown(), this.lastEvent.isShiftDown());

            // Finish drag operation
            Point2D.Double center;
            // With shift held, the center goes back to the unrounded bounds center instead of the
            // drag position.
            if (this.lastEvent.isShiftDown()) {
                // Use center
                final double cx = this.bounds.x + (this.bounds.width * 0.5d);
                final double cy = this.bounds.y + (this.bounds.height * 0.5d);
                center = new Point2D.Double(cx, cy);
            } else {
                // Use drag position
                center = RotateBoxOperation.getSnappedPoint(this.lastEvent);
            }

            // Store the new center
            this.lastEvent.getHandle().getLocation().x = center.x;
            // The handle location is changed in place, so later renders draw the new center.
            this.lastEvent.getHandle().getLocation().y = center.y;
            // The center is stored in system coordinates, the same form the constructor converts
            // back when it reads the attribute.
            final Point2D.Double centerSystem = this.transformManager.toSystem(center.x, center.y);
            this.attributes.put(RotateBoxOperation.ROTATION_CENTER, centerSystem);

            this.lastEvent.getManager().getComponent().repaint();
        } else if (events.length == 1 && events[0].getGroup() == null) {
            // User released from rotating a box; get current position
            this.lastEvent = events[0];

            // Get rotation
            this.dragger.hidePreview();
            final Point2D.Double drawPoint = RotateBoxOperation.getSnappedPoint(this.lastEvent);
            // The rotation is measured to the snapped release point, matching the snapped start
            // point in pressed().
            final double radians = this.dragger.getRotationDelta(drawPoint.x, drawPoint.y);

            // Apply event
            final Point2D.Double center = this.dragger.getCenter();
            // The listener gets the center the dragger rotated about, which is the handle passed
            // to begin().
            this.listener.rotated(this.lastEvent, center, radians);

            // Erase old alignment
            this.lastEvent.getManager().resetHandleBoxes();
            this.lastEvent.getManager().getComponent().repaint();
        }
    }

    /** Draw the rotated content. */
    @Override
    public final void drawDragContent(final Graphics2D g, final int newX, final int newY, final boolean control,
            final boolean shift) {
        // Uses lastEvent from pressed/dragged. The content drag only starts from a press on the
        // handle, so getHandle() is the center handle here.
        g.setColor(this.lastEvent.getManager().getInteractiveColor());
        this.lastEvent.getHandle().render(g);
    }

    /**
     * Gets a point from the specified event, snapped to the object.
     * 
     * @param event Event with the original point.
     * @return The snapped point.
     */
    private static Point2D.Double getSnappedPoint(final HandleEvent event) {
        Point2D.Double position = new Point2D.Double(event.getX(), event.getY());

        // Get the point under the mouse; first try to snap to the snap manager
        final Coord2dDouble coordinate = event.getManager().getTransformManager().toSystem2D(position);
        final Coordinate snapped = event.getManager().getSnapManager().findSnap(coordinate, null);
        // This is a reference comparison. If findSnap returns the query instance itself, that
        // counts as no snap and the raw mouse position is kept.
        if (snapped != coordinate) {
            position = event.getManager().getTransformManager().toComponent(snapped);
        }

        return position;
    }
}
