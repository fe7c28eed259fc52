package com.torvibex.app.ext.feature_detection.insight_detectors;

/**
 * Request-map keys read by GenericInsightDetector. Values are read through toString, so any type
 * works. TARGET_CRS uses a different prefix from the others.
 */
public class InsightDetectorParameters {
    /**
     * Input scene descriptor
     */
    protected static String SCENE_PATH = "insight_detector.scene_path";

    /**
     * Output directory.
     */
    protected static String OUTPUT_DIR = "insight_detector.output_dirpath";

    /**
     * Detector directory.
     */
    protected static String DETECTOR_DIR = "insight_detector.detector_dirpath";

    /**
     * Target coordinate system.
     */
    protected static final String TARGET_CRS = "detector.results_target_crs";

    /**
     * Detect and export objects.
     */
    protected static final String DETECT_OBJECTS = "insight_detector.detect_objects";
}
