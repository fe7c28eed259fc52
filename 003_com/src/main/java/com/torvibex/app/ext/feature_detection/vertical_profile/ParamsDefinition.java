/*
 * Holds the key strings naming vertical-profile parameters: grid columns and rows, step and
 * acceptable percentages, and pixel, thickness, floor-margin, smoothing and angle settings. The
 * public keys are bare names, while the protected ones, reachable only within this package and
 * from subclasses, mostly carry a "verticalprofile." prefix.
 */
package com.torvibex.app.ext.feature_detection.vertical_profile;

public class ParamsDefinition {

    public static String NUMCOLUMNSGRID = "num_columns_right";
    public static String NUMROWSGRID = "num_rows_grid";
    public static String STEPPERCENTAGE = "step_percentage";
    public static String ACCEPTABLEPERCENTAGE = "acceptable_percentage";
    protected static String PIXELWIDTH = "verticalprofile.pixel_width";
    protected static String MAXTHICKNESS = "verticalprofile.max_thickness";
    protected static String MARGINFLOOR = "verticalprofile.margin_floor";
    protected static String NUMPTSPIXEL = "verticalprofile.num_pts_pixel";
    protected static String PERCENTPTSPIXEL = "verticalprofile.percentage_pts_pixel";
    protected static String PERCENTPARALLEL = "verticalprofile.percentage_parallel_vectors";
    protected static String SMOOTHLINE = "verticalprofile.smooth_line";
    protected static String STRAIGHTANGLEMORETHAN = "verticalprofile.straight_angles_more_than";
    protected static String SHARPENANGLESLESSTHAN = "vesticalprofile.sharpen_angles_less_than";
}
