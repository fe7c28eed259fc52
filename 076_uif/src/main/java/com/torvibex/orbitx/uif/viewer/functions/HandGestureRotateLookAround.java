/*
 * Turns the camera's pan and tilt by how far the midpoint of two fingers has moved since the first
 * drag event. acceptsPress admits exactly two touches unless the viewer has a fixed projection or
 * is 2D free moving. surfacePressed stores the start projection and enables fast rendering.
 * surfaceDragged derives both angles from that start, and surfaceReleased disables fast rendering
 * and renders once more.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.animation.MotionCache;
import com.torvibex.tool.mouse.HandDrag;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;
import com.torvibex.tool.mouse.touch.FTouchList;

/**
 * <p>Rotate the tilt and pan angle of the camera projection by dragging the center of two fingers.</p>
 */
public final class HandGestureRotateLookAround extends HandDrag {

    private MapViewer viewer;
    @SuppressWarnings("FieldCanBeLocal")
    private ViewportFunction viewportFunction;
    /**
     * Finger midpoint at the first drag event, not at press; null until then.
     */
    private OPoint2D startCenter;
    /**
     * Null means the press was not handled, so dragging and releasing do nothing.
     */
    private ViewProjection startProjection;
    private MotionCache firstCache, secondCache;

    /**
     * Creates the gesture
     *
     * @param viewer the viewer to manage
     * @param viewportFunction the viewport function gesture
     */
    public HandGestureRotateLookAround(MapViewer viewer, ViewportFunction viewportFunction) {
        this.viewer = viewer;
        this.viewportFunction = viewportFunction;
        firstCache = new MotionCache();
        firstCache.setMinimumDistance(0.1*viewer.getScreenDPI());
        firstCache.setMaxAge(300);
        secondCache = new MotionCache();
        secondCache.setMinimumDistance(0.1*viewer.getScreenDPI());
        secondCache.setMaxAge(300);
    }

    @Override
    public String getName() {
        return "HandTilt";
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
        startCenter = null;
        startProjection = null;
        firstCache.clear();
        secondCache.clear();
    }

    @Override
    public boolean acceptsPress(FTouchEvent e) {
        // Evaluate the fixed projection of the view
        if(viewer.hasFixedProjection()) {
            return false;

        //Evaluate the field of screen and free viewing
        }else if (viewer.isFreeMoving2D()) {
            return false;
        }else{
            if(e.getTouches().size() != 2){
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * Return the coordinates of the center of the two given touch
     * @param touches two touch
     * @return the center of the two given touch
     */
    public OPoint2D getCenter(FTouchList touches) {
        if(touches.size() != 2) {
            return null;
        }
        FTouch t0 = touches.get(0);
        FTouch t1 = touches.get(1);
        return new OPoint2D((t0.getX()+t1.getX())/2, (t0.getY()+t1.getY())/2, false);
    }

    @Override
    public void surfacePressed(FTouchEvent e) {

        // Cleared first so a press without exactly two touches leaves the gesture inert.
        startCenter = null;
        startProjection = null;
        if(e.getTouches().size() != 2) {
            return;
        }
        startProjection = viewer.getViewComponent().getDisplayViewProjection();
        viewer.getViewComponent().setFastRender(true);
    }

    @Override
    public void surfaceReleased(FTouchEvent e) {
        if(startProjection == null) {
            return;
        }
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);
    }

    @Override
    public void surfaceDragged(FTouchEvent e) {
        if(startProjection == null) {
            return;
        }
        // Taking the baseline on the first drag makes the change start from zero, whatever the
        // fingers did between press and drag.
        if(startCenter == null) {
            startCenter = getCenter(e.getTouches());
        }
        OPoint2D currentCenter = getCenter(e.getTouches());
        // A quarter unit of angle per pixel: a midpoint move of 40 px right and 20 px down gives
        // pan +10 and tilt −5 from the start values.
        double gpan   = 0.25 * (currentCenter.getX()-startCenter.getX());
        double gtilt  = 0.25 * (currentCenter.getY()-startCenter.getY());
        double npan   = startProjection.getPan() + gpan;
        double ntilt   = startProjection.getTilt() - gtilt;
        // Both angles are set from the start projection, so repeated drags do not accumulate.
        viewer.setViewPan(npan);
        viewer.setViewTilt(ntilt);
    }
}
