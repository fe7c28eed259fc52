package com.torvibex.orbitx.uif.objectinspector.function;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateList;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.objectinspector.attribute.AttributeComponent;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

/**
 * Copy/paste considering just a selected model of the selected
 * object in the current data set. This uses one memorize array
 * which contains the last memorized object for each model in
 * each data set.
 */
public final class MemorizeFunction extends AbstractFunction implements ToolAction.Listener {
    /** This function is named 'MemorizeFunction'. */
    public static final String NAME = "MemorizeFunction";
    /** The function group of the memorize function. */
    private EditACFunctionGroup functionGroup;
    /** The copy action. */
    private ToolAction copyAction;
    /** The clear action. */
    private ToolAction clearAction;
    /** The paste action. */
    private ToolAction pasteAction;
    /** An array containing the memorized object for each model in
     * each data set. */
    private ArrayList<ObjectWrapper> memorized;
    /** Whether pasteForNew copies the memorized attributes. */
    private boolean pasteToNew;

    /**
     * Creates a memorize function.
     * @param functionGroup The function group of the memorize function.
     */
    public MemorizeFunction(EditACFunctionGroup functionGroup) {
        // Disable pasteToNew
        this.pasteToNew = false;
        // Remember the function group
        this.functionGroup = functionGroup;
        // Create the memorize array
        this.memorized = new ArrayList<ObjectWrapper>();
        // Create all actions
        this.copyAction = ToolActionFactory.create("",
                "uif.attribute.editor.memorize.copy", this);
        this.clearAction = ToolActionFactory.create("",
                "uif.attribute.editor.memorize.clear", this);
        this.pasteAction = ToolActionFactory.create("",
                "uif.attribute.editor.memorize.paste", this);
        // setEnabled ignores its argument and calls updateEnabledStates. That method reads the
        // three actions and the function group, so this call must stay after they are set.
        this.setEnabled(true);
    }

    /**
     * The copy action.
     * @return The copy action.
     */
    public ToolAction getCopy() {
        return copyAction;
    }

    /**
     * The clear action.
     * @return The clear action.
     */
    public ToolAction getClear() {
        return clearAction;
    }

    /**
     * The paste action.
     * @return The paste action.
     */
    public ToolAction getPaste() {
        return pasteAction;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public Image getDisplayIcon() {
        return getDisplayIcon(copyAction);
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return functionGroup;
    }

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return false;
    }

    /**
     * The argument is ignored. Copy follows whether an object is selected, and clear and paste
     * follow whether memory holds an entry for the selected data set and model.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Prevent from setting the actions to enabled.
        updateEnabledStates();
    }

    @Override
    public Cursor getActiveCursor() {
        return null;
    }

    @Override
    public void deactivate() {
        // Do nothing
    }

    public boolean addToContextMenu(JPopupMenu popupMenu) {
        return false;
    }

    /**
     * Sets the paste to new method.
     * @param pasteToNew The pasteToNew flag.
     */
    public void setPasteToNew(final boolean pasteToNew) {
        this.pasteToNew = pasteToNew;
    }

    /**
     * Gets the pasteToNew flag.
     * @return The pasteToNew flag
     */
    public boolean getPasteToNew() {
        return this.pasteToNew;
    }

    /**
     * Memorizes the selected object for the current model
     * at the current data set.
     */
    private void memorize() {
        // Get the current data set, current model and current object
        I_DataSet dataSet;
        ModelDefinition modelDefinition;
        SpatialInformationObject object;
        // Get the current data set
        ObjectController controller = functionGroup.getObjectViewer().
                getInspector().getObjectController();
        if ((dataSet = controller.getSelectedDataSet()) == null) {
            return;
        }
        // Get the current model definition
        if ((modelDefinition = controller.getSelectedModel()) == null) {
            return;
        }
        // Get the current object
        if ((object = controller.getSelectedObject()) == null) {
            return;
        }
        // Print the message
        Message.print(NAME, "Memorizing object " + object.getObjectId() + " of model " +
                modelDefinition.getId() + " in '" + dataSet.getDataSetName() + "'");
        // Memorize copies of the model definition and the object
        ModelDefinition modelCopy = modelDefinition.copy();
        // Copies are stored, so the memory entry is never the selected object or model definition
        // itself.
        SpatialInformationObject objectCopy = object.copy(true);

        // Keep only the attribute set of the selected column, if one is selected.
        AttributeComponent component = functionGroup.getObjectViewer().getAttributeComponent();
        long selectedAsdId = component.getSelectedAttrSetDefinition()
                .getId();
        int selectedAttributeColumn = component.getSelectedAttributeColumn();
        AttributeSet selected = null;
        if (selectedAttributeColumn != -1) {
            // index counts only the object's sets of the selected definition. With sets of
            // definitions A, B, A in that order and A selected, column 1 picks the third set.
            int index = 0;
            for (int i = 0; i < objectCopy.getAttributeSetCount(); i++) {
                AttributeSet set = objectCopy.getAttributeSetAt(i);
                if (set.getSetDefinitionId() == selectedAsdId) {
                    if (index == selectedAttributeColumn) {
                        selected = set;
                        break;
                    }
                    index++;
                }
            }
            // If no set matches the column, the copy keeps all of its attribute sets.
            if (selected != null) {
                // Removes from the last index down, so each removal does not shift the indices
                // still to visit.
                for (int i = objectCopy.getAttributeSetCount() - 1; i >= 0; i--) {
                    objectCopy.removeAttributeSet(i);
                }
                // The kept set is the copy's own, so later edits of the object leave it unchanged.
                objectCopy.addAttributeSet(selected);
            }
        }

        // Memory holds at most one entry per pair of data set and model id, with the data set
        // compared by identity. A new memorize for a pair replaces the old entry.
        synchronized (memorized) {
            for (int i = 0; i < memorized.size(); i++) {
                ObjectWrapper current = memorized.get(i);
                if (dataSet == current.getDataSet() && modelDefinition.getId() == current.getModelId()) {
                    // The memory for this model of the current DataSet is already used,
                    // replace it.
                    memorized.set(i, new ObjectWrapper(dataSet, modelCopy, objectCopy));
                    // This path returns before updateEnabledStates, because an entry for the pair
                    // already existed.
                    return;
                }
            }
            // First memorization in this DataSet
            memorized.add(new ObjectWrapper(dataSet, modelCopy, objectCopy));
        }
        // Update the enabled states of the actions
        updateEnabledStates();
    }

    /**
     * Removes the memorized object for the current model
     * of the current data set from the memory. No matter
     * which object is currently selected.
     */
    private void clearMemorized() {
        // Get the current data set, current model
        I_DataSet dataSet;
        ModelDefinition modelDefinition;
        // Get the current data set
        ObjectController controller = functionGroup.getObjectViewer().
                getInspector().getObjectController();
        if ((dataSet = controller.getSelectedDataSet()) == null) {
            return;
        }
        // Get the current model definition
        if ((modelDefinition = controller.getSelectedModel()) == null) {
            return;
        }
        // Print the message
        Message.print(NAME, "Clearing model " + modelDefinition.getId() +
                " in '" + dataSet.getDataSetName() + "'");
        // Remove the memorized object of this model, if there is one
        synchronized (memorized) {
            for (int i = 0; i < memorized.size(); i++) {
                ObjectWrapper current = memorized.get(i);
                if (dataSet == current.getDataSet() && modelDefinition.getId() == current.getModelId()) {
                    memorized.remove(i);
                    // At most one entry matches, so the search stops at the first.
                    break;
                }
            }
        }
        // Update the enabled states of the actions
        updateEnabledStates();
    }

    /**
     * Customizes the given object with the memorized object of the same
     * data set and model.
     * @param target The object wrapper to customize.
     */
    private void customizeNewObject(ObjectWrapper target) {
        // Get the memorized object which is associated with the given new object. If there
        // has no matching object been memorized, return immediately.
        ObjectWrapper source;
        // findWrapper returns null for a null data set or model, so such a target is left
        // unchanged.
        if ((source = findWrapper(target.getDataSet(), target.getModelDefinition())) == null) {
            return;
        }
        // Get the source.
        I_DataSet sourceDataSet = source.getDataSet();
        ModelDefinition sourceModelDefinition = source.getModelDefinition();
        SpatialInformationObject sourceObject = source.getObject();
        // Print the message
        Message.print(NAME, "Customizing new object of model " + target.getModelId() +
                " in '" + target.getDataSetName() + "'");
        // Copy the attributes
        try {
            // Errors are only logged and not rethrown, so a caller inside a transaction still goes
            // on to commit.
            AttributeSet.copyAllAttributes(target.getModelDefinition(), target.getObject(),
                    sourceDataSet, sourceModelDefinition, sourceObject, true);
        } catch (Exception e) {
            Message.printError(NAME, e, "Error while copying attributes");
        }
    }

    /**
     * Customizes the given new object with the memorized object,
     * if pasteToNew is set.
     * @param target The new and empty object.
     */
    public void pasteForNew(ObjectWrapper target) {
        // pasteToNew stays false until setPasteToNew(true), so new objects are left unchanged by
        // default.
        if (pasteToNew) {
            customizeNewObject(target);
        }
    }

    /**
     * Each action is compared by identity with the three created in the constructor. An action
     * that is not one of them does nothing.
     */
    public void actionPerformed(ToolAction toolAction) {
        // Does this function responsibly for the current action?
        if (toolAction == copyAction) {
            try {
                memorize();
            } catch (Exception e) {
                Message.printError(NAME, e, "Error while memorizing object");
            }
        }
        if (toolAction == clearAction) {
            try {
                clearMemorized();
            } catch (Exception e) {
                Message.printError(NAME, e, "Error while clearing object");
            }
        }
        if (toolAction == pasteAction) {
            try {
                // Get the current data set, current model and current object
                ModelDefinition modelDefinition;
                ObjectController controller = functionGroup.getObjectViewer().
                        getInspector().getObjectController();
                I_DataSet dataSet = controller.getSelectedDataSet();
                if (dataSet != null && (modelDefinition = controller.getSelectedModel()) != null) {
                    SpatialInformationObject object = controller.getSelectedObject();
                    // Print the message
                    Message.print(NAME, "Customizing object " + object.getObjectId() + " in model " +
                            modelDefinition.getId() + " in '" + dataSet.getDataSetName() + "'");
                    ObjectWrapper wrapper = new ObjectWrapper(dataSet, modelDefinition, object);
                    customizeTransaction(wrapper);
                }
                // Reload the attribute table editor
                functionGroup.getObjectViewer().reloadAttributeComponent();
            } catch (Exception e) {
                Message.printError(NAME, e, "Error while pasting object");
            }
        }
    }

    /**
     * Customizes the given object inside a transaction.
     * @param wrapper Object wrapper
     */
    private void customizeTransaction(ObjectWrapper wrapper) {
        // Start a new transaction to undo all attribute transactions
        Transaction transaction = null;
        try {
            // Get the object controller
            ObjectController objectController = functionGroup.getObjectViewer().getInspector().getObjectController();
            // The new transaction's update list is searched for the selected object, with the data
            // set matched by name and the model and object by id. Only the first match is
            // customized, and then the transaction is committed.
            transaction = new Transaction(functionGroup.getDataSetEditor(), "Paste AttributeSet(s)");
            UpdateList updateList = transaction.getUpdateList();
            for (int i = 0; i < updateList.size(); i++) {
                UpdateObject current = updateList.get(i);
                // If the update object is of the same model as the current edited model, check if this current update object equals
                // the edited object.
                if (objectController.getSelectedDataSet().getDataSetName().equals(current.getDataSetName()) &&
                        objectController.getSelectedModel().getId() == current.getModelId() &&
                        wrapper.getObjectId() == current.getObjectId()) {
                    // The transaction's updateable object is customized, not wrapper's object. The
                    // memory lookup uses the update object's data set and model definition.
                    customizeNewObject(new ObjectWrapper(current.getDataSet(), current.getModelDefinition(),
                            current.getUpdateableObject()));
                    // Add a marker to the object to know that this one has been
                    // edited in the transaction
                    current.setUpdated();
                    transaction.commit();
                    break;
                }
            }
        } catch (Exception e) {
            Message.printError(NAME, e, "Error while pasting attribute sets.");
            try {
                // Cancel is called when any step above throws, including commit.
                transaction.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Find a memorized object of the given data set and model
     * definition.
     * @param dataSet The data set.
     * @param modelDefinition The model family.
     * @return The ObjectWrapper or null.
     */
    private ObjectWrapper findWrapper(I_DataSet dataSet, ModelDefinition modelDefinition) {
        // Null inputs give no match, so updateEnabledStates also works with nothing selected.
        if (dataSet == null || modelDefinition == null) {
            return null;
        }
        synchronized (memorized) {
            for (int i = 0; i < memorized.size(); i++) {
                ObjectWrapper current = memorized.get(i);
                if (dataSet == current.getDataSet() && modelDefinition.getId() == current.getModelId()) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * Updates the enabled state of the actions. The
     * memorize action is enabled when an object is
     * selected. The clear and paste actions are enabled
     * when the memorized object of the current DataSet
     * and current model exists.
     */
    private void updateEnabledStates() {
        ObjectController controller = functionGroup.getObjectViewer().getInspector().getObjectController();
        // Get the current selected objects
        I_DataSet dataSet = controller.getSelectedDataSet();
        ModelDefinition modelDefinition = controller.getSelectedModel();
        SpatialInformationObject object = controller.getSelectedObject();
        boolean objectSelected = object != null;
        // Find a memorized object with the DataSet and model
        ObjectWrapper wrapper = findWrapper(dataSet, modelDefinition);
        boolean wrapperSet = wrapper != null;

        // Set the enabled states depending on the selections
        copyAction.setEnabled(objectSelected);
        clearAction.setEnabled(wrapperSet);
        pasteAction.setEnabled(wrapperSet);
    }
}
