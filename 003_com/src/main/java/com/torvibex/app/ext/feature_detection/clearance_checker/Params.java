/*
 * Holds the settings of the road clearance detector and moves them between a string-keyed map and
 * typed fields. The constructor calls reset, which sets every field to a default except
 * _printVectors and _sectionsSize. setDetectionParameters then overwrites a field only when its
 * key is present and its value converts without throwing. getDetectionPropertyList describes the
 * same keys back to the caller, using the current field values as defaults. The fields are
 * protected and are read directly inside the package; Pixel, for instance, reads _missingSample,
 * _groundMargin and _sliceThickness.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {

    /**
     * Field initializers run before this body, so reset overrides every field it sets:
     * _lineContextClearancePtsMin ends at 100, not 50. _printVectors and _sectionsSize keep their
     * initial true and 60.
     */
    public Params(){
        reset();
    }

    /**
     * Filename of the road areas
     */
    protected String _areasPath;

    /**
     * Filename of the road lines
     */
    protected String _linesPath;

    /**
     * Method to use to group pixel in the large cluster
     */
    protected String _groupByMethod;

    /**
     * Selected reference for the ground height determination
     */
    protected String _ground_reference;

    /**
     * Fixed ground height (in meters), used with the "by_fixed_height" ground reference
     */
    protected double _fixedGroundHeight;

    /**
     * Filename of the trajectory
     */
    protected String _trajectoryPath;

    /**
     * Static offset height (in meters) from trajectory to pixel center
     */
    protected double _offsetFromTrajectory;

    /**
     * Output location
     */
    protected String _targetDirPath;

    /**
     * Path to the folder containing the detection plugins
     */
    protected String _extensionDirectory;

    /**
     * Specifies the target CRS for output files,
     * or null if the output files shall be generated in the CRS of the point cloud
     */
    protected String _targetCRS;

    /**
     Process parameter. Rasterization resolution, in meters
     */
    protected double _pixelSize;

    /**
     Process parameter. Minimum number of points in a pixel.
     */
    protected int _pixelPtsMin;

    /**
     * Only reset sets this, to false; setDetectionParameters has no key for it.
     */
    protected boolean _omiFillGaps;

    /**
     Process parameter. Height (in meters) of a slice.
     */
    protected double _sliceThickness;

    /**
     Process parameter. Minimum number of points within a slice (pixel height) to consider it valid.
     */
    protected int _slicePtsMinPixel;

    /**
     Process parameter. Points under this height from ground are considered the floor/ground.
     */
    protected double _groundMargin;

    /**
     * Value to assign to missing data points in the OMI save file.
     */
    protected float _missingSample;

    /**
     Process parameter. Minimum number of pixels of a clearance cluster
     */
    protected int _clearancePixelsMin;

    /**
     Process parameter. Maximum allowed Z clearance
     */
    protected double _clearanceMax;

    /**
     Process parameter. Distance on the line at which the points are spot checked
     if they are in a clearance.
     */
    protected double _linePointDistance;

    /**
     * Sweeping radius around a point of interest in which the lowest point is checked to be in the
     * local road clearance
     */
    protected double _lineContextRadius;

    /**
     * The minimum number of clearance points in a point context for which the existence of a road clearance is verified
     */
    protected int _lineContextClearancePtsMin = 50;

    /**
     * An array of classes to include for this detection algorithm
     */
    protected Integer[] classificationInclude;

    /**
     * An array of classes to exclude for this detection algorithm
     */
    protected Integer[] classificationExclude;

    /**
     * Flag for triggering debugging files with point selection
     */
    protected boolean _printSelectionFiles;

    /**
     * Flag for triggering the attributing of the selected points
     */
    protected boolean _printAttributeFiles;

    /**
     * Whether or not to create OMI raster files.
     */
    protected boolean _printRasterFiles;

    /**
     * Neither reset nor setDetectionParameters touches this, so it stays true unless assigned
     * directly.
     */
    protected boolean _printVectors = true;

    /**
     * Size of vector sections.
     */
    protected double _sectionsSize = 60.d;

    /**
     * reset uses this missing-value marker as the default of _fixedGroundHeight. That field holds
     * the marker until a fixed_ground_height value is parsed.
     */
    public static double NULL_GROUND_HEIGHT = FeatureAttributes.MISSING_VALUE;
    private static String AREAS_PATH_KEY = "detector.areas_path";
    private static String LINES_PATH_KEY = "detector.lines_path";
    private static String GROUP_BY_KEY = "detector.group_by";
    /**
     * Values meant for _groupByMethod; reset picks "clusters". setDetectionParameters stores
     * whatever string it receives without checking it against these.
     */
    protected static String GROUP_BY_METHOD_CLUSTERS = "clusters";
	protected static String GROUP_BY_METHOD_RANGES = "ranges";
    private static String GROUND_REFERENCE_KEY = "road_clearance.ground_reference";
    /**
     * The five ground reference strings; reset picks by_pointcloud. All five also open the
     * allReferences, linesReferences and clusterReferences arrays in getDetectionPropertyList, and
     * two other arrays there hold four of them.
     */
    protected static String GROUND_REFERENCE_BY_POINTCLOUD = "by_pointcloud";
    protected static String GROUND_REFERENCE_BY_POINTCLOUD_AND_TRAJECTORY = "by_pointcloud_and_trajectory";
    protected static String GROUND_REFERENCE_BY_TRAJECTORY = "by_trajectory";
    protected static String GROUND_REFERENCE_BY_FIXED_HEIGHT = "by_fixed_height";
    protected static String GROUND_REFERENCE_BY_LINES_OF_INTEREST = "by_lines_of_interest";
    /**
     * Keys are matched exactly, and they mix the singular "road_clearance." and plural
     * "road_clearances." prefixes. A map must use each spelling exactly as written here, or the
     * lookup misses and the field keeps its value.
     */
    private static String FIXED_GROUND_HEIGHT_KEY = "road_clearances.fixed_ground_height";
    private static String TRAJECTORY_PATH_KEY = "detector.trajectory_path";
    private static String OFFSET_FROM_TRAJECTORY_KEY = "road_clearances.offset_from_trajectory";
    private static String RESULTS_TARGET_DIR_KEY = "detectedFeatures.results_target_dirpath";
    private static String EXTENSION_DIRECTORY_KEY = "detector.extension_directory";
    private static String TARGET_CRS_KEY = "detector.results_target_crs";
    private static String PIXEL_SIZE_KEY = "road_clearance.pixel_size";
    private static String PIXEL_PTS_MIN_KEY = "road_clearance.pixel_pts_min";
    private static String SLICE_THICKNESS_KEY = "road_clearance.slice_thickness";
    private static String SLICE_PTS_MIN_KEY = "road_clearance.min_pts_slice";
    private static String GROUND_MARGIN_KEY = "road_clearance.margin_floor";
    private static String MISSING_SAMPLE_KEY = "road_clearance.omi_invalid_value";
    private static String CLEARANCE_PIXELS_MIN_KEY = "road_clearances.clearance_pixels_min";
    private static String CLEARANCE_MAX_KEY = "road_clearances.clearance_max";
    private static String LINE_POINT_DISTANCE_KEY = "road_clearances.line_point_distance";
    /**
     * This key feeds _lineContextRadius, not a field named for distance.
     */
    private static String LINE_CONTEXT_DISTANCE_KEY = "road_clearances.line_context_distance";
    private static String LINE_CONTEXT_CLEARANCE_PTS_MIN_KEY = "road_clearances.line_context_clearancepts_min";
    private static String CLASSIFICATION_INCLUDE_KEY = "detector.classification_classes_include";
    private static String CLASSIFICATION_EXCLUDE_KEY = "detector.classification_classes_exclude";
    private static String SAVE_SELECTION_FILES_KEY = "road_clearances.save_selection_files";
    private static String SAVE_ATTRIBUTE_FILES_KEY = "road_clearances.save_attribute_files";
    private static String SAVE_OMI_FILES_KEY = "road_clearances.save_omi_files";

    /**
     * Reads each setting in its own try block. A missing key makes get return null, so toString
     * throws, and the catch leaves only that field untouched while the rest proceed; a value that
     * fails to convert has the same effect. The method does not call reset first. Any field
     * without a key keeps what it held before, either the reset default or the value from an
     * earlier call. Exceptions are dropped without any report.
     */
    @Override
    public void setDetectionParameters(Map<String, Object> detectionParameters) {
        try {
            // An empty string becomes null for the areas, lines and trajectory paths, the target
            // directory, the extension directory and the CRS, so their users only need a null
            // test. For example, "" under detector.areas_path gives _areasPath == null.
            _areasPath = detectionParameters.get(AREAS_PATH_KEY).toString();
            if( _areasPath.isEmpty()){
                _areasPath = null;
            }
        } catch (Exception e) {}

        try {
            _linesPath = detectionParameters.get(LINES_PATH_KEY).toString();
            if( _linesPath.isEmpty()){
                _linesPath = null;
            }
        } catch (Exception e) {}

        try {
			// Unlike the path settings, an empty string is kept as is here and for
			// _ground_reference.
			_groupByMethod = detectionParameters.get(GROUP_BY_KEY).toString();
        } catch (Exception e) {}

        try {
            _ground_reference = detectionParameters.get(GROUND_REFERENCE_KEY).toString();
        } catch (Exception e) {}

        try {
            // If Numbers.getDouble throws on the string, the catch keeps the previous value: after
            // reset, that is NULL_GROUND_HEIGHT.
            _fixedGroundHeight = Numbers.getDouble(detectionParameters.get(FIXED_GROUND_HEIGHT_KEY).toString());
        } catch (Exception e) {}

        try {
            _trajectoryPath = detectionParameters.get(TRAJECTORY_PATH_KEY).toString();
            if( _trajectoryPath.isEmpty()){
                _trajectoryPath = null;
            }
        } catch (Exception e) {}

        try {
            _offsetFromTrajectory = Numbers.getDouble(detectionParameters.get(OFFSET_FROM_TRAJECTORY_KEY).toString());
        } catch (Exception e) {}

        try {
            _targetDirPath = detectionParameters.get(RESULTS_TARGET_DIR_KEY).toString();
            if( _targetDirPath.isEmpty()){
                _targetDirPath = null;
            }
        } catch (Exception e) {}

        try {
            _extensionDirectory = detectionParameters.get(EXTENSION_DIRECTORY_KEY).toString();
            if( _extensionDirectory.isEmpty()){
                _extensionDirectory = null;
            }
        } catch (Exception e) {}

        try {
            _targetCRS = detectionParameters.get(TARGET_CRS_KEY).toString();
            if( _targetCRS.isEmpty()){
                _targetCRS = null;
            }
        } catch (Exception e) {}

        try {
            _pixelSize = Numbers.getDouble(detectionParameters.get(PIXEL_SIZE_KEY).toString());
        } catch (Exception e) {}

        try {
            // The field's current value goes to Numbers.getInteger as its second argument, whereas
            // the getDouble calls take only the string.
            _pixelPtsMin = Numbers.getInteger(detectionParameters.get(PIXEL_PTS_MIN_KEY).toString(), _pixelPtsMin);
        } catch (Exception e) {}

        try {
            _sliceThickness = Numbers.getDouble(detectionParameters.get(SLICE_THICKNESS_KEY).toString());
        } catch (Exception e) {}

        try {
            _slicePtsMinPixel = Numbers.getInteger(detectionParameters.get(SLICE_PTS_MIN_KEY).toString(), _slicePtsMinPixel);
        } catch (Exception e) {}

        try {
            _groundMargin = Numbers.getDouble(detectionParameters.get(GROUND_MARGIN_KEY).toString());
        } catch (Exception e) {}

        try {
            // The float parse also receives the current value, which is -999.0 after reset.
            _missingSample = Numbers.getFloat(detectionParameters.get(MISSING_SAMPLE_KEY).toString(), _missingSample);
        } catch (Exception e) {}

        try {
            _clearancePixelsMin = Numbers.getInteger(detectionParameters.get(CLEARANCE_PIXELS_MIN_KEY).toString(), _clearancePixelsMin);
        } catch (Exception e) {}

        try {
            _clearanceMax = Numbers.getDouble(detectionParameters.get(CLEARANCE_MAX_KEY).toString());
        } catch (Exception e) {}

        try {
            _linePointDistance = Numbers.getDouble(detectionParameters.get(LINE_POINT_DISTANCE_KEY).toString());
        } catch (Exception e) {}

        try {
            _lineContextRadius = Numbers.getDouble(detectionParameters.get(LINE_CONTEXT_DISTANCE_KEY).toString());
        } catch (Exception e) {}

        try {
            _lineContextClearancePtsMin = Numbers.getInteger(detectionParameters.get(LINE_CONTEXT_CLEARANCE_PTS_MIN_KEY).toString(), _lineContextClearancePtsMin);
        } catch (Exception e) {}

        try {
            // The raw string is passed to ParametersUtils.getClassificationClasses. Without the
            // key, both class arrays stay as they were, which is null after reset.
            classificationInclude = ParametersUtils.getClassificationClasses(detectionParameters.get(CLASSIFICATION_INCLUDE_KEY).toString());
        } catch (Exception e) {}

        try {
            classificationExclude = ParametersUtils.getClassificationClasses(detectionParameters.get(CLASSIFICATION_EXCLUDE_KEY).toString());
        } catch (Exception e) {}

        try {
            // Each of the three output flags passes its current value to Numbers.getBoolean
            // together with the string.
            _printSelectionFiles = Numbers.getBoolean(detectionParameters.get(SAVE_SELECTION_FILES_KEY).toString(), _printSelectionFiles);
        } catch (Exception e) {}

        try {
            _printAttributeFiles = Numbers.getBoolean(detectionParameters.get(SAVE_ATTRIBUTE_FILES_KEY).toString(), _printAttributeFiles);
        } catch (Exception e) {}

        try {
            _printRasterFiles = Numbers.getBoolean(detectionParameters.get(SAVE_OMI_FILES_KEY).toString(), _printRasterFiles);
        } catch (Exception e) {}
    }

    /**
     * Restores the defaults; setDetectionParameters and getDetectionPropertyList both start from
     * these values.
     */
    @Override
    public void reset() {
        _areasPath = null;
        _linesPath = null;
        _groupByMethod = GROUP_BY_METHOD_CLUSTERS;
        _ground_reference = GROUND_REFERENCE_BY_POINTCLOUD;
        _fixedGroundHeight = NULL_GROUND_HEIGHT;
        _trajectoryPath = null;
        _offsetFromTrajectory = 0;
        _targetDirPath = null;
        _extensionDirectory = null;
        _targetCRS = null;
        _pixelSize = 0.30d;
        _pixelPtsMin = 20;
        _omiFillGaps = false;
        _sliceThickness = 0.10d;
        _slicePtsMinPixel = 3;
        _groundMargin = 0.50d;
        // This value marks "no clearance": Pixel.calculateZRoadClearance returns it when no slice
        // is found, and RoadClearanceClassifier writes it when a point has no Z clearance.
        _missingSample = -999.0f;
        _clearancePixelsMin = 5;
        _clearanceMax = 0.0d;
        _linePointDistance = 1.0d;
        _lineContextRadius = 0.3d;
        // Replaces the field initializer of 50, so a freshly built Params reports 100.
        _lineContextClearancePtsMin = 100;
        classificationInclude = null;
        classificationExclude = null;
        _printSelectionFiles = false;
        _printAttributeFiles = false;
        _printRasterFiles = false;
    }

    /**
     * Builds one description per setting in the "clearance" group, each under the "algorithm" or
     * "output" section. The current field value is passed as the default, and a unit is given
     * where one applies. Defaults are read at call time, so a call after setDetectionParameters
     * shows the parsed values instead of the reset defaults.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // Some constructor calls receive one of these arrays. The arrays differ only in which
        // ground references they hold and in a trailing road_clearances entry; this one has all
        // five references plus both the cluster and the areas entries.
        String[] allReferences = new String[]{
                GROUND_REFERENCE_BY_POINTCLOUD,
                GROUND_REFERENCE_BY_POINTCLOUD_AND_TRAJECTORY,
                GROUND_REFERENCE_BY_LINES_OF_INTEREST,
                GROUND_REFERENCE_BY_TRAJECTORY,
                GROUND_REFERENCE_BY_FIXED_HEIGHT,
                "road_clearances.cluster_of_points",
                "road_clearances.areas_of_interest"
        };
        // All five references plus the lines entry. It goes with the three line settings: point
        // distance, context radius and context point minimum.
        String[] linesReferences = new String[]{
                GROUND_REFERENCE_BY_POINTCLOUD,
                GROUND_REFERENCE_BY_POINTCLOUD_AND_TRAJECTORY,
                GROUND_REFERENCE_BY_LINES_OF_INTEREST,
                GROUND_REFERENCE_BY_TRAJECTORY,
                GROUND_REFERENCE_BY_FIXED_HEIGHT,
                "road_clearances.lines_of_interest"
        };
        // Leaves out by_fixed_height; it is passed with the fixed ground height entry.
        String[] noFixedHeightReferences = new String[]{
                GROUND_REFERENCE_BY_POINTCLOUD,
                GROUND_REFERENCE_BY_POINTCLOUD_AND_TRAJECTORY,
                GROUND_REFERENCE_BY_LINES_OF_INTEREST,
                GROUND_REFERENCE_BY_TRAJECTORY
        };
        // Leaves out by_trajectory; it is passed with the offset from trajectory entry.
        String[] noTrajectoryReferences = new String[]{
                GROUND_REFERENCE_BY_POINTCLOUD,
                GROUND_REFERENCE_BY_POINTCLOUD_AND_TRAJECTORY,
                GROUND_REFERENCE_BY_LINES_OF_INTEREST,
                GROUND_REFERENCE_BY_FIXED_HEIGHT
        };
        // All five references plus the cluster entry; it is passed only with the minimum clearance
        // pixel count.
        String[] clusterReferences = new String[]{
                GROUND_REFERENCE_BY_POINTCLOUD,
                GROUND_REFERENCE_BY_POINTCLOUD_AND_TRAJECTORY,
                GROUND_REFERENCE_BY_LINES_OF_INTEREST,
                GROUND_REFERENCE_BY_TRAJECTORY,
                GROUND_REFERENCE_BY_FIXED_HEIGHT,
                "road_clearances.cluster_of_points"
        };
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();

        // The target directory and trajectory entries use the shorter constructor, with no default
        // value, no unit and false as the last argument. The numeric entries pass true there.
        list.add(new DetectionPropertyDefinition("clearance","algorithm", RESULTS_TARGET_DIR_KEY, "9", null, null, false));
        list.add(new DetectionPropertyDefinition("clearance","algorithm", TRAJECTORY_PATH_KEY, "9", null, null, false));
        list.add(new DetectionPropertyDefinition("clearance","algorithm", allReferences, PIXEL_SIZE_KEY, "7", _pixelSize, "m", true));
        list.add(new DetectionPropertyDefinition("clearance","algorithm", allReferences, PIXEL_PTS_MIN_KEY, "4", _pixelPtsMin, "#", true));
        list.add(new DetectionPropertyDefinition("clearance","algorithm", SLICE_THICKNESS_KEY, "7", _sliceThickness, "m", true));
        list.add(new DetectionPropertyDefinition("clearance","algorithm", allReferences, SLICE_PTS_MIN_KEY, "4", _slicePtsMinPixel, "#", true));
        list.add(new DetectionPropertyDefinition("clearance","algorithm", GROUND_MARGIN_KEY, "7", _groundMargin, "m", true));
        // The missing sample value is listed under "output" with the unit "m".
        list.add(new DetectionPropertyDefinition("clearance","output", MISSING_SAMPLE_KEY, "6", _missingSample, "m", true));

        list.add(new DetectionPropertyDefinition("clearance","algorithm", clusterReferences, CLEARANCE_PIXELS_MIN_KEY, "4", _clearancePixelsMin, "#", true));
        list.add(new DetectionPropertyDefinition("clearance","algorithm", noFixedHeightReferences, FIXED_GROUND_HEIGHT_KEY, "7", _fixedGroundHeight, "m", true));
        list.add(new DetectionPropertyDefinition("clearance","algorithm", noTrajectoryReferences, OFFSET_FROM_TRAJECTORY_KEY, "7", _offsetFromTrajectory, "m", true));
        list.add(new DetectionPropertyDefinition("clearance", "algorithm", linesReferences, LINE_POINT_DISTANCE_KEY, "7", _linePointDistance, "m", true));
        list.add(new DetectionPropertyDefinition("clearance", "algorithm", linesReferences, LINE_CONTEXT_DISTANCE_KEY, "7", _lineContextRadius, "m", true));
        list.add(new DetectionPropertyDefinition("clearance", "algorithm", linesReferences, LINE_CONTEXT_CLEARANCE_PTS_MIN_KEY, "4", _lineContextClearancePtsMin, "#", true));

        list.add(new DetectionPropertyDefinition("clearance", "output", SAVE_SELECTION_FILES_KEY, "1", _printSelectionFiles, null, true));
        list.add(new DetectionPropertyDefinition("clearance", "output", SAVE_ATTRIBUTE_FILES_KEY, "1", _printAttributeFiles, null, true));
        list.add(new DetectionPropertyDefinition("clearance", "output", allReferences, SAVE_OMI_FILES_KEY, "1", _printRasterFiles, null, true));

        // This entry gets a null reference array and no unit.
        list.add(new DetectionPropertyDefinition("clearance", "algorithm", null, CLEARANCE_MAX_KEY, "7", _clearanceMax, null, true));

        // A title entry with no field behind it; setDetectionParameters reads no value for it.
        list.add(new DetectionPropertyDefinition("clearance", "algorithm", "detector.classification_classes_title", "9", null, null, true));
        // Both classification entries pass "" as the default instead of the parsed arrays, so the
        // listed default stays "" even after classes were set.
        list.add(new DetectionPropertyDefinition("clearance","algorithm", null, CLASSIFICATION_INCLUDE_KEY, "104", "", null, true, true, null, null));
        list.add(new DetectionPropertyDefinition("clearance","algorithm", null, CLASSIFICATION_EXCLUDE_KEY, "104", "", null, true, true, null, null));

        // toArray fills the pre-sized array and returns it, keeping the order in which entries
        // were added above.
        DetectionPropertyDefinition[] arrayList = new DetectionPropertyDefinition[list.size()];
        return list.toArray(arrayList);
    }

    /**
     * Returns null rather than an empty array, so a caller must test for null before iterating.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        return null;
    }
}
