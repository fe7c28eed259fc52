package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.uif.util.merge.MergeParts;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Function to merge the parts of the fence.
 */
public final class MergeFunction extends AbstractFunction implements ToolAction.Listener {
    /**
     * Function name.
     */
    private static String functionName = "MergeFunction";
    /**
     * The FenceFunctionGroup of the MergeFunction.
     */
    private FenceFunctionGroup fenceGroup;
    /**
     * The start action.
     */
    private ToolAction startAction;

    /**
     * The button.
     */
    private JButton button;

    /**
     * Constructor for the MergeFunction.
     *
     * @param fenceGroup FenceFunctionGroup
     */
    public MergeFunction(FenceFunctionGroup fenceGroup) {
        this.fenceGroup = fenceGroup;

        startAction = ToolActionFactory.create("fenceeditor_merge", "interactive.fenceeditor.merge",
            "Merge", "Remove shared borderlines", this);

        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    //***********  Implemented Abstract Methods ************************************************

    /**
     * Get the start action.
     *
     * @return ToolAction
     */
    public ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Get the button.
     *
     * @return JButton
     */
    public JButton getButton() {
        return button;
    }

    /**
     * Get the name of the function.
     *
     * @return String
     */
    @Override
    public String getName() {
        return functionName;
    }


    /**
     * Get the button display name.
     *
     * @return String
     */
    public String getDisplayName() {
        return startAction.getLabel();
    }


    /**
     * Get the button display icon.
     *
     * @return Image
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Get the group of the MergeFunction, which will be a FenceFunctionGroup.
     *
     * @return ViewportFunctionGroup
     */
    @Override
    public ViewportFunctionGroup getGroup() {
        return fenceGroup;
    }

    /**
     * If this function is a selection function (like the zoom in function).
     *
     * @return boolean
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * If this function is an edit function (like the AddObjectFunction).
     *
     * @return boolean
     */
    public boolean isEditFunction() {
        return true;
    }

    /**
     * Set the start action enabled or disabled.
     *
     * @param newState boolean
     */
    @Override
    public void setEnabled(boolean newState) {
        startAction.setEnabled(newState);
    }

    /**
     * Get the active cursor.
     *
     * @return Cursor
     */
    public Cursor getActiveCursor() {
        return null;
    }


    /**
     * Deactivate the function.
     */
    public void deactivate() {

    }


    //***********  Implemented Methods of ToolAction.Listener ************************************************

    /**
     * Called when the start action has been pressed.
     *
     * @param source ToolAction that was pressed
     */
    public void actionPerformed(ToolAction source) {
        // The fence is object 0. A data set that has lines is left untouched, with no undo entry
        // and no message.
        if (source == startAction) {
            FenceDataSet dataSet = fenceGroup.getDataSet();
            SpatialInformationObject object = dataSet.getObject(0);

            if (dataSet.hasLines()) {
                return;
            }

            // The undo entry is pushed before mergeParts, which works on the spatial object passed
            // to it and reports only success or failure.
            fenceGroup.pushUndo();

            MergeParts merge = new MergeParts();
            boolean success = merge.mergeParts(object.getSpatialObject());
            if (!success) {
                MessageDialog.showWarningDialog(null, Settings.getLanguage(
                    "interactive.objecteditor.merge.error", "Failed to merge parts!"));
                // On failure the entry pushed above is dropped, so a failed merge adds no undo
                // step.
                fenceGroup.removeLastPathUndo();
                return;
            }

            // Listeners are told first, then the handle boxes are reset from the merged geometry,
            // and only then is the viewport repainted.
            fenceGroup.informFenceListeners();
            fenceGroup.getHandleBoxManager().resetHandleBoxes();
            fenceGroup.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();

        }
    }
}
