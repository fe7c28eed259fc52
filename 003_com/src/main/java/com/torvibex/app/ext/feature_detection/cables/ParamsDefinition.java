/*
 * Holds the string keys shared by Params: each key is both looked up in the map passed to
 * setDetectionParameters and attached to a property row in
 * getDetectionPropertyListMeasureFunction. The fields are static but not final, so assigning one
 * at runtime changes the key for both reading and listing at once. Protected keys are still
 * reachable from Params because the two classes share a package.
 */
package com.torvibex.app.ext.feature_detection.cables;

public class ParamsDefinition {
    //Algorithm and output parameters
    protected static String SEGMENT_LENGTH ="cabledetector.segment_length";
    public static String MAXPERCENTNOISE ="cabledetector.max_percentage_noise";
    public static String MAXDISTPTSCABLE ="cabledetector.distance_points_to_cable";

    /**
     * Keys with the "detector." prefix are used the same way as the "cabledetector." keys in this
     * class; Params treats both prefixes alike.
     */
    public static String CLUSTER_PTS_MIN = "detector.clustering_pts_min";
    public static String CLUSTER_DIST = "detector.clustering_distance";
    public static String CABLEENDSNOISE ="cabledetector.cable_ends_by_noise";
    public static String CABLEENDSHEIGHT ="cabledetector.cable_ends_by_height";
    protected static String CABLE_ENDS_SMALL_SEGMENT = "cabledetector.cable_ends_small_segment";
    protected static String DETECTPARALLELCABLES = "cabledetector.detect_parallel_cables";
    protected static String WIDTHVERTICALSLICE_PARALLEL = "cabledetector.slice_thickness_parallel";
    protected static String RADIUSANCHORPOINTS_PARALLEL ="cabledetector.slice_radius_parallel";
    protected static String MATCH_LENGTH_PARALLEL = "cabledetector.match_length_parallel";
    /**
     * Used only in the dependent-key array of the DETECTPARALLELCABLES row; Params never reads it
     * from the map.
     */
    protected static String ANGLE_MAX_PARALLEL = "cabledetector.angle_max_parallel";
    protected static String EXTENDCABLES = "cabledetector.extend_cables_beyond_poles";
    protected static String DISTANCESEARCHNEXTCABLE = "cabledetector.distance_search_next_cable";
    protected static String MAXTRANSDISTNEWCABLE = "cabledetector.max_trans_distance_next_cable";
    protected static String OVERLAPFACTOR = "cabledetector.overlap_factor";
    protected static String WIDTHVERTICALSLICE_EXTENDED = "cabledetector.slice_thickness_extended";
    protected static String RADIUSANCHORPOINTS_EXTENDED = "cabledetector.slice_radius_extended";
    protected static String MATCH_LENGTH_EXTENDED = "cabledetector.match_length_extended";
    protected static String ANGLE_MAX_EXTENDED = "cabledetector.angle_max_extended";
    public static String LINES_POINTS_DIST ="detector.line_dist_points";
    public static String FITCATENARY ="cabledetector.fit_catenary_line";
    public static String GET_SELECTION = "detector.create_ops_each";
    /**
     * Read from the map into _targetSelection, but it is not among the keys that get a property
     * row.
     */
    public static String TARGET_SELECTION = "detector.ops_path";
    public static String GET_POINT_CLOUD = "detector.create_opc_feature";
    protected static String CLASSIFICATION_INCLUDE ="detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE ="detector.classification_classes_exclude";
    /**
     * Read from the map, where an empty value is turned into null, and it gets no property row.
     */
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

}
