/*
 * Holds the shared settings of a ghost detection run: a fixed camera height above the trajectory
 * and a CRS that a trajectory can later replace through setCRSDetector.
 */
package com.torvibex.app.ext.feature_detection.ghosts;

/**
 * Ghost detection context: the camera height above the trajectory and the local CRS in which the
 * trajectory and the street areas are compared.
 */
public class GhostsDetector {

    /** Tag used on every message of the ghost detection. */
    public static final String MODULE = "GhostsDetector";

    /** Height of the camera above the trajectory points. */
    private final double cameraHeight;
    /** CRS of the detection (null until a trajectory sets it). */
    private String crs;

    public GhostsDetector(double cameraHeight, String crs) {
        this.cameraHeight = cameraHeight;
        this.crs = crs;
    }

    public double getCamereHeight() {
        return cameraHeight;
    }

    public String getCRS() {
        return crs;
    }

    /**
     * Replaces the CRS given to the constructor; every later getCRS returns this value.
     */
    public void setCRSDetector(String crs) {
        this.crs = crs;
    }
}
