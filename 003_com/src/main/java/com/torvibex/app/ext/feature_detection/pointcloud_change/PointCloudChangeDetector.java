/*
 * Plugs point cloud change detection into the detector framework: it names itself through language
 * settings, accepts only its own feature type in "automated" mode and exposes Params as its
 * property list. The work happens in detectObjects, which loads a fresh Params from the given map
 * and sets the point cloud from the data set names. It then runs a Detector over this instance,
 * closes the point cloud and finishes the monitor. main drives the same path from command-line
 * arguments, and most other framework hooks return null or false.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class PointCloudChangeDetector extends StandardDetector implements FeatureDetector {

	/**
	 * Holds the simple class name, "PointCloudChangeDetector".
	 */
	public static String MODULE = PointCloudChangeDetector.class.getSimpleName();
	protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_POINT_CLOUD_CHANGE;
	/**
	 * Replaced by a new instance at the start of each detectObjects run.
	 */
	protected Params params;
	
	public PointCloudChangeDetector() {
		super();
		
		createParams();
	}
	
	private void createParams() {
		params = new Params();
	}
	
	public String getName() {
		return Settings.getLanguage("feature_detection.pointcloud_change.name", "PointCloud Change Detector");
	}
	
	public String getFeatureName() {
		return Settings.getLanguage("feature_detection.pointcloud_change.feature_name", "PointCloud Change");
	}
	public String getFeaturesName() {
		return Settings.getLanguage("feature_detection.pointcloud_change.features_name", "PointCloud Changes");
	}
	public String getFeatureType() {
		return FEATURE_TYPE;
	}
	
	public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
		return null;
	}
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		return params.getDetectionPropertyList();
	}
	
	public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
		return null;
	}
	
	
	
	/**
	 * True only when the feature type equals FEATURE_TYPE and the mode is "automated"; any other
	 * pair is refused.
	 */
	public boolean canDetectFeatures(String featureType, String detectionMode) {
		if (Strings.equals(featureType, FEATURE_TYPE) && Strings.equals(detectionMode, "automated"))
			return true;
		
		return false;
	}
	
	
	@Override
	public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMode, ArrayList<I_DataSet> dataSets, Object geoInput, String sourceCRS, Map<String, Object> parameters, Map<String, Object> extra, ProgressMonitor detectionMonitor) throws Exception {
		// Returns null; the change analysis runs only through detectObjects.
		return null;
	}

	public String getIntermediateResults(ArrayList<DetectedFeature> featureList, ArrayList<SpatialInformationObject> detectedFaces, ArrayList<SpatialPoint> detectedPoints, ArrayList<SpatialLine> detectedLines, ArrayList<SpatialArea> detectedAreas) {
		return null;
	}
	
	public boolean displayProgressbar() {
		return true;
	}

	public ArrayList<AttachmentObject> getAttachments(File destinationFolder) {
		return null;
	}
	public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatureList) {
		return null;
	}
	
	
	@Override
	public boolean detectObjects(String featuretype, String mode, ArrayList<I_DataSet> dataset, Map<String,Object> parameters,Map<String,Object> extra, ProgressMonitor monitor) throws Exception {
		
		// A fresh Params discards settings from any earlier run, so only keys in this call's map
		// override the defaults.
		createParams();
		setProgressMonitor(monitor);
		params.setDetectionParameters(parameters);
		// Each data set name is then passed to setPointCloudAndLocalCRS in list order; an empty
		// list, as main supplies, leaves the point cloud as it was set before the call.
		Detector detector = new Detector(this);
		
		//set the PointCloud
		for (int i=0;i<dataset.size();i++)
			setPointCloudAndLocalCRS(dataset.get(i).getDataSetName());
		
		//start analysing and creating the change
		detector.analyzeChange();
		
		//finish task
		pointCloud.close();
		// Returns true even when cancelled, since cancelling only skips finishTaskMonitorFinal;
		// exceptions from the steps above propagate to the caller.
		if (monitorCancel()) return true;

		//check if cancelled
		if (monitorCancel()) return true;
		finishTaskMonitorFinal();
		return true;
	}
	
	
	public boolean createSelectionFile(I_DataSet dataset, File selectionFile, SpatialBox activeAreaData, ViewDefinition visual, Map<String,Object> parameters, ProgressMonitor monitor) throws Exception  {
		return false;
	}
	
	
	@Override
	public boolean clearGround(File inputFile, File groundFile, ViewDefinition visual, Map<String,Object> parameters, ProgressMonitor monitor) throws Exception  {
		return false;
	}
	
	

	// ************* MAIN *****************
	protected static boolean DEBUG = false;
	protected static String DEBUG_targetdir = null;
	
	/**
	 * Runs the detector with parameters taken from the command line arguments.
	 */
	public static void main(String[] args) throws Exception {
		// The point cloud comes from the "pointcloud1" argument before detectObjects runs, because
		// the data set list passed there is empty; the other settings come from arguments named by
		// ParamsDefinition keys.
		try {
			//initialize
			Arguments arguments = new Arguments(args);
			Start.init(arguments);

			Utils.print(true, "start main");

			//TEST TIME
			long startCalcTime = System.currentTimeMillis();

			for (String arg: args)
				Utils.print(true, "**** args: " + arg);

			// Turns on the DEBUG-gated prints below.
			DEBUG = true;
			
			//prepare the new detector and run calculation
			PointCloudChangeDetector detector = new PointCloudChangeDetector();
			detector.setPointCloudAndLocalCRS(arguments.getValue("pointcloud1"));
			Map<String,Object> parameters = Params.getParameters(arguments);
			
			// Passes null both for extra and for the progress monitor.
			detector.detectObjects(FEATURE_TYPE, "automated", new ArrayList<I_DataSet>(), parameters, null, null);
			
			Utils.print(DEBUG, "the end");
			
			//TEST TIME
			long timeEnd = System.currentTimeMillis();
			// Elapsed milliseconds divided by 1000d gives seconds, so 2500 ms prints 2.5.
			Utils.print(DEBUG, "*** execution time : " + (timeEnd-startCalcTime)/1000d);
			
			//exit
			Start.exit(0);

		} catch (Exception e) {
			// The exception is printed and swallowed, so Start.exit(0) is skipped and main returns
			// normally.
			e.printStackTrace();
		}
	}
	
	
	
}
