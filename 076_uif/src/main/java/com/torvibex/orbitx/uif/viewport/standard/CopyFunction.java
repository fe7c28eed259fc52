package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.selection.CopyPaste;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Image;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 *  The function that allows to perform a copy.
 *  
 */
public final class CopyFunction extends AbstractFunction implements
        ObjectListListener, ViewportFunction, ToolAction.Listener {
    /**
     * The name of this function.
     */
    public static final String NAME = "Copy";
    /**
     * The group in which this function is included.
     */
    private ViewportFunctionGroup group;
    /**
     * The set of selected objects.
     */
    private ObjectList objects;
    /**
     * Holder of the dataset editor used for cutting.
     */
    private DataSetEditor.Holder holder;
    /**
     * The copy action.
     */
    private ToolAction copyAction;
    /**
     * The cut action.
     */
    private ToolAction cutAction;

    /**
     * Registers in the designated group.
     */
    public CopyFunction(ViewportFunctionGroup group,
            ObjectList objects, DataSetEditor.Holder holder) {
        this.group = group;
        this.objects = objects;
        this.holder = holder;
        this.copyAction = ToolActionFactory.create("", "function.copy", this);
        this.cutAction = ToolActionFactory.create("", "function.cut", this);
        this.group.getManager().getKeyboardManager().add(copyAction);
        this.group.getManager().getKeyboardManager().add(cutAction);
        // The enabled state is set from the current selection before listening, so an empty
        // selection starts both actions disabled.
        updateEnabledState();
        // From here on, each selection change recomputes the enabled state through changedObjects.
        this.objects.addListener(this);
    }

    /**
     * Updates the enable state according to the actual selection.
     */
    private void updateEnabledState() {
        // Copy and cut share one state: both are enabled only while at least one object is
        // selected.
        boolean enabled = (this.objects.size() > 0);
        this.copyAction.setEnabled(enabled);
        this.cutAction.setEnabled(enabled);
    }

    /**
     * Gets the action.
     */
    public final ToolAction getAction() {
        return this.copyAction;
    }

    /**
     * Gets the cut action.
     */
    public final ToolAction getCutAction() {
        return this.cutAction;
    }

    /**
     * Gets the group.
     */
    public final ViewportFunctionGroup getGroup() {
        return this.group;
    }

    /**
     * Gets the name of the function.
     */
    public final String getName() {
        return NAME;
    }

    /**
     * Gets the displayed name.
     */
    public final String getDisplayName() {
        return getName();
    }

    /**
     * Gets the display icon.
     */
    public final Image getDisplayIcon() {
        return getDisplayIcon(this.copyAction);
    }

    /**
     * Adds this function to a tool bar.
     */
    public final void addToToolBar(JToolBar toolBar) {
    }

    /**
     * Adds this function to a pop up menu.
     */
    public final void addToPopup(JPopupMenu popup) {
    }

    /**
     * Sets the enabled state.
     */
    public final void setEnabled(boolean enabled) {
        // This overrides the selection-based state until the next selection change.
        this.copyAction.setEnabled(enabled);
        this.cutAction.setEnabled(enabled);
    }

    /**
     * Releases any listener.
     */
    public final void deactivate() {
    }

    /**
     * Releases all resources and listeners.
     */
    public final void close() {
    }

    /**
     * Copies the objects.
     */
    public final void copy() {
        try {
            Message.print("CopyFunction", "Copying..");
            // Failures are logged here and not rethrown, so callers see no exception.
            CopyPaste.copyXML(this.objects);
        } catch (Exception ex) {
            Message.printError("CopyFunction", ex, "Error while copying objects");
        }
    }

    /**
     * Cuts the objects.
     */
    public final void cut() {
        try {
            // The objects are copied before they are deleted, so they are on the clipboard ahead
            // of removal.
            CopyPaste.copyXML(this.objects);
            // Deletion goes through the editor's change manager, which the holder must supply at
            // cut time.
            this.holder.getDataSetEditor().getObjectChangeManager().deleteObjects();
        } catch (Exception ex) {
            Message.printError("CopyFunction", ex, "Error while copying objects");
        }
    }

    /**
     * Listener implementation.
     */
    public final void actionPerformed(ToolAction action) {
        // Each action is matched separately, and any other action is ignored.
        if (action == this.copyAction) {
            this.copy();
        }

        if (action == this.cutAction) {
            this.cut();
        }
    }

    /**
     * ObjectList listener implementation.
     */
    public final void changedObjects(ObjectList objects) {
        updateEnabledState();
    }

    /**
     * ObjectList listener implementation.
     */
    public final void changedActiveObject(ObjectList objects) {
    }
}
