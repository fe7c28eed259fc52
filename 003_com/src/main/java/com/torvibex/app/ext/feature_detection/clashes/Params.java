/*
 * Holds the clash detection settings, which Detector reads straight from the fields. reset sets
 * the defaults, setDetectionParameters overwrites them from the map of the run, and
 * getDetectionPropertyList reports the zone and filter settings with their current values.
 */
package com.torvibex.app.ext.feature_detection.clashes;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parameters of the clash detection: the trajectory and the shape given by the project, and the
 * zones (hits, near-hits and watch-list margins around the shape) that are checked.
 */
public class Params implements Parameters {

    // ----- Parameters
    protected String _targetDir;
    /**
     * Null means the point cloud CRS is used; an empty string is turned into null when read.
     */
    protected String _targetCRS;
    protected String _extensionDir;
    /**
     * Both paths must be set for detectClashes to run.
     */
    protected String _trajectoryPath;
    protected String _shapePath;
    protected boolean _allHits;
    protected boolean _nearHitsInclude;
    /**
     * Distance of the near-hits zone from the shape; it must be below _watchListMargin or the
     * detection stops.
     */
    protected double _nearHitsMargin;
    protected boolean _watchListInclude;
    protected double _watchListMargin;
    /**
     * When set, points below the world height of the shape's bottom are skipped.
     */
    protected boolean _cutBottom;

    // ----- Parameters keys (the clash keys are the ones ParametersUtils reads)
    protected static String TARGET_DIR = "detectedFeatures.results_target_dirpath";
    protected static String TARGET_CRS = "detector.results_target_crs";
    protected static String EXTENSION_DIR = "detector.extension_directory";
    protected static String TRAJECTORY_PATH = "detector.trajectory_path";
    protected static String SHAPE_PATH = "detector.shape_path";
    protected static String ALL_HITS = "clash_detection.all_hits";
    protected static String NEAR_HITS_INCLUDE = "clash_detection.near_hits_include";
    protected static String NEAR_HITS_MARGIN = "clash_detection.near_hits_margin";
    protected static String WATCH_LIST_INCLUDE = "clash_detection.watch_list_include";
    protected static String WATCH_LIST_MARGIN = "clash_detection.watch_list_margin";
    protected static String CUT_BOTTOM = "clash_detection.cut_bottom";

    public Params() {
        reset();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        // Clash detection has no preference panel.
        return null;
    }

    /**
     * Returns the list of properties with their current values.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
        // Each entry pairs a key with its current value; the include entries name their margin key
        // in the last argument.
        list.add(new DetectionPropertyDefinition("automated", "algorithm", null, ALL_HITS, "1", _allHits,
                null, true, false, null, null));
        list.add(new DetectionPropertyDefinition("automated", "algorithm", null, NEAR_HITS_INCLUDE, "1", _nearHitsInclude,
                null, true, false, null, new String[]{NEAR_HITS_MARGIN}));
        list.add(new DetectionPropertyDefinition("automated", "algorithm", null, NEAR_HITS_MARGIN, "7", _nearHitsMargin,
                PROPERTY_UNITS_METER, true, INDENT_PARAMETER, null, null));
        list.add(new DetectionPropertyDefinition("automated", "algorithm", null, WATCH_LIST_INCLUDE, "1", _watchListInclude,
                null, true, false, null, new String[]{WATCH_LIST_MARGIN}));
        list.add(new DetectionPropertyDefinition("automated", "algorithm", null, WATCH_LIST_MARGIN, "7", _watchListMargin,
                PROPERTY_UNITS_METER, true, INDENT_PARAMETER, null, null));
        list.add(new DetectionPropertyDefinition("automated", "filtering", null, CUT_BOTTOM, "1", _cutBottom,
                null, true, false, null, null));
        return list.toArray(new DetectionPropertyDefinition[list.size()]);
    }

    /**
     * Sets the detection parameters. A missing path keeps null; the zone values missing or not
     * readable get the defaults of ParametersUtils, as the shapes drawn by the extension.
     */
    @Override
    public void setDetectionParameters(Map<String, Object> parameters) {
        // Each key is read in its own try: a missing key makes get return null and toString throw,
        // which keeps that field's current value (null after reset) without touching the others.
        try {_targetDir = parameters.get(TARGET_DIR).toString();} catch (Exception ignored) {}
        // An empty CRS string counts as none, so the point cloud CRS is used.
        try {_targetCRS = parameters.get(TARGET_CRS).toString(); if (_targetCRS.isEmpty()) _targetCRS = null;} catch (Exception ignored) {}
        try {_extensionDir = parameters.get(EXTENSION_DIR).toString();} catch (Exception ignored) {}
        try {_trajectoryPath = parameters.get(TRAJECTORY_PATH).toString();} catch (Exception ignored) {}
        try {_shapePath = parameters.get(SHAPE_PATH).toString();} catch (Exception ignored) {}
        // The map is copied into a TreeMap for the ParametersUtils readers.
        TreeMap<String, Object> map = new TreeMap<String, Object>(parameters);
        _allHits = ParametersUtils.allHits(map);
        _nearHitsInclude = ParametersUtils.nearHitsInclude(map);
        _nearHitsMargin = ParametersUtils.getNearHitsMargin(map);
        _watchListInclude = ParametersUtils.watchListInclude(map);
        _watchListMargin = ParametersUtils.getWatchListMargin(map);
        _cutBottom = ParametersUtils.cutBottom(map);
    }

    /**
     * Resets the parameters to their default values (those of ParametersUtils).
     */
    @Override
    public void reset() {
        _targetDir = null;
        _targetCRS = null;
        _extensionDir = null;
        _trajectoryPath = null;
        _shapePath = null;
        _allHits = true;
        _nearHitsInclude = true;
        // The defaults keep near-hits (0.1) below watch-list (0.2), so the margin check in
        // Detector passes.
        _nearHitsMargin = 0.1;
        _watchListInclude = true;
        _watchListMargin = 0.2;
        _cutBottom = false;
    }
}
