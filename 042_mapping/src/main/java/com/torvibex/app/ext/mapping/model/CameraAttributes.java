package com.torvibex.app.ext.mapping.model;

/**
 * This class provides basic camera's attributes. The three attributes are :<ul>
 * <li>the Name of a camera</li>
 * <li>a description of the camera</li>
 * <li>The name of the camera's CRS</li></ul>
 *
 */
public final class CameraAttributes {

    /**
     * All three fields are set only by the constructor and there are no setters, so an instance
     * keeps its values. None of them is checked for null.
     */
    private String name;
    private String description;
    private String crs;

    /**
     * Basic constructor
     *
     * @param name the name of the camera
     * @param description a description
     * @param crs the camera's CRS
     */
    public CameraAttributes(String name, String description, String crs) {
        this.name = name;
        this.description = description;
        this.crs = crs;
    }

    /**
     * Get the camera's name
     *
     * @return the camera name
     */
    public final String getCameraName() {
        return (name);
    }

    /**
     * Return the camera's description
     * @return the camera's description
     */
    public final String getCameraDescription() {
        return (description);
    }

    /**
     * Return the camera's label, made of its name and description
     *
     * @return the camera's label
     */
    public final String getCameraLabel() {
        // This is plain string concatenation, so a null part shows as the text "null". For
        // example, name "Cam1" with no description gives "Cam1 : null".
        return(name + " : " + description);
    }

    /**
     * Return the camera's crs
     *
     * @return the crs
     */
    public final String getCameraCRS() {
        return crs;
    }

}
