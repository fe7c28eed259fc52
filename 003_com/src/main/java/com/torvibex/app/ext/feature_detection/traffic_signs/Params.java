/*
 * Holds the traffic sign detector's settings: input and output paths, limits around the
 * trajectory, reflectivity, clustering and plane thresholds, and shape matching values. The
 * constructor calls reset(), so every field starts at a default. setDetectionParameters then
 * writes only the fields whose keys it can read. Repeated calls therefore build on the current
 * state rather than starting over. Both property-list methods build one and the same list from the
 * current field values, so they show whatever was last reset or set.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detection parameters of the traffic signs detector. The keys are those of {@link ParamsDefinition}.
 * A missing or unparsable key keeps the value set by reset().
 */
public class Params implements Parameters {

    /**
     * Defaults must be in place before any map is applied, because setDetectionParameters falls
     * back on the current field values.
     */
    public Params() {
        reset();
    }

    //General elements
    protected Coord3dDouble[] _testCoordinates;
    protected String _testCoordinatesCRS;
    protected String _projectPath;
    protected String _targetDirPath;
    protected String _targetCRS;
    protected String _resultOVFPath;
    protected boolean _getSelection;
    protected String _targetSelectionPathMF;
    protected boolean _getPointCloud;
    protected String _pointcloudPath;
    protected String _extensionDirectory;
    protected String _trajectoryPath;
    protected String _trajectoryAreasPath;
    /**
     * Set from the TRAJECTORY_* keys. None of these appear in the property list, so they can only
     * be changed through the map.
     */
    protected double _trajectory_left_max, _trajectory_left_min;
    protected double _trajectory_right_max, _trajectory_right_min;
    protected double _trajectory_vertical_up, _trajectory_vertical_down;
    protected String _seedPointsPath;
    protected String _areasPath;
    protected String _pointCloudSelection;

    //Traffic signs detector
    protected double _trajectorySection;
    protected boolean _adaptiveReflectivity;
    protected int _minReflectivity;
    protected int _nullReflectivity;
    protected int _nPtsDefineMaxReflectCell;
    protected double _proxDist;
    protected int _dbscanMinPts;
    protected int _minPtsSign;
    protected double _groundMargin;
    protected double _marginAboveGround;
    protected double _sliceZSize;
    protected double _maxThickness;
    protected double _signMinHeight;
    protected double _minSignWidth;
    protected double _planeAngleTolerance;

    //Shape matching
    protected double _neighborhood;
    protected boolean _getShape;
    protected boolean _printShape;
    protected double _shapeCell;
    protected double _minMatchPercent;

    /**
     * Classification filters, each parsed by ParametersUtils from a single text value. They are
     * null after reset(), until a classification key is read.
     */
    protected Integer[] classificationInclude;
    protected Integer[] classificationExclude;

    /**
     * Delegates to the measure-function list, so the automated view and the measure-function view
     * offer exactly the same properties.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return getDetectionPropertyListMeasureFunction();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
        // Every entry goes under the "automated" category. Only GET_SHAPE is placed in the
        // "output" sub-category instead of "algorithm".
        String cat = "automated";
        String subCat = "algorithm";
        // Each entry carries the current field value, so the list reflects the last reset() or
        // setDetectionParameters call. Only a subset of the fields is exposed. Distances are
        // listed in metres and _planeAngleTolerance in degrees.
        list.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.MINREFLECTIVITY, "4", _minReflectivity, PROPERTY_UNITS_INTS, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.PROXDIST, "7", _proxDist, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.DBSCANMINPTS, "4", _dbscanMinPts, PROPERTY_UNITS_INTS, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.MINPTSSIGN, "4", _minPtsSign, PROPERTY_UNITS_INTS, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.MAXTHICKNESS, "7", _maxThickness, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.SIGNMINZRANGE, "7", _signMinHeight, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.SIGNMINWIDTH, "7", _minSignWidth, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.TOLERANCEANGLE, "7", _planeAngleTolerance, PROPERTY_UNITS_DEGREE, true));
        list.add(new DetectionPropertyDefinition(cat, subCat, ParamsDefinition.NEIGHBORHOOD, "7", _neighborhood, PROPERTY_UNITS_METER, true));
        list.add(new DetectionPropertyDefinition(cat, "output", ParamsDefinition.GET_SHAPE, "1", _getShape, null, true));
        // An entry with no value, placed directly before the two classification filter entries.
        list.add(new DetectionPropertyDefinition(cat, subCat, "detector.classification_classes_title", "9", null, null, true));
        // The filters are offered with an empty text rather than the current arrays, so the list
        // never shows classes already parsed from the map.
        list.add(new DetectionPropertyDefinition(cat, subCat, null, ParamsDefinition.CLASSIFICATION_INCLUDE, "104", "", null, true, true, null, null));
        list.add(new DetectionPropertyDefinition(cat, subCat, null, ParamsDefinition.CLASSIFICATION_EXCLUDE, "104", "", null, true, true, null, null));
        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }

    /** Empty text gives null */
    private static String getString(Map<String, Object> map, String key, String current) {
        // Only a null lookup keeps current. Any other object is converted with toString, so
        // non-string values are accepted as their text. An empty text clears the field instead of
        // keeping it.
        Object o = map.get(key);
        if (o == null)
            return current;
        String s = o.toString();
        return s.isEmpty() ? null : s;
    }

    @Override
    public void setDetectionParameters(Map<String, Object> map) {
        // If the object is neither a Coord3dDouble nor a Coord3dDouble[], the cast throws
        // ClassCastException. The catch swallows it, so the previous coordinates stay. A null or
        // missing value also keeps them, so only reset() clears them.
        try {
            // A single coordinate or an array of coordinates
            Object c = map.get(ParamsDefinition.TEST_COORDINATES);
            if (c instanceof Coord3dDouble)
                _testCoordinates = new Coord3dDouble[] { (Coord3dDouble) c };
            else if (c != null)
                _testCoordinates = (Coord3dDouble[]) c;
        } catch (Exception e) { }
        // Unlike the path keys, this calls toString directly. A missing key throws
        // NullPointerException, which is caught, so the CRS is kept. An empty string is stored as
        // is rather than turned into null.
        try { _testCoordinatesCRS = map.get(ParamsDefinition.TEST_COORDINATES_CRS).toString(); } catch (Exception e) { }
        _projectPath = getString(map, ParamsDefinition.PROJECT_LOCATION, _projectPath);
        _targetDirPath = getString(map, ParamsDefinition.TARGET_DIRPATH, _targetDirPath);
        _targetCRS = getString(map, ParamsDefinition.TARGET_CRS, _targetCRS);
        _resultOVFPath = getString(map, ParamsDefinition.RESULTS_OVF_PATH, _resultOVFPath);
        _targetSelectionPathMF = getString(map, ParamsDefinition.TARGET_SELECTION_MF, _targetSelectionPathMF);
        // This key is a literal string rather than a ParamsDefinition constant, so renaming
        // constants does not affect it.
        _extensionDirectory = getString(map, "detector.extension_directory", _extensionDirectory);
        _trajectoryPath = getString(map, ParamsDefinition.TRAJECTORY_PATH, _trajectoryPath);
        _trajectoryAreasPath = getString(map, ParamsDefinition.TRAJECTORY_AREAS_PATH, _trajectoryAreasPath);
        _seedPointsPath = getString(map, ParamsDefinition.SEED_POINTS_PATH, _seedPointsPath);
        _areasPath = getString(map, ParamsDefinition.AREAS_PATH, _areasPath);
        _pointCloudSelection = getString(map, ParamsDefinition.POINT_CLOUD_SELECTION, _pointCloudSelection);
        // Each try block isolates one key. Whatever the lookup or the parse throws is caught, only
        // that field keeps its value, and the remaining keys are still read. Booleans and integers
        // also pass the current value to Numbers as its fallback.
        try { _getSelection = Numbers.getBoolean(map.get(ParamsDefinition.GET_SELECTION).toString(), _getSelection); } catch (Exception e) { }
        try { _getPointCloud = Numbers.getBoolean(map.get(ParamsDefinition.GET_POINTCLOUD).toString(), _getPointCloud); } catch (Exception e) { }
        // Numbers.getDouble takes no fallback, so for doubles the current value survives only
        // through the surrounding catch. For these keys that current value is usually the default
        // from reset().
        try { _trajectory_left_max = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_LEFT_MAX).toString()); } catch (Exception e) { }
        try { _trajectory_left_min = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_LEFT_MIN).toString()); } catch (Exception e) { }
        try { _trajectory_right_max = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_RIGHT_MAX).toString()); } catch (Exception e) { }
        try { _trajectory_right_min = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_RIGHT_MIN).toString()); } catch (Exception e) { }
        try { _trajectory_vertical_up = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_VERTICAL_UP).toString()); } catch (Exception e) { }
        try { _trajectory_vertical_down = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_VERTICAL_DOWN).toString()); } catch (Exception e) { }
        try { _trajectorySection = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_SECTION).toString()); } catch (Exception e) { }
        try { _adaptiveReflectivity = Numbers.getBoolean(map.get(ParamsDefinition.ADAPTIVEREFLECTIVITY).toString(), _adaptiveReflectivity); } catch (Exception e) { }
        try { _minReflectivity = Numbers.getInteger(map.get(ParamsDefinition.MINREFLECTIVITY).toString(), _minReflectivity); } catch (Exception e) { }
        try { _nullReflectivity = Numbers.getInteger(map.get(ParamsDefinition.NULLREFLECTIVITY).toString(), _nullReflectivity); } catch (Exception e) { }
        try { _nPtsDefineMaxReflectCell = Numbers.getInteger(map.get(ParamsDefinition.NPTSDEFHIGHREFLECT).toString(), _nPtsDefineMaxReflectCell); } catch (Exception e) { }
        try { _proxDist = Numbers.getDouble(map.get(ParamsDefinition.PROXDIST).toString()); } catch (Exception e) { }
        try { _dbscanMinPts = Numbers.getInteger(map.get(ParamsDefinition.DBSCANMINPTS).toString(), _dbscanMinPts); } catch (Exception e) { }
        try { _minPtsSign = Numbers.getInteger(map.get(ParamsDefinition.MINPTSSIGN).toString(), _minPtsSign); } catch (Exception e) { }
        try { _groundMargin = Numbers.getDouble(map.get(ParamsDefinition.MARGINGROUND).toString()); } catch (Exception e) { }
        try { _marginAboveGround = Numbers.getDouble(map.get(ParamsDefinition.MARGINABOVEGROUND).toString()); } catch (Exception e) { }
        try { _sliceZSize = Numbers.getDouble(map.get(ParamsDefinition.SLICEZSIZE).toString()); } catch (Exception e) { }
        try { _maxThickness = Numbers.getDouble(map.get(ParamsDefinition.MAXTHICKNESS).toString()); } catch (Exception e) { }
        try { _signMinHeight = Numbers.getDouble(map.get(ParamsDefinition.SIGNMINZRANGE).toString()); } catch (Exception e) { }
        try { _minSignWidth = Numbers.getDouble(map.get(ParamsDefinition.SIGNMINWIDTH).toString()); } catch (Exception e) { }
        try { _neighborhood = Numbers.getDouble(map.get(ParamsDefinition.NEIGHBORHOOD).toString()); } catch (Exception e) { }
        try { _planeAngleTolerance = Numbers.getDouble(map.get(ParamsDefinition.TOLERANCEANGLE).toString()); } catch (Exception e) { }
        try { _getShape = Numbers.getBoolean(map.get(ParamsDefinition.GET_SHAPE).toString(), _getShape); } catch (Exception e) { }
        try { _shapeCell = Numbers.getDouble(map.get(ParamsDefinition.SHAPE_CELL).toString()); } catch (Exception e) { }
        try { _minMatchPercent = Numbers.getDouble(map.get(ParamsDefinition.MIN_MATCH).toString()); } catch (Exception e) { }
        // A missing key keeps the previous class array. A present key replaces it with whatever
        // ParametersUtils returns.
        try { classificationInclude = ParametersUtils.getClassificationClasses(map.get(ParamsDefinition.CLASSIFICATION_INCLUDE).toString()); } catch (Exception e) { }
        try { classificationExclude = ParametersUtils.getClassificationClasses(map.get(ParamsDefinition.CLASSIFICATION_EXCLUDE).toString()); } catch (Exception e) { }
    }

    @Override
    public void reset() {
        // Clears paths and test coordinates as well as thresholds. A caller reusing the object for
        // another run must apply its map after reset(), not before.
        _testCoordinates = null;
        _testCoordinatesCRS = null;
        _projectPath = null;
        _targetDirPath = null;
        _targetCRS = null;
        // The result path starts from _detected_features_ovfpath rather than null. getString keeps
        // it when the map has no RESULTS_OVF_PATH key, but an empty value clears it to null.
        _resultOVFPath = _detected_features_ovfpath;
        _getSelection = false;
        _targetSelectionPathMF = null;
        _getPointCloud = false;
        _pointcloudPath = null;
        _extensionDirectory = null;
        _trajectoryPath = null;
        _trajectoryAreasPath = null;
        // These are also the values a double key keeps when its text cannot be read, since the
        // parse has no fallback of its own.
        _trajectory_left_max = 5;
        _trajectory_left_min = 0;
        _trajectory_right_max = 9;
        _trajectory_right_min = 0;
        _trajectory_vertical_up = 3;
        _trajectory_vertical_down = 1;
        _seedPointsPath = null;
        _areasPath = null;
        _pointCloudSelection = null;
        _trajectorySection = 5;
        _adaptiveReflectivity = false;
        // The reflectivity thresholds and point counts are integers, unlike the distance settings,
        // and are read with Numbers.getInteger.
        _minReflectivity = 40000;
        _nullReflectivity = 0;
        _nPtsDefineMaxReflectCell = 20;
        _proxDist = 0.2;
        _dbscanMinPts = 5;
        _minPtsSign = 20;
        _groundMargin = 0.5;
        _marginAboveGround = 1.0;
        _sliceZSize = 0.1;
        _maxThickness = 0.15;
        _signMinHeight = 0.3;
        _minSignWidth = 0.3;
        _neighborhood = 1.0;
        _planeAngleTolerance = 20;
        _getShape = false;
        _printShape = false;
        _shapeCell = 0.03;
        _minMatchPercent = 70;
        // Both filters stay null until a classification key is present in a map.
        classificationInclude = null;
        classificationExclude = null;
    }
}
