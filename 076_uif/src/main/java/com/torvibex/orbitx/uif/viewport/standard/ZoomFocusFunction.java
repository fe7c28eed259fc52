/*
 * Provides a tool action that asks an object list to zoom to its own objects, and keeps that
 * action enabled only while the list holds at least one object. The constructor stores its
 * collaborators, sets the initial state, subscribes to the list and registers the action with the
 * group's keyboard manager. Both list callbacks re-run updateEnabled. The zoom itself is left
 * entirely to the object list; this class never touches the viewport component or the cursor.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

/**
 * A function that zooms to the objects in the object list.
 **/
public final class ZoomFocusFunction extends AbstractFunction implements ObjectListListener, ViewportFunction, ToolAction.Listener {
    /**
     * Function object name.
     */
    public static final String NAME = "ZoomFocus";
    private ViewportFunctionGroup group;
    private I_ViewportComponent viewportComponent;
    private ObjectList objectList;
    private ToolAction action;


    /**
     * Constructor
     *
     * @param group
     * @param viewportComponent
     * @param objectList
     */
    public ZoomFocusFunction(ViewportFunctionGroup group, I_ViewportComponent viewportComponent, ObjectList objectList) {
        this.group = group;
        this.viewportComponent = viewportComponent;
        this.objectList = objectList;
        action = ToolActionFactory.create("", "function.focus", this);
        // The next call recomputes the state from the list size, so the state this line sets holds
        // only for that moment.
        action.setEnabled(false);
        // objectList must already be assigned, because updateEnabled reads its size.
        updateEnabled();
        // The list is required: a null objectList throws in updateEnabled before this line is
        // reached.
        this.objectList.addListener(this);
        this.group.getManager().getKeyboardManager().add(action);
    }


    /* Public */

    /**
     * Gets the tool action.
     *
     * @return The tool action.
     */
    public final ToolAction getAction() {
        return action;
    }

    /* Private */

    private void updateEnabled() {
        // Enabled for a size of 1 or more; a size of 0 disables the action.
        boolean enabled = objectList.size() > 0;
        action.setEnabled(enabled);
    }

    /**
     * Gets the object list to work with.
     *
     * @return The object list to work with.
     */
    public final ObjectList getObjectList() {
        return objectList;
    }


    /* ViewportFunction */

    public final ViewportFunctionGroup getGroup() {
        return group;
    }

    public final String getName() {
        return NAME;
    }

    public final String getDisplayName() {
        return action.getLabel();
    }

    public final java.awt.Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    public final void addToToolBar(javax.swing.JToolBar toolBar) {
        toolBar.add(action.createButton());
    }

    public final void addToPopup(javax.swing.JPopupMenu popupMenu) {
    }

    public final void setEnabled(boolean enabled) {
        // The value set here lasts only until the next list callback replaces it.
        action.setEnabled(enabled);
    }

    public final void deactivate() {
    }

    public final void close() {
    }



    /* ZoomFocusFunction */

    /**
     * Zoom to the objects in the object list.
     */
    public final void zoomToSelectedObjects() {
        // All zoom logic, including what happens on an empty list, is left to the ObjectList.
        objectList.zoomTo();
    }



    /* ToolAction.Listener */

    public final void actionPerformed(ToolAction toolAction) {
        // Only this function's own action triggers the zoom.
        if (toolAction == action) {
            zoomToSelectedObjects();
        }
    }


    /* ObjectListListener */

    public final void changedObjects(ObjectList list) {
        // A change to the objects can change the count, so the state is recomputed.
        updateEnabled();
    }

    /**
     * A change to the active object also recomputes, though the result depends only on the count.
     */
    public final void changedActiveObject(ObjectList list) {
        updateEnabled();
    }
}
