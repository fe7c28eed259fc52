/*
 * Merges the parts of edited objects' geometry when its action fires, and records the result in
 * one editor transaction. The constructor builds the action and a margin-free button and registers
 * the action with the keyboard manager. actionPerformed checks that the viewport has a system area
 * and builds one MergeParts helper on first use. mergeObjects then walks the transaction's update
 * list, commits only if some object changed, and otherwise cancels.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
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

public final class MergePartsFunction extends AbstractFunction implements
        ToolAction.Listener {
    /**
     * Default value returned by getName; setName can replace it.
     */
    private String name = "MergePartsFunction";
    private EditFunctionContext editContext;
    private ToolAction startAction;
    private JButton button;
    private MergeParts merger;
    private boolean initialized;
    public MergePartsFunction(EditFunctionContext instanceContext) {
        this.editContext = instanceContext;

        startAction = ToolActionFactory.create("objecteditor_merge_parts",
                "interactive.pointeditor.merge.parts", "Merge", "Merge parts",
                this);
        // The button is made once here with zero insets and is exposed through getButton, while
        // addToToolBar adds the action to the toolbar through the action itself.
        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
        this.editContext.getManager().getKeyboardManager().add(startAction);
    }

    public void addToToolBar(JToolBar toolBar) {
        // Adds the merge parts function to the toolbar
        startAction.addTo(toolBar);
    }

    public JButton getButton() {
        return button;
    }

    public ToolAction getStartAction() {
        return startAction;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return startAction.getLabel();
    }

    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    public void setName(String name) {
        this.name = name;
    }

    public ViewportFunctionGroup getGroup() {
        return editContext;
    }

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return true;
    }

    public void setEnabled(boolean enabled) {
        // Enables or disables the merge parts function
        startAction.setEnabled(enabled);
    }

    public Cursor getActiveCursor() {
        // A new crosshair cursor is built on every call.
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    public void deactivate() {
    }

    public void actionPerformed(ToolAction action) {
        if (action == startAction) {
            ViewDefinition defn = editContext.getDataSetEditor()
                    .getUIManager().getViewport().getViewDefinition();
            // When the current view definition has no system area, the merge is skipped without
            // any message.
            if (!defn.hasSystemArea()) {
                return;
            }
            // The MergeParts helper is created on first use and reused afterwards; the flag, not a
            // null check, tracks this.
            if (!initialized) {
                merger = new MergeParts();
                initialized = true;
            }
            mergeObjects();
        }
    }

    private void mergeObjects() {
        Transaction trans = null;
        try {
            trans = new Transaction(editContext.getDataSetEditor(),
                    "Merge parts");
            boolean changed = false;
            // The update list comes from the transaction itself, not from an explicit object list.
            // mergeParts works on the updateable geometry, and its boolean result decides whether
            // the object is marked updated or only logged as unchanged.
            for (int i = 0; i < trans.getUpdateList().size(); i++) {
                UpdateObject obj = trans.getUpdateList().get(i);
                if(merger.mergeParts(obj.getUpdateableObject().getSpatialObject())) {
                    changed = true;
                    obj.setUpdated();
                } else {
                    Message.printWarning("MergePartsFunction", "Object "+obj.getObjectId()+
                            " did not change.");
                }
            }
            // The commit happens only when at least one object changed, and the viewport is then
            // repainted so the merged geometry shows; with no change, the transaction is
            // cancelled.
            if(changed) {
                trans.commit();
                editContext.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
            } else {
                trans.cancel();
            }
        } catch (Exception err) {
            // Errors from cancel are swallowed so that the user warning and the logged cause still
            // appear; trans is null only when the Transaction constructor itself threw.
            try {
                if (trans != null) {
                    trans.cancel();
                }
            } catch (Exception ignored) {
            }
            MessageDialog.showWarningDialog(null, Settings.getLanguage(
                    "interactive.objecteditor.merge.error", 
                    "Failed to merge parts!"));
            Message.printError("MergePartsFunction", err, "Can't get make a transaction for merge parts");
        }
    }
}
