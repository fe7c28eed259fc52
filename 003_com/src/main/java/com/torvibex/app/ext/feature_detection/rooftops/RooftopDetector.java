/*
 * Semi-automated rooftop detector that the detector manager finds by feature type and method.
 * detectFeatures clears earlier results and opens each dataset in turn. For each one it converts
 * the user's picked coordinates into the detector CRS and hands them to a Detector. It then turns
 * every collected Rooftop into a DetectedFeature in the point cloud CRS. main runs the same path
 * from a terminal in debug mode, with a point cloud path in place of datasets. The static DEBUG
 * fields are shared by all instances and decide whether printCoordinates and printPath write
 * files.
 */
package com.torvibex.app.ext.feature_detection.rooftops;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RooftopDetector extends StandardDetector implements FeatureDetector {

	/**
	 * Module tag used for every Message.print call in this class.
	 */
	public static String MODULE = "RooftopAerialDetector";

	/**
	 * canDetectFeatures accepts only this exact type and DETECTION_METHOD together.
	 */
	protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_ROOFTOP;
	protected static String DETECTION_METHOD = "semi_automated";

	/**
	 * Replaced in initialize and filled from the parameter map given to detectFeatures.
	 */
	protected Params params;
	/**
	 * Cleared on each detectFeatures run, so results of an earlier run are dropped; a rooftop's
	 * place in the list matches its id.
	 */
	protected List<Rooftop> rooftopsDetected;
	/**
	 * Null until the first detectFeatures run, then kept so getIntermediateResults can still query
	 * it.
	 */
	protected Detector detector;

	/**
	 * Initializing here makes params usable for the property lists before any detection runs.
	 */
	public RooftopDetector(){
		initialize();
	}

	/**
	 * The id is the list size before adding, plus one: the first rooftop gets 1 and the third gets
	 * 3. Ids are unique only within one run because the list is cleared.
	 */
	protected void addRooftop(Rooftop f){
		f.setFeatureID(rooftopsDetected.size()+1);
		rooftopsDetected.add(f);
	}

	private void initialize(){
		params = new Params();
		rooftopsDetected = new ArrayList<>();
	}

	@Override
	public String getName() {
		// Localized text, with the English string as the fallback when no translation is found.
		return Settings.getLanguage("feature_detection.rooftops.name", "Rooftop Detector");
	}

	@Override
	public String getFeatureName() {
		return Settings.getLanguage("feature_detection.rooftops.feature_name", "Rooftop");
	}

	@Override
	public String getFeaturesName() {
		return Settings.getLanguage("feature_detection.rooftops.features_name", "Rooftops");
	}

	@Override
	public String getFeatureType() {
		return FEATURE_TYPE;
	}

	@Override
	public boolean displayProgressbar() {
		return true;
	}

	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		return params.getDetectionPropertyList();
	}

	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
		// The preference panel is given the measure-function property list, not the detection
		// list.
		return params.getDetectionPropertyListMeasureFunction();
	}

	@Override
	public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
		return Rooftop.getAttributeDefinitionList();
	}

	@Override
	public ArrayList<AttachmentObject> getAttachments(File file) {
		return null;
	}

	@Override
	public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> fList) {
		return null;
	}

	@Override
	public boolean canDetectFeatures(String featureType, String detectionMethod) {
		// Both values must match, so a rooftop request with any other method returns false.
		if (Strings.equals(featureType, FEATURE_TYPE) && Strings.equals(detectionMethod, DETECTION_METHOD))
			return true;
		else
			return false;
	}

	@Override
	public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod,	ArrayList<I_DataSet> dataSetList, Object userCoordinates, String userCRS, Map<String, Object> params, Map<String, Object> commonDetectionOptions, ProgressMonitor monitor) throws Exception {
		Message.print(MODULE, "Rooftop detector initialized.");
		// Resets params and rooftopsDetected, so each call starts from an empty state.
		initialize();
		setProgressMonitor(monitor);

		// In DEBUG mode a null dataset list is allowed, and the static pointCloudPath is used in
		// its place.
		if(!DEBUG && (dataSetList == null || dataSetList.size() == 0)){
			Message.print(MODULE, "No dataset found.");
			return null;
		}

		this.params.setDetectionParameters(params);
		detector = new Detector(this);

		
		Coord3dDouble[] userCoordinates3D = null;
		// Runs once when the list is null (debug) and once per dataset otherwise.
		for(int i = 0; i < (dataSetList == null ? 1 : dataSetList.size()); i++) {
			setPointCloudAndLocalCRS(dataSetList == null ? pointCloudPath : dataSetList.get(i).getDataSetName());
			
			// the user coordinates may be a single coordinate or an array of coordinates
			try {
				// First tries the input as a single coordinate. If the cast throws, the exception
				// is swallowed and the array keeps its earlier value.
				userCoordinates3D = new Coord3dDouble[]{CRSTransform.transformCoordinate((Coord3dDouble) userCoordinates, userCRS, DETECTOR_CRS)};
			}
			catch (Exception e) {}
			try {
				// Then tries the input as an array. For a single coordinate the cast fails before
				// any assignment, so the one-element result from the first try is kept. If a
				// transform throws partway, the remaining entries stay null.
				userCoordinates3D = new Coord3dDouble[((Coord3dDouble[])userCoordinates).length];
				for(int c = 0; c < userCoordinates3D.length; c++) {
					userCoordinates3D[c] = CRSTransform.transformCoordinate(((Coord3dDouble[])userCoordinates)[c], userCRS, DETECTOR_CRS);
				}
			}
			catch (Exception e) {}
			

			// Every dataset gets the same user coordinates.
			detector.detectRooftops(userCoordinates3D);
		}

		// Returns null on cancellation, which callers can tell apart from an empty result list.
		if(monitorCancel())
			return null;

		ArrayList<DetectedFeature> detectedFeatures = new ArrayList<>();
		for(Rooftop rooftop:rooftopsDetected){
			// Each rooftop is converted from DETECTOR_CRS to POINTCLOUD_CRS with the detector
			// model type, so it gets the detection attribute set.
			detectedFeatures.add(rooftop.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR));
		}

		closePointCloud();
		finishTaskMonitorFinal();
		// The count logged here is the number of rooftops collected across all datasets.
		Message.print(MODULE, "Number of features detected: "+detectedFeatures.size());
		return detectedFeatures;
	}

	@Override
	public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> spatialObjects, ArrayList<SpatialPoint> clickedPoints, ArrayList<SpatialLine> drawnLines, ArrayList<SpatialArea> boundingBox) {
		
		// Each rooftop adds nothing here; all intermediate geometry comes from the detector.
		for(Rooftop rooftop: this.rooftopsDetected) {
			rooftop.getIntermediateResults(detectedFeatures, spatialObjects, clickedPoints, drawnLines, boundingBox);
		}
		if(this.detector != null) {
			this.detector.getIntermediateResults(detectedFeatures, spatialObjects, clickedPoints, drawnLines, boundingBox);
		}
		
		// Tells the caller which CRS the added geometry is in.
		return DETECTOR_CRS;
	}

	@Override
	public boolean detectObjects(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSetList, Map<String, Object> params, Map<String, Object> commonDetectionOptions, ProgressMonitor monitor) throws Exception {
		return false;
	}

	@Override
	public boolean createSelectionFile(I_DataSet dataSet, File targetFile, SpatialBox selectionBox, ViewDefinition viewDefinition, Map<String, Object> params, ProgressMonitor monitor) throws Exception {
		return false;
	}

	@Override
	public boolean clearGround(File datasetFile, File selectionFile, ViewDefinition viewDefinition, Map<String, Object> params, ProgressMonitor monitor) throws Exception {
		return false;
	}

	// Launch detector from terminal with the arguments pointcloud, usercoordinate and target
	public static void main(String[] args) throws Exception{
		try {
			Arguments inargs = new Arguments(args);
			Start.init(inargs);
			long startTime = System.currentTimeMillis();
			
			DetectorExtension de = new DetectorExtension();
			// Registration must come before findDetector, or the lookup cannot see this detector.
			de.register();
			
			// get points from file.
			String fileName = inargs.getValue("usercoordinate");
			// The points and their CRS both come from the usercoordinate file.
			Coord3dDouble[] points = FileUtils.getCoordinates3DFromFile(fileName);
			String userCrs = DataSetCRS.getResourceCRS(fileName);
						
	
			FeatureDetector fd = DetectorManager.findDetector(DetectorManager.FEATURETYPE_ROOFTOP, "semi_automated");
	
			if(fd == null) {
				System.out.println(" ***** detector == null");
			} else
				System.out.println(" ***** detector != null");

			Map<String, Object> params = new HashMap<String, Object>();

			// Set before detectFeatures so that the null dataset list passes the check and
			// pointCloudPath is used.
			DEBUG = true;
			pointCloudPath = inargs.getValue("pointcloud");
			DEBUG_target = inargs.getValue("target");
			// Detect features
			ArrayList<DetectedFeature> featureList = fd.detectFeatures(DetectorManager.FEATURETYPE_TREE, "semi_automated", null,
																		points, userCrs, params, null, null);
			if(featureList == null)
				System.out.println(" *********** features == null");
			else 
				System.out.println(" *********** features size = " + featureList.size());
			
			long endTime = System.currentTimeMillis();
			// Converts milliseconds to seconds, so 2500 ms prints as 2.5.
			double duration = (endTime - startTime)/1000.0;
			System.out.println(" **** Execution time: "+duration);
			
			// printFeatures
			if(featureList != null && DEBUG_printfinal) {
				// Writes the features to the target file, described by the detector model, with
				// the point cloud file's CRS.
				FileUtils.printFeatures(featureList, Rooftop.getModel(DetectionFeature.MODEL_TYPE_DETECTOR), DEBUG_target, DataSetCRS.getResourceCRS(pointCloudPath), null);
			}
			
			// Exit code 0 on success and 1 after any exception.
			Start.exit(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			Start.exit(1);
		} 
	}
	
	protected static boolean DEBUG = false;
	/**
	 * Read by detectFeatures only when no dataset list is given.
	 */
	private static String pointCloudPath = null;
	protected static String DEBUG_target = null;
	protected static boolean DEBUG_printfinal = true;

	/**
	 * Writes only in DEBUG mode. The file name is the target up to its last dot, plus the suffix
	 * and ".ovf": target "out/roof.ovf" with suffix "_top" gives "out/roof_top.ovf". DEBUG_target
	 * must contain a dot, or substring throws.
	 */
	protected void printCoordinates(List<Coord3dDouble> coords, String suffix) {
		if(!DEBUG) return;
		String target = this.DEBUG_target.substring(0, this.DEBUG_target.lastIndexOf("."));
		target = target + suffix + ".ovf";
		FileUtils.printCoordinates(coords, target, DETECTOR_CRS, null);
	}
	
	/**
	 * Same naming and DEBUG gate as printCoordinates, but the path is written as a single area.
	 */
	protected void printPath(SPath path, String suffix) {
		if(!DEBUG) return;
		String target = this.DEBUG_target.substring(0, this.DEBUG_target.lastIndexOf("."));
		target = target + suffix + ".ovf";
		FileUtils.printAreas(Arrays.asList(new SpatialArea[] {new SpatialArea(path)}), target, DETECTOR_CRS, null);
	}
	
}
