package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseWheelRoll;

import java.awt.event.MouseWheelEvent;

/**
 * This Gesture managed zoom with the mouse roll.
 *
 */
final class GestureZoom extends MouseWheelRoll{
    /**
     * Reference to the Viewer
     */
    private Viewer viewer;
    /**
     * Reference to the ViewerFunction
     */
    private ViewportFunction viewportFunction;

    /**
     * Constructor
     * @param viewer Reference to the Viewer
     * @param viewportFunction Reference to the ViewerFunction
     */
    GestureZoom(final Viewer viewer, final ViewportFunction viewportFunction) {
        this.viewer=viewer;
        this.viewportFunction=viewportFunction;
    }

    /**
     * Get the name of this Gesture
     * @return Name of this Gesture
     */
    @Override
    public final String getName() {
        return "Zoom";
    }

    /**
     * Check if this Gesture is active
     * @return True
     */
    @Override
    public final boolean isActive() {
        return true;
    }

    /**
     * Zoom event method executed when you roll the mouse over the viewer.
     */
    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {
        // Wheel events with CTRL or SHIFT are left untouched.
        if (e.isControlDown()) {
            return;
        }
        if (e.isShiftDown()) {
            return;
        }

        int notches = e.getWheelRotation();
        if (notches == 0) {
            return;
        }

        // Example: 3 notches give 1.3. Positive notches use 1/1.3, about 0.77, which shrinks the
        // pixel size. Inverse zoom swaps the two directions.
        double coeff = 1 + Math.abs(notches) / 10.0;
        if (notches > 0) {
            coeff = 1f / coeff;
        }
        if (viewer.isInverseZoom()) {
            coeff = 1f / coeff;
        }

        // Get view information
        ViewProjection vp = viewer.getViewComponent().getDisplayViewProjection();
        // Assumes a parallel view; the cast fails for other rasters.
        double pxSize = ((ViewRasterParallel) vp.getRaster()).getPixelSize();

        double newPxSize = coeff * pxSize;

        // This shift keeps the world point under the cursor fixed. Y is negated because screen Y
        // grows downward. Example: pixel size 1 becoming 0.8 with the cursor 100 pixels right of
        // center moves 20 units in view X.
        double diffx = (pxSize - newPxSize) * (e.getX() - 0.5 * vp.getRaster().getWidth());
        double diffy = -(pxSize - newPxSize) * (e.getY() - 0.5 * vp.getRaster().getHeight());
        OPoint3D v0 = new OPoint3D(diffx, diffy, 0, true);
        vp.viewToWorld(v0, v0);

        try {
            // Pan, tilt and roll are kept; only the position and pixel size change.
            viewer.setViewPosition(null, v0,
                    viewer.getViewPan(), viewer.getViewTilt(), viewer.getViewRoll(),
                    newPxSize, true);
        } catch (Exception ee) {
            Message.printError("GestureZoom",
                    ee, "Error while zooming");
        }
    }
}
