package com.torvibex.orbitx.uif.viewer.annotation.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mouse.MouseMove;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Move gesture for {@link AnnotationSelectFunction3D}.
 */
final class SelectMove extends MouseMove {
    /** The 3D annotation select function */
    private AnnotationSelectFunction3D function;
    /** The viewer to compare active function against */
    private MapViewer viewer;

    
    /**
     * Constructor.
     * @param function The selection function.
     * @param viewer The viewer.
     */
    SelectMove(AnnotationSelectFunction3D function, MapViewer viewer) {
        this.function = function;
        this.viewer = viewer;
    }
    
    @Override
    public String getName() {
        return "SelectMove";
    }

    public boolean isActive() {
        //Determine if the function is active
        return (viewer.getActiveFunction() == function);
    }
    
    public void mouseExited(MouseEvent e) {
        // The hover is shared by all viewers, so leaving any one viewer clears it and repaints all
        // of them.
        function.clearHoveredAnnotationItem(true);
    }

    public void mouseMoved(MouseEvent e) {
        // The gesture's own viewer is passed, so the hit test uses that viewer's component and
        // view position.
        function.moveMouse(viewer, new Point(e.getX(), e.getY()), true);
    }
}
