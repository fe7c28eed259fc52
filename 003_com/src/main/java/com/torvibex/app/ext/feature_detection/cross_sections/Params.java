/*
 * Holds the cross-section detector's settings as protected fields, each paired with a string key
 * constant. The constructor calls reset to load the defaults. setDetectionParameters then
 * overwrites fields from a map keyed by those constants. Each key is read inside its own try
 * block, so a missing key or a failed conversion leaves that field unchanged without affecting the
 * others. getDetectionPropertyList exposes only the algorithm settings, with their current values.
 * HeightFilter.filterByHeight reads _zGap, _clusterPtsMin, _profilePointRadius and _clusterToUse
 * from here.
 */
package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.dem.CreateDEM;
import com.torvibex.app.ext.feature_detection.dem.DEMParams;
import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {
	
	// CrossSections parameters
	protected String _path3DFilePath;
	protected String _targetDir;
	protected String _targetCRS;
	protected String _extensionDir;
	protected String _freeSectionLinePath;
	protected boolean _createSections;
	protected boolean _prepareSections;
	protected boolean _detectProfiles;
	protected boolean _recalculateSlopes;
	/**
	 * A null value means no single section was chosen; setDetectionParameters converts the -1
	 * fallback to null.
	 */
	protected Integer _prepareOneSection;
	protected double _crossSectionHeight;
	protected double _offset;
	protected double _interval;
	protected double _crossSectionThickness;
	/**
	 * This holds one of the WIDTH_OPTION_* values below; it defaults to WIDTH_OPTION_FIXED.
	 */
	protected int _width_option;
	protected double _widthFixed;
	protected double _widthLeft;
	protected double _widthRight;
	protected String _widthObjectFilepath;
	protected double _profilePointInterval;
	/**
	 * Besides its role as a property, HeightFilter uses this as the width of its bins along the
	 * plane X axis.
	 */
	protected double _profilePointRadius;
	protected int _valueOfInterest;
	protected boolean _fitLines;
	protected double _distPtsLineMax;

	protected boolean _filterByTime;
	/**
	 * The property list gives its unit as seconds.
	 */
	protected double _timeGap;
	protected boolean _filterByHeight;
	/**
	 * In HeightFilter, a bin whose Y span is at most this value counts as full. Two neighbouring
	 * points (sorted by Y) that are at least this far apart split the bin into clusters.
	 */
	protected double _zGap;
	/**
	 * HeightFilter keeps a cluster only when its last index minus its first index exceeds this
	 * value. A bin with no gaps is full only when its point count exceeds it.
	 */
	protected int _clusterPtsMin;
	/**
	 * This should match HeightFilter.BOTTOM_CLUSTER or TOP_CLUSTER; those choose the lowest or
	 * highest kept cluster in each bin.
	 */
	protected int _clusterToUse;
	
	protected double _pixelSize;
	protected boolean _updateSelection;
	/**
	 * These two fields are not in the property list; they are set only from the map, parsed by
	 * ParametersUtils.
	 */
	protected Integer[] _classificationInclude;
	protected Integer[] _classificationExclude;

    protected static String PATH_FILEPATH = "detector.trajectory_path";

    protected static String TARGET_DIR = "detectedFeatures.results_target_dirpath";

    protected static String TARGET_CRS = "detector.results_target_crs";

    protected static String EXTENSION_DIR = "detector.extension_directory";

    protected static String FREE_SECTION_LINE_PATH = "detector.lines_path";

    protected static String CREATE_SECTIONS = "cross_sections_detector.create_sections";

    protected static String PREPARE_SECTIONS = "cross_sections_detector.prepare_sections";

    protected static String DETECT_PROFILES = "cross_sections_detector.detect_profiles";

    protected static String RECALCULATE_SLOPES = "cross_sections_detector.recalculate_slopes";

    protected static String PREPARE_ONE_SECTION = "cross_sections_detector.prepare_one_section";

    protected static String CROSS_SECTION_HEIGHT = "cross_sections_detector.section_height";

    protected static String OFFSET = "cross_sections_detector.offset";

    protected static String INTERVAL = "cross_sections_detector.interval";

    protected static String THICKNESS = "cross_sections_detector.thickness";

    protected static String WIDTH_OPTION = "cross_sections_detector.width_option";

    /**
     * These are the allowed values for _width_option.
     */
    protected static int WIDTH_OPTION_FIXED = 0;
    protected static int WIDTH_OPTION_LEFT_RIGHT_OFFSET = 1;
    protected static int WIDTH_OPTION_2_LINES = 2;
    protected static int WIDTH_OPTION_AREA = 3;

    protected static String WIDTH_FIXED = "cross_sections_detector.width_fixed";

    protected static String WIDTH_LEFT = "cross_sections_detector.width_left";

    protected static String WIDTH_RIGHT = "cross_sections_detector.width_right";

    protected static String WIDTH_OBJECT_FILEPATH = "cross_sections_detector.width_object_filepath";

    protected static String PROFILE_POINT_INTERVAL = "cross_sections_detector.profile_point_interval";

    protected static String PROFILE_POINT_RADIUS = "cross_sections_detector.profile_point_radius";

    protected static String VALUE_OF_INTEREST = "cross_sections_detector.value_of_interest";

    protected static String FIT_LINES = "cross_sections_detector.profile_fit_lines";

    protected static String DIST_PTS_TO_LINE_MAX = "cross_sections_detector.dist_pts_to_line_max";

    protected static String FILTER_BY_TIME = "cross_sections.filter_by_time";

    protected static String TIME_GAP = "cross_sections.time_gap";

    protected static String FILTER_BY_HEIGHT = "cross_sections.filter_by_height";

    protected static String Z_GAP = "cross_sections.z_gap";

    protected static String CLUSTER_PTS_MIN = "cross_sections.cluster_pts_min";

    protected static String CLUSTER_TO_USE = "cross_sections.cluster_to_use";

    protected static String POINTCLOUD_PIXEL_SIZE = "detector.pointcloud_pixel_size";

    protected static String UPDATE_SELECTION = "cross_sections.update_selection";

    protected static String POINTCLOUD_CLASSIFICATION_INCLUDE = "detector.classification_classes_include";

    protected static String POINTCLOUD_CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";

    public Params() {
        reset();
	}

    /**
     * This returns null rather than an empty array.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction(){
        return null;
    }


    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
	    // Paths, CRS, section geometry and classification fields are left out here; they are set
	    // only through setDetectionParameters.
	    List<DetectionPropertyDefinition> properties = new ArrayList<>();

        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, PROFILE_POINT_INTERVAL, "7", _profilePointInterval, "m", true, false, null, null));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, PROFILE_POINT_RADIUS, "7", _profilePointRadius, "m", true, false, null, null));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, VALUE_OF_INTEREST, "10", _valueOfInterest, null, true, false, DEMParams.getValuesOfInterest(), null));
        // FIT_LINES, FILTER_BY_TIME and FILTER_BY_HEIGHT each pass the keys of their related
        // settings as the last argument.
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, FIT_LINES, "1", _fitLines, null, true, false, null, new String[] {DIST_PTS_TO_LINE_MAX}));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, DIST_PTS_TO_LINE_MAX, "7", _distPtsLineMax, "m", true, true, null, null));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, FILTER_BY_TIME, "1", _filterByTime, null, true, false, null, new String[] {TIME_GAP}));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, TIME_GAP, "7", _timeGap, "sec", true, true, null, null));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, FILTER_BY_HEIGHT, "1", _filterByHeight, null, true, false, null, new String[] {Z_GAP, CLUSTER_PTS_MIN, CLUSTER_TO_USE}));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, Z_GAP, "7", _zGap, "m", true, true, null, null));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, CLUSTER_PTS_MIN, "4", _clusterPtsMin, "#", true, true, null, null));
        // The choice values come straight from the HeightFilter constants, so the stored integer
        // is the same one filterByHeight compares against.
        List<ItemHolder> clusterToUseList = new ArrayList<>();
        clusterToUseList.add(new ItemHolder(HeightFilter.BOTTOM_CLUSTER, "Bottom"));
        clusterToUseList.add(new ItemHolder(HeightFilter.TOP_CLUSTER, "Top"));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, CLUSTER_TO_USE, "10", _clusterToUse, null, true, true, clusterToUseList, null));
        // This is the only entry built with the shorter constructor, which has no null leading
        // key.
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", POINTCLOUD_PIXEL_SIZE, "7", _pixelSize, "m", true));
        properties.add(new DetectionPropertyDefinition("automated", "algorithm", null, UPDATE_SELECTION, "1", _updateSelection, null, true, false, null, null));

		return properties.toArray(new DetectionPropertyDefinition[properties.size()]);
	}

    @Override
    public void setDetectionParameters(Map<String, Object> parameters) {
	    // If a key is missing, get returns null and toString throws. The empty catch then keeps
	    // the field's current value.
	    try{_path3DFilePath = parameters.get(PATH_FILEPATH).toString();}catch(Exception e){}
	    try{_targetDir = parameters.get(TARGET_DIR).toString();}catch(Exception e){}
        try{_targetCRS = parameters.get(TARGET_CRS).toString();}catch(Exception e){}
        try{_extensionDir = parameters.get(EXTENSION_DIR).toString();}catch(Exception e){}
        try {
            _freeSectionLinePath = parameters.get(FREE_SECTION_LINE_PATH).toString();
            // An empty path is stored as null, so it looks the same as an absent one.
            if(_freeSectionLinePath.isEmpty()) {
                _freeSectionLinePath = null;
            }
        } catch (Exception e) {}
        // For boolean keys, the current value is passed as the fallback, so a value that cannot be
        // read keeps the earlier setting.
        try {_createSections = Numbers.getBoolean(parameters.get(CREATE_SECTIONS).toString(), _createSections);} catch (Exception e) {}
        try {_prepareSections = Numbers.getBoolean(parameters.get(PREPARE_SECTIONS).toString(), _prepareSections);} catch (Exception e) {}
        try {_detectProfiles = Numbers.getBoolean(parameters.get(DETECT_PROFILES).toString(), _detectProfiles);} catch (Exception e) {}
        try {_recalculateSlopes = Numbers.getBoolean(parameters.get(RECALCULATE_SLOPES).toString(), _recalculateSlopes);} catch (Exception e) {}
        try {
            // The -1 fallback works as a "none" marker. An explicit -1 in the map also ends up as
            // null.
            _prepareOneSection = Numbers.getInteger(parameters.get(PREPARE_ONE_SECTION).toString(), -1);
            if(_prepareOneSection == -1) {
                _prepareOneSection = null;
            }
        } catch (Exception e) {}
        // For double keys there is no fallback argument; if the conversion throws, the catch keeps
        // the earlier value.
        try {_crossSectionHeight = Numbers.getDouble(parameters.get(CROSS_SECTION_HEIGHT).toString());} catch (Exception e) {}
        try {_offset = Numbers.getDouble(parameters.get(OFFSET).toString());} catch (Exception e) {}
        try {_interval = Numbers.getDouble(parameters.get(INTERVAL).toString());} catch (Exception e) {}
        try {_crossSectionThickness = Numbers.getDouble(parameters.get(THICKNESS).toString());} catch (Exception e) {}
        // Integer keys pass the current value as their fallback, like the boolean keys.
        try {_width_option = Numbers.getInteger(parameters.get(WIDTH_OPTION).toString(), _width_option);} catch (Exception e) {}
        try {_widthFixed = Numbers.getDouble(parameters.get(WIDTH_FIXED).toString());} catch (Exception e) {}
        try {_widthLeft = Numbers.getDouble(parameters.get(WIDTH_LEFT).toString());} catch (Exception e) {}
        try {_widthRight = Numbers.getDouble(parameters.get(WIDTH_RIGHT).toString());} catch (Exception e) {}
        try {_widthObjectFilepath = parameters.get(WIDTH_OBJECT_FILEPATH).toString();} catch (Exception e) {}
        try {_profilePointInterval = Numbers.getDouble(parameters.get(PROFILE_POINT_INTERVAL).toString());} catch (Exception e) {}
        try {_profilePointRadius = Numbers.getDouble(parameters.get(PROFILE_POINT_RADIUS).toString());} catch (Exception e) {}
        try {_valueOfInterest = Numbers.getInteger(parameters.get(VALUE_OF_INTEREST).toString(), _valueOfInterest);} catch (Exception e) {}
        try {_fitLines = Numbers.getBoolean(parameters.get(FIT_LINES).toString(), _fitLines);} catch (Exception e) {}
        try {_distPtsLineMax = Numbers.getDouble(parameters.get(DIST_PTS_TO_LINE_MAX).toString());} catch (Exception e) {}
        try {_filterByTime = Numbers.getBoolean(parameters.get(FILTER_BY_TIME).toString(), _filterByTime);} catch (Exception e) {}
        try {_timeGap = Numbers.getDouble(parameters.get(TIME_GAP).toString());} catch (Exception e) {}
        try {_filterByHeight = Numbers.getBoolean(parameters.get(FILTER_BY_HEIGHT).toString(), _filterByHeight);} catch (Exception e) {}
        try {_zGap = Numbers.getDouble(parameters.get(Z_GAP).toString());} catch (Exception e) {}
        try {_clusterPtsMin = Numbers.getInteger(parameters.get(CLUSTER_PTS_MIN).toString(), _clusterPtsMin);} catch (Exception e) {}
        try {_clusterToUse = Numbers.getInteger(parameters.get(CLUSTER_TO_USE).toString(), _clusterToUse);} catch (Exception e) {}
        try {_pixelSize = Numbers.getDouble(parameters.get(POINTCLOUD_PIXEL_SIZE).toString());} catch (Exception e) {}
        try {_updateSelection = Numbers.getBoolean(parameters.get(UPDATE_SELECTION).toString(), _updateSelection);} catch (Exception e) {}
        // Both classification lists start null in reset and change only when their keys parse.
        try {_classificationInclude = ParametersUtils.getClassificationClasses(parameters.get(POINTCLOUD_CLASSIFICATION_INCLUDE).toString());} catch (Exception e) {}
        try {_classificationExclude = ParametersUtils.getClassificationClasses(parameters.get(POINTCLOUD_CLASSIFICATION_EXCLUDE).toString());} catch (Exception e) {}
    }

    @Override
	public void reset(){
		_path3DFilePath = null;
		_targetDir = null;
		_targetCRS = null;
		_extensionDir = null;
		_freeSectionLinePath = null;
		// By default, only section creation is on; the preparation, detection and slope steps
		// start off.
		_createSections = true;
		_prepareSections = false;
		_detectProfiles = false;
		_recalculateSlopes = false;
		_prepareOneSection = null;
		_crossSectionHeight = 1.0;
		_offset = 0;
		_interval = 10.0;
		_crossSectionThickness = 0.5;
		_width_option = WIDTH_OPTION_FIXED;
		_widthFixed = 10.0;
		// The default left and right widths add up to the default fixed width, 5 + 5 = 10.
		_widthLeft = 5.0;
		_widthRight = 5.0;
		_widthObjectFilepath = null;
		_profilePointInterval = 1.0;
		// This is also the HeightFilter bin width: a plane X span of 2.0 gives 20 bins of 0.1.
		_profilePointRadius = 0.1;
		_valueOfInterest = CreateDEM.VALUE_OF_INTEREST_AVERAGE;
		_fitLines = false;
		_distPtsLineMax = 0.01;
		// Both filters start off. Their gap and cluster settings below only take effect once a
		// filter is enabled.
		_filterByTime = false;
		_timeGap = 5.0;
		_filterByHeight = false;
		// With zGap 0.1 and clusterPtsMin 3, a bin is split at any Y step of at least 0.1. A
		// cluster then needs an index span above 3, so at least 5 points. A bin with no gaps needs
		// at least 4 points to count as full.
		_zGap = 0.1;
		_clusterPtsMin = 3;
		_clusterToUse = HeightFilter.BOTTOM_CLUSTER;
		// The pixel size starts at 0.0, which is the value shown in the property list until the
		// map sets it.
		_pixelSize = 0.0;
		_updateSelection = false;
		_classificationInclude = null;
		_classificationExclude = null;
	}

}
