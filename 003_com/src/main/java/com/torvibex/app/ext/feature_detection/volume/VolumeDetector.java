package com.torvibex.app.ext.feature_detection.volume;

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
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Volume detector.
 */
public class VolumeDetector extends StandardDetector implements FeatureDetector {
	/**
	 * The simple class name is used as the message tag.
	 */
	protected static String MODULE = VolumeDetector.class.getSimpleName ();

	/** Current supported feature type */
	protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_VOLUME;

	/** Current detection mode */
	private static String detectionMode = "automated";

	/**
	 * Replaced by reset, so each detection run starts from fresh parameters.
	 */
	protected Params params;
	
	/**
	 * Constructs a new instance of <code>VolumeDetector</code>, with no initial
	 * parameters.
	 *
	 */
	public VolumeDetector () {
		// Resetting here means params is never null, even before the first detection.
		reset ();
	}
	
	/**
	 * Resets current detector.
	 *
	 */
	protected void reset () {
		params = new Params ();
	}

	/**
	 * Returns the name of this detector.
	 *
	 * @return This detector name
	 */
	public String getName () {
		return Settings.getLanguage ("feature_detection.roadprofile.name", "Volume Detector");
	}

	/**
	 * Gets the name of the feature detected by this detector.
	 *
	 * @return Name of feature
	 */
	public String getFeatureName () {
		return Settings.getLanguage ("feature_detection.volume.feature_name", "Volume");
	}

	/**
	 * Gets the name of the features detected by this detector.
	 *
	 * @return Name of features
	 */
	public String getFeaturesName () {
		return Settings.getLanguage ("feature_detection.volume.features_name", "Volumes");
	}

	/**
	 * Returns the type of features detected by current detector.
	 *
	 * @return Feature type
	 */
	public String getFeatureType () {
		return FEATURE_TYPE;
	}

	/**
	 * Gets the definition of properties (parameters) used by the detection
	 * preference panel. This panel may use these properties to initialize and
	 * store its values.
	 *
	 * @return Properties used by detection preference panel, {@code null}
	 *         otherwise
	 */
	public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel () {
		// null tells the caller that no preference panel properties exist.
		return null;
	}

	/**
	 * Gets the definition of parameters used by the detection process. This
	 * allows the detector user interface to generate dynamically the
	 * appropriate GUI components for each parameter.
	 *
	 * @return Definition of used parameters, {@code null} if none
	 */
	public DetectionPropertyDefinition[] getDetectionPropertyList () {
		// Definitions come from the current params instance, which reset replaces.
		return params.getDetectionPropertyList ();
	}

	/**
	 * Gets the definition of the attributes for detected objects of specified type.
	 * Each detected object is assigned a set of attributes.
	 * This function gives information on these sets of attributes.
	 * Returns {@code null} if none.
	 *
	 * @param type Type of objects
	 *
	 * @return Definition of used attributes, {@code null} if none
	 */
	public AttributeDefinition[] getAttributeDefinitionList (int type) {
		// No attribute definitions are exposed for any type.
		return null;
	}

	/**
	 * Returns whether the detector can detect features of specified type using the
	 * (displayed) resources.
	 *
	 * @param ftype Type of features that must be detected
	 * @param mode  Detection mode (automatic, semi-automatic)
	 *
	 * @return {@code true} if detector can be used to detect features, {@code false} otherwise
	 */
	public boolean canDetectFeatures (String ftype, String mode) {
		// Only supported for volume features in automated mode
		return (Strings.equals (ftype, FEATURE_TYPE) && Strings.equals (mode, detectionMode));
	}

	/**
         * Detects features of given type in specified data sets using specified detection parameters.
         *
         * @param ftype           Type of features that must be detected
         * @param mode            detection mode
         * @param selectedModels  Selected models used by the detector for detection
         * @param displayedModels Models displayed in the map context
         * @param outputPath      Path where the detection results must be stored
         * @param parameters      Parameters of detection
         * @param attachments     Results of the detection algorithm that give more informations on the detected features
         *                        (an attachment is associated to a detected feature).
         *
         * @return List of detected objects.
         *
         * @throws Exception Exception
         */
	@Override
	public ArrayList<DetectedFeature> detectFeatures (String ftype,	String mode,
	                                                  ArrayList<I_DataSet> selectedModels,
	                                                  Object displayedModels,
	                                                  String outputPath, 
	                                                  Map<String,Object> parameters,
	                                                  Map<String,Object> attachments,
	                                                  ProgressMonitor monitor) throws Exception {  
		return null;
	}

	/**
	 * Generates the intermediate product files created by this detector.
	 *
	 * @param detectedObjects List of detected objects
	 * @param input           Input data sets
	 * @param detectedPoints  Points detected by the detection process
	 * @param detectedLines   Lines detected by the detection process
	 * @param detectedAreas   Areas detected by the detection process
	 *
	 * @return Output path of the intermediate product files
	 */
	public String getIntermediateResults (ArrayList<DetectedFeature> detectedObjects,
	                                      ArrayList<SpatialInformationObject> input, 
	                                      ArrayList<SpatialPoint> detectedPoints,
	                                      ArrayList<SpatialLine> detectedLines,
	                                      ArrayList<SpatialArea> detectedAreas) {
		return null;
	}

	/**
	 * Indicates if this detector can display a global progress bar (from 0 to 100 percent) during
	 * detection process.
	 *
	 * @return {@code true} if a progress bar is displayed, {@code false} otherwise
	 */
	public boolean displayProgressbar() {
		// true asks the caller to show a 0-100 percent progress bar.
		return true;
	}
	
	/**
	 * Computes the attachment objects for this detected feature
	 * (given by resultdoc).
	 *
	 * @param resultdoc Result document
	 *
	 * @return Attachment objects (files, URLs, etc)
	 */
	public ArrayList<AttachmentObject> getAttachments (File resultdoc) {
		return null;
	}

	/**
	 * Computes the attachment objects for the list of detected objects.
	 *
	 * @param detectedObjects List of detected objects
	 *
	 * @return List of attachment objects
	 */
	public ArrayList<AttachmentObject> getAttachmentsFromList (ArrayList<DetectedFeature> detectedObjects) {
		return null;
	}

        /**
         * The order matters. Parameters are reset before new ones are applied, so nothing carries
         * over from an earlier run. The monitor and parameters are set before the Detector, which
         * is given this detector, is created.
         */
        @Override
        public boolean detectObjects (String ftype,
                                      String mode,
                                      ArrayList<I_DataSet> selected,
                                      Map<String,Object> parameters,
                                      Map<String,Object> outputs,
                                      ProgressMonitor monitor) throws Exception {

		// Reset parameters
		reset ();

		// Set the monitor
		setProgressMonitor (monitor);

		// Set the detection parameters
		params.setDetectionParameters (parameters);

		// Calculate volumes
		Detector detector = new Detector (this);

		// Process each input data set
		for (int i = 0; i < selected.size(); i++) {
		    // Every data set is processed with the same parameters and writes into the same
		    // outputs map.
		    detector.calculateVolume (selected.get(i), parameters, outputs);
		}

		// Check for cancel
		if (monitorCancel()) {
		    // Cancellation is checked only after all data sets are processed. A cancelled run
		    // still returns true but skips the final monitor step.
		    return true;
		}

		// Done
		finishTaskMonitorFinal ();

		return true;
	}

        public boolean createSelectionFile (I_DataSet props,
                                            File output,
                                            SpatialBox box,
                                            ViewDefinition view,
                                            Map<String,Object> parameters,
                                            ProgressMonitor monitor) throws Exception {
	    // Selection files are not produced by this detector.
	    return false;
        }

	/**
         * Ground clearing is not supported by this detector.
         *
         * @param input      Input resource
         * @param output     Output resource
         * @param view       View box
         * @param parameters Parameters
         *
         * @return Always {@code false}
	 */
	@Override
	public boolean clearGround (File input,
	                            File output,
	                            ViewDefinition view,
	                            Map<String, Object> parameters,
	                            ProgressMonitor monitor) throws Exception {
		return false;
	}

	/**
	 * Standalone run: the framework must be initialised from the arguments before any client or
	 * detector is used.
	 */
	public static void main(String[] args) {
		try {
			// 1. Start up components
			Arguments arg = new Arguments(args);
			Start.init (arg);

			// Initialize measure
			long start = System.currentTimeMillis();

			// create detector
		    VolumeDetector detector = new VolumeDetector ();

		    // create results & parameters
            Map<String, Object> results = new TreeMap<> ();
            // Results and parameters use TreeMap, so the keys are kept sorted.
            Map<String, Object> parameters = new TreeMap<> ();

		    // get input data set
			String folder = "D:\\DEV\\59 volumes\\1.0\\volumes\\sample_site\\area_0_tin.ovf";

			String resultFolder = "D:\\DEV\\59 volumes\\1.0\\volumes\\sample_site\\Mar31\\tin_fixed_no_area_result";

			I_OrbitClient client = OrbitClientFactory.create ();
			client.open ();
	 		I_DataSet ds = client.openDataSet (folder);

			ArrayList<I_DataSet> dataSets = new ArrayList<> ();
			dataSets.add(ds);

			// Set the detection parameters
	        parameters.put (Params.TARGET_DIR, resultFolder);

	        parameters.put (Params.TARGET_CRS, "3395");
	        // Stored as an Integer, so readers of this parameter receive an Integer, not a Double.
	        parameters.put (Params.REFERENCE_FIXED_HEIGHT, 785);

			// call detector
			detector.detectObjects (FEATURE_TYPE, detectionMode, dataSets, parameters, results, null);

			// The results are already held in the map, so reading them after closing the client is
			// unaffected.
			client.close ();
			
			System.out.println(" ***** Positive volume: " + results.get(Params.RESPONSE_POSITIVE_VOLUME));
			System.out.println(" ***** Negative volume: " + results.get(Params.RESPONSE_NEGATIVE_VOLUME));
			// Elapsed time in seconds, for example 2500 ms prints as 2.5.
			System.out.println(" *** Execution time: " + (System.currentTimeMillis() - start)/1000.0);

			Start.exit (0);
		} catch (Exception e) {
			e.printStackTrace();

			// A non-zero exit code follows the stack trace so callers can detect the failure.
			Start.exit (1);
		}
    }
}
