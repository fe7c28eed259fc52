/*
 * Defines the string keys that name the tree detection settings, along with the three
 * crown-diameter calculation choices offered for selection. Keys starting with "treedetector." or
 * "treedetection." relate to tree detection, while "detector." keys cover selections, output
 * paths, trajectories and classification. TestingMessages passes several of these keys to
 * DetectionMethod.getAutomatedDescription, so each diagnostic can name the parameter a user should
 * adjust. All fields are static and not final, so any code in the package can reassign them.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;
import java.util.List;

public class ParamsDefinition {

    /**
     * These first seven keys have package access. TestingMessages uses stalkSliceThickness,
     * stalkProxDistance, crownSliceThickness and crownProxDistance by these names.
     */
    static String offsetFromGround = "treedetector.offset_from_ground";
    static String searchRadius = "treedetector.search_radius";
    static String stalkSliceThickness = "treedetector.stalk_slice_thickness";
    static String stalkProxDistance = "treedetector.stalk_prox_distance";
    static String crownSliceThickness = "treedetector.crown_slice_thickness";
    static String crownProxDistance = "treedetector.crown_prox_dist";
    static String crownMaxRadius = "treedetector.crown_max_radius";
    protected static String CROWN_STEP = "treedetector.crown_step";
    protected static String CROWN_MAX_GAP = "treedetector.crown_max_gap";
    /**
     * The calculation key picks one of the three keys that follow. getCalculationMethods offers
     * those three as the choices.
     */
    protected static String CROWN_DIAMETER_CALCULATION = "treedetector.crown_diameter_calculation";
    protected static String CROWN_DIAMETER_MEDIAN = "treedetector.crown_diameter_median";
    protected static String CROWN_DIAMETER_AVERAGE = "treedetector.crown_diameter_average";
    protected static String CROWN_DIAMETER_MAX = "treedetector.crown_diameter_maximum";
    protected static String REL_TRUNK_MAX = "treedetector.relative_trunk_max";
    protected static String REL_TRUNK_MIN = "treedetector.relative_trunk_min";

    /**
     * These keys cover per-feature selections, input point and area files, test coordinates and
     * their CRS, result directory and CRS, and the extension directory.
     */
    protected static String GET_SELECTION_PER_FEATURE = "detector.create_ops_each";
    protected static String TARGET_SELECTION_PATH = "detector.ops_path";
    protected static String GET_POINT_CLOUD = "detector.create_opc_feature";
    protected static String POINTS_OF_INTEREST = "detector.points_path";
    protected static String SEED_POINT_POINTERS = "treedetector.seed_point_pointers";
    protected static String AREAS_OF_INTEREST = "detector.areas_path";
    protected static String TEST_COORDINATES = "detector.test_coordinates";
    protected static String TEST_COORDINATES_CRS = "detector.test_coordinates_crs";
    protected static String TARGET_DIRPATH = "detectedFeatures.results_target_dirpath";
    protected static String TARGET_CRS = "detector.results_target_crs";
    protected static String EXTENSION_DIR = "detector.extension_directory";

    /**
     * These keys cover the trajectory file, trajectory areas, and the horizontal left and right
     * bounds around the trajectory.
     */
    protected static String TRAJECTORY_PATH = "detector.trajectory_path";
    protected static String TRAJECTORY_AREAS_PATH = "detector.trajectory_areas_path";
    protected static String TRAJECTORY_LEFT_MAX = "detector.hor_left_max";
    protected static String TRAJECTORY_LEFT_MIN = "detector.hor_left_min";
    protected static String TRAJECTORY_RIGHT_MAX = "detector.hor_right_max";
    protected static String TRAJECTORY_RIGHT_MIN = "detector.hor_right_min";

    /**
     * GROUND_SCAN_MIN and GROUND_SCAN_MAX are the keys recommended when no point cloud points are
     * found at a location.
     */
    protected static String TRAJECTORY_SECTION = "treedetection.trajectory_section";
    protected static String GROUND_FROM_TRAJECTORY = "treedetection.ground_from_trajectory";
    protected static String GROUND_SCAN_MIN = "treedetection.ground_scan_min";
    protected static String GROUND_SCAN_MAX = "treedetection.ground_scan_max";

    /**
     * The grid cell minimum point count is the key recommended when a cell holds too few points.
     */
    protected static String GRID_CELL_SIZE = "treedetection.grid_cell_size";
    protected static String GRID_CELL_PTS_MIN = "treedetection.grid_cell_pts_min";

    /**
     * HISTOGRAM_CELL_SIZE is recommended when no 2D density peak is found, and TRUNK_DIAM_MAX when
     * a histogram peak is too wide for a trunk.
     */
    protected static String HISTOGRAM_CELL_SIZE = "treedetection.histogram_cell_size";
    protected static String HISTOGRAM_CELL_PTS_MIN = "treedetection.histogram_cell_pts_min";
    protected static String TRUNK_DIAM_MAX = "treedetection.trunk_diam_max";
    protected static String DIST_BETWEEN_TRUNKS_MIN = "treedetection.dist_between_trunks_min";

    /**
     * These are the validation thresholds. TestingMessages names TRUNK_HEIGHT_MIN,
     * TRUNK_OFFSET_FROM_GROUND_MAX, TREE_HEIGHT_MIN and CROWN_DIAM_MIN when the matching check
     * fails.
     */
    protected static String VALIDATE_TREES = "treedetection.validate_trees";
    protected static String TRUNK_HEIGHT_MIN = "treedetection.trunk_height_min";
    protected static String TRUNK_OFFSET_FROM_GROUND_MAX = "treedetection.trunk_offset_from_ground_max";
    protected static String TREE_HEIGHT_MIN = "treedetection.tree_height_min";
    protected static String CROWN_DIAM_MIN = "treedetection.crown_diam_min";
    protected static String TRUNK_CLEAN_NEIGH_PERCENT = "treedetection.trunk_clean_neigh_percent";

    /**
     * Builds a new list on every call, pairing each calculation key with its display label in the
     * order Median, Average, Maximum. Callers may change the returned list without affecting later
     * calls.
     */
    protected static List<ItemHolder> getCalculationMethods(){
        List<ItemHolder> methods = new ArrayList<>();
        methods.add(new ItemHolder(CROWN_DIAMETER_MEDIAN, "Median"));
        methods.add(new ItemHolder(CROWN_DIAMETER_AVERAGE, "Average"));
        methods.add(new ItemHolder(CROWN_DIAMETER_MAX, "Maximum"));
        return methods;
    }

    /**
     * These keys switch on display of each measured value: tree height, crown diameter, trunk
     * height and trunk diameter.
     */
    protected static String DISPLAY_TREE_HEIGHT = "treedetection.display_tree_height";
    protected static String DISPLAY_TREE_DIAMETER = "treedetection.display_tree_diameter";
    protected static String DISPLAY_TRUNK_HEIGHT = "treedetection.display_trunk_height";
    protected static String DISPLAY_TRUNK_DIAMETER = "treedetection.display_trunk_diameter";


    /**
     * These keys hold the classification classes to include in or exclude from detection.
     */
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";

    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

}
