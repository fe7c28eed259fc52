/*
 * Handles both left mouse clicks and one-finger taps for SelectVectorFunction, turning each into
 * an area selection around the pointer or the first touch and then re-rendering the view. Gestures
 * are accepted only while that function is the viewer's active one, and getTouchCount limits taps
 * to a single finger.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mouse.HandClick;
import com.torvibex.tool.mouse.touch.FTouchEvent;

import java.awt.event.MouseEvent;

/**
 * Tap gesture handler for the SelectVectorFunction
 */
final class SelectVectorTap extends HandClick {

    /**
     * Viewer
     */
    private MapViewer viewer;
    /**
     * Select function
     */
    private SelectVectorFunction function;

    /**
     * Create a select scene tap gesture handler
     *
     * @param viewer   Viewer
     * @param function Select function
     */
    SelectVectorTap(MapViewer viewer, SelectVectorFunction function) {
        this.viewer = viewer;
        this.function = function;
    }

    @Override
    public final String getName() {
        return "SelectVectorTap";
    }

    @Override
    public final boolean isActive() {
        if (this.viewer.getActiveFunction() == this.function) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean acceptsClick(MouseEvent event) {
        if (this.viewer.getActiveFunction() != this.function) {
            return false;
        }
        if (event.getButton() != MouseEvent.BUTTON1) {
            return false;
        }
        return true;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        // The mouse path keeps the modifier keys; the square covers two pixels on each side of the
        // pointer, so a click at (50, 50) searches x and y 48 to 52.
        this.function.selectInArea(event.getX() - 2, event.getY() - 2, 5, 5, event.isShiftDown(), event.isControlDown());
        this.viewer.getViewComponent().render(false);
    }

    @Override
    public final boolean acceptsPress(FTouchEvent event) {
        if (viewer.getActiveFunction() == this.function) {
            return true;
        }
        return false;
    }

    @Override
    public final void surfaceClicked(FTouchEvent event) {
        // A tenth of an inch in pixels, truncated: at 144 DPI this gives 14 and a 28 by 28 square
        // around the first touch.
        int selPixelDist = (int) (viewer.getScreenDPI() * 0.1);
        // Touch input carries no modifier keys, so both flags are false and selectInArea registers
        // tap hits in mode 1.
        this.function.selectInArea(event.getTouches().get(0).getX() - selPixelDist, event.getTouches().get(0).getY() - selPixelDist,
                selPixelDist << 1, selPixelDist << 1, false, false);
        this.viewer.getViewComponent().render(false);
    }

    @Override
    public final void abort() {
    }

    @Override
    public final int getTouchCount() {
        return 1;
    }
}
