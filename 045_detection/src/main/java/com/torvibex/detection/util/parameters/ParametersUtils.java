/*
 * Reads detector settings by key and turns them into typed values, each getter with its own fixed
 * default. The feature-type getters look the key up in the saved request parameters of that type,
 * asking PropertiesUtils.getRequestParameters on every call. The clash-detection getters read a
 * map passed in by the caller instead. Both routes go through getValue, which maps a missing map
 * or key to null, and then through Numbers.getBoolean, getInteger or getDouble with the getter's
 * default. getClassificationClasses stands apart and parses a class list from text.
 */
package com.torvibex.detection.util.parameters;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads detection parameters: from the parameter file the user saved for a feature type
 * (PropertiesUtils.getRequestParameters), or from a given parameter map. A parameter that is
 * missing or cannot be read gives the detector's default.
 */
public final class ParametersUtils {

	// Keys of the detectors' parameters
	private static final String CREATE_SELECTION_PER_FEATURE = "detector.create_ops_each";
	private static final String EMBEDDED_RAIL = "raildetector.get_embedded_rail";
	private static final String PRINT_CENTRAL_LINE = "raildetector.print_central_line";
	private static final String PRINT_CENTRAL_LINE_AS_POINTS = "raildetector.print_central_line_as_points";
	private static final String NUMBER_OF_LINES = "multipleridgedetector.number_of_lines";
	private static final String SAVE_POLE = "poleattachments.save_pole";
	private static final String SAVE_POLE_TOP = "poleattachments.save_pole_top";
	private static final String SAVE_POLE_BOTTOM = "poleattachments.save_pole_bottom";
	private static final String SAVE_ATTACHMENTS = "poleattachments.save_attachments_per_pole";
	private static final String APPLY_CABLE_DETECTOR = "poleattachments.apply_cable_detector";
	private static final String SEARCH_AREA_WIDTH = "guardraildetector.search_area_width";
	private static final String SEARCH_AREA_HEIGHT = "guardraildetector.search_area_height";
	private static final String DETECT_PARALLEL_CABLES = "cabledetector.detect_parallel_cables";
	private static final String EXTEND_CABLES = "cabledetector.extend_cables_beyond_poles";
	private static final String HIGHLIGHT_SELECTION = "boxdetector.highlight_selection";
	private static final String ADVANCED_SETTINGS = "grounddetector.advanced_settings";
	private static final String KEEP_GROUND = "grounddetector.keep_ground";
	private static final String NEAR_HITS_MARGIN = "clash_detection.near_hits_margin";
	private static final String WATCH_LIST_MARGIN = "clash_detection.watch_list_margin";
	private static final String ALL_HITS = "clash_detection.all_hits";
	private static final String NEAR_HITS_INCLUDE = "clash_detection.near_hits_include";
	private static final String WATCH_LIST_INCLUDE = "clash_detection.watch_list_include";
	private static final String CUT_BOTTOM = "clash_detection.cut_bottom";

	/**
	 * Returns a saved parameter of a feature type as text, or null.
	 */
	private static String getValue(String featureType, String key) {
		// Nothing is cached here, so a change to the saved parameters is seen on the next call.
		return getValue(PropertiesUtils.getRequestParameters(featureType), key);
	}

	/**
	 * Values may be any object; toString turns them into text, so a stored Boolean true reads as
	 * "true".
	 */
	private static String getValue(Map parameters, String key) {
		if (parameters == null) return null;
		Object value = parameters.get(key);
		if (value == null) return null;
		return value.toString();
	}

	private static boolean getBoolean(String featureType, String key, boolean defaultValue) {
		// The default is handed to Numbers.getBoolean together with the text, which is null when
		// the key or the whole parameter set is missing.
		return Numbers.getBoolean(getValue(featureType, key), defaultValue);
	}

	/**
	 * Parses classification classes, separated by commas, semicolons or spaces ("2,3,6").
	 *
	 * @param classes Text of the classes.
	 * @return The classes, or null when there are none.
	 */
	public static Integer[] getClassificationClasses(String classes) {
		// Null, empty and all-blank text give null rather than an empty array.
		if (classes == null || classes.trim().length() == 0) return null;
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Runs of commas, semicolons and spaces count as one separator, so "2, 3;;6" gives "2",
		// "3" and "6"; tabs are not separators.
		String[] parts = classes.trim().split("[,; ]+");
		for (int i = 0; i < parts.length; i++) {
			// A leading separator leaves an empty first part, as in ",2" giving "" and "2", and
			// that empty part is skipped.
			if (parts[i].length() == 0) continue;
			// A part that is not a whole number, such as "a" or "2.5", makes Integer.valueOf throw
			// NumberFormatException, which is not caught here.
			list.add(Integer.valueOf(parts[i]));
		}
		// Text made of separators only, like ",;,", splits into a single empty part and so ends
		// here as null.
		if (list.size() == 0) return null;
		return list.toArray(new Integer[0]);
	}

	/**
	 * Returns true when a selection file is created for each detected feature of the type.
	 */
	public static boolean createSelectionPerFeature(String featureType) {
		return getBoolean(featureType, CREATE_SELECTION_PER_FEATURE, false);
	}

	public static boolean checkEmbeddedRail() {
		return getBoolean(DetectorManager.FEATURETYPE_RAIL, EMBEDDED_RAIL, false);
	}

	public static boolean checkPrintCentralLine() {
		return getBoolean(DetectorManager.FEATURETYPE_RAIL, PRINT_CENTRAL_LINE, false);
	}

	public static boolean checkPrintCentralLineAsPoints() {
		return getBoolean(DetectorManager.FEATURETYPE_RAIL, PRINT_CENTRAL_LINE_AS_POINTS, false);
	}

	/**
	 * Returns the number of lines of a multiple ridge detection, 2 when not set.
	 */
	public static int getNumberOfLinesRidge() {
		// Passes 0 as the fallback, so a missing value and any value of 0 or below all become 2,
		// while a stored "3" gives 3.
		int lines = Numbers.getInteger(getValue(DetectorManager.FEATURETYPE_MULTIPLE_RIDGE, NUMBER_OF_LINES), 0);
		return (lines > 0) ? lines : 2;
	}

	public static boolean savePole() {
		// The four pole save options default to true, unlike the cable detector option below,
		// which defaults to false.
		return getBoolean(DetectorManager.FEATURETYPE_POLE_ATTACHMENT, SAVE_POLE, true);
	}

	public static boolean savePoleTop() {
		return getBoolean(DetectorManager.FEATURETYPE_POLE_ATTACHMENT, SAVE_POLE_TOP, true);
	}

	public static boolean savePoleBottom() {
		return getBoolean(DetectorManager.FEATURETYPE_POLE_ATTACHMENT, SAVE_POLE_BOTTOM, true);
	}

	public static boolean saveAttachments() {
		return getBoolean(DetectorManager.FEATURETYPE_POLE_ATTACHMENT, SAVE_ATTACHMENTS, true);
	}

	public static boolean applyCableDetector() {
		return getBoolean(DetectorManager.FEATURETYPE_POLE_ATTACHMENT, APPLY_CABLE_DETECTOR, false);
	}

	public static double getSearchAreaWidthGuardrail() {
		// Defaults are 0.2 for the width and 0.5 for the height.
		return Numbers.getDouble(getValue(DetectorManager.FEATURETYPE_GUARDRAIL, SEARCH_AREA_WIDTH), 0.2);
	}

	public static double getSearchAreaHeightGuardrail() {
		return Numbers.getDouble(getValue(DetectorManager.FEATURETYPE_GUARDRAIL, SEARCH_AREA_HEIGHT), 0.5);
	}

	public static boolean detectParallelCables() {
		return getBoolean(DetectorManager.FEATURETYPE_CABLE, DETECT_PARALLEL_CABLES, false);
	}

	public static boolean extendCables() {
		return getBoolean(DetectorManager.FEATURETYPE_CABLE, EXTEND_CABLES, false);
	}

	public static boolean boxHighlightSelection() {
		return getBoolean(DetectorManager.FEATURETYPE_BOX, HIGHLIGHT_SELECTION, false);
	}

	public static boolean advancedSettings() {
		return getBoolean(DetectorManager.FEATURETYPE_GROUND, ADVANCED_SETTINGS, false);
	}

	public static boolean keepGround() {
		return getBoolean(DetectorManager.FEATURETYPE_GROUND, KEEP_GROUND, false);
	}

	// Clash detection parameters of a parameter map

	public static double getNearHitsMargin(TreeMap parameters) {
		// A null map makes every clash getter return its default: 0.1 and 0.2 for the margins,
		// true for the all-hits and the two include flags, and false for cut_bottom.
		return Numbers.getDouble(getValue(parameters, NEAR_HITS_MARGIN), 0.1);
	}

	public static double getWatchListMargin(TreeMap parameters) {
		return Numbers.getDouble(getValue(parameters, WATCH_LIST_MARGIN), 0.2);
	}

	public static boolean allHits(TreeMap parameters) {
		return Numbers.getBoolean(getValue(parameters, ALL_HITS), true);
	}

	public static boolean nearHitsInclude(TreeMap parameters) {
		return Numbers.getBoolean(getValue(parameters, NEAR_HITS_INCLUDE), true);
	}

	public static boolean watchListInclude(TreeMap parameters) {
		return Numbers.getBoolean(getValue(parameters, WATCH_LIST_INCLUDE), true);
	}

	public static boolean cutBottom(TreeMap parameters) {
		return Numbers.getBoolean(getValue(parameters, CUT_BOTTOM), false);
	}

	/**
	 * Private constructor: all members are static.
	 */
	private ParametersUtils() {
	}
}
