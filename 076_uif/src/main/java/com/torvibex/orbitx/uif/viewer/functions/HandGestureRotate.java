package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.animation.MotionCache;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.HandDrag;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;
import com.torvibex.tool.mouse.touch.FTouchList;

import java.awt.geom.Point2D;

/**
 * Two finger Tilt and Roll touch activity.
 */
public final class HandGestureRotate extends HandDrag {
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
     * An absolute reference anchor center.
     */
    private OPoint2D anchorCenter;

    /**
     * The projection used while dragging.
     */
    private ViewProjection projection;

    /**
     * A motion model of the first touch.
     */
    private MotionCache firstCache;

    /**
     * A motion model of the second touch.
     */
    private MotionCache secondCache;

    /**
     * The pickup point.
     */
    private OPoint3D pickPoint;

    /**
     * Creates a new HandGestureRotate.
     * @param parentViewer The parent viewer.
     * @param viewportFunction The parent viewport function.
     */
    public HandGestureRotate(MapViewer parentViewer, ViewportFunction viewportFunction) {
        this.viewer = parentViewer;
        this.viewportFunction = viewportFunction;
        this.firstCache = new MotionCache();
        // The minimum distance is a tenth of an inch in pixels, for example 16 px at 160 DPI. Both
        // caches are set up the same way.
        this.firstCache.setMinimumDistance(0.1 * this.viewer.getScreenDPI());
        this.firstCache.setMaxAge(300.0);
        this.secondCache = new MotionCache();
        this.secondCache.setMinimumDistance(0.1 * this.viewer.getScreenDPI());
        this.secondCache.setMaxAge(300.0);
    }

    /**
     * Names the gesture.
     * @return The gesture name.
     */
    public final String getName() {
        return "HandTilt";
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
        this.anchorCenter = null;
        this.projection = null;
        this.firstCache.clear();
        this.secondCache.clear();
    }

    /**
     * Called when a surface is pressed. Normally the implementation
     * will test if the gesture may be initiated at the specified surface location
     * and return true or false.
     * @param event The touch event.
     * @return True if the gesture wants to control the event; false if not.
     */
    public final boolean acceptsPress(FTouchEvent event) {
        if (!this.viewer.isFreeMoving()) {
            return false;
        }

        if (this.viewer.isFreeMoving2D()) {
            return false;
        }

        // Each call adds a sample to both caches. The press is rejected until both caches can
        // report a velocity.
        if (event.getTouches().size() == 2) {
            // Caches the current touch positions.
            FTouch f1 =  event.getTouches().get(0);
            FTouch f2 =  event.getTouches().get(1);
            this.firstCache.add(f1.getX(), f1.getY());
            this.secondCache.add(f2.getX(), f2.getY());
        }

        // Checks the angular diff.
        Point2D firstVelocity = this.firstCache.getVelocity();
        Point2D secondVelocity = this.secondCache.getVelocity();
        if ((firstVelocity == null) || (secondVelocity == null)) {
            return false;
        }

        // Otherwise evaluates the angle between the two directions.
        OLine2D firstRay = OLine2D.fromPoints(OPoint2D.ZERO, new OPoint2D(firstVelocity.getX(),
                firstVelocity.getY(), false));
        OLine2D secondRay = OLine2D.fromPoints(OPoint2D.ZERO, new OPoint2D(secondVelocity.getX(),
                secondVelocity.getY(), false));

        // And, at last, compares the angle.
        double firstAngle = 180.0 / Math.PI * firstRay.getAngle();
        double secondAngle = 180.0 / Math.PI * secondRay.getAngle();

        // Normalizes the difference of the angles.
        double dA = (secondAngle - firstAngle + 180.0) % 360.0 - 180.0;
        if (dA < -180.0) {
            dA += 360.0;
        }

        // Acceptable motions have dA less then 15+/-.
        if (Math.abs(dA) < 15.0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Helper method that evaluates the center.
     * @param touchList A touch list.
     * @return The center.
     */
    public final OPoint2D getCenter(FTouchList touchList) {
        // Returns null unless there are exactly two touches.
        if (touchList.size() != 2) {
            return null;
        }

        FTouch f1 =  touchList.get(0);
        FTouch f2 =  touchList.get(1);
        // Integer halves of the summed pixel coordinates, so touches at x 101 and 200 give a
        // center x of 150.
        return new OPoint2D((f1.getX() + f2.getX()) / 2,
                (f1.getY() + f2.getY()) / 2, false);
    }

    /**
     * Called when a surface was pressed.
     * @param event The touch event.
     */
    public final void surfacePressed(FTouchEvent event) {
        // Creates the new view projection.
        this.anchorCenter = null;
        this.projection = null;

        if (event.getTouches().size() != 2) {
            return;
        }

        this.projection = this.viewer.getViewComponent().getDisplayViewProjection();

        // Detects the pick point.
        OPoint2D center = this.getCenter(event.getTouches());
        // pickPoint is null when the center hits nothing. surfaceDragged then does not rotate.
        this.pickPoint = this.viewer.getViewCursor().calculateAPosition(
                (int)center.getX(), (int)center.getY());
        Message.print("HandGestureTilt","Pickup point is " + this.pickPoint);

        this.viewer.getViewComponent().setFastRender(true);
    }

    /**
     * Called when a surface is released.
     * @param event The touch event.
     */
    public final void surfaceReleased(FTouchEvent event) {
        if (this.projection == null) {
            return;
        }
        this.viewer.getViewComponent().setFastRender(false);
        this.viewer.getViewComponent().render(true);
    }

    /**
     * Called when a surface is dragged.
     * @param event The touch event.
     */
    public final void surfaceDragged(FTouchEvent event) {
        if (this.projection == null) {
            return;
        }

        if (this.anchorCenter == null) {
            // The anchor center is taken at the first drag event.
            this.anchorCenter = this.getCenter(event.getTouches());
        }

        OPoint2D center = this.getCenter(event.getTouches());

        if (pickPoint != null) {
            // Degrees of rotation per inch of finger motion.
            double dX = 45.0;
            double dY = 45.0;

            // Rotates in the right direction.
            double azimuth = -(center.getX() - this.anchorCenter.getX()) *
                    (dX / this.viewer.getScreenDPI());
            double pitch = -(center.getY() - this.anchorCenter.getY()) *
                    (dY / this.viewer.getScreenDPI());
          
            // Rotation always starts from the press-time projection, so the angles are absolute
            // from the anchor and do not accumulate.
            ViewProjection tProjection = GestureRotate.rotateAroundPoint(this.pickPoint,
                    this.projection, azimuth, pitch);

            // Moves to the rotated projection's position and angles.
            this.viewer.setViewPositionAndAngles(tProjection.getCRS(),
                    tProjection.getOrigin(),
                    tProjection.getPan(),
                    tProjection.getTilt(),
                    tProjection.getRoll(),
                    0.0,
                    true);
        }
    }
}
