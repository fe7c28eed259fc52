/*
 * Names the map keys that Params reads in setDetectionParameters and shows in
 * getDetectionPropertyList. A key here must therefore match the name used by whatever fills the
 * parameter map. Keys starting with "detector." and "detectedFeatures." share that map with the
 * "rutting." ones. getAnglesOfInterest supplies the labelled choices for the angle of interest.
 */
package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;
import java.util.List;

public class ParamsDefinition {

	protected static String TRAJECTORY_PATH="detector.trajectory_path";
	protected static String TRAJECTORY_AREAS_PATH="detector.trajectory_areas_path";
	protected static String MARGIN_RIGHT_MIN="detector.hor_right_min";
	protected static String MARGIN_RIGHT_MAX="detector.hor_right_max";
	protected static String MARGIN_LEFT_MIN="detector.hor_left_min";
	protected static String MARGIN_LEFT_MAX="detector.hor_left_max";
	protected static String GROUND_OFFSET="detector.ver_ground_offset";
	protected static String GROUND_THICKNESS="rutting.ground_thickness";
	protected static String TARGET_DIRECTORY="detectedFeatures.results_target_dirpath";
	protected static String TARGET_CRS="detector.results_target_crs";
	protected static String EXTENSION_DIR="detector.extension_directory";

	protected static String WIN_PARALLEL="rutting.win_parallel";
	protected static String WIN_PERPEND="rutting.win_perpend";
	protected static String MIN_NUM_PTS="rutting.min_num_pts";
	protected static String ANGLE_OF_INTEREST="rutting.angle_of_interest";
	protected static String TRAJECTORY_SECTION_SIZE="rutting.trajectory_section_size";
	protected static String TRAJECTORY_OVERLAP_SECTION_SIZE="rutting.trajectory_overlap_section_size";
	protected static String GRID_CELL_SIZE="rutting.grid_cell_size";
	protected static String RUTTING_ANGLE_MIN="rutting.rutting_angle_min";
	protected static String SAVE_OPS_RUTTING="rutting.save_ops_rutting";
	protected static String GET_CLUSTERS="rutting.get_clusters";
	/**
	 * Params parses these two clustering keys as integers and stores them in
	 * _clustering_minNumCells and _clustering_minDistance.
	 */
	protected static String CLUSTERING_MIN_NUM="rutting.clusters_pixels_min";
	protected static String CLUSTERING_DIST="rutting.clusters_distance_min";
	protected static String SAVE_OPS_PER_CLUSTER="rutting.save_ops_per_cluster";
	protected static String AREAS_OF_INTEREST_PATH="detector.areas_path";
	protected static String SAVE_OPA_PER_AREA="rutting.save_opa_per_area";
	protected static String SAVE_OPA_ALL_AREAS="rutting.save_opa_all_areas";
	protected static String SAVE_OPS_PER_AREA="rutting.save_ops_per_area";

	/**
	 * Builds a new list on each call, pairing each of three RuttingClassifier angle constants with
	 * a display label. The rutting angle comes first and is also the value Params.reset assigns to
	 * _angleOfInterest.
	 */
	protected static List<ItemHolder> getAnglesOfInterest() {
		List<ItemHolder> ret=new ArrayList<>();
		ret.add(new ItemHolder(RuttingClassifier.RUTTING_ANGLE, "Rutting"));
		ret.add(new ItemHolder(RuttingClassifier.FORWARD_ANGLE, "Forward"));
		ret.add(new ItemHolder(RuttingClassifier.ABSOLUTE_ANGLE, "Absolute"));
		return ret;
	}


	
	
}
