package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

/**
 * A function to navigate to a previous zoom, and to a next zoom if
 * navigation has occurred to a previous zoom.
 **/
public final class ZoomHistoryFunction extends AbstractFunction implements ViewportListener, ViewportFunction, ToolAction.Listener {

    public static final String NAME = "ZoomHistory";
    private ViewportFunctionGroup group;
    private I_ViewportComponent viewportComponent;
    private ToolAction previousAction;
    private ToolAction nextAction;
    /**
     * Set before a history jump renders, so the next pre-render does not record that jump as a new
     * zoom.
     */
    private boolean navigating;
    private ZoomHistory history;

    // A pending Zoom is one that has been created during the viewport post render event, but
    // is not added to the ZoomHistory until the next viewport pre render event.
    private Zoom pendingZoom;
    /**
     * Enable flag set through setEnabled; updateEnabled combines it with the history state.
     */
    private boolean enabled;


    /**
     * Constructor
     *
     * @param group
     * @param viewportComponent
     */
    public ZoomHistoryFunction(ViewportFunctionGroup group, I_ViewportComponent viewportComponent) {
        this.group = group;
        this.viewportComponent = viewportComponent;
        this.history = new ZoomHistory();
        enabled = true;
        previousAction = ToolActionFactory.create("", "function.zoomhistory.previous", this);
        nextAction = ToolActionFactory.create("", "function.zoomhistory.next", this);
        // Both actions must exist before updateEnabled runs.
        updateEnabled();
        // Zooms are recorded only through these render events.
        this.viewportComponent.getViewport().addListener(this);
        this.group.getManager().getKeyboardManager().add(previousAction);
        this.group.getManager().getKeyboardManager().add(nextAction);
    }


    /* Public */

    /**
     * Gets the previous zoom action.
     *
     * @return The previous zoom action.
     */
    public final ToolAction getPreviousAction() {
        return previousAction;
    }

    /**
     * Gets the next zoom action.
     *
     * @return The next zoom action.
     */
    public final ToolAction getNextAction() {
        return nextAction;
    }


    /* ViewportFunction */

    public final ViewportFunctionGroup getGroup() {
        return group;
    }

    public final String getName() {
        return NAME;
    }

    public final String getDisplayName() {
        return getName();
    }

    public final java.awt.Image getDisplayIcon() {
        return getDisplayIcon(previousAction);
    }

    public final void addToToolBar(javax.swing.JToolBar toolBar) {
        toolBar.add(previousAction.createButton());
        toolBar.add(nextAction.createButton());
    }

    public final void addToPopup(javax.swing.JPopupMenu popupMenu) {
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateEnabled();
    }

    public final void deactivate() {
    }

    public final void close() {
    }


    /* ZoomHistoryFunction */

    /**
     * Update the enabled status of the navigate previous and next buttons.
     */
    private void updateEnabled() {
        // Both buttons stay disabled while the view definition has no system area.
        boolean refresh = viewportComponent.getViewport().getViewDefinition().hasSystemArea();
        previousAction.setEnabled(enabled && refresh && history.hasPrevious());
        nextAction.setEnabled(enabled && refresh && history.hasNext());
    }

    private void restoreZoom(Zoom zoom) {
        CursorManager.setBusyCursor();
        try {
            ViewDefinition v = viewportComponent.getViewport().getViewDefinition();
            // Only scale and position are restored. Orientation is always reset to 0.
            v.setPointSystemArea(zoom.getX(), zoom.getY(), zoom.getScale(), 0.0);
            viewportComponent.getViewport().setViewDefinition(v);
            viewportComponent.render();

        } catch (Exception x) {
            Message.printError("ZoomHistoryFunction", x, "Error while setting zoom " + zoom);
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Navigate to the previous zoom.
     */
    public final void previousZoom() {
        if (!history.hasPrevious()) {
            return;
        }

        // Marks the render started by restoreZoom as navigation.
        navigating = true;
        // The current view, held in pendingZoom, moves to the next stack so it can be returned to.
        Zoom zoom = history.getPrevious(pendingZoom);
        restoreZoom(zoom);
        updateEnabled();
    }

    /**
     * Navigate to the next zoom if a previous zoom has occurred.
     */
    public final void nextZoom() {
        if (!history.hasNext()) {
            return;
        }

        navigating = true;
        // The current view, held in pendingZoom, moves to the previous stack.
        Zoom zoom = history.getNext(pendingZoom);
        restoreZoom(zoom);
        updateEnabled();
    }

    /**
     * Clears the current zooms (removes all the history).
     */
    public final void clearZooms() {
        history.clear();
        // Drops the pending view as well, so it cannot be recorded after the history is cleared.
        pendingZoom = null;
        updateEnabled();
    }


    /* ToolAction.Listener */

    public final void actionPerformed(ToolAction action) {
        if (action == previousAction) {
            previousZoom();
        } else if (action == nextAction) {
            nextZoom();
        }
    }


    /* ViewportListener */

    public final void viewportPreRender(I_Viewport viewport) {
        // A pending zoom is committed only when a non-navigation render starts, so the view being
        // left is the one recorded.
        if (!navigating) {
            if (pendingZoom != null) {
                history.add(pendingZoom);
                pendingZoom = null;
                updateEnabled();
            }
        }
        // Reset on every pre-render, so the flag covers exactly one render.
        navigating = false;
    }

    public final void viewportPostRender(I_Viewport viewport) {
        ViewDefinition v = viewportComponent.getViewport().getViewDefinition();
        // Views without a system area are never recorded.
        if (!v.hasSystemArea()) {
            return;
        }

        // set up the pending zoom
        pendingZoom = new Zoom(v.getScale(), v.getOriginX(), v.getOriginY());
        // pendingZoom now holds the view just rendered. It reaches the history only at the next
        // non-navigation pre-render.
        updateEnabled();
    }
}
