/*
 * Collects the string keys for the pole detector's settings as static fields, and builds the
 * choice list for the pole-bottom print setting. Keys with the poledetector. prefix sit beside
 * keys with the detector. prefix. The public fields can be read outside this package; the
 * protected ones only inside it and from subclasses. No field is final, so assigning to one
 * changes the key that every later read of that field gets.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;
import java.util.List;

public class ParamsDefinition {
    
    /**
     * A field's value, not its name, is the key, and the two can differ: TARGET_SELECTION holds
     * detector.ops_path, and TREEMINRATIODIAMS holds a key ending in tree_min_rate_diams.
     */
    protected static String SOURCE = "poledetector.source_file";
    protected static String AREAS = "poledetector.areas_of_interest";
    public static String GRIDCELLSIZE = "poledetector.grid_cell_size";
    public static String GRIDCELLOVERLAP = "poledetector.grid_cell_overlap";
    public static String GRIDCELLMINPTS = "poledetector.grid_cell_minpts";
    public static String HISTOGRAMCELL = "poledetector.histogram_cell_size";
    /**
     * POLEMINPTS and GROUNDMARGIN use the detector. prefix, while the keys around them use
     * poledetector., so they name entries outside that prefix.
     */
    public static String POLEMINPTS = "detector.feature_pts_min";
    public static String POLENEIGHBORHOOD = "poledetector.pole_2ddist_neighborhood"; 
    public static String POLESLICEZRANGE = "poledetector.pole_slice_zrange";
    public static String POLESLICEOVERLAP = "poledetector.pole_slice_overlap";
    public static String POLEMAXEMPTYSPACEPERCENT= 
            "poledetector.pole_max_empty_space";
    public static String POLEMINZRANGE = "poledetector.pole_min_zrange";
    public static String POLEMAXZRANGE  = "poledetector.pole_max_zrange";
    public static String POLEMINDIAM = "poledetector.pole_min_diam";
    public static String POLEMAXDIAM = "poledetector.pole_max_diam";
    public static String PROXIMITYDIST = "poledetector.proximity_dist";
    public static String GROUNDMARGIN = "detector.ground_margin";
    public static String REMOVEFARFROMGROND = 
            "poledetector.remove_far_from_ground";
    public static String GROUNDMAXDIST = "poledetector.ground_max_dist";
    public static String CIRCLEMINRATIO = "poledetector.circle_min_ratio";
    
    /**
     * MASKCELLSIZE's key ends in mask_cell_width, not cell_size.
     */
    public static String MASKCELLSIZE = "poledetector.mask_cell_width";
    public static String MAXLARGESLICES = "poledetector.max_large_slices";
    public static String MASKMINMATCHPERCENT = 
            "poledetector.mask_min_match_percent";
    
    public static String REMOVETREES = "poledetector.remove_trees";
    public static String TREEMINSTALK = "poledetector.tree_min_stalk";
    public static String TREESLICE = "poledetector.tree_slice";
    public static String TREE_PROX_DIST = "poledetector.tree_prox_dist";
    public static String TREEMINRATIODIAMS = "poledetector.tree_min_rate_diams";
    
    public static String REMOVESIGNS = "poledetector.remove_signs";
    public static String SIGNMAXTHICKNESS = "poledetector.sign_max_thickness";
    public static String SIGNMINDIAM = "poledetector.sign_min_diam";
    public static String SIGNMAXHEIGHT = "poledetector.sign_max_height";
    
    public static String FENCESMINLARGEPERCENT = 
            "poledetector.fences_min_large_slices";
    
    /**
     * Every key from here on is protected. TARGET_DIRPATH is the one key under detectedFeatures.;
     * the rest mix detector. and poledetector.
     */
    protected static String TARGET_DIRPATH = 
            "detectedFeatures.results_target_dirpath";
    protected static String TRAJECTORY_PATH = "detector.trajectory_path";
    protected static String TARGET_SELECTION = "detector.ops_path";
    protected static String TRAJECTORY_AREAS_PATH = 
            "detector.trajectory_areas_path";
    protected static String AREAS_PATH = "detector.areas_path";
    protected static String EXTENSION_DIR = "detector.extension_directory";
    protected static String TARGET_CRS = "detector.results_target_crs";
    protected static String TRAJECTORY_LEFT_MAX = "detector.hor_left_max";
    protected static String TRAJECTORY_LEFT_MIN = "detector.hor_left_min";
    protected static String TRAJECTORY_RIGHT_MAX = "detector.hor_right_max";
    protected static String TRAJECTORY_RIGHT_MIN = "detector.hor_right_min";
    
    protected static String TRAJECTORY_SECTION = "poledetector.trajectory_section";
    
    protected static String GROUND_FROM_TRAJECTORY = "poledetector.ground_from_trajectory";
    
    protected static String TEST_COORDINATE = "detector.test_coordinates";
    protected static String TEST_COORDINATE_CRS = 
            "detector.test_coordinates_crs";
    
    /**
     * PRINT_POLE_BOTTOM is a key of its own, separate from the two keys after it, which are the
     * entries getPrintPoleBottomOptions offers.
     */
    protected static String PRINT_POLE_BOTTOM = 
            "poledetector.print_pole_bottom";
    protected static String PRINT_POLE_BOTTOM_WITHOUT_GROUND = 
            "poledetector.print_pole_bottom_without_ground";
    protected static String PRINT_POLE_BOTTOM_WITH_GROUND = 
            "poledetector.print_pole_bottom_with_ground";
    
    protected static String GET_SELECTION = "detector.create_ops_each";
    protected static String GET_POINTCLOUD = "detector.create_opc_feature";
    protected static String POINT_CLOUD_SELECTION="detector.point_cloud_selection";
    protected static String SEED_POINTS = "detector.points_path";
    
    /**
     * Builds a new list on each call with two entries, without ground first and with ground
     * second, each pairing a key with its display label; PRINT_POLE_BOTTOM itself is not among
     * them.
     */
    protected static List<ItemHolder> getPrintPoleBottomOptions(){
        List<ItemHolder> options = new ArrayList<ItemHolder>();
        options.add(
                new ItemHolder(PRINT_POLE_BOTTOM_WITHOUT_GROUND, 
                "Without ground"));
        options.add(new ItemHolder(PRINT_POLE_BOTTOM_WITH_GROUND, 
                "With ground"));
        return options;
    }
    
}
