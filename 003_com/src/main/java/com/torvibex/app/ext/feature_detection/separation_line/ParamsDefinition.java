/*
 * Defines the string labels that serve as map keys in Params.setDetectionParameters and
 * Params.getParameters, and as property labels in the listed definitions. The labels are either
 * shared "detector." ones or specific to this detector with the "separationlinedetector." prefix.
 * A label must match the key the values are stored under, or the setting is silently left at its
 * current value.
 */
package com.torvibex.app.ext.feature_detection.separation_line;

/**
 * Class with the definition of the fields used for the separation line detection algorithm
 */
public class ParamsDefinition {
    /* LABELS FOR THE ALGORITHM PARAMETERS */
    public static String SEGMENT_SIZE = "detector.segment_size";
    public static String CELL_SIZE = "separationlinedetector.cell_size";
    public static String CELL_MIN_PTS = "separationlinedetector.cell_min_pts";
    public static String GROUND_MARGIN = "detector.ground_margin";
    public static String SEGMENTS_OVERLAP = "separationlinedetector.segments_overlap";
    public static String MIN_ANGLE = "separationlinedetector.min_angle";
    public static String MAX_DIFF_COLOR = "separationlinedetector.max_diff_color";
    public static String MIN_DIFF_COLOR = "separationlinedetector.min_diff_color";
    public static String DIFF_NUM_CELLS = "separationlinedetector.diff_num_cells";
    public static String MAX_OVERLAP = "separationlinedetector.max_overlap";
    /**
     * The field name differs from its label text. Params reads _maxBreaks from this key.
     */
    public static String MAX_BREAKS = "detector.consecutive_nulls_max";
    /**
     * Protected rather than public, so only this package and subclasses can reach it. Params, in
     * the same package, relies on that access for this and the labels below.
     */
    protected static String LINE_POINTS_DIST = "detector.line_dist_points";
    /**
     * The label string is used exactly as spelled here. Stored maps must use the same spelling for
     * the value to be picked up.
     */
    public static String ADJUST_LINE_TO_POINTS = "separationlinedetector.ajdust_line_to_points";
    public static String NEIGH_DIST = "separationlinedetector.neigh_dist";
    protected static String SMOOTHING_MARGIN = "detector.line_smoothing";
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

}
