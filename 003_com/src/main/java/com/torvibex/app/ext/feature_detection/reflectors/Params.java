/*
 * Holds the reflector detector's settings. The constructor fills every field with defaults through
 * reset(). setDetectionParameters then overwrites fields from a map, looking each one up by the
 * static key strings. The two property-list methods expose a subset of the fields to the panels,
 * using those same keys. Percentage fields are kept in one scale and shown in another, with
 * Percents converting in each direction. The path, CRS, side-limit and test-coordinate settings
 * are only read from the map and never appear in a panel.
 */
package com.torvibex.app.ext.feature_detection.reflectors;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class of detection parameters associated with reflectors
 */
public class Params implements Parameters {
    /**
     * Calling reset() here means every field holds a default before any map is applied. Later map
     * entries that are missing or unparsable therefore fall back to these values.
     */
    public Params() {
        reset();
    }

    //Preference panel box
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // Ten definitions are built, all tagged "automated"/"algorithm". The two intensity
        // percentages are not passed as stored. They go through Percents.convertToPercent and then
        // convertToNDecimalPlaces with 2. setDetectionParameters applies convertFromPercent to the
        // incoming value, so the field scale differs from the panel scale.
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, LINE_STEP, "7", _lineStep,
                "m", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, GROUND_MARGIN, "7", _groundMargin,
                "m", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, CONTEXT, "7", _context,
                "m", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, HIGH_INTENSITY_PERCENT, "7",
                Percents.convertToNDecimalPlaces(Percents.convertToPercent(_intensityPercent), 2), "%", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, INTENSITY_POINTS_PERCENT_MAX, "7",
                Percents.convertToNDecimalPlaces(Percents.convertToPercent(_intensityMaxPercent), 2), "%", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, INTENSITY_NULL, "4", _intensityNull,
                null, true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, RESULTS_RATIO, "7", _resultsRatio,
                null, true));
        // This entry carries a title key in place of a parameter name and has no value. It
        // separates the numeric settings from the classification entries that follow.
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                "detector.classification_classes_title",
                "9", null, null, true));
        // The default shown is always the empty string, not the current classificationInclude
        // array. A stored class list is therefore not echoed back into the panel.
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, CLASSIFICATION_INCLUDE, "104", "", null,
                true, true, null, null));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, CLASSIFICATION_EXCLUDE, "104", "", null,
                true, true, null, null));
        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }

    //Detection panel box
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // Builds the same ten entries as getDetectionPropertyListMeasureFunction, repeated line
        // for line. An edit to one list does not carry over to the other.
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, LINE_STEP, "7", _lineStep,
                "m", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, GROUND_MARGIN, "7", _groundMargin,
                "m", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, CONTEXT, "7", _context,
                "m", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, HIGH_INTENSITY_PERCENT, "7",
                Percents.convertToNDecimalPlaces(Percents.convertToPercent(_intensityPercent), 2), "%", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, INTENSITY_POINTS_PERCENT_MAX, "7",
                Percents.convertToNDecimalPlaces(Percents.convertToPercent(_intensityMaxPercent), 2), "%", true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, INTENSITY_NULL, "4", _intensityNull,
                null, true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, RESULTS_RATIO, "7", _resultsRatio, null, true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                "detector.classification_classes_title",
                "9", null, null, true));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, CLASSIFICATION_INCLUDE, "104", "", null,
                true, true, null, null));
        list.add(new DetectionPropertyDefinition(
                "automated", "algorithm",
                null, CLASSIFICATION_EXCLUDE, "104", "", null,
                true, true, null, null));

        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }

    /**
     * Each key is read in its own try block, so one bad entry never stops the others. A missing
     * key makes get return null, and toString on it throws NullPointerException. That exception is
     * swallowed, so the field keeps its previous value, which is the default after reset.
     */
    @Override
    public void setDetectionParameters(Map<String, Object> detectionParameters) {
        try {
            _linesPath = detectionParameters.get(LINES_PATH).toString();
            // An empty string is turned into null, so later code sees a single "unset" form. For
            // example, a panel value "" leaves _linesPath as null.
            if(_linesPath.isEmpty()){
                _linesPath=null;
            }
        } catch (Exception e) {
        }
        try {
            _targetDirPath = detectionParameters.get(TARGET_DIR_PATH).toString();
            if(_targetDirPath.isEmpty()){
                _targetDirPath = null;
            }
        } catch (Exception e) {
        }
        try {
            _targetCRS = detectionParameters.get(TARGET_CRS).toString();
            if(_targetCRS.isEmpty()){
                _targetCRS = null;
            }
        } catch (Exception e) {
        }
        try {
            _extensionDir = detectionParameters.get(EXTENSION_DIR).toString();
            if(_extensionDir.isEmpty()){
                _extensionDir = null;
            }
        } catch (Exception e) {
        }
        // Values are stringified and then parsed. The ReflectorDetector main method puts a Double
        // 0.13 here, which becomes "0.13" before Numbers.getDouble reads it. Any exception from
        // parsing leaves the default 0.1 in place.
        try {
            _path_left_min = Numbers.getDouble(detectionParameters.get(LEFT_MIN).toString());
        } catch (Exception e) {
        }
        try {
            _path_left_max = Numbers.getDouble(detectionParameters.get(LEFT_MAX).toString());
        } catch (Exception e) {
        }
        try {
            _path_right_min = Numbers.getDouble(detectionParameters.get(RIGHT_MIN).toString());
        } catch (Exception e) {
        }
        try {
            _path_right_max = Numbers.getDouble(detectionParameters.get(RIGHT_MAX).toString());
        } catch (Exception e) {
        }
        try {
            // This entry is cast rather than parsed. A missing key gives null with no exception,
            // so _testCoordinate is overwritten with null. A value of another type throws
            // ClassCastException, which is caught and leaves the field unchanged.
            _testCoordinate = (Coord3dDouble) detectionParameters.get(TEST_COORDINATE);
        } catch (Exception e) {
        }
        try {
            // Unlike the four path keys above, an empty string is kept as "" here and not turned
            // into null.
            _testCoordinateCRS = detectionParameters.get(TEST_COORDINATE_CRS).toString();
        } catch (Exception e) {
        }
        try {
            _lineStep = Numbers.getDouble(detectionParameters.get(LINE_STEP).toString());
        } catch (Exception e) {
        }
        try {
            _groundMargin = Numbers.getDouble(detectionParameters.get(GROUND_MARGIN).toString());
        } catch (Exception e) {
        }
        try {
            _context = Numbers.getDouble(detectionParameters.get(CONTEXT).toString());
        } catch (Exception e) {
        }
        try {
            // The panel value is in the displayed scale, so it is converted back before being
            // stored. This mirrors the convertToPercent call used when the panels are built.
            _intensityPercent = Percents.convertFromPercent(Numbers.getDouble(detectionParameters.get(HIGH_INTENSITY_PERCENT).toString()));
        } catch (Exception e) {
        }
        try {
            _intensityMaxPercent = Percents.convertFromPercent(Numbers.getDouble(detectionParameters.get(INTENSITY_POINTS_PERCENT_MAX).toString()));
        } catch (Exception e) {
        }
        try {
            // The current value is passed to getInteger as its fallback. This adds a second
            // default on top of the surrounding catch.
            _intensityNull = Numbers.getInteger(detectionParameters.get(INTENSITY_NULL).toString(), _intensityNull);
        } catch (Exception e) {
        }
        try {
            _resultsRatio = Numbers.getDouble(detectionParameters.get(RESULTS_RATIO).toString());
        } catch (Exception e) {
        }
        try {
            // ParametersUtils turns the panel string into an Integer array. If the key is missing
            // or parsing fails, the previous array is kept, which is null after reset.
            classificationInclude = ParametersUtils.getClassificationClasses(detectionParameters.get(CLASSIFICATION_INCLUDE).toString());
        } catch (Exception e) {
        }
        try {
            classificationExclude = ParametersUtils.getClassificationClasses(detectionParameters.get(CLASSIFICATION_EXCLUDE).toString());
        } catch (Exception e) {
        }
    }

    /**
     * Restores every field to its default and is called by the constructor. Path and CRS strings
     * go back to null. The panel fields go back to 0.2 m line step, 0.1 m ground margin and 0.2 m
     * context, plus the ratios and fractions set below.
     */
    @Override
    public void reset() {
        _linesPath = null;
        _targetDirPath = null;
        _targetCRS = null;
        _extensionDir = null;
        // The left and right side limits share the same default range, 0.1 to 0.4, so both sides
        // of the path are treated alike until the map overrides them.
        _path_left_min = 0.1;
        _path_left_max = 0.4;
        _path_right_min = 0.1;
        _path_right_max = 0.4;
        _testCoordinate = null;
        _testCoordinateCRS = null;
        _lineStep = 0.2;
        _groundMargin = 0.1;
        _context = 0.2;
        // These two are stored in the form that convertFromPercent produces, not as panel
        // percentages.
        _intensityPercent = 0.8;
        _intensityMaxPercent = 0.2;
        _intensityNull = 0;
        _resultsRatio = 2.0;
        // The include and exclude arrays stay null until a map supplies a string that
        // ParametersUtils can parse.
        classificationInclude = null;
        classificationExclude = null;
    }

    //Detection parameters

    protected String _linesPath;
    protected String _targetDirPath;
    protected String _targetCRS; //null allowed
    protected String _extensionDir;
    protected double _path_left_min, _path_left_max; //Relative to path, left side, min,max
    protected double _path_right_min, _path_right_max; //Relative to path, right side, min,max
    protected Coord3dDouble _testCoordinate;
    protected String _testCoordinateCRS; //null allowed

    /**
     * These fields are the ones edited in the panels. Line step, ground margin and context are
     * labelled in metres in the definitions.
     */
    protected double _lineStep;
    protected double _groundMargin;
    protected double _context;
    protected double _intensityPercent;
    protected double _intensityMaxPercent;
    /**
     * This is the only integer parameter. Its panel entry is typed "4", while the double entries
     * are typed "7".
     */
    protected int _intensityNull;
    protected double _resultsRatio;

    //Parameter names

    protected static String LINES_PATH = "detector.lines_path";
    protected static String TARGET_DIR_PATH = "detectedFeatures.results_target_dirpath";
    protected static String TARGET_CRS = "detector.results_target_crs";
    protected static String EXTENSION_DIR = "detector.extension_directory";
    protected static String LEFT_MIN = "detector.hor_left_min";
    protected static String LEFT_MAX = "detector.hor_left_max";
    protected static String RIGHT_MIN = "detector.hor_right_min";
    protected static String RIGHT_MAX = "detector.hor_right_max";
    protected static String TEST_COORDINATE = "detector.test_coordinates";
    protected static String TEST_COORDINATE_CRS = "detector.test_coordinates_crs";

    /**
     * Only these "reflectordetector." keys and the two classification keys appear in the panel
     * lists. The "detector." keys above are read from the map alone.
     */
    protected static String LINE_STEP = "reflectordetector.line_step";
    protected static String GROUND_MARGIN = "reflectordetector.ground_margin";
    protected static String CONTEXT = "reflectordetector.context_radius";
    protected static String HIGH_INTENSITY_PERCENT = "reflectordetector.high_intensity_percent";
    protected static String INTENSITY_POINTS_PERCENT_MAX = "reflectordetector.intensity_points_percent_max";
    protected static String INTENSITY_NULL = "reflectordetector.intensity_null";
    protected static String RESULTS_RATIO = "reflectordetector.results_ratio";
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";

    /**
     * These arrays are set only from the two classification keys. They remain null after reset
     * until a parsable value arrives.
     */
    protected Integer[] classificationInclude;
    protected Integer[] classificationExclude;

}
