package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.HandClick;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;

/**
 * Touch to activate hotspot functionality.
 */
public class HandGestureHotspotTap extends HandClick  {
    /**
     * The viewer associated with this gesture.
     */
    private MapViewer viewer;

    /**
     * The viewport function associated with this gesture.
     */
    private ViewportFunction viewportFunction;







    /**
     * Creates a new HandGestureHotspotTap.
     * @param parentViewer The parent viewer.
     * @param viewportFunction The parent viewport function.
     */
    public HandGestureHotspotTap(MapViewer parentViewer, ViewportFunction viewportFunction) {
        this.viewer = parentViewer;
        this.viewportFunction = viewportFunction;
    }

    /**
     * Names the gesture.
     * @return The gesture name.
     */
    public String getName() {
        return "HandHotspotTap";
    }

    /**
     * Used to determine if a gesture mode is active.
     * @return True if the gesture mode is active; false if not active.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Used to determine if the gesture mode is controlled with one or two
     * fingers. The values 1 and 2 are supported.
     * @return The number 1 or 2.
     */
    public int getTouchCount() {
        return 1;
    }

    /**
     * Called when the gesture is interrupted by a competing gesture.
     */
    public void abort() {
    }

    /**
     * Called when a surface is pressed. Normally the implementation
     * will test if the gesture may be initiated at the specified surface location
     * and return true or false.
     * @param event The touch event.
     * @return True if the gesture wants to control the event; false if not.
     */
    public boolean acceptsPress(FTouchEvent event) {
        // Touches are ignored while the viewer has a fixed projection.
        if (this.viewer.hasFixedProjection()) {
            return false;
        }

        // Only a single-finger press can start this gesture, matching getTouchCount().
        if (event.getTouches().size() != 1) {
            return false;
        }

        // The hotspot is searched at the pixel under the only touch.
        FTouch touch = event.getTouches().get(0);
        DisplayHotspot displayHotspot = HotspotHover.findHotspotXY(this.viewer,
                touch.getX(), touch.getY());

        // A press outside every hotspot is rejected.
        if (displayHotspot == null) {
            return false;
        }

        // A hotspot without a handler is rejected.
        if (displayHotspot.getHandler() == null) {
            return false;
        }

        return false;
    }

    /**
     * Called when the surface was tapped.
     * @param event The touch event.
     */
    public void surfaceClicked(FTouchEvent event) {
        FTouch touch = event.getTouches().get(0);

        // The hotspot is looked up again at the tap position because nothing from acceptsPress is
        // stored between the calls.
        DisplayHotspot displayHotspot = HotspotHover.findHotspotXY(this.viewer,
                touch.getX(), touch.getY());

        if (displayHotspot == null) {
            return;
        }

        if (displayHotspot.getHandler() == null) {
            return;
        }


    }
}
