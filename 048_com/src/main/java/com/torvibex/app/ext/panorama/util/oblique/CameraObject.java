package com.torvibex.app.ext.panorama.util.oblique;

import java.util.ArrayList;

/**
 * This class is used to manage cameras used in oblique view of images. Each
 * camera is linked to a set of photo-ids of images.
 *
 */
public class CameraObject {

    /**
     * The name of the camera.
     */
    private String cameraName;

    /**
     * The description of the camera.
     */
    private String cameraDescription;

    /**
     * The photo-ids of the images.
     */
    private ArrayList<String> photoIds;

    /**
     * Constructor of CameraObject.
     *
     * @param cameraName The camera name.
     * @param cameraDescription The camera description.
     */
    public CameraObject(final String cameraName,
            final String cameraDescription) {
        this.cameraName = cameraName;
        // A null or blank description falls back to the camera name, so the description is blank
        // only when the name is.
        if (cameraDescription == null || cameraDescription.trim().length() == 0) {
            this.cameraDescription = cameraName;
        } else {
            this.cameraDescription = cameraDescription;
        }
        this.photoIds = new ArrayList<String>();
    }

    /**
     * Check the camera name.
     *
     * @param cameraName The camera name to check.
     * @return True if cameraName is the camera name, False else.
     */
    public boolean isCamera(final String cameraName) {
        // The match is exact and case-sensitive; a null argument gives false, but a null camera
        // name throws NullPointerException.
        return this.cameraName.equals(cameraName);
    }

    /**
     * Get the camera name.
     *
     * @return The camera name.
     */
    public String getName() {
        return this.cameraName;
    }

    /**
     * Get the camera description.
     *
     * @return The camera description.
     */
    public String getDescription() {
        return this.cameraDescription;
    }

    /**
     * Add a photo-id of photo.
     *
     * @param photoId The photo-id to add.
     */
    public void addPhotoId(final String photoId) {
        // Duplicates are not checked, so the same photo-id can be counted twice.
        this.photoIds.add(photoId);
    }

    @Override
    public String toString() {
        // Only the number of photo-ids is shown, not the ids themselves.
        return "Camera name : " + this.cameraName
                + ", Camera description : " + this.cameraDescription
                + " and photo-id's : " + this.photoIds.size();
    }

}
