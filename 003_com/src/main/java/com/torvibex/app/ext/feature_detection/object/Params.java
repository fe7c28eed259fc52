/*
 * Holds the tunable settings of an object detector and loads them from a string-keyed map. The
 * constructor calls reset to set the defaults. setDetectionParameters then overwrites only those
 * fields whose keys, defined in ParamsDefinition, are present and convert. The fields are
 * protected, so subclasses and code in this package read them directly. Loaded values persist
 * across later loads until reset is called again.
 */
package com.torvibex.app.ext.feature_detection.object;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.tool.Numbers;

import java.util.Map;

public class Params implements Parameters {

    protected String _templatePath;

    protected int _voxelPtsMin;

    protected double _overlapMax;

    protected double _groundOffsetMax;

    protected double _distanceBetweenDetectionsMin;

    protected boolean _fineTuneProjetions;

    protected String _trajectoryPath;

    protected double _trajectorySection;

    protected double _trajectory_left_max;

    protected double _trajectory_left_min;

    protected double _trajectory_right_max;

    protected double _trajectory_right_min;

    /**
     * Starting from reset means a Params that is built but never loaded still holds the defaults,
     * such as a minimum of 1 point per voxel and an overlap maximum of 0.1.
     */
    public Params() {
        reset();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        return null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    /**
     * Each key is read in its own try block, so a missing key or a value that fails to convert
     * leaves only that field unchanged while the rest still load. A missing key makes map.get
     * return null and toString throw. A null map changes nothing. For example, after construction
     * a map holding only the overlap key updates _overlapMax, while _voxelPtsMin stays 1 and the
     * paths stay null.
     */
    @Override
    public void setDetectionParameters(Map<String, Object> map) {
        try {
            _templatePath = map.get(ParamsDefinition.TEMPLATE_PATH).toString();
        } catch (Exception e) {

        }
        try {
            _voxelPtsMin = Numbers.getInteger(map.get(ParamsDefinition.VOXEL_PTS_MIN).toString(), _voxelPtsMin);
        } catch (Exception e) {

        }
        try {
            _overlapMax = Numbers.getDouble(map.get(ParamsDefinition.OVERLAP_MAX).toString());
        } catch (Exception e) {

        }
        try {
            _groundOffsetMax = Numbers.getDouble(map.get(ParamsDefinition.GROUND_OFFSET_MAX).toString());
        } catch (Exception e) {

        }
        try {
            _distanceBetweenDetectionsMin = Numbers.getDouble(map.get(ParamsDefinition.DISTANCE_BETWEEN_DETECTIONS_MIN).toString());
        } catch (Exception e) {

        }
        try {
            _fineTuneProjetions = Numbers.getBoolean(map.get(ParamsDefinition.FINE_TUNE_PROJECTIONS).toString(), _fineTuneProjetions);
        } catch (Exception e) {

        }
        try {
            _trajectoryPath = map.get(ParamsDefinition.TRAJECTORY_PATH).toString();
        } catch (Exception e) {

        }
        try {
            _trajectorySection = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_SECTION).toString());
        } catch (Exception e) {

        }
        try {
            _trajectory_left_max = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_LEFT_MAX).toString());
        } catch (Exception e) {

        }
        try {
            _trajectory_left_min = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_LEFT_MIN).toString());
        } catch (Exception e) {

        }
        try {
            _trajectory_right_max = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_RIGHT_MAX).toString());
        } catch (Exception e) {

        }
        try {
            _trajectory_right_min = Numbers.getDouble(map.get(ParamsDefinition.TRAJECTORY_RIGHT_MIN).toString());
        } catch (Exception e) {

        }
    }

    /**
     * Restores every field to its default. Both paths become null until a later map supplies them.
     */
    @Override
    public void reset() {

        _templatePath = null;

        _voxelPtsMin = 1;

        _overlapMax = 0.1;

        _groundOffsetMax = 1;

        _distanceBetweenDetectionsMin = 1;

        _fineTuneProjetions = false;

        _trajectoryPath = null;

        _trajectorySection = 5;

        _trajectory_left_max = 2;

        _trajectory_left_min = 0;

        _trajectory_right_max = 2;

        _trajectory_right_min = 0;
    }
}
