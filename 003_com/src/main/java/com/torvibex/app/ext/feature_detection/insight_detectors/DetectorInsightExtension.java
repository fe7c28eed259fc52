/*
 * Registers three insight detector classes, the 2D object, 2D segmentation and 3D point cloud
 * segmentation detectors, with InsightDetectorManager by their fully qualified class names.
 * unregister removes the same three names, so both lists must be kept in step when a detector is
 * added or removed.
 */
package com.torvibex.app.ext.feature_detection.insight_detectors;

import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.message.Message;

/**
 * Registers the insight detectors.
  */
public class DetectorInsightExtension implements Extension {
    /**
     * Used only as the tag for log messages.
     */
    private String moduleName = "DetectorInsightExtension";

    @Override
    public String getDescription() {
        return "ContextCapture Insight detectors extension";
    }

    @Override
    public void register() throws Exception {
        InsightDetectorManager.addDetector(Image2DObjectDetector.class.getName());
        InsightDetectorManager.addDetector(Image2DSegmentationDetector.class.getName());
        InsightDetectorManager.addDetector(PointCloud3DSegmentationDetector.class.getName());
        Message.print(moduleName, "Insight detectors registered.");
    }

    @Override
    public void unregister() throws Exception {
        InsightDetectorManager.removeDetector(Image2DObjectDetector.class.getName());
        InsightDetectorManager.removeDetector(Image2DSegmentationDetector.class.getName());
        InsightDetectorManager.removeDetector(PointCloud3DSegmentationDetector.class.getName());
    }
}
