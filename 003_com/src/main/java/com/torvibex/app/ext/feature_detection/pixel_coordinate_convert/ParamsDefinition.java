/*
 * Holds the map keys that Params uses both to name its property definitions and to look values up
 * in setDetectionParameters, so a key changed here changes both sides together.
 */
package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

public class ParamsDefinition {

    // -- pipeline
    protected static String TARGET_DIR_PATH = "detectedFeatures.results_target_dirpath";
    protected static String TARGET_CRS = "detector.results_target_crs";
    /**
     * Read by setDetectionParameters but never listed among the property definitions.
     */
    protected static String EXTENSION_DIR = "detector.extension_directory";
    protected static String TARGET_SPATIAL_TYPE = "detector.results_target_spatial";
    protected static String IMAGE_ANNOTATIONS = "detector.image_annotations";
    // -- parameters
    protected static String SEARCH_SLICE_THICKNESS = "pixeltocoordinate.search_slice_thickness"; // thickness of slice to extract
    /**
     * Keys with the pixeltocoordinate prefix are the end-user settings; the pipeline keys above
     * are filled in by the caller.
     */
    protected static String CLUSTER_SIZE = "pixeltocoordinate.cluster_size";
    protected static String CLUSTER_PTS_MIN = "pixeltocoordinate.cluster_pts_min";  // min points in cluster
    protected static String SEARCH_RADIUS = "pixeltocoordinate.search_radius_box_from_coordinate";
    protected static String SEARCH_DIST_MAX = "pixeltocoordinate.search_dist_max";
    /**
     * The three box3d keys are listed in Params only for the point-from-pixel-point mode.
     */
    protected static String GROUND_MARGIN = "pixeltocoordinate.box3d_ground_margin";  // used by Box3D
    protected static String VOXEL_SIZE = "pixeltocoordinate.box3d_voxel_size";  // used by Box3D
    protected static String VOXEL_PTS_MIN = "pixeltocoordinate.box3d_voxel_pts_min";  // used by Box3D
    protected static String MATCH_OBJECT_TO_BOUNDS_SIZE = "pixeltocoordinate.match_object_to_bounds_size";
    protected static String GET_CLUSTER_SELECTION = "pixeltocoordinate.get_cluster_selection";
    protected static String GET_CLUSTER_POINTS = "pixeltocoordinate.get_cluster_points";

}
