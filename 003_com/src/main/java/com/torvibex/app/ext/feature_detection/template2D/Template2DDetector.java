package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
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
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Strings;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Template2DDetector.java
 */

public class Template2DDetector extends StandardDetector implements FeatureDetector {

    /** Module symbolic name  */
    protected static String MODULE = "Template2DExtraction";

    /** Feature type */
    protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_TEMPLATE_2D;

    /**
     * Detection parameters
     */
    protected Params params;

    /**
     * Response parameters
     */
    protected Map<String, Object> responseParameters;

    /**
     * Intermediate results
     */
    protected List<SpatialPoint> intermediateResults;

    public Template2DDetector(){
        initialize();
    }

    /**
     * Initialize the detector
     */
    private void initialize() {

        // Runs again at the start of each detection, so one instance can be reused; earlier
        // parameters and intermediate points are dropped.
        params = new Params();
        intermediateResults = new ArrayList<SpatialPoint>();
    }

    public String getName() {

        return Settings.getLanguage("feature_detection.template2D.name", "Intensity Template 2D Detector");
    }

    public String getFeatureName() {

        return Settings.getLanguage("feature_detection.template2D.feature_name", "Intensity Template 2D");
    }

    public String getFeaturesName() {

        return Settings.getLanguage("feature_detection.template2D.features_name", "Intensity Templates 2D");
    }

    public String getFeatureType() {
        return FEATURE_TYPE;
    }

    /**
     * @return preference property panel (containing parameters for each value) related to the measure function, as attribute definition
     */
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {

        // Measure-function properties for the preference panel; getDetectionPropertyList below
        // serves the optimization properties.
        return params.getDetectionPropertyListMeasureFunction();
    }

    /**
     * @return optimization parameter list, as attribute definition
     */
    public DetectionPropertyDefinition[] getDetectionPropertyList() {

        return params.getDetectionPropertyList();
    }

    /**
     * Get attributes
     */
    public AttributeDefinition[] getAttributeDefinitionList(int dimension) {

        // The dimension argument is ignored; the attributes are the same for every dimension.
        return TemplateProjection.getAttributeDefinitionList();
    }

    /**
     * Indicate if an automated detection can be done or none
     *
     * @param featureType	feature type.
     * @param method 		method.
     */
    public boolean canDetectFeatures(String featureType, String method) {

        // Only the "automated" method is accepted. detectFeatures itself does not consult this
        // check.
        if (!Strings.equals(featureType, FEATURE_TYPE)) {
            return false;
        }

        if (!Strings.equals(method, "automated")) {
            return false;
        }

        return true;
    }

    /**
     * Detect features
     *
     * @param featureType				feature type.
     * @param methodType				method type.
     * @param openedDataSets			list of opened data set.
     * @param processedObject			object to be processed.
     * @param processedObjectCsr		coordinate system reference of processed object.
     * @param detectionParameters		detection result parameter.
     * @param responseParameters		detection response parameter.
     * @param progressMonitor			progress monitor.
     *
     * @return detected features list
     *
     * @exception Exception
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String methodType, ArrayList<I_DataSet> openedDataSets,
                                                     Object processedObject, String processedObjectCsr, Map<String, Object> detectionParameters,
                                                     Map<String, Object> responseParameters, ProgressMonitor progressMonitor) throws Exception {

        // Initialize for a new detection
        initialize();

        // Set the task monitor
        setProgressMonitor(progressMonitor);

        // Set detection parameters
        params.setDetectionParameters(detectionParameters);
        // Kept on the instance so the detector can read it during the run.
        this.responseParameters = responseParameters;

        // Create the detector
        Detector detector = new Detector(this);

        // Analyze each point cloud
        for (int i = 0; i < openedDataSets.size(); i++) {

            I_DataSet openedDataSet = openedDataSets.get(i);

            // Set and load the point cloud
            this.setPointCloudAndLocalCRS(openedDataSet.getDataSetName());

            // Start detection
            detector.startDetection(processedObject, processedObjectCsr);
        }

        // Get the results
        detector.createResults();
        // Return the detected features
        ArrayList<DetectedFeature> detectedFeatures = detector.getDetectedFeatures();

        // Close monitoring
        this.finishTaskMonitorFinal();
        // Close the point cloud
        this.closePointCloud();

        // The monitor is finished and the point cloud closed only on normal return; an exception
        // skips both.
        return detectedFeatures;
    }

    /**
     * Get intermediate results
     *
     * @param detectedFeatures		list of detected features, previously computed.
     * @param attachments			list of detected attachments.
     * @param points				list of detected points.
     * @param lines					list of detected lines.
     * @param polygons				list of detected polygons.
     *
     * @return String indicating the CRS of the results
     */
    public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> attachments,
                                         ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> polygons) {

        // Only points are filled; the other lists are left untouched. The returned CRS tells the
        // caller which system those points are in.
        if (intermediateResults != null) {
            for (SpatialPoint result : intermediateResults) {
                points.add(result);
            }
        }

        return DETECTOR_CRS;
    }

    protected void addIntermediateResult(SpatialPoint result) {

        // Guards calls made before initialize has created the list.
        if (intermediateResults == null) {
            intermediateResults = new ArrayList<SpatialPoint>();
        }

        intermediateResults.add(result);
    }

    /**
     * Indicate if the method has to be executed in a thread wich displays the progressbar
     */
    public boolean displayProgressbar() {
        return true;
    }

    /**
     * Not supported by this detector
     */
    public ArrayList<AttachmentObject> getAttachments(File xmlFile) {
        // Returns null, not an empty list.
        return null;
    }

    /**
     * Not supported by this detector
     */
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
        return null;
    }

    /**************************************************************************
     ***** Selection *****
     **************************************************************************/

    /**
     * Detect objects in all data sets
     */
    @Override
    public boolean detectObjects(String objectType, String method,
                                 ArrayList<I_DataSet> openedDataSets, Map<String, Object> detectionParameters,
                                 Map<String, Object> responseParameters, ProgressMonitor progressMonitor) throws Exception {

        // Initialize for a new detection
        initialize();

        // Set the task monitor
        setProgressMonitor(progressMonitor);

        // Set detection parameters
        params.setDetectionParameters(detectionParameters);
        this.responseParameters = responseParameters;

        // Create the detector
        Detector detector = new Detector(this);

        // Analyze each point cloud
        for (int i = 0; i < openedDataSets.size(); i++) {

            I_DataSet openedDataSet = openedDataSets.get(i);

            // Set and load the point cloud
            this.setPointCloudAndLocalCRS(openedDataSet.getDataSetName());

            // Start detection
            detector.startDetection(null, null);
        }

        // Get the results
        detector.createResultsMultiset();

        // Close monitoring
        this.finishTaskMonitorFinal();
        // Close the point cloud
        this.closePointCloud();

        return true;
    }

    /**
     * Not supported by this detector
     */
    public boolean createSelectionFile(I_DataSet openedDataSet, File outputFile, SpatialBox selectionBox,
                                       ViewDefinition view, Map<String, Object> request, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    /**************************************************************************
     ***** Clear ground *****
     **************************************************************************/

    /**
     * Not supported by this detector
     */
    @Override
    public boolean clearGround(File opcFile, File outputFile, ViewDefinition view, Map<String, Object> request, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    /**
     * Main
     *
     * @param argv
     */
    public static void main(String[] argv) throws Exception {

        // Standalone run: one point cloud and one area file, with a minimum intensity of 15000.
        try {

            // Load the system
            Start.init(argv);
            String pc1 = "D:\\DATA\\US-CA Irvine - MX9 by Trimble\\Irvine AFE\\point_cloud.opc";

            // Point clouds
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            I_DataSet ds1 = orbitClient.openDataSet(pc1);
            ArrayList<I_DataSet> pointClouds = new ArrayList<I_DataSet>();
            pointClouds.add(ds1);

            FeatureDetector detector = new Template2DDetector();

            // response parameters
            Map<String, Object> responseParameters = new TreeMap<String, Object>();

            // Detection parameters
            Map<String, Object> detectionParams = new TreeMap<String, Object>();
            detectionParams.put(Params.INTENSITY_MIN, 15000);


            // Prepare templates
            String areaPath =  "D:\\DEV\\16 template 2D\\4.0\\geosys_templates2D\\area\\area0.ovf";
            List<SpatialArea> listAreas = FileUtils.getAreas(MODULE, areaPath);
            // The CRS of the area file is passed as the CRS of the processed areas.
            String shapeCrs0 = DataSetCRS.getResourceCRS(areaPath);

            // Target directory of the results
            detectionParams.put(Params.TARGET_DIR_PATH, "D:\\DEV\\16 template 2D\\4.0\\geosys_templates2D\\area\\area0_result");

            // Semi automated
            String featureType = FEATURE_TYPE;
            // Passed straight to detectFeatures, which does not check the method type.
            String methodType = "semi_automated";

            // Detection
            ArrayList<DetectedFeature> detectedFeatures = detector.detectFeatures(featureType, methodType,
                    pointClouds, listAreas.toArray(new SpatialArea[listAreas.size()]), shapeCrs0,
                    detectionParams, responseParameters, null);
            if (detectedFeatures == null) {
                System.out.println(" templates detected == null");
            }
            else {
                System.out.println(" templates detected = " + detectedFeatures.size());
            }

            Start.exit(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception; on success Start.exit inside the try runs first.
        Start.exit(0);
    }
}
