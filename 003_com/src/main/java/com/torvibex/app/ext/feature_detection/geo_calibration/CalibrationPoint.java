/*
 * Pairs a calibration node's fixed position with an ID that is set later through setID, so the ID
 * is null until then.
 */
package com.torvibex.app.ext.feature_detection.geo_calibration;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

/**
 * A calibration node: its measured position and the ID read from its attribute set.
 */
public class CalibrationPoint {

    /** Position of the calibration node. */
    private final Coord3dDouble coordinate;
    /** Value of the ID attribute of the node. */
    private Object id;

    public CalibrationPoint(Coord3dDouble coordinate) {
        this.coordinate = coordinate;
    }

    public void setID(Object id) {
        this.id = id;
    }
}
