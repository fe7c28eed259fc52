/*
 * Runs image coverage detection as a feature detector that accepts a single feature type, and only
 * the "automated" method. A caller or one of the static entry points passes detectObjects a
 * parameter map. detectObjects resets its state, stores the progress monitor and copies the map
 * into its Params object. It then builds a Detector around this instance and calls start. Several
 * other interface methods return null or false. Each static entry point initialises Start from the
 * command-line arguments, runs one job (a detection, or in main1 a merge of attribute files),
 * prints the elapsed seconds and exits with status 0, or with status 1 when an exception is
 * caught.
 */
package com.torvibex.app.ext.feature_detection.image_coverage;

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
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * State shared with the parent class is the inherited pointCloud field and the progress monitor
 * set through setProgressMonitor; both are cleared or replaced on every accepted detectObjects
 * call.
 */
public class ImageCoverageDetector extends StandardDetector implements FeatureDetector {
	
	/** Feature type. */
	protected static String FEATURETYPE = DetectorManager.FEATURETYPE_IMAGE_COVERAGE;
	
	/** Module name. */
	protected static String MODULE = "ImageCoverageDetector";
	
	/**
	 * Parameters.
	 */
	protected Params params;
	
	
	/**
	 * Constructor.
	 */
	public ImageCoverageDetector() {
		// Initialize
		initialize();
	}
	

	/**
	 * Initialize.
	 */
	private void initialize() {
		// Parameters
		params = new Params();
		
		// Initialize variables
		pointCloud = null;
	}
	
	
	@Override
	public String getName() {
		return Settings.getLanguage("feature_detection.image_coverage.name", "Image Coverage Detection");
	}

	@Override
	public String getFeatureName() {
		return Settings.getLanguage("feature_detection.image_coverage.feature_name", "Image Coverage");
	}

	@Override
	public String getFeaturesName() {
		return Settings.getLanguage("feature_detection.image_coverage.features_name", "Image Coverages");
	}

	/**
	 * FEATURETYPE is the only type that canDetectFeatures accepts.
	 */
	@Override
	public String getFeatureType() {
		return FEATURETYPE;
	}

	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
		return null;
	}

	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		// Delegates to the current Params instance, which initialize replaces, so before
		// detectObjects has run the values listed are the reset defaults.
		return params.getDetectionPropertyList();
	}

	@Override
	public AttributeDefinition[] getAttributeDefinitionList(int geometryType) {
		return null;
	}

	@Override
	public boolean canDetectFeatures(String featureType, String detectionMethod) {
		// featureType must be non-null because equals is called on it; a null detectionMethod is
		// allowed and yields false because the literal is the receiver.
		if (featureType.equals(FEATURETYPE)) {
			if ("automated".equals(detectionMethod)) return true;
			else return false;
		}
		else return false;
	}

	@Override
	public ArrayList<DetectedFeature> detectFeatures(
			String featureType,
			String detectionMethod,
			ArrayList<I_DataSet> datasets,
			Object zone,
			String sourceCRS,
			Map<String,Object> params,
			Map<String,Object> parametersMap,
			ProgressMonitor taskMonitor
	) throws Exception {
		// Returns null without reading its arguments; the detection work in this class runs
		// through detectObjects.
		return null;
	}

	@Override
	public String getIntermediateResults(
			ArrayList<DetectedFeature> features, 
			ArrayList<SpatialInformationObject> geometries,
			ArrayList<SpatialPoint> points,
			ArrayList<SpatialLine> lines,
			ArrayList<SpatialArea> polygons
	) {
		return null;
	}

	@Override
	public boolean displayProgressbar() {
		return true;
	}

	@Override
	public ArrayList<AttachmentObject> getAttachments(File file) {
		return null;
	}

	@Override
	public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> listValidDetectedFeatures) {
		return null;
	}

	/**
	 * Order matters here: initialize swaps in a fresh Params holding defaults, so the map must be
	 * applied after it or its values would be lost. The params argument shadows the field, hence
	 * this.params below. datasets and parametersMap are not read in this method.
	 */
	@Override
	public boolean detectObjects(
			String featureType, 
			String detectionMethod,
			ArrayList<I_DataSet> datasets,
			Map<String,Object> params,
			Map<String,Object> parametersMap,
			ProgressMonitor taskMonitor
	) throws Exception {
		// Check feature and detection method
		if (!canDetectFeatures(featureType,detectionMethod)) {
			// A refused call returns before initialize, so the previous parameters and monitor
			// stay as they were.
			Message.print(MODULE,"Incorrect feature or detection method.");
			return false;
		}
		
		// Initialize
		initialize();
		
		// Set progress monitor
		setProgressMonitor(taskMonitor);
		
		// Set detection parameters
		this.params.setDetectionParameters(params);
		
		// Run detector
		Detector detector = new Detector(this);
		// The task monitor is finished only after start returns; if start throws, the exception
		// leaves this method before finishTaskMonitorFinal runs.
		detector.start();
		
		// Finish task monitor
		finishTaskMonitorFinal();
		
		// True whenever start returns normally; failures reach the caller only as exceptions.
		return  true;
	}
	
	

	/**
	 * Selection-file creation is not provided: returns false without using the output file.
	 */
	@Override
	public boolean createSelectionFile(
			I_DataSet orbitDataSet,
			File outputFile,
			SpatialBox selectionBox,
			ViewDefinition viewDefinition,
			Map<String,Object> params, 
			ProgressMonitor taskMonitor
	) throws Exception {
		return false;
	}
	
	@Override
	public boolean clearGround(
			File inputF, 
			File outputF, 
			ViewDefinition viewDefinition,
			Map<String,Object> pars,
			ProgressMonitor pm
	) throws Exception {
		return false;
	}
	
	
	/**
	 * Runs one detection with fixed project, area and target paths and a maximum photo distance of
	 * 200.0; every other setting keeps its Params default.
	 */
	public static void main0(String[] args) throws Exception {
		try {
		    // Elapsed time is milliseconds divided by 1000.0, so 2500 ms prints as 2.5 sec.
		    long start = System.currentTimeMillis();
		    
		    // Prepare arguments and create Start
			Arguments arguments = new Arguments(args);
			// Start is initialised from the arguments before any detection work begins; any
			// exception from here on is printed and ends with exit status 1.
			Start.init(arguments);
			
			// Detection parameters
			Map<String,Object> pars = new TreeMap<String,Object>();
			pars.put( ParamsDefinition.PROJECT_LOCATION,"D:\\DATA\\Terneuzen\\NL Terneuzen - UAS by Example Surveys\\orbit_mm_run.omr");
			pars.put( ParamsDefinition.AREAS_PATH,"D:\\DEV\\48 image coverage\\1.1\\terneuzen\\area1.ovf" );
			pars.put( ParamsDefinition.TARGET_DIR_PATH,"D:\\DEV\\48 image coverage\\1.1\\terneuzen\\area1" );
			pars.put( ParamsDefinition.DIST_PHOTOS_MAX,200.0 );
			
			
			// Detect objects
			ImageCoverageDetector app = new ImageCoverageDetector();
			// datasets, parametersMap and the monitor are passed as null, so detectObjects hands a
			// null monitor to setProgressMonitor.
			app.detectObjects(
					FEATURETYPE, 
					"automated", 
					null, 
					pars, 
					null, 
					null
			);
			
			// Execution time
			Message.print(MODULE," _______ Execution time: "+(System.currentTimeMillis()-start)/1000.0+" sec.");
			
			// Exit
			Start.exit(0);
		} catch (Exception e) {
		    // Print exception
		    e.printStackTrace();
		    
			// Exit
			Start.exit(1);
		}
	}
	
	
	/**
	 * Merges every file in one temporary directory, as float attribute files of the given point
	 * cloud, into a single result attribute file; no detection runs.
	 */
	public static void main1(String[] args) throws Exception {
		try {
		    long start = System.currentTimeMillis();
		    
		    // Prepare arguments and create Start
			Arguments arguments = new Arguments(args);
			Start.init(arguments);
			
			// Paths
			String opcPath = "D:\\DATA\\Terneuzen\\NL Terneuzen - MMS by Example Surveys\\pointcloud\\point_cloud.opc";
			String tempFilesDir = "D:\\DEV\\48 image coverage\\1.1\\terneuzenMMS\\total_result\\detected\\pointclouds\\temp_master";
			String resultOpaPath = "D:\\DEV\\48 image coverage\\1.1\\terneuzenMMS\\total_result\\detected\\pointclouds\\result_imcomplete.opa";
			
			// List files to merge
			String[] fileNames = new File(tempFilesDir).list();
			ArrayList<String> pathsList = new ArrayList<String>();
			// File.list returns null when the directory is missing or unreadable, so this loop
			// throws and the method exits with status 1; directory entries come in no guaranteed
			// order.
			for (String name : fileNames) pathsList.add(tempFilesDir+"/"+name);
			
			// Merge attribute files
			OPCFile.mergeAttributeFilesFloat4(opcPath, pathsList, resultOpaPath, null);
			
			// Execution time
			Message.print(MODULE," _______ Execution time: "+(System.currentTimeMillis()-start)/1000.0+" sec.");
			
			// Exit
			Start.exit(0);
		} catch (Exception e) {
		    // Print exception
		    e.printStackTrace();
		    
			// Exit
			Start.exit(1);
		}
	}
	
	/**
	 * Command-line entry point: each setting is read from the arguments under the same key that
	 * Params looks up in the map.
	 */
	public static void main(String[] args) throws Exception {
		try {
		    long start = System.currentTimeMillis();
		    
		    // Prepare arguments and create Start
			Arguments arguments = new Arguments(args);
			Start.init(arguments);
			
			// Detection parameters
			Map<String,Object> pars = new TreeMap<String,Object>();
			
			// Each read has its own try block, so if one throws, only that key is left out and
			// Params keeps its default for it. PHOTOS_NUM_TO_USE and the classification keys are
			// never read here, so they stay at their defaults.
			try { pars.put( ParamsDefinition.PROJECT_LOCATION, arguments.getValue(ParamsDefinition.PROJECT_LOCATION) ); } catch (Exception e) {}
			try { pars.put( ParamsDefinition.AREAS_PATH, arguments.getValue(ParamsDefinition.AREAS_PATH) ); } catch (Exception e) {}
			try { pars.put( ParamsDefinition.TARGET_DIR_PATH, arguments.getValue(ParamsDefinition.TARGET_DIR_PATH) ); } catch (Exception e) {}
			try { pars.put( ParamsDefinition.SECTION_SIZE, arguments.getValue(ParamsDefinition.SECTION_SIZE) ); } catch (Exception e) {}
			try { pars.put( ParamsDefinition.VOXEL_SIZE, arguments.getValue(ParamsDefinition.VOXEL_SIZE) ); } catch (Exception e) {}
			try { pars.put( ParamsDefinition.DIST_PHOTOS_MAX, arguments.getValue(ParamsDefinition.DIST_PHOTOS_MAX) ); } catch (Exception e) {}
			try { pars.put( ParamsDefinition.INVALID_VALUE, arguments.getValue(ParamsDefinition.INVALID_VALUE) ); } catch (Exception e) {}
			try { pars.put( ParamsDefinition.CONTEXT_DISTANCE, arguments.getValue(ParamsDefinition.CONTEXT_DISTANCE) ); } catch (Exception e) {}
			try { pars.put( ParamsDefinition.POINTCLOUD_PIXEL_SIZE, arguments.getValue(ParamsDefinition.POINTCLOUD_PIXEL_SIZE) ); } catch (Exception e) {}
			try { pars.put( ParamsDefinition.LINE_DISTANCE, arguments.getValue(ParamsDefinition.LINE_DISTANCE) ); } catch (Exception e) {}
				
			// Detect objects
			ImageCoverageDetector app = new ImageCoverageDetector();
			// Same call as in main0, except that the map holds only the arguments that were found.
			app.detectObjects(
					FEATURETYPE, 
					"automated", 
					null, 
					pars, 
					null, 
					null
			);
			
			// Execution time
			Message.print(MODULE," _______ Execution time: "+(System.currentTimeMillis()-start)/1000.0+" sec.");
			
			// Exit
			Start.exit(0);
		} catch (Exception e) {
		    // Print exception
		    e.printStackTrace();
		    
			// Exit
			Start.exit(1);
		}
	}
}
