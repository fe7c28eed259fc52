/*
 * Holds the 2D template detector settings in three groups: input and output paths, the lateral
 * trajectory buffer, and algorithm values. Map key names are kept as static strings. reset sets
 * the defaults and is called by the constructor, while setDetectionParameters overwrites fields
 * from a map. getDetectionPropertyList and getDetectionPropertyListMeasureFunction return the same
 * list. That list covers only the algorithm values under the "automated" category; paths, buffer
 * widths and the pixel size are read from the map but not listed.
 */
package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detection parameters of the 2D template detector. A missing or unparsable key keeps the value
 * set by reset().
 */
public class Params implements Parameters {

    /**
     * Fields start from reset's defaults, so a map only needs the keys it changes.
     */
    public Params() {
        reset();
    }

    //Paths and output
    protected String _areasPath;
    protected String _trajectoryPath;
    protected String _trajectoryAreasPath;
    protected String _targetDir;
    protected String _targetCRS; //null allowed
    protected String _extensionDir;
    protected String _targetFeaturesFilename;
    protected String _targetFeatureAreasFilename;
    protected Coord3dDouble _testCoordinate;
    protected String _testCoordinateCRS; //null allowed

    //Trajectory buffer
    protected double _trajectorySection;
    /**
     * The buffer extents on each side of the trajectory. The defaults run from 0 to 10 on both
     * sides.
     */
    protected double _trajectory_left_min, _trajectory_left_max;
    protected double _trajectory_right_min, _trajectory_right_max;

    //Algorithm
    protected int _pointsMin;
    protected double _proxDistance;
    protected double _groundTrajectoryOffset;
    protected double _groundThickness;
    /**
     * Expressed in percent, with a default of 70 and percent units in the property list.
     */
    protected double _matchPercentageMin;
    protected double _searchRadiusProjection;
    /**
     * Read from the key detector.reflectivity_threshold, with an integer default of 15000.
     */
    protected int _intensityMin;
    protected double _stepXY;
    protected double _stepAngle;
    protected double _maxAngle;
    protected double _pointCloudPixelSize;
    protected Integer[] _classificationInclude;
    protected Integer[] _classificationExclude;

    //Parameter names
    protected static String AREAS_PATH = "detector.areas_path";
    protected static String TRAJECTORY_PATH = "detector.trajectory_path";
    protected static String TRAJECTORY_AREAS_PATH = "detector.trajectory_areas_path";
    protected static String TARGET_DIR_PATH = "detectedFeatures.results_target_dirpath";
    protected static String TARGET_CRS = "detector.results_target_crs";
    protected static String EXTENSION_DIR = "detector.extension_directory";
    protected static String TEST_COORDINATE = "detector.test_coordinates";
    protected static String TEST_COORDINATE_CRS = "detector.test_coordinates_crs";
    protected static String TRAJECTORY_SECTION = "detector.trajectory_section";
    protected static String LEFT_MIN = "detector.hor_left_min";
    protected static String LEFT_MAX = "detector.hor_left_max";
    protected static String RIGHT_MIN = "detector.hor_right_min";
    protected static String RIGHT_MAX = "detector.hor_right_max";
    protected static String POINTS_MIN = "template2Ddetector.points_min";
    protected static String PROX_DISTANCE = "detector.proximity_distance";
    protected static String GROUND_OFFSET = "template2Ddetector.ground_trajectory_offset";
    /**
     * This key fills _groundThickness, not a field named after the key.
     */
    protected static String GROUND_MARGIN = "detector.ground_margin";
    protected static String MATCH_PERCENT_MIN = "template2Ddetector.match_percent_min";
    protected static String SEARCH_RADIUS = "template2Ddetector.search_radius_projection";
    protected static String INTENSITY_MIN = "detector.reflectivity_threshold";
    protected static String STEP_XY = "template2Ddetector.step_xy";
    protected static String STEP_ANGLE = "template2Ddetector.step_angle";
    protected static String MAX_ANGLE = "template2Ddetector.max_angle";
    protected static String PIXEL_SIZE = "template2Ddetector.point_cloud_pixel_size";
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // Delegates, so both property queries give identical arrays.
        return getDetectionPropertyListMeasureFunction();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
        String cat = "automated";
        String subCat = "algorithm";
        // Values come from the current fields, so the list reflects the last reset or map read.
        list.add(new DetectionPropertyDefinition(cat, subCat, INTENSITY_MIN, "4", _intensityMin, PROPERTY_UNITS_INTS, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, POINTS_MIN, "4", _pointsMin, PROPERTY_UNITS_INTS, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, PROX_DISTANCE, "7", _proxDistance, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, GROUND_OFFSET, "7", _groundTrajectoryOffset, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, GROUND_MARGIN, "7", _groundThickness, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, MATCH_PERCENT_MIN, "7", _matchPercentageMin, PROPERTY_UNITS_PERCENT, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, SEARCH_RADIUS, "7", _searchRadiusProjection, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, STEP_XY, "7", _stepXY, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, STEP_ANGLE, "7", _stepAngle, PROPERTY_UNITS_DEGREE, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, MAX_ANGLE, "7", _maxAngle, PROPERTY_UNITS_DEGREE, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, "detector.classification_classes_title", "9", null, null, true));
        // The include and exclude entries are offered with an empty string rather than the current
        // class arrays.
        list.add(new DetectionPropertyDefinition(cat, subCat, null, CLASSIFICATION_INCLUDE, "104", "", null, true, true, null, null));
        list.add(new DetectionPropertyDefinition(cat, subCat, null, CLASSIFICATION_EXCLUDE, "104", "", null, true, true, null, null));
        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }

    /** Empty text gives null */
    private static String getString(Map<String, Object> map, String key, String current) {
        Object o = map.get(key);
        if (o == null)
            return current;
        String s = o.toString();
        return s.isEmpty() ? null : s;
    }

    @Override
    public void setDetectionParameters(Map<String, Object> map) {
        _areasPath = getString(map, AREAS_PATH, _areasPath);
        _trajectoryPath = getString(map, TRAJECTORY_PATH, _trajectoryPath);
        _trajectoryAreasPath = getString(map, TRAJECTORY_AREAS_PATH, _trajectoryAreasPath);
        _targetDir = getString(map, TARGET_DIR_PATH, _targetDir);
        _targetCRS = getString(map, TARGET_CRS, _targetCRS);
        _extensionDir = getString(map, EXTENSION_DIR, _extensionDir);
        // The value is cast, not parsed. When the key is absent, the cast of null succeeds and the
        // field becomes null. Only a value of another type throws, which leaves the field
        // unchanged.
        try { _testCoordinate = (Coord3dDouble) map.get(TEST_COORDINATE); } catch (Exception e) { }
        // Read without getString, so an empty string is stored as it is and does not become null.
        try { _testCoordinateCRS = map.get(TEST_COORDINATE_CRS).toString(); } catch (Exception e) { }
        try { _trajectorySection = Numbers.getDouble(map.get(TRAJECTORY_SECTION).toString()); } catch (Exception e) { }
        try { _trajectory_left_min = Numbers.getDouble(map.get(LEFT_MIN).toString()); } catch (Exception e) { }
        try { _trajectory_left_max = Numbers.getDouble(map.get(LEFT_MAX).toString()); } catch (Exception e) { }
        try { _trajectory_right_min = Numbers.getDouble(map.get(RIGHT_MIN).toString()); } catch (Exception e) { }
        try { _trajectory_right_max = Numbers.getDouble(map.get(RIGHT_MAX).toString()); } catch (Exception e) { }
        // Each remaining key sits in its own try block. A missing key throws NullPointerException
        // on toString, which is swallowed, and the field keeps its value.
        try { _pointsMin = Numbers.getInteger(map.get(POINTS_MIN).toString(), _pointsMin); } catch (Exception e) { }
        try { _proxDistance = Numbers.getDouble(map.get(PROX_DISTANCE).toString()); } catch (Exception e) { }
        try { _groundTrajectoryOffset = Numbers.getDouble(map.get(GROUND_OFFSET).toString()); } catch (Exception e) { }
        try { _groundThickness = Numbers.getDouble(map.get(GROUND_MARGIN).toString()); } catch (Exception e) { }
        try { _matchPercentageMin = Numbers.getDouble(map.get(MATCH_PERCENT_MIN).toString()); } catch (Exception e) { }
        try { _searchRadiusProjection = Numbers.getDouble(map.get(SEARCH_RADIUS).toString()); } catch (Exception e) { }
        try { _intensityMin = Numbers.getInteger(map.get(INTENSITY_MIN).toString(), _intensityMin); } catch (Exception e) { }
        try { _stepXY = Numbers.getDouble(map.get(STEP_XY).toString()); } catch (Exception e) { }
        try { _stepAngle = Numbers.getDouble(map.get(STEP_ANGLE).toString()); } catch (Exception e) { }
        try { _maxAngle = Numbers.getDouble(map.get(MAX_ANGLE).toString()); } catch (Exception e) { }
        try { _pointCloudPixelSize = Numbers.getDouble(map.get(PIXEL_SIZE).toString()); } catch (Exception e) { }
        try { _classificationInclude = ParametersUtils.getClassificationClasses(map.get(CLASSIFICATION_INCLUDE).toString()); } catch (Exception e) { }
        try { _classificationExclude = ParametersUtils.getClassificationClasses(map.get(CLASSIFICATION_EXCLUDE).toString()); } catch (Exception e) { }
    }

    @Override
    public void reset() {
        _areasPath = null;
        _trajectoryPath = null;
        _trajectoryAreasPath = null;
        _targetDir = null;
        _targetCRS = null;
        _extensionDir = null;
        // The default name is the _detected_features_ovfpath value inherited from Parameters. No
        // map key overwrites either output file name.
        _targetFeaturesFilename = _detected_features_ovfpath;
        _targetFeatureAreasFilename = "detectedFeatureAreas.ovf";
        _testCoordinate = null;
        _testCoordinateCRS = null;
        // Default section length 5, with a default lateral buffer of 0 to 10 on each side.
        _trajectorySection = 5;
        _trajectory_left_min = 0;
        _trajectory_left_max = 10;
        _trajectory_right_min = 0;
        _trajectory_right_max = 10;
        _pointsMin = 20;
        _proxDistance = 0.2;
        _groundTrajectoryOffset = 2.0;
        _groundThickness = 0.3;
        // 70 here is a percentage, while the road mark detector keeps its intensity share as the
        // fraction 0.8.
        _matchPercentageMin = 70;
        _searchRadiusProjection = 1.0;
        _intensityMin = 15000;
        _stepXY = 0.1;
        _stepAngle = 2;
        _maxAngle = 20;
        // A pixel size of 0 after reset; only PIXEL_SIZE in the map changes it.
        _pointCloudPixelSize = 0;
        _classificationInclude = null;
        _classificationExclude = null;
    }
}
