package com.torvibex.app.ext.volume.manager;

import com.torvibex.app.ext.volume.datatype.VolumeDataType;

/**
 * Manager of raster datasets for TorviBex Volume Module
 */
public class RasterManager {

    /**
     * Volume data types
     */
    private VolumeDataType volumeDataType;


    /**********************************************************************************************
     *
     * CONSTRUCTOR
     *
     *********************************************************************************************/

    /**
     * Constructor
     *
     * @param volumeDataType volume data types
     */
    public RasterManager(VolumeDataType volumeDataType) {
        // This manager keeps only the shared volume data type; it holds no dataset handles or
        // other state of its own.
        this.volumeDataType = volumeDataType;
    }


    /**
     * Open raster datasets
     */
    public void openDataSets() {
        // to do
    }


    /**
     * Close raster datasets
     */
    public void closeDataSets() {
        // to do
    }

}
