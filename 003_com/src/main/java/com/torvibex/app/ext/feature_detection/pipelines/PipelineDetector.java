/*
 * Plugs semi-automated pipeline detection into the feature detection framework. detectFeatures
 * resets state, loads Params from the properties map, and checks the dataset list, the selected
 * coordinates and their CRS. For each dataset it then sets up the point cloud, clips to the
 * optional selection, reprojects the picked coordinates into the detector CRS and hands them to a
 * Detector. Pipelines added to the pipelines list during that run are numbered by addPipeline and
 * converted to DetectedFeature results at the end. Other framework hooks delegate to Params and
 * Pipeline or return null or false, and two main methods run the detector and the arc builder on
 * local files.
 */
package com.torvibex.app.ext.feature_detection.pipelines;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.math_tools.ArcCreation;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.model.Model;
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

public class PipelineDetector extends StandardDetector implements FeatureDetector {
	public static String MODULE = "PipelineDetector";
	/** Feature definition */
	public static String FEATURETYPE = DetectorManager.FEATURETYPE_PIPELINE;
	/**
	 * Together with FEATURETYPE, this is the only pair canDetectFeatures accepts; it also tags
	 * every property definition Params publishes.
	 */
	public static String DETECTIONMETHOD = "semi_automated";
	/** Parameters */
	protected Params params;
	/**
	 * Created anew in each detectFeatures call once the input checks pass, and null before that,
	 * so getIntermediateResults depends on a prior run.
	 */
	private Detector detector;
	/** List of result features */
	protected List<Pipeline> pipelines;
	/**
	 * Constructor. 
	 */
	public PipelineDetector(){
		initialize();
	}

	/**
	 * This function set the feature
	 * @param pipeline
	 */
	protected void addPipeline(Pipeline pipeline){
		if(pipeline == null) Utils.print(true, " *** pipeline == null");
		// IDs run 1, 2, 3 in order of addition, because the size is read before the add.
		pipeline.setFeatureID(pipelines.size() + 1);
		pipelines.add(pipeline);
	}
	/**
	 * This function get rid off all the objects of the last selection
	 */
	private void initialize(){
		// A fresh Params means every run starts from the defaults before properties are applied.
		params = new Params();
		pipelines = new ArrayList<Pipeline>();
	}
	/**
	 * Display names come from the language settings, with English fallbacks.
	 */
	public String getName() { return Settings.getLanguage("feature_detection.pipelines.name", "Pipeline Detector"); }
	public String getFeatureName() { return Settings.getLanguage("feature_detection.pipelines.feature_name", "Pipeline"); }
	public String getFeaturesName() { return Settings.getLanguage("feature_detection.pipelines.features_name", "Pipelines"); }
	public String getFeatureType() { return FEATURETYPE; }	
	public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() { return params.getDetectionPropertyListMeasureFunction(); }
	public DetectionPropertyDefinition[] getDetectionPropertyList() { return params.getDetectionPropertyList(); }	
	/**
	 * Every spatial type gets the same two definitions, diameter and inclination.
	 */
	public AttributeDefinition[] getAttributeDefinitionList(int spatialType) { return Pipeline.getAttributeDefinitionList(); }

	public boolean canDetectFeatures(String toDetect, String detectionMethod) {
		// Both the feature type and the method must match.
		if(Strings.equals(toDetect, FEATURETYPE) && Strings.equals(detectionMethod, DETECTIONMETHOD)){ return true; }
		else{ return false; }
	}

	@Override
	public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod, ArrayList<I_DataSet> datasets,
			Object selection, String selectionCRS, Map<String, Object> properties, Map<String, Object> parameters, ProgressMonitor progressMonitor) throws Exception {
		/** Initialize the detector */
		initialize();
		setProgressMonitor(progressMonitor);
		// Params is loaded from the properties map only; the separate parameters map is passed
		// unchanged to the Detector later.
		params.setDetectionParameters(properties);
		if(datasets == null || datasets.isEmpty()){
			Message.print(MODULE, "No dataset found.");
			return null;
		}
		Coord3dDouble[] selectedCoordinates = null;
		if(selection != null){
			try {
				// Anything other than a Coord3dDouble array fails the cast and is printed, leaving
				// selectedCoordinates null, which the next check turns into a null return.
				selectedCoordinates =  (Coord3dDouble[])selection;
			} catch(Exception e){ e.printStackTrace(); }			
		}
		if(selectedCoordinates == null ){
			Message.print(MODULE, "No coordinate received.");
			return null;
		}
		if(selectionCRS == null){
			Message.print(MODULE, "No coordinate CRS received.");
			return null;
		}
		detector = new Detector(this);
		for(I_DataSet dataset : datasets){ 
			setPointCloudAndLocalCRS(dataset.getDataSetName()); 
			// Clipping uses the optional selection name from Params, which is null when none was
			// given.
			clipToSelection(params._pointCloudSelection);
		
			/** Transform selected coordinates from the coordinate CRS to the detection CRS */
			Coord3dDouble[] selectedCoordinatesReprojected = new Coord3dDouble[selectedCoordinates.length];
			// Reprojection into DETECTOR_CRS is redone for each dataset into a new array, so the
			// caller's coordinates are not changed.
			for(int i = 0; i<selectedCoordinates.length; i++){
				selectedCoordinatesReprojected[i] = CRSTransform.transformCoordinate(selectedCoordinates[i], selectionCRS, DETECTOR_CRS);
			}
			/** Detect the pipeline */
			detector.detectPipeline(selectedCoordinatesReprojected, parameters);
		}
		PipelineDetector detector = this;		
		/** Produce results */
		ArrayList<DetectedFeature> result = new ArrayList<DetectedFeature>();
		// Each collected pipeline is converted with DETECTOR_CRS as the output CRS and
		// POINTCLOUD_CRS as the data CRS, always under the detector model type.
		for(Pipeline pipe : detector.pipelines) { result.add(pipe.getFeature(detector.DETECTOR_CRS, detector.POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR)); }
		return result;
	}

	public String getIntermediateResults(ArrayList<DetectedFeature> lastProfiles, ArrayList<SpatialInformationObject> lastSPIO,
			ArrayList<SpatialPoint> selectedPoints, ArrayList<SpatialLine> selectedLines, ArrayList<SpatialArea> selectedPlanes) {
			detector.getIntermediateResults(lastProfiles, lastSPIO, selectedPoints, selectedLines, selectedPlanes);
			// Returns DETECTOR_CRS so the caller knows which CRS the collected geometries use.
			return DETECTOR_CRS;
	}

	public boolean displayProgressbar() { return true; }

	/**
	 * Attachments, object detection, selection files and ground clearing are not offered by this
	 * detector, and these hooks return null or false.
	 */
	public ArrayList<AttachmentObject> getAttachments(File file) { return null; }

	public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> features) { return null; }

	@Override
	public boolean detectObjects(String objectToDetect, String detectionMethod, ArrayList<I_DataSet> datasets, Map<String, Object> properties,
			Map<String, Object> parameters, ProgressMonitor progressMonitor) throws Exception { return false; }

	public boolean createSelectionFile(I_DataSet iPointCloud, File newFile, SpatialBox box, ViewDefinition vD, Map<String, Object> parameters,
			ProgressMonitor monitor) throws Exception { return false;	}


	@Override
	public boolean clearGround(File ifile, File ofile, ViewDefinition viewDefinition,Map<String, Object> parameters, ProgressMonitor progressMonitor)
			throws Exception {		
		return false;
	}

	/**
	 *@param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Command-line run: registers the detector extensions, builds a map with proximity
		// distance 0.05 and a match-profile minimum of 90 percent, reads the selection coordinates
		// and their CRS from a file, and writes any results to outputPath.
		try { 
			Arguments arg = new Arguments(args);
			Start.init(arg);				
			long t1 = System.currentTimeMillis();
			DetectorExtension feature_detection = new DetectorExtension();
			feature_detection.register();			
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put(ParamsDefinition.PROX_DIST, 0.05);	
			parameters.put(ParamsDefinition.MATCH_PROFILE_MIN, 90);

			inputPath = "D:\\DATA\\DCW\\U300_Area9_Test\\pointcloud\\point_cloud.opc";
			String errorPath =  "D:\\DEV\\46 pipelines\\1.2\\area9_shell\\test_error.ovf";
			outputPath = "D:\\DEV\\46 pipelines\\1.2\\area9_shell\\result.ovf";

			Coord3dDouble[] selectedCoordinates = FileUtils.getCoordinates3DFromFile(errorPath);
			String selectedCoordinatesCRS = DataSetCRS.getResourceCRS(errorPath);
			PipelineDetector pr = new PipelineDetector();
			// The map is given in the properties slot, so Params picks up the two values; the
			// datasets argument is null here.
			ArrayList<DetectedFeature> res = pr.detectFeatures(FEATURETYPE, DETECTIONMETHOD, null, selectedCoordinates, selectedCoordinatesCRS, parameters, null, null);
			if(res != null){
				Model outputModel0 = Pipeline.getModel(DetectionFeature.MODEL_TYPE_DETECTOR);				
				 FileUtils.printFeatures(res, outputModel0, outputPath, DataSetCRS.getResourceCRS(inputPath), null);
			}		
			// Elapsed time is printed in seconds; for example, 2500 ms prints 2.5.
			System.out.println(" **** Execution time: " + (System.currentTimeMillis()-t1)/1000.0d);			
			Start.exit(0);
		} catch (Exception e) { e.printStackTrace(); Start.exit(1); }		
	}

	/**
	 * Standalone check of ArcCreation: takes the first three points of the first polyline in a
	 * file, forms two lines meeting at the middle point, joins them with an arc of radius 0.5 and
	 * writes the arc out.
	 */
	public static void main1(String[] args) throws Exception {
		try { 
			Arguments arg = new Arguments(args);
			Start.init(arg);				
			long t1 = System.currentTimeMillis();
			DetectorExtension feature_detection = new DetectorExtension();
			feature_detection.register();			
			Map<String, Object> parameters = new HashMap<String, Object>();

			System.out.println(" HEY ");		

			String inputPath = "D:\\DEV\\46 pipelines\\1.0\\arc\\test_2.ovf";
			String outputPath = "D:\\DEV\\46 pipelines\\1.0\\arc\\test_2_result.ovf";			

			List<SpatialLine> polyline = FileUtils.getLines("***", inputPath);


			Coordinate[] CoordinateC = polyline.get(0).listCoordinates();
			OLine3D l1 = OLine3D.fromCoordinates(CoordinateC[0], CoordinateC[1]);
			OLine3D l2 = OLine3D.fromCoordinates(CoordinateC[1], CoordinateC[2]);
			double arcRadius = 0.5;
			SpatialLine arc = ArcCreation.createArcConnectingLines(l1, l2, arcRadius);

			FileUtils.printLines(Arrays.asList(arc), outputPath, "3395", null);

			Start.exit(0);
			System.out.println(" **** Execution time: " + (System.currentTimeMillis()-t1)/1000.0d);			
			Start.exit(0);
		} catch (Exception e) { e.printStackTrace(); Start.exit(1); }		
	}
	/**
	 * Shared with main, which assigns both paths before using them.
	 */
	private static String inputPath = null;

	static String outputPath = null;
}
