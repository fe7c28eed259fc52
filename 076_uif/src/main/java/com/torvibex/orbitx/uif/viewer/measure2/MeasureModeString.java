/*
 * Holds the lowercase text code for each measurement mode, which MeasureMode.getModeNames places
 * at that mode's index. getCode uses it to turn a mode number into text, and parseCode uses it to
 * turn text back into a number. Every value shown is distinct, even ignoring case, which keeps
 * parseCode from matching two modes. Renaming a value changes what getCode returns and makes
 * parseCode throw for text that carries the old code.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

/**
 * Declaration order here has no effect; the mode number for each code comes only from the set
 * calls in MeasureMode.getModeNames.
 */
public class MeasureModeString {

    public static final String MODE_ARC_3POINTS = "arc_3points";

    public static final String MODE_AREA_2POINTS_VERTICAL = "area_2points_vertical";

    public static final String MODE_AREA_3POINTS_HORIZONTAL = "area_3points_horizontal";

    public static final String MODE_AREA_3POINTS_VERTICAL = "area_3points_vertical";

    public static final String MODE_AREA_3POINTS_VERTICAL_WITH_GROUND = "area_3points_vertical_with_ground";

    public static final String MODE_AREA_4POINTS_HORIZONTAL_WITH_GROUND = "area_4points_horizontal_with_ground";

    public static final String MODE_AREA_FREE_POINTS_HORIZONTAL_WITH_GROUND = "area_free_points_horizontal_with_ground";

    public static final String MODE_AREA_FREE = "area_free";

    public static final String MODE_BREAKLINE_1POINT = "breakline_1point";

    public static final String MODE_BREAKLINE_2POINTS = "breakline_2points";

    public static final String MODE_CIRCLE_2POINTS_HORIZONTAL = "circle_2points_horizontal";

    public static final String MODE_CIRCLE_2POINTS_VERTICAL = "circle_2points_vertical";

    public static final String MODE_CIRCLE_3POINTS_HORIZONTAL = "circle_3points_horizontal";

    public static final String MODE_CIRCLE_3POINTS_VERTICAL = "circle_3points_vertical";

    public static final String MODE_CIRCLE_3POINTS_FREE_PLANE = "circle_3points_free_plane";

    /**
     * This constant is named with POINTS, although MeasureMode's matching int constant is
     * MODE_CURVE_1POINT; getModeNames pairs them at index 18.
     */
    public static final String MODE_CURVE_1POINTS = "curve_1points";

    public static final String MODE_CURVE_2POINTS = "curve_2points";

    public static final String MODE_CURVE_3POINTS = "curve_3points";

    public static final String MODE_CURVE_4POINTS = "curve_4points";

    public static final String MODE_DISTANCE_BASE = "distance_base";
    public static final String MODE_DISTANCE_HORIZONTAL = "distance_horizontal";
    public static final String MODE_DISTANCE_LINE = "distance_line";

    public static final String MODE_DISTANCE_PARALLEL_1POINT = "distance_parallel_1point";

    public static final String MODE_DISTANCE_PERPENDICULAR_4POINTS = "distance_perpendicular_4points";

    public static final String MODE_DISTANCE_PERPENDICULAR = "distance_perpendicular";
    /**
     * Its int counterpart is MeasureMode.MODE_POLYLINE, value 10, not a constant named
     * MODE_DISTANCE_POLYLINE.
     */
    public static final String MODE_DISTANCE_POLYLINE = "distance_polyline";
    public static final String MODE_DISTANCE_REFLINE = "distance_refline";
    public static final String MODE_DISTANCE_TRI = "distance_tri";
    public static final String MODE_DISTANCE_VERTICAL = "distance_vertical";

    public static final String MODE_DISTANCE_VERTICAL_WITH_GROUND = "distance_vertical_with_ground";

    public static final String MODE_FENCE_1POINT = "fence_1point";

    public static final String MODE_FENCE_2POINTS = "fence_2points";
    public static final String MODE_FREE_LINE = "free_line";
    /**
     * Code for mode 0, the only mode mapped by getModeNames that MeasureMode.getSortedList leaves
     * out.
     */
    public static final String MODE_FREE = "free";

    public static final String MODE_POINT_DROP_PLANE = "point_drop_plane";

    public static final String MODE_POINT_DROP = "point_drop";

    public static final String MODE_POINT_HEIGHT = "point_height";

    public static final String MODE_POINT = "point";

    public static final String MODE_POINT_TO_PLANE = "point_to_plane";

    public static final String MODE_RAIL_3POINTS = "rail_3points";

    public static final String MODE_RIDGE_1POINT = "ridge_1point";

    public static final String MODE_RIDGE_2POINTS = "ridge_2points";

    public static final String MODE_ROAD_MARK_2POINTS = "road_mark_2points";

    public static final String MODE_ROAD_MARK_3POINTS = "road_mark_3points";

    public static final String MODE_POLE_ATTACHMENT_1POINT = "pole_attachment_1point";

    /**
     * The box constants use codes starting with volume rather than box, so the text parseCode
     * expects for mode 15 is "volume".
     */
    public static final String MODE_BOX = "volume";

    public static final String MODE_BOX_WITH_GROUND = "volume_with_ground";

    public static final String MODE_LINEAR_REFERENCE_1POINT = "linear_reference_1point";

    public static final String MODE_MULTIPLE_RIDGE = "multiple_ridge";

    public static final String MODE_MULTIPLE_RIDGE_SNAP = "multiple_ridge_snap";

    public static final String MODE_CIRCLE_3POINTS_FREE_PLANE_CENTER = "circle_3points_free_plane_center";

    /**
     * Code for MeasureMode.MODE_MODEL_BOX, value 51. It shares the volume prefix with MODE_BOX,
     * but the two codes differ, so each resolves to its own mode.
     */
    public static final String MODE_MODEL_BOX = "volume_box";

    public static final String MODE_CROSSWALK_2POINTS = "crosswalk_2points";

    public static final String MODE_GUARDRAIL_1POINT = "guardrail_1point";

    public static final String MODE_AREA_3POINTS_FREE = "area_3points_free";

    public static final String MODE_WALL_2POINTS = "wall_2points";

    public static final String MODE_PIXEL_3POINTS = "pixel_3points";

    public static final String MODE_CURVE_HORIZONTAL = "curve_horizontal";
    public static final String MODE_CURVE_FREE_VARYING_SPACING = "curve_free_varying_spacing";
    public static final String MODE_CURVE_FREE_FIXED_SPACING = "curve_free_fixed_spacing";
    public static final String MODE_MULTIPLE_CURVE = "multiple_curve";

    /**
     * Codes for modes 61 and 62, the last two entries of MeasureMode.getSortedList.
     */
    public static final String MODE_TELCO_OPERATIONS_LINE = "telco_operations_line";
    public static final String MODE_TELCO_OPERATIONS_POINT = "telco_operations_point";
    public static final String MODE_TREE_1POINT = "tree_1point";
    public static final String MODE_LIGHT_CONE_1POINT = "light_cone_1point";
    public static final String MODE_RAIL_3POINTS_SNAP = "rail_3points_snap";

    public static final String MODE_ANGLE_2LINES = "angle_2lines";
    public static final String MODE_ANGLE_3POINTS = "angle_3points";

    /**
     * The seven codes from here to volume_3points_zrange belong to modes 68 to 74 in MeasureMode.
     */
    public static final String MODE_BOX_1POINT = "volume_1point";
    public static final String MODE_BOX_2POINTS_CENTER = "volume_2points_center";
    public static final String MODE_BOX_2POINTS = "volume_2points";
    public static final String MODE_BOX_3POINTS = "volume_3points";
    public static final String MODE_BOX_4POINTS = "volume_4points";
    public static final String MODE_BOX_1POINT_ZRANGE = "volume_1point_zrange";
    public static final String MODE_BOX_3POINTS_ZRANGE = "volume_3points_zrange";

    public static final String MODE_ANTENNA_1POINT = "antenna_1point";

    public static final String MODE_ROOFTOP_1POINT = "rooftop_1point";
    public static final String MODE_MULTIPLE_PIPELINE = "multiple_pipeline";
    public static final String MODE_MULTIPLE_PIPELINE_SNAP = "multiple_pipeline_snap";

    public static final String MODE_TRAFFIC_SIGN_1POINT = "traffic_sign_1point";

    /**
     * Code for the highest mode, 80. A code added after it also needs an int constant and a set
     * call in MeasureMode.getModeNames, or getCode will never return it and parseCode will never
     * accept it.
     */
    public static final String MODE_POLE_1POINT = "pole_1point";

}
