/*
 * Holds the volume detector's settings as protected fields that `Detector` reads directly. The
 * constructor calls `reset` to set defaults. `setDetectionParameters` then overwrites only the
 * fields whose keys are present and convertible. Each key is parsed in its own try block, so a
 * missing or bad value keeps the field's earlier value without affecting the others.
 * `getDetectionPropertyList` exposes just four settings with their current values, and the two
 * response keys name the entries that `Detector` puts into its output map.
 */
package com.torvibex.app.ext.feature_detection.volume;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.tool.Numbers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {

    // ----- Parameters
    
    protected String _targetDir;
    /**
     * A null target CRS makes `Detector` fall back to the source dataset's CRS.
     */
    protected String _targetCRS;
    protected String _extensionDir;
    protected String _areaPath;
    /**
     * Used by `Detector` only when `_reference3DatasetPath` is null.
     */
    protected double _referenceFixedHeight;
    protected String _reference3DatasetPath;
    protected double _pixelSize;
    protected double _threshold;
    protected boolean _getVolumeRaster;
    protected Color _colorCut;
    protected Color _colorFill;
    protected boolean _getSelection;
    protected boolean _getPointCloud;
    
    // ----- Parameters keys
    protected static String TARGET_DIR = "detectedFeatures.results_target_dirpath";
    /**
     * These map keys are the names under which callers pass values in the parameter map.
     */
    protected static String TARGET_CRS = "detector.results_target_crs";
    protected static String EXTENSION_DIR = "detector.extension_directory";
    protected static String AREA_PATH = "detector.areas_path";
    protected static String PIXEL_SIZE = "volume_detector.pixel_size";
    protected static String THRESHOLD = "volume_detector.threshold";
    public static String REFERENCE_FIXED_HEIGHT = "volume_detector.reference_fixed_height";
    public static String REFERENCE_3D_DATASET_PATH = "volume_detector.reference_file_path";
    protected static String GET_VOLUME_RASTER = "volume_detector.get_volume_raster";
    protected static String COLOR_CUT = "volume_detector.result_color_cut";
    protected static String COLOR_FILL = "volume_detector.result_color_fill";
    protected static String GET_SELECTION = "detector.create_ops_each";
    protected static String GET_POINT_CLOUD = "detector.create_opc_feature";

    // ----- Response parameters keys
    public static String RESPONSE_POSITIVE_VOLUME = "volume_detector.response_positive_volume";
    /**
     * `Detector` stores `MDouble` holders, not plain numbers, under these two response keys.
     */
    public static String RESPONSE_NEGATIVE_VOLUME = "volume_detector.response_negative_volume";
    
    public Params() {
        reset();
    }
    
    /**
     * Sets the detection parameters into the parameters list.
     * @param parameters Parameters
     */
    @Override
    public void setDetectionParameters(Map<String, Object> parameters) {
        // A missing key makes `toString` throw on null; the exception is swallowed and the
        // previous value is kept.
        try {_targetDir = parameters.get(TARGET_DIR).toString();} catch (Exception ignored) {}
        try {_targetCRS = parameters.get(TARGET_CRS).toString();} catch (Exception ignored) {}
        try {_extensionDir = parameters.get(EXTENSION_DIR).toString();} catch (Exception ignored) {}
        try {_areaPath = parameters.get(AREA_PATH).toString();} catch (Exception ignored) {}
        // Numeric values are taken from the string form of the map entry, so both numbers and
        // numeric strings are accepted.
        try {_pixelSize = Numbers.getDouble(parameters.get(PIXEL_SIZE).toString());} catch (Exception ignored) {}
        try {_threshold = Numbers.getDouble(parameters.get(THRESHOLD).toString());} catch (Exception ignored) {}
        try {_referenceFixedHeight = Numbers.getDouble(parameters.get(REFERENCE_FIXED_HEIGHT).toString());} catch (Exception ignored) {}
        // An empty path is stored as null so that `Detector` uses the fixed reference height.
        try {_reference3DatasetPath = parameters.get(REFERENCE_3D_DATASET_PATH).toString(); if (_reference3DatasetPath.isEmpty()) _reference3DatasetPath = null;} catch (Exception ignored) {}
        // Boolean settings pass their current value as the second argument of
        // `Numbers.getBoolean`.
        try {_getVolumeRaster = Numbers.getBoolean(parameters.get(GET_VOLUME_RASTER).toString(), _getVolumeRaster);} catch (Exception ignored) {}
        // Colours must be `Color` objects: another type throws a cast exception that is caught,
        // and a null entry leaves the current colour unchanged.
        try {Color cc = (Color) parameters.get(COLOR_CUT); if(cc!=null) _colorCut = cc;} catch (Exception ignored) {}
        try {Color cc = (Color) parameters.get(COLOR_FILL); if(cc!=null) _colorFill = cc;} catch (Exception ignored) {}
        try {_getSelection = Numbers.getBoolean(parameters.get(GET_SELECTION).toString(), _getSelection);} catch (Exception ignored) {}
        try {_getPointCloud = Numbers.getBoolean(parameters.get(GET_POINT_CLOUD).toString(), _getPointCloud);} catch (Exception ignored) {}
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // No measure-function properties are offered; the result is null, not an empty array.
        return null;
    }
    
    /**
     * Returns the list of properties with their current values.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // Only pixel size, threshold and the two selection flags are listed; paths, colours and
        // the reference settings are not.
        List<DetectionPropertyDefinition> properties = new ArrayList<>();

        String group = "automated";
        String category = "algorithm";
        String requested = "7";
        boolean mandatory = true;
        String[] allowedValues = null;
        String[] unit = null;
        boolean advanced = false;
        
        // Algorithm
        properties.add(new DetectionPropertyDefinition(group, category, unit, PIXEL_SIZE, requested, _pixelSize, "m", mandatory, advanced, null, allowedValues));
        // Pixel size and threshold share the same group, category and flags, and are both given in
        // metres.
        properties.add(new DetectionPropertyDefinition(group, category, unit, THRESHOLD, requested, _threshold, "m", mandatory, advanced, null, allowedValues));
        properties.add(new DetectionPropertyDefinition(group, category, unit, GET_SELECTION, "1", _getSelection, null, true, false, null, null));
        properties.add(new DetectionPropertyDefinition(group, category, unit, GET_POINT_CLOUD, "1", _getPointCloud, null, true, false, null, null));
               
        return properties.toArray(new DetectionPropertyDefinition[properties.size()]);
    }

    /**
     * Resets the parameters to their default values.
     */
    @Override
    public void reset() {
        // Defaults: no paths and no target CRS, a 0.5 m pixel, a threshold of 0, volume raster
        // export on, blue cut and black fill, and both point cloud exports off.
        _targetDir = null;
        _targetCRS = null;
        _extensionDir = null;
        _areaPath = null;
        _pixelSize = 0.5d;
        _threshold = 0.d;
        _getVolumeRaster = true;
        _colorCut = Color.BLUE;
        _colorFill = Color.BLACK;
        _getSelection = false;
        _getPointCloud = false;
    }

}
