package com.torvibex.orbitx.uif.viewer.annotation.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

/**
 * Left click gesture for {@link AnnotationSelectFunction3D}.
 * <p>
 * This gesture is only active when the given function is active.
 */
final class SelectClick extends MouseClick {
    /** The 3D annotation select function */
    private AnnotationSelectFunction3D function;
    /** The viewer to compare active function against */
    private MapViewer viewer;

    
    /**
     * Constructor.
     * @param function The annotation function.
     * @param viewer The viewer.
     */
    SelectClick(AnnotationSelectFunction3D function, MapViewer viewer) {
        this.function = function;
        this.viewer = viewer;
    }
    
    @Override
    public String getName() {
        return "SelectClick";
    }

    /**
     * Compares with this gesture's own viewer, unlike AnnotationSelectFunction3D.isActive, which
     * checks only the first viewer.
     */
    public boolean isActive() {
        //Determine if the function is active
        return (viewer.getActiveFunction() == function);
    }

    public boolean acceptsClick(MouseEvent e) {
        //Ignore if not active
        if(viewer.getActiveFunction() != function) {
            return false;
        }
        //Only process single left clicks
        if(e.getClickCount() != 1 || e.getButton() != MouseEvent.BUTTON1) {
            return false;
        }
        return true;
    }

    public void mouseClicked(MouseEvent e) {
        // Needs no hover check, because selectAnnotationItem returns early when nothing is
        // hovered.
        function.selectAnnotationItem(true);
    }
}
