package com.torvibex.app.ext.post_collection_calibration.model;

import java.awt.Dimension;
import java.io.File;

/**
 * Settings of one camera, fixed at construction with no setters and no checks, so nulls are kept
 * as given. The Dimension is stored and returned by reference, so a caller that changes it changes
 * this definition too.
 */
public class CameraDefinition {

    /**
     * Name of the camera
     */
    private String cameraName;

    /**
     * Directory of the camera
     */
    private File cameraDirectory;

    /**
     * Locations file
     */
    private File fileLocations;

    /**
     * CRS used to define the photo
     */
    private String photoCRS;

    /**
     * Dimension of the photo
     */
    private Dimension photoDimension;

    /**
     * Username model
     */
    private String usernameModel;

    /**
     * Build a camera definition
     * @param cameraName Name of the camera
     * @param cameraDirectory Directory of the camera
     * @param fileLocations Locations file
     * @param photoCRS CRS used to define the photo
     * @param photoDimension Dimension of the photo
     * @param usernameModel Username model
     */
    public CameraDefinition(String cameraName, File cameraDirectory, File fileLocations, String photoCRS,
                            Dimension photoDimension, String usernameModel) {
        this.cameraName = cameraName;
        this.cameraDirectory = cameraDirectory;
        this.fileLocations = fileLocations;
        this.photoCRS = photoCRS;
        this.photoDimension = photoDimension;
        this.usernameModel = usernameModel;
    }

    /**
     * Get the name of the camera
     * @return The name of the camera
     */
    public String getCameraName() {
        return cameraName;
    }

    /**
     * Get the directory of the camera
     * @return the directory of the camera
     */
    public File getCameraDirectory() {
        return cameraDirectory;
    }

    /**
     * Get the locations file
     * @return The locations file
     */
    public File getFileLocations() {
        return fileLocations;
    }

    /**
     * Get the CRS used to define the photo
     * @return The CRS used to define the photo
     */
    public String getPhotoCRS() {
        return photoCRS;
    }

    /**
     * Get the photo dimension
     * @return The photo dimension
     */
    public Dimension getPhotoDimension() {
        return photoDimension;
    }

    /**
     * Get the username model
     * @return The username model
     */
    public String getUsernameModel() {
        return usernameModel;
    }
}
