/*
 * Provides a toolbar and keyboard action that merges every entry of a new transaction's update
 * list into the first entry, then merges the parts of that first entry's spatial object. The
 * constructor builds the action, its button and its keyboard binding, and actionPerformed does the
 * work. actionPerformed shares the current Transaction with mergeUpdates through a field, so that
 * field must be set before mergeUpdates runs. A MergeParts helper is created on first use and kept
 * for later runs. Any failure is logged and shown in a warning dialog, and the transaction is
 * cancelled.
 */
package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.util.merge.MergeObjects;
import com.torvibex.orbitx.uif.util.merge.MergeParts;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Merges the selected objects and dissolves the parts of the result.
 */
public final class MergeAndDissolveFunction extends AbstractFunction implements ToolAction.Listener {

    private String name;
    private EditFunctionContext context;
    private ToolAction action;
    private JButton button;
    private boolean initialized;
    /**
     * Created lazily on the first action that passes the view check and reused afterwards;
     * initialized records that it exists.
     */
    private MergeParts parts;
    /**
     * Transaction of the running action; it is set before mergeUpdates reads it and still holds
     * the last one afterwards.
     */
    private Transaction transaction;

    /**
     * Instantiates the MergeAndDissolveFunction class.
     *
     * @param context The edit function context.
     */
    public MergeAndDissolveFunction(EditFunctionContext context) {
        this.name = "MergeAndDissolveFunction";
        this.context = context;
        // The action calls back actionPerformed on this listener, and actionPerformed compares its
        // argument against this same action object.
        this.action = ToolActionFactory.create("objecteditor_merge_and_dissolve",
                "interactive.editeditor.mergeanddissolve",
                "Merge and dissolve", "Merge and dissolve selected objects", this);
        this.button = this.action.createButton(false, true, true);
        this.button.setMargin(new Insets(0, 0, 0, 0));
        // Registering with the keyboard manager lets the action be triggered by key as well as by
        // the button.
        this.context.getManager().getKeyboardManager().add(this.action);
    }

    public ToolAction getStartAction() {
        return this.action;
    }

    public void addToToolBar(JToolBar buttonBar) {
        this.action.addTo(buttonBar);
    }

    public JButton getButton() {
        return this.button;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getDisplayName() {
        return this.action.getLabel();
    }

    public Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    public void setName(String pName) {
        this.name = pName;
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return this.context;
    }

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return false;
    }

    @Override
    public void setEnabled(boolean pEnabled) {
        this.action.setEnabled(pEnabled);
    }

    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    public void deactivate() {
    }

    public void actionPerformed(ToolAction pAction) {
        // With zero or one selected object there is nothing to merge, so nothing happens and no
        // transaction is opened.
        if (this.context.getDataSetEditor().getSelectedObjects().size() <= 1) {
            return;
        }
        if (pAction == this.action) {
            try {
                this.transaction = new Transaction(this.context.getDataSetEditor(),
                        "Merge and dissolve");
                ViewDefinition viewDef = this.context.getDataSetEditor()
                        .getUIManager()
                        .getViewport()
                        .getViewDefinition();
                // Without a system area in the view, the transaction is cancelled before any
                // change is made.
                if (!viewDef.hasSystemArea()) {
                    this.transaction.cancel();
                    return;
                }
                if (!this.initialized) {
                    this.parts = new MergeParts();
                    this.initialized = true;
                }
                this.mergeUpdates();
                // An empty update list skips the dissolve step, but the transaction is still
                // committed.
                if (this.transaction.getUpdateList().size() != 0) {
                    UpdateObject firstUpdate = this.transaction.getUpdateList().get(0);
                    // Only the first update holds the merged result, so only its parts are merged,
                    // and it is marked updated only when mergeParts returns true.
                    boolean dissolved = this.parts
                            .mergeParts(firstUpdate.getUpdateableObject().getSpatialObject());
                    if (dissolved) {
                        firstUpdate.setUpdated();
                    }
                }
                this.transaction.commit();
                // The repaint makes the viewport show the committed result straight away.
                this.context.getDataSetEditor().getUIManager().getViewportComponent().getComponent()
                        .repaint();
                return;
            } catch (Exception ex) {
                Message.printError("MergeAndDissolveFunction", ex,
                        "Error while merging or disolving!");
                MessageDialog.showWarningDialog(null, Settings.getLanguage(
                        "interactive.objecteditor.mergeanddissolve.error",
                        "Failed to merge or dissolve!"));
                // The field is null only if creating the very first transaction failed; a failure
                // while cancelling is ignored because the error was already reported.
                if (this.transaction != null) {
                    try {
                        this.transaction.cancel();
                    } catch (Exception ex2) {
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * The first entry of the update list becomes the merge target, and each later entry is merged
     * into it in list order; with one entry nothing is merged. Example: entries A, B, C give
     * doMerge(A, B) and then doMerge(A, C).
     */
    private void mergeUpdates() {
        UpdateObject mergedObject = null;
        for (int i = 0; i < this.transaction.getUpdateList().size(); i++) {
            UpdateObject updateObject = this.transaction.getUpdateList().get(i);
            if (mergedObject == null) {
                mergedObject = updateObject;
            } else {
                MergeObjects.doMerge(mergedObject, updateObject);
            }
        }
    }
}
