package com.torvibex.app.ext.feature_detection.reflectors;

import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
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
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detector for reflector features.
 */
public class ReflectorDetector extends StandardDetector implements FeatureDetector {

    /**
     * CONSTRUCTOR
     */
    public ReflectorDetector() {
        this.initialize();
    }

    /**
     * This replaces the parameters and the intermediate results. It runs in the constructor and
     * again at the start of each detectObjects call, so nothing from an earlier run carries over.
     */
    private void initialize() {
        params = new Params();
        intermediateResults = new ArrayList<SpatialPoint>();
    }

    // ID:

    /**
     * The name of this detector.
     */
    public String getName() {
        return Settings.getLanguage("feature_detection.reflectors.name", "Reflector Detector");

    }

    /**
     * The string to be used when reporting features of this type, singular form.
     */
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.reflectors.feature_name", "Reflector");
    }

    /**
     * The string to be used when reporting features of this type, plural form.
     */
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.reflectors.features_name", "Reflectors");
    }

    /**
     * This feature type indicator. Feature types are used to identify which detector(s) can detect the feature types
     * that are requested.
     */
    public String getFeatureType() {
        // canDetectFeatures compares against this same value, so the reported type and the
        // accepted type always agree.
        return FEATURE_TYPE;
    }

    // Parameters:

    /**
     * The set of parameters to be included in a preference panel box, as descriptions of detection parameters.
     */
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return params.getDetectionPropertyListMeasureFunction();
    }

    /**
     * The set of parameters to be included in a detection panel box, as descriptions of detection parameters.
     */
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }

    // Attributes included with reported features:

    /**
     * Obtain the list of attributes that may be reported for features of this type.
     *
     * @param spatialType The spatial type.
     */
    public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        return Reflector.getAttributeDefinitionList();
    }

    // Detection of individual features:

    /**
     * Does this detector know how to detect features of the requested type, using the requested detection method?
     *
     * @param featureType     Type of feature to be detected.
     * @param detectionMethod Method to be used in the detection ("semi_automated" or "automated").
     * @return True if the feature type and detection method are covered by this detector.
     */
    public boolean canDetectFeatures(String featureType, String detectionMethod) {
        // Only the reflector feature type with the "semi_automated" or "automated" method is
        // accepted. Both method names lead to the same detectObjects path.
        if (!Strings.equals(featureType, FEATURE_TYPE)) { // Check requested feature type
            return false;
        }
        if (!(Strings.equals(detectionMethod, "semi_automated") || Strings.equals(detectionMethod, "automated"))) { // Check requested detection method
            return false;
        }
        return true;
    }

    /**
     * Detection of single features is not supported by this detector.
     *
     * @param featureType       Type of feature to be detected.
     * @param detectionMethod   Method to be used in the detection.
     * @param dataSets          Datasets select to be used in detection.
     * @param dataSource        Data source to be used in detection.
     * @param dataSourceCRS     The Coordinate Reference System associated with the source data.
     * @param detectionParams   The detection parameters.
     * @param detectionLocation Location of the user-indicated feature, in the indicated dataSourceCRS.
     * @param pMonitor          For control of the detection process, e.g for progress reporting or option of canceling.
     * @return Always null.
     * @throws Exception When the detection cannot be performed, for the reason indicated.
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(
            String featureType, String detectionMethod,
            ArrayList<I_DataSet> dataSets,
            Object dataSource, String dataSourceCRS,
            Map<String, Object> detectionParams,
            Map<String, Object> detectionLocation,
            ProgressMonitor pMonitor)
            throws Exception { // Nothing to do
        // Single-feature detection is not provided, and the result is null rather than an empty
        // list.
        return null;
    }

    /**
     * Obtain a list of intermediate results, if detected, obtained as part of the detection process, for viewing.
     */
    public String getIntermediateResults(
            ArrayList<DetectedFeature> detectedFeatures,
            ArrayList<SpatialInformationObject> detectedFeatureSelection,
            ArrayList<SpatialPoint> points,
            ArrayList<SpatialLine> lines,
            ArrayList<SpatialArea> areas) {
        if (intermediateResults != null || !intermediateResults.isEmpty()) {
            // Points are appended to the caller's list. Its existing contents are kept.
            for (SpatialPoint dst : intermediateResults) {
                points.add(dst);
            }
        }
        return DETECTOR_CRS;
    }

    /**
     * Detector must return true if the detection process is to be repeated over a series of iterations, under the
     * direction and decisions by the user. This will cause the detection panel to make a progress bar dialogue box
     * available, so that the user can follow the progress of the detection process.
     */
    public boolean displayProgressbar() {
        // Display the progress bar
        return true;
    }

    /**
     * Obtain a list of data files attached to the indicated detected feature. If no files are attached, the method
     * returns null.
     *
     * @param outputDir Directory to which files will be copied.
     */
    public ArrayList<AttachmentObject> getAttachments(File outputDir) {
        return null; // Nothing to do
    }

    /**
     * Obtain a list of data files attached to the indicated detected features. If no files are attached, the method
     * returns null.
     *
     * @param detectedFeatures The detected features for which attachments should be retrieved.
     */
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
        return null; // Nothing to do
    }

    // Feature detection within a given dataset:

    /**
     * Detect feature(s) of the requested type, within the indicated datasets.
     *
     * @param featureType          Type of feature to be detected.
     * @param detectionMethod      Method to be used in the detection.
     * @param dataSets             Datasets select to be used in detection.
     * @param detectionParams      The detection parameters
     * @param detectedFeatureSites Object to be populated with information about any feature site(s) detected.
     * @param progressMonitor      For control of the detection process, e.g for progress reporting or option of
     *                             canceling.
     * @return Always true.
     * @throws Exception When the detection cannot be performed, for the reason indicated.
     */
    @Override
    public boolean detectObjects(
            String featureType,
            String detectionMethod,
            ArrayList<I_DataSet> dataSets,
            Map<String, Object> detectionParams,
            Map<String, Object> detectedFeatureSites,
            ProgressMonitor progressMonitor)
            throws Exception {
        // A fresh Params with defaults is created before the new map is applied, so keys missing
        // from this call fall back to defaults and not to a previous run's values.
        initialize();
        setProgressMonitor(progressMonitor);
        // Outside DEBUG, a null or empty dataset list ends the run with true. Parameters are not
        // read and the final progress step is not reported.
        if(!DEBUG && (dataSets == null || dataSets.size() == 0)) {
            Message.print(MODULE, "No dataset found.");
            return true;
        }
        // Parameters are loaded before the Detector is created with this instance.
        params.setDetectionParameters(detectionParams);
        // The caller's map is kept by reference so results can be written into it during
        // detection.
        responseParameters = detectedFeatureSites;
        Detector detector = new Detector(this);
        // DEBUG runs ignore the datasets and use the static pointCloudPath instead. If setting it
        // fails, the error is printed and detection still runs.
        if(DEBUG){
            try {
                setPointCloudAndLocalCRS(pointCloudPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            detector.detectReflectorsMDOT();
        }else {
            // One Detector is used for all datasets. Each dataset sets its own point cloud and
            // local CRS before its detection pass.
            for (int i = 0; i < dataSets.size(); i++) {
                setPointCloudAndLocalCRS(dataSets.get(i).getDataSetName());
                detector.detectReflectorsMDOT();
            }
        }
        // When cancelled, the method still returns true but skips the final 100 % progress step.
        if (monitorCancel()) {
            return true;
        }
        // Final progress to 100 %
        finishTaskMonitorFinal();
        return true;
    }

    /**
     * Create a file for selection of areas of interest for subsequent detection of features within them.
     *
     * The algorithm for reflectors does not support this functionality.
     *
     * @param dataSet               Dataset select to be used for area selection.
     * @param outputDir             Directory to which file will be copied.
     * @param dataSourceBoundingBox The 3D bounding box in point cloud CRS coordinates.
     * @param viewDefinition            The view definition associated with the data display.
     * @param displayParams         The display parameters (e.g., point size).
     * @param progressMonitor       For control of the detection process, e.g for progress reporting or option of
     *                              canceling.
     * @return Always false.
     * @throws Exception When the area selection file cannot be generated, for the reason indicated.
     */
    public boolean createSelectionFile(
            I_DataSet dataSet,
            File outputDir,
            SpatialBox dataSourceBoundingBox,
            ViewDefinition viewDefinition,
            Map<String, Object> displayParams,
            ProgressMonitor progressMonitor)
            throws Exception {
        return false;
    }

    // Ground removal methods:

    /**
     * Transform the 3D point cloud by removing ground points.
     *
     * The algorithm for reflectors does not support this functionality.
     *
     * @param dataSource      Data source to be used in detection.
     * @param outputDir       Directory to which file will be copied.
     * @param viewDefinition      The view definition associated with the data display.
     * @param displayParams   The display parameters (e.g., point size).
     * @param progressMonitor For control of the detection process, e.g for progress reporting or option of canceling.
     * @return Always false.
     * @throws Exception When the ground detection and removal cannot be performed, for the reason indicated.
     */
    @Override
    public boolean clearGround(
            File dataSource,
            File outputDir,
            ViewDefinition viewDefinition,
            Map<String, Object> displayParams,
            ProgressMonitor progressMonitor)
            throws Exception {
        return false;
    }

    /**
     * main method for local testing.
     */
    public static void main(String[] args) throws Exception {
        try {
            // load the argument
            Arguments arguments = new Arguments(args);
            // Initialise the start object
            Start.init(arguments);
            // start
            long tt = System.currentTimeMillis();

            // Feature detection
            DetectorExtension d = new DetectorExtension();
            d.register();

            ReflectorDetector instance = new ReflectorDetector();

            Map<String, Object> parameterAlgo = new HashMap<String, Object>();
            Map<String, Object> detections = new HashMap<String, Object>();
            // DEBUG is static, so setting it through this instance turns it on for every
            // ReflectorDetector in the process.
            instance.DEBUG = true;

            // pointCloudPath is private static and is set only here in the shown code. It is read
            // only on the DEBUG path of detectObjects.
            instance.pointCloudPath = "D:\\DATA\\SampleSite_26995\\pointcloud\\point_cloud.opc";
            parameterAlgo.put(Params.LINES_PATH, "D:\\DEV\\53 reflectors\\1.1\\sample\\line_2.ovf");
            parameterAlgo.put(Params.TARGET_DIR_PATH, "D:\\DEV\\53 reflectors\\1.1\\sample\\result_line_2");

            // The side bounds are given as Double objects. setDetectionParameters reads them
            // through toString and Numbers.getDouble, like panel text.
            parameterAlgo.put(Params.LEFT_MIN, 0.13);
            parameterAlgo.put(Params.LEFT_MAX, 0.4);
            parameterAlgo.put(Params.RIGHT_MIN, 0.13);
            parameterAlgo.put(Params.RIGHT_MAX, 0.4);
            // The test coordinate must be a Coord3dDouble object, because setDetectionParameters
            // casts it and does not parse it.
            parameterAlgo.put(Params.TEST_COORDINATE, new Coord3dDouble(715371.3424221934,317709.99688694865,66.33756697084755));
            parameterAlgo.put(Params.TEST_COORDINATE_CRS, "26995");

            // execute the algorithm
            instance.detectObjects("featuretype",
                    "detectionmethod",
                    null,
                    parameterAlgo,
                    detections,
                    null);

            // test the result
            if(!detections.isEmpty()){
                // This prints only if detection wrote something into the map, and it expects the
                // TestMessages.TEST_MESSAGE key to be among those entries.
                System.out.println("**** MESSAGE = "+detections.get(TestMessages.TEST_MESSAGE).toString());
            }

            long time = System.currentTimeMillis() - tt;
            // The elapsed milliseconds are divided by 1000. to print seconds with a fraction. For
            // example, 2500 ms prints 2.5.
            System.out.println(" **** Execution time: " + (time / 1000.));
            // stop the instance
            Start.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the process with exit code 1, while a normal run exits with 0.
            Start.exit(1);
        }
    }


    //******************************** PRIVATES ***************************************************
    //*********************************************************************************************

    /**
     * The feature type identifier string for this type of feature.
     */
    protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_REFLECTOR;

    /**
     * Detection parameters associated with reflectors.
     */
    protected Params params;
    /**
     * Response parameters given to detection panel when results are obtained.
     */
    protected Map<String, Object> responseParameters;

    /**
     * List of the intermediate results.
     */
    protected List<SpatialPoint> intermediateResults;

    /**
     * These flags are static and shared by all instances. DEBUG changes how detectObjects finds
     * its input.
     */
    protected static boolean DEBUG = false;
    private static String pointCloudPath = null;
    protected static String DEBUG_targetpath = null;
    protected static boolean DEBUG_printfinal = true;
}
