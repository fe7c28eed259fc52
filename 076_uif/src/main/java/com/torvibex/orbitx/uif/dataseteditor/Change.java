package com.torvibex.orbitx.uif.dataseteditor;

/**
 * A reversible edit kept in the undo and redo lists. ChangeList calls close when it drops a change
 * because the list is full, or because the change touches a removed data set.
 */
public interface Change {
    /**
     * Gets the description of the change.
     * 
     * @return Description of the change
     */
    public String getDescription();

    /**
     * Gets the time of the change.
     * 
     * @return Time
     * @see java.util.Date
     */
    public long getTime();

    /**
     * Undo the change.
     * 
     * @param editor
     *            DataSetEditor to use
     * @throws Exception
     *             Thrown if error
     */
    public void undo(DataSetEditor editor) throws Exception;

    /**
     * Redo the change.
     * 
     * @param editor
     *            DataSetEditor to use
     * @throws Exception
     *             Thrown if error
     */
    public void redo(DataSetEditor editor) throws Exception;

    /**
     * Tests if the change is changing a part of the data set.
     * 
     * @param editor
     *            DataSetEditor to use
     * @param dataSetName
     *            Name of the data set
     * @return True if the change is changing a part of the data set, false
     *         otherwise
     */
    public boolean changesDataSet(DataSetEditor editor, String dataSetName);

    /**
     * Closes the change.
     * 
     * @param editor
     *            DataSetEditor to use
     * @throws Exception
     *             Thrown if error
     */
    public void close(DataSetEditor editor) throws Exception;
}
