package com.torvibex.app.ext.shapecreator.model;

/**
 * This class is used to know the visible property of a dataset
 */
public class DataSetItemVisible {
    //The name of the dataset
    private String dataSetName;

    //The visible attribute (true if the user want to show the dataset)
    private boolean visible;

    /**
     * Create a new DataSetItemVisible
     * @param dataSetName The name of the dataset
     * @param visible The visibility attribute (true if the user want to show
     *                the dataset, false otherwise)
     */
    public DataSetItemVisible(String dataSetName, boolean visible) {
        // Both values are set only here and there are no setters, so an instance never changes
        // after creation.
        this.dataSetName = dataSetName;
        this.visible = visible;
    }

    /**
     * Get the name of the dataset
     * @return The name of the dataset
     */
    public String getDataSetName() {
        return dataSetName;
    }

    /**
     * Get the visible property of the dataset
     * @return True if the dataset must be show, false otherwise
     */
    public boolean isVisible() {
        return visible;
    }
}
