/*
 * Names the string keys that link Params.setDetectionParameters, Params.getParameters and the
 * reported property definitions. Any of the three must use the same field, or a value is silently
 * skipped. The fields are static but not final, so reassigning one changes the key for every
 * Params instance.
 */
package com.torvibex.app.ext.feature_detection.fences;

/**
 * Definition of the properties to customise the fence and the semi-automated fence detection
 */
public class ParamsDefinition {
    protected static String FIRSTSEGMENTZRANGE = "fencedetector.first_segment_zrange";
    protected static String SEGMENTSLENGTH = "fencedetector.segments_length";
    /**
     * This key and the LINE_POINTS_DIST, SMOOTHING_MARGIN and classification keys use the shared
     * "detector." prefix rather than "fencedetector.".
     */
    protected static String PROXDIST = "detector.clustering_distance";
    protected static String SIZEINNER = "fencedetector.size_inner_bounds_profile";
    protected static String STEP = "fencedetector.step_reposition_profiles";
    protected static String MAXSTEP = "fencedetector.max_step_profiles";
    protected static String MAXANGLE = "fencedetector.max_angle";
    protected static String N = "fencedetector.nprofiles_to_calculate_next_position";
    protected static String MAXNULLS = "fencedetector.max_consecutive_nulls";
    protected static String LINE_POINTS_DIST = "detector.line_dist_points";
    protected static String SMOOTHING_MARGIN = "detector.line_smoothing";

    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

}
