/*
 * Holds the message texts stored on a PixelObject2 when conversion finds nothing;
 * getPointFromCameraRay sets NO_CLUSTERS and NO_OBJECT_IN_DISTANCE.
 */
package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

public class ErrorMessages {
    protected static String NO_CLUSTERS = "No clusters found. Review cluster distance or cluster minimum number of points.";
    protected static String CLUSTER_Z = "Cluster Z size does not match target Z size.";
    protected static String NO_CLUSTERS_TARGET_Z = "No clusters match the target Z location derived from pixel coordinate.";
    protected static String NO_CLUSTERS_TARGET_Z_SIZE = "No clusters match the target Z size derived from bounds Y size.";
    protected static String NO_OBJECT_IN_DISTANCE = "No object found within search distance from camera position.";
    }
