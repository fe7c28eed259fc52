package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.HandDrag;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;

/**
 * Pan to move over earth at the same altitude.
 */
public final class HandGestureMoveParallel extends HandDrag {
    /**
     * If the finger distance is less than TWO_TOUCHING_FINGERS_DISTANCE, we
     * consider the fingers to be touching each other.
     */
    public static final double TWO_TOUCHING_FINGERS_DISTANCE = 80.0;

    /**
     * The viewer associated with this gesture.
     */
    private MapViewer viewer;

    /**
     * The viewport function associated with this gesture.
     */
    private ViewportFunction viewportFunction;

    /* *****************************************
     * State variables.
     * This part may be deleted after a gesture.
     ******************************************** */
    /**
     * An absolute reference touch.
     */
    private FTouch anchorTouch;

    /**
     * The projection used while dragging.
     */
    private ViewProjection projection;

    /**
     * The distance between the view origin and the pickup point.
     */
    private double focusDistance;

    /**
     * A frame count set when the gesture starts.
     */
    private int renderFrames;







    /**
     * Creates a new HandGestureMoveParallel,
     * @param parentViewer The parent viewer.
     * @param viewportFunction The parent viewport function.
     */
    public HandGestureMoveParallel(MapViewer parentViewer, ViewportFunction viewportFunction) {
        this.viewer = parentViewer;
        this.viewportFunction = viewportFunction;
        


        this.anchorTouch = null;
        this.projection = null;
        this.focusDistance = 0.0;
        this.renderFrames = 0;
    }

    /**
     * Names the gesture.
     * @return The gesture name.
     */
    public final String getName() {
        return "HandMoveParallel";
    }

    /**
     * Used to determine if a gesture mode is active.
     * @return True if the gesture mode is active; false if not active.
     */
    public final boolean isActive() {
        return true;
    }

    /**
     * Used to determine if the gesture mode is controlled with one or two
     * fingers. The values 1 and 2 are supported.
     * @return The number 1 or 2.
     */
    public final int getTouchCount() {
        return 2;
    }

    /**
     * Called when the gesture is interrupted by a competing gesture.
     */
    public final void abort() {
        this.anchorTouch = null;
        this.projection = null;
        this.focusDistance = 0.0;
        this.renderFrames = 0;
    }

    /**
     * Called when a surface is pressed. Normally the implementation
     * will test if the gesture may be initiated at the specified surface location
     * and return true or false.
     * @param event The touch event.
     * @return True if the gesture wants to control the event; false if not.
     */
    public final boolean acceptsPress(FTouchEvent event) {
        // First doom the obvious...
        if (event.getTouches().size() != 2) {
            return false;
        }

        // Only accepts two fingers that touch each other.
        FTouch f1 = event.getTouches().get(0);
        FTouch f2 = event.getTouches().get(1);
        // Pixel distance between the two fingers; for example fingers 60 px apart pass, and
        // fingers 80 px apart do not.
        double fDistance = f1.getPosition().distance(f2.getPosition());
        Message.print("HandGestureMoveParallel",
                "The two-finger distance is " + fDistance + ", threshold " +
                TWO_TOUCHING_FINGERS_DISTANCE);

        // The comparison is strict, so a distance of exactly 80.0 is rejected.
        if (fDistance >= TWO_TOUCHING_FINGERS_DISTANCE) {
            return false;
        }

        // Instead enable movement in surface...        
        if (this.viewer.isFreeMoving()) {
            return true;
        }

        return false;
    }

    /**
     * Called when the surface pressed.
     * @param event The touch event.
     */
    public final void surfacePressed(FTouchEvent event) {
        // Creates the new view projection.
        this.anchorTouch = null;
        // Both are cleared first so that a press without exactly two touches leaves projection
        // null and surfaceDragged does nothing.
        this.projection = null;

        if (event.getTouches().size() != 2) {
            return;
        }

        // All drag offsets are measured against this press-time projection and its origin, so each
        // drag event sets an absolute position instead of adding to the last one.
        this.projection = this.viewer.getViewComponent().getDisplayViewProjection();

        // Get the pickup point under the first finger.
        if (this.viewer.isFreeMoving()) {
            FTouch f =  event.getTouches().get(0);
            int x = f.getX();
            int y = f.getY();
            OPoint3D pickPoint = this.viewer.getViewCursor().
                    calculateAPosition(x, y);

            if (pickPoint == null) {
                // Missed the target, tries the center of the screen.
                int x1 = Numbers.divInt(this.projection.getRaster().getWidth(), 2);
                int y1 = Numbers.divInt(this.projection.getRaster().getHeight(), 2);
                pickPoint = this.viewer.getViewCursor().calculateAPosition(x1, y1);
            }

            // If both picks miss, a focus distance of 50.0 is used.
            this.focusDistance = (pickPoint == null) ? 50.0 :
                pickPoint.getDistance(this.projection.getOrigin());

            Message.print("HandGestureMoveParallel","The focus distance is " +
                    this.focusDistance);
        }

        this.renderFrames = 5;
        this.viewer.getViewComponent().setFastRender(true);              
        Message.print("HandGestureMoveParallel","Started HandGestureMoveParallel");
    }

    /**
     * Called when the surface released.
     * @param event The touch event.
     */
    public final void surfaceReleased(FTouchEvent event) {
        // Turns off the fast rendering set in surfacePressed and forces a full redraw.
        this.viewer.getViewComponent().setFastRender(false);
        this.viewer.getViewComponent().render(true);
    }

    /**
     * Called when the surface is dragged.
     * @param event The touch event.
     */
    public final void surfaceDragged(FTouchEvent event) {
        if (this.projection == null) {
            return;
        }

        if (this.anchorTouch == null) {
            // The anchor is the first drag touch, not the press touch, so motion counts from the
            // first drag event.
            this.anchorTouch = event.getTouches().get(0);
        }

        FTouch f = event.getTouches().get(0);
        double x0 = this.anchorTouch.getX();
        double y0 = this.anchorTouch.getY();
        double x1 = f.getX();
        double y1 = f.getY();

        // Finally evaluate the projection of the screen directions in the
        // target view.
        OPoint3D directionX = new OPoint3D(1, 0, 0, true);
        // The view-space unit X vector is mapped to world space. Subtracting the origin and
        // normalising gives the world direction of screen X.
        this.projection.viewToWorld(directionX, directionX);
        directionX._subtract(this.projection.getOrigin());
        directionX._setLength(1.0);

        OPoint3D directionY = new OPoint3D(0, 1, 0, true);
        this.projection.viewToWorld(directionY, directionY);
        directionY._subtract(this.projection.getOrigin());
        directionY._setLength(1.0);

        // Moves the view origin by the distance in pixels rotated to the
        // view's display directions, scaled by the focus distance.
        double dX = 2.0 * this.focusDistance / this.projection.getWidth();

        OPoint3D tLPoint = OPoint3D.create();
        tLPoint._add(this.projection.getOrigin());
        // Only the X offset is negated. Flipping either sign reverses that axis of the drag.
        tLPoint._addScaled(directionX, -dX * (x1 - x0));
        tLPoint._addScaled(directionY, dX * (y1 - y0));

        this.viewer.setViewPosition(null, tLPoint, true);
    }
}
