/*
 * Rotates a free-moving view about a picked world point by the change in the angle of the line
 * between two fingers. On its first two-finger call, acceptsPress records the starting finger
 * positions and returns false. Later calls feed one motion cache per finger and accept only when
 * each moving finger travels roughly perpendicular to the starting line, and, when both move, to
 * opposite sides of it. surfacePressed stores the start projection, the pick point under the
 * finger midpoint and the start angle. surfaceDragged rotates from that fixed state, and abort
 * clears the recorded positions and caches so the next gesture starts fresh.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.animation.Animator;
import com.torvibex.tool.animation.MotionCache;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.HandDrag;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;
import com.torvibex.tool.mouse.touch.FTouchList;

import java.awt.geom.Point2D;

public final class HandGestureRotateFree  extends HandDrag {

    private MapViewer mapViewer;
    @SuppressWarnings("FieldCanBeLocal")
    private ViewportFunction viewportFunction;
    @SuppressWarnings("FieldCanBeLocal")
    private FTouch firstTouch;
    /**
     * Projection captured at press; null means no press was handled, and surfaceDragged and
     * surfaceReleased then do nothing.
     */
    private ViewProjection startProjection;
    /**
     * World point under the finger midpoint at press, used as the rotation centre; while it is
     * null, dragging changes nothing.
     */
    private OPoint3D pickPoint;
    @SuppressWarnings("FieldCanBeLocal")
    private MotionCache motionCache;
    private MapViewerActuator actuator;
    /**
     * Per-finger motion caches, used only by acceptsPress to estimate each finger's velocity.
     */
    private MotionCache firstCache;
    private MotionCache secondCache;
    /**
     * Line angle in radians at press; each drag rotates by the current angle minus this one.
     */
    private double startAngle;
    /**
     * Finger positions from the first two-finger acceptsPress call; they define the reference
     * line, and null means not yet recorded.
     */
    private OPoint2D initialFirst, initialSecond;

    public HandGestureRotateFree(MapViewer mapViewer, ViewportFunction viewportFunction) {
        this.mapViewer = mapViewer;
        this.viewportFunction = viewportFunction;
        firstTouch = null;
        startProjection = null;
        pickPoint = null;
        startAngle = 0;
        motionCache = new MotionCache();
        actuator = new MapViewerActuator(mapViewer);
        // A fifth of an inch in pixels for this screen, e.g. 19.2 px at 96 DPI, used as the
        // minimum distance for both caches.
        final double distanceThreshold = 0.20*mapViewer.getScreenDPI();
        firstCache = new MotionCache();
        firstCache.setMinimumDistance(distanceThreshold);
        firstCache.setMaxAge(500);
        secondCache = new MotionCache();
        secondCache.setMinimumDistance(distanceThreshold);
        secondCache.setMaxAge(500);
    }

    @Override
    public String getName() {
        return "HandRotate";
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getTouchCount() {
        return 2;
    }

    @Override
    public void abort() {
        firstTouch = null;
        startProjection = null;
        pickPoint = null;
        firstCache.clear();
        secondCache.clear();
        initialFirst = null;
        initialSecond = null;
    }

    /**
     * Midpoint of exactly two touches, otherwise null; surfacePressed uses the result without a
     * null check.
     */
    public OPoint2D getCenter(FTouchList touches) {
        if(touches.size() != 2) {
            return null;
        }
        FTouch t0 = touches.get(0);
        FTouch t1 = touches.get(1);
        return new OPoint2D((t0.getX()+t1.getX())/2, (t0.getY()+t1.getY())/2, false);
    }

    /**
     * Returns the current angle of the line between the two fingers, in radians
     * @param ftl List of fingers
     * @return Angle
     */
    private static double touchAngle(FTouchList ftl) {
        FTouch t1 = ftl.get(0);
        FTouch t2 = ftl.get(1);
        OLine2D vector = OLine2D.fromXY(t1.getPosition().getX(), t1.getPosition().getY(),
                t2.getPosition().getX(), t2.getPosition().getY());
        return vector.getAngle();
    }

    @Override
    public boolean acceptsPress(FTouchEvent e) {
        if(e == null) {
            return false;
        }
        if(e.getTouches() == null) {
            return false;
        }
        if(!mapViewer.isFreeMoving()) {
            return false;
        }
        if(e.getTouches().size() == 2) {
            FTouch t0 = e.getTouches().get(0);
            FTouch t1 = e.getTouches().get(1);
            firstCache.add(t0.getX(), t0.getY());
            secondCache.add(t1.getX(), t1.getY());
            // The first call only stores the reference positions and refuses, so later velocities
            // are judged against a fixed line.
            if(initialFirst == null) {
                initialFirst = new OPoint2D((float)t0.getX(), (float)t0.getY(), false);
                initialSecond = new OPoint2D((float)t1.getX(), (float)t1.getY(), false);
                Message.print("HandGestureRotateFree", "Updated initialPress");
                return false;
            }
            Point2D d0 = firstCache.getVelocity();
            Point2D d1 = secondCache.getVelocity();
            OPoint2D v0 = d0 == null ? null : new OPoint2D(d0.getX(), d0.getY(), false);
            OPoint2D v1 = d1 == null ? null : new OPoint2D(d1.getX(), d1.getY(), false);
            OLine2D line = OLine2D.fromPoints(initialFirst, initialSecond);
            int s0, s1;
            // Both velocities are offset from initialFirst, so the side sign reflects only
            // direction; rotating fingers move to opposite sides, while equal signs mean a
            // parallel drag and are rejected.
            if(d0 != null && d1 != null) {
                s0 = line.getSideSign(initialFirst.add(v0));
                s1 = line.getSideSign(initialFirst.add(v1));
                // Moving on different sides of the line
                Message.print("HandGestureRotateFree", s0+" "+s1);
                if (s0 == s1) {
                    return false;
                }
            }
            // A finger with a velocity must move 60 to 120 degrees from the line; a finger without
            // one passes. E.g. line at 0° with velocity at 90° gives 90 and passes, but velocity
            // at 30° gives 30 and fails.
            if(d0 != null || d1 != null) {
                final boolean ok0, ok1;
                if(d0 == null) {
                    ok0 = true;
                } else {
                    OLine2D vector = OLine2D.fromPoints(initialFirst, initialFirst.add(v0));
                    double tangle = 180.0 / Math.PI * line.getAngle();
                    double vangle = 180.0 / Math.PI * vector.getAngle();
                    final double a = angleDifference(tangle, vangle);
                    Message.print("HandGestureRotateFree", "Distance0 " + tangle + " " + vangle + ": " + a);
                    ok0 = (a > 60 && a < 120);
                }
                if(d1 == null) {
                    ok1 = true;
                } else {
                    OLine2D vector = OLine2D.fromPoints(initialSecond, initialSecond.add(v1));
                    double tangle = 180.0 / Math.PI * line.getAngle();
                    double vangle = 180.0 / Math.PI * vector.getAngle();
                    final double a = angleDifference(tangle, vangle);
                    Message.print("HandGestureRotateFree", "Distance1 " + tangle + " " + vangle + ": " + a);
                    ok1 = (a > 60 && a < 120);
                }
                if(ok0 && ok1) {
                    return true;
                } else {
                    return false;
                }
            }
            // Neither finger has a velocity yet, so the decision waits for more motion.
            return false;
        } else {
            return false;
        }
    }

    /**
     * Calculate the absolute difference between 2 given angle headings, in degrees.
     */
    private static double angleDifference (double h1, double h2) {
        // Result lies in 0..180. E.g. h1=350, h2=10: (−160 % 360) − 180 = −340, wrapped to 20.
        double a = (h2 - h1 + 180.0) % 360.0 - 180.0;
        // Wrap to range
        if (a < -180.0) a += 360.0;
        return Math.abs(a);
    }

    @Override
    public void surfacePressed(FTouchEvent e) {

        // Stops any running tween on this viewer so it cannot fight the gesture.
        Animator.getInstance().stop(MapViewerActuator.generateTweenObjectId(mapViewer));
        firstTouch = null;
        startProjection = null;
        // Every drag rotates from this stored projection rather than accumulating changes.
        startProjection = mapViewer.getViewComponent().getDisplayViewProjection();
        mapViewer.getViewComponent().setFastRender(true);
        OPoint2D xy = getCenter(e.getTouches());
        pickPoint = mapViewer.getViewCursor().calculateAPosition((int)xy.getX(), (int)xy.getY());
        Message.print("HandGestureRotateFree", "Pickup point is " + pickPoint);
        startAngle = touchAngle(e.getTouches());
    }

    @Override
    public void surfaceReleased(FTouchEvent e) {
        if(startProjection == null) {
            return;
        }
        mapViewer.getViewComponent().setFastRender(false);
        mapViewer.getViewComponent().render(true);
    }

    @Override
    public void surfaceDragged(FTouchEvent e) {
        if(startProjection == null) {
            return;
        }
        if(firstTouch == null) {
            firstTouch = e.getTouches().get(0);
        }
        if(pickPoint == null) {
            return;
        }
        double angle = touchAngle(e.getTouches());
        // Radians to degrees, e.g. a turn from 0 to π/6 gives 30, passed with a second angle of 0.
        double adegs = 180.0/Math.PI*(angle - startAngle);
        ViewProjection np = GestureRotate.rotateAroundPoint(pickPoint, startProjection, adegs, 0.0);
        mapViewer.setViewPositionAndAngles(np.getCRS(), np.getOrigin(), np.getPan(), np.getTilt(), np.getRoll(), 0.0, true);
    }
}
