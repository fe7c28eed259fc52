/*
 * Central string keys under which pipeline detection parameters are read from the parameter map
 * and published to it. Most keys are scoped to the pipeline detector, while snap measurement,
 * classification classes and point cloud selection use shared detector keys.
 */
package com.torvibex.app.ext.feature_detection.pipelines;

public class ParamsDefinition {
	/** Parameter IDs */
	protected static String SEARCH_RADIUS = "pipelinedetector.search_radius";
	protected static String PLANE_THICKNESS = "pipelinedetector.plane_thickness";
	protected static String PROX_DIST = "pipelinedetector.prox_dist";
	protected static String STEP = "pipelinedetector.step";
	protected static String FIT_CIRCLE = "pipelinedetector.fit_circle";
	protected static String MATCH_PROFILE_MIN = "pipelinedetector.match_profile_min";
	protected static String REPOS_DIST_MAX = "pipelinedetector.repos_dist_max";
	protected static String SNAP_MEASUREMENT = "detector.snap_measurement";
	protected static String ARC_DISTANCE = "pipelinedetector.arc_distance";
	protected static String INCLINATION_MAX = "pipelinedetector.inclination_max";
	/**
	 * Params writes these two strings as literals instead of using the constants, so both places
	 * must change together.
	 */
	protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
	protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
	protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";
}
