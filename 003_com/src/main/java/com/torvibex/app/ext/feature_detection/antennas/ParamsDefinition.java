/*
 * Holds the map keys that Params uses both to read arguments and to label its property
 * definitions. The antennadetector keys name the eight numeric algorithm settings. The detector
 * keys name the output switches, the selection path, the classification class lists and the point
 * cloud selection.
 */
package com.torvibex.app.ext.feature_detection.antennas;

public class ParamsDefinition {

    protected static String SEARCH_XY_RADIUS = "antennadetector.search_xy_radius";
    protected static String SEARCH_Z_RADIUS = "antennadetector.search_z_radius";
    protected static String Z_SLICE_SIZE = "antennadetector.z_slice_size";
    protected static String PROXIMITY_DISTANCE = "antennadetector.proximity_distance";
    protected static String PATH_CREATION_STEP = "antennadetector.path_creation_step";
    protected static String PATH_REPOS_STEP = "antennadetector.path_repos_step";
    protected static String PATH_REPOS_STEP_MAX = "antennadetector.path_repos_step_max";
    protected static String PATH_MATCH_MIN = "antennadetector.path_match_min";

    /**
     * GET_SELECTION and GET_POINT_CLOUD also label the two output entries in the property list.
     */
    protected static String GET_SELECTION = "detector.create_ops_each";
    protected static String GET_POINT_CLOUD = "detector.create_opc_feature";
    protected static String TARGET_SELECTION_PATH = "detector.ops_path";

    /**
     * Params declares its own copies of these two keys with the same text and reads the class
     * lists through those copies.
     */
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";

    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

}
