/*
 * Holds the settings for separation line detection and moves them between a string-keyed property
 * map, command-line style arguments and a list of property definitions for display. The
 * constructor calls reset to load defaults. setDetectionParameters then overwrites fields from a
 * map keyed by the ParamsDefinition labels, and getDetectionPropertyListMeasureFunction reports
 * the current values back. Percentage settings are stored in converted form, so 0.25 after reset,
 * and turned back with Percents.convertToPercent only when they are listed. The static
 * getParameters collects raw values from Arguments into a map keyed by the same labels.
 */
package com.torvibex.app.ext.feature_detection.separation_line;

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

public class Params implements Parameters {
    protected double _segmentSize ;
    protected double _cellSize;
    protected int _cellMinPts;
    protected double _groundMargin;
    /**
     * Read through Percents.convertFromPercent and listed through convertToPercent. The same holds
     * for _maxDiffColor, _minDiffColor, _diffNumCells and _maxOverlap, so these five fields never
     * hold the percentage a user typed.
     */
    protected double _segmentsOverlap;
    protected double _minAngle; //in degrees
    protected double _maxDiffColor;
    protected double _minDiffColor;
    protected double _diffNumCells;
    protected double _maxOverlap;
    /**
     * Also set to 0 in reset, so the declaration's value is overwritten by the constructor anyway.
     */
    protected int _maxBreaks = 0;
    protected double _distPointsLine;
    protected boolean _adjustLineToPoints;
    protected double _neighDist;
    protected double _smoothMargin;
    /**
     * Null after reset. It is only replaced when the map holds a value that
     * ParametersUtils.getClassificationClasses parses without throwing.
     */
    protected Integer[] classificationInclude;
    protected Integer[] classificationExclude;
    /**
     * Null means no selection. It is null after reset and also when the map supplies an empty
     * string. It appears neither in getParameters nor in the listed properties.
     */
    protected String _pointCloudSelection;

    /**
     * Every new instance starts from the defaults in reset, so fields the map never mentions still
     * hold usable values.
     */
    public Params(){
        reset();
    }

    /**
     * Sets all the parameters. If a value is null (for instance, it is not in the propertiesMap) the current value
     * for the field is kept
      * @param propertiesMap
     */
    @Override
    public void setDetectionParameters(Map<String, Object> propertiesMap) {

        // Each field sits in its own try block. A missing key makes get return null, and calling
        // toString on it throws. That exception, or a parse failure, is swallowed and only this
        // field keeps its previous value. For example, a map holding only CELL_SIZE "0.2" changes
        // _cellSize and nothing else.
        try{ _segmentSize =Numbers.getDouble(propertiesMap.get(ParamsDefinition.SEGMENT_SIZE).toString());
        }
        catch(Exception e){}
        try{ _cellSize =Numbers.getDouble(propertiesMap.get(ParamsDefinition.CELL_SIZE).toString());
        }
        catch(Exception e){}
        // The current value is passed as the second argument to Numbers.getInteger. The same
        // pattern is used for _maxBreaks and the boolean _adjustLineToPoints.
        try{ _cellMinPts =Numbers.getInteger(propertiesMap.get(ParamsDefinition.CELL_MIN_PTS).toString(), _cellMinPts);
        }
        catch(Exception e){}
        try{ _groundMargin =Numbers.getDouble(propertiesMap.get(ParamsDefinition.GROUND_MARGIN).toString());
        }
        catch(Exception e){}
        // A percentage entry is converted before storing, so the field matches the fractional form
        // reset uses (0.25).
        try{ _segmentsOverlap =Percents.convertFromPercent(Numbers.getDouble(propertiesMap.get(ParamsDefinition.SEGMENTS_OVERLAP).toString()));
        }
        catch(Exception e){}
        try{ _minAngle =Numbers.getDouble(propertiesMap.get(ParamsDefinition.MIN_ANGLE).toString());
        }
        catch(Exception e){}
        try{ _maxDiffColor =Percents.convertFromPercent(Numbers.getDouble(propertiesMap.get(ParamsDefinition.MAX_DIFF_COLOR).toString()));
        }
        catch(Exception e){}
        try{ _minDiffColor =Percents.convertFromPercent(Numbers.getDouble(propertiesMap.get(ParamsDefinition.MIN_DIFF_COLOR).toString()));
        }
        catch(Exception e){}
        try{ _diffNumCells =Percents.convertFromPercent(Numbers.getDouble(propertiesMap.get(ParamsDefinition.DIFF_NUM_CELLS).toString()));
        }
        catch(Exception e){}
        try{ _maxOverlap = Percents.convertFromPercent(Numbers.getDouble(propertiesMap.get(ParamsDefinition.MAX_OVERLAP).toString()));
        }
        catch(Exception e){}
        try{ _maxBreaks = Numbers.getInteger(propertiesMap.get(ParamsDefinition.MAX_BREAKS).toString(), _maxBreaks);
        }
        catch(Exception e){}
        try{ _distPointsLine = Numbers.getDouble(propertiesMap.get(ParamsDefinition.LINE_POINTS_DIST).toString());
        }
        catch(Exception e){}
        try{ _adjustLineToPoints = Numbers.getBoolean(propertiesMap.get(ParamsDefinition.ADJUST_LINE_TO_POINTS).toString(), _adjustLineToPoints);
        }
        catch(Exception e){}
        try{ _neighDist = Numbers.getDouble(propertiesMap.get(ParamsDefinition.NEIGH_DIST).toString());
        }
        catch(Exception e){}
        try{ _smoothMargin = Numbers.getDouble(propertiesMap.get(ParamsDefinition.SMOOTHING_MARGIN).toString());
        }
        catch(Exception e){}
        try { classificationInclude = ParametersUtils.getClassificationClasses(propertiesMap.get(ParamsDefinition.CLASSIFICATION_INCLUDE).toString());
        }
        catch(Exception e){}
        try { classificationExclude = ParametersUtils.getClassificationClasses(propertiesMap.get(ParamsDefinition.CLASSIFICATION_EXCLUDE).toString());
        }
        catch(Exception e){}
        try{ _pointCloudSelection = propertiesMap.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
            // An empty selection string is treated the same as no selection.
            if(_pointCloudSelection.isEmpty()) _pointCloudSelection = null;
        }
        catch(Exception e){}

    }

    @Override
        public void reset(){
        _segmentSize = 2.;
        _cellSize = 0.1;
        _cellMinPts = 10;
        _groundMargin = 0.5;
        _segmentsOverlap = 0.25;
        _minAngle = 150;
        _maxDiffColor = 0.15;
        _minDiffColor = 0.1;
        _diffNumCells = 0.5;
        _maxOverlap = 0.05;
        _maxBreaks = 0;
        _distPointsLine = 2.;
        _adjustLineToPoints = false;
        _neighDist = .3;
        _smoothMargin = .02;
        classificationInclude = null;
        classificationExclude = null;
        _pointCloudSelection = null;
    }

    /**
     * Builds a map sorted by key from the arguments. A label whose getValue call throws is simply
     * absent, so setDetectionParameters leaves that field unchanged. If getValue returns null
     * instead, the entry is stored with a null value, and the later toString call fails and is
     * likewise skipped. POINT_CLOUD_SELECTION is not collected here.
     */
    protected static TreeMap<String, Object> getParameters(Arguments arguments) {
        TreeMap<String,Object> result = new TreeMap<>();
        try{ result.put(ParamsDefinition.SEGMENT_SIZE, arguments.getValue(ParamsDefinition.SEGMENT_SIZE));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.CELL_SIZE, arguments.getValue(ParamsDefinition.CELL_SIZE));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.CELL_MIN_PTS, arguments.getValue(ParamsDefinition.CELL_MIN_PTS));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.GROUND_MARGIN, arguments.getValue(ParamsDefinition.GROUND_MARGIN));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.SEGMENTS_OVERLAP, arguments.getValue(ParamsDefinition.SEGMENTS_OVERLAP));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.MIN_ANGLE, arguments.getValue(ParamsDefinition.MIN_ANGLE));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.MAX_DIFF_COLOR, arguments.getValue(ParamsDefinition.MAX_DIFF_COLOR));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.MIN_DIFF_COLOR, arguments.getValue(ParamsDefinition.MIN_DIFF_COLOR));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.DIFF_NUM_CELLS, arguments.getValue(ParamsDefinition.DIFF_NUM_CELLS));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.MAX_OVERLAP, arguments.getValue(ParamsDefinition.MAX_OVERLAP));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.MAX_BREAKS, arguments.getValue(ParamsDefinition.MAX_BREAKS));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.LINE_POINTS_DIST, arguments.getValue(ParamsDefinition.LINE_POINTS_DIST));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.ADJUST_LINE_TO_POINTS, arguments.getValue(ParamsDefinition.ADJUST_LINE_TO_POINTS));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.NEIGH_DIST, arguments.getValue(ParamsDefinition.NEIGH_DIST));
        }
        catch(Exception e){}
        try{ result.put(ParamsDefinition.SMOOTHING_MARGIN, arguments.getValue(ParamsDefinition.SMOOTHING_MARGIN));
        }
        catch(Exception e){}
        try { result.put(ParamsDefinition.CLASSIFICATION_INCLUDE, arguments.getValue(ParamsDefinition.CLASSIFICATION_INCLUDE));
        }
        catch(Exception e){}
        try { result.put(ParamsDefinition.CLASSIFICATION_EXCLUDE, arguments.getValue(ParamsDefinition.CLASSIFICATION_EXCLUDE));
        }
        catch(Exception e){}
        return result;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {

        return null;
    }

    /**
     * Builds one definition per setting from the current field values, in a fixed order. Each
     * definition carries a group ("algorithm" or "output"), a label, a type code string, a value
     * and a unit. Changing the order changes how the settings are listed.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        List<DetectionPropertyDefinition> result;
        result = new ArrayList<>();
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.SEGMENT_SIZE, "7", _segmentSize, "m", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.CELL_SIZE, "7", _cellSize, "m", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.CELL_MIN_PTS, "4", _cellMinPts, "#", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.GROUND_MARGIN, "7", _groundMargin, "m", true));
        // Percentage fields are passed through convertToPercent, so the stored 0.25 is listed
        // against the "%" unit.
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.SEGMENTS_OVERLAP, "7", Percents.convertToPercent(_segmentsOverlap), "%", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MIN_ANGLE, "7", _minAngle, "deg", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MAX_DIFF_COLOR, "7", Percents.convertToPercent(_maxDiffColor), "%", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MIN_DIFF_COLOR, "7", Percents.convertToPercent(_minDiffColor), "%", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.DIFF_NUM_CELLS, "7", Percents.convertToPercent(_diffNumCells), "%", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MAX_OVERLAP, "7", Percents.convertToPercent(_maxOverlap), "%", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.MAX_BREAKS, "4", _maxBreaks, "#", true));
        result.add(new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.LINE_POINTS_DIST, "7", _distPointsLine, "m", true));
        // Uses the longer constructor. Its trailing array names NEIGH_DIST, tying the neighbour
        // distance entry to this boolean setting.
        result.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.ADJUST_LINE_TO_POINTS, "1", _adjustLineToPoints, null, true, false, null, new String[]{ParamsDefinition.NEIGH_DIST}));
        result.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.NEIGH_DIST, "7", _neighDist, "m", true, true, null, null));
        result.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.SMOOTHING_MARGIN, "7", _smoothMargin, "m", true, false, null, null));
        // Has no parameter key and a null value. It carries only the title label that precedes the
        // two classification entries.
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", "detector.classification_classes_title", "9", null, null, true));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.CLASSIFICATION_INCLUDE, "104", "", null, true, true, null, null));
        result.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.CLASSIFICATION_EXCLUDE, "104", "", null, true, true, null, null));
        return result.toArray(new DetectionPropertyDefinition[result.size()]);
    }


}
