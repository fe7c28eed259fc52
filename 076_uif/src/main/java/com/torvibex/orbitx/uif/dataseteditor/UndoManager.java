/*
 * Records Change objects in two ChangeLists and moves them between the lists as the editor undoes
 * and redoes. add is the only entry point for new changes and empties the redo list. undo and redo
 * pop from one list, apply the change to the editor and push it onto the other. Registered as a
 * data set listener of the editor's orbit client, it drops the changes of a data set when
 * closedDataSet reports it. Changes removed by clear or by emptying the redo list are closed with
 * the editor. Listeners are notified after each step, iterating over a copy so they can remove
 * themselves during a callback.
 */
package com.torvibex.orbitx.uif.dataseteditor;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Keeps the undo and redo lists of a DataSetEditor. A new change empties the redo list; undo moves
 * the last change to the redo list and redo moves it back. Changes of a closed data set are
 * dropped from both lists.
 *
 * @see ChangeList
 * @see Change
 */
public final class UndoManager implements I_DataSetListener {

    /**
     * Listener of the changes in the undo and redo lists.
     */
    public interface Listener {
        /**
         * A change was added or the lists were cleared.
         * @param undoManager the undo manager
         */
        void modifiedChanges(UndoManager undoManager);

        /**
         * The last change was undone.
         * @param undoManager the undo manager
         */
        void undoneChange(UndoManager undoManager);

        /**
         * The last undone change was redone.
         * @param undoManager the undo manager
         */
        void redoneChange(UndoManager undoManager);
    }

    private DataSetEditor editor;
    private ChangeList undoList;
    private ChangeList redoList;
    private ArrayList<Listener> listeners;

    /**
     * Constructor for DataSetEditor specially.
     *
     * @param editor Editor to use
     */
    UndoManager(DataSetEditor editor) {
        this.editor = editor;
        this.undoList = new ChangeList(25);
        this.redoList = new ChangeList(25);
        this.listeners = new ArrayList<Listener>();
        // getOrbitClient may throw or return null; in either case the manager is still built, only
        // without following closed data sets.
        try {
            I_OrbitClient client = editor.getOrbitClient();
            if (client != null) {
                client.addDataSetListener(this);
            }
        } catch (Exception e) {
            // Without a viewport yet the lists are only cleared by clear().
            Message.printWarning("UndoManager", "No orbit client to follow the closed data sets");
        }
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
     * Gets the list of changes that can be undone (last is the most recent).
     *
     * @return ChangeList
     */
    public final ChangeList getUndoList() {
        return undoList;
    }

    /**
     * Gets the list of undone changes that can be redone.
     *
     * @return ChangeList
     */
    public final ChangeList getRedoList() {
        return redoList;
    }

    /**
     * Adds a new change: it can be undone, and the redo list is emptied.
     *
     * @param change the change
     */
    public final void add(Change change) {
        // The change is added before the redo list is emptied, and listeners hear a single event
        // after both steps. The emptied redo changes are closed and can no longer be redone.
        undoList.addChange(change, editor);
        closeAll(redoList);
        fireModified();
    }

    /**
     * Undoes the last change and moves it to the redo list.
     *
     * @return true if a change was undone
     * @throws Exception Thrown if error
     */
    public final boolean undo() throws Exception {
        // An empty undo list gives false, not an exception.
        Change change = undoList.pop();
        if (change == null) {
            return false;
        }
        // If change.undo throws, the change has already been popped and is not put on the redo
        // list, so it is in neither list afterwards.
        change.undo(editor);
        redoList.addChange(change, editor);
        // Iterating a copy lets a listener add or remove listeners inside its callback.
        for (Listener listener : listeners.toArray(new Listener[0])) {
            listener.undoneChange(this);
        }
        return true;
    }

    /**
     * Redoes the last undone change and moves it back to the undo list.
     *
     * @return true if a change was redone
     * @throws Exception Thrown if error
     */
    public final boolean redo() throws Exception {
        // An empty redo list gives false; as with undo, a throwing redo leaves the popped change
        // out of both lists.
        Change change = redoList.pop();
        if (change == null) {
            return false;
        }
        change.redo(editor);
        undoList.addChange(change, editor);
        for (Listener listener : listeners.toArray(new Listener[0])) {
            listener.redoneChange(this);
        }
        return true;
    }

    /**
     * Removes (and closes) all the changes of both lists.
     */
    public final void clear() {
        // Both lists are closed before the single modified event is sent.
        closeAll(undoList);
        closeAll(redoList);
        fireModified();
    }

    public final void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void closeAll(ChangeList list) {
        Change[] changes = list.list();
        // The list is emptied before its changes are closed, so the list is left empty even when a
        // close throws. Each failure is reported and the remaining changes are still closed.
        list.clear();
        for (Change change : changes) {
            try {
                change.close(editor);
            } catch (Exception e) {
                Message.printError("UndoManager", e, "Error while closing change");
            }
        }
    }

    private void fireModified() {
        for (Listener listener : listeners.toArray(new Listener[0])) {
            listener.modifiedChanges(this);
        }
    }

    @Override
    public final void openedDataSet(I_DataSet dataSet) {
    }

    @Override
    public final void closingDataSet(I_DataSet dataSet) {
    }

    /**
     * The changes of a closed data set can no longer be applied, they are dropped.
     */
    @Override
    public final void closedDataSet(String dataSetName) {
        // Listeners are told only when the combined size changed. For example, 3 undo and 1 redo
        // changes, 2 of them for the closed data set, leave 2, so modifiedChanges fires; a data
        // set with no changes fires nothing.
        int before = undoList.size() + redoList.size();
        undoList.removeChangesFor(dataSetName, editor);
        redoList.removeChangesFor(dataSetName, editor);
        if (undoList.size() + redoList.size() != before) {
            fireModified();
        }
    }

    @Override
    public final void copiedDataSet(I_DataSet source, I_DataSet copy) {
    }

    @Override
    public final void changedDataSet(I_DataSet dataSet) {
    }
}
