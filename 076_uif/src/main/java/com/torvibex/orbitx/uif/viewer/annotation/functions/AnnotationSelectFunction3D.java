package com.torvibex.orbitx.uif.viewer.annotation.functions;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationItem;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationManager;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Cursor;
import java.awt.Point;

/**
 * 3D function to select annotation items.
 */
public final class AnnotationSelectFunction3D extends AbstractFunction {
    /** The viewers this applies to */
    private ViewerGroup viewerGroup;
    /** The viewport function group this belongs to */
    private ViewportFunctionGroup viewportFunctionGroup;
    /** The annotation manager */
    private AnnotationManager annotationManager;
    
    /** The pointer used when the function is active */
    private Cursor cursor;

    /** The annotation item that is currently hovered */
    private AnnotationItem hoveredItem;
    
    
    /**
     * Constructor.
     * @param viewerGroup The viewer group.
     * @param viewportFunctionGroup The viewport function group.
     * @param annotationManager The annotation manager.
     */
    public AnnotationSelectFunction3D(ViewerGroup viewerGroup, ViewportFunctionGroup viewportFunctionGroup, AnnotationManager annotationManager) {
        //Save state
        this.viewerGroup = viewerGroup;
        this.viewportFunctionGroup = viewportFunctionGroup;
        this.annotationManager = annotationManager;
        
        //The default pointer
        this.cursor = new Cursor(Cursor.DEFAULT_CURSOR);
    }
    
    /**
     * Get the viewer group this function applies to.
     * @return The viewer group.
     */
    public ViewerGroup getViewerGroup() {
        return viewerGroup;
    }
        
    //TODO JavaDoc all override methods
    @Override
    public ViewportFunctionGroup getGroup() {
        return viewportFunctionGroup;
    }

    @Override
    public String getName() {
        return "AnnotationSelectFunction3D";
    }

    @Override
    public String getDisplayName() {
        return "Select Annotations 3D";
    }

    @Override
    public void setEnabled(boolean enabled) {}

    @Override
    public void activate() {
        //Add mouse gesture to all viewers
        MapViewer[] viewers = viewerGroup.getViewers();
        // Each viewer gets its own gesture instances bound to it, so hit tests run in the viewer
        // that produced the event.
        for(MapViewer viewer : viewers) {
            //Clear all other gestures. Make sure left clicks are processed
            viewer.getViewComponent().getMouseController().clearGestures();
            
            //Add new gestures
            viewer.getViewComponent().getMouseController().addGesture(new SelectClick(this, viewer));
            viewer.getViewComponent().getMouseController().addGesture(new SelectMove(this, viewer));
            
            //TODO handle rotate as well
            PanFunction3D panFunction = (PanFunction3D) viewer.getViewFunctionManager().findFunctionByClassName(PanFunction3D.class.getName());
            // If a viewer has no PanFunction3D, it only gets the select gestures and cannot pan
            // while this function is active.
            if(panFunction != null) {
                MouseGesture[] panMouseGestures = panFunction.getBasicGestures(true);
                for(MouseGesture panBasicGesture : panMouseGestures) {
                    viewer.getViewComponent().getMouseController().addGesture(panBasicGesture);
                }
            }
        }
    }

    @Override
    public void deactivate() {
        // The hover is dropped without a repaint.
        super.deactivate();
        
        //Reset hovered item
        hoveredItem = null;
    }
    
    @Override
    public Cursor getActiveCursor() {
        return cursor;
    }
    
    /**
     * Determine if this function is active.
     * @return True if this function is active, false otherwise.
     */
    public boolean isActive() {
        // Only the first viewer is checked. With no viewers the function never counts as active.
        if(viewerGroup.getViewers().length == 0) {
            return false;
        }
        return (viewerGroup.getViewers()[0].getActiveFunction() == this);
    }
    
    /**
     * Select the currently hovered annotation item.
     * @param updateViewport If true, update the viewport. If false, optimize and update manually at a later time.
     */
    public void selectAnnotationItem(boolean updateViewport) {
        //Ignore if no current item
        if(hoveredItem == null) {
            return;
        }
        //Select item
        annotationManager.setSelectedAnnotationItem(hoveredItem);
        // The hover is dropped after selecting, so a repeated click selects nothing until the next
        // move.
        hoveredItem = null;
        
        //Update
        if(updateViewport) {
            annotationManager.getMeasureManager().repaintAllViewers(false, false);
        }
    }
    
    /**
     * Determine if the given annotation item is currently hovered by the cursor.
     * @param item The annotation item to check.
     * @return True if the given annotation item is hovered, false otherwise.
     */
    public boolean isHoveredAnnotationItem(AnnotationItem item) {
        if(hoveredItem == null) {
            return false;
        }
        // The null check stops a null argument from matching when nothing is hovered.
        return (item == hoveredItem);
    }
    
    /**
     * Determine is any annotation item is currently hovered by the cursor.
     * @return True if any annotation item is hovered, false otherwise.
     */
    public boolean hasHoveredAnnotationItem() {
        return (hoveredItem != null);
    }
    
    /**
     * Clear the currently hovered annotation item.
     * @param updateViewport If true, update the viewport. If false, optimize and update manually at a later time.
     */
    public void clearHoveredAnnotationItem(boolean updateViewport) {
        hoveredItem = null;
        if(updateViewport) {
            annotationManager.getMeasureManager().repaintAllViewers(false, false);
        }
    }
    
    /**
     * Called as the mouse move over the viewport to determine which item might be hovered.
     * @param viewer The viewer.
     * @param mouse The current mouse form position.
     * @param updateViewport If true, update the viewport. If false, optimize and update manually at a later time.
     */
    public void moveMouse(MapViewer viewer, Point mouse, boolean updateViewport) {
        //Get metrics needed
        ViewerComponent viewComponent = viewer.getViewComponent();
        OPoint3D viewPosition = viewer.getViewPosition();
        
        //Try to find an item the cursor is hovering over
        hoveredItem = annotationManager.cursorSpatialObject(viewComponent, viewPosition, mouse);
        
        //Optionally update viewport
        if(updateViewport) {
            annotationManager.getMeasureManager().repaintAllViewers(false, false);
        }
    }
}
