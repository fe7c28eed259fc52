package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Function that switches the handle box manager to "VertexMode". Its start action is enabled only
 * when the enabled flag is set and the selection has vertex lists. It follows selection changes to
 * keep that state current.
 */
public final class MoveVertexFunction extends AbstractFunction
        implements AnnotationFunctionGroup.SelectionListener, UsesHandleBoxes,
                   ToolAction.Listener, MouseListener {

    /** The name of this function. */
    public static final String NAME = "Move Annotation Vertices";

    /** The AnnotationFunctionContext object which holds the state of the toolbar. */
    private AnnotationFunctionContext annotationFunctions;

    /** Holds enabled state. */
    private boolean enabled;

    /** The action which starts (ok, selects) the function. */
    private ToolAction startAction;

    /** The button used to activate this function. */
    private JButton button;

    /** The cursor to choose when the function is active. */
    private Cursor activeCursor;

    /** Flag indicating if the mouse listener has been added. */
    private boolean mouseListenerAdded;

    /**
     * Creates a new MoveVertexFunction object.
     */
    public MoveVertexFunction(final AnnotationFunctionContext annotationFunctions) {
        // The constructor also registers this object as a selection listener on the context. This
        // class never removes it.
        this.annotationFunctions = annotationFunctions;
        startAction = ToolActionFactory.create("annotationeditor_move_vertex",
                "uif.annotationeditor.move.vertex",
                "Vertex", "Move vertext points of lines and areas", this);
        button = startAction.createButton(false, true, true);
        button.setBorderPainted(true);
        button.setMargin(new Insets(0, 0, 0, 0));

        // Set cursor
        activeCursor = CursorFactory.create("uif.annotationcursor");

        // Add listener
        this.annotationFunctions.addSelectionListener(this);
    }

    /*
     * Public Methods
     */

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
     * Sets the enabled state of this function.
     */
    @Override
    public final void setEnabled(final boolean enabled) {
        // The flag is kept so selectedObject can recompute the action state later without another
        // setEnabled call.
        this.enabled = enabled;
        startAction.setEnabled(this.enabled && hasSelectedVertexLists());
    }

    /**
     * Returns TRUE if a vertex list is selected.
     */
    private boolean hasSelectedVertexLists() {
        SelectedAnnotation selectedObject = annotationFunctions.getSelectedObject();
        // No selection counts as no vertex lists, including when the group reports no selection
        // because there is no data set.
        if ((selectedObject != null) && selectedObject.hasVertexLists()) {
            return true;
        }
        return false;
    }

    /**
     * Called when an object is selected.
     */
    @Override
    public final void selectedObject(final AnnotationFunctionContext context) {
        // Runs on every selection change, including clearing. The action therefore follows the
        // selection while the enabled flag is unchanged.
        startAction.setEnabled(enabled && hasSelectedVertexLists());
    }

    /**
     * Called when a user clicks the menu item or toolbar button.
     */
    public final void actionPerformed(final ToolAction toolAction) {
        if (toolAction == startAction) {
            // There is no selection check here, because the action is only enabled while a
            // selection with vertex lists exists.
            annotationFunctions.getManager().setActiveFunction(this);
            annotationFunctions.getHandleBoxManager().setMode("VertexMode");
            annotationFunctions.getManager().getViewportComponent().getComponent().repaint();

            // Add this as mouse listener of the viewport once
            if (!mouseListenerAdded) {
                I_ViewportComponent viewport = annotationFunctions.getManager().getViewportComponent();
                viewport.getComponent().addMouseListener(this);
                mouseListenerAdded = true;
            }
        }
    }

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
    public final boolean addToContextMenu(final JPopupMenu contextMenu) {
        return false;
    }

    //
    //  Mouse Listener Implementation

    /** Does nothing. */
    @Override
    public final void mousePressed(final MouseEvent e) {}

    /** Does nothing. */
    @Override
    public final void mouseReleased(final MouseEvent e) {}

    /** Does nothing. */
    @Override
    public final void mouseClicked(final MouseEvent e) {}

    /** Does nothing. */
    @Override
    public final void mouseEntered(final MouseEvent e) {}

    /** Does nothing. */
    @Override
    public final void mouseExited(final MouseEvent e) {}
}
