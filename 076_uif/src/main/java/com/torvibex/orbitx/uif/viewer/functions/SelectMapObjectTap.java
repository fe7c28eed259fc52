/*
 * Turns a left mouse click or a one-finger tap on the map into an area selection on the owning
 * SelectMapObjectFunction, then re-renders the view. Each entry point first requires this function
 * to be the viewer's active one, so the handler stays registered but does nothing while another
 * function is active. Clicks search a fixed five-pixel square; taps search a square sized from the
 * screen DPI.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mouse.HandClick;
import com.torvibex.tool.mouse.touch.FTouchEvent;

import java.awt.event.MouseEvent;

/**
 * Tap gesture handler for the SelectMapObjectFunction
 */
final class SelectMapObjectTap extends HandClick {

    /**
     * Viewer
     */
    private MapViewer viewer;
    /**
     * Select function
     */
    private SelectMapObjectFunction function;

    /**
     * Create a select scene tap gesture handler
     *
     * @param viewer   Viewer
     * @param function Select function
     */
    SelectMapObjectTap(MapViewer viewer, SelectMapObjectFunction function) {
        this.viewer = viewer;
        this.function = function;
    }

    @Override
    public final String getName() {
        return "SelectMapObjectTap";
    }

    @Override
    public final boolean isActive() {
        if (viewer.getActiveFunction() == this.function) {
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
        // Offset 2 with size 5 centers the square on the pointer: a click at (100, 40) searches x
        // 98 to 102 and y 38 to 42.
        this.function.selectInArea(event.getX() - 2, event.getY() - 2, 5, 5);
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
        // A tenth of an inch in pixels, truncated: at 96 DPI this is 9, giving an 18 by 18 square
        // that starts 9 pixels left of and above the first touch; below 10 DPI it is 0 and the
        // area has zero size.
        int selPixelDist = (int) (viewer.getScreenDPI() * 0.1);
        this.function.selectInArea(event.getTouches().get(0).getX() - selPixelDist, event.getTouches().get(0).getY() - selPixelDist,
                selPixelDist << 1, selPixelDist << 1);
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
