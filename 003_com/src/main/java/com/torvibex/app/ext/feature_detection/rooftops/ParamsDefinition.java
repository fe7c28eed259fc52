/*
 * Map keys under which Params publishes its property definitions and reads values back in
 * setDetectionParameters. The two classification keys are not read by Params.
 */
package com.torvibex.app.ext.feature_detection.rooftops;

public class ParamsDefinition {
    protected static String GRID_CELL_SIZE = "rooftopsdetector.grid_cell_size";
    protected static String Z_DIST_BELOW = "rooftopsdetector.z_dist_below_user_coord";

    protected static String CLUSTER_DIST = "rooftopsdetector.cluster_dist";
    protected static String CLUSTER_N = "rooftopsdetector.cluster_n";

    protected static String PATH_STEP = "rooftopsdetector.path_step";
    protected static String FIT_RECTANGLE = "rooftopdetector.fit_rectangle";

    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
}
