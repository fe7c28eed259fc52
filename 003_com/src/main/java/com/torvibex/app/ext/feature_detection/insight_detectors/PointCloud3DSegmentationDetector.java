/*
 * Adapts GenericInsightDetector to the InsightDetector interface for point cloud 3D segmentation
 * jobs. startDetection creates a new GenericInsightDetector per call and forwards the request,
 * response and monitor. The class also has a main entry that initializes the application from
 * command-line arguments and runs one detection with fixed local paths, object detection on, and
 * no response map or monitor.
 */
package com.torvibex.app.ext.feature_detection.insight_detectors;

import com.torvibex.detection.insight.InsightDetector;
import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.util.Map;
import java.util.TreeMap;

/**
 * Segments a point cloud in 3D.
 */
public class PointCloud3DSegmentationDetector implements InsightDetector {
    private static String jobType = InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION;

    @Override
    public String getName() {
        return "Point Cloud 3D Segmentation";
    }

    @Override
    public String getJobType() {
        return jobType;
    }

    @Override
    public boolean canDetect(String job) {
        // Uses Strings.areEqual, whereas the two 2D adapters use Strings.equals.
        return Strings.areEqual(job, jobType);
    }

    @Override
    public boolean displayProgressbar() {
        return true;
    }

    @Override
    public boolean startDetection(String job, Map<String, Object> request, Map<String, Object> response, ProgressMonitor jobMonitor) throws Exception {
        GenericInsightDetector genericInsightDetector = new GenericInsightDetector();
        // The generic detector maps this job type to S3D and adds point cloud export, plus object
        // extraction when requested.
        return genericInsightDetector.startDetection(job, request, response, jobMonitor);
    }

    public static void main(String [] args){
        try{
            // Start.init must run before any detection so the application environment is set up.
            Arguments argParser = new Arguments(args);
            Start.init(argParser);

            PointCloud3DSegmentationDetector detector3DSegmentation = new PointCloud3DSegmentationDetector();
            Map <String, Object> requestParamsClouds3D = new TreeMap<String, Object>();
            requestParamsClouds3D.put(InsightDetectorParameters.DETECTOR_DIR, "D:\\DEV\\50 CC Insight\\2.0\\all_detectors\\antenna_v1");
            requestParamsClouds3D.put(InsightDetectorParameters.SCENE_PATH, "D:\\DEV\\50 CC Insight\\2.1\\object2D\\samples\\sample2\\scene.xml");
            requestParamsClouds3D.put(InsightDetectorParameters.OUTPUT_DIR, "D:\\DEV\\50 CC Insight\\2.1\\object2D\\samples\\sample2\\result");
            // A Boolean is stored here. GenericInsightDetector reads it through toString, so it is
            // parsed as "true".
            requestParamsClouds3D.put(InsightDetectorParameters.DETECT_OBJECTS, true);
            // The literal "object_3D_detection" is passed instead of jobType, so the generic
            // detector builds an O3D job and only adds shapefile export, not the segmentation
            // arguments. With a null monitor, no progress is reported and cancellation is never
            // requested.
            detector3DSegmentation.startDetection("object_3D_detection", requestParamsClouds3D, null, null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Exits with status 1 after both a completed run and a caught exception.
        Start.exit(1);
    }

}
