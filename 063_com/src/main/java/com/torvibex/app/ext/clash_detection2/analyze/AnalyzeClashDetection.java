/*
 * Runs a clash detection analysis on a background thread and reports its outcome to the control
 * panel. The caller constructs the object with the control panel, passes the data type, viewers,
 * parameters and progress monitor through setAttributes, and then calls startAnalyze. run closes
 * the data sets, performs the static analyze step, picks the cancelled, stopped, finished or
 * failed callback, and then reopens the data sets and re-renders. The thread field marks the
 * running state: it is set before the thread starts and cleared when run ends, and busy and
 * drawIntermediateResults read it.
 */
package com.torvibex.app.ext.clash_detection2.analyze;

import com.torvibex.app.ext.clash_detection2.control.ControlPanel;
import com.torvibex.app.ext.clash_detection2.datatype.ClashDetectionDataType;
import com.torvibex.app.ext.clash_detection2.model.ClashDetector;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.overlay.intermediate.DrawIntermediateResults;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Analyze the 'Clash Detection' in a separate thread.
 */
public final class AnalyzeClashDetection implements Runnable {

    private ControlPanel controlPanel;
    private ClashDetectionDataType dataType;
    private ViewerComponent viewerComponent;
    private I_ViewportComponent viewportComponent;
    private TreeMap<String, Object> parameters;
    private ProgressMonitor monitor;
    /**
     * Non-null from startAnalyze until run has finished or failed; busy and
     * drawIntermediateResults use it as the running flag.
     */
    private Thread thread;
    /**
     * Overlay created at the start of run from the detector's FeatureDetector. Its timer is
     * stopped and the field cleared when run ends, on both the normal and the error path.
     */
    private DrawIntermediateResults intermediateResults;

    /**
     * Initialize the attributes.
     */
    public AnalyzeClashDetection(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    /**
     * Initialize the attributes.
     * @param dataType  The dataType of the AnalyzeClashDetection object.
     * @param parameters  The parameters of the AnalyzeClashDetection object.
     */
    public void setAttributes(ClashDetectionDataType dataType, ViewerComponent viewerComponent,
                              I_ViewportComponent viewportComponent, TreeMap<String, Object> parameters, ProgressMonitor monitor) {
        // Nothing is checked here. run dereferences every one of these values, so this call must
        // come before startAnalyze.
        this.dataType = dataType;
        this.viewerComponent = viewerComponent;
        this.viewportComponent = viewportComponent;
        this.parameters = parameters;
        this.monitor = monitor;
    }

    /**
     * Draw the intermediate results of this thread.
     * @param graphics  The graphics of the AnalyzeClashDetection object.
     * @param definition  The view definition.
     * @return  TRUE if the thread is running, FALSE otherwise.
     */
    public boolean drawIntermediateResults(Graphics2D graphics, ViewDefinition definition) {
        // While the thread is running this returns true even if the overlay does not exist yet,
        // which is the case between startAnalyze and the overlay's creation in run.
        if (thread != null) {
            // Draw the results
            if (intermediateResults != null) intermediateResults.drawIntermediateResults(graphics, definition);
            return true;
        }
        return false;
    }


    /**
     * Run the clash detection on the point cloud dataset of the given data type.
     * @param type  The data type holding the dataset, detector and project files.
     * @param parameters  The detector parameters, completed with the project paths.
     * @return  TRUE if objects were detected, FALSE otherwise.
     */
    public static boolean analyze(ControlPanel controlPanel, ClashDetectionDataType type, TreeMap<String, Object> parameters,
                                  ProgressMonitor monitor) {
        try {

            Message.print("AnalyzeClashDetection", "-- Start analyzing --");

            // The analyze directory must already exist. It is cleared by
            // DetectionUtils.clearAnalyzeDirectory before each run, so files from an earlier
            // analysis are not mixed with new results.
            File target_dirpath = type.getAnalyzeDirectory();
            if (!target_dirpath.exists()) {
                Message.printError("AnalyzeClashDetection", "Directory for saving files not exists!");
                return false;
            }
            Message.print("AnalyzeClashDetection", "We have a directory for saving the files.");

            DetectionUtils.clearAnalyzeDirectory(target_dirpath);

            // Identify whether there is a point cloud source.
            I_DataSet dataSet = type.getPointCloudDataSet();
            if (dataSet == null) {
                Message.printError("AnalyzeClashDetection", "No point cloud dataset available!");
                return false;
            }
            Message.print("AnalyzeClashDetection", "We have a point cloud dataset.");
            Message.print("AnalyzeClashDetection", "Point Cloud location = " + dataSet.getDataSetName());
            Message.print("AnalyzeClashDetection", "Target CRS = " + dataSet.getDataSetDescription().getCRS());

            // The detector supplies the progress label, the FeatureDetector that does the work,
            // and the feature type name. The monitor task is started as indeterminate before
            // detection begins.
            ClashDetector detector = type.getDetector();

            String processname = "Analyzing " + detector.getLabel();
            monitor.newIndeterminateTask(processname);

            final FeatureDetector featureDetector = detector.getFeatureDetector();
            final String featureName = detector.getFeatureType();
            Message.print("AnalyzeClashDetection", "Feature type = " + featureName);

            ArrayList<I_DataSet> datasets = new ArrayList<I_DataSet>();
            datasets.add(dataSet);
            TreeMap<String, Object> results = new TreeMap<String, Object>();

            // Pass the project paths to the detector
            parameters.put("detectedFeatures.results_target_dirpath", type.getAnalyzeDirectory().getPath());
            parameters.put("detector.extension_directory", type.getExtensionDirectory().getPath());
            parameters.put("detector.trajectory_path", PathController.getPathFile(type.getTrajectDirectory()).getPath());
            parameters.put("detector.shape_path", type.getShapeFile().getPath());
            PropertiesUtils.printParameters(parameters);

            // The method "automated" is fixed, the list holds only the single point cloud, and the
            // monitor is passed through to the detector.
            boolean isDetected = featureDetector.detectObjects(featureName, "automated", datasets, parameters, results, monitor);
            Message.print("AnalyzeClashDetection", "- Detected objects : " + isDetected);

            DetectionUtils.checkLegendFilesAdvanced(type.getExtensionDirectory(), featureName, target_dirpath, null);

            return isDetected;
        }
        catch (Exception e) {
            Message.printError("AnalyzeClashDetection", e, "Error while analyzing");
        }
        return false;
    }

    @Override
    public void run() {

        try {
            // Data sets are closed before the analysis. They are reopened at the end of both the
            // normal and the error path.
            dataType.closeDataSets();
            controlPanel.clearPointCloudSelectionPanel();
            controlPanel.enabledComponents();
            controlPanel.setDetectedObjectsLabel();


            ClashDetector detector = dataType.getDetector();
            FeatureDetector featureDetector = detector.getFeatureDetector();
            // The intermediate results overlay is created on this worker thread before detection
            // starts, so drawIntermediateResults can paint progress while detectObjects runs.
            intermediateResults = new DrawIntermediateResults(viewerComponent.getMapViewer(), viewportComponent,
                    featureDetector, true);


            boolean finished = analyze(controlPanel, dataType, parameters, monitor);


            // Cancel is checked before stop, so when both are requested the cancelled callback is
            // the one called. These flags are only consulted when analyze returned true; otherwise
            // failedAnalyzing is called.
            if (finished) {
                if (monitor.shouldCancel()) controlPanel.cancelledAnalyzing();
                else if (monitor.shouldStop()) controlPanel.stoppedAnalyzing();
                else controlPanel.finishedAnalyzing();
            }
            else {
                controlPanel.failedAnalyzing();
            }


            if (intermediateResults != null) {
                intermediateResults.stopTimer();
                intermediateResults = null;
            }

            // The running flag is cleared before the controls are re-enabled and the label
            // updated, so busy already returns false during those calls.
            thread = null;
            controlPanel.enabledComponents();
            controlPanel.setDetectedObjectsLabel();

            dataType.openDataSets();
            viewerComponent.render();
            viewportComponent.render();

        }
        catch (Exception e) {
            Message.printError("AnalyzeClashDetection", e, "Error while analyzing");
            // On an exception the running flag is cleared first. Cleanup then runs in its own try,
            // so a second failure is logged instead of escaping the thread. None of the cancel,
            // stop, finish or fail callbacks is called on this path.
            thread = null;
            try {
                if (intermediateResults != null) {
                    intermediateResults.stopTimer();
                    intermediateResults = null;
                }
                controlPanel.enabledComponents();
                dataType.openDataSets();
            }
            catch (Exception ex) {
                Message.printError("AnalyzeClashDetection", ex, "Error while ending the analysis");
            }
        }
    }


    /**
     * Return if the thread is busy or not.
     * @return  TRUE if the thread is busy, FALSE otherwise.
     */
    public boolean busy() {
        if (thread != null) return true;
        else return false;
    }

    /**
     * Start the analyses.
     */
    public void startAnalyze() {
        // thread is assigned before start, so busy returns true as soon as this method returns.
        thread = new Thread(this, "AnalyzeClashDetection");
        thread.start();
    }

}
