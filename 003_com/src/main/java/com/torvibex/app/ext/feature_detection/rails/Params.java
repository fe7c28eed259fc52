/*
 * Holds the tunable settings of the rail detection as public fields. reset gives them defaults,
 * setDetectionParameters overwrites them from a key/value map, and
 * getDetectionPropertyListMeasureFunction turns their current values into form entries. All three
 * use the key strings of ParamsDefinition, so the key read from the map and the key shown in the
 * form are the same constant. The constructor runs reset first, so every field has a value before
 * any map is applied, and a map then changes only the fields it can supply. hasTrajectory reads
 * the trajectory path, which only the map can set.
 */
package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detection code reads these fields directly, and nothing in this class checks their ranges or how
 * they relate, such as a step against its maximum.
 */
public class Params implements Parameters {
    // *** THIS PART DEFINES ALL PARAMETERS TYPICALLY DEFINED BY DETECTION METHOD IMPLEMENTATION AND THE WHOLE SET OF THEM

    // Parameters used at several stages of the detection process
    public double _marginWindows;
    public double _marginWindowsZ;
    public double _railTrackWidth;
    public double _railTrackContext;
    public double _planeThickness;
    public double _segmentLength;
    /**
     * Boxed so that null can mean no track distance is known; reset sets it to null and
     * setDetectionParameters never stores 0 in it.
     */
    public Double _distanceTracks;
    public double _variation_dist_tracks_max;
    public double _repos_tracks_step;
    public double _repos_tracks_step_max ;
    public double _diff_z_min;
    public boolean _getEmbeddedRail;
    public double _repos_ground_margin_embedded;

    public boolean _printCentralLine;
    public boolean _printCenterLineAsPoints;
    public boolean _printRailLeft;
    public boolean _printRailRight;
    public double _distPrintPoints;
    public double _smoothMargin;

    public boolean _snappedRail;
    /**
     * Set only through the map; it has no form entry.
     */
    public CRSCoordinate _snappedCenterCoordinate;

    /**
     * A count rather than a length: it is read with the integer reader and shown in the form with
     * "#" as its unit.
     */
    public int _missedSegmentsMax;

    /**
     * Holds one of the SELECTION_TRACK_POINT_* key strings of ParamsDefinition, the center one by
     * default, though the map may put any text here.
     */
    public String _selectionTrackPoint;

    // Other detection parameters
    public double _trackThickness;
    public double _trackProxDist;

    // Trajectory detection parameters
    public double _trajectoryStep;
    public boolean _trajectoryFixedOffset;

    // Destination folder for storing detection results
    public String _targetDirPath;

    // Path of trajectory file
    protected String _trajectoryPath;

    // Cloud point classification classes to include and exclude
    public Integer[] classificationInclude;
    /**
     * Both arrays stay null until the map supplies them; null is their reset state.
     */
    public Integer[] classificationExclude;

    /**
     * String used for selecting the point cloud geometry category (or categories); null when undefined or empty.
     */
    public String _pointCloudSelection;

    /**
     * Defaults live only in reset, so a new instance and a reset one are in the same state.
     */
    public Params() {
        reset();
    }

    /**
     * Restores every field, including those with no form entry, so a reused instance carries
     * nothing over from an earlier run.
     */
    @Override
    public void reset() {

        _marginWindows = 0.4;
        _marginWindowsZ = 0.3;
        _railTrackWidth = 0.1;
        _railTrackContext = 0.1;
        _planeThickness = 0.2;
        _segmentLength = 1.0;
        _distanceTracks = null;
        _variation_dist_tracks_max = 0.3;
        _repos_tracks_step = 0.03;
        _repos_tracks_step_max = 0.1;;
        _diff_z_min = 0.0;
        _getEmbeddedRail = false;
        _repos_ground_margin_embedded = 0.05;

        _printCentralLine = false;
        _printCenterLineAsPoints = false;
        _printRailLeft = true;
        _printRailRight = true;
        _distPrintPoints = 2.0;
        _smoothMargin = 0.1;

        _snappedRail = false;
        _snappedCenterCoordinate = null;

        _missedSegmentsMax = 1;

        // The default is a key string rather than a label, and it matches the first option built
        // by ParamsDefinition.getTrackPointOptions.
        _selectionTrackPoint = ParamsDefinition.SELECTION_TRACK_POINT_CENTER;

        _trackThickness = 0.03;
        _trackProxDist = 0.01;

        _trajectoryStep = 1.0;
        _trajectoryFixedOffset = true;

        // The target directory and the trajectory path have no form entry; null stands for unset
        // until the map supplies a non-empty string.
        _targetDirPath  = null;

        _trajectoryPath  = null;

        classificationInclude = null;
        classificationExclude = null;

        _pointCloudSelection = null;
    }

    /**
     * Each field is read in its own try block with an empty catch, so one missing or bad entry
     * never stops the others. For a missing key the map gives null, null.toString() throws, and
     * the field keeps the value it had before the call. A second call therefore layers its map
     * over the first, and only reset brings the defaults back.
     */
    @Override
    public void setDetectionParameters(Map<String, Object> parameters) {
        // *** THIS PART SETS THE PARAMETERS WITH VALUES COMING FROM THE FORM

        try {
            // The value is passed through its string form, so the reader sees text whatever type
            // the map holds.
            this._marginWindows = Numbers.getDouble(parameters.get(ParamsDefinition.MARGIN_WINDOWS).toString());
        } catch (Exception e) {
        }
        try {
            this._marginWindowsZ = Numbers.getDouble(parameters.get(ParamsDefinition.MARGIN_WINDOWS_Z).toString());
        } catch (Exception e) {
        }
        try {
            this._railTrackWidth = Numbers.getDouble(parameters.get(ParamsDefinition.RAIL_TRACK_WIDTH).toString());
        } catch (Exception e) {
        }
        try {
            this._railTrackContext = Numbers.getDouble(parameters.get(ParamsDefinition.RAIL_TRACK_CONTEXT).toString());
        } catch (Exception e) {
        }
        try {
            this._planeThickness = Numbers.getDouble(parameters.get(ParamsDefinition.PLANE_THICKNESS).toString());
        } catch (Exception e) {
        }
        try {
            this._segmentLength = Numbers.getDouble(parameters.get(ParamsDefinition.SEGMENT_LENGTH).toString());
        } catch (Exception e) {
        }
        try {
            // Worked case: with the field null and the entry "0", the result is 0 and the field
            // stays null. With "1.5" it becomes 1.5, and a later "0" leaves 1.5 in place, because
            // zero is never stored.
            Double val;
            // Fall back to 0 when no distance is set yet, so that a zero result leaves the field unchanged
            if ((val=Numbers.getDouble(parameters.get(ParamsDefinition.DISTANCE_TRACKS).toString(),
                    this._distanceTracks != null ? this._distanceTracks : 0.0))!=null
                    && val!=0) {
                this._distanceTracks = val;
            }
        } catch (Exception e) {
        }
        try {
            this._variation_dist_tracks_max = Numbers.getDouble(parameters.get(ParamsDefinition.VARIATION_DIST_TRACKS_MAX).toString());
        } catch (Exception e) {
        }
        try {
            this._repos_tracks_step = Numbers.getDouble(parameters.get(ParamsDefinition.REPOS_TRACKS_STEP).toString());
        } catch (Exception e) {
        }
        try {
            this._repos_tracks_step_max = Numbers.getDouble(parameters.get(ParamsDefinition.REPOS_TRACKS_STEP_MAX).toString());
        } catch (Exception e) {
        }
        try {
            this._diff_z_min = Numbers.getDouble(parameters.get(ParamsDefinition.DIFF_Z_MIN).toString());
        } catch (Exception e) {
        }
        try {
            // The boolean reads, the segment count and the track distance pass the current field
            // value as the second argument of the Numbers reader, unlike the one-argument double
            // reads.
            this._getEmbeddedRail = Numbers.getBoolean(parameters.get(ParamsDefinition.EMBEDDED_RAIL).toString(), this._getEmbeddedRail);
        } catch (Exception e) {
        }
        try {
            this._repos_ground_margin_embedded = Numbers.getDouble(parameters.get(ParamsDefinition.REPOS_GROUND_MARGIN_EMBEDDED).toString());
        } catch (Exception e) {
        }
        try {
            this._printCentralLine = Numbers.getBoolean(parameters.get(ParamsDefinition.PRINT_CENTRAL_LINE).toString(), this._printCentralLine);
        } catch (Exception e) {
        }
        try {
            this._printCenterLineAsPoints = Numbers.getBoolean(parameters.get(ParamsDefinition.PRINT_CENTRAL_LINE_AS_POINTS).toString(), this._printCenterLineAsPoints);
        } catch (Exception e) {
        }
        try {
            this._printRailLeft = Numbers.getBoolean(parameters.get(ParamsDefinition.PRINT_RAIL_LEFT).toString(), this._printRailLeft);
        } catch (Exception e) {
        }
        try {
            this._printRailRight = Numbers.getBoolean(parameters.get(ParamsDefinition.PRINT_RAIL_RIGHT).toString(), this._printRailRight);
        } catch (Exception e) {
        }
        try {
            this._distPrintPoints = Numbers.getDouble(parameters.get(ParamsDefinition.LINE_POINTS_DIST).toString());
        } catch (Exception e) {
        }
        try {
            this._smoothMargin = Numbers.getDouble(parameters.get(ParamsDefinition.SMOOTHING_MARGIN).toString());
        } catch (Exception e) {
        }
        try {
            this._snappedRail = Numbers.getBoolean(parameters.get(ParamsDefinition.SNAPPED_RAIL).toString(), this._snappedRail);
        } catch (Exception e) {
        }
        try {
            // There is no toString here, so the entry must already be a CRSCoordinate; any other
            // type throws ClassCastException and the old value stays. A missing key is cast as
            // null without error and clears the field.
            this._snappedCenterCoordinate = (CRSCoordinate) parameters.get(ParamsDefinition.SNAPPED_CENTER_COORDINATE);
        } catch (Exception e) {
        }
        try {
            this._missedSegmentsMax = Numbers.getInteger(parameters.get(ParamsDefinition.MISSED_SEGMENTS_MAX).toString(), this._missedSegmentsMax);
        } catch (Exception e) {
        }
        try {
            // Taken as raw text, with no check against the three SELECTION_TRACK_POINT_* keys.
            this._selectionTrackPoint = parameters.get(ParamsDefinition.SELECTION_TRACK_POINT).toString();
        } catch (Exception e) {
        }
        try {
            this._trackThickness = Numbers.getDouble(parameters.get(ParamsDefinition.TRACK_THICKNESS).toString());
        } catch (Exception e) {
        }
        try {
            this._trackProxDist = Numbers.getDouble(parameters.get(ParamsDefinition.TRACK_PROX_DIST).toString());
        } catch (Exception e) {
        }
        try {
            this._trajectoryStep = Numbers.getDouble(parameters.get(ParamsDefinition.TRAJECTORY_STEP).toString());
        } catch (Exception e) {
        }
        try {
            this._trajectoryFixedOffset = Numbers.getBoolean(parameters.get(ParamsDefinition.TRAJECTORY_FIXED_OFFSET).toString(), this._trajectoryFixedOffset);
        } catch (Exception e) {
        }
        try {
            String value;
            // An empty string is skipped, so an earlier directory survives; only a non-empty value
            // replaces it.
            if ((value = parameters.get(ParamsDefinition.TARGET_DIRPATH).toString())!=null && !value.isEmpty()) {
                this._targetDirPath =  value;
            }
        } catch (Exception e) {
        }
        try {
            String value;
            // Same rule as the directory: an empty path never overwrites one already set, so
            // hasTrajectory stays true until reset.
            if ((value=parameters.get(ParamsDefinition.TRAJECTORY_PATH).toString())!=null && !value.isEmpty()) {
                this._trajectoryPath =  value;
            }
        } catch (Exception e) {
        }
        try {
            // A missing key keeps the previous array; what comes back for an empty or malformed
            // string is decided by ParametersUtils.
            this.classificationInclude = ParametersUtils.getClassificationClasses(
                    parameters.get(ParamsDefinition.CLASSIFICATION_INCLUDE).toString());
        } catch (Exception e) {
        }
        try {
            this.classificationExclude = ParametersUtils.getClassificationClasses(
                    parameters.get(ParamsDefinition.CLASSIFICATION_EXCLUDE).toString());
        } catch (Exception e) {
        }
        try {
            this._pointCloudSelection = parameters.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
            if (this._pointCloudSelection.isEmpty()) {
                this._pointCloudSelection = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new list on each call, with one entry per form item in display order. Each entry
     * carries its field's current value, so the form shows the applied values after
     * setDetectionParameters and the reset defaults before it. The snapped rail flag and
     * coordinate, the target directory, the trajectory path and the point cloud selection have no
     * entry and can come only from the map.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // *** THIS PART DEFINES THE FORM OF PARAMETERS TO ASK TO THE USER

        List<DetectionPropertyDefinition> list = new ArrayList<>();

        // Each entry uses the same ParamsDefinition constant that setDetectionParameters reads,
        // which is what links a form answer back to its field. A new parameter needs the key, the
        // field, the read and the entry together.
        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.MARGIN_WINDOWS,
                "7",
                _marginWindows,
                "m",
                true,
                false,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.MARGIN_WINDOWS_Z,
                "7",
                _marginWindowsZ,
                "m",
                true,
                false,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.RAIL_TRACK_WIDTH,
                "7",
                _railTrackWidth,
                "m",
                true,
                false,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.RAIL_TRACK_CONTEXT,
                "7",
                _railTrackContext,
                "m",
                true,
                false,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.PLANE_THICKNESS,
                "7",
                _planeThickness,
                "m",
                true,
                false,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.SEGMENT_LENGTH,
                "7",
                _segmentLength,
                "m",
                true,
                false,
                null,
                null
        ));

        // Passes the boxed field, so the default shown stays null until a nonzero distance has
        // been applied.
        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.DISTANCE_TRACKS,
                "7",
                _distanceTracks,
                "m",
                true,
                false,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.VARIATION_DIST_TRACKS_MAX,
                "7",
                _variation_dist_tracks_max,
                "m",
                true,
                false,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.REPOS_TRACKS_STEP,
                "7",
                _repos_tracks_step,
                "m",
                true,
                false,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.REPOS_TRACKS_STEP_MAX,
                "7",
                _repos_tracks_step_max,
                "m",
                true,
                false,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.DIFF_Z_MIN,
                "7",
                _diff_z_min,
                "m",
                true,
                false,
                null,
                null
        ));

        // The final array names REPOS_GROUND_MARGIN_EMBEDDED, the entry that follows, which is
        // built with true as its ninth argument. The central-line pair below follows the same
        // pattern.
        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.EMBEDDED_RAIL,
                "1",
                _getEmbeddedRail,
                null,
                true,
                false,
                null,
                new String[] {ParamsDefinition.REPOS_GROUND_MARGIN_EMBEDDED}
        ));
        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.REPOS_GROUND_MARGIN_EMBEDDED,
                "7",
                _repos_ground_margin_embedded,
                "m",
                true,
                true,
                null,
                null
        ));
        list.add(new DetectionPropertyDefinition("semi_automated",
                "output",
                null,
                ParamsDefinition.PRINT_CENTRAL_LINE,
                "1",
                _printCentralLine,
                null,
                true,
                false,
                null,
                new String[] {ParamsDefinition.PRINT_CENTRAL_LINE_AS_POINTS}
        ));
        list.add(new DetectionPropertyDefinition("semi_automated",
                "output",
                null,
                ParamsDefinition.PRINT_CENTRAL_LINE_AS_POINTS,
                "1",
                _printCenterLineAsPoints,
                null,
                true,
                true,
                null,
                null
        ));
        list.add(new DetectionPropertyDefinition("semi_automated",
                "output",
                null,
                ParamsDefinition.PRINT_RAIL_LEFT,
                "1",
                _printRailLeft,
                null,
                true,
                false,
                null,
                null
        ));
        list.add(new DetectionPropertyDefinition("semi_automated",
                "output",
                null,
                ParamsDefinition.PRINT_RAIL_RIGHT,
                "1",
                _printRailRight,
                null,
                true,
                false,
                null,
                null
        ));
        list.add(new DetectionPropertyDefinition("semi_automated",
                "output",
                null,
                ParamsDefinition.LINE_POINTS_DIST,
                "7",
                _distPrintPoints,
                "m",
                true,
                false,
                null,
                null
        ));
        list.add(new DetectionPropertyDefinition("semi_automated",
                "output",
                null,
                ParamsDefinition.SMOOTHING_MARGIN,
                "7",
                _smoothMargin,
                "m",
                true,
                false,
                null,
                null
        ));

        // Built with "4" and "#" rather than the "7" and "m" of the metric entries, matching the
        // int field.
        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.MISSED_SEGMENTS_MAX,
                "4",
                _missedSegmentsMax,
                "#",
                true,
                false,
                null,
                null
        ));

        // The only entry given a list of choices, taken from
        // ParamsDefinition.getTrackPointOptions. Its default matches an option's key only while
        // the field holds one of the three keys.
        list.add(new DetectionPropertyDefinition("semi_automated",
                "output",
                null,
                ParamsDefinition.SELECTION_TRACK_POINT,
                "10",
                _selectionTrackPoint,
                null,
                true,
                false,
                ParamsDefinition.getTrackPointOptions(),
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "output",
                null,
                ParamsDefinition.TRACK_THICKNESS,
                "7",
                _trackThickness,
                "m",
                true,
                true,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "output",
                null,
                ParamsDefinition.TRACK_PROX_DIST,
                "7",
                _trackProxDist,
                "m",
                true,
                true,
                null,
                null
        ));

        // Its key is literal text and its value null, and it is the only entry with "automated" as
        // first argument. It reads no field, and setDetectionParameters reads nothing back for it.
        list.add(new DetectionPropertyDefinition("automated",
                "algorithm",
                null,
                "For detection with trajectory:",
                "9",
                null,
                "",
                true,
                false,
                null,
                null
        ));

        // Built with true as ninth argument, like the trajectory offset entry below, while the
        // margin entries above use false.
        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.TRAJECTORY_STEP,
                "7",
                _trajectoryStep,
                "m",
                true,
                true,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.TRAJECTORY_FIXED_OFFSET,
                "1",
                _trajectoryFixedOffset,
                "m",
                true,
                true,
                null,
                null
        ));

        // Uses the shorter constructor, with a title key and no field value.
        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                "detector.classification_classes_title",
                "9",
                null,
                null,
                true
        ));

        // The default is an empty string whatever classificationInclude holds, so classes applied
        // earlier are not shown back in the form. The exclude entry below does the same.
        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.CLASSIFICATION_INCLUDE,
                "104",
                "",
                null,
                true,
                true,
                null,
                null
        ));

        list.add(new DetectionPropertyDefinition("semi_automated",
                "algorithm",
                null,
                ParamsDefinition.CLASSIFICATION_EXCLUDE,
                "104",
                "",
                null,
                true,
                true,
                null,
                null
        ));

        // Sizing the array to the list gives exactly one element per entry added above.
        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }

    /**
     * Returns null, so callers must check the result before iterating it.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    /**
     * True only for a non-null, non-empty path; since setDetectionParameters skips empty paths, it
     * turns false again only through reset.
     */
    public boolean hasTrajectory() {
        if (_trajectoryPath!=null && !_trajectoryPath.isEmpty()) {
            return true;
        }
        return false;
    }
}
