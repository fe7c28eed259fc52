package com.torvibex.orbitx.pointcloud.model;

/**
 * Defines a processor able to receive the point data read from a point cloud
 */
public interface PointCloudProcessor {

    /**
     * Processes a point with all its attributes. This point instance is temporary
     * reused for other points of the area so it should be cloned if stored somewhere
     * @param pt The point to process, all its attributes are defined, cannot be null
     */
    void processPoint(CloudPoint pt);

}
