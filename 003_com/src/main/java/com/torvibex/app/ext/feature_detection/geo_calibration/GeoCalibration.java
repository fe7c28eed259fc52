package com.torvibex.app.ext.feature_detection.geo_calibration;

/**
 * Geo-calibration of point clouds on calibration nodes.
 */
public class GeoCalibration {

    /** Tag used on every message of the geo-calibration. */
    public static final String MODULE = "GeoCalibration";
}
