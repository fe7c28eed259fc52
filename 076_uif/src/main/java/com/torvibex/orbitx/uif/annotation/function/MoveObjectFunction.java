package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;

import java.awt.Cursor;
import java.awt.Image;

import javax.swing.JPopupMenu;

/**
 * Function that switches the handle box manager to "ResizeMode". It has no button of its own and
 * ignores setEnabled, so its action's state is never changed here.
 */
public final class MoveObjectFunction extends AbstractFunction
        implements UsesHandleBoxes, ToolAction.Listener {

    /** The name of this function. */
    public static final String NAME = "Move Annotation Object";

    /** The AnnotationFunctionContext object which holds the state of the toolbar. */
    private AnnotationFunctionContext annotationFunctions;

    /** The action which starts (ok, selects) the function. */
    private ToolAction startAction;

    /** The cursor to choose when the function is active. */
    private Cursor activeCursor;

    /**
     * Creates a new MoveObjectFunction object.
     */
    public MoveObjectFunction(final AnnotationFunctionContext annotationFunctions) {
        this.annotationFunctions = annotationFunctions;

        // Create the tool action
        startAction = ToolActionFactory.create("annotationeditor_select_object",
                "uif.annotationeditor.select.object", "Select",
                "Select an annotation object", this);

        // Set cursor
        activeCursor = CursorFactory.create("uif.annotationcursor");
    }

    /*
     * Helper Methods
     */

    /**
     * Starts the function.
     */
    public final void start() {
        // Can also be called directly, without the action. It checks neither the data set nor the
        // selection. It becomes the active function first, then changes the handle mode, then
        // repaints the viewport.
        annotationFunctions.getManager().setActiveFunction(this);
        annotationFunctions.getHandleBoxManager().setMode("ResizeMode");
        annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
    }

    /*
     * Listener Methods
     */

    /**
     * Called when the user clicks the menu item or toolbar button.
     */
    public final void actionPerformed(ToolAction action) {
        // Other actions are ignored.
        if (action == startAction) {
            start();
        }
    }

    /*
     * Tool Function Implementation
     */

    /**
     * Returns the descriptive title of this function.
     */
    @Override
    public final String getName() {
        return NAME;
    }

    /**
     * Returns the name which should be displayed in a menu bar, etc.<p/>
     */
    @Override
    public final String getDisplayName() {
        return getName();
    }

    /**
     * Returns the icon which should be displayed to represent the function.
     *
     * Null if not displayable.
     */
    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Returns the group which manages this function.
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return annotationFunctions;
    }

    /**
     * Returns true if this function causes an existing object to be selected.
     */
    public final boolean isSelectFunction() {
        return false;
    }

    /**
     * Returns true if this function causes an existing object to be edited.
     */
    public final boolean isEditFunction() {
        return true;
    }

    /**
     * Does nothing.
     */
    @Override
    public final void setEnabled(boolean enabled) {
    }

    /**
     * Modifies the layers in the list using the annotation renderer.
     */
    @Override
    public final void modifyLayerList(LayerList layers) {
        // Layer changes come from the group's shared renderer, so they match what the renderer
        // draws.
        annotationFunctions.getRenderer().modifyLayerList(layers);
    }

    //
    //  UsesHandleBoxes Interface

    /**
     * Returns the objects which are to be hidden while this function is active.
     */
    @Override
    public final ObjectReference[] getHiddenObjects() {
        // The hidden objects come from the shared renderer, not from state held by this function.
        return annotationFunctions.getRenderer().getHiddenObjects();
    }

    /*
     * Public Methods
     */

    /**
     * Returns the cursor which the manager sets as the active cursor while the function is active.
     */
    @Override
    public final Cursor getActiveCursor() {
        return activeCursor;
    }

    /**
     * Deactivates the tool.  This method is called when a function is left, releasing any system resources used, etc.
     */
    @Override
    public final void deactivate() {
    }

    /**
     * Adds UI components of this function to a context menu.
     *
     * TRUE if any items were added.
     */
    public final boolean addToContextMenu(JPopupMenu contextMenu) {
        return false;
    }
}
