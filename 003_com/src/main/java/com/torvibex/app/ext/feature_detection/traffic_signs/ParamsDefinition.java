package com.torvibex.app.ext.feature_detection.traffic_signs;

/**
 * This class contains constant definitions for the parameters that are used in the detection
 * of features.
 */
public class ParamsDefinition {

    //General elements

    /** List of test coordinates (MultiPointZ) to process*/
    protected static String TEST_COORDINATES = "detector.test_coordinates";

    /**EPSG code of the list of testing coordinates placed in {@link ParamsDefinition#TEST_COORDINATES}*/
    protected static String TEST_COORDINATES_CRS = "detector.test_coordinates_crs";

    /**Path of the file containing the location of the processing files. Use it only when the processing is done
     * using files placed in a common dir path*/
    protected static String PROJECT_LOCATION = "detector.project_location";

    /**Path of the target directory*/
    protected static String TARGET_DIRPATH = "detectedFeatures.results_target_dirpath";

    /**Coordinate reference system of the results*/
    protected static String TARGET_CRS = "detector.results_target_crs";

    /**Path of the target file containing final results. If all {@link ParamsDefinition#TEST_COORDINATES} are placed in
     * the project location, results will be saved in this path*/
    protected static String RESULTS_OVF_PATH = "detector.results_path";

    /**Path of the table of file containing the values for each candidate*/
    protected static String RESULTS_OVF_PATH_CANDIDATES = "detector.candidate_path";

    /**Option to get the selected area as a candidate file (.OVF format)*/
    protected static String GET_SELECTION = "detector.create_ops_each";

    /**Path of the folder to save the selected areas*/
    protected static String TARGET_SELECTION_MF = "detector.ops_path";

    /**Extraction of a segment of the trajectory to a file*/
    protected static String GET_POINTCLOUD = "detector.create_opc_feature";

    /**Trajectory linear geometry (OVF file)*/
    protected static String TRAJECTORY_PATH = "detector.trajectory_path";

    /**Trajectory buffer geometry (OVF file)*/
    protected static String TRAJECTORY_AREAS_PATH = "detector.trajectory_areas_path";

    //Horizontal trajectory buffer
    /**Left upper limit of the buffer from the trajectory*/
    protected static String TRAJECTORY_LEFT_MAX = "detector.hor_left_max";

    /**Left lower limit of the buffer from the trajectory*/
    protected static String TRAJECTORY_LEFT_MIN = "detector.hor_left_min";

    /**Right upper limit of the buffer from the trajectory*/
    protected static String TRAJECTORY_RIGHT_MAX = "detector.hor_right_max";

    /**Right lower limit of the buffer from the trajectory*/
    protected static String TRAJECTORY_RIGHT_MIN = "detector.hor_right_min";

    /**Upper limit of the buffer on the distance with respect to the trajectory*/
    protected static String TRAJECTORY_VERTICAL_UP = "detector.ver_up";

    /**Lower limit of the buffer on the distance with respect to the trajectory*/
    protected static String TRAJECTORY_VERTICAL_DOWN = "detector.ver_down";

    //Seed points for the detection
    /**File with the locations of the seed points, which represents the analysis location of the detection algorithm*/
    protected static String SEED_POINTS_PATH = "detector.points_path";

    /**Path of a file with polygons of the areas to select. "Select All" points within this areas.
     * If a no points are selected, it sets the values of the selected points as null (value = -1)*/
    protected static String AREAS_PATH = "detector.areas_path";

    //Traffic Signs detector

    //Sector notation 0 as Forward
    /** Trajectory (forward) notation (“f”, “b”)*/
    protected static String TRAJECTORY_SECTION = "trafficsingsdetector.trajectory_section";

    /*
    Min relative sensitivity in [0,1]
    Iteration Index -> threshold on the maximum of reflectivity = min + (max median)*ADAPTIVE_REFLECTIVITY
    ADAPTIVE_REFLECTIVITY <0 no iteration
     */
    /**Minimum reflective value in [0,1] used to define in a +iterative manner the reflectivity of a sign*/
    protected static String ADAPTIVEREFLECTIVITY = "trafficsingsdetector.adaptive_reflectivity";

    //Values that are supposed to be set-up as usual

    /**Minimum reflective value used to define a sign (absolute values)*/
    protected static String MINREFLECTIVITY = "detector.reflectivity_threshold";

    /**Points with reflective values above this threshold are taken into account*/
    protected static String NULLREFLECTIVITY = "trafficsignsdetector.null_reflectivity";

    /**Value of points used to define the high reflectivity*/
    protected static String NPTSDEFHIGHREFLECT = "trafficsignsdetector.npts_def_high_ref";

    /**Groups of selected points are not clustering if *lower*; otherwise, it is clustering*/
    protected static String PROXDIST = "detector.proximity_distance";//Distance to the center use to associate points in a cluster

    /**Min pts to validate a cluster during the DBSCAN iterations*/
    protected static String DBSCANMINPTS = "detector.clustering_pts_min";

    /**Min pts to validate a sign candidate*/
    protected static String MINPTSSIGN = "detector.feature_pts_min";

    /**Margin above the ground which defines the points used to detect a sign*/
    protected static String MARGINGROUND = "detector.ground_margin";

    //Geometric roof detection
    /**Margin above the ground which defines the points used to detect a sign*/
    protected static String MARGINABOVEGROUND = "trafficsignsdetector.margin_above_ground";

    /**Width of the slice of the point cloud on the Z axis used to detect a sign*/
    protected static String SLICEZSIZE = "trafficsignsdetector.slice_zsize";

    /**Max thickness of the sign: the highest number of the maximum of points under on the same n-axis of a matrix*/
    protected static String MAXTHICKNESS = "trafficsignsdetector.max_thickness";

    /**Min height of the candidate sign (in meters)*/
    protected static String SIGNMINZRANGE = "trafficsignsdetector.sign_min_height";

    /**Min width of the candidate sign (in meters)*/
    protected static String SIGNMINWIDTH = "trafficsignsdetector.sing_min_width";

    //Shape matching
    /**Size of the Moore Neighborhood*/
    protected static String NEIGHBORHOOD = "trafficsignsdetector.neighborhood";

    /**Angle tolerance for the Moore neighborhood algorithm*/
    protected static String TOLERANCEANGLE = "trafficsignsdetector.tolerance_angle";

    /**Option to get the shapes of the candidate (binary)*/
    protected static String GET_SHAPE = "trafficsignsdetector.get_shapes";

    /**Size of the cell in the raster file*/
    protected static String SHAPE_CELL = "trafficsignsdetector.shape_cell";

    /**Percentage of minimum map to define if it is matching an stop sign*/
    protected static String MIN_MATCH = "trafficsignsdetector.shape_min_match";

    /**Includes point cloud which classifications are in this (separated by ';') list*/
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";

    /**Includes point cloud which classifications are *not* in this (separated by ';') list*/
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";

    /**Path of the point cloud to be processed using the tool*/
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

}
