package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import java.awt.Cursor;
import java.awt.Image;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Toolbar function that removes every object in the current selection from the current data set in
 * one step. It never calls setActiveFunction, so it never takes over the viewport.
 */
public final class DeleteObjectFunction extends AbstractFunction
        implements ToolAction.Listener {

    /** The name of this function. */
    public static final String NAME = "Delete Annotation Object";

    /** The AnnotationFunctionContext object which holds the state of the toolbar. */
    private AnnotationFunctionContext annotationFunctions;

    /** The action which starts (ok, selects) the function. */
    private ToolAction startAction;

    /** The button used to activate this function. */
    private JButton button;

    /**
     * Creates a new DeleteObjectFunction object.
     */
    public DeleteObjectFunction(AnnotationFunctionContext annotationFunctions) {
        this.annotationFunctions = annotationFunctions;

        // Create the tool action and the button
        startAction = ToolActionFactory.create(
                "annotationeditor_delete_object", "uif.annotationeditor.delete.object",
                "Delete", "Delete an annotation object", this);
        button = startAction.createButton();
    }

    /**
     * Returns the toolbar action which starts this function.
     */
    public final ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Returns the AnnotationFunctionContext object which holds the function state.
     */
    public final AnnotationFunctionContext getAnnotationFunctions() {
        return annotationFunctions;
    }

    /**
     * Returns the button.
     */
    public final JButton getButton() {
        return button;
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
     * Returns the name which should be displayed in a menu bar, etc.<p>
     */
    @Override
    public final String getDisplayName() {
        return getName();
    }

    /**
     * Returns the icon which should be displayed to represent the function.
     *
     * @return Null if not displayable.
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
     * Sets the enabled state of this function.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    /**
     * Called when a user has selected a ToolAction. Deletes selected object.
     */
    public final void actionPerformed(ToolAction action) {

        // Actions other than this function's own start action are ignored before any state is
        // read.
        if (action != startAction) {
            return;
        }

        // Check if a dataSet is open
        AnnotationDataSet dataSet = annotationFunctions.getCurrentDataSet();
        // With no data set or no selection, nothing is removed and nothing is marked as changed.
        if (dataSet == null) {
            return;
        }

        // Check for a selected object
        SelectedAnnotation selectedObject = annotationFunctions.getSelectedObject();
        if (selectedObject == null) {
            return;
        }

        // Clear selection
        annotationFunctions.clearSelectedObject();

        // Delete the object
        SpatialInformationObject[] objects = selectedObject.getObjects();
        // Every selected object is removed. The data set is marked as changed even when the
        // selection holds no objects.
        for (int i = 0; i < objects.length; i++) {
            dataSet.removeObject(objects[i]);
        }
        // Read again through the getter rather than the local dataSet. Both give the same set
        // unless it was replaced during removal.
        annotationFunctions.getCurrentDataSet().setHasChanged(true);
        annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
    }

    /**
     * Returns the cursor which the manager sets as the active cursor while the function is active.
     */
    @Override
    public final Cursor getActiveCursor() {
        // Null because this function is never made active, so there is no cursor for the manager
        // to show.
        return null;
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
     * @return TRUE if any items were added.
     */
    public final boolean addToContextMenu(JPopupMenu contextMenu) {
        return false;
    }
}
