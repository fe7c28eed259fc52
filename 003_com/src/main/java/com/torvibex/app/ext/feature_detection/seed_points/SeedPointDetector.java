package com.torvibex.app.ext.feature_detection.seed_points;

import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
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
 * This class contains the methods to detect seed points from point clouds.
 */

public class SeedPointDetector extends StandardDetector implements FeatureDetector {
    
    // --------------------------------------------------- Attributes --------------------------------------------------- //

    /** The module */
    public static String MODULE = "SeedPointDetector";
    
    /** The expected feature type */
    public static String FEATURE_TYPE = DetectorManager.FEATURETYPE_SEED_POINT;

    /** The parameters */
    protected Params params;

    /** The actual detector */
    protected Detector detector;


    // ------------------------------------------------ Detector positioning -------------------------------------------- //

    /**
     * Create the detector
     */
    public SeedPointDetector() {
        // The constructor creates fresh Params and a Detector. detectObjects calls initialize()
        // again, so every run starts from default parameters.
        initialize();
    }


    /**
     * Initializing a new run
     */
    private void initialize() {
        
        // 1. Reset the parameters
        params = new Params();

        // 2. Create the detector
        detector = new Detector(this);
        
    }


    /**
     * Get the feature detector name
     *
     * @return              The detector name
     */
    public String getName() {
        // Language lookups fall back to the given English text when the key is absent; the same
        // holds for the two feature-name methods below.
        return Settings.getLanguage("feature_detection.seedpoint_from_pointcloud.name", "Seed Point Detector");
    }


    /**
     * Get the feature name to be used in the dialog (for 1 feature)
     *
     * @return              The feature name
     */
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.seedpoint_from_pointcloud.feature_name", "Seed Point");
    }


    /**
     * Get the feature name to be used in the dialog (for n features)
     *
     * @return              The feature name
     */
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.seedpoint_from_pointcloud.features_name", "Seed Points");
    }


    /**
     * Get the supported feature type
     *
     * @return              The feature type
     */
    public String getFeatureType() {
        return FEATURE_TYPE;
    }


    /**
     * Get the detection property list for the preference panel
     *
     * @return              The detection property list or null
     */
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // This forwards Params.getDetectionPropertyListMeasureFunction, which returns null.
        return params.getDetectionPropertyListMeasureFunction();
    }


    /**
     * Return the detection property list for the detector preference panel
     *
     * @return              The detection property list
     */
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        // The definitions reflect the parameter values currently held in params.
        return params.getDetectionPropertyList();
    }


    /**
     * Get the attributes for the detected feature
     *
     * @param  spatialType The spatial type
     * @return             The list of attributes (ordered) for the detected feature
     */
    public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        // spatialType is ignored. The list holds only PointerID, without the extra pointer
        // attributes a single seed point may add.
        return SeedPoint.getAttributeDefinitionList();
    }

    
    /**
     * Return if this detection algorithm can detect a particular feature based on a particular method
     *
     * @param featureType              The feature type
     * @param method                   The detection method
     * @return                         True in case the detection is supported
     */
    public boolean canDetectFeatures(String featureType, String method) {
        // Both the feature type and the method "automated" must match.
        if (Strings.equals(featureType, FEATURE_TYPE) && Strings.equals(method, "automated")) return true;
        return false;
    }


    // -------------------- A list of cycle dependent methods to detect feature after one or more cycles ----------------- //

    /**
     * Detect features based on a particular view definition and search arguments
     *
     * @param featureType              The type of feature required
     * @param detectionMethod          The preferred detection method
     * @param dataSets                 The data sets that need to be analyzed
     * @param view                     The view definition
     * @param targetCRS                The target CRS
     * @param parameters               The method parameters
     * @param filterParameters         The filter parameters
     * @param monitor                  The optional monitor
     * @return                         The detected features, currently always null
     * @throws Exception               In case the method could not be performed due to an unexpected exception
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets,
                                                     Object view, String targetCRS,
                                                     Map<String, Object> parameters, Map<String, Object> filterParameters,
                                                     ProgressMonitor monitor) throws Exception {

        // 0. We do NOT yet support detected features
        return null;
    }


    /**
     * Get intermediate results.
     * The intermediate seed points of the detector are added to the result points.
     *
     * @param detectedFeatures             The detected features
     * @param resultPointsAttributesArray  The result points with attributes
     * @param resultPointsArray            The result points
     * @param resultLinesArray             The result lines
     * @param resultBoxesArray             The result areas
     * @return                             The point cloud CRS
     */
    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> resultPointsAttributesArray, ArrayList<SpatialPoint> resultPointsArray, ArrayList<SpatialLine> resultLinesArray, ArrayList<SpatialArea> resultBoxesArray) {
        // The null check guards the detector field; the points go into resultPointsArray only.
        // POINTCLOUD_CRS is returned to name the CRS of those points.
        if (detector != null) detector.getIntermediateResults(resultPointsArray);
        return POINTCLOUD_CRS;
    }

    /**
     * Return true in case a progressbar needs to be displayed
     *
     * @return                          True in case a progressbar should be used
     */
    public boolean displayProgressbar() {return true;}
    
    /**
     * Return mission specific files that can be used to assist in new detection structure
     * The AttachmentObject is used to transport the LOCAL data to be attached
     *
     * @return                          The array of data entries or null
     */
    public ArrayList<AttachmentObject> getAttachments(File selection) {
        // No attachments are provided for a selection file.
        return null;
    }

    /**
     * Return mission specific files that can be used to assist in new detection structure
     * The AttachmentObject is used to transport the LOCAL data to be attached
     *
     * @return                          The array of data entries or null
     */
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
        // No attachments are provided for a list of detected features.
        return null;
    }

    
    // ------------------------------------------------ Set all parameters -------------------------------------------- //

    /**
     * Perform the detection and write the results to the output structure defined in the options.
     *
     * @param featureType               The expected feature type
     * @param detectionMethod           The preferred detection method
     * @param dataSets                  The data sets that need to be analyzed (maybe null)
     * @param parameters                The detection parameters
     * @param filterParameters          The output filter parameters (maybe null)
     * @param monitor                   A progress monitor to monitor progression or null
     * @return                          True in case the detection was successfully performed
     * @throws Exception                In case the method could not be performed due to an unexpected exception
     */
    @Override
    public boolean detectObjects(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets,
                                 Map<String, Object> parameters, Map<String, Object> filterParameters,
                                 ProgressMonitor monitor) throws Exception {


        // 1. Initialize
        initialize();

        // 2. Set progress monitor
        setProgressMonitor(monitor);

        // 3. Set parameters
        params.setDetectionParameters(parameters);


        // 4. Create detector
        detector = new Detector(this);


        // 5. Get all seed points
        if (dataSets != null) {
            // For each data set, the point cloud and local CRS are set from its name and the point
            // cloud is closed. The detector then receives only that name; with null data sets it
            // receives null.
            for (int i = 0; i < dataSets.size(); i++) {

                // 5.1 Set point cloud and local CRS
                setPointCloudAndLocalCRS(dataSets.get(i).getDataSetName());

                // 5.2 Close point cloud
                closePointCloud();

                // 5.3 Find seedpoints
                detector.getSeedPoints(dataSets.get(i).getDataSetName());
            }
        } else {
            // 5.4 Find seedpoints
            detector.getSeedPoints(null);
        }


        // 6. Generate the results
        detector.getResults();


        // 7. Finalize
        if (monitorCancel()) return true;
        // A cancelled run also returns true but skips finishTaskMonitorFinal.
        finishTaskMonitorFinal();

        // Return true
        return true;
    }


    @Override
    public boolean createSelectionFile(I_DataSet dataSet, File selectionFile, SpatialBox viewBox, ViewDefinition viewDefinition, Map<String, Object> parameters, ProgressMonitor monitor) throws Exception {
        // Selection files are not produced by this detector, so the result is always false.
        return false;
    }


    /**
     * Creating a clean pointcloud
     *
     * @param selectionFileInput    The selection file input
     * @param clearedFile           The cleared filename
     * @param viewDefinition        The view definition
     * @param parameters            The parameters
     * @param monitor               The progress monitor or null
     * @return                      True in case the result is a clean pointcloud
     * @throws Exception            In case of errors
     */
    @Override
    public boolean clearGround(File selectionFileInput, File clearedFile, ViewDefinition viewDefinition, Map<String, Object> parameters, ProgressMonitor monitor) throws Exception {

        // NOT yet implemented
        return false;

    }



    // -------------------------------------------- Detector: Main program -------------------------------------------- //


    /**
     * Main program details
     */
    public static void main(String[] args) {

        // This is a standalone run. Any exception prints its stack trace and exits with code 1; a
        // normal run exits with 0.
        try {

            // 1. Initialize
            Start.init(new Arguments(args));
            // The measured time includes opening the client and data set as well as the detection.
            long t1 = System.currentTimeMillis();


            // 2. Instantiate
            SeedPointDetector detector = new SeedPointDetector();


            // 3. Test values
            TreeMap<String, Object> parameterTreeMap = new TreeMap<>();
            TreeMap<String, Object> filterTreeMap = new TreeMap<>();

            // The offset is passed as a Double. setDetectionParameters reads it through toString,
            // so 1.0 arrives as "1.0".
            parameterTreeMap.put(Params.Z_OFFSET, 1.0);

            String sources = "D:\\DEV\\62 generate seed point\\1.1\\sample_project\\point_cloud.opc";

            // The client must be opened before openDataSet is called on it.
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();

            I_DataSet dataSet = client.openDataSet(sources);

            ArrayList<I_DataSet> dataSetArray = new ArrayList<>();
            dataSetArray.add(dataSet);

            PointCloudSelectionPointer pointer0 = new PointCloudSelectionPointer("D:\\DEV\\62 generate seed point\\1.1\\sample_project\\tree_0.ops");
            // Each pointer gets a distinct area id (55, 66, 77) as an attribute.
            pointer0.addAttribute(FeatureAttributes.AREA_ID_ATTRIBUTE, 55);

            PointCloudSelectionPointer pointer1 = new PointCloudSelectionPointer("D:\\DEV\\62 generate seed point\\1.1\\sample_project\\tree_1.ops");
            pointer1.addAttribute(FeatureAttributes.AREA_ID_ATTRIBUTE, 66);

            PointCloudSelectionPointer pointer2 = new PointCloudSelectionPointer("D:\\DEV\\62 generate seed point\\1.1\\sample_project\\tree_2.ops");
            pointer2.addAttribute(FeatureAttributes.AREA_ID_ATTRIBUTE, 77);

            // This must be a PointCloudSelectionPointer[]. setDetectionParameters casts to that
            // array type, and any other type is caught and silently ignored.
            parameterTreeMap.put(Params.SELECTION_POINTERS, new PointCloudSelectionPointer[]{pointer0, pointer1, pointer2});
            // The target filename is read with toString, so any object works here; a String is
            // passed.
            parameterTreeMap.put(Params.TARGET_FILENAME, "D:\\DEV\\62 generate seed point\\1.1\\sample_project\\result_2.ovf");


            // 4. Carry out detection
            detector.detectObjects(FEATURE_TYPE, "method", dataSetArray, parameterTreeMap, filterTreeMap, null);


            // details
            long t2 = System.currentTimeMillis();
            // The difference is in milliseconds, so 2500 ms prints 2.5.
            double dt = (t2 - t1)/1000.0;
            System.out.println(" *** Execution time: " + dt);


            // 5. End
            Start.exit(0);

        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }

    }
}
