package com.torvibex.app.ext.feature_detection.guardrail;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Guardrail detector settings. Distances are in meters, and the mask match is kept as a 0..1
 * proportion. Values come either from a property map or from command-line arguments.
 */
public class Params implements Parameters{

    protected String _trajectoryPath;           // the path of the trajectory file associated to the point cloud
    protected String _anchorPtsPath;            // the path of a csv file containing anchor points
    protected double _sliceThickness;           // the thickness of the slices, in meters
    protected double _searchRadius;             // the search radius, in meters
    protected double _stepTrajectory;           // the step along the trajectory file, in meters
    protected double _repositionStep;           // the minimum step to reposition on a feature, in meters
    protected double _maskCellSize;             // the cell size used for the test mask, in meters
    protected double _maskMinMatch;             // the min match proportion accepted for the test mask, between 0 and 1
    protected double _maxFeatureLength;         // the maximum feature length, in meters
    protected double _distLinePoints;           // the target distance between two line vertices, in meters
    protected double _smoothMargin;             // the distance between the original vertices and the smoothed ones, in meters
    protected Integer[] classificationInclude;  // the list of classification categories to include
    protected Integer[] classificationExclude;  // the list of classification categories to exclude
    protected String _pointCloudSelection;      // a spatial selection equation that defines the part to consider in the point cloud.

    /**
     * Starts from the defaults, so a property that is never supplied keeps its default value.
     */
    public Params(){
        reset();
    }

    /**
     * Restores every default. The null paths, classification lists and selection mean that no
     * value was supplied.
     */
    @Override
    public void reset() {
        this._trajectoryPath = null;
        this._anchorPtsPath = null;
        this._sliceThickness = 0.3;
        this._searchRadius = 1;
        this._stepTrajectory = 1;
        this._repositionStep = 0.03;
        this._maskCellSize = 0.03;
        this._maskMinMatch = 0.7;
        this._maxFeatureLength = 0;
        this._distLinePoints = 1;
        this._smoothMargin = 0.1;
        this.classificationInclude = null;
        this.classificationExclude = null;
        this._pointCloudSelection = null;
    }

    /**
     * Sets the detection parameters, contained in a map<String, Object>.
     * @param properties
     */
    @Override
    public void setDetectionParameters(Map<String, Object> properties) {
        //get the trajectory path
        try{
            // Each key is read on its own. A missing key, a null value or a number that fails to
            // parse throws inside its own try block. That field then keeps its current value and
            // no error is reported, so one bad entry never blocks the others.
            this._trajectoryPath = properties.get("detector.trajectory_path").toString();
        }catch (Exception e){}
        //get the anchor point file path
        try{
            this._anchorPtsPath = properties.get(ParamsDefinition.ANCHOR_POINTS).toString();
        }
        catch (Exception e){}
        //get the slice thickness
        try{
            this._sliceThickness = Numbers.getDouble(properties.get(ParamsDefinition.SLICE_THICKNESS).toString());
        }catch (Exception e){}
        //get the search radius
        try{
            this._searchRadius = Numbers.getDouble(properties.get(ParamsDefinition.SEARCH_RADIUS).toString());
        }catch (Exception e){}
        //get the trajectory step
        try{
            this._stepTrajectory = Numbers.getDouble(properties.get(ParamsDefinition.STEP_TRAJECTORY).toString());
        }catch (Exception e){}
        //get the reposition step
        try{
            this._repositionStep = Numbers.getDouble(properties.get(ParamsDefinition.REPOS_STEP).toString());
        }catch (Exception e){}
        //get the mask cell size
        try{
            this._maskCellSize = Numbers.getDouble(properties.get(ParamsDefinition.MASK_CELL_SIZE).toString());
        }catch (Exception e){}
        //get the mask min match
        try {
            // The property holds a percentage, matching the "%" unit in the property list. It is
            // stored as the 0..1 proportion this field expects, and line 198 applies the reverse
            // conversion for display.
            this._maskMinMatch = Percents.convertFromPercent(Numbers.getDouble(properties.get(ParamsDefinition.MASK_MIN_MATCH).toString()));
        }catch (Exception e){}
        //get the feature max length
        try{
            this._maxFeatureLength = Numbers.getDouble(properties.get(ParamsDefinition.MAX_FEATURE_LENGTH).toString());
        }catch (Exception e){}
        //get the line points distance
        try{
            this._distLinePoints = Numbers.getDouble(properties.get(ParamsDefinition.LINE_POINTS_DIST).toString());
        }catch (Exception e){}
        //get the smooth margin
        try{
            this._smoothMargin = Numbers.getDouble(properties.get(ParamsDefinition.SMOOTHING_MARGIN).toString());
        }catch (Exception e){}
        // classificationInclude
        try {
            // These two keys are written as literals. They must stay identical to the keys
            // declared in the property list and in ParamsDefinition.
            this.classificationInclude = ParametersUtils.getClassificationClasses(properties.get("detector.classification_classes_include").toString());
        }catch (Exception e){}
        // classificationExclude
        try {
            this.classificationExclude = ParametersUtils.getClassificationClasses(properties.get("detector.classification_classes_exclude").toString());
        }catch (Exception e){}
        //pointCloudSelection
        try {
            this._pointCloudSelection = properties.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
            // An empty selection string is turned into null, so later code only has to test for
            // null to know there is no selection.
            if (_pointCloudSelection.isEmpty()){
                this._pointCloudSelection = null;
            }
        }catch (Exception e){}
    }

    /**
     * Collects the known keys from the command-line arguments into a map that
     * setDetectionParameters can read. A key whose lookup throws is left out of the map, so the
     * matching field keeps its default. The TreeMap keeps the keys sorted.
     */
    protected static TreeMap<String, Object> getParameters(Arguments arguments) {

        // Prints every argument received, before any lookup is attempted.
        for (String s : arguments.getArgs()){
            Utils.print(true, " ** arg "+s);
        }

        TreeMap<String, Object> param = new TreeMap<>();
        try{
            param.put("detector.trajectory_path", arguments.getValue("detector.trajectory_path"));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.ANCHOR_POINTS, arguments.getValue(ParamsDefinition.ANCHOR_POINTS));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.SLICE_THICKNESS, arguments.getValue(ParamsDefinition.SLICE_THICKNESS));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.SEARCH_RADIUS, arguments.getValue(ParamsDefinition.SEARCH_RADIUS));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.STEP_TRAJECTORY, arguments.getValue(ParamsDefinition.STEP_TRAJECTORY));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.REPOS_STEP, arguments.getValue(ParamsDefinition.REPOS_STEP));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.MASK_CELL_SIZE, arguments.getValue(ParamsDefinition.MASK_CELL_SIZE));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.MASK_MIN_MATCH, arguments.getValue(ParamsDefinition.MASK_MIN_MATCH));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.MAX_FEATURE_LENGTH, arguments.getValue(ParamsDefinition.MAX_FEATURE_LENGTH));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.LINE_POINTS_DIST, arguments.getValue(ParamsDefinition.LINE_POINTS_DIST));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.SMOOTHING_MARGIN, arguments.getValue(ParamsDefinition.SMOOTHING_MARGIN));
        }catch (Exception e){}
        // classification_classes_include
        try{
            param.put("detector.classification_classes_include", arguments.getValue("detector.classification_classes_include"));
        }catch (Exception e){}
        // classification_classes_exclude
        try{
            param.put("detector.classification_classes_exclude", arguments.getValue("detector.classification_classes_exclude"));
        }catch (Exception e){}
        try{
            param.put(ParamsDefinition.POINT_CLOUD_SELECTION, arguments.getValue(ParamsDefinition.POINT_CLOUD_SELECTION));
        }catch (Exception e){}
        return param;
    }

    /**
     * Gets the property list.
     * @return
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        List<DetectionPropertyDefinition> list = new ArrayList<>();

        //Search box
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", "Search Box Size:", "9", null, null, true));
        // The search box width and height use literal keys with default values of 0.2 m and 0.5 m.
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, "guardraildetector.search_area_width", "7", 0.2, "m", true, true, null, null));
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, "guardraildetector.search_area_height", "7", 0.5, "m", true, true, null, null));

        //Detection parameters
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.SLICE_THICKNESS, "7", this._sliceThickness, "m", true));
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.SEARCH_RADIUS, "7", this._searchRadius, "m", true));
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.STEP_TRAJECTORY, "7", this._stepTrajectory, "m", true));
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.REPOS_STEP, "7", this._repositionStep, "m", true));
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MASK_CELL_SIZE, "7", this._maskCellSize, "m", true));
        // Shown as a percentage, which is the inverse of the conversion at line 92. For example,
        // 0.7 is displayed as 70 %.
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MASK_MIN_MATCH, "7", Percents.convertToPercent(this._maskMinMatch), "%", true));

        //output parameters
        list.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.MAX_FEATURE_LENGTH, "7", this._maxFeatureLength, "m", true));
        list.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.LINE_POINTS_DIST, "7", this._distLinePoints, "m", true));
        list.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.SMOOTHING_MARGIN, "7", this._smoothMargin, "m", true));

        //classification categories to include/exclude
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", "detector.classification_classes_title", "9", null, null, true));
        // The current lists are not shown here. Both fields start with an empty string.
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, "detector.classification_classes_include", "104", "", null, true, true, null, null));
        list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, "detector.classification_classes_exclude", "104", "", null, true, true, null, null));

        // The order of the list is the order in which the properties are declared above.
        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }
}
