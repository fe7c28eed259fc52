package com.torvibex.orbitx.uif.viewer.annotation.functions;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationItem;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationManager;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

import javax.swing.SwingUtilities;

/**
 * 2D function to select annotation items.
 */
public final class AnnotationSelectFunction2D extends AbstractFunction implements MouseListener, MouseMotionListener {
    //The viewport this applies to
    private I_ViewportComponent viewportComponent;
    //The viewport function group this belongs to
    private ViewportFunctionGroup viewportFunctionGroup;
    //The annotation manager
    private AnnotationManager annotationManager;
    
    //Drag move to translate the viewport when panning
    private MouseDragMove mouseDragMove;

    //The pointer used when the function is active
    private Cursor cursor;

    //The annotation item that is currently hovered
    private AnnotationItem hoveredItem;
    
    //True if we are currently dragging
    private boolean dragging;
    
    /**
     * Constructor.
     * @param viewportComponent The viewport component.
     * @param viewportFunctionGroup The viewport function group.
     * @param annotationManager The annotation manager.
     */
    public AnnotationSelectFunction2D(I_ViewportComponent viewportComponent, ViewportFunctionGroup viewportFunctionGroup, AnnotationManager annotationManager) {
        //Save state
        this.viewportComponent = viewportComponent;
        this.viewportFunctionGroup = viewportFunctionGroup;
        this.annotationManager = annotationManager;
        
        //Setup drag move
        this.mouseDragMove = new MouseDragMove(this.viewportComponent);
        
        //The default pointer
        this.cursor = new Cursor(Cursor.DEFAULT_CURSOR);
    }
        
    //TODO JavaDoc all override methods
    @Override
    public ViewportFunctionGroup getGroup() {
        return viewportFunctionGroup;
    }

    @Override
    public String getName() {
        return "AnnotationSelectFunction2D";
    }

    @Override
    public String getDisplayName() {
        return "Select Annotations 2D";
    }

    @Override
    public void setEnabled(boolean enabled) {}

    @Override
    public void activate() {
        //Add listeners
        viewportComponent.getComponent().addMouseListener(this);
        // AWT keeps duplicate listeners, so activate must pair with deactivate or every event
        // would be handled twice.
        viewportComponent.getComponent().addMouseMotionListener(this);
    }

    @Override
    public void deactivate() {
        // The listeners are removed so this function gets no more events once another one is
        // active. The hovered item is then dropped without a repaint.
        super.deactivate();
        
        //Remove listeners
        viewportComponent.getComponent().removeMouseListener(this);
        viewportComponent.getComponent().removeMouseMotionListener(this);
        
        //Reset hovered item
        hoveredItem = null;
    }
    
    /**
     * The flag is set only by a right-button drag and cleared by the next right release or plain
     * move, so the popup is held back only while a pan is under way.
     */
    @Override
    public boolean allowsDefaultPopup() {
        //Allow popup if we are not currently moving the map
        return (dragging == false);
    }
    
    @Override
    public Cursor getActiveCursor() {
        return cursor;
    }
    
    /**
     * Determine if this function is active.
     * @return True if this function is active, false otherwise.
     */
    private boolean isActiveFunction() {
        // Compared by identity with the manager's active function, because the listeners can
        // receive events while another function is active.
        return (viewportComponent.getFunctionManager().getActiveFunction() == this);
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
        // The hover is dropped after selecting, so a second click without moving the mouse selects
        // nothing until the next move finds an item again.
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
        // Without the null check, passing null while nothing is hovered would compare equal and
        // wrongly return true.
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
     * @param mouse The current mouse form position.
     * @param updateViewport If true, update the viewport. If false, optimize and update manually at a later time.
     */
    public void moveMouse(Point mouse, boolean updateViewport) {
        //Get the current view definition
        ViewDefinition viewDefinition = viewportComponent.getViewDefinition();
        
        //Get form metrics
        AffineTransform workSetToFormTransform = viewDefinition.getWorkSet().getSystemToRenderTransform();
        String crs = viewDefinition.getCRS();

        //Try to find an item the cursor is hovering over
        hoveredItem = annotationManager.cursorSpatialObjectOnMap2D(workSetToFormTransform, crs, null, mouse);
        
        //Optionally update viewport
        if(updateViewport) {
            annotationManager.getMeasureManager().repaintAllViewers(false, false);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        //Ignore if not active
        if(isActiveFunction() == false) {
            return;
        }
        
        //Only process single left clicks
        if(e.getClickCount() != 1 || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        
        //Select the hovered item
        selectAnnotationItem(true);
    }
    
    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {
        //Ignore if not active
        if(isActiveFunction() == false) {
            return;
        }
        
        //Reset hovered item
        clearHoveredAnnotationItem(true);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        //Ignore if not active
        if(isActiveFunction() == false) {
            return;
        }
        
        //Right button drag moved
        if(SwingUtilities.isRightMouseButton(e)) {
            mouseDragMove.mousePressed(e);
            return;
        }
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
        //Ignore if not active
        if(isActiveFunction() == false) {
            return;
        }

        //Right button drag moved
        if(SwingUtilities.isRightMouseButton(e)) {
            // The flag is cleared before the pan finishes, so the popup check sees no drag once
            // the button is up.
            dragging = false;
            MouseDragMove.mouseReleasedPan(mouseDragMove, viewportComponent, e);
            return;
        }
    }
    
    @Override
    public void mouseDragged(MouseEvent e) {
        //Ignore if not active
        if(isActiveFunction() == false) {
            return;
        }

        //Right button drag moved
        if(SwingUtilities.isRightMouseButton(e)) {
            dragging = true;
            mouseDragMove.mouseDragged(e);
            return;
        }
    }
    
    @Override
    public void mouseMoved(MouseEvent e) {
        //Ignore if not active
        if(isActiveFunction() == false) {
            return;
        }
        
        //Not currently dragging
        dragging = false;
        
        //Move the mouse
        moveMouse(new Point(e.getX(), e.getY()), true);
    }
}
