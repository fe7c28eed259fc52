package com.torvibex.orbitx.uif.dataseteditor;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Describes a list of changes available. The undo manager of a DataSetEditor
 * contains an undo list and a redo list.
 * 
 * @see UndoManager#getUndoList()
 * @see UndoManager#getRedoList()
 * @see Change
 */
public final class ChangeList {
    private int maximumSize;
    private ArrayList<Change> changes;

    /**
     * Constructor for DataSetEditor specially.
     * 
     * @param _maximumSize
     *            Requested maximum size; the list always keeps at most 25 changes
     */
    ChangeList(int _maximumSize) {
	this.maximumSize = 25;
	this.changes = new ArrayList<Change>();
    }

    /**
     * Always 25, the cap that addChange enforces.
     */
    public final int getMaximumSize() {
	return maximumSize;
    }

    /**
     * Tests if the list is empty.
     * 
     * @return True if the list is empty, false otherwise
     */
    public final boolean isEmpty() {
	if (size() == 0)
	    return true;
	else
	    return false;
    }

    /**
     * Gets the size of the list.
     * 
     * @return Size (0 is empty)
     */
    public final int size() {
	return changes.size();
    }

    /**
     * Gets a change.
     * 
     * @param index
     *            Index of the change (0 is bottom)
     * @return Change
     */
    public final Change get(int index) {
	// Index 0 is the oldest change; an index outside 0 to size() - 1 throws
	// IndexOutOfBoundsException.
	return changes.get(index);
    }

    /**
     * Lists all changes.
     * 
     * @return Array of change
     */
    public final Change[] list() {
	return changes.toArray(new Change[0]);
    }

    /**
     * Adds a change to the list. The oldest changes are removed and closed
     * when the list exceeds its maximum size.
     * 
     * @param change
     *            Change
     * @param editor
     *            DataSetEditor to use
     */
    final void addChange(Change change, DataSetEditor editor) {
	if (change == null)
	    throw new IllegalArgumentException("ChangeList : Change is null");
	// The change is added first, then the list is trimmed from index 0. With 25 changes, adding a
	// 26th removes and closes the first. A failed close is logged and trimming goes on.
	changes.add(change);
	while (changes.size() > maximumSize) {
	    Change unusedChange = changes.remove(0);
	    try {
		unusedChange.close(editor);
	    } catch (Exception e) {
		Message.printError("ChangeList", e, "Error while closing change");
	    }
	}
    }

    /**
     * Removes the last change.
     * 
     * @return Change removed, NULL if the list is empty.
     */
    final Change pop() {
	// The newest change comes out first. It is returned to the caller and not closed.
	if (changes.size() == 0)
	    return null;
	int index = changes.size() - 1;
	Change change = changes.remove(index);
	return change;
    }

    /**
     * Removes all the changes.
     */
    final void clear() {
	// Unlike addChange and removeChangesFor, this does not close the removed changes.
	changes.clear();
    }

    /**
     * Removes all changes for a data set.
     * 
     * @param dataSetName
     *            Name of the data set.
     * @param editor
     *            DataSetEditor to use
     */
    final void removeChangesFor(String dataSetName, DataSetEditor editor) {
	// The loop runs backwards, so removing index i does not shift the entries still to be visited.
	for (int i = changes.size() - 1; i >= 0; i--) {
	    Change change = changes.get(i);
	    if (change.changesDataSet(editor, dataSetName)) {
		changes.remove(i);
		try {
		    change.close(editor);
		} catch (Exception e) {
		    Message.printError("ChangeList", e, "Error while closing change");
		}
	    }
	}
    }
}
