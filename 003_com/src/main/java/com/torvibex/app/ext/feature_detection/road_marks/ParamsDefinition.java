/*
 * Holds the map keys shared by the road mark Params: setDetectionParameters reads values under
 * them, and getDetectionPropertyListMeasureFunction names its entries with them. Detector specific
 * keys use the roadmarkdetector prefix.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

/**
 * Map keys of the road mark detector parameters, used by Params both to read values and to build
 * its property list.
 */
public class ParamsDefinition {

	protected static String MAX_WIDTH_MARK = "roadmarkdetector.max_width_mark";
	protected static String MIN_WIDTH_MARK = "roadmarkdetector.min_width_mark";
	protected static String MINISEG_LENGTH = "roadmarkdetector.minisegment_length";
	protected static String MINISEG_GROUND_MARGIN = "roadmarkdetector.minisegment_ground_margin";
	protected static String SEARCH_MARGIN = "roadmarkdetector.search_margin";
	protected static String HORIZ_STEP = "roadmarkdetector.horizontal_step";
	protected static String PERCENT_MAX_INTENSITY = "roadmarkdetector.percent_max_intensity";
	protected static String MAX_NULLS = "roadmarkdetector.max_nulls";
	protected static String MAX_DIST_NULL = "roadmarkdetector.max_distance_null";
	protected static String PIXEL_SIZE = "roadmarkdetector.point_cloud_pixel_size";
	protected static String DIST_PRINT_POINTS = "roadmarkdetector.distance_print_points";
	protected static String SMOOTH_LINE_MARGIN = "roadmarkdetector.smooth_line_margin";
	protected static String RETURN_DASHED_SEGMENTS = "roadmarkdetector.return_dashed_segments";
	protected static String PRINT_LEFT = "roadmarkdetector.print_left";
	protected static String PRINT_CENTER = "roadmarkdetector.print_center";
	protected static String PRINT_RIGHT = "roadmarkdetector.print_right";
	protected static String PRINT_MARK_WIDTH = "roadmarkdetector.print_mark_width";
	/**
	 * These three use the shared detector prefix. The two classification keys are the same strings
	 * the 2D template Params reads, so the same map entries serve both detectors.
	 */
	protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
	protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
	protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";
}
