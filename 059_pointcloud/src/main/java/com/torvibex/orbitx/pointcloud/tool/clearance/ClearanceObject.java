/*
 * Holds one cluster of grouped points along with descriptive fields that callers set. add keeps
 * spatialBounds widening with every point, which lets ClearanceChecker test new points against the
 * cluster's current extent.
 */
package com.torvibex.orbitx.pointcloud.tool.clearance;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A clearance object is a set of points grouped by the clearance checker.
 */
public final class ClearanceObject {
    private String sequence;
    private String number;
    private ArrayList<CloudPoint> points;
    private String crs;
    private SpatialBounds spatialBounds;
    private String type;
    private Color overlayColor;
    private double distance;
    private String status;
    private boolean maximumReached;
    private String classification;

    public ClearanceObject(String status) {
        // The bounds start empty and are widened only through add; points appended directly
        // through getList() do not update them.
        spatialBounds = new SpatialBounds();
        points = new ArrayList<CloudPoint>();
        // overlayColor starts as white and maximumReached as false; sequence, number, type, crs
        // and classification stay null, and distance stays 0, until set.
        overlayColor = Color.WHITE;
        this.status = status;
        maximumReached = false;
    }

    /**
     * Returns the live list rather than a copy; ClearanceChecker reads its size to filter clusters
     * by point count.
     */
    public final ArrayList<CloudPoint> getList() {
        return points;
    }

    public final String getCRS() {
        return crs;
    }

    public final SpatialBounds getSpatialBounds() {
        return spatialBounds;
    }

    public final String getSequence() {
        return sequence;
    }

    public final String getNumber() {
        return number;
    }

    public final String getType() {
        return type;
    }

    public final Color getOverlayColor() {
        return overlayColor;
    }

    public final double getDistance() {
        return distance;
    }

    public final String getStatus() {
        return status;
    }

    public final String getClassification() {
        return classification;
    }

    public final boolean maximumIsReached() {
        return maximumReached;
    }

    public final void add(CloudPoint point) {
        points.add(point);
        // update the spatialBounds :
        OPoint3D geom = point.getOPoint3D();
        // The bounds follow every added point; for example, points at z 3 and then z 1 give a z
        // range of 1 to 3.
        spatialBounds.addXYZ(geom.getX(), geom.getY(), geom.getZ());
    }

    public final void setCRS(String crs) {
        this.crs = crs;
    }

    public final void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setOverlayColor(Color color) {
        overlayColor = color;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setClassification(String classification) {
        this.classification = classification;
    }

    public final void setMaximumIsReached(boolean reached) {
        maximumReached = reached;
    }
}
