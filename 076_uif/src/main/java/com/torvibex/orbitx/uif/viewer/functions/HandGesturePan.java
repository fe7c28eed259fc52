package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.HandDrag;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;

/**
 * Pan the view by dragging the bottom of the screen.
 */
public final class HandGesturePan extends HandDrag  {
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
     * Creates a new HandGesturePan.
     * @param parentViewer The parent viewer.
     * @param viewportFunction The parent viewport function.
     */
    public HandGesturePan(MapViewer parentViewer, ViewportFunction viewportFunction) {
        this.viewer = parentViewer;
        this.viewportFunction = viewportFunction;
        

        
    }

    /**
     * Names the gesture.
     * @return The gesture name.
     */
    public final String getName() {
        return "HandPan";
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
    }

    /**
     * Called when a surface is pressed. Normally the implementation
     * will test if the gesture may be initiated at the specified surface location
     * and return true or false.
     * @param event The touch event.
     * @return True if the gesture wants to control the event; false if not.
     */
    public final boolean acceptsPress(FTouchEvent event) {
        // Checks for temporary fixed projection.
        if (this.viewer.hasFixedProjection()) {
            return false;
        }

        // One touch only.
        if (event.getTouches().size() != 1) {
            return false;
        }

        // The gesture requires that the current touch is at the
        // bottom of the viewport.
        double viewportHeight = this.viewer.getViewComponent().getDisplayViewDefinition().
                getViewHeight();
        
        // The touch height is taken as a fraction of the view height. With height 1000, y = 900
        // gives 0.9 and is accepted, and y = 800 gives 0.8 and is rejected.
        double y = event.getTouches().get(0).getY() / viewportHeight;
        
        double yMargins = 0.85;
        if (y < yMargins) {
            return false;
        }

        return true;
    }

    /**
     * Called when the surface has been pressed.
     * @param event The touch event.
     */
    public final void surfacePressed(FTouchEvent event) {
        // Creates the new view projection.
        this.anchorTouch = null;
        // Cleared so a press without exactly one touch leaves the drag and release as no-ops.
        this.projection = null;

        if (event.getTouches().size() != 1) {
            return;
        }

        this.projection = this.viewer.getViewComponent().getDisplayViewProjection();
        // Fast rendering stays on until surfaceReleased.
        this.viewer.getViewComponent().setFastRender(true);
    }

    /**
     * Called when the surface was released.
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
     * Called when the surface is dragged.
     * @param event The touch event.
     */
    public final void surfaceDragged(FTouchEvent event) {
        if (this.projection == null) {
            return;
        }

        if (this.anchorTouch == null) {
            // The anchor is the first drag touch, so the pan counts from the first drag event.
            this.anchorTouch = event.getTouches().get(0);
        }

        // Evaluates the pan.
        int x0 = this.anchorTouch.getX();
        int x = event.getTouches().get(0).getX();
        // Only horizontal motion counts, at -0.25 per pixel: 40 px to the right gives a delta of
        // -10.
        double deltaPan = -0.25 * (x - x0);

        // Sets the new pan.
        double pan = this.projection.getPan();
        pan += deltaPan;

        this.viewer.setViewPan(pan);
    }
}
