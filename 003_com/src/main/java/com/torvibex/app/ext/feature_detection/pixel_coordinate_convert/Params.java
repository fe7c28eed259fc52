/*
 * Holds the settings for turning pixel-space image annotations into coordinates, and reset gives
 * them their defaults when the constructor runs. getDetectionPropertyList describes the settings
 * as property definitions, most carrying the field's current value, so it shows the defaults
 * before setDetectionParameters runs and the supplied values after. setDetectionParameters reads a
 * key-to-value map, one key per field, and leaves a field as it was when its key is missing or its
 * conversion throws. Both methods use the key strings from ParamsDefinition, so a listed entry and
 * the map value for it share one name.
 */
package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.detector.model.ImageAnnotation;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class to store the parameters for converting pixel annotations to coordinates.
 */
public class Params implements Parameters {

    //from pipeline (not end-user parameters)
    protected String _targetDirPath;
    protected String _targetCRS;
    /**
     * Read from the map in setDetectionParameters but not reported by getDetectionPropertyList.
     */
    protected String _extensionDir;
    protected int _targetSpatialType;
    /**
     * Holds the map value by reference, because a cast makes no copy; a value that is not an
     * ImageAnnotation array fails the cast and the previous array stays.
     */
    protected ImageAnnotation[] _imageAnnotations;

    // -- Generic parameters
    protected double _searchSliceThickness;

    // -- Coordinate search parameters
    protected double _clusterSize;
    protected int _clusterPtsMin;
    protected double _searchRadiusBoxFromCoordinate;
    protected double _searchDistMax;

    // -- Box3D parameters
    protected double _groundMargin;
    protected double _voxelSize;
    protected int _voxelPtsMin;
    protected boolean _matchObjectToBoundsSize;

    protected boolean _getClusterSelection;
    protected boolean _getClusterPoints;

    /**
     * Parsed from the include and exclude map entries; both stay null after reset until a value is
     * parsed.
     */
    protected Integer[] classificationInclude, classificationExclude;


    /**
     * Calling reset here assigns every field, so the object has its defaults before any map is
     * applied or any definitions are listed.
     */
    public Params() {
        reset();
    }

    /**
     * Supplies no measure-function definitions; callers get null rather than an empty array.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        return null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        List<DetectionPropertyDefinition> params = new ArrayList<>();
        // The four mode names are passed, as string arrays, to the end-user entries tied to
        // particular modes; the pipeline entries and the generic search entries are built without
        // such an array.
        String param,
            _POINT_FROM_PIXEL_POINT = "point_from_pixel_point",
            _POINT_FROM_PIXEL_BOUNDS = "point_from_pixel_bounds",
            _BOX_FROM_PIXEL_POINT = "box_from_pixel_point",
            _BOX_FROM_PIXEL_BOUNDS = "box_from_pixel_bounds";

        // -- pipeline (not end-user parameters)
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                ParamsDefinition.TARGET_DIR_PATH, "9",
                _targetDirPath,
                null, false));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                ParamsDefinition.TARGET_CRS, "9",
                _targetCRS,
                null, false));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                ParamsDefinition.TARGET_SPATIAL_TYPE, "4",
                _targetSpatialType,
                null, false));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                ParamsDefinition.IMAGE_ANNOTATIONS, "ImageAnnotation",
                _imageAnnotations,
                null, false));

        // -- end-user parameters
        // -- Generic
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                ParamsDefinition.SEARCH_SLICE_THICKNESS, "7",
                _searchSliceThickness,
                "m", true));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                ParamsDefinition.SEARCH_DIST_MAX, "7",
                _searchDistMax,
                "m", true));

        // -- Cluster, shared
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                new String[]{_POINT_FROM_PIXEL_BOUNDS, _BOX_FROM_PIXEL_POINT, _BOX_FROM_PIXEL_BOUNDS},
                ParamsDefinition.CLUSTER_SIZE, "7",
                _clusterSize,
                "m", true));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                new String[]{_POINT_FROM_PIXEL_BOUNDS, _BOX_FROM_PIXEL_POINT, _BOX_FROM_PIXEL_BOUNDS},
                ParamsDefinition.CLUSTER_PTS_MIN, "4",
                _clusterPtsMin,
                "#", true));

        // -- Coordinate search parameters
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                new String[]{_POINT_FROM_PIXEL_POINT, _POINT_FROM_PIXEL_BOUNDS, _BOX_FROM_PIXEL_BOUNDS},
                ParamsDefinition.SEARCH_RADIUS, "7",
                _searchRadiusBoxFromCoordinate,
                "m", true));

        // -- Box3D parameters
        param = _POINT_FROM_PIXEL_POINT;
        // Here param is the point-from-pixel-point name, so the next three entries apply to that
        // mode alone, while the bounds-matching entry also names box-from-pixel-point; these use
        // the longer constructor with trailing false, null and null arguments.
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                new String[]{param},
                ParamsDefinition.GROUND_MARGIN, "7",
                _groundMargin,
                "m", true, false,
                null, null));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                new String[]{param},
                ParamsDefinition.VOXEL_SIZE, "7",
                _voxelSize,
                "m", true, false,
                null, null));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                new String[]{param},
                ParamsDefinition.VOXEL_PTS_MIN, "4",
                _voxelPtsMin,
                "#", true, false,
                null, null));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                new String[]{param, _BOX_FROM_PIXEL_POINT},
                ParamsDefinition.MATCH_OBJECT_TO_BOUNDS_SIZE, "1",
                _matchObjectToBoundsSize,
                null, true, false,
                null, null));
        // The cluster-selection entry is always listed, with Utils.systemDebug() as its last
        // argument, while the cluster-points entry is added only when that call returns true.
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                ParamsDefinition.GET_CLUSTER_SELECTION, "1",
                _getClusterSelection,
                null, (Utils.systemDebug()? true: false)));
        if (Utils.systemDebug()) {
            params.add(new DetectionPropertyDefinition("automated",
                    "algorithm",
                    ParamsDefinition.GET_CLUSTER_POINTS, "1",
                    _getClusterPoints,
                    null, (Utils.systemDebug() ? true : false)));
        }
        // A title entry with a null value, then include and exclude entries whose value is an
        // empty string rather than the parsed class arrays.
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                "detector.classification_classes_title", "9",
                null,
                null, true));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                null, "detector.classification_classes_include", "104",
                "", null,true, true,
                null, null));
        params.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                null, "detector.classification_classes_exclude", "104",
                "", null,true, true,
                null, null));

        // List order is kept, so the definitions come out in the order added above.
        return params.toArray(new DetectionPropertyDefinition[params.size()]);
    }

    /**
     * Each key is read in its own try block: a missing key makes get return null and toString
     * throw, which is caught. A conversion that throws is caught the same way. Only that field is
     * skipped and keeps its earlier value, while the other keys are still read.
     */
    @Override
    public void setDetectionParameters(Map<String, Object> parameters) {

        try {
            _targetDirPath = parameters.get(ParamsDefinition.TARGET_DIR_PATH).toString();
        } catch (Exception e) {  }

        try {
            _targetCRS = parameters.get(ParamsDefinition.TARGET_CRS).toString();
        } catch (Exception e) {  }

        try {
            _extensionDir = parameters.get(ParamsDefinition.EXTENSION_DIR).toString();
        } catch (Exception e) {  }

        try {
            // The integer and boolean conversions pass the field's current value as a second
            // argument to Numbers, while the double conversions pass no such value.
            _targetSpatialType = Numbers.getInteger(parameters.get(ParamsDefinition.TARGET_SPATIAL_TYPE).toString(), _targetSpatialType);
        } catch (Exception e) {  }

        try {
            _imageAnnotations = (ImageAnnotation[])parameters.get(ParamsDefinition.IMAGE_ANNOTATIONS);
        } catch (Exception e) {  }

        try {
            // With no fallback argument, a bad double leaves the old value only if getDouble
            // throws.
            _searchSliceThickness = Numbers.getDouble(parameters.get(ParamsDefinition.SEARCH_SLICE_THICKNESS).toString());
        } catch (Exception e) {  }

        try {
            _clusterSize = Numbers.getDouble(parameters.get(ParamsDefinition.CLUSTER_SIZE).toString());
        } catch (Exception e) {  }

        try {
            _clusterPtsMin = Numbers.getInteger(parameters.get(ParamsDefinition.CLUSTER_PTS_MIN).toString(), _clusterPtsMin);
        } catch (Exception e) {  }

        try {
            _searchRadiusBoxFromCoordinate = Numbers.getDouble(parameters.get(ParamsDefinition.SEARCH_RADIUS).toString());
        } catch (Exception e) {  }

        try {
            _searchDistMax = Numbers.getDouble(parameters.get(ParamsDefinition.SEARCH_DIST_MAX).toString());
        } catch (Exception e) {  }

        try {
            _groundMargin = Numbers.getDouble(parameters.get(ParamsDefinition.GROUND_MARGIN).toString());
        } catch (Exception e) {  }

        try {
            _voxelSize = Numbers.getDouble(parameters.get(ParamsDefinition.VOXEL_SIZE).toString());
        } catch (Exception e) {  }

        try {
            _voxelPtsMin = Numbers.getInteger(parameters.get(ParamsDefinition.VOXEL_PTS_MIN).toString(), _voxelPtsMin);
        } catch (Exception e) {  }

        try {
            _matchObjectToBoundsSize = Numbers.getBoolean(parameters.get(ParamsDefinition.MATCH_OBJECT_TO_BOUNDS_SIZE).toString(), _matchObjectToBoundsSize);
        } catch (Exception e) {  }

        try {
            _getClusterSelection = Numbers.getBoolean(parameters.get(ParamsDefinition.GET_CLUSTER_SELECTION).toString(), _getClusterSelection);
        } catch (Exception e) {  }
        try {
            _getClusterPoints = Numbers.getBoolean(parameters.get(ParamsDefinition.GET_CLUSTER_POINTS).toString(), _getClusterPoints);
        } catch (Exception e) {
        }
        try {
            // The text of the include entry is turned into class numbers by ParametersUtils; if
            // get returns null, toString throws and the field stays null after reset.
            classificationInclude = ParametersUtils.getClassificationClasses(parameters.get("detector.classification_classes_include").toString());
        } catch (Exception e) {}
        try {
            classificationExclude = ParametersUtils.getClassificationClasses(parameters.get("detector.classification_classes_exclude").toString());
        } catch (Exception e) {}

    }

    /**
     * Distances are in metres, matching the "m" unit labels in getDetectionPropertyList, and
     * counts match the "#" labels. For example, a cluster needs 10 points, a voxel needs 5, and
     * the search stops at 50 m.
     */
    @Override
    public void reset() {
        _targetDirPath = null;
        _targetCRS = null;
        _extensionDir = null;
        _targetSpatialType = 1;
        _imageAnnotations = null;

        _searchSliceThickness = 1.0;
        _clusterSize = 0.1;
        _clusterPtsMin = 10;
        _searchRadiusBoxFromCoordinate = 0.5;
        _searchDistMax = 50;
        _groundMargin = 0.2;
        _voxelSize = 0.1;
        _voxelPtsMin = 5;
        _matchObjectToBoundsSize = true;
        _getClusterSelection = false;
        // Cleared along with cluster selection, so neither debug output is requested unless the
        // map sets it.
        _getClusterPoints = false;
        classificationInclude = null;
        classificationExclude = null;
    }
}
