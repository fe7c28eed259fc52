package com.torvibex.app.ext.feature_detection.seed_points;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The seed point detection parameters
 */

public class Params implements Parameters {

    // OUTPUT PARAMETERS

    /** The output file or directory to store the result files */
    protected String _targetFilename;

    /** The target CRS */
    protected String _targetCRS;

    /** The extension directory or null */
    protected String _extensionDir;

    /** The array of point cloud selection pointers */
    protected PointCloudSelectionPointer[] _selectionPointers;

    /** The array of point cloud pointers */
    protected PointCloudPointer[] _pointCloudPointers;

    /** The z-point option */
    protected int _zPointOption;

    /** The z-offset */
    protected double _zOffset;

    /** The xy-point option */
    protected int _xyPointOption;

    /** The slice thickness */
    protected double _thickness;


    // IDENTIFIER DEFINITIONS

    /** The output file or directory to store the result files */
    protected static String TARGET_FILENAME         = "detector.results_target_filename";

    /** The target CRS */
    protected static String TARGET_CRS              = "detector.results_target_crs";

    /** The extension directory or null */
    protected static String EXTENSION_DIR           = "detector.extension_directory";

    /** The point cloud selection pointers */
    protected static String SELECTION_POINTERS      = "detector.point_cloud_selection_pointers";

    /** The point cloud pointers */
    protected static String POINT_CLOUD_POINTERS    = "detector.point_cloud_pointers";

    /** The point options */
    protected static String Z_POINT_OPTION           = "seed_point_detector.point_option";
    /**
     * Codes 0-2 are offered only as z-point options and 3-4 only as xy-point options; CENTER (1)
     * appears in both lists.
     */
    protected static int    POINT_OPTION_BOTTOM     = 0;
    protected static int    POINT_OPTION_CENTER     = 1;
    protected static int    POINT_OPTION_TOP        = 2;
    protected static int    POINT_OPTION_AVERAGE    = 3;
    protected static int    POINT_OPTION_MEDIAN     = 4;

    /** The point offset */
    protected static String Z_OFFSET                = "seed_point_detector.offset";

    /** The xy-point options */
    protected static String XY_POINT_OPTION          = "seed_point_detector.xy_point_option";

    /** The slice thickness */
    protected static String THICKNESS               = "seed_point_detector.thickness";



    /**
     * Create the parameters
     */
    public Params() {
        // The constructor relies on reset() for the starting values: bottom z-point, zero offset,
        // average xy-point and 0.5 m thickness.
        reset();
    }
    
    
    // --------------------------------------------- Parameter definition ------------------------------------------- //

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // This returns null rather than an empty array, so callers of the measure-function list
        // must handle null.
        return null;
    }

    /**
     * Each definition takes the current field value as its shown value, so calling this after
     * setDetectionParameters shows the values in use. The keys are the same ones
     * setDetectionParameters reads back, and offset and thickness are given in metres.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {

        // 1. Create output parameters
        List<DetectionPropertyDefinition> list = new ArrayList<>();


        // 2.1 Z point
        list.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                Z_POINT_OPTION, "10", _zPointOption, null, true,
                false, getZPointOptions(), null));

        // 2.2 Z offset
        list.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                Z_OFFSET, "7", _zOffset, "m", true,
                false, null, null));

        // 2.3 XY point
        list.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                XY_POINT_OPTION, "10", _xyPointOption, null, true,
                false, getXYPointOptions(), null));

        // 2.4 Thickness
        list.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                THICKNESS, "7", _thickness, "m", true,
                false, null, null));


        // 3. Return list
        return list.toArray(new DetectionPropertyDefinition[list.size()]);

    }


    /** Locally used to create items*/
    private List<ItemHolder> getZPointOptions() {
        // Only the first three codes are offered for z; AVERAGE and MEDIAN are not part of this
        // list.
        List<ItemHolder> list = new ArrayList<>();
        list.add(new ItemHolder(POINT_OPTION_BOTTOM,    "Bottom"));
        list.add(new ItemHolder(POINT_OPTION_CENTER,    "Center"));
        list.add(new ItemHolder(POINT_OPTION_TOP,       "Top"));
        return list;
    }

    /** Locally used to create items*/
    private List<ItemHolder> getXYPointOptions() {
        // The xy list reuses CENTER (1) next to AVERAGE (3) and MEDIAN (4), so xy values are not
        // the contiguous range 0-2.
        List<ItemHolder> list = new ArrayList<>();
        list.add(new ItemHolder(POINT_OPTION_AVERAGE,    "Average"));
        list.add(new ItemHolder(POINT_OPTION_CENTER,     "Center"));
        list.add(new ItemHolder(POINT_OPTION_MEDIAN,     "Median"));
        return list;
    }
    

    // -------------------------------------------- Parameter encoding ---------------------------------------------- //

    @Override
    public void setDetectionParameters(java.util.Map<String, Object> parameter) {

        // Target filename
        try {_targetFilename         = parameter.get(TARGET_FILENAME).toString();} catch (Exception e) {}

        // Target CRS
        try {_targetCRS              = parameter.get(TARGET_CRS).toString();} catch (Exception e) {}

        // Extension directory
        try {_extensionDir           = parameter.get(EXTENSION_DIR).toString();} catch (Exception e) {}

        // Selection pointers
        try {_selectionPointers      = (PointCloudSelectionPointer[])parameter.get(SELECTION_POINTERS);} catch (Exception e) {}

        // Pointcloud pointers
        try {_pointCloudPointers    = (PointCloudPointer[])parameter.get(POINT_CLOUD_POINTERS);} catch (Exception e) {}
        
        // Z-point option
        try {_zPointOption           = Numbers.getInteger(parameter.get(Z_POINT_OPTION).toString(), _zPointOption);} catch (Exception e) {}

        // Z-offset
        try {_zOffset                = Numbers.getDouble(parameter.get(Z_OFFSET).toString());} catch (Exception e) {}

        // XY-point option
        try {_xyPointOption          = Numbers.getInteger(parameter.get(XY_POINT_OPTION).toString(), _xyPointOption);} catch (Exception e) {}

        // Thickness
        try {_thickness              = Numbers.getDouble(parameter.get(THICKNESS).toString());} catch (Exception e){}
    }
    
    /**
     * These are the values kept when a key is missing. A null from parameter.get throws on
     * toString inside its try block, and the field keeps its earlier value.
     */
    @Override
    public void reset() {

        // Output directory and file parameters
        _targetFilename         = null;
        // CRS and extension directory stay null until setDetectionParameters finds their keys.
        _targetCRS              = null;
        _extensionDir           = null;

        // Selection pointers
        _selectionPointers      = null;

        // Pointcloud pointers
        _pointCloudPointers     = null;

        // Z-point
        _zPointOption           = POINT_OPTION_BOTTOM;

        // Z-offset
        _zOffset                = 0;

        // XY-point
        _xyPointOption          = POINT_OPTION_AVERAGE;

        // Thickness
        _thickness              = 0.5;
    }

}
