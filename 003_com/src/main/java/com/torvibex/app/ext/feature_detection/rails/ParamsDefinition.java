/*
 * Defines the keys shared by Params: each constant is the string under which
 * setDetectionParameters looks up a value and under which getDetectionPropertyListMeasureFunction
 * labels the matching form entry. Most keys are protected, reachable only within this package or
 * from subclasses, while the print flags and the three track-point choices are public.
 * getTrackPointOptions pairs the track-point keys with display labels for the single choice-list
 * entry.
 */
package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The constants are static but not final, so assigning one at run time changes that key for every
 * reader and writer at once.
 */
public class ParamsDefinition {
    // *** THIS PART DEFINES ALL PARAMETERS TYPICALLY DEFINED BY DETECTION METHOD IMPLEMENTATION

    // Parameters used at several stages of the detection process
    protected static String MARGIN_WINDOWS = "raildetector.margin_windows";
    protected static String MARGIN_WINDOWS_Z = "raildetector.margin_windows_z";
    protected static String RAIL_TRACK_WIDTH = "raildetector.rail_track_width";
    protected static String RAIL_TRACK_CONTEXT = "raildetector.rail_track_context";
    protected static String PLANE_THICKNESS = "raildetector.plane_thickness";
    protected static String SEGMENT_LENGTH = "detector.segment_size"; // reuses the general parameter
    protected static String DISTANCE_TRACKS = "raildetector.distance_tracks";
    protected static String VARIATION_DIST_TRACKS_MAX= "raildetector.variation_dist_tracks_max";
    protected static String REPOS_TRACKS_STEP = "raildetector.repos_tracks_step";
    protected static String REPOS_TRACKS_STEP_MAX = "raildetector.repos_tracks_step_max";
    protected static String DIFF_Z_MIN = "raildetector.diff_z_min";
    protected static String EMBEDDED_RAIL = "raildetector.get_embedded_rail";
    protected static String REPOS_GROUND_MARGIN_EMBEDDED = "raildetector.repos_ground_margin";
    /**
     * Public, and so reachable outside the package, unlike most keys here.
     */
    public static String PRINT_CENTRAL_LINE = "raildetector.print_central_line";
    public static String PRINT_CENTRAL_LINE_AS_POINTS = "raildetector.print_central_line_as_points";
    public static String PRINT_RAIL_LEFT = "raildetector.print_rail_left";
    public static String PRINT_RAIL_RIGHT = "raildetector.print_rail_right";
    protected static String LINE_POINTS_DIST = "detector.line_dist_points";
    protected static String SMOOTHING_MARGIN = "detector.line_smoothing";
    protected static String SNAPPED_RAIL = "detector.snap_measurement";
    protected static String SNAPPED_CENTER_COORDINATE = "raildetector.coordinate_central_line";
    protected static String MISSED_SEGMENTS_MAX = "raildetector.missed_segments_max";
    protected static String SELECTION_TRACK_POINT ="raildetector.selection_track_point";
    /**
     * The three choice keys double as stored values: Params keeps the chosen one in
     * _selectionTrackPoint, with the center key as default.
     */
    public static String SELECTION_TRACK_POINT_OUTSIDE ="raildetector.selection_track_point_outside";
    public static String SELECTION_TRACK_POINT_CENTER ="raildetector.selection_track_point_center";
    public static String SELECTION_TRACK_POINT_INSIDE ="raildetector.selection_track_point_inside";

    // Other detection parameters
    protected static String TRACK_THICKNESS = "raildetector.track_thickness";
    protected static String TRACK_PROX_DIST = "raildetector.track_prox_dist";

    // Trajectory detection parameters
    protected static String TRAJECTORY_STEP = "raildetector.trajectory_step";
    protected static String TRAJECTORY_FIXED_OFFSET = "raildetector.trajectory_fixed_offset";

    // Destination folder for storing detection results
    protected static String TARGET_DIRPATH = "detectedFeatures.results_target_dirpath";

    // Path of trajectory file
    protected static String TRAJECTORY_PATH = "detector.trajectory_path";

    // Cloud point classification classes to include and exclude
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";

    /**
     * Parameter used to set the point cloud geometry category (or categories).
     */
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

    /**
     * Builds a new list on each call, with center first to match the default in Params.reset. Each
     * item pairs a stored key with the label shown for it.
     */
    protected static List<ItemHolder> getTrackPointOptions() {
        List<ItemHolder> item = new ArrayList<>();

        item.add(new ItemHolder(SELECTION_TRACK_POINT_CENTER,"Center"));
        item.add(new ItemHolder(SELECTION_TRACK_POINT_OUTSIDE,"Outside"));
        item.add(new ItemHolder(SELECTION_TRACK_POINT_INSIDE,"Inside"));

        return item;
    }
}
