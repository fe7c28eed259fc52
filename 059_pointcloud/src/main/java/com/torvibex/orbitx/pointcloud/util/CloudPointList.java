package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;

import java.util.ArrayList;

/**
 * A processor that stores copies of the
 * processed {@link CloudPoint cloudpoints}
 * in a list.
 *
 */

public final class CloudPointList implements PointCloudProcessor {

    /**
     * The cloud points.
     */

    private ArrayList<CloudPoint> points;

    /**
     * Default constructor.
     * @param points the points ArrayList to use. Can be null.
     */

    public CloudPointList(ArrayList<CloudPoint> points) {
        this.points = points;
        // With null a new list is created. Otherwise the given list is used directly and shared
        // with the caller.
        if (this.points == null) {
            this.points = new ArrayList<>();
        }
    }

    /**
     * Clears all points.
     */

    public final void clear() {
        points.clear();
    }

    /**
     * Purges all points.
     * The array size is reduced to zero
     * so memory is not pinned.
     */

    public final void purge() {
        points.clear();
        // clear keeps the capacity for refilling; purge also releases it.
        points.trimToSize();
    }

    /**
     * Returns the cloud point list.
     * @return the cloud points.
     */

    public final ArrayList<CloudPoint> getList() {
        // This is the live list, not a copy.
        return points;
    }

    /**
     * Returns the array size.
     * @return the size.
     */

    public final int size() {
        return points.size();
    }

    @Override
    public final void processPoint(CloudPoint point) {
        // A copy is stored, so later changes to the passed point do not reach the list.
        points.add(point.copy());
    }

}
