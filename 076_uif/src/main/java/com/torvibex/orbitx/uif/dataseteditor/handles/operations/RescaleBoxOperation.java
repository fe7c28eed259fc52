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
 * Proportional rescaling of an object around a center handle. The center handle itself may be dragged to another
 * location; dragging anywhere else rescales the object around that center.
 */
public final class RescaleBoxOperation implements HandleOperation, MouseContentDragger.ContentRenderer {
    /**
     * Used both as the type of the center handle and as the property key; the stored value is in
     * system coordinates.
     */
    public static final String RESCALE_CENTER = "RESCALE_BOX_CENTER";

    /**
     * Listens to the rescale event.
     */
    public static interface Listener {

        /**
         * Proportional rescale of the object.
         *
         * @param evt    Original mouse Event.
         * @param center Center of the rescaling operation.
         * @param factor Rescale factor (ex: 0.5 when the object gets reduced by half).
         */
        void rescale(HandleEvent evt, Point2D.Double center, double factor);
    }

    private Map<String, Object> properties;

    /**
     * Bounds of the object to resize, in the original system.
     */
    private Rectangle2D.Double bounds;

    /**
     * Call-back.
     */
    private Listener listener;

    private TransformManager transformManager;

    /**
     * Handles containing object.
     */
    private HandleGroup handleGroup;

    /**
     * Dragger of the rescaling rectangle.
     */
    private RescaleBoxDragger boxDragger;

    /**
     * Dragger of the center handle being moved.
     */
    private MouseContentDragger contentDragger;

    private HandleEvent lastEvent;

    /**
     * Creates a new instance of RescaleBoxOperation.
     *
     * @param bounds           Bounding box of the object being resized.
     * @param listener         Rescale call-back.
     * @param center           Center of the rescaling. If <code>null</code> it is computed from the given bounds.
     *                         A center stored in the <code>properties</code> takes precedence over it.
     * @param moveable         Tells if the center handle is moveable.
     * @param transformManager Transformation manager of the layout.
     * @param properties       Properties associated to the object (it may contain a {@link #RESCALE_CENTER} property).
     */
    public RescaleBoxOperation(Rectangle2D.Double bounds, Listener listener, Point2D.Double center, boolean moveable,
                               TransformManager transformManager, Map<String, Object> properties)
    {
        this.bounds = bounds;
        this.listener = listener;
        this.transformManager = transformManager;
        this.properties = properties;
        // Compute center if necessary
        if (center == null) {
            // Midpoint of the bounds, e.g. x=10, width=40 gives 30.
            center = new Point2D.Double(bounds.x + bounds.width * 0.5, bounds.y + bounds.height * 0.5);
        }
        // Check coordinates into the properties
        Point2D.Double orgLoc = null;
        if (properties != null) {
            // The cast means a property of any other type throws ClassCastException here.
            orgLoc = (Point2D.Double) properties.get(RESCALE_CENTER);
        }
        if (orgLoc != null) {
            // The stored center is in system coordinates (see released), so it is turned back into
            // component coordinates. When present it wins over the center argument.
            orgLoc = transformManager.toComponent(orgLoc);
        }
        // Covers both an absent property and a null result from the conversion.
        if (orgLoc == null) {
            orgLoc = center;
        }

        // center rescale   handle
        Handle[] hds = new Handle[]{
                new Handle(RESCALE_CENTER, orgLoc, moveable, null, null),
        };
        // Non manageable - does not transform the encapsulated
        // object. The corresponding handle transforms the handle only
        handleGroup = new HandleGroup(hds, false, false, false,
                null, null);

        boxDragger = new RescaleBoxDragger();
        contentDragger = new MouseContentDragger();
    }

    @Override
    public final HandleGroup[] getHandleGroups() {
        return new HandleGroup[]{handleGroup};
    }

    // If the pressed handle is on the handle group
    // start to drag the handle, else start rescaling.

    @Override
    public final boolean pressed(HandleEvent[] events) {
        // Multi-handle events are not handled and are left unconsumed.
        if (events.length != 1) {
            return false;
        }
        HandleEvent evt = events[0];
        // If the user clicked on the center handle, start to drag it
        if (evt.getHandle() != null
                && evt.getGroup() == handleGroup) {

            // Remembered so drawDragContent can render this handle with the manager's colour while
            // it is dragged.
            this.lastEvent = evt;

            // Clicked near a handle
            if (evt.isShiftDown()) {
                // Shift key down: drag from center
                // Start from current box
                int cx = (int) (bounds.x + bounds.width * 0.5);
                // The casts truncate toward zero, e.g. 12.7 becomes 12.
                int cy = (int) (bounds.y + bounds.height * 0.5);
                contentDragger.start(evt.getComponent(), this, cx, cy,
                        evt.isControlDown(), evt.isShiftDown());
            } else {
                // Shift key up: Uses clicked handle
                Point2D.Double loc =
                        evt.getHandle().getLocation();
                contentDragger.start(evt.getComponent(), this,
                        loc.getX(), loc.getY(), evt.isControlDown(),
                        evt.isShiftDown());
            }
            // Acknowledge
            return true;
        } else if (evt.getGroup() == null) {
            // The group holds exactly one handle, the center, so index 0 is always it.
            Handle hd = handleGroup.getHandles()[0];
            // The dragger for the bounding box
            this.boxDragger.setColor(evt.getManager().getInteractiveColor());
            // The press point is snapped before the box drag starts and then truncated to int.
            Point2D.Double pt = snapPoint(evt);
            boxDragger.start(evt.getComponent(), evt.getBox(), hd,
                    (int) pt.getX(), (int) pt.getY());
            // Acknowledge
            return true;
        }
        return false;
    }

    // A handle has been dragged
    @Override
    public final void dragged(HandleEvent[] events) {
        if (events.length != 1) {
            return;
        }
        HandleEvent evt = events[0];
        // Center handle being moved
        if (evt.getGroup() == handleGroup) {
            // Refreshed on every drag so the rendered handle follows the latest event.
            this.lastEvent = evt;
            // Dragging the handle
            contentDragger.render(evt.getX(), evt.getY(),
                    evt.isControlDown(),
                    evt.isShiftDown());
        } else if (evt.getGroup() == null) {
            // Rescaling at component level
            boxDragger.resize(evt.getX(), evt.getY());
        }
    }

    // The dragged point has been released
    @Override
    public final void released(HandleEvent[] events) {
        if (events.length != 1) {
            return;
        }
        HandleEvent evt = events[0];

        // Handle drag
        if (evt.getGroup() == handleGroup) {
            this.lastEvent = evt;

            // Dragging the handle
            contentDragger.stop(evt.isControlDown(), evt.isShiftDown());

            // Snap on object and shift
            Point2D.Double pt;
            // Shift resets the center to the middle of the bounds and skips snapping.
            if (evt.isShiftDown()) {
                double cx = bounds.x + bounds.width * 0.5;
                double cy = bounds.y + bounds.height * 0.5;
                pt = new Point2D.Double(cx, cy);
            } else {
                pt = snapPoint(evt);
            }

            // Actually readjust the handle
            evt.getHandle().getLocation().x = pt.x;
            evt.getHandle().getLocation().y = pt.y;

            // Save the reference location if necessary.
            Point2D.Double loc =
                    transformManager.toSystem(pt.x, pt.y);
            // Without properties the moved center is not kept; a new instance falls back to the
            // center argument.
            if (properties != null) {
                properties.put(RESCALE_CENTER, loc);
            }
            evt.getManager().getComponent().repaint();
        }
        // Object being rescaled
        else if (evt.getGroup() == null) {
            // Stop dragging
            boxDragger.clearPreview();
            // Snap to points
            Point2D.Double pt = snapPoint(evt);

            // Fire a rescaling
            Point2D.Double center = this.boxDragger.getOrigin();
            double coeff = this.boxDragger.computeScale((int) pt.getX(), (int) pt.getY());
            this.listener.rescale(evt, center, coeff);

            // Repaint
            evt.getManager().getComponent().repaint();
        }
    }

    /**
     * Draws the temporary handle while the handle is dragged.
     *
     * @param graphics    Graphics out.
     * @param x           X-Translation
     * @param y           Y-Translation
     * @param controlDown Value of the control key
     * @param shiftDown   Value of the Shift key.
     */
    @Override
    public final void drawDragContent(Graphics2D graphics, int x, int y, boolean controlDown,
                                      boolean shiftDown)
    {
        // Relies on lastEvent, which only a press on the center handle sets before the dragger
        // calls this.
        graphics.setColor(lastEvent.getManager().getInteractiveColor());
        lastEvent.getHandle().render(graphics);
    }

    /**
     * Returns component coordinates. The handle's own location is passed to the snap manager,
     * unless shift is down or there is no handle.
     */
    private static Point2D.Double snapPoint(HandleEvent evt) {
        // Compute handle coordinates in system here.
        Coord2dDouble includeInSnap = null;
        if (evt.getHandle() != null && !evt.isShiftDown()) {
            Point2D.Double loc = evt.getHandle().getLocation();
            includeInSnap = evt.getManager().getTransformManager().
                    toSystem2D(loc);
        }

        // Snap
        Point2D.Double pt = new Point2D.Double(evt.getX(), evt.getY());
        Coord2dDouble syspt = evt.getManager().getTransformManager().
                toSystem2D(pt);
        Coordinate newpt =
                evt.getManager().getSnapManager().findSnap(syspt, includeInSnap);
        // Identity test: any instance other than the one passed in counts as a snap result.
        if (newpt != syspt) {
            pt = evt.getManager().getTransformManager().
                    toComponent(newpt);
        }
        return pt;
    }
}
