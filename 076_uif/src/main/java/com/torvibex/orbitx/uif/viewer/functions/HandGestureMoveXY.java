package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.animation.Animator;
import com.torvibex.tool.animation.MotionCache;
import com.torvibex.tool.animation.StandardEasing;
import com.torvibex.tool.mouse.HandDrag;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;

import java.awt.geom.Point2D;

/**
 * Move the view using pan and tilt or horizontal plane.
 */
public final class HandGestureMoveXY extends HandDrag  {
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
     * The display view definition used during dragging.
     */
    private ViewDefinition viewDefinition;

    /**
     * The picked up point.
     */
    private OPoint3D pickPoint;

    /**
     * A model of the camera position motion.
     */
    private MotionCache positionCache;

    /**
     * A model of the camera touch motion.
     */
    private MotionCache touchCache;

    /**
     * The actuator that moves the camera's position.
     */
    private MapViewerActuator actuator;

    /**
     * Creates a new HandGestureMoveXY.
     * @param parentViewer The parent viewer.
     * @param viewportFunction The parent viewport function.
     */
    public HandGestureMoveXY(MapViewer parentViewer, ViewportFunction viewportFunction) {
        this.viewer = parentViewer;
        this.viewportFunction = viewportFunction;
        this.positionCache = new MotionCache();
        this.touchCache = new MotionCache();
        this.actuator = new MapViewerActuator(parentViewer);
    }

    /**
     * Names the gesture.
     * @return The gesture name.
     */
    public final String getName() {
        return "HandMoveXY";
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
        return 1;
    }

    /**
     * Called when the gesture is interrupted by a competing gesture.
     */
    public final void abort() {
        this.anchorTouch = null;
        this.projection = null;
        this.viewDefinition = null;
        this.pickPoint = null;
    }

    /**
     * Called when a surface is pressed. Normally the implementation
     * will test if the gesture may be initiated at the specified surface location
     * and return true or false.
     * @param event The touch event.
     * @return True if the gesture wants to control the event; false if not.
     */
    public final boolean acceptsPress(FTouchEvent event) {
        return true;
    }

    /**
     * Called when the surface pressed.
     * @param event The touch event.
     */
    public final void surfacePressed(FTouchEvent event) {
        // Disables ongoing animations.
        String actuatorOID = MapViewerActuator.generateTweenObjectId(viewer);
        // Stops an inertial tween left by an earlier release so it does not fight the new drag. It
        // uses the same id that surfaceReleased tweens with.
        Animator.getInstance().stop(actuatorOID);
        
        this.anchorTouch = null;
        this.projection = null;
        this.viewDefinition = null;

        // Anything other than one touch leaves projection null, so dragging and releasing do
        // nothing.
        if (event.getTouches().size() != 1) {
            return;
        }

        // Creates the new view projection.
        this.projection = this.viewer.getViewComponent().getDisplayViewProjection();

        // Finds the pickup point.
        FTouch p = event.getTouches().get(0);
        int x = p.getX();
        int y = p.getY();
        // pickPoint is null when the touch hits nothing. surfaceDragged then ignores the drag.
        this.pickPoint = this.viewer.getViewCursor().calculateAPosition(x, y);

        // Clears the inertial motion...
        this.positionCache.clear();
        this.touchCache.clear();

        // Accelerates the rendering.
        this.viewer.getViewComponent().setFastRender(true);
    }

    /**
     * Called when the surface is dragged.
     * @param event The touch event.
     */
    public final void surfaceDragged(FTouchEvent event) {
        if (this.projection == null) {
            return;
        }

        if (this.pickPoint == null) {
            return;
        }

        if (this.anchorTouch == null) {
            // The anchor is the first drag touch, so movement is measured from there.
            this.anchorTouch = event.getTouches().get(0);
        }

        FTouch f = event.getTouches().get(0);
        int x0 = this.anchorTouch.getX();
        int y0 = this.anchorTouch.getY();
        int x1 = f.getX();
        int y1 = f.getY();

        // In free perspective mode, drags along the horizontal plane through
        // the pickup point.
        if (this.viewer.isFreeMoving() && this.viewer.isPerspectiveProjection()) {
            // Finally detects the pickup plane.
            OPlane3D plane = OPlane3D.create(this.pickPoint, OPoint3D.UNIT_Z);

            // Detects the pickup position at (x0, y0).
            OLine3D line = OLine3D.create();
            // Each touch ray is cut with the horizontal plane (normal UNIT_Z) through the pickup
            // point.
            this.projection.pixelToWorld(x0, y0, line);
            OPoint3D p0 = line.getPoint(plane.getLineIntersectionParameter(line));

            // Detects the position at (x1, y1).
            OLine3D line1 = OLine3D.create();
            this.projection.pixelToWorld(x1, y1, line1);
            OPoint3D p1 = line1.getPoint(plane.getLineIntersectionParameter(line1));

            // Finally, moves from p1 to p0...
            OPoint3D delta = p1.subtract(p0);
            // The origin comes from the press-time projection, so tLPoint = origin - (p1 - p0). If
            // p1 lies 10 units east of p0, the camera moves 10 units west and the picked ground
            // stays under the finger.
            OPoint3D tLPoint = this.projection.getOrigin().copy(true);
            tLPoint._subtract(delta);

            // Adds the samples to the motion models.
            this.positionCache.add(tLPoint.getX(), tLPoint.getY());
            // The camera position is sampled in world units and the finger in pixels. One gives
            // the throw distance, the other the release speed.
            this.touchCache.add(f.getX(), f.getY());

            // Moves to the target point directly.
            this.viewer.setViewPosition(null, tLPoint, true);
        } else {
            // Otherwise uses the planar movement.
            GestureMoveXY.moveTo(viewer, projection,
                    x0, y0, x1, y1, false, false);
        }
    }

    /**
     * Called when the surface is released.
     * @param event The touch event.
     */
    public final void surfaceReleased(FTouchEvent event) {
        // A rejected press leaves projection null; nothing to finish.
        if (this.projection == null) {
            return;
        }

        if (this.viewer.isFreeMoving() && this.viewer.isPerspectiveProjection()) {
            // Obtains the velocity from the position cache.
            Point2D.Double position = positionCache.getVelocity();

            // Obtains the velocity from the touch cache.
            Point2D.Double velocity = touchCache.getVelocity();
            double vDistance = 0.0;
            if (velocity != null) {
                // Finger speed scaled by 1000 and divided by DPI. For example a velocity of (0.3,
                // 0.4) at 100 DPI gives 500 / 100 = 5.0.
                OPoint2D vec = new OPoint2D(velocity.getX() * 1000.0, velocity.getY() * 1000.0, false);
                vDistance = vec.getLength() / this.viewer.getScreenDPI();
            }

            // Starts an inertial animation when the release is fast enough.
            if ((velocity != null) && (position != null)) {
                // The test is strict; releases at or below 0.2 fall through to full-quality
                // rendering with no inertia.
                if (vDistance > 0.2) {
                    double vX = 1000.0 * position.x;
                    double vY = 1000.0 * position.y;

                    // Duration of the animation in milliseconds.
                    double t = 1000.0;

                    // The throw distance is a quarter of the scaled camera velocity; for example
                    // vX = 400 ends the tween 100 units further along x.
                    double accelerationX = vX / 4.0;
                    double accelerationY = vY / 4.0;

                    // Evaluates the ending position.
                    double x0 = this.viewer.getViewPosition().getX();
                    double y0 = this.viewer.getViewPosition().getY();

                    String  actuatorOID = MapViewerActuator.generateTweenObjectId(viewer);
                    String []attributes = { "x", "y" };
                    double []values0    = { this.viewer.getViewPosition().getX(), this.viewer.getViewPosition().getY() };
                    double []values1    = { x0 + accelerationX, y0 + accelerationY };
                    // Tweens x and y from the current position over t = 1000 with exponential-out
                    // easing. The actuator applies the values to the viewer.
                    Animator.getInstance().tween(actuatorOID, attributes, values0, values1, t, StandardEasing.exponentialOut, actuator);

                    // Returns before fast rendering is switched off.
                    return;
                }
            }
        }

        // Returns to full quality rendering.
        this.viewer.getViewComponent().setFastRender(false);
        this.viewer.getViewComponent().render(true);
    }
}
