/*
 * Holds a data set name paired with a visibility flag; both are set in the constructor and only
 * read back, as no setter exists.
 */
package com.torvibex.app.ext.image_pixel_creator.model;

/**
 * Data set item visible.
 */
public class DataSetItemVisible {

    private String dataSetName;
    private boolean visible;

    public DataSetItemVisible(String dataSetName, boolean visible) {
        this.dataSetName = dataSetName;
        this.visible = visible;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public boolean isVisible() {
        return visible;
    }

}
