/*
 * Holds the contour-line detection settings: output directory, target CRS, extension and areas
 * paths, contour step size, point-cloud filtering switch and level, classification include and
 * exclude classes, and point-cloud selection. The constructor resets every field to its default.
 * setDetectionParameters then overwrites fields from a key/value map, and getDetectionPropertyList
 * builds editable property definitions from the current step size, filter flag and filter level.
 * The shared static key strings tie the map entries to those definitions.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contour Lines parameters
 * 
 * 
 */
public class Params implements Parameters {

    protected String _targetDirPath;
    protected String _targetCRS;
    protected String _extensionDir;
    protected String _areasPath;
    protected double _contourStepSize;
    protected boolean _filterPointCloud;
    protected int _filterLevel;
    /**
     * Filled by ParametersUtils from the text stored under the classification include or exclude
     * key, and null after reset.
     */
    protected Integer[] _classificationInclude;
    protected Integer[] _classificationExclude;
    protected String _pointCloudSelection;

    /**
     * These are the map keys read by setDetectionParameters, and the step size, filter flag and
     * filter level keys also name their property definitions.
     */
    protected static String TARGET_DIR_PATH = "detectedFeatures.results_target_dirpath";
    protected static String TARGET_CRS = "detector.results_target_crs";
    protected static String EXTENSION_DIR = "detector.extension_directory";
    protected static String AREAS_PATH = "detector.areas_path";
    protected static String CONTOUR_STEP_SIZE = "contour_lines.contour_step_size";
    protected static String FILTER_POINT_CLOUD = "contour_lines.filter_point_cloud";
    protected static String FILTER_LEVEL = "contour_lines.filter_level";
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

    /**
     * Starting from the reset defaults means every field holds a value before any parameter map is
     * applied.
     */
    public Params() {
        reset();
    }

    /**
     * Returns an empty array, since no definitions are added to the list before it is converted.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        List<DetectionPropertyDefinition> lst = new ArrayList<>();

        return lst.toArray(new DetectionPropertyDefinition[lst.size()]);

    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        List<DetectionPropertyDefinition> lst = new ArrayList<>();


        // Each definition carries the field's current value, so definitions built after
        // setDetectionParameters offer the values from the last applied map.
        lst.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                CONTOUR_STEP_SIZE, "7", _contourStepSize, "m", true));

        // The filter switch names the FILTER_LEVEL key in its final array argument.
        lst.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                FILTER_POINT_CLOUD, "1", _filterPointCloud, null, true,
                false, null, new String[]{FILTER_LEVEL}));

        lst.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                FILTER_LEVEL, "4", _filterLevel, "#", true, true, null, null));


        lst.add(new DetectionPropertyDefinition("automated", "algorithm", "detector.classification_classes_title",
                "9", null, null, true));


        lst.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                "detector.classification_classes_include", "104", "",
                null, true, true, null, null));

        lst.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                "detector.classification_classes_exclude", "104", "",
                null, true, true, null, null));

        return lst
                .toArray(new DetectionPropertyDefinition[lst.size()]);

    }

    @Override
    public void setDetectionParameters(Map<String, Object> params) {

        // Each key is read in its own try block. A missing key makes get return null, the toString
        // call then throws, and the catch keeps that one field at its prior value while later keys
        // still load.
        try {
            _targetDirPath = params.get(TARGET_DIR_PATH).toString();
        } catch (Exception e) {
        }
        try {
            _targetCRS = params.get(TARGET_CRS).toString();
        } catch (Exception e) {
        }
        try {
            _extensionDir = params.get(EXTENSION_DIR).toString();
        } catch (Exception e) {
        }
        try {
            _areasPath = params.get(AREAS_PATH).toString();
        } catch (Exception e) {
        }
        try {
            // If parsing the step size text throws, the catch leaves the previous step size in
            // place.
            _contourStepSize = Numbers.getDouble(params.get(CONTOUR_STEP_SIZE).toString());
        } catch (Exception e) {
        }
        try {
            _filterPointCloud = Numbers.getBoolean(params.get(FILTER_POINT_CLOUD).toString(), _filterPointCloud);
        } catch (Exception e) {
        }
        try {
            _filterLevel = Numbers.getInteger(params.get(FILTER_LEVEL).toString(), _filterLevel);
        } catch (Exception e) {
        }
        try {
            _classificationInclude = ParametersUtils.getClassificationClasses(
                    params.get("detector.classification_classes_include").toString());
        } catch (Exception e) {
        }
        try {
            _classificationExclude = ParametersUtils.getClassificationClasses(params
                    .get("detector.classification_classes_exclude").toString());
        } catch (Exception e) {
        }
        try
        {
            // An empty selection string is stored as null, which matches the reset state.
            _pointCloudSelection = params.get(POINT_CLOUD_SELECTION).toString();
            if (_pointCloudSelection.isEmpty()) _pointCloudSelection = null;
        }
        catch(Exception e) {}
    }

    @Override
    public void reset() {
        // The defaults are no paths, CRS, classes or selection, a step size of 20, filtering
        // switched on and a filter level of 2.
        _targetDirPath = null;
        _targetCRS = null;
        _extensionDir = null;
        _areasPath = null;
        _contourStepSize = 20;
        _filterPointCloud = true;
        _filterLevel = 2;
        _classificationInclude = null;
        _classificationExclude = null;
        _pointCloudSelection = null;
    }
}
