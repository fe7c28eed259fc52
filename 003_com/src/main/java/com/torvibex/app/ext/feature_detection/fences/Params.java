/*
 * Holds the tuning values of the fence detection, which Profile2D and the detector read directly
 * as fields (step, maximum step, inner profile size, clustering distance). The constructor calls
 * reset to load defaults, and setDetectionParameters then overwrites each field from a map keyed
 * by the ParamsDefinition strings. getParameters builds such a map from command-line style
 * Arguments. getDetectionPropertyListMeasureFunction reports the current values, with their units,
 * as property definitions.
 */
package com.torvibex.app.ext.feature_detection.fences;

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
 * Parameters of the fence detection
 */
public class Params implements Parameters {
    /**
     * Lengths are in metres and _maxAngle is in degrees, matching the units given in
     * getDetectionPropertyListMeasureFunction.
     */
    protected double _firstSegmentZRange;
    protected double _segmentsLength;
    protected double _proxDist;
    protected double _sizeInner;
    protected double _step;
    /**
     * Profile2D rejects a profile whose reference point moves further than this. It also bounds
     * its shift searches to this distance, while _step sets the increment of each search.
     */
    protected double _maxStep;
    protected double _maxAngle;
    /**
     * _n and _maxNulls are counts ("#"); all other numeric fields are real values.
     */
    protected int _n;
    protected int _maxNulls;
    protected double _distLinePoints;
    protected double _smoothMargin;

    /**
     * Defaults must be in place first, because setDetectionParameters only overwrites the keys it
     * can read.
     */
    public Params() {
        reset();
    }

    // Level of overlapping between segments
    protected double segmentsOverlap = 0.0;

    /**
     * Both arrays are null after reset. They are filled only when the matching key parses through
     * ParametersUtils.
     */
    protected Integer[] classificationInclude;
    protected Integer[] classificationExclude;
    protected String _pointCloudSelection;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDetectionParameters(Map<String, Object> parameters) {
        // Each key has its own try block so that one bad entry cannot stop the rest. A key missing
        // from the map makes get return null and toString throw, and an unparsable value throws in
        // Numbers. Either way the field keeps its current value, the default after reset.
        try {
            _firstSegmentZRange = Numbers.getDouble(parameters.get(ParamsDefinition.FIRSTSEGMENTZRANGE).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            _segmentsLength = Numbers.getDouble(parameters.get(ParamsDefinition.SEGMENTSLENGTH).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            _proxDist = Numbers.getDouble(parameters.get(ParamsDefinition.PROXDIST).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            _sizeInner = Numbers.getDouble(parameters.get(ParamsDefinition.SIZEINNER).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            _step = Numbers.getDouble(parameters.get(ParamsDefinition.STEP).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            _maxStep = Numbers.getDouble(parameters.get(ParamsDefinition.MAXSTEP).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            _maxAngle = Numbers.getDouble(parameters.get(ParamsDefinition.MAXANGLE).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            // The current value is passed as the second argument. Any exception here also leaves
            // _n unchanged.
            _n = Numbers.getInteger(parameters.get(ParamsDefinition.N).toString(), _n);
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            _maxNulls = Numbers.getInteger(parameters.get(ParamsDefinition.MAXNULLS).toString(), _maxNulls);
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            _distLinePoints = Numbers.getDouble(parameters.get(ParamsDefinition.LINE_POINTS_DIST).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            _smoothMargin = Numbers.getDouble(parameters.get(ParamsDefinition.SMOOTHING_MARGIN).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            classificationInclude = ParametersUtils.getClassificationClasses(parameters.get(ParamsDefinition.CLASSIFICATION_INCLUDE).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            classificationExclude = ParametersUtils.getClassificationClasses(parameters.get(ParamsDefinition.CLASSIFICATION_EXCLUDE).toString());
        } catch (Exception e) {
            //keep the default value at this point
        }
        try {
            // A key present in the map with an empty string value is stored as null. An empty
            // selection therefore looks the same as no selection.
            _pointCloudSelection = parameters.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
            if(_pointCloudSelection.isEmpty()){
                _pointCloudSelection = null;
            }
        } catch (Exception e) {
            //keep the default value at this point
        }
    }

    /**
     * Restores every field except segmentsOverlap, which keeps its initializer value. For example,
     * _step 0.02 m and _maxStep 0.2 m make Profile2D try shifts of 0.02 m increments up to just
     * under 0.2 m.
     */
    @Override
    public void reset(){
        _firstSegmentZRange = 0.2;
        _segmentsLength = 0.5;
        _proxDist = 0.1;
        _sizeInner = 0.3;
        _step = 0.02;
        _maxStep = 0.2;
        _maxAngle = 20;
        _n = 5;
        _maxNulls = 1;
        _distLinePoints = 1;
        _smoothMargin = 0.02;

        classificationInclude = null;
        classificationExclude = null;
        _pointCloudSelection = null;
    }

    /**
     * Copies the listed keys from arg into a map for setDetectionParameters. A key whose lookup
     * throws is left out, and setDetectionParameters then keeps that field's current value.
     */
    protected static TreeMap<String,Object> getParameters(Arguments arg){
        TreeMap<String,Object> parameters= new TreeMap<String, Object>();
        // When arg.getValue returns null, the key is still stored with a null value.
        // setDetectionParameters then fails on toString for that key and keeps the field as it
        // was.
        try {
            parameters.put(ParamsDefinition.FIRSTSEGMENTZRANGE,arg.getValue(ParamsDefinition.FIRSTSEGMENTZRANGE));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.SEGMENTSLENGTH,arg.getValue(ParamsDefinition.SEGMENTSLENGTH));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.PROXDIST,arg.getValue(ParamsDefinition.PROXDIST));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.SIZEINNER,arg.getValue(ParamsDefinition.SIZEINNER));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.STEP,arg.getValue(ParamsDefinition.STEP));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.MAXSTEP,arg.getValue(ParamsDefinition.MAXSTEP));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.MAXANGLE,arg.getValue(ParamsDefinition.MAXANGLE));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.N, arg.getValue(ParamsDefinition.N));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.MAXNULLS, arg.getValue(ParamsDefinition.MAXNULLS));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.LINE_POINTS_DIST, arg.getValue(ParamsDefinition.LINE_POINTS_DIST));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.SMOOTHING_MARGIN, arg.getValue(ParamsDefinition.SMOOTHING_MARGIN));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.CLASSIFICATION_INCLUDE, arg.getValue(ParamsDefinition.CLASSIFICATION_INCLUDE));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.CLASSIFICATION_EXCLUDE, arg.getValue(ParamsDefinition.CLASSIFICATION_EXCLUDE));
        } catch (Exception e) {}
        try {
            parameters.put(ParamsDefinition.POINT_CLOUD_SELECTION, arg.getValue(ParamsDefinition.POINT_CLOUD_SELECTION));
        } catch (Exception e) {}
        return parameters;
    }

    /**
     * Numeric entries are grouped as "algorithm" or "output" and carry the current field values.
     * Calling reset or setDetectionParameters first changes what is reported. _pointCloudSelection
     * has no entry here, so it can only be set through setDetectionParameters.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        List<DetectionPropertyDefinition> listProperties = new ArrayList<>();

        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.FIRSTSEGMENTZRANGE, "7", _firstSegmentZRange, "m", true));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.SEGMENTSLENGTH, "7", _segmentsLength, "m", true));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.PROXDIST, "7", _proxDist, "m", true));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.SIZEINNER, "7", _sizeInner, "m", true));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.STEP, "7", _step, "m", true));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MAXSTEP, "7", _maxStep, "m", true));
        // _maxAngle is the only value reported in degrees.
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MAXANGLE, "7", _maxAngle, "deg", true));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.N, "4", _n, "#", true));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MAXNULLS, "4", _maxNulls, "#", true));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.LINE_POINTS_DIST, "7", _distLinePoints, "m", true));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.SMOOTHING_MARGIN, "7", _smoothMargin, "m", true));

        // This entry has a title key, a null value and a null unit. It heads the two
        // classification entries that follow.
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", "detector.classification_classes_title", "9", null, null, true));
        // These entries use the longer constructor and do not pass the current
        // classificationInclude or classificationExclude arrays.
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.CLASSIFICATION_INCLUDE, "104", "", null, true, true, null, null));
        listProperties.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.CLASSIFICATION_EXCLUDE, "104", "", null, true, true, null, null));

        // The array is sized exactly to the list, so its order is the order of the add calls
        // above.
        return listProperties.toArray(new DetectionPropertyDefinition[listProperties.size()]);
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // No general property list exists for this detector. Callers of this method receive null
        // and must handle it.
        return null;
    }
}
