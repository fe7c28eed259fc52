/*
 * Defines the string keys under which ridge-detection settings sit in option maps; Params reads
 * and writes its fields under these keys. The fields are static and not final, so reassigning one
 * changes the key every user sees.
 */
package com.torvibex.app.ext.feature_detection.ridges;

/**
 * Parameter keys for ridge detection.
 */
public class ParamsDefinition {

    public static String RADIUSSEARCH = "ridgedetection.radius_search";
    public static String MAXDISTPOINTS2PLANE = "ridgedetection.max_distance_points_to_plane";
    public static String MINNUMPOINTSPLANE = "ridgedetection.minimum_num_points_plane";
    public static String DISTANCEINTERSECTIONS = "ridgedetection.distance_intersections";
    public static String MAXRELATIVECROSSPRODUCT = "ridgedetection.maximum_relative_cross_product";
    public static String MAXDISTNEWPOINT2RIDGE = "ridgedetection.max_distance_new_point_to_ridge";
    public static String MAXMISSINGSEGMENTS = "ridgedetection.max_missing_segments";
    public static String FITLINEARLINE = "ridgedetection.fit_linear_line";
    public static String MAXDIFFDISTLINES = "multipleridgedetector.max_diff_dist_lines";
    public static String LINKTOCLOSESTRIDGE = "multipleridgedetector.link_to_closest_ridge";

    /**
     * These keys are visible only within the package and its subclasses; Params uses
     * POINT_CLOUD_SELECTION, but writes the classification keys as equal string literals.
     */
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";


}
