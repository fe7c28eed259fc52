/*
 * Keys shared by the command-line arguments and the detection parameter map: SurfaceDetector.main
 * reads the three file keys, and readParameters stores the four numeric keys as Double and
 * ALLPOINTS as Boolean.
 */
package com.torvibex.app.ext.feature_detection.surface;

public class ParamsDefinition {

    /*
     * Input parameters
     */

    protected static String SOURCE = "source_filename";
    protected static String TARGET = "target_filename";
    protected static String USERSELECTION = "user_selection_filename";
    protected static String WINDOW = "surfacedetector.window_width";
    protected static String MARGIN = "surfacedetector.margin_points";
    protected static String DIFFANGLE = "surfacedetector.diff_angle_vector";
    protected static String PERCENTAGE = "surfacedetector.percentage_window_points";
    protected static String ALLPOINTS = "surfacedetector.print_all_points";
}
