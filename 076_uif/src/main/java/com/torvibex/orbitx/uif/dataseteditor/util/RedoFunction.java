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

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * <code>RedoFunction</code> redoes a change that has been undone.
 */
public final class RedoFunction
extends AbstractFunction
implements UndoManager.Listener, ToolAction.Listener {

    /**
     * Function-name. 
     */
    public static final String NAME = "RedoFunction";

    /**
     * Associated group. 
     */
    private ViewportFunctionGroup group;

    /**
     * Action related to this function. 
     */
    private ToolAction action;

    /**
     * Button related to this function. 
     */
    private JButton button;

    /**
     * Create a new <code>RedoFunction</code>.
     * 
     * @param group Functionset where this function belongs.
     */
    public RedoFunction(ViewportFunctionGroup group) {
        this.group = group;

        // The function itself is the listener that receives the action's events.
        RedoFunction l = this;
        action = ToolActionFactory.create(
        "dataseteditor_redo", "dataseteditor_undo.redo",
        "Redo", "Redo changes that have been undone", l);
        // The action starts disabled. It changes state only through setEnabled, which the
        // undo-manager callbacks below invoke.
        action.setEnabled(false);
        button = action.createButton();
        
        // Listen to the undo-manager of the dataset-editor
        this.group.getDataSetEditor().getUndoManager().addListener(this);
        
        // Add to keyboard manager
        this.group.getManager().getKeyboardManager().add(action);
    }

    /**
     * Adds this <code>I_ViewportFunction</code> to the specified toolbar.
     * 
     * @param toolBar Toolbar to add this function to.
     */
    @Override
    public final void addToToolBar(JToolBar toolBar) {
        action.addTo(toolBar);
    }

    /**
     * Returns the action related to this function.
     * 
     * @return Action related to this function. 
     */
    public final ToolAction getAction() {
        return action;
    }
    
    /**
     * Returns the button related to this function.
     * 
     * @return Button related to this function. 
     */
    public final JButton getButton() {
        return button;
    }

    /**
     * Name of this function, the name does not have to be unique in a
     * <code>ViewportFunctionManager</code>.
     * 
     * @return Name of the function, this name is shown in menus etc.
     */
    @Override
    public final String getName() {
        return NAME;
    }
    
    /**
     * Returns a name for user representation of this function, this name
     * is used in menus etc.
     *
     * @return Name for display of this function
     *
     */
    @Override
    public final String getDisplayName() {
        // The display name is the fixed NAME, not a localized text.
        return getName();
    }

    /**
     * Returns an icon for user representation of this function, this icon
     * is used in menus and toolbars.
     *
     * @return Icon for display of this function
     *
     */
    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(action);
    }
    
    /**
     * Returns the <code>ViewportFunctionGroup</code> that is related with this
     * <code>I_ViewportFunction</code>.
     * 
     * @return Functionset of the function. 
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return group;
    }
    
    /**
     * Method to enable/disable this function. The function is only enabled
     * if there is something to redo.
     * 
     * @param enabled True to enable this function, false otherwise.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        // Even setEnabled(true) disables the action while the redo list is empty. False always
        // disables it.
        action.setEnabled(enabled ? !group.getDataSetEditor(
        ).getUndoManager().getRedoList().isEmpty() : false);
    }

    /**
     * Is called when an action related to this listener was performed.
     *
     * @param action Action performed.
     *
     */
    public final void actionPerformed(ToolAction action) {
        // Events from any other action are ignored.
        if (action == this.action) {
            CursorManager.setBusyCursor();
            // A failed redo is only logged; no dialog is shown. The busy cursor is cleared after
            // either outcome.
            try { UIManager.redo(this); }
            catch (Exception e) {
                Message.printError(RedoFunction.class.getSimpleName(),
                e, "Error during undo"); }
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Returns the active cursor of this <code>I_ViewportFunction</code>, the
     * active cursor is shown when the function is in an active state, it may
     * return null if function has no active-cursor.
     *
     * @return Active cursor for this function, may be null (no cursor)
     *
     */
    @Override
    public final Cursor getActiveCursor() {
        // There is no active cursor because the redo runs immediately when triggered.
        return null;
    }
    
    /**
     * Method to deactivate this function. Nothing to do here.
     */
    @Override
    public final void deactivate() {
    }
    
    /**
     * Adds entries of this function to the specified context-menu; this
     * function adds none.
     * 
     * @param menu Context-menu of viewport.
     *
     * @return Always false
     *
     */
    public final boolean addToContextMenu(JPopupMenu menu) {
        // Nothing is added to the context menu.
        return false;
    }
    
    /**
     * Is called when an undo manager has changed the modified-state
     * of its set of changes.
     *
     * @param undoManager Manager which has changed.
     *
     */
    @Override
    public final void modifiedChanges(UndoManager undoManager) {
        // Every undo-manager event re-evaluates the state through setEnabled(true), which consults
        // the redo list.
        setEnabled(true);
    }
    
    /**
     * Is called when an undo manager has modified the set of changes
     * (by undoing the last modification).
     *
     * @param undoManager Manager which has changed.
     *
     */
    @Override
    public final void undoneChange(UndoManager undoManager) {
        // After an undo, the redo list normally has an entry, so this typically enables the
        // action.
        setEnabled(true);
    }
    
    /**
     * Is called when an undo manager has modified the set of changes
     * (by redoing the last undo).
     *
     * @param undoManager Manager which has changed.
     *
     */
    @Override
    public final void redoneChange(UndoManager undoManager) {
        // After a redo, the list may have become empty, which disables the action.
        setEnabled(true);
    }
}
