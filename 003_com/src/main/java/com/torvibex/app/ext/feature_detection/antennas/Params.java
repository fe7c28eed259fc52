/*
 * Holds the settings for an antenna detection run. The constructor calls reset, so every field
 * starts at its default value. setDetectionParameters then overwrites a field only when its key is
 * present and its value converts, so a partial map keeps all other values.
 * getDetectionPropertyListMeasureFunction reads the fields as they are at call time, so calling it
 * after setDetectionParameters reports the applied values rather than the defaults.
 */
package com.torvibex.app.ext.feature_detection.antennas;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {

    /**
     * Numeric algorithm settings; the property list tags every one except _path_match_min with the
     * unit "m".
     */
    protected double _search_xy_radius, _search_z_radius, _z_slice_size, _prox_distance,
            _path_creation_step, _path_repos_step, _path_repos_step_max, _path_match_min;
    /**
     * Output switches, both off after reset; setDetectionParameters reads them from the
     * detector.create_ops_each and detector.create_opc_feature keys.
     */
    protected boolean _getSelection, _getPointCloud;
    protected String _targetSelectionPath;
    /**
     * Classification class lists parsed by ParametersUtils; both are null after reset and after
     * any run where their key is missing or fails to parse.
     */
    protected Integer[] _classificationInclude, _classificationExclude;
    protected String _pointCloudSelection;

    /**
     * setDetectionParameters reads the include and exclude lists through these copies, while the
     * point cloud selection is read through ParamsDefinition; the strings match those in
     * ParamsDefinition.
     */
    protected static String CLASSIFICATION_INCLUDE = "detector.classification_classes_include";
    protected static String CLASSIFICATION_EXCLUDE = "detector.classification_classes_exclude";
    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";

    public Params(){
        reset();
    }

    @Override
    public void setDetectionParameters(Map<String, Object> arguments) {
        try {
            _search_xy_radius = Numbers.getDouble(arguments.get(ParamsDefinition.SEARCH_XY_RADIUS).toString());
        }
        catch ( Exception e){}
        try {
            _search_z_radius = Numbers.getDouble(arguments.get(ParamsDefinition.SEARCH_Z_RADIUS).toString());
        }
        catch ( Exception e){}
        try {
            _z_slice_size = Numbers.getDouble(arguments.get(ParamsDefinition.Z_SLICE_SIZE).toString());
        }
        catch ( Exception e){}
        try {
            _prox_distance = Numbers.getDouble(arguments.get(ParamsDefinition.PROXIMITY_DISTANCE).toString());
        }
        catch ( Exception e){}
        try {
            _path_creation_step = Numbers.getDouble(arguments.get(ParamsDefinition.PATH_CREATION_STEP).toString());
        }
        catch ( Exception e){}
        try {
            _path_repos_step = Numbers.getDouble(arguments.get(ParamsDefinition.PATH_REPOS_STEP).toString());
        }
        catch ( Exception e){}
        try {
            _path_repos_step_max = Numbers.getDouble(arguments.get(ParamsDefinition.PATH_REPOS_STEP_MAX).toString());
        }
        catch ( Exception e){}
        try {
            _path_match_min = Numbers.getDouble(arguments.get(ParamsDefinition.PATH_MATCH_MIN).toString());
        }
        catch ( Exception e){}
        try{
            // The current flag is passed as the second argument of Numbers.getBoolean, next to the
            // text to convert.
            _getSelection = Numbers.getBoolean(arguments.get(ParamsDefinition.GET_SELECTION).toString(), _getSelection);
        }
        catch ( Exception e){}
        try{
            _getPointCloud = Numbers.getBoolean(arguments.get(ParamsDefinition.GET_POINT_CLOUD).toString(), _getPointCloud);
        }
        catch ( Exception e){}
        try{
            // The raw text is stored unconverted, so any present value, even an empty one,
            // replaces the previous path.
            _targetSelectionPath = arguments.get(ParamsDefinition.TARGET_SELECTION_PATH).toString();
        }
        catch ( Exception e){}

        try{
            // The class keys are looked up with this class's own constants, not with those in
            // ParamsDefinition.
            _classificationInclude = ParametersUtils.getClassificationClasses(arguments.get(CLASSIFICATION_INCLUDE).toString());
        }
        catch ( Exception e){}
        try{
            _classificationExclude = ParametersUtils.getClassificationClasses(arguments.get(CLASSIFICATION_EXCLUDE).toString());
        }
        catch ( Exception e){}
        try{
            _pointCloudSelection = arguments.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
            // An empty selection is stored as null, the same value that reset gives, so empty text
            // and an unset selection look alike afterwards.
            if(_pointCloudSelection.isEmpty()){
                _pointCloudSelection = null;
            }
        }
        catch ( Exception e){}

    }

    @Override
    public void reset(){
        _search_xy_radius = 0.5;
        _search_z_radius = 2;
        _z_slice_size = 0.1;
        _prox_distance = 0.03;
        _path_creation_step = 0.05;
        _path_repos_step = 0.02;
        _path_repos_step_max = 0.2;
        _path_match_min = 0.6;
        _getSelection = false;
        _getPointCloud = false;

        _targetSelectionPath = null;
        _classificationInclude = null;
        _classificationExclude = null;
        _pointCloudSelection = null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // Entries go in a fixed order: eight algorithm values, two output flags, a classification
        // heading, then the include and exclude class entries.
        List<DetectionPropertyDefinition> properties = new ArrayList<>();
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.SEARCH_XY_RADIUS, "7", _search_xy_radius, "m",
                true));
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.SEARCH_Z_RADIUS, "7", _search_z_radius, "m",
                true));
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.Z_SLICE_SIZE, "7", _z_slice_size, "m",
                true));
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.PROXIMITY_DISTANCE, "7", _prox_distance, "m",
                true));
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.PATH_CREATION_STEP, "7", _path_creation_step, "m",
                true));
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.PATH_REPOS_STEP, "7", _path_repos_step, "m",
                true));
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.PATH_REPOS_STEP_MAX, "7", _path_repos_step_max, "m",
                true));
        // The match share is the one algorithm entry with a null unit, because it is a ratio and
        // not a distance.
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.PATH_MATCH_MIN, "7", _path_match_min, null,
                true));

        properties.add(new DetectionPropertyDefinition("semi_automated", "output",
                ParamsDefinition.GET_SELECTION, "1", _getSelection, null,
                true));
        properties.add(new DetectionPropertyDefinition("semi_automated", "output",
                ParamsDefinition.GET_POINT_CLOUD, "1", _getPointCloud, null,
                true));

        // A heading entry with no value, placed before the two class list entries.
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                "detector.classification_classes_title", "9", null, null,
                true));
        // Class list entries use the longer constructor and do not carry the current
        // _classificationInclude or _classificationExclude values.
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                null, CLASSIFICATION_INCLUDE, "104", "",
                null, true, true, null, null));
        properties.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                null, CLASSIFICATION_EXCLUDE, "104", "",
                null, true, true, null, null));

        return properties.toArray(new DetectionPropertyDefinition[properties.size()]);
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }
}
