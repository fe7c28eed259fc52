/*
 * Holds the crosswalk detector's tuning values and moves them between three forms: a string-keyed
 * map, an Arguments source, and a list of DetectionPropertyDefinition entries. Construction loads
 * the defaults through reset. setDetectionParameters then overwrites only those fields whose key
 * is present with a non-null value that parses, so repeated calls build on earlier values rather
 * than starting fresh. getParameters collects a map from Arguments in the shape
 * setDetectionParameters reads, and getDetectionPropertyListMeasureFunction reports the current
 * values with their units. All keys come from the ParamsDefinition constants.
 */
package com.torvibex.app.ext.feature_detection.crosswalks;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class contains the parameters of the crosswalk detector.
 */
public class Params implements  Parameters {
    //Search Radius
    protected double _searchRadius;
    //Ground Margin
    protected double _marginGround;
    //Stripe Size
    protected double _stripeSize;
    //Space Size
    protected double _spaceSize;
    //Step XY
    protected double _stepXY;
    //Step Angle
    protected double _stepAngle;
    //Max Angle
    protected double _maxAngle;
    //Context Radius
    protected double _contextRadius;
    //Return Stripes
    protected boolean _returnStripes;
    //Return Generic
    protected boolean _returnGeneric;
    //Default Length
    protected double _defaultLength;
    //Classification classes to include
    protected Integer[] classificationInclude;
    //Classification classes to exclude
    protected Integer[] classificationExclude;
    //Point Cloud Selection
    protected String _pointCloudSelection;


    /**
     * Constructor that sets the default values.
     */
    public Params()
    {
        // Without this call every double would start at 0 and both flags at false. For example,
        // the step in XY would be 0 instead of 0.02, and the search radius 0 instead of 1.
        reset();
    }

    /**
     * Set the parameters of the detector using the given one.
     * @param params The parameters to set.
     */
    @Override
    public void setDetectionParameters( Map<String, Object> params)
    {
        //Search Radius
        if (params.get(ParamsDefinition.SEARCH_RADIUS) != null)
        {
            // The empty catch means a value that fails to parse leaves the field as it was. For
            // example, "abc" for the search radius keeps the default of 1 or whatever an earlier
            // call set.
            try {
                // The value goes through toString, so the map may hold a Double, an Integer or a
                // String and Numbers.getDouble always receives text.
                _searchRadius = Numbers.getDouble(params.get(ParamsDefinition.SEARCH_RADIUS).toString());
            }
            catch (Exception e){
            }
        }
        //Ground Margin
        if (params.get(ParamsDefinition.GROUND_MARGIN) != null)
        {
            try {
                // The ground margin is reported in metres. Utils.getContext uses it as the growth
                // step of its search radius.
                _marginGround = Numbers.getDouble(params.get(ParamsDefinition.GROUND_MARGIN).toString());
            }
            catch (Exception e){
            }
        }
        //Stripe Size
        if (params.get(ParamsDefinition.STRIPE_SIZE) != null)
        {
            try {
                // Stripe and space sizes are both metres. Their defaults differ only slightly, 0.5
                // against 0.51.
                _stripeSize = Numbers.getDouble(params.get(ParamsDefinition.STRIPE_SIZE).toString());
            }
            catch (Exception e){
            }
        }
        //Space Size
        if (params.get(ParamsDefinition.SPACE_SIZE) != null)
        {
            try {
                _spaceSize = Numbers.getDouble(params.get(ParamsDefinition.SPACE_SIZE).toString());
            }
            catch (Exception e){
            }
        }
        //Step XY
        if (params.get(ParamsDefinition.STEP_XY) != null)
        {
            try {
                // The step in XY is in metres, while the step angle below is in degrees. The
                // property list states both units.
                _stepXY = Numbers.getDouble(params.get(ParamsDefinition.STEP_XY).toString());
            }
            catch (Exception e){
            }
        }
        //Step Angle
        if (params.get(ParamsDefinition.STEP_ANGLE) != null)
        {
            try {
                _stepAngle = Numbers.getDouble(params.get(ParamsDefinition.STEP_ANGLE).toString());
            }
            catch (Exception e){
            }
        }
        //Max Angle
        if (params.get(ParamsDefinition.MAX_ANGLE) != null)
        {
            try {
                // The max angle is in degrees, like the step angle. Both fields are parsed the
                // same way as the other doubles.
                _maxAngle = Numbers.getDouble(params.get(ParamsDefinition.MAX_ANGLE).toString());
            }
            catch (Exception e){
            }
        }
        //Context Radius
        if (params.get(ParamsDefinition.CONTEXT_RADIUS) != null)
        {
            try {
                // The context radius is in metres, with a default of 0.2.
                _contextRadius = Numbers.getDouble(params.get(ParamsDefinition.CONTEXT_RADIUS).toString());
            }
            catch (Exception e){
            }
        }
        //Return Stripes
        if (params.get(ParamsDefinition.RETURN_STRIPES) != null)
        {
            try {
                // The boolean fields differ from the doubles: the current value is passed to
                // Numbers.getBoolean as a second argument alongside the text.
                _returnStripes = Numbers.getBoolean(params.get(ParamsDefinition.RETURN_STRIPES).toString(),
                        _returnStripes);
            }
            catch (Exception e){
            }
        }
        //Return Generic
        if (params.get(ParamsDefinition.RETURN_GENERIC) != null)
        {
            try {
                // This flag is paired with the default length in the property list, where the
                // Return Generic entry names DEFAULT_LENGTH in its trailing array.
                _returnGeneric = Numbers.getBoolean(params.get(ParamsDefinition.RETURN_GENERIC).toString(),
                        _returnGeneric);
            }
            catch (Exception e){
            }
        }

        //Default Length
        if (params.get(ParamsDefinition.DEFAULT_LENGTH) != null)
        {
            try {
                // The default length is parsed as a double like the algorithm values, but it is
                // listed under the output section.
                _defaultLength = Numbers.getDouble(params.get(ParamsDefinition.DEFAULT_LENGTH).toString());
            }
            catch (Exception e){
            }
        }
        //Classification to include
        if (params.get(ParamsDefinition.CLASSIFICATION_INCLUDE) != null)
        {
            try {
                // A successful parse replaces the whole array. If parsing throws, the previous
                // array stays, which after reset is null.
                classificationInclude = ParametersUtils.getClassificationClasses(
                        params.get(ParamsDefinition.CLASSIFICATION_INCLUDE).toString()
                );
            }
            catch (Exception e){
            }
        }
        //Classification to exclude
        if (params.get(ParamsDefinition.CLASSIFICATION_EXCLUDE) != null)
        {
            try {
                // The exclude list follows the same rules as the include list and is set
                // independently of it. Both can be non-null at once.
                classificationExclude = ParametersUtils.getClassificationClasses(
                        params.get(ParamsDefinition.CLASSIFICATION_EXCLUDE).toString()
                );
            }
            catch (Exception e){
            }
        }
        //Point Cloud Selection
        if (params.get(ParamsDefinition.POINT_CLOUD_SELECTION) != null)
        {
            try {
                // The raw text is stored without parsing, because this value is a selection name
                // rather than a number.
                _pointCloudSelection = params.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
                // An empty string is turned into null, so an empty entry ends in the same state as
                // reset. An absent key, by contrast, leaves any earlier selection in place.
                if (_pointCloudSelection.isEmpty())
                    _pointCloudSelection = null;
            }
            catch (Exception e){
            }
        }
    }


    /**
     * Reset the parameters of the detector to the default values.
     */
    @Override
    public void reset()
    {
        // The radii and sizes set here are in metres, as their property definitions state.
        _searchRadius = 1;
        _marginGround = 0.2;
        _stripeSize = 0.5;
        _spaceSize = 0.51;
        _stepXY = 0.02;
        // Both angles are in degrees.
        _stepAngle = 2;
        _maxAngle = 30;
        _contextRadius = 0.2;
        // Output flags: stripes are returned by default, and the generic output is off.
        _returnStripes = true;
        _returnGeneric = false;
        // The default length of 3 is used alongside the generic output flag that is paired with
        // it.
        _defaultLength = 3;
        // The classification arrays and the point cloud selection start as null. They change only
        // when setDetectionParameters finds their keys.
        classificationInclude = null;
        classificationExclude = null;
        _pointCloudSelection = null;
    }



    /**
     * Each key is read in its own try block. If getValue throws for one key, only that key is left
     * out of the map, and setDetectionParameters keeps its current value for it.
     */
    protected static TreeMap<String, Object> getParameters(Arguments arguments)
    {
        // A TreeMap keeps the keys in sorted order, so iterating the result does not follow the
        // order of the puts.
        TreeMap<String, Object> map = new TreeMap<>();

        //Search Radius
        try{
            // If getValue returns null, the key is still stored. setDetectionParameters skips null
            // values, so such an entry changes nothing.
            map.put(ParamsDefinition.SEARCH_RADIUS, arguments.getValue(ParamsDefinition.SEARCH_RADIUS));
        }
        catch (Exception e){}

        //Ground Margin
        try{
            map.put(ParamsDefinition.GROUND_MARGIN, arguments.getValue(ParamsDefinition.GROUND_MARGIN));
        }
        catch (Exception e){}

        //Stripe Size
        try{
            map.put(ParamsDefinition.STRIPE_SIZE, arguments.getValue(ParamsDefinition.STRIPE_SIZE));
        }
        catch (Exception e){}

        //Space Size
        try{
            map.put(ParamsDefinition.SPACE_SIZE, arguments.getValue(ParamsDefinition.SPACE_SIZE));
        }
        catch (Exception e){}

        //Step XY
        try{
            map.put(ParamsDefinition.STEP_XY, arguments.getValue(ParamsDefinition.STEP_XY));
        }
        catch (Exception e){
        }

        //Step Angle
        try{
            map.put(ParamsDefinition.STEP_ANGLE, arguments.getValue(ParamsDefinition.STEP_ANGLE));
        }
        catch (Exception e){
        }

        //Max Angle
        try{
            map.put(ParamsDefinition.MAX_ANGLE, arguments.getValue(ParamsDefinition.MAX_ANGLE));
        }
        catch (Exception e){
        }

        //Context Radius
        try{
            map.put(ParamsDefinition.CONTEXT_RADIUS, arguments.getValue(ParamsDefinition.CONTEXT_RADIUS));
        }
        catch (Exception e){
        }

        //Return Stripes
        try{
            map.put(ParamsDefinition.RETURN_STRIPES, arguments.getValue(ParamsDefinition.RETURN_STRIPES));
        }
        catch (Exception e){
        }

        //Return Generic
        try{
            map.put(ParamsDefinition.RETURN_GENERIC, arguments.getValue(ParamsDefinition.RETURN_GENERIC));
        }
        catch (Exception e){
        }

        //Default Length
        try{
            map.put(ParamsDefinition.DEFAULT_LENGTH, arguments.getValue(ParamsDefinition.DEFAULT_LENGTH));
        }
        catch (Exception e){
        }

        //Classification to include
        try{
            // The classification values are stored as whatever getValue returns.
            // setDetectionParameters later turns them into text and hands them to
            // ParametersUtils.getClassificationClasses.
            map.put(ParamsDefinition.CLASSIFICATION_INCLUDE,
                    arguments.getValue(ParamsDefinition.CLASSIFICATION_INCLUDE));
        }
        catch (Exception e){
        }
        //Classification to exclude
        try{
            map.put(ParamsDefinition.CLASSIFICATION_EXCLUDE,
                    arguments.getValue(ParamsDefinition.CLASSIFICATION_EXCLUDE));
        }
        catch (Exception e){
        }
        // The map can be passed straight to setDetectionParameters on a Params instance to apply
        // these arguments.
        return map;
    }



    /**
     * Each entry pairs a group ("semi_automated") and a section ("algorithm" or "output") with a
     * key, a type code, the current value, a unit and a flag. The longer constructor form adds a
     * title slot before the key and further trailing arguments.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // The order of the adds is the order of the returned array. The classification title entry
        // carries no key or value and comes just before the two classification entries. Those two
        // report an empty string rather than the current arrays.
        List<DetectionPropertyDefinition> dpdL = new ArrayList<>();
        //Search Radius
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.SEARCH_RADIUS, "7", _searchRadius,
                "m", true));

        //Ground Margin
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.GROUND_MARGIN, "7", _marginGround,
                "m", true));

        //Stripe Size
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.STRIPE_SIZE, "7", _stripeSize,
                "m", true));

        //Space Size
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.SPACE_SIZE, "7", _spaceSize,
                "m", true));

        //Step XY
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.STEP_XY, "7", _stepXY,
                "m", true));

        //Step Angle
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.STEP_ANGLE, "7", _stepAngle,
                "deg", true));

        //Max Angle
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.MAX_ANGLE, "7", _maxAngle,
                "deg", true));

        //Context Radius
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                ParamsDefinition.CONTEXT_RADIUS, "7", _contextRadius,
                "m", true));


        //Return Stripes
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "output",
                ParamsDefinition.RETURN_STRIPES, "1", _returnStripes,
                null, true));

        //Return Generic
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "output",
                null, ParamsDefinition.RETURN_GENERIC, "1", _returnGeneric,
                null, true, false, null, new String[]{ParamsDefinition.DEFAULT_LENGTH}));
        //Default Length
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "output",
                null, ParamsDefinition.DEFAULT_LENGTH, "7", _defaultLength,
                null, true, false, null, null));

        // Classification category
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                "detector.classification_classes_title", "9", null, null, true));
        // Classification to include
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                null, ParamsDefinition.CLASSIFICATION_INCLUDE, "104", "",
                null, true, true, null, null));
        // Classification to exclude
        dpdL.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                null, ParamsDefinition.CLASSIFICATION_EXCLUDE, "104", "",
                null, true, true, null, null));

        // The array has exactly as many entries as were added above. Each one reflects the field
        // values at the moment of the call.
        return dpdL.toArray(new DetectionPropertyDefinition[dpdL.size()]);
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // Callers of this method receive null rather than an empty array, so they must check for
        // null before iterating.
        return null;
    }
}
