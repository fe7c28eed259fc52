package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.mouse.MouseMove;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Viewer 3D mouse move handler for the SelectFunction3D
 */
final class SelectMove extends MouseMove {

    /**
     * Viewer
     */
    private Viewer viewer;
    /**
     * Select function
     */
    private SelectFunction3D function;

    /**
     * Create a mouse move handler for the select function
     *
     * @param viewer   Viewer
     * @param function Select function
     */
    SelectMove(Viewer viewer, SelectFunction3D function) {
        this.viewer = viewer;
        this.function = function;
    }

    @Override
    public final String getName() {
        return "SelectMove";
    }

    @Override
    public final boolean isActive() {
        if (this.viewer.getActiveFunction() == this.function) {
            return true;
        }
        return false;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        // Every mouse move replaces the function's drag point, but only while this function is
        // active.
        function.setDragPoint(new Point(e.getX(), e.getY()));
    }
}
