package com.torvibex.orbitx.uif.dataseteditor.util;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;

/**
 * Undoable data set change
 */
public final class UndoableDataSetChange {

    /** Data set reference */
    private I_DataSet dataSet;
    /** Forward changes */
    private DataSetChange[] changes;
    /** Undo changes */
    private DataSetChange[] undoChanges;

    /**
     * Create a new undoable data set change. No undo changes are defined -
     * they are set later through setUndoChanges
     *
     * @param dataSet Data set
     * @param changes Changes to perform
     */
    public UndoableDataSetChange(I_DataSet dataSet,
                                   DataSetChange[] changes) {
        // undoChanges stays null until setUndoChanges is called, so readers of getUndoChanges must
        // handle null.
        this.dataSet = dataSet;
        this.changes = changes;
    } // UndoableDataSetChange

    public final I_DataSet getDataSet() {
        return dataSet;
    }

    public final DataSetChange[] getChanges() {
        // Arrays are stored and returned without copying, so changes to a returned array also
        // change this object.
        return changes;
    } // getChanges

    public final void setChanges(DataSetChange[] changes) {
        this.changes = changes;
    } // setChanges
    public final DataSetChange[] getUndoChanges() {
        return undoChanges;
    } // getUndoChanges

    public final void setUndoChanges(DataSetChange[] undoChanges) {
        this.undoChanges = undoChanges;
    } // setUndoChanges

} // UndoableDataSetChange
