package com.torvibex.orbitx.uif.dataseteditor.util;

import com.torvibex.orbitx.uif.dataseteditor.UIManager;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Undo function
 */
public final class UndoFunction extends AbstractFunction
        implements UndoManager.Listener, ToolAction.Listener {
    /** Function name */
    public static final String NAME = "UndoFunction";
    /** Parent group */
    private ViewportFunctionGroup parentGroup;
    /** UndoAction */
    private ToolAction undoAction;
    /** Undo button */
    private JButton undoButton;

    /**
     * Create a new UndoFunction
     * @param parentGroup Parent function group
     */
    public UndoFunction(ViewportFunctionGroup parentGroup) {
        // The field must be set before the listener and keyboard registrations below, because both
        // reach the undo manager and keyboard manager through parentGroup.
        this.parentGroup = parentGroup;
        // Create the undo action, disabled until there are changes to undo
        undoAction = ToolActionFactory.create("dataseteditor_undo", "dataseteditor_undo.undo",
                "Undo","Undo changes that were made", this);
        // The action starts disabled and is only enabled later through setEnabled, once the undo
        // manager reports changes and its undo list is non-empty.
        undoAction.setEnabled(false);
        undoButton = undoAction.createButton();
        // Listen to the undo manager to update the enabled state of the action
        this.parentGroup.getDataSetEditor().getUndoManager().addListener(this);
        // Add the action to the group's keyboard manager
        this.parentGroup.getManager().getKeyboardManager().add(undoAction);
    }

    /**
     * Add the action to the given toolbar
     * @param toolBar Toolbar
     */
    @Override
    public final void addToToolBar(JToolBar toolBar) {
        // The toolbar receives the action itself, so its entry follows the action's enabled state.
        undoAction.addTo(toolBar);
    }

    /**
     * Get the undo action
     * @return Undo action
     */
    public final ToolAction getAction() {
        return undoAction;
    }

    public final JButton getButton() {
        return undoButton;
    }

    /**
     * Monitor CTRL-Z in the given component
     * @param component Component to monitor for CTRL-Z
     */
    public final void startWithControlZ(JComponent component) {

        // Start the undo function on a CTRL-z
        AbstractAction undoKeyAction = new AbstractAction() {
            public final void actionPerformed(ActionEvent e) {
                performUndo();
            } // actionPerformed
        };

        // Bind CTRL with key code VK_Z and with key code 122
        KeyStroke undoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
            InputEvent.CTRL_MASK);
        // WHEN_IN_FOCUSED_WINDOW makes the stroke fire whenever the component's window has focus,
        // not only when the component itself has focus.
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(undoKeyStroke,this);
        KeyStroke undoKeyStroke2 = KeyStroke.getKeyStroke(122,
            InputEvent.CTRL_MASK);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(undoKeyStroke2,this);
        // Both input map entries use this instance as their key, so both strokes resolve to the
        // same undo action. Calling this again on the same component replaces the earlier binding.
        component.getActionMap().put(this, undoKeyAction);

    } // startWithControlZ

    /**
     * Get the name of the function
     * @return the function name
     */
    @Override
    public final String getName() {
        return NAME;
    } // getName


    /**
     * Get the "normal" display name for the function
     * @return the function's display name
     */
    @Override
    public final String getDisplayName() {
        return getName();
    } // getDisplayName

    /**
     * Get an icon for the function
     * @return the function's display icon
     **/
    @Override
    public final Image getDisplayIcon() {
        // The icon is taken from the undo action, so the toolbar and the function show the same
        // image.
        return getDisplayIcon(undoAction);
    } // getDisplayIcon

    /**
     * Get the parent group of the function
     * @return the function's parent group
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return parentGroup;
    } // getGroup

    /**
     * Get the cursor (if any) that should be active while the function
     * is in control of the mouse
     * @return the function's active cursor
     */
    @Override
    public final Cursor getActiveCursor() {
        // Null means the function sets no cursor of its own while it has the mouse.
        return null;
    } // getActiveCursor


    /**
     * Change the enabled status of the function. When enabled, the undo
     * action is only enabled if the undo manager has changes to undo.
     * @param enabled TRUE if the function is enabled, FALSE otherwise
     */
    @Override
    public final void setEnabled(boolean enabled)  {
        // The action is disabled whenever enabled is false. When enabled is true, the action is
        // enabled only if the undo list is non-empty.
        undoAction.setEnabled(enabled ? (!parentGroup.getDataSetEditor().
                getUndoManager().getUndoList().isEmpty()) : false);
    } // setEnabled

    /**
     * A method called when the function is stopped - by instructing the viewport
     * manager to activate another function
     */
    @Override
    public final void deactivate() {

    } // deactivate

    /**
     * Perform the undo of the last change
     */
    final void performUndo() {

        // Set a busy cursor
        CursorManager.setBusyCursor();

        // Undo the current change
        try {
            // Exceptions are logged and not rethrown, so execution continues to the busy cursor
            // clear below.
            UIManager.undo(this);
        } catch(Exception e) {
            Message.printError(NAME,e,"Error during undo");
        } // catch

        // Clear the busy cursor:
        CursorManager.clearBusyCursor();

    } // performUndo

    /**
     * Add context menu items to the given popup menu
     * @param popupMenu Popup
     * @return TRUE if the function added any context menu items
     */
    public final boolean addToContextMenu(JPopupMenu popupMenu) {
        // This function never adds context menu items.
        return false;
    } // addToContextMenu

    /**
     * An action was performed
     * @param toolAction Tool action that was performed
     */
    public final void actionPerformed(ToolAction toolAction) {
        // Only this function's own action triggers an undo. Other tool actions reported to this
        // listener are ignored.
        if(toolAction == undoAction)
            performUndo();
    } // actionPerformed

    /*
     * Notification methods
     */

    /**
     * A set of child changes have been modified
     * @param undoManager UndoManager
     */
    @Override
    public final void modifiedChanges(UndoManager undoManager) {
        // Passing true means the enabled state is recomputed from the undo list alone, regardless
        // of any earlier setEnabled(false).
        setEnabled(true);
    } // modifiedChanges

    /**
     * A set of child changes have been undone
     * @param undoManager UndoManager
     */
    @Override
    public final void undoneChange(UndoManager undoManager) {
        // Same recomputation as modifiedChanges, done after an undo.
        setEnabled(true);
    } // undoneChange

    /**
     * A set of child changes have been redone
     * @param undoManager UndoManager
     */
    @Override
    public final void redoneChange(UndoManager undoManager) {
        // Same recomputation as modifiedChanges, done after a redo.
        setEnabled(true);
    } // redoneChange

} // UndoFunction
