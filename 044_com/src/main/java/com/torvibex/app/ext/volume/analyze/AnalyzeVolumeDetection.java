package com.torvibex.app.ext.volume.analyze;

import com.torvibex.app.ext.volume.control.ControlPanel;
import com.torvibex.app.ext.volume.datatype.VolumeDataType;
import com.torvibex.app.ext.volume.model.VolumeDetector;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This class implements a runnable class to analyze the whole point cloud (the active dataset) and
 * create the list of detected volumes.
 */
public final class AnalyzeVolumeDetection implements Runnable {

    // ---------------
    //   ATTRIBUTES
    // ---------------

    /**
     * The data type of the in/out parameter.
     */
    private VolumeDataType dataType;

    /**
     * The parameters of the analyze.
     */
    private TreeMap<String, Object> parameters;

    /**
     * The monitor to display the analyze progression .
     */
    private ProgressMonitor monitor;

    /**
     * The control panel that has launched the analyze. It has to be informed when the analyze finishes.
     */
    private ControlPanel controlPanel;

    /**
     * Thread for executing the run method.
     */
    private Thread thread;

    // ---------------------
    //   CONSTRUCTOR
    // ---------------------

    /**
     * Default constructor.
     *
     * @param controlPanel The control panel that has launched the analyze.
     */
    public AnalyzeVolumeDetection(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    /**
     * Set the attributes for the analyze.
     *
     * @param dataType   The object representing data.
     * @param parameters The given parameters.
     * @param monitor    The given monitor.
     */
    public final void setAttributes(VolumeDataType dataType, TreeMap<String, Object> parameters, ProgressMonitor monitor) {

        // Must be called before startAnalyze: run reads these fields and passes them unchanged to
        // analyze.
        this.dataType = dataType;
        this.parameters = parameters;
        this.monitor = monitor;
    }

    // ---------------------
    // STATIC METHOD
    // ---------------------

    /**
     * method to analyze the whole dataset
     *
     * @param controlPanel    The control panel that has launched the analyze.
     * @param dataType        The object representing data.
     * @param parameters      The parameters of the analyze.
     * @param progressMonitor The monitor to display the progression.
     * @return true if objects were detected, false otherwise or on error.
     */
    public static boolean analyze(ControlPanel controlPanel, VolumeDataType dataType, TreeMap<String, Object> parameters, ProgressMonitor progressMonitor) {

        // Stays false unless the detector reports success, so false covers a missing directory, no
        // dataset, no detection and any exception alike.
        boolean resultFlag = false;

        try {

            Message.print("AnalyzeVolumeDetection", "-- Start analyzing --");

            // ---------------------------------
            // Checking parameters OK
            // ---------------------------------

            File analyzeDirectory = dataType.getAnalyzeDirectory();

            // The analyze directory is never created here; it must already exist.
            if (!analyzeDirectory.exists()) {
                Message.printError("AnalyzeVolumeDetection", "Directory for saving files not exists!");
                return false;
            }

            Message.print("AnalyzeVolumeDetection", "We have a directory for saving the files.");

            // Earlier results are removed before the dataset check, so the directory is emptied
            // even when no active dataset is found.
            DetectionUtils.clearAnalyzeDirectory(analyzeDirectory);

            I_DataSet activeDataSet = dataType.getActiveDataSet();

            if (activeDataSet == null) {
                Message.printError("AnalyzeVolumeDetection", "No active dataset available!");
                return false;
            }

            Message.print("AnalyzeVolumeDetection", "We have active dataset.");
            Message.print("AnalyzeVolumeDetection", "Dataset name = " + activeDataSet.getDataSetName());
            Message.print("AnalyzeVolumeDetection", "Target CRS = " + activeDataSet.getDataSetDescription().getCRS());


            // -----------------------------------------
            // PROGRESSION
            // -----------------------------------------

            VolumeDetector volumeDetector = dataType.getDetector();

            // The monitor must not be null; it is also handed to the detector below.
            progressMonitor.newIndeterminateTask("Analyzing " + volumeDetector.getLabel());


            // ----------------------------------
            // BUILDING INPUTS FOR DETECTION
            // ----------------------------------

            FeatureDetector featureDetector = volumeDetector.getFeatureDetector();
            String featureType = volumeDetector.getFeatureType();
            Message.print("AnalyzeVolumeDetection", "Feature type = " + featureType);
            // Detection always runs in automated mode here.
            String mode = "automated";

            ArrayList<I_DataSet> featureInputDataSets = new ArrayList<>();
            featureInputDataSets.add(activeDataSet);

            // These keys are written into the caller's map, so it still holds them after the call
            // returns.
            parameters.put("detectedFeatures.results_target_dirpath", dataType.getAnalyzeDirectory().getPath());
            parameters.put("detector.extension_directory", dataType.getExtensionDirectory().getPath());

            // if fence is checked, set also the fence path
            if (dataType.optionArea()) {
                File fenceFile = FenceController.getFenceFile(dataType.getFenceDirectory(), null);
                // A missing fence file just leaves the areas key unset, and detection goes on
                // without it.
                if (fenceFile != null && fenceFile.exists()) {
                    parameters.put("detector.areas_path", fenceFile.getPath());
                }
            }

            // Set reference ground height parameter
            if (dataType.isGroundHeightOption()) {
                // Exactly one reference key is written per call: the fixed height or the 3D
                // dataset.
                parameters.put("volume_detector.reference_fixed_height", dataType.getReferenceGroundHeight());
            } else {
                parameters.put("volume_detector.reference_file_path", dataType.getReference3DDataSet());
            }

            parameters.put("volume_detector.result_color_cut", dataType.getColorCut());
            parameters.put("volume_detector.result_color_fill", dataType.getColorFill());

            PropertiesUtils.printParameters(parameters);

            // -----------
            // DETECTION
            // -----------

            TreeMap<String, Object> outputMetadata = new TreeMap<String, Object>();

            resultFlag = featureDetector.detectObjects(featureType, mode, featureInputDataSets, parameters, outputMetadata,
                    progressMonitor);

            Message.print("AnalyzeVolumeDetection", "- Detected objects : " + resultFlag);

            // Reached only when detectObjects returns without throwing, whatever its result.
            DetectionUtils.checkLegendFilesSimplified(dataType.getExtensionDirectory(), featureType, analyzeDirectory);

        } catch (Exception ex) {
            // -----------
            // EXCEPTION
            // -----------
            Message.printError("AnalyzeVolumeDetection", ex, "Error while analyzing");
            resultFlag = false;
        }
        return resultFlag;
    }

    /**
     * The thread run method, it launches the analyze detection with the appropriate parameters.
     */
    @Override
    public final void run() {

        // Datasets are closed and the results list refreshed before analyze clears the analyze
        // directory; they are reopened only after it ends.
        try {

            boolean resultFlag;

            // Close all datasets
            dataType.closeDataSets();

            // Refresh the results list
            controlPanel.refreshResults();

            // Update the enabled state of the components
            controlPanel.enabledComponents();

            // analyze catches its own exceptions, so failures arrive here as false.
            resultFlag = analyze(controlPanel, dataType, parameters, monitor);

            // ----------------------------------------
            // ANALYZE FINISHED
            // ----------------------------------------
            if (resultFlag) {
                // Cancel and stop are checked only after success; a cancelled run that returned
                // false is reported as failed.
                if (monitor.shouldCancel()) {
                    controlPanel.cancelledAnalyzing();
                } else if (monitor.shouldStop()) {
                    controlPanel.stoppedAnalyzing();
                } else {
                    controlPanel.finishedAnalyzing();
                }
            } else {
                controlPanel.failedAnalyzing();
            }

            // Cleared before enabledComponents so busy() already returns false when the panel
            // updates its components.
            thread = null;
            controlPanel.enabledComponents();

            // Open all datasets
            dataType.openDataSets();

            // Refresh the result list
            controlPanel.refreshResults();

        } catch (Exception ex) {
            // -----------
            // EXCEPTION
            // -----------
            Message.printError("AnalyzeVolumeDetection", ex, "Error while analyzing");
        }
    }

    // ---------------------------------------
    //   METHODS CALLED BY THE CONTROL PANEL
    // ---------------------------------------

    /**
     * Check if an analyze is running.
     *
     * @return true if the thread is not null, else false.
     */
    public final boolean busy() {

        // True from startAnalyze until run clears the field after handling the result.
        if (thread != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Start the analyze detection in a new thread.
     */
    public final void startAnalyze() {
        // Each call starts a new thread on this same instance, so concurrent runs share its
        // fields.
        thread = new Thread(this, "AnalyzeVolumeDetection");
        thread.start();
    }
}
