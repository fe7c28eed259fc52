/*
 * Holds the pole detector's settings in mutable fields. The constructor fills them from reset's
 * defaults, and setDetectionParameters overlays values from a key-value map keyed mostly by
 * ParamsDefinition constants, converting each value from its string form. getDetectionPropertyList
 * and getDetectionPropertyListMeasureFunction turn the current field values into
 * DetectionPropertyDefinition entries, so the entries reflect whatever reset or the last
 * setDetectionParameters left behind. Input paths, trajectory bounds, the test coordinate, the CRS
 * and target settings, _ground_from_trajectory and _pointCloudSelection can only be set through
 * the map, because they are never listed as properties.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class containing the parameters of the pole detector. Values ending in _p are fractions (0..1).
 */
public class Params implements Parameters {

    // Grid and histogram
    protected double _gridCellSize, _gridCellOverlap, _histogramCell;
    /**
     * Integer count, unlike the grid lengths on the line above; getProperties reports it with unit
     * "#" while the three lengths are reported in metres.
     */
    protected int _gridCellMinPts;

    // Pole shape
    protected int _poleMinPts;
    /**
     * _poleNeighborhood and _poleSliceZRange are listed with unit m, and the two _p values are
     * listed with no unit.
     */
    protected double _poleNeighborhood, _poleSliceZRange, _poleSliceOverlap_p, _poleMaxEmptySpacePercent_p;
    protected double _poleMinZRange, _poleMaxZRange, _poleMinDiam, _poleMaxDiam, _proximityDist;
    /**
     * _ground_from_trajectory is never listed by getProperties, so only reset or the map set it;
     * its default is negative, unlike the other distances here.
     */
    protected double _groundMargin, _groundMaxDist, _circlesMinRatio, _ground_from_trajectory;
    /**
     * getProperties lists GROUNDMAXDIST as the dependent entry of this switch.
     */
    protected boolean _removeFarFromGround;

    // Mask match between slices
    protected double _maskCellSize, _maxLargeSlices_p, _maskMinMatch_p;

    // Filters
    protected boolean _removeTrees, _removeSigns;
    /**
     * getProperties lists these as dependents of REMOVETREES; _treeMinRatioDiam is the only one
     * without a unit.
     */
    protected double _treeMinStalk, _treeSlice, _treeProxDist, _treeMinRatioDiam;
    /**
     * getProperties lists these as dependents of REMOVESIGNS; _signMaxHeight_p is a fraction
     * without a unit.
     */
    protected double _signMaxThick, _signMinDiam, _signMaxHeight_p;
    /**
     * Listed on its own and not tied to either removal switch.
     */
    protected double _fencesMinLargeSlices_p;

    // Inputs
    protected String _areasPath, _trajectoryPath, _trajectoryAreasPath, _seedPointsPath;
    /**
     * Min and max bounds for each side, 0 and 20 after reset; they are set only from the map.
     */
    protected double _trajectory_left_max, _trajectory_left_min, _trajectory_right_max, _trajectory_right_min;
    /**
     * Taken from the map only when the value already is a Coord3dDouble; no string form is parsed.
     */
    protected Coord3dDouble _testCoordinate;
    /**
     * CRS name for _testCoordinate, read as a plain string.
     */
    protected String _testCoordinateCRS;

    // Outputs
    protected String _targetDirPath, _targetCRS, _extensionDir, _targetSelectionPathMF;
    protected boolean _getSelection, _getPointCloud;
    /**
     * Starts as ParamsDefinition.PRINT_POLE_BOTTOM_WITHOUT_GROUND; an empty string in the map sets
     * it to null, not back to that default.
     */
    protected String _printPoleBottom;

    /**
     * Classes parsed by ParametersUtils from two literal detector.classification_classes keys;
     * null after reset, and kept unchanged when a key is missing or cannot be parsed.
     */
    protected Integer[] classificationInclude, classificationExclude;
    /**
     * Settable from POINT_CLOUD_SELECTION only and never listed as a property.
     */
    protected String _pointCloudSelection;

    /**
     * Starting from reset means a key absent from the first map leaves a field at its default,
     * never at Java's zero value.
     */
    public Params() {
        reset();
    }

    /**
     * Restores every field, including paths and classification arrays, so one instance can be
     * reused; values set by earlier setDetectionParameters calls are lost.
     */
    @Override
    public void reset() {
        // Grid defaults, in the units getProperties reports: 10 m cells, 1 m overlap and 0.05 m
        // histogram cells, with 100 for _gridCellMinPts.
        _gridCellSize = 10;
        _gridCellOverlap = 1;
        _histogramCell = 0.05;
        _gridCellMinPts = 100;

        _poleMinPts = 50;
        _poleNeighborhood = 0.5;
        _poleSliceZRange = 0.2;
        _poleSliceOverlap_p = 0.5;
        _poleMaxEmptySpacePercent_p = 0.3;
        _poleMinZRange = 2;
        _poleMaxZRange = 10;
        _poleMinDiam = 0.05;
        _poleMaxDiam = 0.6;
        _proximityDist = 0.1;
        _groundMargin = 0.3;
        _groundMaxDist = 1.0;
        _circlesMinRatio = 0.5;
        _ground_from_trajectory = -1.8;
        _removeFarFromGround = true;

        _maskCellSize = 0.02;
        _maxLargeSlices_p = 0.3;
        _maskMinMatch_p = 0.5;

        _removeTrees = true;
        _removeSigns = false;
        _treeMinStalk = 1.5;
        _treeSlice = 0.5;
        _treeProxDist = 0.3;
        _treeMinRatioDiam = 2;
        _signMaxThick = 0.1;
        _signMinDiam = 0.4;
        _signMaxHeight_p = 0.3;
        _fencesMinLargeSlices_p = 0.5;

        // Inputs and outputs have no defaults; null marks them unset, and getString also turns an
        // empty map value into null.
        _areasPath = null;
        _trajectoryPath = null;
        _trajectoryAreasPath = null;
        _seedPointsPath = null;
        _trajectory_left_max = 20;
        _trajectory_left_min = 0;
        _trajectory_right_max = 20;
        _trajectory_right_min = 0;
        _testCoordinate = null;
        _testCoordinateCRS = null;

        _targetDirPath = null;
        _targetCRS = null;
        _extensionDir = null;
        _targetSelectionPathMF = null;
        _getSelection = false;
        _getPointCloud = false;
        _printPoleBottom = ParamsDefinition.PRINT_POLE_BOTTOM_WITHOUT_GROUND;

        classificationInclude = null;
        classificationExclude = null;
        _pointCloudSelection = null;
    }

    /**
     * Each helper receives the field's current value as its fallback, so two calls with partial
     * maps accumulate settings, and only reset drops them.
     */
    @Override
    public void setDetectionParameters(Map<String, Object> p) {
        // A missing or unreadable value keeps the current one.
        _gridCellSize = getDouble(p, ParamsDefinition.GRIDCELLSIZE, _gridCellSize);
        _gridCellOverlap = getDouble(p, ParamsDefinition.GRIDCELLOVERLAP, _gridCellOverlap);
        _histogramCell = getDouble(p, ParamsDefinition.HISTOGRAMCELL, _histogramCell);
        _gridCellMinPts = getInt(p, ParamsDefinition.GRIDCELLMINPTS, _gridCellMinPts);

        _poleMinPts = getInt(p, ParamsDefinition.POLEMINPTS, _poleMinPts);
        _poleNeighborhood = getDouble(p, ParamsDefinition.POLENEIGHBORHOOD, _poleNeighborhood);
        _poleSliceZRange = getDouble(p, ParamsDefinition.POLESLICEZRANGE, _poleSliceZRange);
        _poleSliceOverlap_p = getDouble(p, ParamsDefinition.POLESLICEOVERLAP, _poleSliceOverlap_p);
        _poleMaxEmptySpacePercent_p = getDouble(p, ParamsDefinition.POLEMAXEMPTYSPACEPERCENT, _poleMaxEmptySpacePercent_p);
        _poleMinZRange = getDouble(p, ParamsDefinition.POLEMINZRANGE, _poleMinZRange);
        _poleMaxZRange = getDouble(p, ParamsDefinition.POLEMAXZRANGE, _poleMaxZRange);
        _poleMinDiam = getDouble(p, ParamsDefinition.POLEMINDIAM, _poleMinDiam);
        _poleMaxDiam = getDouble(p, ParamsDefinition.POLEMAXDIAM, _poleMaxDiam);
        _proximityDist = getDouble(p, ParamsDefinition.PROXIMITYDIST, _proximityDist);
        _groundMargin = getDouble(p, ParamsDefinition.GROUNDMARGIN, _groundMargin);
        _groundMaxDist = getDouble(p, ParamsDefinition.GROUNDMAXDIST, _groundMaxDist);
        _circlesMinRatio = getDouble(p, ParamsDefinition.CIRCLEMINRATIO, _circlesMinRatio);
        _ground_from_trajectory = getDouble(p, ParamsDefinition.GROUND_FROM_TRAJECTORY, _ground_from_trajectory);
        _removeFarFromGround = getBoolean(p, ParamsDefinition.REMOVEFARFROMGROND, _removeFarFromGround);

        _maskCellSize = getDouble(p, ParamsDefinition.MASKCELLSIZE, _maskCellSize);
        _maxLargeSlices_p = getDouble(p, ParamsDefinition.MAXLARGESLICES, _maxLargeSlices_p);
        _maskMinMatch_p = getDouble(p, ParamsDefinition.MASKMINMATCHPERCENT, _maskMinMatch_p);

        _removeTrees = getBoolean(p, ParamsDefinition.REMOVETREES, _removeTrees);
        _removeSigns = getBoolean(p, ParamsDefinition.REMOVESIGNS, _removeSigns);
        _treeMinStalk = getDouble(p, ParamsDefinition.TREEMINSTALK, _treeMinStalk);
        _treeSlice = getDouble(p, ParamsDefinition.TREESLICE, _treeSlice);
        _treeProxDist = getDouble(p, ParamsDefinition.TREE_PROX_DIST, _treeProxDist);
        _treeMinRatioDiam = getDouble(p, ParamsDefinition.TREEMINRATIODIAMS, _treeMinRatioDiam);
        _signMaxThick = getDouble(p, ParamsDefinition.SIGNMAXTHICKNESS, _signMaxThick);
        _signMinDiam = getDouble(p, ParamsDefinition.SIGNMINDIAM, _signMinDiam);
        _signMaxHeight_p = getDouble(p, ParamsDefinition.SIGNMAXHEIGHT, _signMaxHeight_p);
        _fencesMinLargeSlices_p = getDouble(p, ParamsDefinition.FENCESMINLARGEPERCENT, _fencesMinLargeSlices_p);

        _areasPath = getString(p, ParamsDefinition.AREAS_PATH, _areasPath);
        _trajectoryPath = getString(p, ParamsDefinition.TRAJECTORY_PATH, _trajectoryPath);
        _trajectoryAreasPath = getString(p, ParamsDefinition.TRAJECTORY_AREAS_PATH, _trajectoryAreasPath);
        _seedPointsPath = getString(p, ParamsDefinition.SEED_POINTS, _seedPointsPath);
        _trajectory_left_max = getDouble(p, ParamsDefinition.TRAJECTORY_LEFT_MAX, _trajectory_left_max);
        _trajectory_left_min = getDouble(p, ParamsDefinition.TRAJECTORY_LEFT_MIN, _trajectory_left_min);
        _trajectory_right_max = getDouble(p, ParamsDefinition.TRAJECTORY_RIGHT_MAX, _trajectory_right_max);
        _trajectory_right_min = getDouble(p, ParamsDefinition.TRAJECTORY_RIGHT_MIN, _trajectory_right_min);
        // Read directly instead of through a helper: a value that is not a Coord3dDouble,
        // including null or a string, leaves _testCoordinate as it was.
        Object test = p.get(ParamsDefinition.TEST_COORDINATE);
        if (test instanceof Coord3dDouble)
            _testCoordinate = (Coord3dDouble) test;
        // An empty string here clears the CRS to null even when _testCoordinate was kept.
        _testCoordinateCRS = getString(p, ParamsDefinition.TEST_COORDINATE_CRS, _testCoordinateCRS);

        _targetDirPath = getString(p, ParamsDefinition.TARGET_DIRPATH, _targetDirPath);
        _targetCRS = getString(p, ParamsDefinition.TARGET_CRS, _targetCRS);
        _extensionDir = getString(p, ParamsDefinition.EXTENSION_DIR, _extensionDir);
        _targetSelectionPathMF = getString(p, ParamsDefinition.TARGET_SELECTION, _targetSelectionPathMF);
        _getSelection = getBoolean(p, ParamsDefinition.GET_SELECTION, _getSelection);
        _getPointCloud = getBoolean(p, ParamsDefinition.GET_POINTCLOUD, _getPointCloud);
        _printPoleBottom = getString(p, ParamsDefinition.PRINT_POLE_BOTTOM, _printPoleBottom);

        try {
            // A missing key makes toString throw NullPointerException, which is caught so the
            // previous array stays; the same happens when ParametersUtils throws.
            classificationInclude = ParametersUtils.getClassificationClasses(p.get("detector.classification_classes_include").toString());
        } catch (Exception e) { }
        try {
            classificationExclude = ParametersUtils.getClassificationClasses(p.get("detector.classification_classes_exclude").toString());
        } catch (Exception e) { }
        _pointCloudSelection = getString(p, ParamsDefinition.POINT_CLOUD_SELECTION, _pointCloudSelection);
    }

    /**
     * The value is turned into text with toString and handed to Numbers.getDouble; an absent key
     * throws NullPointerException on toString, and that or any conversion exception returns def.
     */
    private static double getDouble(Map<String, Object> p, String key, double def) {
        try {
            return Numbers.getDouble(p.get(key).toString());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * def serves twice: it is passed to Numbers.getInteger, and it is also returned when the
     * lookup throws, for example on an absent key.
     */
    private static int getInt(Map<String, Object> p, String key, int def) {
        try {
            return Numbers.getInteger(p.get(key).toString(), def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Same pattern for booleans: def goes to Numbers.getBoolean and is returned when the key is
     * absent or the conversion throws.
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
        Object value = p.get(key);
        // Only an absent key or a null value keeps def; any present value replaces it.
        if (value == null)
            return def;
        // Any object is accepted through toString, not only strings.
        String s = value.toString();
        return s.isEmpty() ? null : s;
    }

    /**
     * Properties of the automated detection.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // Gets the three grid settings in addition to the entries shared with the semi-automated
        // list.
        return getProperties("automated");
    }

    /**
     * Properties of the semi-automated detection.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // Same entries as the automated list without grid cell size, grid overlap and grid minimum
        // points.
        return getProperties("semi_automated");
    }

    /**
     * Builds the entries in display order from the current field values; m becomes the mode of
     * every entry and also decides whether the grid entries come first.
     */
    private DetectionPropertyDefinition[] getProperties(String m) {
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
        if ("automated".equals(m)) {
            list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GRIDCELLSIZE, "7", _gridCellSize, "m", true, false, null, null));
            list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GRIDCELLOVERLAP, "7", _gridCellOverlap, "m", true, false, null, null));
            list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GRIDCELLMINPTS, "4", _gridCellMinPts, "#", true, false, null, null));
        }
        // Entries from here on are common to both modes.
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.HISTOGRAMCELL, "7", _histogramCell, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.POLEMINPTS, "4", _poleMinPts, "#", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.POLENEIGHBORHOOD, "7", _poleNeighborhood, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.POLESLICEZRANGE, "7", _poleSliceZRange, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.POLESLICEOVERLAP, "7", _poleSliceOverlap_p, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.POLEMAXEMPTYSPACEPERCENT, "7", _poleMaxEmptySpacePercent_p, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.POLEMINZRANGE, "7", _poleMinZRange, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.POLEMAXZRANGE, "7", _poleMaxZRange, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.POLEMINDIAM, "7", _poleMinDiam, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.POLEMAXDIAM, "7", _poleMaxDiam, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.PROXIMITYDIST, "7", _proximityDist, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GROUNDMARGIN, "7", _groundMargin, "m", true, false, null, null));
        // The trailing key array links GROUNDMAXDIST to this switch; the linked entry is the one
        // built with the second flag set to true.
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.REMOVEFARFROMGROND, "1", _removeFarFromGround, null, true, false, null,
                new String[]{ParamsDefinition.GROUNDMAXDIST}));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.GROUNDMAXDIST, "7", _groundMaxDist, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.CIRCLEMINRATIO, "7", _circlesMinRatio, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.MASKCELLSIZE, "7", _maskCellSize, "m", true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.MAXLARGESLICES, "7", _maxLargeSlices_p, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.MASKMINMATCHPERCENT, "7", _maskMinMatch_p, null, true, false, null, null));
        // Same linking for the four tree settings below, which all pass the second flag as true.
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.REMOVETREES, "1", _removeTrees, null, true, false, null,
                new String[]{ParamsDefinition.TREEMINSTALK, ParamsDefinition.TREESLICE, ParamsDefinition.TREE_PROX_DIST, ParamsDefinition.TREEMINRATIODIAMS}));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.TREEMINSTALK, "7", _treeMinStalk, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.TREESLICE, "7", _treeSlice, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.TREE_PROX_DIST, "7", _treeProxDist, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.TREEMINRATIODIAMS, "7", _treeMinRatioDiam, null, true, true, null, null));
        // Same linking for the three sign settings below.
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.REMOVESIGNS, "1", _removeSigns, null, true, false, null,
                new String[]{ParamsDefinition.SIGNMAXTHICKNESS, ParamsDefinition.SIGNMINDIAM, ParamsDefinition.SIGNMAXHEIGHT}));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.SIGNMAXTHICKNESS, "7", _signMaxThick, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.SIGNMINDIAM, "7", _signMinDiam, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.SIGNMAXHEIGHT, "7", _signMaxHeight_p, null, true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, ParamsDefinition.FENCESMINLARGEPERCENT, "7", _fencesMinLargeSlices_p, null, true, false, null, null));
        // The only entry given an option list, taken from
        // ParamsDefinition.getPrintPoleBottomOptions.
        list.add(new DetectionPropertyDefinition(m, "output", null, ParamsDefinition.PRINT_POLE_BOTTOM, "10", _printPoleBottom, null, true, false,
                ParamsDefinition.getPrintPoleBottomOptions(), null));
        list.add(new DetectionPropertyDefinition(m, "output", null, ParamsDefinition.GET_SELECTION, "1", _getSelection, null, true, false, null, null));
        list.add(new DetectionPropertyDefinition(m, "output", null, ParamsDefinition.GET_POINTCLOUD, "1", _getPointCloud, null, true, false, null, null));
        // Heading entry built with the shorter constructor, with null where other entries carry a
        // value.
        list.add(new DetectionPropertyDefinition(m, "algorithm", "detector.classification_classes_title", "9", null, null, true));
        // Both classification entries are offered with an empty string rather than the contents of
        // classificationInclude or classificationExclude; setDetectionParameters reads them back
        // under the same literal keys.
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, "detector.classification_classes_include", "104", "", null, true, true, null, null));
        list.add(new DetectionPropertyDefinition(m, "algorithm", null, "detector.classification_classes_exclude", "104", "", null, true, true, null, null));
        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }
}
