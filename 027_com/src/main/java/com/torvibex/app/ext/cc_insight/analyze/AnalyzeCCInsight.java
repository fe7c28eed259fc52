/*
 * Runs a context insights detection job on a background thread and reports the outcome to a
 * ControlPanel. analyze follows a fixed sequence. It checks that the capture engine window is
 * showing and reads the target, detector and file names from the data type. It builds and checks a
 * scene, then writes the job directory, the scene XML and the OCI file. Next it runs the detector
 * with a parameter map, records the job directory and copies the matching olg file. Steps up to
 * and including detection return a message string when they fail, any exception yields "Error",
 * and after detection succeeds null is returned. run turns that result, together with the
 * monitor's cancel and stop flags, into panel callbacks. setAttributes must be called before
 * startAnalyze.
 */
package com.torvibex.app.ext.cc_insight.analyze;

import com.torvibex.app.ext.cc_insight.control.ControlPanel;
import com.torvibex.app.ext.cc_insight.datatype.CCInsightDataType;
import com.torvibex.detection.insight.InsightDetector;
import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.detection.insight.publics.InsightUtil;
import com.torvibex.detection.insight.scene.model.ContextScene;
import com.torvibex.detection.insight.scene.model.ScenePointCloud;
import com.torvibex.detection.insight.sdk.ContextInsightsSDK;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class used to run context insights detector analyze in a separated thread
 */
public final class AnalyzeCCInsight implements Runnable {

	private ControlPanel panel;
	private CCInsightDataType type;
	private ProgressMonitor monitor;
	/**
	 * Set by startAnalyze and cleared in run after the status callbacks; busy reports whether it
	 * is set.
	 */
	private Thread thread;

	/**
	 * Constructor
	 */
	public AnalyzeCCInsight(ControlPanel panel) {
		this.panel = panel;
	}

	/**
	 * Set attributes
	 */
	public void setAttributes(CCInsightDataType type,
				  ProgressMonitor monitor) {
		// run reads both fields on the worker thread, so they must be set before startAnalyze.
		this.type = type;
		this.monitor = monitor;
	}

	/**
	 * Analyze once time
	 */
	public static String analyze(
			ControlPanel panel,
			CCInsightDataType type,
			ProgressMonitor monitor) {
		try {

			Message.print("AnalyzeCCInsight", "-- Start analyzing --");

			// Ends before any file is written when the engine window is not showing.
			if (!ContextInsightsSDK.isContextCaptureEngineWindowShowing()) {
				Message.printError("AnalyzeCCInsight", "No Context Capture Engine started!");
				return "Failed: No CC Engine";
			}

			// Get the target location
			String dirpath = type.getTargetLocation();
			Message.print("AnalyzeCCInsight", "Target location : " + dirpath);

			// Get detector
			InsightDetector detector = type.getInsightDetector();
			String jobType = detector.getJobType();
			Message.print("AnalyzeCCInsight", "Job type = " + jobType);

			// Detector location
			String detectorLocation = type.getDetectorLocation();
			Message.print("AnalyzeCCInsight", "Detector location = " + detectorLocation);

			// Get filename of the OMR file
			String omrFilename = type.getOmrFileName();
			Message.print("AnalyzeCCInsight", "Omr filename : " + omrFilename);

			// Get filename of the OPC file
			String opcFilename = type.getOpcFileName();
			Message.print("AnalyzeCCInsight", "Opc filename : " + opcFilename);

			// Set context scene
			ContextScene scene = CCInsightDataType.createContextScene(jobType, omrFilename, opcFilename);
			// A non-null message means the scene does not suit this job type; it is returned as
			// is, and run shows it through the monitor.
			String errorMessage = CCInsightDataType.checkContextScene(jobType, scene);

			if(errorMessage != null) {
				Message.printError("AnalyzeCCInsight", "Check context scene is not OK!");
				return errorMessage;
			}

			// Set the job directory
			File jobDirectory = CCInsightDataType.createJobDirectory(dirpath);
			if(jobDirectory == null) {
				Message.printError("AnalyzeCCInsight", "Can't get the job directory!");
				return "No job directory!";
			}

			// Set the xml file describing the scene to analyze
			File sceneFile = InsightUtil.getSceneFile(jobDirectory);
			Message.print("AnalyzeCCInsight", "Scene file : " + sceneFile);

			// The same path is written by createSceneFile and passed to the detector as
			// insight_detector.scene_path, so the detector gets the file written here.
			String scenePath = sceneFile.getPath();
			errorMessage = CCInsightDataType.createSceneFile(scenePath, scene);
			if(errorMessage != null) {
				Message.printError("AnalyzeCCInsight", "Can't create the scene file!");
				return errorMessage;
			}

			// Create oci file
			boolean oci = CCInsightDataType.createOciFile(
					jobDirectory,
					jobType,
					detectorLocation,
					omrFilename,
					opcFilename);

			// A false result stops the job before detection starts.
			if(!oci) {
				Message.printError("AnalyzeCCInsight", "Can't create the oci file!");
				return "No OCI file created!";
			}

			// Get extension directory
			File extensionDir = type.getExtensionDirectory();

			// Set the target crs
			String targetCrs = null;
			// Only point-cloud 3D segmentation jobs take a target CRS, taken from the first point
			// cloud in the scene.
			if(jobType.equals(InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION)) {
				ScenePointCloud pointCloud = scene.getPointCloudCollection().get(0);
				targetCrs = pointCloud.getCRS();
			}

			// Set the detector parameters
			Map<String, Object> detectorParameters = new TreeMap<String, Object>();
			detectorParameters.put("insight_detector.scene_path", scenePath);
			detectorParameters.put("insight_detector.output_dirpath", jobDirectory.getPath());
			detectorParameters.put("insight_detector.detector_dirpath", detectorLocation);
			detectorParameters.put("detector.extension_directory", extensionDir.getPath());
			if(targetCrs != null) {
				detectorParameters.put("detector.results_target_crs", targetCrs);
			}
			// The monitor is handed to the detector; afterwards run reads its cancel and stop
			// flags to pick the callback.
			boolean detected = detector.startDetection(
					jobType, 
					detectorParameters,
					new TreeMap<>(),
					monitor);

			Message.print("AnalyzeCCInsight", "- Detected : " + detected);

			if(!detected) {
				return "No detected results!";
			}

			Message.print("AnalyzeCCInsight", "Job directory = " + jobDirectory.getPath());

			// Mark the job directory as successful
			type.setSuccessfullyJobDirectory(jobDirectory);

			// Get the result file
			File resultFile = type.getResultFile();
			if(resultFile == null || !(resultFile.exists())) { 
				Message.printError("AnalyzeCCInsight", "No result file!");
				return null;
			}

			Message.print("AnalyzeCCInsight", "Result file = " + resultFile.getPath());

			// Copy olg file
			File olgResultFile = new File(extensionDir, resultFile.getName());
			String olgResultPath = Files.replaceExtension(olgResultFile.getPath(), "olg");

			if(FileSystem.exists(olgResultPath)) {
				String olgJobPath = Files.replaceExtension(resultFile.getPath(), "olg");
				Files.copyFile(new File(olgResultPath), new File(olgJobPath), null);
			}

			// Return
			return null;

		} catch (Exception e) {
			// Any exception from the steps above, detection included, ends here, and the caller
			// gets "Error".
			Message.printError("AnalyzeCCInsight", e, "Error while analyzing");
			return "Error";
		}
	}

	/**
	 * Runnable
	 */
	@Override
	public void run() {
		try {

			// Clear the successfully directory
			type.clearSuccessfullyJobDirectory();

			// Update components of the panel
			panel.enabledComponents();

			// Analyze the current datatype
			String errorMessage = analyze(panel, type, monitor);

			// With no error, cancel wins over stop, and the run is reported as finished only when
			// neither flag is set.
			if(errorMessage == null) {

				if (monitor.shouldCancel()) {
					panel.cancelledAnalyzing();
				}
				else if (monitor.shouldStop()) {
					panel.stoppedAnalyzing();
				}
				else {
					panel.finishedAnalyzing();
				}
			}
			else {
				panel.failedAnalyzing();
				// The error text reaches the user through the monitor after the panel has been
				// told the run failed.
				monitor.setMessage(errorMessage);
			}

			// Set thread to null
			thread = null;

			// Update components of the panel
			panel.enabledComponents();

		} catch (Exception e) {
			Message.printError("AnalyzeCCInsight", e, "Error while analyzing");
		}
	}

	/**
	 * Return true if the process is running
	 */
	public boolean busy() {
		if(thread != null) {
			return true;
		}
		return false;
	}

	/**
	 * Start analyzing
	 */
	public void startAnalyze() {
		// Each call starts a new thread running this object's run method.
		thread = new Thread(this, "AnalyzeCCInsight");
		thread.start();
	}
}
