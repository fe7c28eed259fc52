/*
 * Runs one detection job on the external engine through ContextInsightsSDK. It checks that the
 * engine is installed and running, then reads paths and options from the request map. It turns the
 * job type and options into an argument list, submits the job and blocks in
 * InsightDetectorUtils.waitForJobProcessing until the job ends. The fields hold per-call state,
 * which is why each detector adapter creates a fresh instance for every job.
 */
package com.torvibex.app.ext.feature_detection.insight_detectors;

import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.detection.insight.sdk.ContextInsightsSDK;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * This module starts a detection in ContextInsights engine.
 *
 */
public class GenericInsightDetector {
    protected static String MODULE = "GenericInsightDetector";

    private String jobType;
    private String scenePath = null;
    private String outputDir = null;
    private String detectorDir;
    private String targetCrs = null;
    private boolean detectObjects = false;

    public GenericInsightDetector(){}

    public boolean startDetection(String jobType,
                                     Map<String, Object> requestParams,
                                     Map<String, Object> responseParams,
                                     ProgressMonitor monitor) throws Exception {

        // Test the correct install of ContextCapture Center
        if(!ContextInsightsSDK.isContextCaptureCenterInstalled()) {
            Message.print(MODULE, "Error: ContextCapture Center has not been installed.");
            responseParams.put("response", "ContextCapture Center has not been installed.");
            return false;
        }

        if(!ContextInsightsSDK.isContextCaptureEngineWindowShowing()) {
            Message.print(MODULE, "Error: ContextCapture Center is not running.");
            responseParams.put("response", "ContextCapture Center is not running.");
            return false;
        }

        // Setup task monitor
        if (monitor != null) {
            // The 0 to 100 task range matches the percentage values that waitForJobProcessing
            // passes to monitor.position.
            monitor.newTask("Running", 0.0, 100.0);
        }

        this.jobType = jobType;

        // Process input parameters
        try {
            // A missing key makes get return null and toString throw. The empty catch then keeps
            // the field's initial value, null for the paths and false for detectObjects.
            this.scenePath = requestParams.get(InsightDetectorParameters.SCENE_PATH).toString();
        } catch (Exception ex) {}
        try {
            this.outputDir = requestParams.get(InsightDetectorParameters.OUTPUT_DIR).toString();
        } catch (Exception ex) {}
        try {
            this.detectorDir = requestParams.get(InsightDetectorParameters.DETECTOR_DIR).toString();
        } catch (Exception ex) {}
        try {
            this.targetCrs = requestParams.get(InsightDetectorParameters.TARGET_CRS).toString();
            // An empty CRS string is treated as absent, so no export coordinate system argument is
            // added.
            if (this.targetCrs.isEmpty())
                this.targetCrs = null;
        } catch (Exception ex) {}
        try {
            // The value is read through its string form, so a Boolean true and the string "true"
            // behave the same. The current value serves as the fallback.
            this.detectObjects = Numbers.getBoolean(requestParams.get(InsightDetectorParameters.DETECT_OBJECTS).toString(), this.detectObjects);
        } catch (Exception ex) {}

        // Create export dir if it does not exist
        File outputDirFile = new File(this.outputDir);
        if (!outputDirFile.exists()) {
            outputDirFile.mkdirs();
        }

        // Create ContextInsights environment
        Properties environment = ContextInsightsSDK.createEnvironment();

        // Build job parameters based on scene or point cloud
        ArrayList<String> jobArgs = new ArrayList<>();

        // Job type
        String jobTypeParameter = null;
        // Maps the job type to the short code that is passed as the first job argument. The 3D
        // object type is matched by its literal string.
        if(Strings.equals(this.jobType, InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT)) {
            jobTypeParameter = "O2D";
        }
        else if(Strings.equals(this.jobType, "object_3D_detection")) {
            jobTypeParameter = "O3D";
        }
        else if(Strings.equals(this.jobType, InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION)) {
            jobTypeParameter = "S2D";
        }
        else if(Strings.equals(this.jobType, InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION)) {
            jobTypeParameter = "S3D";
        }
        else if(Strings.equals(this.jobType, InsightDetectorManager.JOB_TYPE_ORTHOPHOTO_SEGMENTED)) {
            jobTypeParameter = "Ortho";
        }
        jobArgs.add(jobTypeParameter);

        // input scene, output dir and detector directory
        jobArgs.add("--scene");
        jobArgs.add(this.scenePath);
        jobArgs.add("--output");
        jobArgs.add(this.outputDir);
        jobArgs.add("--detector");
        jobArgs.add(this.detectorDir);

        // Optional output coordinate system.
        if (this.targetCrs != null) {
            jobArgs.add("--export_srs");
            // The CRS value is prefixed as an EPSG code. For example, 4326 becomes EPSG:4326.
            jobArgs.add("EPSG:" + this.targetCrs);
        }

        // Specific job parameters
        // 3D segmentation job
        if (Strings.equals(this.jobType, InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION)) {
            // Point cloud export as OPC.
            jobArgs.add("--export_point_cloud_list");
            jobArgs.add("OPC");

            // Optional object extraction and shapefile export.
            if (this.detectObjects) {
                jobArgs.add("--extract_objects");
                jobArgs.add("--export_to_shp");
            }
        }
        // Object detection jobs
        else if (Strings.equals(this.jobType, InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT) || Strings.equals(this.jobType, "object_3D_detection")) {
            // Optional shapefile export.
            if (this.detectObjects)
                jobArgs.add("--export_to_shp");
        }

        // Print job arguments
        for (String arg : jobArgs)
            Message.print(MODULE, "Job arguments: " + arg);

        // Submit the job
        Properties job = ContextInsightsSDK.submitJob(jobArgs, environment);

        // Monitor and wait for job completion
        boolean result =  InsightDetectorUtils.waitForJobProcessing(MODULE, job, environment, monitor);
        if (result)
            Message.print(MODULE, "Successuly completed AI job.");
        else {
            Message.print(MODULE, "AI job not completed.");
        }

        // Finish progress monitoring if needed
        if (monitor != null) {
            monitor.finishTask();
        }

        // Return success
        return true;
    }
}
