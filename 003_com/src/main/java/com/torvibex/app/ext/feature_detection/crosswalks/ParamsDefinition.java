package com.torvibex.app.ext.feature_detection.crosswalks;

/**
 * Static definitions of the parameters required for the crosswalk detection algorithm.
 */
public class ParamsDefinition {

    //Search Radius
    protected static String SEARCH_RADIUS = "crosswalkdetector.search_radius";
    //Ground Margin
    protected static String GROUND_MARGIN = "detector.ground_margin";
    //Stripe Size
    protected static String STRIPE_SIZE = "crosswalkdetector.stripe_size";
    //Space Size
    protected static String SPACE_SIZE = "crosswalkdetector.space_size";
    //Step XY
    protected static String STEP_XY = "crosswalkdetector.step_xy";
    //Step Angle
    protected static String STEP_ANGLE = "crosswalkdetector.step_angle";
    //Max Angle
    protected static String MAX_ANGLE = "crosswalkdetector.max_angle";
    //Context Radius
    protected static String CONTEXT_RADIUS = "crosswalkdetector.context_radius";
    //Return Stripes
    protected static String RETURN_STRIPES = "crosswalkdetector.return_segments";
    //Return Generic
    protected static String RETURN_GENERIC = "crosswalkdetector.return_generic";
    //Default Length
    protected static String DEFAULT_LENGTH = "crosswalkdetector.default_length";
    //Classification classes to include
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    //Classification classes to exclude
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
    //Point Cloud Selection
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";
}
