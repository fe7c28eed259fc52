package com.torvibex.app.ext.feature_detection.boxes;

import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Property keys and option values shared by Params and Detector. Changing a string breaks matching
 * with incoming property maps.
 */
public class ParamsDefinition {

    //algorithm parameter: The thickness of a slice in meters
    protected static String SLICE_THICKNESS = "boxdetector.slice_thickness";
    //algorithm parameter: The minimum number of points in a slice to be counted
    protected static String SLICE_PTS_MIN = "boxdetector.slice_pts_min";
    //algorithm parameter: Maximum gap
    protected static String GAP_MAX = "boxdetector.gap_max";
    //algorithm parameter: The width
    protected static String WIDTH = "boxdetector.width";
    //algorithm parameter: The height
    protected static String HEIGHT = "boxdetector.height";
    //algorithm output parameter: Should ground points be cleared
    protected static String CLEAR_GROUND = "boxdetector.clear_ground";
    //algorithm output parameter: Should selection points be highlighted
    protected static String HIGHLIGHT_SELECTION = "boxdetector.highlight_selection";
    //algorithm parameter: Option to identify top, bottom or both of the box
    protected static String BOX_OPTION = "boxdetector.option";

    /**
     * Detector compares these values with Strings.equals against Params._boxOption.
     */
    protected static String BOX_OPTION_1_GET_TOP = "get_top";
    protected static String BOX_OPTION_2_GET_BOTTOM = "get_bottom";
    protected static String BOX_OPTION_3_GET_TOP_BOTTOM = "get_top_bottom";
    /**
     * The two coordinate options are handled only by detectBox; getTopZ and getBottomZ ignore
     * them.
     */
    protected static String BOX_OPTION_4_GET_TOP_COORD = "get_top_coord";
    protected static String BOX_OPTION_5_GET_BOTTOM_COORD = "get_bottom_coord";

    /**
     * Only the top, bottom and both options are offered; the coordinate options are not listed.
     */
    protected static List<ItemHolder> getBoxOptions(){
        List<ItemHolder> list = new ArrayList<>();
        list.add(new ItemHolder(BOX_OPTION_1_GET_TOP, "Top"));
        list.add(new ItemHolder(BOX_OPTION_2_GET_BOTTOM, "Bottom"));
        list.add(new ItemHolder(BOX_OPTION_3_GET_TOP_BOTTOM, "Both"));
        return list;
    }

    //algorithm parameter: Should the selection outline be used or an enclosing rectangle
    //                     around the outline
    protected static String GET_SELECTION_OUTLINE = "boxdetector.get_selection_outline";

    //classification filter include parameter name
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    //classification filter exclude parameter name
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";

    //algorithm parameter: list of point cloud pointers
    protected static String POINT_CLOUD_POINTERS = "detector.point_cloud_pointers";
    //algorithm parameter: list of point cloud selection pointers
    protected static String POINT_CLOUD_SELECTION_POINTERS = "detector.point_cloud_selection_pointers";
}
