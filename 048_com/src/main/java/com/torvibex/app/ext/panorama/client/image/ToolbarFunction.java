package com.torvibex.app.ext.panorama.client.image;

import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Defines the toolbarFunction for image viewer, which forwards clicks to the toolbar hotspots.
 */
public final class ToolbarFunction extends AbstractFunction implements ViewportFunction, ToolAction.Listener, MouseListener {

    /** The name of the function */
    public static final String NAME = "Toolbar";

    /** The group this function belongs to */
    private ViewportFunctionGroup functionGroup;

    /** The viewport component this function is operating on */
    private I_ViewportComponent viewportComponent;

    /** The imageviewer associated to the function */
    private ImageViewer imageViewer;

    /** The cursor for this function */
    private Cursor cursor;

    /** The action that activates this function */
    private ToolAction action;

    /**
     * Create the Toolbar function.
     * @param functionGroup  The ViewportFunctionGroup for this function.
     * @param viewportComponent The viewport component this function is operation on.
     * @param imageViewer the imageviewer.
     */
    public ToolbarFunction(ViewportFunctionGroup functionGroup, I_ViewportComponent viewportComponent, ImageViewer imageViewer) {
        // The group is kept so that actionPerformed can reach its manager.
        this.functionGroup = functionGroup;
        this.viewportComponent = viewportComponent;
        this.imageViewer = imageViewer;

        // cursor of the function
        this.cursor = CursorFactory.create("function.pan.cursor");

        // Create actions
        action = ToolActionFactory.create("", "function.toolbar.activate", this);
    }

    // GETTERS --------------------------------------------------------------------------------------------------------

    /**
     * Return the action.
     * @return The action.
     */
    public final ToolAction getAction() {
        return action;
    }

    /**
     * Return the group this function belongs to.
     * @return The group this function belongs to.
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return functionGroup;
    }

    /**
     * Return the name of the function.
     * @return The name of the function.
     */
    public final String getName() { return NAME; }

    /**
     * Return the display name of the function.
     * @return The display name of the function.
     */
    public final String getDisplayName() {
        return action.getLabel();
    }

    /**
     * Return the display icon of the function.
     * @return The display icon of the function.
     */
    public final Image getDisplayIcon() {
        // Delegates to the inherited helper, using this function's action.
        return getDisplayIcon(action);
    }


    // ADD TO TOOLBAR / POPUP / ENABLE --------------------------------------------------------------------------------

    /**
     * Adds the function to a specified toolbar.
     * @param toolBar The toolbar to add this function to.
     */
    public final void addToToolBar(JToolBar toolBar) {
        toolBar.add(action.createButton());
    }


    /**
     * Adds the function to a specified popup menu.
     * @param popupMenu The popup menu to add this function to.
     */
    public final void addToPopup(JPopupMenu popupMenu) {
        // The popup receives the image viewer's next and previous items instead of an entry for
        // this function.
        imageViewer.addToPopupMenu( popupMenu );
    }


    /**
     * Enable or disable the function.
     * @param enabled True to enable the function, false to disable.
     */
    public final void setEnabled(boolean enabled) {
        action.setEnabled(enabled);
    }


    // FUNCTION METHODS -----------------------------------------------------------------------------------------------

    /**
     * Return the cursor that is active for this function.
     * @return The cursor that is active for this function.
     */
    public final Cursor getActiveCursor() {
        return cursor;
    }

    /**
     * Set the cursor that is active for this function.
     * @param cursor The cursor that is active for this function.
     */
    public final void setActiveCursor(Cursor cursor){
        // Set by ImageViewer.mouseMoved when the hovered hotspot defines a cursor. The value lasts
        // until the next such call.
        this.cursor = cursor;
    }

    /**
     * Starts listening to mouse events.
     */
    @Override
    public final void activate() {
        super.activate();
        // Clicks reach hotspots only while this function is active. deactivate removes the
        // listener again.
        viewportComponent.getComponent().addMouseListener(this);
    }

    /**
     * Stops listening to mouse events.
     */
    public final void deactivate() {
        viewportComponent.getComponent().removeMouseListener(this);
    }

    /**
     * Free up resources as this function is closing.
     */
    public final void close() {

    }


    // TOOL ACTION ----------------------------------------------------------------------------------------------------

    /**
     * Handle the action event.
     * @param action The toolAction to react.
     */
    public final void actionPerformed(ToolAction action) {
        // Only this function's own activation action is handled. It makes this function the active
        // one in its group's manager.
        if (action == this.action) {
            functionGroup.getManager().setActiveFunction(this);
        }
    }


    // MOUSE LISTENER METHODS -----------------------------------------------------------------------------------------

    /**
     * Handle mouse click event. If the event is on a hotspot, call the doClick method.
     * @param e The mouse event to handle.
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        DisplayHotspot displayHotspot;
        // Clicks that miss every hotspot, land on one without a handler, or are refused by
        // acceptsClick are ignored.
        if( (displayHotspot = imageViewer.findHotspot(e.getX(), e.getY())) == null ) return;
        if(displayHotspot.getHandler() == null) return;
        boolean acceptClick;
        if( !(acceptClick = displayHotspot.getHandler().acceptsClick(displayHotspot, e) ) ) return;
        displayHotspot.getHandler().doClick(displayHotspot, e);
    }

    /**
     * Handle mouse entered event.
     * @param e The mouse event to handle.
     */
    @Override
    public final void mouseEntered(MouseEvent e){

    }

    /**
     * Handle mouse exited event.
     * @param e The mouse event to handle.
     */
    @Override
    public final void mouseExited(MouseEvent e){

    }

    /**
     * Handle mouse pressed event.
     * @param e The mouse event to handle.
     */
    @Override
    public final void mousePressed(MouseEvent e){

    }

    /**
     * Handle mouse released event.
     * @param e The mouse event to handle.
     */
    @Override
    public final void mouseReleased(MouseEvent e){

    }

}
