/*
 * Keeps a memory of copied objects, at most one per data set and model, and pastes their attribute
 * values onto the selected object through a data set editor transaction. The copy, clear and paste
 * tool actions all report to actionPerformed, which reads the current selection from the object
 * controller reached through the edit group's object viewer. Copying stores copies of the selected
 * model and object, trimmed to a single attribute set when an attribute column is selected, in
 * memorizedObjects under the data set reference and model id. Pasting looks up the entry for the
 * selection's data set and model and writes its non-null values into matching target attributes,
 * skipping listed non-editable names and expression attributes. updateEnabled derives which
 * actions are enabled and which toolbar buttons are visible from the selection and the memory.
 */
package com.torvibex.orbitx.uif.objectinspector.function;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateList;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.Cursor;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * This function is used to memorize the attribute values of the selected object
 * so that they can be pasted onto another object of the same model.
 */
public final class MemorizeAttributeFunction extends AbstractFunction
        implements ToolAction.Listener {

    /**
     * Function name
     */
    public static final String NAME = "MemorizeAttributeFunction";

    /**
     * Group containing the function
     */
    private EditACFunctionGroup editGroup;

    /**
     * Copy the selected object's attributes to memory.
     */
    private ToolAction copyAction;

    /**
     * Clear the memorized object's attributes.
     */
    private ToolAction clearAction;

    /**
     * Paste the memorized object's attributes to the current selection.
     */
    private ToolAction pasteAction;

    /**
     * Buttons for {@link com.torvibex.orbitx.uif.objectinspector.function.MemorizeAttributeFunction#copyAction}.
     */
    private ArrayList<JButton> copyButtons;

    /**
     * Buttons for {@link com.torvibex.orbitx.uif.objectinspector.function.MemorizeAttributeFunction#clearAction}.
     */
    private ArrayList<JButton> clearButtons;

    /**
     * Buttons for {@link com.torvibex.orbitx.uif.objectinspector.function.MemorizeAttributeFunction#pasteAction}.
     */
    private ArrayList<JButton> pasteButtons;

    /**
     * Objects saved in memory.
     */
    private ArrayList<ObjectWrapper> memorizedObjects;

    /**
     * List of not editable attributes.
     */
    private ArrayList<String> notEditableAttributes;

    /**
     * Build the function
     * @param editGroup Group containing the function.
     */
    public MemorizeAttributeFunction(EditACFunctionGroup editGroup) {
        // editGroup and every collection are assigned before setEnabled runs at the end, because
        // setEnabled calls updateEnabled, which walks from editGroup to the object controller and
        // reads memorizedObjects and all three button lists.
        this.editGroup = editGroup;
        this.memorizedObjects = new ArrayList<ObjectWrapper>();
        this.notEditableAttributes = new ArrayList<String>();
        // Each action registers this instance as its listener, so every click arrives in
        // actionPerformed, which tells the three actions apart by reference.
        this.copyAction = ToolActionFactory.create("", "uif.attribute.editor.memorize.copy",
                this);
        this.clearAction = ToolActionFactory.create("", "uif.attribute.editor.memorize.clear",
                this);
        this.pasteAction = ToolActionFactory.create("", "uif.attribute.editor.memorize.paste",
                this);
        this.copyButtons = new ArrayList<JButton>();
        this.clearButtons = new ArrayList<JButton>();
        this.pasteButtons = new ArrayList<JButton>();
        // setEnabled does not use its argument; it calls updateEnabled, so the initial action
        // states follow whatever selection and memory exist when the function is built.
        setEnabled(true);
    }

    /**
     * Replaces the whole list of attribute names that paste must leave untouched; passing null
     * just empties it, which makes every attribute pasteable again. Names are matched exactly
     * against AttributeDefinition names during paste.
     */
    public final void setListNotEditableAttributes(String[] notEditables) {
        notEditableAttributes.clear();
        if(notEditables!=null) {
            for (int i = 0; i < notEditables.length; i++) {
                notEditableAttributes.add(notEditables[i]);
            }
        }
    }

    /**
     * Get the action associated to the memorization of the object.
     * @return Memorization action.
     */
    public final ToolAction getCopy() {
        return copyAction;
    }

    /**
     * Get the action associated to the memorized object clearing.
     * @return Memorized object clearing action.
     */
    public final ToolAction getClear() {
        return clearAction;
    }

    /**
     * Get the action associated to the pasting of the memorized object.
     * @return Memorized object pasting action.
     */
    public final ToolAction getPaste() {
        return pasteAction;
    }

    /**
     * Get the memorize tool bar.
     * @return Memorization tool bar.
     */
    public final OToolBar getMemorizeToolbar() {

        // Create the ToolBar
        final JButton copyButton = copyAction.createButton();
        // Each call creates fresh buttons and keeps them in the lists, so several toolbars can
        // exist at once and updateEnabled changes the visibility of every one; the toolbar itself
        // is not stored.
        copyButtons.add(copyButton);
        final JButton clearButton = clearAction.createButton();
        clearButtons.add(clearButton);
        final JButton pasteButton = pasteAction.createButton();
        pasteButtons.add(pasteButton);
        final OToolBar toolbar = OrbitComponents.createToolBar();
        toolbar.setBorder(null);
        // Buttons go in copy, clear, paste order; copy and clear always have opposite visibility,
        // so the toolbar shows either copy or clear, followed by paste.
        toolbar.addRight(copyButton);
        toolbar.addRight(clearButton);
        toolbar.addRight(pasteButton);

        return toolbar;
    }

    @Override
    public final String getName() {
        return NAME;
    }

    @Override
    public final String getDisplayName() {
        return getName();
    }

    @Override
    public final Image getDisplayIcon() {
        // The function shows the copy action's icon.
        return getDisplayIcon(copyAction);
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return this.editGroup;
    }

    public final boolean isSelectFunction() {
        return false;
    }

    public final boolean isEditFunction() {
        return false;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // The enabled state is always derived from the selection and the memory rather than taken
        // from the caller.
        updateEnabled();
    }

    @Override
    public final Cursor getActiveCursor() {
        return null;
    }

    @Override
    public final void deactivate() {
        // Nothing to do
    }

    public final boolean addToContextMenu(JPopupMenu popMenu) {
        return false;
    }

    /**
     * Save the selected object's attributes to memory.
     */
    private void memorizeSelectedObject() {
        // Get the selected object
        final ObjectController objectController =
                editGroup.getObjectViewer().getInspector().getObjectController();
        final I_DataSet dataSet = objectController.getSelectedDataSet();
        // Each null check returns silently, so copying with no data set, model or object selected
        // changes nothing and leaves the action states as they were.
        if(dataSet == null) return;
        final ModelDefinition modelDefinition = objectController.getSelectedModel();
        if(modelDefinition == null) return;
        final SpatialInformationObject object = objectController.getSelectedObject();
        if(object == null) return;
        Message.print(NAME, "Memorizing object " + object.getObjectId()
                + " of model " + modelDefinition.getId() + " in '" + dataSet.getDataSetName() + "'");

        // Make a copy of the selection
        final ModelDefinition modelDefinition2 = modelDefinition.copy();
        // The entry stores what copy() returns rather than the selected instances, and the
        // trimming below works on object2 only, so the selected object keeps all its attribute
        // sets.
        final SpatialInformationObject object2 = object.copy(true);

        // Get the selected attribute set definition from the selected column
        long attrSetId = editGroup.getObjectViewer().getAttributeComponent()
                .getSelectedAttrSetDefinition().getId();
        // The column is an occurrence index among the object's sets that share attrSetId; -1 skips
        // trimming and keeps every attribute set.
        int attrSetRow = editGroup.getObjectViewer().getAttributeComponent()
                .getSelectedAttributeColumn();

        if(attrSetRow!=-1) {
            AttributeSet selectedSet = null;
            int i2 = 0;
            // i2 counts only sets whose definition id matches. Example: definition ids [5, 7, 5,
            // 5], attrSetId 5 and attrSetRow 1: index 0 matches with i2 0, so i2 becomes 1; index
            // 1 is skipped; index 2 matches with i2 1, so it is selected. If the row exceeds the
            // matches, selectedSet stays null and nothing is trimmed.
            for(int i1=0;i1<object2.getAttributeSetCount();i1++) {
                AttributeSet set = object2.getAttributeSetAt(i1);
                if(set.getSetDefinitionId()==attrSetId) {
                    if(i2==attrSetRow) {
                        selectedSet = set;
                        break;
                    }
                    else {
                        i2++;
                    }
                }
            }

            // Remove all the attribute sets but the selected one from the object
            if(selectedSet!=null) {
                // Removing from the last index down keeps the remaining indices valid; selectedSet
                // was fetched beforehand and is added back as the object's only set.
                for (int i1 = object2.getAttributeSetCount()-1; i1 >= 0; i1--) {
                    object2.removeAttributeSet(i1);
                }
                object2.addAttributeSet(selectedSet);
            }
        }

        // Add it to memory, replacing a previous entry of the same model without refreshing the state
        synchronized(memorizedObjects) {
            for(int i=0;i<memorizedObjects.size();i++) {
                final ObjectWrapper wrapper = memorizedObjects.get(i);
                // An entry matches when its data set is the same instance (reference comparison)
                // and its model id equals the selection's, so copying again for the same pair
                // overwrites the entry instead of adding another.
                if(dataSet==wrapper.getDataSet() && modelDefinition.getId()==wrapper.getModelId()) {
                    memorizedObjects.set(i, new ObjectWrapper(dataSet, modelDefinition2, object2));
                    return;
                }
            }
            memorizedObjects.add(new ObjectWrapper(dataSet, modelDefinition2, object2));
        }

        updateEnabled();
    }

    /**
     * Clear the model's memorized object.
     */
    private void clearMemorizedObject() {
        // Get the selected object
        final ObjectController objectController =
                editGroup.getObjectViewer().getInspector().getObjectController();
        final I_DataSet dataSet = objectController.getSelectedDataSet();
        // Clearing needs only a selected data set and model; unlike copying it works with no
        // object selected.
        if(dataSet == null) return;
        final ModelDefinition modelDefinition = objectController.getSelectedModel();
        if(modelDefinition == null) return;
        Message.print(NAME, "Clearing model " + modelDefinition.getId() + " in '" + dataSet.getDataSetName() + "'");

        // Remove it from memory
        synchronized(memorizedObjects) {
            for(int i=0;i<memorizedObjects.size();i++) {
                final ObjectWrapper wrapper = memorizedObjects.get(i);
                if(dataSet==wrapper.getDataSet() && modelDefinition.getId()==wrapper.getModelId()) {
                    // Only the first match is removed; memorize keeps at most one entry per pair,
                    // so that removes the whole entry.
                    memorizedObjects.remove(i);
                    break;
                }
            }
        }

        // Runs even when nothing matched, so the buttons are refreshed on every clear.
        updateEnabled();
    }

    public final void actionPerformed(ToolAction toolAction) {
        // The three checks are separate ifs, but an action is equal to at most one field; each
        // branch catches its own exceptions and only logs them, so a failure never propagates out
        // of the listener.
        if(toolAction==copyAction) {
            try {
                memorizeSelectedObject();
            }
            catch(Exception error) {
                Message.printError(NAME, error, "Error while memorizing object");
            }
        }
        if(toolAction==clearAction) {
            try {
                clearMemorizedObject();
            }
            catch(Exception error) {
                Message.printError(NAME, error, "Error while clearing object");
            }
        }
        if(toolAction==pasteAction) {
            try {
                // Get the selected object
                final ObjectController objectController =
                        editGroup.getObjectViewer().getInspector().getObjectController();
                final I_DataSet dataSet = objectController.getSelectedDataSet();
                if(dataSet != null) {
                    final ModelDefinition modelDefinition = objectController.getSelectedModel();
                    if(modelDefinition != null) {
                        final SpatialInformationObject object = objectController.getSelectedObject();
                        Message.print(NAME, "Customizing object " + object.getObjectId()
                                + " in model " + modelDefinition.getId() + " in '" + dataSet.getDataSetName() + "'");
                        // This wrapper over the live selection is used only for its object id when
                        // scanning the update list below.
                        final ObjectWrapper wrapper = new ObjectWrapper(dataSet, modelDefinition, object);

                        Transaction transaction = null;
                        try {
                            final ObjectController objectController2 =
                                    editGroup.getObjectViewer().getInspector().getObjectController();

                            // Edit the objects in the update list
                            transaction = new Transaction(editGroup.getDataSetEditor(), "Paste AttributeSet(s)");
                            // The object actually modified is the update entry's updateable
                            // object, not the selected object, so the values land in the
                            // transaction's working copy.
                            final UpdateList updateList = transaction.getUpdateList();
                            for (int i = 0; i < updateList.size(); i++) {
                                UpdateObject updateObject = updateList.get(i);

                                // If this updated object is the current selection
                                if (objectController2.getSelectedDataSet().getDataSetName().equals(updateObject.getDataSetName())
                                        && objectController2.getSelectedModel().getId() == updateObject.getModelId()
                                        && wrapper.getObjectId() == updateObject.getObjectId()) {

                                    final ObjectWrapper wrapper2 = new ObjectWrapper(updateObject.getDataSet(),
                                            updateObject.getModelDefinition(), updateObject.getUpdateableObject());
                                    try {
                                        // The lookup uses the update entry's data set and model,
                                        // compared by reference and id as in findMemorized; with
                                        // no memorized entry the object is still marked updated
                                        // and committed with its values unchanged.
                                        final ObjectWrapper wrapper3 = findMemorized(wrapper2.getDataSet(), wrapper2.getModelDefinition());
                                        if(wrapper3!=null) {

                                            Message.print(NAME, "Customizing new object of model "
                                                    + wrapper2.getModelId() + " in '" + wrapper2.getDataSetName() + "'");

                                            // Source: the memorized object
                                            final I_DataSet dataSet3 = wrapper3.getDataSet();
                                            final ModelDefinition model3 = wrapper3.getModelDefinition();
                                            final SpatialInformationObject object3 = wrapper3.getObject();
                                            Message.print(NAME, "Source attribute set count : " + object3.getAttributeSetCount());
                                            for(int i2=0;i2<object3.getAttributeSetCount();i2++) {
                                                Message.print(NAME, "Source attribute set : "
                                                        + object3.getAttributeSetAt(i2).toString());
                                            }

                                            // Target: the object being updated
                                            final I_DataSet dataSet2 = wrapper2.getDataSet();
                                            final ModelDefinition model2 = wrapper2.getModelDefinition();
                                            final SpatialInformationObject object2 = wrapper2.getObject();
                                            Message.print(NAME, "Target attribute set count : " + object2.getAttributeSetCount());
                                            for(int i2=0;i2<object2.getAttributeSetCount();i2++) {
                                                Message.print(NAME, "Target attribute set : "
                                                        + object2.getAttributeSetAt(i2).toString());
                                            }

                                            // Browse the attribute sets of the selected element
                                            for (int i2 = 0; i2 < model2.getAttributeSetCount(); i2++) {
                                                final AttributeSetDefinition set2 = model2.getAttributeSet(i2);

                                                // Is this a joined set ?
                                                final boolean joinedSet = JoinDefinition.isJoined(model2, set2.getName());
                                                if (!joinedSet) {

                                                    // Try to find a set with the same name in the memorized element
                                                    AttributeSetDefinition set3 = model3.findAttributeSet(set2.getName());
                                                    if(set3==null) {
                                                        set3 = model3.findAttributeSet(set2.getUserName());
                                                    }
                                                    if(set3!=null) {

                                                        // Both calls can yield several instances of one set
                                                        // definition, and every source instance is paired
                                                        // with every target instance below.
                                                        final AttributeSet[]  sources = object3.getAttributeSets(dataSet3, model3, set3);
                                                        final AttributeSet[] targets = object2.getAttributeSets(dataSet2, model2, set2);

                                                        // Attributes are taken from the target definition,
                                                        // and each source value is read by the same name
                                                        // from the source definition.
                                                        for (int i3 = 0; i3 < set2.size(); i3++) {
                                                            final AttributeDefinition attrDef = set2.get(i3);
                                                            final String attrName = attrDef.getName();

                                                            // Skip attributes that are not editable
                                                            if (notEditableAttributes.contains(attrName)) {
                                                                Message.print(NAME, "Not editable attribute : " + attrName);
                                                            }
                                                            else {

                                                                // Test if the column has an expression
                                                                final String expression = attrDef.getExpression();
                                                                if (expression != null) {

                                                                    // An expression is never updated
                                                                    Message.print(NAME, "Attribute with expression : " + attrName);
                                                                }
                                                                else {

                                                                    // Copy each non-null source value into every target attribute set
                                                                    for(int i4=0;i4<targets.length;i4++) {
                                                                        // For each target, sources are read in order and
                                                                        // every non-null value is written, so the last
                                                                        // non-null source wins. Example: two source sets
                                                                        // holding 'A' and 'B' leave every target with 'B';
                                                                        // if the second holds null, targets get 'A'. A null
                                                                        // source never clears a target value.
                                                                        final AttributeSet target = targets[i4];
                                                                        for(int i5=0;i5<sources.length;i5++) {
                                                                            final AttributeSet source = sources[i5];
                                                                            final Object value = source.getObject(object3,
                                                                                set3, attrName, null);
                                                                            Message.print(NAME, "Source value of attribute '" + attrName + "' is '" + value + "'");
                                                                            if(value!=null) {

                                                                                // Get the target attribute index
                                                                                final int targetIndex = set2.indexOf(attrName);
                                                                                Message.print(NAME, "Set target value with index : " + targetIndex);
                                                                                if (targetIndex >= 0) {

                                                                                    // Set the value to the target attribute
                                                                                    target.setObject(set2, targetIndex, value);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Logs the target's sets again after writing, so the
                                            // log shows each set before and after the paste.
                                            Message.print(NAME, "New target attribute set count : " + object2.getAttributeSetCount());
                                            for(int i2=0;i2<object2.getAttributeSetCount();i2++) {
                                                Message.print(NAME, "New target attribute set : "
                                                        + object2.getAttributeSetAt(i2).toString());
                                            }
                                        }
                                    }
                                    catch (Exception error) {
                                        // Errors while copying values are only logged; the entry
                                        // is still marked updated and the transaction committed,
                                        // so values written before the error are kept.
                                        Message.printError(NAME, error, "Error while pasting attribute sets.");
                                    }

                                    // The entry is marked updated before commit, whether or not
                                    // any value was actually written.
                                    updateObject.setUpdated();

                                    // Commit the transaction
                                    transaction.commit();
                                    // Only the first matching update entry is processed.
                                    break;
                                }
                            }
                        }
                        catch (Exception error) {
                            // Failures outside the per-object copy, including in creating or
                            // committing the transaction, lead to a cancel, and an error during
                            // the cancel is only printed.
                            Message.printError(NAME, error, "Error while pasting attribute sets.");

                            // Cancel the transaction
                            try {
                                transaction.cancel();
                            }
                            catch (Exception error2) {
                                error2.printStackTrace();
                            }
                        }
                    }
                }

                // Reload the attribute viewer panel
                editGroup.getObjectViewer().reloadAttributeComponent();
            }
            catch(Exception error) {
                Message.printError(NAME, error, "Error while pasting object");
            }
        }
    }

    /**
     * Find a memorized object.
     * @param dataSet Corresponds to the dataSet of the object we want to find.
     * @param model Corresponds to the model of the object we want to find.
     * @return The object wrapper if the object is found.
     */
    private ObjectWrapper findMemorized(I_DataSet dataSet, ModelDefinition model) {
        // A null data set or model yields null, which is how updateEnabled reports nothing
        // memorized when no data set or model is selected.
        if(dataSet == null || model == null) return null;
        synchronized(memorizedObjects) {
            for(int i=0;i<memorizedObjects.size();i++) {
                final ObjectWrapper wrapper = memorizedObjects.get(i);
                // Same key rule as memorize and clear: data set by reference, model by id,
                // returning the first and only match.
                if(dataSet==wrapper.getDataSet() && model.getId()==wrapper.getModelId()) {
                    return wrapper;
                }
            }
        }
        return null;
    }

    /**
     * Update the enabled state for all of the components linked to this function.
     */
    public final void updateEnabled() {
        // Enable the action if an object is selected
        final ObjectController objectController =
                editGroup.getObjectViewer().getInspector().getObjectController();
        final I_DataSet dataSet = objectController.getSelectedDataSet();
        final ModelDefinition model = objectController.getSelectedModel();
        final SpatialInformationObject object = objectController.getSelectedObject();
        // Copy needs only a selected object, while clear and paste depend solely on an entry for
        // the selected data set and model, so paste is enabled even when no object is selected.
        final boolean enable = object != null;
        final boolean memorized = findMemorized(dataSet, model) != null;

        // Update the actions
        copyAction.setEnabled(enable);
        clearAction.setEnabled(memorized);
        pasteAction.setEnabled(memorized);

        // Refresh the associated buttons
        for(int i=0;i<copyButtons.size();i++) copyButtons.get(i).setVisible(!memorized);
        for(int i=0;i<clearButtons.size();i++) clearButtons.get(i).setVisible(memorized);
        for(int i=0;i<pasteButtons.size();i++) pasteButtons.get(i).setVisible(true);
    }
}
