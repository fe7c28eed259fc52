/*
 * Provides a toolbar and keyboard action that merges all entries of a new "Merge" transaction's
 * update list into the first entry and commits the result. It checks the view before opening the
 * transaction, so nothing needs cancelling when the view has no system area. After a merge
 * attempt, whether it succeeds or fails, the owning group is switched back to default mouse clicks
 * when it is an EditFunctionContext.
 */
package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.util.merge.MergeObjects;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Merges the selected objects.
 */
public final class MergeFunction extends AbstractFunction implements ToolAction.Listener {

    private String name;
    private ViewportFunctionGroup group;
    private ToolAction action;
    private JButton button;
    private boolean initialized;
    /**
     * Transaction of the running merge; it is set to null after a successful cancel.
     */
    private Transaction transaction;

    /**
     * Instantiates the MergeFunction class.
     *
     * @param group The viewport function group.
     */
    public MergeFunction(ViewportFunctionGroup group) {
        this.name = "MergeFunction";
        this.group = group;
        this.action = ToolActionFactory.create("objecteditor_merge_objects",
                "interactive.objecteditor.merge.objects",
                "Merge", "Merge objects", this);
        this.button = this.action.createButton(false, true, true);
        this.button.setMargin(new Insets(0, 0, 0, 0));
        // Registering with the keyboard manager lets the merge be started by key as well as by the
        // button.
        this.group.getManager().getKeyboardManager().add(this.action);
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
        return getDisplayIcon(this.action);
    }

    public void setName(String pName) {
        this.name = pName;
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return this.group;
    }

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return true;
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
        if (pAction == this.action) {
            ViewDefinition viewDef =
                    this.group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
            // With no system area, nothing is merged and the mouse-click mode is left as it was,
            // because this return skips the reset at the end.
            if (!viewDef.hasSystemArea()) {
                return;
            }
            if (!this.initialized) {
                this.initialized = true;
            }
            try {
                UpdateObject mergedObject = null;
                this.transaction = new Transaction(this.group.getDataSetEditor(), "Merge");
                // The first entry is the target, and each later entry is merged into it in order,
                // so entries A, B, C end as A merged with B and then with C.
                for (int i = 0; i < this.transaction.getUpdateList().size(); i++) {
                    UpdateObject updateObject = this.transaction.getUpdateList().get(i);
                    if (mergedObject == null) {
                        mergedObject = updateObject;
                    } else {
                        MergeObjects.doMerge(mergedObject, updateObject);
                    }
                }
                this.transaction.commit();
            } catch (Exception ex) {
                // The transaction is rolled back on any failure; if cancel itself throws, the
                // field keeps the failed transaction, and the original error is still logged
                // below.
                try {
                    this.transaction.cancel();
                    this.transaction = null;
                } catch (Exception ex2) {
                }
                Message.printError("MergeFunction", ex, "Can't make a transaction to commit");
            }
            // This runs after either commit or rollback; only an EditFunctionContext group offers
            // the default mouse-click switch.
            if (this.group instanceof EditFunctionContext) {
                ((EditFunctionContext) this.group).setDefaultMouseClick(true);
            }
        }
    }
}
