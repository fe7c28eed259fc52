package com.torvibex.app.ext.feature_detection.image_coverage;

/**
 * Key strings shared by Params, the property list and the command-line main, where they also serve
 * as argument names. Renaming one changes what main reads. TARGET_DIR_PATH uses a
 * "detectedFeatures." prefix, unlike the "imagecoverage." parameter keys.
 */
public class ParamsDefinition {
	
	/**
	 * Project parameters. 
	 */
	static String PROJECT_LOCATION = "detector.project_location";
	
	/**
	 * Areas Of Interest. 
	 */
	static String AREAS_PATH = "detector.areas_path";
	
	/**
	 * Result directory path. 
	 */
	protected static String TARGET_DIR_PATH = "detectedFeatures.results_target_dirpath";
	
	/**
	 * Section size. 
	 */
	static String SECTION_SIZE = "imagecoverage.section_size";
	
	/**
	 * Voxel size. 
	 */
	static String VOXEL_SIZE = "imagecoverage.voxel_size";
	
	/**
	 * Max distance to photos. 
	 */
	static String DIST_PHOTOS_MAX = "imagecoverage.dist_photos_max";
	
	/**
	 * Number of photos to use. 
	 */
	static String PHOTOS_NUM_TO_USE = "imagecoverage.photos_num_to_use";
	
	/**
	 * Invalid value. 
	 */
	static String INVALID_VALUE = "imagecoverage.invalid_value";
	
	/**
	 * Context distance. 
	 */
	static String CONTEXT_DISTANCE = "imagecoverage.context_distance";
	
	/**
	 * Pointcloud pixel size. 
	 */
	static String POINTCLOUD_PIXEL_SIZE = "imagecoverage.pointcloud_pixel_size";
	
	/**
	 * Line distance. 
	 */
	static String LINE_DISTANCE = "imagecoverage.line_distance";
}
