/*
 * Holds the property-key strings shared by Params for its property list, its setter and its
 * argument reader, so that all three use one spelling of each key.
 */
package com.torvibex.app.ext.feature_detection.template3D;

public class ParamsDefinition {
	
	protected static String SEARCH_DISTANCE = "template3d.search_distance";
	protected static String STEP_LINE = "template3d.step_line";
	protected static String VICINITY = "template3d.vicinity";
	protected static String LINE_UNIT = "template3d.line_unit";
	protected static String N_MIN_UNIT = "template3d.n_min_unit";
	protected static String STEP_ANGLE_0 = "template3d.step_angle_0";
	protected static String STEP_ANGLE_1 = "template3d.step_angle_1";
	protected static String MIN_MATCH_IN = "template3d.min_match_in";
	protected static String MIN_MATCH_OUT = "template3d.min_match_out";
}
