/*
 * Adapts GenericInsightDetector to the InsightDetector interface for 2D image segmentation jobs.
 * The reported job type is also the only one canDetect accepts. Each startDetection call builds a
 * new GenericInsightDetector, which maps this type to its S2D job code and forwards the request,
 * response and monitor unchanged.
 */
package com.torvibex.app.ext.feature_detection.insight_detectors;

import com.torvibex.detection.insight.InsightDetector;
import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.tool.Strings;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.Map;

/**
 * Segments an input scene.
 *
 */
public final class Image2DSegmentationDetector implements InsightDetector {
    private static String jobType = InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION;

    @Override
    public final String getName() {
        return "Image 2D Segmentation";
    }

    @Override
    public final String getJobType() {
        return jobType;
    }

    @Override
    public final boolean canDetect(String job) {
        // Only this detector's own job type is accepted.
        return Strings.equals(job, jobType);
    }

    @Override
    public final boolean displayProgressbar() {
        return true;
    }

    @Override
    public final boolean startDetection(String job,
                                        Map<String, Object> request,
                                        Map<String, Object> response,
                                        ProgressMonitor jobMonitor) throws Exception {
        GenericInsightDetector genericInsightDetector = new GenericInsightDetector();
        // The generic detector chooses the segmentation arguments from the job string passed here.
        return genericInsightDetector.startDetection(job, request, response, jobMonitor);
    }
}
