package com.torvibex.orbitx.uif.dataseteditor;

import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

/**
 * Describes an object change manager. Allows to add, delete, duplicate, etc
 * selected objects.
 * 
 * @see Transaction
 */
public final class ObjectChangeManager {
    private DataSetEditor editor;

    /**
     * Constructor for DataSetEditor specially.
     * 
     * @param editor
     *            Editor to use
     */
    ObjectChangeManager(DataSetEditor editor) {
	this.editor = editor;
    }

    /**
     * Returns the dataset editor.
     * 
     * @return DataSetEditor
     */
    public final DataSetEditor getEditor() {
	return editor;
    }

    /**
     * Adds a new object and select it.
     * 
     * @param newObject
     *            Object to add
     * @return CommitResult of the transaction
     * @throws Exception
     *             Thrown if error
     */
    public final CommitResult addObject(ObjectWrapper newObject) throws Exception {
	// An empty array is passed as the objects to update, so this transaction only creates objects.
	Transaction transaction = new Transaction(editor, "Added Object", new ObjectWrapper[0]);
	transaction.getNewList().add(new NewObject(newObject));
	CommitResult commitResult = transaction.commit();
	// The selection is replaced only after commit returns, so a failed commit leaves the selection
	// unchanged.
	editor.getSelectedObjects().replace(commitResult.getNewObjects());
	return commitResult;
    }

    /**
     * Adds a list of new objects and select them.
     * 
     * @param newObjects
     *            Objects to add
     * @return CommitResult of the transaction
     * @throws Exception
     *             Thrown if error
     */
    public final CommitResult addObjects(ObjectWrapper[] newObjects) throws Exception {
	Transaction transaction = new Transaction(editor, "Added Objects", new ObjectWrapper[0]);
	// newObjects must not be null; an empty array still commits a transaction with no new objects.
	for (int i = 0; i < newObjects.length; i++)
	    transaction.getNewList().add(new NewObject(newObjects[i]));
	CommitResult commitResult = transaction.commit();
	editor.getSelectedObjects().replace(commitResult.getNewObjects());
	return commitResult;
    }

    /**
     * Duplicates all the selected objects and selects all the new objects.
     * 
     * @return CommitResult of the transaction
     * @throws Exception
     *             Thrown if error
     */
    public final CommitResult duplicateObjects() throws Exception {
	Transaction transaction = new Transaction(editor, "Duplicated Objects");
	// Each object in the update list is copied with copy(true) into a new object with the same
	// data set and model definition. The objects in the update list are not modified here.
	for (int i = 0; i < transaction.getUpdateList().size(); i++) {
	    UpdateObject update = transaction.getUpdateList().get(i);
	    ObjectWrapper newObject = new ObjectWrapper(update.getDataSet(), update
		    .getModelDefinition(), update.getReadOnlyObject().copy(true));
	    transaction.getNewList().add(new NewObject(newObject));
	}
	CommitResult commitResult = transaction.commit();
	// The selection moves to the copies, and only after the commit succeeds.
	editor.getSelectedObjects().replace(commitResult.getNewObjects());
	return commitResult;
    }

    /**
     * Deletes all the selected objects and removes selection.
     * 
     * @return CommitResult of the transaction
     * @throws Exception
     *             Thrown if error
     */
    public final CommitResult deleteObjects() throws Exception {
	Transaction transaction = new Transaction(editor, "Deleted Objects");
	for (int i = 0; i < transaction.getUpdateList().size(); i++)
	    transaction.getUpdateList().get(i).setDeleted();
	CommitResult commitResult = transaction.commit();
	// The selection is cleared only after commit returns, so a failed commit keeps it.
	editor.getSelectedObjects().clear();
	return commitResult;
    }

    /**
     * Clears the redo and undo lists of the editor.
     */
    public final void releaseEditedObjects() {
	try {
	    // An exception is logged, not thrown; if clearing the redo list fails, the undo list is
	    // left as it is. The cleared changes are not closed.
	    editor.getUndoManager().getRedoList().clear();
	    editor.getUndoManager().getUndoList().clear();
	} catch (Exception e) {
	    Message.printError("ObjectChangeManager", e,
		    "Error while clearing editable object list");
	}
    }
}
