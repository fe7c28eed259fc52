/*
 * Turns left-button clicks into selection input for the select function: each click records its
 * pixel position in the function's click point list, and a double-click, or a second recorded
 * point, makes the function finish the selection with the current shift and control states and
 * then re-renders the view.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Mouse gesture for selecting things.
 */

final class SelectClick extends MouseClick {
    private Viewer viewer;
    private SelectFunction3D function;

    SelectClick(Viewer viewer, SelectFunction3D function) {
        this.viewer = viewer;
        this.function = function;
    }

    @Override
    public final String getName() {
        return "SelectClick";
    }

    public final boolean isActive() {
        return viewer.getActiveFunction() == function;
    }

    /**
     * Only left-button clicks are taken, and only while this gesture's function is the viewer's
     * active one.
     */
    public final boolean acceptsClick(MouseEvent event) {
        if (viewer.getActiveFunction() != function) return false;
        if (event.getButton() != MouseEvent.BUTTON1) return false;
        return true;
    }

    public final void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) { //Double-click means that we're adding the last point
            // Offset by one pixel on each axis, so this point never equals one recorded at the
            // same mouse position.
            function.getClickPoints().add(new Point(event.getX()+1, event.getY()+1));
            function.finishSelection( event.isShiftDown(), event.isControlDown() );
            viewer.getViewComponent().render(false);
        } else {
            function.getClickPoints().add(new Point(event.getX(), event.getY()));
            // One point alone waits for a further click; a count of two or more finishes.
            if (function.getClickPoints().size() >= 2) {
                function.finishSelection( event.isShiftDown(), event.isControlDown() );
                viewer.getViewComponent().render(false);
            }
        }
    }
}
