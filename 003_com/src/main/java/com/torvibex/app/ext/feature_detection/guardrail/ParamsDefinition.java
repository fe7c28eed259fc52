/*
 * Holds the string keys under which the guardrail detector's settings are stored in property maps
 * and read from command arguments; keys starting with "guardraildetector." belong to this
 * detector, those starting with "detector." use a shared prefix.
 */
package com.torvibex.app.ext.feature_detection.guardrail;

public class ParamsDefinition {
    public static String ANCHOR_POINTS = "guardraildetector.anchorpoints";
    protected static String SLICE_THICKNESS = "guardraildetector.slice_thickness";
    protected static String SEARCH_RADIUS = "guardraildetector.search_radius";
    protected static String STEP_TRAJECTORY = "guardraildetector.step_trajectory";
    protected static String REPOS_STEP = "guardraildetector.repos_step";
    protected static String MASK_CELL_SIZE = "guardraildetector.mask_cell_size";
    /**
     * Params reads the value under this key as a percent and stores it as a proportion between 0
     * and 1.
     */
    protected static String MASK_MIN_MATCH = "guardraildetector.mask_min_match";
    protected static String MAX_FEATURE_LENGTH = "detector.feature_length_max";
    protected static String LINE_POINTS_DIST = "detector.line_dist_points";
    protected static String SMOOTHING_MARGIN = "detector.line_smoothing";
    /**
     * Params spells these two keys out as literals, so a change here must also be made there.
     */
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

    public ParamsDefinition() {
    }
}
