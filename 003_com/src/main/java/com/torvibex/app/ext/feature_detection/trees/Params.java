/*
 * Holds the tree detector's settings for a semi-automated and an automated algorithm, plus input
 * paths, test coordinates and output switches. The constructor calls reset() to install defaults.
 * setDetectionParameters then overlays values from a key/value map, through small helpers that
 * fall back on the current value whenever a key is absent or unreadable. The automated list and
 * the semi-automated (measure-function) list share a block of entries built by
 * addCommonProperties, each filled with the current field values. _validate_trees is written by
 * reset(), the map, setTestCase() and disableFiltering(), so whichever runs last decides it.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class containing the parameters of the tree detector.
 */
public class Params implements Parameters {

    // Semi-automated algorithm
    protected double _offsetFromGround, _searchRadius, _trunkSliceThickness, _trunkProxDist;
    protected double _crownSliceThickness, _crownProxDist, _crownMaxRadius, _crownStep, _crownMaxGap;
    /**
     * Holds the text of one of the calculation methods offered in the property list. reset() picks
     * CROWN_DIAMETER_MEDIAN, but the map may set any text, and an empty one makes it null.
     */
    protected String _crownDiameterCalculation;
    /**
     * Listed without a unit, unlike the metre-valued settings around them.
     */
    protected double _relTrunkMax, _relTrunkMin;

    // Automated algorithm
    protected double _ground_from_trajectory, _ground_scan_min, _ground_scan_max;
    protected double _grid_cell_size;
    /**
     * The only integer setting. It is read with Numbers.getInteger instead of the getDouble
     * helper.
     */
    protected int _grid_cell_pts_min;
    protected double _histogramCell, _trunkMaxDiam, _distBetweenTrunksMin;
    /**
     * Starts true. In the automated list it carries the keys of the four thresholds that follow it
     * on the next line.
     */
    protected boolean _validate_trees;
    protected double _trunk_height_min, _trunk_offset_from_ground_max, _tree_height_min, _crown_diam_min;
    protected double _trunk_clean_neigh_percent;
    /**
     * Trajectory limits, 20 on each side with minimums of 0 by default. They are in neither
     * property list, so only the map can change them.
     */
    protected double _trajectory_left_max, _trajectory_left_min, _trajectory_right_max, _trajectory_right_min;

    // Inputs
    protected String _pointsOfInterestPath, _areasOfInterestPath, _trajectoryPath, _trajectoryAreasPath;
    /**
     * Replaced only when the map holds a SeedPointPointer[]. Any other value, including a single
     * SeedPointPointer, is ignored.
     */
    protected SeedPointPointer[] _seedPointPointers;
    protected Coord3dDouble[] _testCoordinates;
    protected String _testCoordinatesCRS;

    // Outputs
    protected boolean _getSelection, _getPointCloud;
    protected String _targetSelectionPath, _targetDirPath, _targetCRS, _extensionDir;
    /**
     * These four switches appear only in the semi-automated list and default to true.
     */
    protected boolean _displayTreeHeight, _displayTreeDiameter, _displayTrunkHeight, _displayTrunkDiameter;

    /**
     * Null until a classification key is present in the map.
     */
    protected Integer[] classificationInclude, classificationExclude;
    protected String _pointCloudSelection;

    /**
     * Every field gets its default here, because the map setters fall back on the current values.
     */
    public Params() {
        reset();
    }

    /**
     * Clears paths, seed points and test coordinates as well as thresholds. It sets
     * _validate_trees back to true, which undoes an earlier disableFiltering().
     */
    @Override
    public void reset() {
        _offsetFromGround = 1.0;
        _searchRadius = 3.0;
        _trunkSliceThickness = 0.2;
        _trunkProxDist = 0.1;
        _crownSliceThickness = 0.5;
        _crownProxDist = 0.5;
        _crownMaxRadius = 10.0;
        _crownStep = 0.1;
        _crownMaxGap = 0.5;
        _crownDiameterCalculation = ParamsDefinition.CROWN_DIAMETER_MEDIAN;
        _relTrunkMax = 1.5;
        _relTrunkMin = 0.5;

        // The only negative default. It is listed in metres in the automated list.
        _ground_from_trajectory = -1.8;
        _ground_scan_min = 0.3;
        _ground_scan_max = 1.0;
        _grid_cell_size = 10.0;
        _grid_cell_pts_min = 50;
        _histogramCell = 0.1;
        _trunkMaxDiam = 1.0;
        _distBetweenTrunksMin = 1.0;
        _validate_trees = true;
        _trunk_height_min = 1.0;
        _trunk_offset_from_ground_max = 0.5;
        _tree_height_min = 2.0;
        _crown_diam_min = 1.0;
        _trunk_clean_neigh_percent = 0.6;
        _trajectory_left_max = 20;
        _trajectory_left_min = 0;
        _trajectory_right_max = 20;
        _trajectory_right_min = 0;

        _pointsOfInterestPath = null;
        _areasOfInterestPath = null;
        _trajectoryPath = null;
        _trajectoryAreasPath = null;
        _seedPointPointers = null;
        _testCoordinates = null;
        _testCoordinatesCRS = null;

        _getSelection = false;
        _getPointCloud = false;
        _targetSelectionPath = null;
        _targetDirPath = null;
        _targetCRS = null;
        _extensionDir = null;
        _displayTreeHeight = true;
        _displayTreeDiameter = true;
        _displayTrunkHeight = true;
        _displayTrunkDiameter = true;

        classificationInclude = null;
        classificationExclude = null;
        _pointCloudSelection = null;
    }

    /**
     * A test run validates every tree, so that the test messages tell why a tree is discarded.
     */
    protected void setTestCase() {
        // Gives the same value as reset(). It undoes an earlier disableFiltering(), and a later
        // map with a VALIDATE_TREES key overrides both.
        _validate_trees = true;
    }

    /**
     * Trees at the given seed points are kept without the validation of the automated scan.
     */
    protected void disableFiltering() {
        // Only this field changes. A later reset() or setTestCase() switches validation back on,
        // and a VALIDATE_TREES key in a later map sets it to whatever that key reads.
        _validate_trees = false;
    }

    /**
     * Reads every setting in one pass, with no check of ranges or of min/max order. For example,
     * _relTrunkMin may end up larger than _relTrunkMax. Two calls with different maps merge: keys
     * absent from the second map keep the first map's values.
     */
    @Override
    public void setDetectionParameters(Map<String, Object> p) {
        // A missing or unreadable value keeps the current one.
        _offsetFromGround = getDouble(p, ParamsDefinition.offsetFromGround, _offsetFromGround);
        _searchRadius = getDouble(p, ParamsDefinition.searchRadius, _searchRadius);
        _trunkSliceThickness = getDouble(p, ParamsDefinition.stalkSliceThickness, _trunkSliceThickness);
        _trunkProxDist = getDouble(p, ParamsDefinition.stalkProxDistance, _trunkProxDist);
        _crownSliceThickness = getDouble(p, ParamsDefinition.crownSliceThickness, _crownSliceThickness);
        _crownProxDist = getDouble(p, ParamsDefinition.crownProxDistance, _crownProxDist);
        _crownMaxRadius = getDouble(p, ParamsDefinition.crownMaxRadius, _crownMaxRadius);
        _crownStep = getDouble(p, ParamsDefinition.CROWN_STEP, _crownStep);
        _crownMaxGap = getDouble(p, ParamsDefinition.CROWN_MAX_GAP, _crownMaxGap);
        // String keys go through getString, so an empty text clears the method to null instead of
        // keeping the median default.
        _crownDiameterCalculation = getString(p, ParamsDefinition.CROWN_DIAMETER_CALCULATION, _crownDiameterCalculation);
        _relTrunkMax = getDouble(p, ParamsDefinition.REL_TRUNK_MAX, _relTrunkMax);
        _relTrunkMin = getDouble(p, ParamsDefinition.REL_TRUNK_MIN, _relTrunkMin);

        _ground_from_trajectory = getDouble(p, ParamsDefinition.GROUND_FROM_TRAJECTORY, _ground_from_trajectory);
        _ground_scan_min = getDouble(p, ParamsDefinition.GROUND_SCAN_MIN, _ground_scan_min);
        _ground_scan_max = getDouble(p, ParamsDefinition.GROUND_SCAN_MAX, _ground_scan_max);
        _grid_cell_size = getDouble(p, ParamsDefinition.GRID_CELL_SIZE, _grid_cell_size);
        // There is no integer helper, so this key repeats the try/catch by hand. A missing key
        // throws NullPointerException on toString, which is caught, and the current value also
        // serves as Numbers.getInteger's fallback.
        try {
            _grid_cell_pts_min = Numbers.getInteger(p.get(ParamsDefinition.GRID_CELL_PTS_MIN).toString(), _grid_cell_pts_min);
        } catch (Exception e) { }
        _histogramCell = getDouble(p, ParamsDefinition.HISTOGRAM_CELL_SIZE, _histogramCell);
        _trunkMaxDiam = getDouble(p, ParamsDefinition.TRUNK_DIAM_MAX, _trunkMaxDiam);
        _distBetweenTrunksMin = getDouble(p, ParamsDefinition.DIST_BETWEEN_TRUNKS_MIN, _distBetweenTrunksMin);
        _validate_trees = getBoolean(p, ParamsDefinition.VALIDATE_TREES, _validate_trees);
        _trunk_height_min = getDouble(p, ParamsDefinition.TRUNK_HEIGHT_MIN, _trunk_height_min);
        _trunk_offset_from_ground_max = getDouble(p, ParamsDefinition.TRUNK_OFFSET_FROM_GROUND_MAX, _trunk_offset_from_ground_max);
        _tree_height_min = getDouble(p, ParamsDefinition.TREE_HEIGHT_MIN, _tree_height_min);
        _crown_diam_min = getDouble(p, ParamsDefinition.CROWN_DIAM_MIN, _crown_diam_min);
        _trunk_clean_neigh_percent = getDouble(p, ParamsDefinition.TRUNK_CLEAN_NEIGH_PERCENT, _trunk_clean_neigh_percent);
        _trajectory_left_max = getDouble(p, ParamsDefinition.TRAJECTORY_LEFT_MAX, _trajectory_left_max);
        _trajectory_left_min = getDouble(p, ParamsDefinition.TRAJECTORY_LEFT_MIN, _trajectory_left_min);
        _trajectory_right_max = getDouble(p, ParamsDefinition.TRAJECTORY_RIGHT_MAX, _trajectory_right_max);
        _trajectory_right_min = getDouble(p, ParamsDefinition.TRAJECTORY_RIGHT_MIN, _trajectory_right_min);

        _pointsOfInterestPath = getString(p, ParamsDefinition.POINTS_OF_INTEREST, _pointsOfInterestPath);
        _areasOfInterestPath = getString(p, ParamsDefinition.AREAS_OF_INTEREST, _areasOfInterestPath);
        _trajectoryPath = getString(p, ParamsDefinition.TRAJECTORY_PATH, _trajectoryPath);
        _trajectoryAreasPath = getString(p, ParamsDefinition.TRAJECTORY_AREAS_PATH, _trajectoryAreasPath);
        // instanceof is false for null, so a missing key leaves the pointers as they were. Only
        // reset() clears them.
        Object seeds = p.get(ParamsDefinition.SEED_POINT_POINTERS);
        if (seeds instanceof SeedPointPointer[])
            _seedPointPointers = (SeedPointPointer[]) seeds;
        // The test coordinate is given as one coordinate or as an array of them.
        Object test = p.get(ParamsDefinition.TEST_COORDINATES);
        // The array check comes first. A null value or one of any other type keeps the previous
        // coordinates.
        if (test instanceof Coord3dDouble[])
            _testCoordinates = (Coord3dDouble[]) test;
        else if (test instanceof Coord3dDouble)
            _testCoordinates = new Coord3dDouble[]{(Coord3dDouble) test};
        _testCoordinatesCRS = getString(p, ParamsDefinition.TEST_COORDINATES_CRS, _testCoordinatesCRS);

        // These keys are the same two that addCommonProperties lists under "output".
        _getSelection = getBoolean(p, ParamsDefinition.GET_SELECTION_PER_FEATURE, _getSelection);
        _getPointCloud = getBoolean(p, ParamsDefinition.GET_POINT_CLOUD, _getPointCloud);
        _targetSelectionPath = getString(p, ParamsDefinition.TARGET_SELECTION_PATH, _targetSelectionPath);
        _targetDirPath = getString(p, ParamsDefinition.TARGET_DIRPATH, _targetDirPath);
        _targetCRS = getString(p, ParamsDefinition.TARGET_CRS, _targetCRS);
        _extensionDir = getString(p, ParamsDefinition.EXTENSION_DIR, _extensionDir);
        _displayTreeHeight = getBoolean(p, ParamsDefinition.DISPLAY_TREE_HEIGHT, _displayTreeHeight);
        _displayTreeDiameter = getBoolean(p, ParamsDefinition.DISPLAY_TREE_DIAMETER, _displayTreeDiameter);
        _displayTrunkHeight = getBoolean(p, ParamsDefinition.DISPLAY_TRUNK_HEIGHT, _displayTrunkHeight);
        _displayTrunkDiameter = getBoolean(p, ParamsDefinition.DISPLAY_TRUNK_DIAMETER, _displayTrunkDiameter);

        // A missing key throws on toString and is caught, keeping the previous array. A present
        // key replaces it with the parsed classes.
        try {
            classificationInclude = ParametersUtils.getClassificationClasses(p.get(ParamsDefinition.CLASSIFICATION_INCLUDE).toString());
        } catch (Exception e) { }
        try {
            classificationExclude = ParametersUtils.getClassificationClasses(p.get(ParamsDefinition.CLASSIFICATION_EXCLUDE).toString());
        } catch (Exception e) { }
        _pointCloudSelection = getString(p, ParamsDefinition.POINT_CLOUD_SELECTION, _pointCloudSelection);
    }

    /**
     * Any exception yields def, whether it comes from toString on a null lookup or from
     * Numbers.getDouble. A missing key therefore returns def.
     */
    private static double getDouble(Map<String, Object> p, String key, double def) {
        try {
            return Numbers.getDouble(p.get(key).toString());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * def is used twice: as Numbers.getBoolean's own fallback, and as the result when the lookup
     * or the call throws. A missing key therefore returns def.
     */
    private static boolean getBoolean(Map<String, Object> p, String key, boolean def) {
        try {
            return Numbers.getBoolean(p.get(key).toString(), def);
        } catch (Exception e) {
            return def;
        }
    }

    /** An empty string is read as null. */
    private static String getString(Map<String, Object> p, String key, String def) {
        // Only a null lookup returns def. Any other object becomes its toString text.
        Object value = p.get(key);
        if (value == null)
            return def;
        String s = value.toString();
        return s.isEmpty() ? null : s;
    }

    /**
     * Properties of the automated detection.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // The automated entries come first, then the shared block from addCommonProperties. The
        // semi-automated settings therefore also appear in this list, under the automated
        // category.
        String m = "automated";
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GROUND_FROM_TRAJECTORY, "7", _ground_from_trajectory, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GROUND_SCAN_MIN, "7", _ground_scan_min, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GROUND_SCAN_MAX, "7", _ground_scan_max, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GRID_CELL_SIZE, "7", _grid_cell_size, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GRID_CELL_PTS_MIN, "4", _grid_cell_pts_min, "#", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.HISTOGRAM_CELL_SIZE, "7", _histogramCell, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.TRUNK_DIAM_MAX, "7", _trunkMaxDiam, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.DIST_BETWEEN_TRUNKS_MIN, "7", _distBetweenTrunksMin, "m", true, false, null, null));
        // The string array names four keys. Exactly those four entries, created next, are the only
        // ones here with the second boolean set to true, apart from the classification filters.
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.VALIDATE_TREES, "1", _validate_trees, null, true, false, null,
                new String[]{ParamsDefinition.TRUNK_HEIGHT_MIN, ParamsDefinition.TRUNK_OFFSET_FROM_GROUND_MAX, ParamsDefinition.TREE_HEIGHT_MIN, ParamsDefinition.CROWN_DIAM_MIN}));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.TRUNK_HEIGHT_MIN, "7", _trunk_height_min, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.TRUNK_OFFSET_FROM_GROUND_MAX, "7", _trunk_offset_from_ground_max, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.TREE_HEIGHT_MIN, "7", _tree_height_min, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.CROWN_DIAM_MIN, "7", _crown_diam_min, "m", true, true, null, null));
        // Listed without a unit, like the relative trunk values.
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.TRUNK_CLEAN_NEIGH_PERCENT, "7", _trunk_clean_neigh_percent, null, true, false, null, null));
        addCommonProperties(m, list);
        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }

    /**
     * Properties of the semi-automated detection.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // Here the shared block comes first, and the four display switches follow it under
        // "output". No setting from the automated section is included.
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
        addCommonProperties("semi_automated", list);
        list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.DISPLAY_TREE_HEIGHT, "1", _displayTreeHeight, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.DISPLAY_TREE_DIAMETER, "1", _displayTreeDiameter, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.DISPLAY_TRUNK_HEIGHT, "1", _displayTrunkHeight, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.DISPLAY_TRUNK_DIAMETER, "1", _displayTrunkDiameter, null, true, false, null, null));
        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }

    /**
     * Appends to the caller's list under category m. Each caller decides where the shared entries
     * sit by when it calls this.
     */
    private void addCommonProperties(String m, List<DetectionPropertyDefinition> list) {
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.offsetFromGround, "7", _offsetFromGround, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.searchRadius, "7", _searchRadius, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.stalkSliceThickness, "7", _trunkSliceThickness, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.stalkProxDistance, "7", _trunkProxDist, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.crownSliceThickness, "7", _crownSliceThickness, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.crownProxDistance, "7", _crownProxDist, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.crownMaxRadius, "7", _crownMaxRadius, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.CROWN_STEP, "7", _crownStep, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.CROWN_MAX_GAP, "7", _crownMaxGap, "m", true, false, null, null));
        // The selectable methods come from ParamsDefinition.getCalculationMethods(), passed in the
        // argument slot the other entries leave null. The current text is passed as the entry
        // value.
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.CROWN_DIAMETER_CALCULATION, "10", _crownDiameterCalculation, null, true, false,
                ParamsDefinition.getCalculationMethods(), null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.REL_TRUNK_MAX, "7", _relTrunkMax, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.REL_TRUNK_MIN, "7", _relTrunkMin, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "output", null, ParamsDefinition.GET_SELECTION_PER_FEATURE, "1", _getSelection, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "output", null, ParamsDefinition.GET_POINT_CLOUD, "1", _getPointCloud, null, true, false, null, null));
        // An entry with no value, placed directly before the two classification filters.
        list.add(new DetectionPropertyDefinition(m, "algorithm", "detector.classification_classes_title", "9", null, null, true));
        // The filters are offered with an empty text, not the current arrays, so the list does not
        // show classes already parsed from the map.
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.CLASSIFICATION_INCLUDE, "104", "", null, true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.CLASSIFICATION_EXCLUDE, "104", "", null, true, true, null, null));
    }
}
