package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

/**
 * Function simple click gesture handler
 */
public final class SimpleClick extends MouseClick {

    /**
     * Viewer
     */
    private MapViewer viewer;
    /**
     * Viewport function to listen the events
     */
    private ViewportFunction function;
    /**
     * Listener
     */
    private SimpleClickListener listener;

    /**
     * Create a new simple click gesture for a function
     *
     * @param viewer   Viewer
     * @param function Viewport function
     * @param listener Listener for callback
     */
    public SimpleClick(MapViewer viewer, ViewportFunction function, SimpleClickListener listener) {
        this.viewer = viewer;
        this.function = function;
        this.listener = listener;
    }

    @Override
    public final String getName() {
        return "SimpleClick";
    }

    @Override
    public final boolean isActive() {
        // Always reports itself active. The filtering on the active function happens in
        // acceptsClick instead.
        return true;
    }

    @Override
    public final boolean acceptsClick(MouseEvent e) {
        if (this.viewer.getActiveFunction() != this.function) {
            return false;
        }
        // Only single clicks pass. The second event of a double-click has a click count of 2 and
        // is ignored.
        if (e.getClickCount() != 1) {
            return false;
        }
        if (e.getButton() != MouseEvent.BUTTON1) {
            return false;
        }
        return true;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // The listener is called without a null check, so it must be non-null for any click to be
        // accepted.
        this.listener.doMouseClicked(this, e);
    }
}
