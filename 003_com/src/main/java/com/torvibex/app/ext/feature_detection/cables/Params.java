/*
 * Holds a set of numeric, boolean, string and class-list detection parameters as plain fields that
 * reset() fills with defaults, and the constructor applies those defaults through reset().
 * setDetectionParameters overwrites the fields from a map keyed by ParamsDefinition strings. Each
 * key is read in its own try block, so a missing, null or unparsable entry leaves that one field
 * at its previous value while the rest still load. getDetectionPropertyListMeasureFunction goes
 * the other way and turns the current field values into DetectionPropertyDefinition rows under the
 * same keys. Calling reset() afterwards discards every value taken from a map.
 */
package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.Map;

public class Params implements Parameters{
    protected double _segmentLenght;    //m
    /**
     * Kept as a fraction but exchanged as a percent: setDetectionParameters converts with
     * Percents.convertFromPercent, and the property list converts back with convertToPercent.
     */
    protected double _maxPercentageNoise_p; //fraction, shown to the user in %
    public double _maxDistancePoints;   //m
    /**
     * Unlike the other numeric fields, this one is parsed with Numbers.getInteger, and the current
     * value is passed along as the second argument.
     */
    public int _dbscanNumPts; //{1,2,3,4,5,...}
    protected double _dbscanDistPts;
    protected boolean _cableEndsNoise;
    protected boolean _cableEndsHeight;
    protected boolean _cableEndsSmallSegment;
    protected boolean _detectParallelCables;
    protected double _widthSlice_parallel;
    protected double _radiusSlice_parallel;
    protected boolean _matchLength_parallel;
    /**
     * No map key is read for this field, so only this initializer and reset() set it, both to 10,
     * and setDetectionParameters never changes it.
     */
    protected double _angleMax_parallel = 10;
    protected boolean  _extendBeyondPoles;
    protected double _distanceSearchNextCable;
    protected double _widthSlice_extended;
    protected double _radiusSlice_extended;
    protected boolean _matchLength_extended;
    protected double _maxTransDistanceNewCable;
    /**
     * Stored as a fraction like _maxPercentageNoise_p and converted through Percents in both
     * directions.
     */
    protected double _overlapFactor_p;
    protected double _angleMax_extended = 10;
    protected double _spacing;
    protected boolean _fitCatenary;
    protected boolean _getSelection;
    /**
     * Taken from the map as the raw toString() of its entry, with no parsing and no empty-string
     * check.
     */
    protected String _targetSelection;
    protected boolean _getPointCloud;
    /**
     * Stays null until a map entry is parsed by ParametersUtils.getClassificationClasses; reset()
     * sets both class arrays back to null.
     */
    protected Integer[] classificationInclude;
    protected Integer[] classificationExclude;
    /**
     * An empty string from the map is turned into null, so null is the only "no selection" value
     * this field holds.
     */
    protected String _pointCloudSelection;

    /**
     * Going through reset() means a new instance always starts from the same defaults that a later
     * reset() restores.
     */
    public Params() {
        reset();
    }

    @Override
    public void setDetectionParameters(Map<String, Object> map) {
        // When the key is absent, map.get returns null and toString() throws a
        // NullPointerException, which the empty catch swallows, so the field keeps its prior
        // value. The same pattern repeats for every key below.
        try {
            _segmentLenght = Numbers.getDouble(map.get(ParamsDefinition.SEGMENT_LENGTH).toString());
        }catch(Exception e){}
        try{
            // The map value is read as a percent and stored as a fraction, so the caller must
            // supply it in the same unit that the property list shows.
            _maxPercentageNoise_p = Percents.convertFromPercent(Numbers.getDouble(map.get(ParamsDefinition.MAXPERCENTNOISE).toString()));
        }catch(Exception e){}
        try{
            _maxDistancePoints = Numbers.getDouble(map.get(ParamsDefinition.MAXDISTPTSCABLE).toString());
        }catch(Exception e){}
        try {
            // An exception here, such as a missing key, also keeps the old count, just as the
            // default argument is meant to.
            _dbscanNumPts= Numbers.getInteger(map.get(ParamsDefinition.CLUSTER_PTS_MIN).toString(), _dbscanNumPts);
        }catch(Exception e){}
        try{
            _dbscanDistPts = Numbers.getDouble(map.get(ParamsDefinition.CLUSTER_DIST).toString());
        }catch(Exception e){}
        try{
            // Boolean keys go through Numbers.getBoolean with the current value as the second
            // argument, and the surrounding catch covers a missing key.
            _cableEndsNoise = Numbers.getBoolean(map.get(ParamsDefinition.CABLEENDSNOISE).toString(), _cableEndsNoise);
        }catch(Exception e){}
        try{
            _cableEndsHeight = Numbers.getBoolean(map.get(ParamsDefinition.CABLEENDSHEIGHT).toString(), _cableEndsHeight);
        }catch(Exception e){}
        try{
            _cableEndsSmallSegment = Numbers.getBoolean(map.get(ParamsDefinition.CABLE_ENDS_SMALL_SEGMENT).toString(),_cableEndsSmallSegment);
        }catch(Exception e){}
        try {
            _detectParallelCables = Numbers.getBoolean(map.get(ParamsDefinition.DETECTPARALLELCABLES).toString(),_detectParallelCables);
        }catch(Exception e){}
        try {
            _widthSlice_parallel = Numbers.getDouble(map.get(ParamsDefinition.WIDTHVERTICALSLICE_PARALLEL).toString());
        }catch(Exception e){}
        try {
            _radiusSlice_parallel= Numbers.getDouble(map.get(ParamsDefinition.RADIUSANCHORPOINTS_PARALLEL).toString());
        }catch(Exception e){}
        try {
            _matchLength_parallel = Numbers.getBoolean(map.get(ParamsDefinition.MATCH_LENGTH_PARALLEL).toString(),_matchLength_parallel);
        }catch(Exception e){}
        try{
            _extendBeyondPoles = Numbers.getBoolean(map.get(ParamsDefinition.EXTENDCABLES).toString(),_extendBeyondPoles);
        }catch(Exception e){}
        try {
            _distanceSearchNextCable = Numbers.getDouble(map.get(ParamsDefinition.DISTANCESEARCHNEXTCABLE).toString());
        }catch(Exception e){}
        try {
            _widthSlice_extended= Numbers.getDouble(map.get(ParamsDefinition.WIDTHVERTICALSLICE_EXTENDED).toString());
        }catch(Exception e){}
        try {
            _radiusSlice_extended = Numbers.getDouble(map.get(ParamsDefinition.RADIUSANCHORPOINTS_EXTENDED).toString());
        }catch(Exception e){}
        try {
            _matchLength_extended = Numbers.getBoolean(map.get(ParamsDefinition.MATCH_LENGTH_EXTENDED).toString(),_matchLength_extended);
        }catch(Exception e){}
        try {
            _maxTransDistanceNewCable = Numbers.getDouble(map.get(ParamsDefinition.MAXTRANSDISTNEWCABLE).toString());
        }catch(Exception e){}
        try {
            // Same percent-to-fraction conversion as the noise limit, so a value read back from
            // the property list keeps its unit on the round trip.
            _overlapFactor_p = Percents.convertFromPercent(Numbers.getDouble(map.get(ParamsDefinition.OVERLAPFACTOR).toString()));
        }catch(Exception e){}
        try{
            _angleMax_extended = Numbers.getDouble(map.get(ParamsDefinition.ANGLE_MAX_EXTENDED).toString());
        }catch(Exception e){}
        try {
            _spacing = Numbers.getDouble(map.get(ParamsDefinition.LINES_POINTS_DIST).toString());
        }catch(Exception e){}
        try{
            _fitCatenary = Numbers.getBoolean(map.get(ParamsDefinition.FITCATENARY).toString(),_fitCatenary);
        }catch(Exception e){}
        try{
            _getSelection = Numbers.getBoolean(map.get(ParamsDefinition.GET_SELECTION).toString(),_getSelection);
        }catch(Exception e){}
        try{
            // An empty string is stored as is here, unlike _pointCloudSelection below.
            _targetSelection = map.get(ParamsDefinition.TARGET_SELECTION).toString();
        }catch(Exception e){}
        try{
            _getPointCloud = Numbers.getBoolean(map.get(ParamsDefinition.GET_POINT_CLOUD).toString(), _getPointCloud);
        }catch(Exception e){}
        try{
            // If parsing throws, the previous array, or null after reset(), is kept; no partial
            // array is assigned.
            classificationInclude = ParametersUtils.getClassificationClasses(map.get(ParamsDefinition.CLASSIFICATION_INCLUDE).toString());
        }catch(Exception e){}
        try{
            classificationExclude = ParametersUtils.getClassificationClasses(map.get(ParamsDefinition.CLASSIFICATION_EXCLUDE).toString());
        }catch(Exception e){}
        try{
            _pointCloudSelection = map.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
            // Runs only when the entry exists, because a missing key has already thrown on
            // toString() above.
            if(_pointCloudSelection.isEmpty()){
                _pointCloudSelection = null;
            }
        }catch(Exception e){}
    }

    @Override
    public void reset() {
        // Defaults are in meters for the distance fields, fractions for the two percentage fields,
        // and degrees for the angle fields, matching the units named in the property list.
        _segmentLenght = 0.5;   //m
        _maxPercentageNoise_p = 0.2;
        _maxDistancePoints = 0.05;   //m
        _dbscanNumPts = 2;
        _dbscanDistPts = 0.1;
        _cableEndsNoise = true;
        _cableEndsHeight = true;
        _cableEndsSmallSegment = true;
        _detectParallelCables = false;
        _widthSlice_parallel = 0.2;
        _radiusSlice_parallel = 2.0;
        _matchLength_parallel = true;
        _angleMax_parallel = 10;
        _extendBeyondPoles = false;
        _distanceSearchNextCable = 3.0;
        _widthSlice_extended = 0.2;
        _radiusSlice_extended= 2.0;
        _matchLength_extended = true;
        _maxTransDistanceNewCable = 0.4;
        _overlapFactor_p = 0.25;
        _angleMax_extended = 10;
        _spacing = 1.0;
        _fitCatenary = true;
        _getSelection = false;
        _targetSelection = null;
        _getPointCloud = false;
        classificationInclude = null;
        classificationExclude = null;
        _pointCloudSelection = null;
    }

    /**
     * This interface method returns null here; the populated list is produced by
     * getDetectionPropertyListMeasureFunction.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {

        // Rows are built from the current field values, so calling this after
        // setDetectionParameters shows the loaded values, and calling it after reset() shows the
        // defaults. Rows are added in display order, algorithm rows first and then output rows.
        ArrayList<DetectionPropertyDefinition> propDefArray = new ArrayList<>();
        //algorithm and output parameters
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.SEGMENT_LENGTH, "7", _segmentLenght, "m", true, false, null, null));
        // Percent fields are converted back from the stored fraction, so the user sees the same
        // unit that setDetectionParameters expects.
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MAXPERCENTNOISE, "7", Percents.convertToPercent(_maxPercentageNoise_p), "%", true));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MAXDISTPTSCABLE, "7", _maxDistancePoints, "m", true));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.CLUSTER_PTS_MIN, "4", _dbscanNumPts, "#", true));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.CLUSTER_DIST, "7", _dbscanDistPts, "m", true));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.CABLEENDSNOISE, "1", _cableEndsNoise, null, true));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.CABLEENDSHEIGHT, "1", _cableEndsHeight, null, true));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.CABLE_ENDS_SMALL_SEGMENT, "1", _cableEndsSmallSegment, null, true));
        // This toggle row carries a trailing array naming the keys of the parallel-cable rows.
        // Those dependent rows are built with true, true, while this toggle uses true, false.
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.DETECTPARALLELCABLES, "1", _detectParallelCables, "m", true, false, null,
                new String[]{ParamsDefinition.WIDTHVERTICALSLICE_PARALLEL, ParamsDefinition.RADIUSANCHORPOINTS_PARALLEL,
                        ParamsDefinition.MATCH_LENGTH_PARALLEL, ParamsDefinition.ANGLE_MAX_PARALLEL}));
        // One of the dependent rows listed in the array of the DETECTPARALLELCABLES row, built
        // with the second boolean set to true.
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.WIDTHVERTICALSLICE_PARALLEL, "7", _widthSlice_parallel, "m", true, true, null, null));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.RADIUSANCHORPOINTS_PARALLEL, "7", _radiusSlice_parallel, "m", true, true, null, null));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.MATCH_LENGTH_PARALLEL, "1", _matchLength_parallel, null, true, true, null, null));
        // Second toggle row. Its array names the seven extension keys, and those rows follow it
        // with the second boolean set to true.
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.EXTENDCABLES, "1", _extendBeyondPoles, "m", true, false, null,
                new String[]{ParamsDefinition.WIDTHVERTICALSLICE_EXTENDED,ParamsDefinition.RADIUSANCHORPOINTS_EXTENDED,ParamsDefinition.MATCH_LENGTH_EXTENDED,
                        ParamsDefinition.DISTANCESEARCHNEXTCABLE, ParamsDefinition.MAXTRANSDISTNEWCABLE, ParamsDefinition.OVERLAPFACTOR,ParamsDefinition.ANGLE_MAX_EXTENDED}));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.DISTANCESEARCHNEXTCABLE, "7", _distanceSearchNextCable, "m", true, true, null, null));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.WIDTHVERTICALSLICE_EXTENDED, "7", _widthSlice_extended, "m", true, true, null, null));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.RADIUSANCHORPOINTS_EXTENDED, "7", _radiusSlice_extended, "m",true, true, null, null));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.MATCH_LENGTH_EXTENDED, "1", _matchLength_extended, null, true, true, null, null));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.MAXTRANSDISTNEWCABLE, "7", _maxTransDistanceNewCable, "m", true, true, null, null));
        // Converted to percent like the noise row, and labeled "%".
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.OVERLAPFACTOR, "7", Percents.convertToPercent(_overlapFactor_p), "%", true, true, null, null));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.ANGLE_MAX_EXTENDED, "7", _angleMax_extended, "deg", true, true, null, null));
        // Output rows use the "output" group instead of "algorithm"; TARGET_SELECTION and
        // POINT_CLOUD_SELECTION are read from the map but get no row here.
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.LINES_POINTS_DIST, "7", _spacing, "m", true));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.FITCATENARY, "1", _fitCatenary, null, true));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.GET_SELECTION, "1", _getSelection, null, true));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.GET_POINT_CLOUD, "1", _getPointCloud, null, true));

        //classification parameters
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", "detector.classification_classes_title", "9", null, null, true));
        // The classification rows start with an empty string rather than the current
        // classificationInclude or classificationExclude arrays, so previously loaded classes are
        // not shown in the list.
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.CLASSIFICATION_INCLUDE, "104", "", null, true, true, null, null));
        propDefArray.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.CLASSIFICATION_EXCLUDE, "104", "", null, true, true, null, null));


        // Passing a pre-sized array lets toArray fill it directly instead of allocating another.
        return propDefArray.toArray(new DetectionPropertyDefinition[propDefArray.size()]);
    }


}
