/*
 * Shared property keys for the point cloud change detection, which Params uses as map keys, as
 * command-line argument names in getParameters and as property names in the property list.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

public class ParamsDefinition {

	/**
	 * Unlike the others, this key uses the "detectedFeatures." prefix; renaming any key here also
	 * renames the matching command-line argument.
	 */
	protected static String TARGET_DIR_PATH = "detectedFeatures.results_target_dirpath";
	protected static String TARGET_CRS = "detector.results_target_crs";
	protected static String POINT_CLOUD_2_PATH = "detector.point_cloud_path";
	protected static String AREA_OF_INTEREST_PATH = "detector.areas_path";
	protected static String SECTION_SIZE = "pointcloud_change.section_size";
	protected static String VOXEL_SIZE = "pointcloud_change.voxel_size";
	protected static String VOXEL_PTS_CHANGE_MIN = "pointcloud_change.voxel_pts_change_min";
	protected static String VOXEL_CONTEXT_MIN = "pointcloud_change.voxels_context_min";
	protected static String CLUSTER_VOXELS = "pointcloud_change.cluster_voxels";
	protected static String CLUSTER_DIST_IN_VOXELS = "pointcloud_change.cluster_dist_voxels";
	protected static String CREATE_OPC_ADDITION = "pointcloud_change.create_opc_addition";
	protected static String CREATE_OPC_SUBTRACTION = "pointcloud_change.create_opc_subtraction";
	
}
