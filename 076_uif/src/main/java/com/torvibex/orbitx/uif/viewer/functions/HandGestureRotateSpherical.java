/*
 * Turns a camera with a fixed position by dragging one finger, and keeps panning after release.
 * acceptsPress admits one touch only when the position is fixed. surfacePressed stops any running
 * tween, stores the start projection and seeds the motion cache. Each drag passes the first and
 * current finger positions through GestureRotate.dragProjection to get new pan, tilt and roll.
 * surfaceReleased turns the cached velocity into a pan offset and tweens to it. A non-null
 * startProjection marks a gesture in progress.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRaster;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.animation.Animator;
import com.torvibex.tool.animation.MotionCache;
import com.torvibex.tool.animation.StandardEasing;
import com.torvibex.tool.mouse.HandDrag;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;

import java.awt.geom.Point2D;

public final class HandGestureRotateSpherical extends HandDrag {

    private MapViewer viewer;
    @SuppressWarnings("FieldCanBeLocal")
    private ViewportFunction viewportFunction;
    /**
     * Touch from the first drag event, the anchor for the whole drag.
     */
    private FTouch firstTouch;
    private ViewProjection startProjection;
    /**
     * Filled on press and each drag, then read and cleared on release.
     */
    private MotionCache touchCache;
    private MapViewerActuator actuator;

    public HandGestureRotateSpherical(MapViewer viewer, ViewportFunction viewportFunction) {
        this.viewer = viewer;
        this.viewportFunction = viewportFunction;
        firstTouch = null;
        startProjection = null;
        touchCache = new MotionCache();
        actuator = new MapViewerActuator(viewer);
    }

    @Override
    public String getName() {
        return "HandSphericalRotate";
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getTouchCount() {
        return 1;
    }

    @Override
    public void abort() {
        // Fast rendering is undone only if a handled press turned it on.
        if(startProjection != null) {
            viewer.getViewComponent().setFastRender(false);
        }
        firstTouch = null;
        startProjection = null;
    }

    @Override
    public boolean acceptsPress(FTouchEvent e) {
        if(e == null) {
            return false;
        }
        if(e.getTouches() == null) {
            return false;
        }
        if(e.getTouches().size() == 1 && viewer.hasFixedPosition()) {
            return true;
        }
        return false;
    }

    @Override
    public void surfacePressed(FTouchEvent e) {
        // Stops a fling tween left by an earlier release, so the drag starts from a still view.
        Animator.getInstance().stop(MapViewerActuator.generateTweenObjectId(viewer));
        firstTouch = null;
        startProjection = null;
        if(e.getTouches().size() != 1) {
            return;
        }
        startProjection = viewer.getViewComponent().getDisplayViewProjection();
        viewer.getViewComponent().setFastRender(true);
        if(viewer.hasFixedPosition()) {
            FTouch t0 = e.getTouches().get(0);
            touchCache.add(t0.getX(), t0.getY());
        }
    }

    @Override
    public void surfaceDragged(FTouchEvent e) {
        if(startProjection == null) {
            return;
        }
        if(firstTouch == null) {
            firstTouch = e.getTouches().get(0);
        }
        FTouch t0 = e.getTouches().get(0);
        final double x1 = firstTouch.getX();
        final double y1 = firstTouch.getY();
        final double x2 = t0.getX();
        final double y2 = t0.getY();
        if(viewer.hasFixedPosition()) {
            // The currently displayed projection is passed along with the start projection, both
            // finger positions and the inverse-tilt flag.
            ViewProjection secondProjection = viewer.getViewComponent().getDisplayViewProjection();
            ViewProjection np = GestureRotate.dragProjection(startProjection, x1, y1, secondProjection, x2, y2, viewer.isInverseTilt());
            viewer.setViewAngles(np.getPan(), np.getTilt(), np.getRoll(), 0.0, true);
            touchCache.add(t0.getX(), t0.getY());
        }
    }

    @Override
    public void surfaceReleased(FTouchEvent e) {
        if(startProjection == null) {
            return;
        }
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);
        if(viewer.hasFixedPosition()) {
            Point2D.Double cpv;
            if((cpv = touchCache.getVelocity()) != null) {
                ViewRaster vr = viewer.getViewComponent().getDisplayViewProjection().getRaster();
                // Scales pixel velocity by field of view per pixel, giving angle per unit time; x
                // is then negated.
                cpv.x *= vr.getFieldOfViewX() / vr.getWidth();
                cpv.y *= vr.getFieldOfViewY() / vr.getHeight();
                cpv.x = -cpv.x;

                // E.g. a negated x velocity of 0.2 gives panSpeed 200 and pan 50; a panSpeed of
                // 1000 would give 250, clamped to 180.
                double panSpeed = cpv.x*1e3;
                double tiltSpeed = cpv.y;

                double pan = panSpeed / 4;
                if(pan < -180) { pan = -180; }
                if(pan > 180) { pan = 180; }
                String property = "pan";
                String property2 = "tilt";
                // Pan eases out over 1000 toward the current pan plus the offset; tilt's start and
                // end are equal, so it stays put. The tween id matches the one stopped on press.
                Animator.getInstance().tween(
                        MapViewerActuator.generateTweenObjectId(viewer),
                        new String[] {property, property2},
                        new double[] {viewer.getViewPan(), viewer.getViewTilt()},
                        new double[] {viewer.getViewPan()+pan, viewer.getViewTilt()}, 1000,
                        StandardEasing.exponentialOut,
                        actuator);
            }
            // Cleared on every fixed-position release so the next fling ignores old samples.
            touchCache.clear();
        }
    }

}
