package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;

/**
 * A detector window.
 */
public final class DetectorWindow {

    // The point cloud points in the window.
    private ArrayList<CloudPoint> cloudPoints = new ArrayList<>();

    // True if there are no points in the window.
    public final boolean isNull() {
        // "Null" here means empty; the list itself is never null.
        if(cloudPoints.size() > 0) return false;
        return true;
    }

    // Get the list of the cloud points in the window.
    public final ArrayList<CloudPoint> getPoints() {
        // Returns the live list, so points added by callers become part of this window.
        return this.cloudPoints;
    }

    // Get the number of points in the window.
    public final int getNumPoints() {
        return cloudPoints.size();
    }
}
