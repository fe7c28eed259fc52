/*
 * Holds the settings for turning 2D image segmentations into point-cloud selections. reset fills
 * in defaults, setDetectionParameters overwrites them from a key/value map, and
 * getDetectionPropertyList reports the editable subset with the current values. Each field has a
 * matching static key string, and the map must use those exact strings. Parsing is per key and
 * forgiving: a missing or unparsable entry throws inside its own try block, the exception is
 * swallowed, and that field keeps its previous value while later keys are still read.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.detector.model.ImageSegmentation;
import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {

    /*Variables*/
    protected String _targetDirPath;
    /**
     * Together with _targetDirPath above, these hold either null or a non-empty string, because
     * setDetectionParameters turns an empty value into null.
     */
    protected String _targetCRS;
    protected String _extensionDir;
    /**
     * Cast straight from the parameter map, and null after reset.
     */
    protected ImageSegmentation[] _imageSegmentations;
    /**
     * Read from the map with an unchecked cast, and null on a fresh instance until a map supplies
     * it.
     */
    protected ArrayList<SegmentationConfigObject> _imageSegmentationConfigObjects;

    /**
     * Stays 0.0 unless the map has PIXEL_SIZE and Numbers.getDouble accepts its text.
     */
    protected double _pixelSize;
    /**
     * Both classification arrays come from ParametersUtils.getClassificationClasses applied to the
     * map value's text, and are null until given.
     */
    protected Integer[] _classificationInclude;
    protected Integer[] _classificationExclude;

    protected double _maxSearchDistance;
    /**
     * Holds the trimmed, non-empty pieces of the comma list under CLASSES_OF_INTEREST, or null
     * when that list is empty.
     */
    protected String[] _classesOfInterest;
    protected double _objectThickness;
    protected double _lineOfSightRadius;

    protected boolean _getClusters;
    protected double _clusterDistance;
    protected int _clusterPtsMin;
    protected boolean _filterClustersNotOnTheGround;
    protected double _distanceToGroundMax;

    protected boolean _getGroundOutline;
    protected boolean _get3DOutline;
    protected double _outlineStep;

    protected boolean _fitRectangle;

    /*Parameter keys*/
    protected static String TARGET_DIR_PATH = "detectedFeatures.results_target_dirpath";
    /**
     * Keys are matched exactly against the map; they are static but not final, and the detector's
     * main methods in this package use them to build maps.
     */
    protected static String TARGET_CRS = "detector.results_target_crs";
    protected static String EXTENSION_DIR = "detector.extension_directory";
    protected static String IMAGE_SEGMENTATIONS = "detector.image_segmentations";
    protected static String IMAGE_SEGMENTATIONS_CONFIG = "detector.image_segmentations_config_objects";
    protected static String PIXEL_SIZE = "detector.pointcloud_pixel_size";
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";

    protected static String MAX_SEARCH_DISTANCE = "pointcloud_from_segmentation2d.max_search_distance";
    protected static String CLASSES_OF_INTEREST = "pointcloud_from_segmentation2d.classes_of_interest";
    protected static String OBJECT_THICKNESS = "pointcloud_from_segmentation2d.object_thickness";
    protected static String LINE_OF_SIGHT_RADIUS = "pointcloud_from_segmentation2d.line_of_sight_radius";

    protected static String GET_CLUSTERS = "pointcloud_from_segmentation2d.get_clusters";
    protected static String CLUSTER_DISTANCE = "pointcloud_from_segmentation2d.cluster_distance";
    protected static String CLUSTER_PTS_MIN = "pointcloud_from_segmentation2d.cluster_pts_min";
    protected static String CLUSTER_FILTER_NOT_ON_GROUND = "pointcloud_from_segmentation2d.cluster_filter_not_on_ground";
    protected static String CLUSTER_DIST_TO_GROUND_MAX = "pointcloud_from_segmentation2d.cluster_dist_to_ground_max";

    protected static String GET_GROUND_OUTLINE = "pointcloud_from_segmentation2d.get_ground_outline";
    protected static String GET_3D_OUTLINE = "pointcloud_from_segmentation2d.get_3d_outline";
    protected static String OUTLINE_STEP = "pointcloud_from_segmentation2d.outline_step";

    protected static String FIT_RECTANGLE = "pointcloud_from_segmentation2d.fit_rectangle";

    /**
     * Calling reset here gives a new instance every default, so setDetectionParameters only has to
     * overwrite what the map supplies.
     */
    public Params() {
        reset();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // Returns null rather than an array; the detector forwards this from
        // getDetectionPropertyListPreferencePanel, so that method's callers get null too.
        return null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {

        // Builds the list in display order: algorithm settings first, then a classification title
        // and the include/exclude lists. The values are the current fields, so calling this after
        // setDetectionParameters reports the parsed settings rather than the defaults.
        List<DetectionPropertyDefinition> propertyDefinitions = new ArrayList<>();

        // algorithm specific properties
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                MAX_SEARCH_DISTANCE, "7", _maxSearchDistance, "m", true, false, null, null));
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                CLASSES_OF_INTEREST, "104", _classesOfInterest, null, true, false, null, null));

        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                OBJECT_THICKNESS, "7", _objectThickness, "m", true, false, null, null));
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                LINE_OF_SIGHT_RADIUS, "7", _lineOfSightRadius, "m", true, false, null, null));

        // The trailing key array names the eight settings added right after it; each of those
        // passes true in the argument position where the top-level entries pass false.
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                GET_CLUSTERS, "1", _getClusters, null, true, false, null,
                new String[]{CLUSTER_DISTANCE, CLUSTER_PTS_MIN, CLUSTER_FILTER_NOT_ON_GROUND, CLUSTER_DIST_TO_GROUND_MAX, GET_GROUND_OUTLINE, GET_3D_OUTLINE, OUTLINE_STEP, FIT_RECTANGLE}));
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                CLUSTER_DISTANCE, "7", _clusterDistance, "m", true, true, null, null));
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                CLUSTER_PTS_MIN, "4", _clusterPtsMin, "m", true, true, null, null));
        // This boolean nests one level further: it names CLUSTER_DIST_TO_GROUND_MAX as its own
        // dependent key while itself being one of GET_CLUSTERS's dependents.
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                CLUSTER_FILTER_NOT_ON_GROUND, "1", _filterClustersNotOnTheGround, "m", true, true, null,
                new String[]{CLUSTER_DIST_TO_GROUND_MAX}));
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                CLUSTER_DIST_TO_GROUND_MAX, "7", _distanceToGroundMax, "m", true, true, null, null));
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                GET_GROUND_OUTLINE, "1", _getGroundOutline, null, true, true, null, null));
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                GET_3D_OUTLINE, "1", _get3DOutline, null, true, true, null, null));
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                OUTLINE_STEP, "7", _outlineStep, "m", true, true, null, null));
        propertyDefinitions.add(new DetectionPropertyDefinition("automated", "algorithm", null,
                FIT_RECTANGLE, "1", _fitRectangle, null, true, true, null, null));

        // Uses the shorter constructor with a title string instead of a parameter key, and carries
        // no field value.
        propertyDefinitions.add(new DetectionPropertyDefinition("semi_automated", "algorithm", "detector.classification_classes_title", "9", null, null, true));

        // The include and exclude lists are offered with an empty string as value, not the parsed
        // _classificationInclude/_classificationExclude arrays.
        propertyDefinitions.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                CLASSIFICATION_INCLUDE, "104", "", null, true, true, null, null));
        propertyDefinitions.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                CLASSIFICATION_EXCLUDE, "104", "", null, true, true, null, null));

        return propertyDefinitions.toArray(new DetectionPropertyDefinition[propertyDefinitions.size()]);
    }

    @Override
    public void setDetectionParameters(Map<String, Object> detectionParameters) {

        // Each key is read in its own try block. A missing key makes get return null, toString
        // then throws NullPointerException, and the catch leaves the field as it was. For example,
        // a map holding only LINE_OF_SIGHT_RADIUS=0.02 changes that one field and keeps
        // _maxSearchDistance at 10.0.
        try {
            _targetDirPath = detectionParameters.get(TARGET_DIR_PATH).toString();
            // An empty string becomes null, so code downstream has a single "not set" value to
            // test.
            if (_targetDirPath.isEmpty()) _targetDirPath = null;
        } catch (Exception exception) {
        }

        try {
            _targetCRS = detectionParameters.get(TARGET_CRS).toString();
            if (_targetCRS.isEmpty()) _targetCRS = null;
        } catch (Exception exception) {
        }

        try {
            _extensionDir = detectionParameters.get(EXTENSION_DIR).toString();
            if (_extensionDir.isEmpty()) _extensionDir = null;
        } catch (Exception exception) {
        }

        try {
            // A value of the wrong type throws ClassCastException and is swallowed like a missing
            // key. A missing key, by contrast, stores null, because casting null succeeds.
            _imageSegmentations = (ImageSegmentation[]) detectionParameters.get(IMAGE_SEGMENTATIONS);
        } catch (Exception exception) {
        }

        try {
            // Unchecked cast: because of erasure only the outer ArrayList type is checked here, so
            // elements of another type fail only where they are used.
            _imageSegmentationConfigObjects = (ArrayList<SegmentationConfigObject>) detectionParameters.get(IMAGE_SEGMENTATIONS_CONFIG);
        } catch (Exception exception) {
        }

        try {
            // Values pass through toString, so either a String or a boxed number works. The Double
            // 0.02 that main puts for the radius arrives here as "0.02".
            _pixelSize = Numbers.getDouble(detectionParameters.get(PIXEL_SIZE).toString());
        } catch (Exception exception) {
        }

        try {
            _classificationInclude = ParametersUtils.getClassificationClasses(detectionParameters.get(CLASSIFICATION_INCLUDE).toString());
        } catch (Exception exception) {
        }

        try {
            _classificationExclude = ParametersUtils.getClassificationClasses(detectionParameters.get(CLASSIFICATION_EXCLUDE).toString());
        } catch (Exception exception) {
        }

        try {
            _maxSearchDistance = Numbers.getDouble(detectionParameters.get(MAX_SEARCH_DISTANCE).toString());
        } catch (Exception exception) {
        }

        try {
            // Splits on commas, trims each piece and drops empty ones, so "15, ,7 " gives
            // ["15","7"]. An empty value stores null over any earlier list, while a missing key
            // throws before the assignment and keeps the old one.
            String[] classesOfInterest = null;
            String paramClassesOfInterest = detectionParameters.get(CLASSES_OF_INTEREST).toString();
            if (paramClassesOfInterest != null && !paramClassesOfInterest.isEmpty()) {
                String[] splitArray = paramClassesOfInterest.split(",");
                List<String> list = new ArrayList<>();
                for (String part : splitArray) {
                    part = part.trim();
                    if (part != null && !part.isEmpty()) {
                        list.add(part);
                    }
                }
                classesOfInterest = list.toArray(new String[list.size()]);
            }
            _classesOfInterest = classesOfInterest;
        } catch (Exception exception) {
        }

        try {
            _objectThickness = Numbers.getDouble(detectionParameters.get(OBJECT_THICKNESS).toString());
        } catch (Exception exception) {
        }

        try {
            _lineOfSightRadius = Numbers.getDouble(detectionParameters.get(LINE_OF_SIGHT_RADIUS).toString());
        } catch (Exception exception) {
        }

        try {
            // Unlike the double fields, the boolean and integer helpers also receive the field's
            // current value; a Boolean true in the map is read from its text "true".
            _getClusters = Numbers.getBoolean(detectionParameters.get(GET_CLUSTERS).toString(), _getClusters);
        } catch (Exception exception) {
        }

        try {
            _clusterDistance = Numbers.getDouble(detectionParameters.get(CLUSTER_DISTANCE).toString());
        } catch (Exception exception) {
        }

        try {
            // The current count, 30 after reset, is passed along with the map text.
            _clusterPtsMin = Numbers.getInteger(detectionParameters.get(CLUSTER_PTS_MIN).toString(), _clusterPtsMin);
        } catch (Exception exception) {
        }

        try {
            _filterClustersNotOnTheGround = Numbers.getBoolean(detectionParameters.get(CLUSTER_FILTER_NOT_ON_GROUND).toString(), _filterClustersNotOnTheGround);
        } catch (Exception exception) {
        }

        try {
            _distanceToGroundMax = Numbers.getDouble(detectionParameters.get(CLUSTER_DIST_TO_GROUND_MAX).toString());
        } catch (Exception exception) {
        }

        try {
            _getGroundOutline = Numbers.getBoolean(detectionParameters.get(GET_GROUND_OUTLINE).toString(), _getGroundOutline);
        } catch (Exception exception) {
        }

        try {
            _get3DOutline = Numbers.getBoolean(detectionParameters.get(GET_3D_OUTLINE).toString(), _get3DOutline);
        } catch (Exception exception) {
        }

        try {
            _outlineStep = Numbers.getDouble(detectionParameters.get(OUTLINE_STEP).toString());
        } catch (Exception exception) {
        }

        try {
            _fitRectangle = Numbers.getBoolean(detectionParameters.get(FIT_RECTANGLE).toString(), _fitRectangle);
        } catch (Exception exception) {
        }
    }

    /**
     * Sets null for the inputs the caller must supply and fixed defaults for the tuning values;
     * the constructor and nothing else here calls it.
     */
    @Override
    public void reset() {

        _targetDirPath = null;
        _targetCRS = null;
        _extensionDir = null;
        _imageSegmentations = null;

        _pixelSize = 0.0;
        _classificationInclude = null;
        _classificationExclude = null;

        // These lengths carry the "m" unit in getDetectionPropertyList.
        _maxSearchDistance = 10.0;
        _classesOfInterest = null;
        _objectThickness = 0.1;
        _lineOfSightRadius = 0.1;

        // By default clustering and both outlines are on, while ground filtering and rectangle
        // fitting are off.
        _getClusters = true;
        _clusterDistance = 0.2;
        _clusterPtsMin = 30;
        _filterClustersNotOnTheGround = false;
        _distanceToGroundMax = 0.5;

        _getGroundOutline = true;
        _get3DOutline = true;
        _outlineStep = 0.2;

        _fitRectangle = false;
    }


}
