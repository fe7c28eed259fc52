/*
 * Property keys shared by Params, which uses them both to read values from the property map and to
 * name the entries of its property list.
 */
package com.torvibex.app.ext.feature_detection.pole_attachments;

public class ParamsDefinition {

	
	// Algorithm
	protected static String SEARCH_RADIUS = "poleattachments.search_radius";
	/**
	 * Pole search keys use the "poleattachments." prefix.
	 */
	protected static String RING_WIDTH = "poleattachments.ring_width";
	
	/**
	 * Height margins at the pole's ground and top ends.
	 */
	protected static String GROUND_MARGIN = "poleattachments.ground_margin";
	protected static String TOP_MARGIN = "poleattachments.top_margin";	
	protected static String PROX_DIST = "poleattachments.prox_dist";
	protected static String NUM_PTS = "poleattachments.num_pts";
	
	/**
	 * Pole radius and slice keys, both listed in metres by Params.
	 */
	protected static String POLE_RADIUS = "poleattachments.pole_radius";
	protected static String POLE_SLICES = "poleattachments.pole_slices";
	
	protected static String GET_ATTACHMENTS = "poleattachments.get_attachments";
	/**
	 * Declared in the property list as the parent of the two keys below it.
	 */
	protected static String APPLY_CABLE_DETECTOR = "poleattachments.apply_cable_detector";
	protected static String GET_CABLE_ATTACHMENTS = "poleattachments.get_cable_attachments";
	protected static String GET_OTHER_ATTACHMENTS = "poleattachments.get_other_attachments";
	
	// Output : poles
	protected static String PRINT_POLE = "poleattachments.save_pole";
	/**
	 * Output keys use "save_" in the key string but are read into the _print fields.
	 */
	protected static String PRINT_POLE_GROUND = "poleattachments.save_pole_bottom";
	protected static String PRINT_POLE_TOP = "poleattachments.save_pole_top";
	
	protected static String PRINT_ATTACHMENTS = "poleattachments.save_attachments_per_pole";
	protected static String SNAP_ATTACH_TO_POLE = "poleattachments.snap_attach_to_pole";
	
	/**
	 * Selection and point cloud output keys use the "detector." prefix rather than
	 * "poleattachments.".
	 */
	protected static String GET_SELECTION = "detector.create_ops_each";
	protected static String TARGET_SELECTION = "detector.ops_path";
	protected static String GET_POINT_CLOUD = "detector.create_opc_feature";
	
	// Inputs 
	protected static String POLES_PATH = "poleattachments.poles_filepath";
	
	// Outputs
	protected static String TARGET_DIR_PATH = "detectedFeatures.results_target_dirpath";
	/**
	 * Public, and Params.reset also uses this string as the default detected features file path.
	 */
	public static String DETECTED_FEATURES_FILEPATH = "detectedFeatures.ovf";
	
	protected static String ATTACHMENTS_PER_POLE_DIRPATH = "poleattachments.attachments_per_pole_dirpath";
	/**
	 * File extension keys for the attachment files and the cable attachment files.
	 */
	protected static String ATTACHMENTS_FILE_EXTENSION = "poleattachments.attachments_file_extension";
	protected static String CABLE_ATTACHMENTS_FILE_EXTENSION = "poleattachments.cable_attachments_file_extension";
	
	// Point cloud classification options
	protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
	/**
	 * Params reads these two keys through identical string literals rather than through the
	 * constants.
	 */
	protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
	
	/**
	 * An empty value for this key is stored by Params as null.
	 */
	protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";
	
}
