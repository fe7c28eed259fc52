/*
 * Forwards a left mouse click on the map to SelectVectorFunction as a five-pixel square selection,
 * passing along the Shift and Control state, and then re-renders the view. Clicks are refused
 * unless that function is the viewer's active one.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

/**
 * Mouse click handler for the SelectVectorFunction
 */
final class SelectVectorClick extends MouseClick {

    /**
     * Viewer
     */
    private MapViewer viewer;
    /**
     * Select function
     */
    private SelectVectorFunction function;

    /**
     * Create a select scene click gesture handler
     *
     * @param viewer   Viewer
     * @param function Select function
     */
    SelectVectorClick(MapViewer viewer, SelectVectorFunction function) {
        this.viewer = viewer;
        this.function = function;
    }

    @Override
    public final String getName() {
        return "SelectVectorClick";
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
        // The square spans two pixels on each side of the pointer; with Control held, selectInArea
        // registers the hits in mode 4 instead of mode 1.
        function.selectInArea(event.getX() - 2, event.getY() - 2, 5, 5, event.isShiftDown(), event.isControlDown());
        this.viewer.getViewComponent().render(false);
    }
}
