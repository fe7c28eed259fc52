/*
 * Holds the box detector's settings: reset fills in defaults, and setDetectionParameters
 * overwrites them from a string-keyed property map. Each key is read in its own try block, so a
 * missing or unreadable value only leaves that one field at its current value.
 * getDetectionPropertyListMeasureFunction exposes part of these settings, with their current
 * values, as property definitions for display.
 */
package com.torvibex.app.ext.feature_detection.boxes;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {


    /**
     * Slice size given to ZDistribution when heights are grouped.
     */
    protected double _sliceThickness;
    /**
     * Passed with _gapMax to findTopZ and findBottomZ.
     */
    protected int _slicePtsMin;
    protected double _gapMax;
    /**
     * Compared as a string against the ParamsDefinition option values; a value matching none of
     * them makes detectBox search neither level.
     */
    protected String _boxOption;
    protected double _width;
    protected double _height;
    protected boolean _clearGround;
    protected boolean _highlightSelection;
    protected String _selectionFilepath;
    protected boolean _getSelectionOutline;
    /**
     * Null means no include list; the classification filter runs only when this or
     * classificationExclude is non-null.
     */
    protected Integer[] classificationInclude;
    protected Integer[] classificationExclude;
    protected String _targetFileName;
    protected String _targetCRS;
    protected String _extensionDir;
    protected String _areaPath;
    /**
     * Both arrays are taken from the map as they are and are the inputs of the two batch detection
     * methods.
     */
    protected PointCloudPointer[] _pointCloudPointers;
    protected PointCloudSelectionPointer[] _pointCloudSelectionPointers;

    /**
     * Starts from the defaults so any key the map lacks keeps a defined value.
     */
    public Params(){
        reset();
    }

    /**
     * Add properties values to Params from detection properties map
     * @param properties Map of detection properties
     */
    @Override
    public void setDetectionParameters(Map<String, Object> properties) {

        // Logs every received key with its value before anything is parsed.
        for(String key : properties.keySet()){
            Message.print(BoxDetector.MODULE, "Received Parameters: "+key+"  > "+ properties.get(key).toString());
        }

        try{
            // A missing key makes get return null and toString throw; the catch then leaves
            // _sliceThickness at its current value, the default 0.1 after reset.
            _sliceThickness = Numbers.getDouble(properties.get(ParamsDefinition.SLICE_THICKNESS).toString());
        }
        catch (Exception e){

        }
        try{
            // The current value is also passed as the fallback, so an unparsable count keeps the
            // previous setting, 3 by default.
            _slicePtsMin = Numbers.getInteger(properties.get(ParamsDefinition.SLICE_PTS_MIN).toString(), _slicePtsMin);
        }
        catch (Exception e){

        }
        try{
            _gapMax = Numbers.getDouble(properties.get(ParamsDefinition.GAP_MAX).toString());
        }
        catch (Exception e){

        }
        try{
            _width = Numbers.getDouble(properties.get(ParamsDefinition.WIDTH).toString());
        }
        catch (Exception e){

        }
        try{
            _height = Numbers.getDouble(properties.get(ParamsDefinition.HEIGHT).toString());
        }
        catch (Exception e){

        }
        try{
            // Stored without checking it against the known options.
            _boxOption = properties.get(ParamsDefinition.BOX_OPTION).toString();
        }
        catch (Exception e){

        }
        try{
            _clearGround = Numbers.getBoolean(properties.get(ParamsDefinition.CLEAR_GROUND).toString(), _clearGround);
        }
        catch (Exception e){

        }
        try{
            _highlightSelection = Numbers.getBoolean(properties.get(ParamsDefinition.HIGHLIGHT_SELECTION).toString(), _highlightSelection);
        }
        catch (Exception e){

        }
        try{
            // Read with a literal key instead of a ParamsDefinition constant.
            _selectionFilepath = properties.get("detector.ops_path").toString();
        }
        catch (Exception e){

        }
        try{
            _getSelectionOutline = Numbers.getBoolean(properties.get(ParamsDefinition.GET_SELECTION_OUTLINE).toString(), _getSelectionOutline);
        }
        catch (Exception e){

        }
        try{
            // These literal keys match ParamsDefinition.CLASSIFICATION_INCLUDE and
            // CLASSIFICATION_EXCLUDE, the names shown in the property list.
            classificationInclude = ParametersUtils.getClassificationClasses(properties.get("detector.classification_classes_include").toString());
        }
        catch (Exception e){

        }
        try{
            classificationExclude = ParametersUtils.getClassificationClasses(properties.get("detector.classification_classes_exclude").toString());
        }
        catch (Exception e){

        }
        try{
            _targetFileName = properties.get("detector.results_target_filename").toString();
        }
        catch (Exception e){

        }
        try{
            _targetCRS = properties.get("detector.results_target_crs").toString();
        }
        catch (Exception e){

        }
        try{
            _extensionDir = properties.get("detector.extension_directory").toString();
        }
        catch (Exception e){

        }
        try{
            _areaPath = properties.get("detector.areas_path").toString();

            // An empty path is turned into null so that an empty value and a missing key are
            // handled alike.
            if(_areaPath.isEmpty()){
                _areaPath = null;
            }
        }
        catch (Exception e){

        }
        try{
            // The cast takes the array object itself; a value of another type throws
            // ClassCastException, which is caught and leaves the field unchanged.
            _pointCloudPointers = (PointCloudPointer[]) properties.get(ParamsDefinition.POINT_CLOUD_POINTERS);
        }
        catch (Exception e){

        }
        try{
            _pointCloudSelectionPointers = (PointCloudSelectionPointer[]) properties.get(ParamsDefinition.POINT_CLOUD_SELECTION_POINTERS);
        }
        catch (Exception e){

        }
    }

    /**
     * Reset Params values to default ones
     */
    @Override
    public void reset() {
        // Defaults: 0.1 m slices, 3 points per slice, a 0.1 m maximum gap, and only the top level
        // searched.
        _sliceThickness = 0.1;
        _slicePtsMin = 3;
        _gapMax = 0.1;
        _boxOption = ParamsDefinition.BOX_OPTION_1_GET_TOP;
        _width = 0.2;
        _height = 0.8;
        _clearGround = false;
        _highlightSelection = false;
        _selectionFilepath = null;

        _getSelectionOutline = false;
        classificationInclude = null;
        classificationExclude = null;

        _targetFileName = null;
        _targetCRS = null;
        _extensionDir = null;

        _areaPath = null;

        _pointCloudPointers = null;
        _pointCloudSelectionPointers = null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // Returns null; only the measure-function list below is filled.
        return null;
    }

    /**
     * Get arrays of detection properties to display in MeasureFunction
     * @return DetectionPropertyDefinition[] properties of the detector
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // Entries appear in list order; each is tagged with the algo key and the current group
        // title, and the current field values are used as their defaults.
        String algo = "semi_automated";
        String title = "algorithm";
        List<DetectionPropertyDefinition> detectionProperties = new ArrayList<>();

        detectionProperties.add(new DetectionPropertyDefinition(algo, title,
                ParamsDefinition.SLICE_THICKNESS, "7",
                _sliceThickness, "m", true));

        detectionProperties.add(new DetectionPropertyDefinition(algo, title,
                ParamsDefinition.SLICE_PTS_MIN, "4",
                _slicePtsMin, "#", true));

        detectionProperties.add(new DetectionPropertyDefinition(algo, title,
                ParamsDefinition.GAP_MAX, "7",
                _gapMax, "m", true));

        //for measure function only
        detectionProperties.add(new DetectionPropertyDefinition(algo, title, "For measure function:",
                "9", null, null, true));

        // Width and height use the longer constructor and are listed under the measure-function
        // label entry above.
        detectionProperties.add(new DetectionPropertyDefinition(algo, title, null,
                ParamsDefinition.WIDTH, "7",
                _width, "m", true, true, null, null));

        //for measure function only
        detectionProperties.add(new DetectionPropertyDefinition(algo, title, null,
                ParamsDefinition.HEIGHT, "7",
                _height, "m", true, true, null, null));

        // The entries that follow belong to the output group until the title is set back to
        // algorithm.
        title = "output";

        //for measure function only
        detectionProperties.add(new DetectionPropertyDefinition(algo, title, "For measure function:",
                "9", null, null, true));

        //for measure function only
        detectionProperties.add(new DetectionPropertyDefinition(algo, title, null,
                ParamsDefinition.HIGHLIGHT_SELECTION, "1",
                _highlightSelection, null, true, true, null, new String[] {ParamsDefinition.CLEAR_GROUND}));

        detectionProperties.add(new DetectionPropertyDefinition(algo, title, null,
                ParamsDefinition.CLEAR_GROUND, "1",
                _clearGround, null, true, true, null, null));

        title = "algorithm";
        detectionProperties.add(new DetectionPropertyDefinition(algo, title,
                "detector.classification_classes_title", "9",
                null, null, true));

        // Both classification entries start from an empty string, not from the current
        // classificationInclude and classificationExclude arrays.
        detectionProperties.add(new DetectionPropertyDefinition(algo, title, null,
                ParamsDefinition.CLASSIFICATION_INCLUDE, "104",
                "", null, true, true, null, null));

        detectionProperties.add(new DetectionPropertyDefinition(algo, title, null,
                ParamsDefinition.CLASSIFICATION_EXCLUDE, "104",
                "", null, true, true, null, null));

        return detectionProperties.toArray(new DetectionPropertyDefinition[detectionProperties.size()]);
    }
}
