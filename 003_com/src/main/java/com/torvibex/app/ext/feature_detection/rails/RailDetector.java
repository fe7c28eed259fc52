package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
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
import java.util.TreeMap;

/**
 * Detector for Rails. Extends {@link StandardDetector} and implements the {@link FeatureDetector} interface. 
 * This class controls the different steps of the detection and utity methods. 
 * The detector collects objects of type {@link Rail} and {@link SingleRail}. 
 * The {@link Detector} detects the measured rails and the {@link SingleRailDetector} a rail if only one point of it was measured. 
 * 
 * The user coordinates are transformed to the detector coordinate system before the detection.
 * 
 */
public final class RailDetector extends StandardDetector implements FeatureDetector {
	
	//  +-----------------------------------------------------------+
	//----------------------------- 0 - Variables -------------------------------
	// +-----------------------------------------------------------+
	
	/** Module name used for messages */
	public static final String MODULE = "DetectorRails";

	/** Type of the required feature FEATURETYPE_RAIL */
	public static final String FEATURE_TYPE = DetectorManager.FEATURETYPE_RAIL;

	/** Semi automatic detection ==> semi_automated */
	public static final String DETECTION_METHOD = "semi_automated";
	
	/** List of the detected Rails */
	protected List<Rail> detectedRails;
	
	/** List of the detected single Rails */
	protected List<SingleRail> detectedSingleRails;
	
	/** List of the detected Features */
	protected ArrayList<DetectedFeature> detectedFeatures;

	/** Detector for a normal measured rail */
	protected Detector railsDetector;

	/** Detector used when a trajectory is given */
	protected DetectorWithTrajectory railsDetectorWithTrajectory;

	/** special detector if the measured rail is embedded */
	protected com.torvibex.app.ext.feature_detection.rails_embedded.RailDetector embeddedDetector;

	/** Detector for single rail points */
	protected SingleRailDetector singleRailDetector;

	/** Detection parameters */
	protected Params params = new Params();

	
	//  +-----------------------------------------------------------+
	//----------------------------- 1 - Detection -------------------------------
	// +-----------------------------------------------------------+
	
	/** This method adds a {@link Rail} to the detected rails and sets its feature ID 
	 * @param detectedRoad {@link Rail} to add */
	protected final void addRail(Rail detectedRoad) {
		// Feature IDs are 1-based and follow insertion order, so the first rail gets 1 and the
		// third gets 3. The list is cleared at the start of detectFeatures, so the count starts
		// again with each call.
		if(detectedRails == null) 
			detectedRails = new ArrayList<Rail>();
		detectedRoad.setFeatureID(detectedRails.size() + 1);
		// sets the parameters for the resulting lines
		detectedRoad.setLinesToPrint(params._printRailLeft, params._printRailRight, params._printCentralLine, params._printCenterLineAsPoints);
		
		detectedRails.add(detectedRoad);
	}
	
	
	/** This method adds a {@link SingleRail} to the detected single rails and sets its feature ID 
	 * @param singleRail {@link SingleRail} to add */
	protected final void addSingleRail(SingleRail singleRail) {
		// Same numbering rule as for rails, with a separate count, so a rail and a single rail can
		// share an ID.
		if(detectedSingleRails == null) 
			detectedSingleRails = new ArrayList<SingleRail>();
		singleRail.setFeatureID(detectedSingleRails.size() + 1);
		detectedSingleRails.add(singleRail);
	}

	/** This method chaecks the featuretype and the detection method 
	 * @param featureType {@link String} Feature type = FEATURETYPE_RAIL
	 * @param detectionMethod {@link String} Detection method = semi_automated
	 * @return boolean */
	public final boolean canDetectFeatures(String featureType, String detectionMethod) {
		// Both values must match for this detector to be offered.
		if(Strings.equals(featureType, FEATURE_TYPE) && Strings.equals(detectionMethod, DETECTION_METHOD)) 
			return true;
		return false;
	}
	
	/** This method starts the detection: with a trajectory, with three points or with two points.
	 * @param featureType {@link String} Feature type = FEATURETYPE_RAIL
	 * @param detectionMethod {@link String} Detection method = semi_automated
	 * @param dataSets {@link ArrayList} List of all {@link I_DataSet}
	 * @param points {@link Coord3dDouble[]} Point to start the detection
	 * @param pointsCRS {@link String} EPSG of the Points to start the detection
	 * @param configs {@link Map} Configs to start the detection. See {@link ParamsDefinition} for all configs.
	 * @param extraOptions {@link Map}
	 * @param progressMonitor {@link ProgressMonitor}
	 * @return {@link ArrayList}
	 * @throws Exception */
	@Override
	public final ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod,
			ArrayList<I_DataSet> dataSets, Object points, String pointsCRS,
			Map<String, Object> configs, Map<String, Object> extraOptions, ProgressMonitor progressMonitor) throws Exception {
		// The detectors and result lists are cleared so that nothing from an earlier call carries
		// over. params is rebuilt so that configs from an earlier call do not carry over.
		railsDetector = null;
		railsDetectorWithTrajectory = null;
		singleRailDetector = null;
		embeddedDetector = null;
		detectedRails = null;
		detectedSingleRails = null;
		detectedFeatures = null;
		params = new Params();		
		
		setProgressMonitor(progressMonitor);
		
		// The early exits return null, not an empty list, so callers must handle null.
		if(dataSets == null || dataSets.size() == 0) {
			Message.print(MODULE, "No dataset found.");
			return null;
		}
		
		// detectionMethod must not be null, because equals is called on it.
		if(!detectionMethod.equals(DETECTION_METHOD)) {
			Message.print(MODULE, "Incorrect detection method.");
			return null;
		}
		
		Coord3dDouble[] startingPoints = null;
		try {
			// Only a Coord3dDouble[] is accepted. Any other type fails the cast and returns null.
			// A null value passes the cast and is caught by the check below.
			startingPoints = (Coord3dDouble[])(points);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if(startingPoints == null || startingPoints.length == 0) {
			Message.print(MODULE, "No starting point found.");
			return null;	
		}
		
		// set detection parameters
		params.setDetectionParameters(configs);

		// check for the embedded rail detector
		if(params._getEmbeddedRail) {
			// The embedded detector takes over the whole call and its result is returned
			// unchanged. It stays set afterwards, so getIntermediateResults and
			// getAttributeDefinitionList delegate to it.
			embeddedDetector = new com.torvibex.app.ext.feature_detection.rails_embedded.RailDetector();
			return embeddedDetector.detectFeatures(featureType, detectionMethod, dataSets, points, pointsCRS, configs, extraOptions, progressMonitor);
		}
		
		
		boolean[] usedDataset = new boolean[dataSets.size()];
		Arrays.fill(usedDataset, false);		
		
		for(int i = 0; i < dataSets.size(); i++) {
			String name = dataSets.get(i).getDataSetName();
			String dataSetCRS = DataSetCRS.getResourceCRS(name);
			// Only the first start point is used to choose the datasets. It is transformed into
			// each dataset's own CRS before the bounds test, because the bounds are in that CRS.
			Coord3dDouble p = CRSTransform.transformCoordinate(startingPoints[0], pointsCRS, dataSetCRS);
			if(!dataSets.get(i).getBounds().contains3D(p)) 
				continue;

			// set the current point cloud
			setPointCloudAndLocalCRS(name);
			
			// clip pointcloud to selection if a selection area is set
			clipToSelection(params._pointCloudSelection);
			
			// run
			detect(startingPoints, pointsCRS, extraOptions);
			
			// close current point cloud
			Message.print(MODULE, "Closing pointcloud.");
			pointCloud.close();
			// Marking the dataset here keeps the extension loop below from running a second time
			// on a point cloud that already had a full detection.
			usedDataset[i] = true;
			
		}
		
		// extend the former results into the remaining datasets
		if(dataSets.size() > 1) {
			boolean repeat = true;
			while(repeat) {
				// Each pass computes the start points once, and every dataset that is still unused
				// extends from those same coordinates. A pass marks all of them used, so the
				// second pass finds none, leaves repeat false and ends the loop.
				repeat = false;
				
				// get starting points
				Coord3dDouble[] sPoints = null;
				// The full rail detector takes precedence over the single rail detector for the
				// start points. If only the trajectory detector ran, sPoints stays null and is
				// passed on as it is.
				if(railsDetector != null)
					sPoints = railsDetector.getRail().getExtendStartCoordinates(params._segmentLength);
				else if(singleRailDetector != null) 
					sPoints = singleRailDetector.getRail().getExtendStartCoordinates(params._segmentLength);
				
				// run through all remaining datasets
				for(int i=0 ; i<dataSets.size() ; i++) {
					if(usedDataset[i])
						continue;

					String dataSetName = dataSets.get(i).getDataSetName();
					// set the current point cloud
					setPointCloudAndLocalCRS(dataSetName);
					
					// clip pointcloud to selection if a selection area is set
					clipToSelection(params._pointCloudSelection);
					
					// run	
					extendDetection(sPoints, dataSetName);
					
					// close current point cloud
					Message.print(MODULE, "Closing pointcloud.");
					pointCloud.close();
					
					// mark the dataset as used
					usedDataset[i] = true;
					
					repeat = true;
				}
			}
		}	
	

		
		// add the feature results
		if(detectedFeatures == null)
			detectedFeatures = new ArrayList<DetectedFeature>();
		// get the features from the rails
		if(detectedRails != null) {
			// A rail yields an array of features, while a single rail yields exactly one.
			for(Rail tr : detectedRails) {
				DetectedFeature[] dF = tr.getFeatures(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR);
				detectedFeatures.addAll(Arrays.asList(dF));			
			}
		}
		
		if(detectedSingleRails != null) {
			for(SingleRail tr : detectedSingleRails) {
				DetectedFeature dF = tr.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR);
				detectedFeatures.add(dF);			
			}
		}
		
		// On cancel the method returns null, although the features stay collected in the field.
		if(monitorCancel()) return null;

		// create the result list
		ArrayList<DetectedFeature> retList;
		if(detectedFeatures == null) {
			retList = new ArrayList<DetectedFeature>();
		} else {
			Message.print(MODULE, "Number of features to return: " + detectedFeatures.size());
			// The returned list is the field itself. A later call on this instance starts a new
			// list, so the list the caller holds is left as it is.
			retList = detectedFeatures;
		}

		// This is reached only on the successful path. The early returns above leave the monitor
		// unfinished.
		finishTaskMonitorFinal();
		return retList;
		
	}
		
		
	/** This method starts the detection. For each method the special methods are called. 
	 * @param points {@link Coord3dDouble[]} Point to start the detection
	 * @param pointsCRS {@link String} EPSG of the Points to start the detection
	 * @param extraOptions {@link Map} Options passed to the detectors */
	private void detect(Coord3dDouble[] points, String pointsCRS, Map<String, Object> extraOptions) throws Exception {

		Coord3dDouble[] outputPoints = points.clone();
		
		Message.print(MODULE, "Starting rail detection.");
		
		// transform user coordinates to detector crs
		for(int i=0 ; i<outputPoints.length ; i++) {	
			// outputPoints is a copy, so the caller's start points stay in the user CRS.
			// Everything below, including the outputPoints[2] and outputPoints[1] distance check,
			// works in the detector CRS.
			outputPoints[i] = CRSTransform.transformCoordinate(outputPoints[i], pointsCRS, DETECTOR_CRS);
		}
		
		// With a trajectory, the point count and the 0.2 distance rule are not applied.
		// railsDetector and singleRailDetector stay null in that case.
		if(params.hasTrajectory()) {
			railsDetectorWithTrajectory = new DetectorWithTrajectory(this);
			railsDetectorWithTrajectory.detect(outputPoints, extraOptions);

		} else {	
		
			// check third user coordinate: if the distance between coordinate 2 and 3 is less then 0.2 m, force track to be a SingleRail
			// because in this case the third point is not set
			if(outputPoints.length == 3 && CoordinateUtils.distance3D(outputPoints[2], outputPoints[1]) <= 0.20) {
				// When the third point is too close to the second, only the first two points are
				// kept, so the two-point branch below runs.
				Message.print(MODULE, "Do a single rail measurement because the third user coordinate is too close to the second user coordinate.");
				Coord3dDouble p1 = outputPoints[0];
				Coord3dDouble p2 = outputPoints[1];
				outputPoints = new Coord3dDouble[]{p1, p2};
			}
			
			// With no trajectory, only exactly three or exactly two points start a detector. Any
			// other count starts none.
			if(outputPoints.length == 3) {
				// case 1 -> with all 3 points
				// rail (rail left, right and central line)
				railsDetector = new Detector(this);
				railsDetector.detect(outputPoints, extraOptions);
				
			} else if(outputPoints.length == 2) {
				// case 2 -> with only 2 points
				// just one point
				singleRailDetector = new SingleRailDetector(this);
				singleRailDetector.detect(outputPoints, extraOptions);
			}
		}
	}
	
	
	
	
	/** This method extends the detection with given start points 
	 * @param startPoints {@link Coord3dDouble[]} Start point for the detection
	 * @param dataSetName {@link String} Name of the dataset to extend the detection into */
	private void extendDetection(Coord3dDouble[] startPoints, String dataSetName) throws Exception {
		Message.print(MODULE, "Extend rail detection.");

		setPointCloudAndLocalCRS(dataSetName);
		
		// Every detector that was created extends from the same start points. The embedded
		// detector does not take part.
		if(railsDetector != null)
			railsDetector.extendDetection(startPoints);
		if(railsDetectorWithTrajectory != null)
			railsDetectorWithTrajectory.extendDetection(startPoints);
		if(singleRailDetector != null) 
			singleRailDetector.extendDetection(startPoints);

		
	}
	
	
	//  +-----------------------------------------------------------+
	//------------------------ 2 - Visualization Methods ------------------------
	// +-----------------------------------------------------------+

/** This method gets the intermediate results of the detectors. 
 * @param features {@link ArrayList} list of detected features
 * @param objects {@link ArrayList} list of {@link SpatialInformationObject}
 * @param points {@link ArrayList} list of {@link SpatialPoint}
 * @param lines {@link ArrayList} list of {@link SpatialLine}
 * @param shapes {@link ArrayList} list of {@link SpatialArea} 
 * @return {@link String} the detector CRS */	
public final String getIntermediateResults(ArrayList<DetectedFeature> features,
		ArrayList<SpatialInformationObject> objects, ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines,
		ArrayList<SpatialArea> shapes) {
	
	// The embedded detector, once created, answers alone and the other detectors are not asked.
	if(embeddedDetector != null)
		return embeddedDetector.getIntermediateResults(features, objects, points, lines, shapes);
	
	// A detector that was never created throws here. The exception is swallowed, so only the
	// detectors that exist add results.
	try {
		railsDetector.getRail().getIntermediateResults(features, objects, points, lines, shapes);
	} catch (Exception e) {		
	}

	try {
		railsDetectorWithTrajectory.getRail().getIntermediateResults(features, objects, points, lines, shapes);
	} catch (Exception e) {		
	}

	try {
		singleRailDetector.getRail().getIntermediateResults(features, objects, points, lines, shapes);
	} catch (Exception e) {		
	}
	

	return DETECTOR_CRS;
	}

	protected final void printCoordinates(List<Coord3dDouble> points, String fileNameExtension) {
		if(points == null || points.isEmpty())
			return;
		// outputPath must be set and contain a dot, because the name is outputPath up to its last
		// dot plus the extension plus ".ovf". For example, "out/result.ovf" with "_left" gives
		// "out/result_left.ovf".
		FileUtils.printCoordinates(points, outputPath.substring(0, outputPath.lastIndexOf(".")) + fileNameExtension + ".ovf", DETECTOR_CRS, null);
	}
	
	public final DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
		return params.getDetectionPropertyListMeasureFunction();
	}
	
	public final DetectionPropertyDefinition[] getDetectionPropertyList() {
		return params.getDetectionPropertyList();
	}
	
	@Override	
	public final boolean detectObjects(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets,
			Map<String, Object> configs, Map<String, Object> extraOptions, ProgressMonitor progressMonitor) throws Exception {
		// There is no separate object detection step, and success is always reported.
		return true;
	}
	
	public final boolean createSelectionFile(I_DataSet dataSet, File outputFile, SpatialBox goalBox, ViewDefinition viewDefinition,
			Map<String, Object> configs, ProgressMonitor progressMonitor) throws Exception {
		return false;
	}
	
	@Override
	public final boolean clearGround(File selectionFile, File groundFile, ViewDefinition imageDef, Map<String, Object> configs, ProgressMonitor progressMonitor) throws Exception {
		return false;
	}
	
	public final boolean displayProgressbar() {
		return false;
	}
	
	public final AttributeDefinition[] getAttributeDefinitionList(int modelType) {
		// This relies on params from the last detectFeatures call. The embedded branch needs that
		// call to have created embeddedDetector.
		if(params._getEmbeddedRail)
			return embeddedDetector.getAttributeDefinitionList(modelType);
		
		return Rail.getAttributeDefinitionList(modelType);
	}
	
	public final String getName() {
		return Settings.getLanguage("feature_detection.rail.name", "Rail Detector");
	}

	public final String getFeatureName() {
		return Settings.getLanguage("feature_detection.rail.feature_name", "Rail");
	}

	public final String getFeaturesName() {
		return Settings.getLanguage("feature_detection.rail.features_name", "Rails");
	}

	public final ArrayList<AttachmentObject> getAttachments(File image) {
		return null;
	}

	public final ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> features) {
		return null;
	}

	public final String getFeatureType() {
		return DetectorManager.FEATURETYPE_RAIL;
	}
	
	protected final void printCoordinate(List<Coord3dDouble> point) {
		// Same naming as printCoordinates with a fixed "_debug" suffix, but there is no check here
		// for a null or empty list.
		FileUtils.printCoordinates(point, outputPath.substring(0, outputPath.lastIndexOf(".")) + "_debug" + ".ovf", DETECTOR_CRS, null);
	}
	
	// +-----------------------------------------------------------+
	//-------------------------- 4 - Testing ------------------------
	// +-----------------------------------------------------------+
	
	/** This method was for testing */
	public static void mainNORMAL(String[] args) {
		try {
			Start.init(new Arguments(args));
			
			System.currentTimeMillis();
			
			DetectorExtension de = new DetectorExtension();
			de.register();
			
			// detector
			FeatureDetector railDetector =  new RailDetector();

			// ************* parameters *************
			String input = "D:\\DEV\\5 rails\\8.2\\sample_site\\test_0.ovf"; 
			String output = "D:\\DEV\\5 rails\\8.2\\sample_site\\test_0_result.ovf";
			
			
			Coord3dDouble[] userPoints = FileUtils.getCoordinates3DFromFile(input);
			String userPointsCRS = DataSetCRS.getResourceCRS(input);			
			
			Map<String, Object> extraOptions =  null;
			
			// **************************************
			
			Map<String, Object> configs = new HashMap<>();
			configs.put(ParamsDefinition.REPOS_TRACKS_STEP_MAX, 0.3);
			configs.put(ParamsDefinition.DIFF_Z_MIN, 0.03);
			
			
			// *********** main ***********
			
			System.out.println(" *********** START ");
			List<DetectedFeature> resultFeatures = railDetector.detectFeatures(DetectorManager.FEATURETYPE_RAIL, DETECTION_METHOD, null, (Object)userPoints, userPointsCRS, configs, extraOptions, null);
			
			
			System.out.println(" *********** RESULT = " + resultFeatures.size());
			
			
			FileUtils.printFeatures(resultFeatures, output, userPointsCRS, null);
			
			Start.exit(0);
		} catch (Exception e1) {
			Message.printError(MODULE, e1, "Error while detecting rails.");
			Start.exit(1);		
		}
	}
	
	/** This method was for testing specifically embedded rials*/	
	public static void main(String[] args) {
		try {
			Start.init(new Arguments(args));
			
			System.currentTimeMillis();
			
			DetectorExtension de = new DetectorExtension();
			de.register();
			
			// detector
			FeatureDetector railDetector =  new RailDetector();

			// ************* parameters *************
			
			String input = "D:\\DEV\\5 rails\\8.1\\embedded\\test.ovf"; 
			String output = "D:\\DEV\\5 rails\\8.1\\embedded\\result.ovf";
					

			Coord3dDouble[] userPoints = FileUtils.getCoordinates3DFromFile(input);
			String userPointsCRS = DataSetCRS.getResourceCRS(input);			
			
			Map<String, Object> extraOptions =  null;
			
			// **************************************
			
			Map<String, Object> configs = new HashMap<>();
			configs.put(ParamsDefinition.EMBEDDED_RAIL, true);
			configs.put(ParamsDefinition.PRINT_CENTRAL_LINE, true);
			configs.put(ParamsDefinition.PRINT_CENTRAL_LINE_AS_POINTS, true);
			
			
			// *********** main ***********
			
			System.out.println(" *********** START ");
			List<DetectedFeature> resultFeatures = railDetector.detectFeatures(DetectorManager.FEATURETYPE_RAIL, DETECTION_METHOD, null, (Object)userPoints, userPointsCRS, configs, extraOptions, null);
			
			
			System.out.println(" *********** RESULT = " + resultFeatures.size());
			
			
			FileUtils.printFeatures(resultFeatures, output, userPointsCRS, null);
			
			Start.exit(0);
		} catch (Exception e1) {
			Message.printError(MODULE, e1, "Error while detecting rails.");
			Start.exit(1);		
		}
	}

	// +-----------------------------------------------------------+
	//------------------------ 5 - Old Methods to test ----------------------
	// +-----------------------------------------------------------+

	/** This method was for testing */
	public static void main0(String[] args) {
		try {
			System.out.println("JEY BABY ");
			
			// get the input arguments
			Arguments arguments = new Arguments(args);			
			Start.init(arguments);
			
			String pointCloudPath = null;
			try {
				// the point cloud path
				pointCloudPath = arguments.getValue("pointcloud");
			}
			catch(Exception e) {
				System.out.println(" ERROR: could not get source file");
			}
			String targetPath = null;
			try {
				// the target path
				targetPath = arguments.getValue("target");
			}
			catch(Exception e) {
				System.out.println(" ERROR: could not get target file");
			}
			
			String trajecotryPath = null;
			try {
				// the trajectoryPath path
				trajecotryPath = arguments.getValue(ParamsDefinition.TRAJECTORY_PATH);
			}
			catch(Exception e) {}
			
			// get the start points
			String startpointPath = arguments.getValue("startpoints");
			Coord3dDouble[] startPoints = FileUtils.getCoordinates3DFromFile(startpointPath);
			String startpontsCRS = DataSetCRS.getResourceCRS(startpointPath);
			
			// CHECK THE PATHS
			if(pointCloudPath == null)
				Utils.print(true, "point cloud path == null");
				else Utils.print(true, "point cloud path == " + pointCloudPath);
			if(targetPath == null)
				Utils.print(true, "target path == null");
				else Utils.print(true, "taregt path == " + targetPath);
			if(startPoints == null)
				Utils.print(true, "start points == null");
				else Utils.print(true, "start points == " + startPoints.length);
			if(trajecotryPath == null)
				Utils.print(true, "trajecotry == null");
				else Utils.print(true, "trajecotry == " + trajecotryPath);
			
			
			
			DetectorExtension de = new DetectorExtension();
			de.register();
			
			RailDetector rd = new RailDetector();
			
			TreeMap<String, Object> configs = new TreeMap<>();
			TreeMap<String, Object> extraOptions = new TreeMap<>();
			
			
			configs.put(ParamsDefinition.SELECTION_TRACK_POINT, ParamsDefinition.SELECTION_TRACK_POINT_CENTER);
			
			configs.put(ParamsDefinition.TRAJECTORY_PATH, trajecotryPath);
			
			configs.put(ParamsDefinition.LINE_POINTS_DIST, 5.0);
			
			configs.put(ParamsDefinition.MISSED_SEGMENTS_MAX, 3);
			
			
			// *********** main ***********
			
			rd.outputPath = targetPath;
			
			printEnabled = true;
			
			Utils.print(true, "Start detection.");

			// outputPath was set just before this call, because the debug file names are derived
			// from it.
			List<DetectedFeature> dfs = rd.detectFeatures(DetectorManager.FEATURETYPE_RAIL, DETECTION_METHOD, 
								null, (Object)startPoints, startpontsCRS, configs, extraOptions, null);
			
			if(dfs != null)
				Utils.print(true, "End detection. Number of rails: " + dfs.size());
			
			if(printEnabled)
				Utils.print(dfs, rd);
			
			Message.print(MODULE, "Done");
			
			Start.exit(0);
		} catch (Exception e1) {
			Message.printError(MODULE, e1, "Error while detecting rails.");
			Start.exit(1);		
		}

	}

	/** Whether the results are printed after the test detection */
	private static boolean printEnabled = true;

	/** Base path for the debug output files */
	String outputPath = null; 
    

	
	
}
