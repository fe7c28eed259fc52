/*
 * Names the map keys that Params.setDetectionParameters looks up, one per Params field.
 */
package com.torvibex.app.ext.feature_detection.object;

public class ParamsDefinition {

    protected static String TEMPLATE_PATH = "objectdetector.template_path";

    protected static String VOXEL_PTS_MIN = "objectdetector.voxel_pts_min";

    protected static String OVERLAP_MAX = "objectdetector.overlap_max";

    protected static String GROUND_OFFSET_MAX = "objectdetector.ground_offset_max";

    protected static String DISTANCE_BETWEEN_DETECTIONS_MIN = "objectdetector.dist_between_detections_min";

    protected static String FINE_TUNE_PROJECTIONS = "objectdetector.fine_tune_projections";

    /**
     * The trajectory path and the four horizontal limits use the detector prefix, while the
     * trajectory section and the other settings use the objectdetector prefix. A map must
     * therefore spell each key with its own prefix.
     */
    protected static String TRAJECTORY_PATH = "detector.trajectory_path";

    protected static String TRAJECTORY_SECTION = "objectdetector.trajectory_section";

    protected static String TRAJECTORY_LEFT_MAX = "detector.hor_left_max";

    protected static String TRAJECTORY_LEFT_MIN = "detector.hor_left_min";

    protected static String TRAJECTORY_RIGHT_MAX = "detector.hor_right_max";

    protected static String TRAJECTORY_RIGHT_MIN = "detector.hor_right_min";
}
