package com.torvibex.orbitx.uif.dataseteditor.util;

import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.change.AddAttribute;
import com.torvibex.orbit.system.dataset.operation.change.AddAttributeSet;
import com.torvibex.orbit.system.dataset.operation.change.AddModel;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.MoveAttribute;
import com.torvibex.orbit.system.dataset.operation.change.RemoveAttribute;
import com.torvibex.orbit.system.dataset.operation.change.RemoveAttributeSet;
import com.torvibex.orbit.system.dataset.operation.change.RemoveModel;
import com.torvibex.orbit.system.dataset.operation.change.UpdateAttribute;
import com.torvibex.orbit.system.dataset.operation.change.UpdateAttributeSet;
import com.torvibex.orbit.system.dataset.operation.change.UpdateModel;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;

/**
 * <code>DataSetStructureChanges</code> takes care of the everyday update-
 * changes of a dataset (add columns, change models, remove fields etc.).
 * Thus, this class provides methods which use the <code>I_DataSet</code>
 * interface to modify the structure of a dataset.
 */
public final class DataSetStructureChanges {

    /**
     * Dataset-editor. 
     */
    private DataSetEditor dataSetEditor;

    /**
     * Dataset to work on. 
     */
    private I_DataSet dataSet;

    /**
     * Create a new <code>DataSetStructureChanges</code>.
     * 
     * @param dataSetEditor DataSet-editor.
     * @param dataSet Dataset to work on.
     * 
     * @throws IllegalArgumentException if an argument is null
     * 
     */
    public DataSetStructureChanges(DataSetEditor dataSetEditor, I_DataSet dataSet)
    throws Exception {
        // Both arguments are checked here so that no later method needs a null check. Only
        // IllegalArgumentException is thrown, despite the Exception clause.
        if (dataSetEditor == null) {
            throw new IllegalArgumentException(
            "DataSetStructureChanges : Dataset editor is null");
        }

        if (dataSet == null) {
            throw new IllegalArgumentException(
            "DataSetStructureChanges : Dataset is null");
        }

        this.dataSetEditor = dataSetEditor;
        this.dataSet = dataSet;
    }

    /**
     * Adds an attribute to a target in the dataset-description.
     * 
     * @param hintAttributeSetID Attribute-set to add attribute to.
     * @param targetName Name of target to add attribute to.
     * @param index Position of the new attribute.
     * @param attributeDefinition Definition of attribute.
     * 
     * @throws Exception if an error occurs
     */
    public final void addAttribute(long hintAttributeSetID, 
    String targetName,
    int index,
    AttributeDefinition attributeDefinition)
    throws Exception
    {
        AddAttribute addAttribute = new AddAttribute(
        hintAttributeSetID, targetName, index,
        attributeDefinition);
        // Every method in this class wraps exactly one change in its own list and applies it
        // immediately, so each structural edit is a separate change call.
        DataSetChangeList list = new DataSetChangeList(
        new DataSetChange[] {addAttribute});
        // The undo list is cleared only after the change succeeds. A structural change can
        // therefore not be undone, and earlier edit history is dropped with it. If change throws,
        // the undo history stays intact.
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }

    /**
     * Removes an attribute from a target in the dataset-description.
     * 
     * @param hintAttributeSetID Attribute-set to remove attribute from.
     * @param targetName Name of target to remove attribute from.
     * @param attributeName Attribute-name to remove.
     * 
     * @throws Exception if an error occurs
     */
    public final void removeAttribute(long hintAttributeSetID, 
    String targetName,
    String attributeName)
    throws Exception
    {
        // Same pattern: a single-change list, then an undo-list clear on success.
        RemoveAttribute removeAttribute = new RemoveAttribute(
        hintAttributeSetID, targetName, attributeName);
        DataSetChangeList list = new DataSetChangeList(
        new DataSetChange[] {removeAttribute});
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }

    /**
     * Updates an existing attribute in the dataset-description.
     * 
     * @param hintAttributeSetID Attribute-set to update attribute in.
     * @param targetName Name of target in which attribute must be updated.
     * @param attributeName Attribute-name to update.
     * @param attributeDefinition New definition of attribute.
     * 
     * @throws Exception if an error occurs
     */
    public final void updateAttribute(long hintAttributeSetID, 
    String targetName,
    String attributeName,
    AttributeDefinition attributeDefinition)
    throws Exception
    {
        // The attribute is located by set hint, target and its current name. The new definition
        // replaces it.
        UpdateAttribute updateAttribute = new UpdateAttribute(
        hintAttributeSetID, targetName,
        attributeName, attributeDefinition);
        DataSetChangeList list = new DataSetChangeList(
        new DataSetChange[] {updateAttribute});
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }

    /**
     * Moves an existing attribute in the dataset-description.
     * 
     * @param hintAttributeSetID Attribute-set to move attribute in.
     * @param targetName Name of target in which attribute must be moved.
     * @param attributeName Attribute-name to move.
     * @param up Move up (true) or down (false).
     * 
     * @throws Exception if an error occurs
     */
    public final void moveAttribute(long hintAttributeSetID, 
    String targetName,
    String attributeName,
    boolean up)
    throws Exception
    {
        // up selects the direction of a one-step move.
        MoveAttribute moveAttribute = new MoveAttribute(
        hintAttributeSetID, targetName,
        attributeName, up);
        DataSetChangeList list =
        new DataSetChangeList(new DataSetChange[] {moveAttribute});
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }

    /**
     * Add an attribute-set to the dataset.
     * 
     * @param hintAttributeSetID Attribute-set hint.
     * @param attributeSetDefinition New attribute-set to add.
     * 
     * @throws Exception if an error occurs
     */
    public final void addAttributeSet(long hintAttributeSetID,
    AttributeSetDefinition attributeSetDefinition)
    throws Exception
    {
        AddAttributeSet addAttributeSet = new AddAttributeSet(
        hintAttributeSetID, attributeSetDefinition);
        DataSetChangeList list =
        new DataSetChangeList(new DataSetChange[] {addAttributeSet});
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }

    /**
     * Remove an attribute-set from the dataset.
     * 
     * @param hintModelName Model containing attribute-set to remove (not
     *        used).
     * @param hintAttributeSetID Attribute-set hint.
     * @param targetAttributeSetName Attribute-set to remove.
     * 
     * @throws Exception if an error occurs
     */
    public final void removeAttributeSet(String hintModelName,
    long hintAttributeSetID,
    String targetAttributeSetName)
    throws Exception
    {
        // Only the attribute-set hint and name reach the change; the model name plays no part.
        RemoveAttributeSet removeAttributeSet = new RemoveAttributeSet(
        hintAttributeSetID, targetAttributeSetName);
        DataSetChangeList list =
        new DataSetChangeList(new DataSetChange[] {removeAttributeSet});
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }

    /**
     * Updates an existing attribute-set of the dataset.
     * 
     * @param hintAttributeSetID Attribute-set hint.
     * @param targetAttributeSetName Attribute-set which will be updated.
     * @param attributeSetDefinition New definition of attribute-set.
     * 
     * @throws Exception if an error occurs
     */
    public final void updateAttributeSet(long hintAttributeSetID, 
    String targetAttributeSetName,
    AttributeSetDefinition attributeSetDefinition)
    throws Exception
    {
        UpdateAttributeSet updateAttributeSet = new UpdateAttributeSet(
        hintAttributeSetID, targetAttributeSetName, attributeSetDefinition);
        DataSetChangeList list =
        new DataSetChangeList(new DataSetChange[] {updateAttributeSet});
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }

    /**
     * Adds a model to dataset.
     * 
     * @param modelDefinition Definition of model.
     * @param legendSetup Setup of model's legend.
     * 
     * @throws Exception if an error occurs
     */
    public final void addModel(ModelDefinition modelDefinition, 
    LegendSetup legendSetup)
    throws Exception
    {
        // The legend setup travels with the model in the same change, so both are applied in one
        // call.
        AddModel addModel = new AddModel(modelDefinition, legendSetup);
        DataSetChangeList list =
        new DataSetChangeList(new DataSetChange[] {addModel});
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }

    /**
     * Removes a model from dataset.
     * 
     * @param hintModelID ID of model to remove.
     * 
     * @throws Exception if an error occurs
     */
    public final void removeModel(long hintModelID)
    throws Exception
    {
        // The model is identified only by its ID.
        RemoveModel removeModel = new RemoveModel(hintModelID);
        DataSetChangeList list =
        new DataSetChangeList(new DataSetChange[] {removeModel});
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }

    /**
     * Updates a model in the dataset.
     * 
     * @param hintModelID ID of model to update.
     * @param modelDefinition New definition of model.
     * 
     * @throws Exception if an error occurs
     */
    public final void updateModel(long hintModelID, 
    ModelDefinition modelDefinition)
    throws Exception
    {
        // The model is located by ID, and its definition is replaced as a whole.
        UpdateModel updateModel = new UpdateModel(
        hintModelID, modelDefinition);
        DataSetChangeList list =
        new DataSetChangeList(new DataSetChange[] {updateModel});
        dataSet.change(list, false);
        
        // Clear undo-list
        dataSetEditor.getUndoManager().clear();
    }
}
