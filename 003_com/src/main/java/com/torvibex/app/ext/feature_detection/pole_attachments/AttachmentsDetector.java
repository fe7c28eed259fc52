/*
 * Runs semi-automated detection of pole attachments on point-cloud datasets and turns the results
 * into detected features and output files. detectFeatures resets its per-run state and reads the
 * request parameters into a Params object. For each dataset it then opens and clips the point
 * cloud, moves the optional test pole into the detector CRS, and builds a new Detector from this
 * instance. saveFeatureFiles turns the poles in receivedPoles and the attachments gathered through
 * addAttachmentsDetected into features. After the loop, writeOutputFiles writes them to the target
 * directory, and getAttachments reads the per-pole attachment file back from that same directory
 * layout.
 */
package com.torvibex.app.ext.feature_detection.pole_attachments;

import com.torvibex.app.ext.feature_detection.cables.Cable;
import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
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
import java.util.TreeMap;

public class AttachmentsDetector extends StandardDetector implements FeatureDetector {

    /**
     * Tag passed to each Message.print call in this class.
     */
    static String logTag = "PoleAttachmentsDetector";

    /**
     * Settings for the current run. detectFeatures replaces this with a fresh Params filled from
     * the request map, so getAttachments and the property-list getters see either the last run's
     * values or the defaults from the constructor.
     */
    protected Params params;
    /**
     * Poles for the current run, emptied at the start of detectFeatures. Its first element
     * supplies the top and bottom coordinates put in the response map, and each element becomes a
     * feature in saveFeatureFiles and writeOutputFiles.
     */
    protected List<PoleObject> receivedPoles;
    /**
     * Attachments gathered during a run. This stays null until addAttachmentsDetected first
     * appends, and writeOutputFiles treats null the same as empty.
     */
    protected List<Attachment> detectedAttachments;

    /**
     * Model passed to PoleObject when building pole features and when deriving the attributes
     * model in writeOutputFiles.
     */
    protected Model polesModel;

    protected Map<String,Object> requestParameters;
    protected Map<String,Object> responseParameters;
    protected String detectionMethod;

    public AttachmentsDetector() {
        this.params = new Params();
    }

    /**
     * Creates the list on first use so that repeated calls during one run append to the same list;
     * detectFeatures sets it back to null for the next run.
     */
    protected void addAttachmentsDetected(List<Attachment> attachments) {
        if (this.detectedAttachments == null) this.detectedAttachments = new ArrayList<>();
        this.detectedAttachments.addAll(attachments);
    }

    /**
     * Get points within the given horizontal distance from point pt.
     *
     * @param pt center of the search
     * @param radius search distance
     * @return the points found, or null if none were fetched
     */
    protected List<Coord3dDouble> getSearchCoordinates(Coord3dDouble pt, double radius) {

        SpatialBounds bounds = SpatialBounds.fromCoordinate(pt, radius, radius, radius);

        // Fetching points corresponding to the bounds
        List<Coord3dDouble> coords = Utils.getPoints(this, bounds);

        // Filter data within a horizontal radius
        if (coords != null && !coords.isEmpty()) {
            List<Coord3dDouble> coords2 = new ArrayList<>();
            for (Coord3dDouble coord : coords) {
                // Only the horizontal distance is tested, so height is ignored. With pt at (0,0,0)
                // and radius 2, a fetched point (1,1,-3) is kept (distance about 1.41), while
                // (1.5,1.5,0) is dropped (about 2.12).
                if (CoordinateUtils.distance2D(pt, coord) <= radius) coords2.add(coord);
            }
            // An empty list here means that points were fetched but none of them lay inside the
            // circle.
            return coords2;
        }
        return null;
    }

    /**
     * Converts each received pole, plus its attachments when it has any, into features of the
     * given model type and appends them to outputFeatures. That list survives across the datasets
     * of one run because it is only created when null. For each pole it can also write a selection
     * file and derive a point-cloud file from it at the target selection path.
     */
    private void saveFeatureFiles(String modelType, boolean isCable) {
        boolean getSelection = params._getSelection;
        boolean getPointCloud = params._getPointCloud;
        String targetSelectionPath = params._targetSelection;

        if (this.receivedPoles == null || this.receivedPoles.isEmpty()) return;
        if (outputFeatures == null) outputFeatures = new ArrayList<>();

        Message.print(logTag, "Save selection per feature: "+getSelection+"; Save point cloud per feature: "+getPointCloud);

        if (targetSelectionPath == null) Message.print(logTag, "No selection or point cloud file will be created because target selection file is null.");
        for (PoleObject poleObject : this.receivedPoles) {
            this.outputFeatures.add(poleObject.getFeature(polesModel, DETECTOR_CRS, POINTCLOUD_CRS, modelType));
            if (poleObject.getNumberOfAttachments() > 0)
                this.outputFeatures.addAll(poleObject.getAttachmentFeatures(DETECTOR_CRS, POINTCLOUD_CRS, modelType));

            // The selection file is written whenever either option is on, because the point-cloud
            // file below is built from it.
            if ( getSelection  || getPointCloud) {
                Message.print(logTag, "Creating selection file: " + targetSelectionPath);
                poleObject.getSelection(targetSelectionPath, this.pointCloud.getFileName(), this.detector);

            }

            // If user wants the point cloud of the feature, create it from the selection
            if (getPointCloud && targetSelectionPath != null) {
                File ptFile = new File(targetSelectionPath);
                if (ptFile.exists()) {
                    // Swaps the extension of the selection path for .opc, so out/pole.ops becomes
                    // out/pole.opc.
                    String ptCloudPath = targetSelectionPath.substring(0,targetSelectionPath.lastIndexOf(".")) + ".opc";
                    try{
                        FileUtils.createOPCfromOPS(this.pointCloud.getFileName(), targetSelectionPath, ptCloudPath, null, getProgressMonitor());
                    }catch (Exception e){
                    }

                    // delete selection if it must not be exported
                    if (!getSelection) FileUtils.deleteFile(targetSelectionPath);
                }
            }
        }
    }


    /**
     * Writes the run's results under params._targetDirPath, all in POINTCLOUD_CRS. It first writes
     * one file of all poles using an attributes model. If attachments were detected, it adds a
     * per-pole attachments file, and a separate cable file when some of them are cables. It does
     * nothing without a target directory or without features from saveFeatureFiles.
     */
    private void writeOutputFiles() {
        if (params._targetDirPath == null) {
            Message.print(logTag, "No target directory received, no files saved.");
            return;
        }

        if (this.outputFeatures == null || this.outputFeatures.isEmpty()) return;

        // Create one model to be used for attributes
        Model polesAttributesModel = PoleObject.getModel(this.polesModel, DetectionFeature.MODEL_TYPE_ATTRIBUTES);

        // Write poles
        String poleFileName = params._targetDirPath+ "/" + params._detectedFeaturesFilePath;
        List<DetectedFeature> detectedFeatureList = new ArrayList<>();
        System.out.println(" ********** received poles = "+receivedPoles.size());
        // Poles are converted again here with the attributes model instead of reusing
        // outputFeatures, which were built with the detector model type.
        for (PoleObject pole : receivedPoles)
            detectedFeatureList.add(pole.getFeature(polesAttributesModel, DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_ATTRIBUTES));

        FileUtils.printFeatures(detectedFeatureList, polesAttributesModel, poleFileName, POINTCLOUD_CRS,null);

        if (detectedAttachments == null || detectedAttachments.isEmpty()) return;

        // Get directory for attachments per pole file
        String attachmentsPerPoleTargetDirPath = params._targetDirPath  + "/" + params._attachmentsPerPoleDirPath;
        Utils.checkIfResultsDirIsCreated(attachmentsPerPoleTargetDirPath);
        // Write all attachments per pole
        String poleAttachmentsFileName = attachmentsPerPoleTargetDirPath + "/" + params._attachmentsFileExtension;
        Model am = Attachment.getModel(DetectionFeature.MODEL_TYPE_ATTRIBUTES);

        FileUtils.printFeatures(getFeatures(detectedAttachments, DetectionFeature.MODEL_TYPE_ATTRIBUTES), am, poleAttachmentsFileName, POINTCLOUD_CRS, null);

        // Write cable attachments
        List<Attachment> cableAttachments = new ArrayList<>();
        // Cable attachments are picked by feature type and written again with the cable model via
        // getCableFeature, so they appear in both files.
        for (Attachment att : detectedAttachments) if (att.isType(Cable.getFeatureType())) cableAttachments.add(att);

        if (!cableAttachments.isEmpty()){
            String poleCableAttachmentsFileName = attachmentsPerPoleTargetDirPath + "/" +params._cableAttachmentsFileExtension;
            Model cm = Attachment.getModelForCables(DetectionFeature.MODEL_TYPE_ATTRIBUTES);

            FileUtils.printFeatures(getCableFeatures(cableAttachments, DetectionFeature.MODEL_TYPE_ATTRIBUTES), cm, poleCableAttachmentsFileName, POINTCLOUD_CRS, null);
        }
    }

    /**
     * Builds one feature per attachment in the given model type. It returns a new empty list
     * rather than null when there are none, so the result can go straight to printFeatures.
     */
    protected List<DetectedFeature> getFeatures(List<Attachment> attachments, String modelType) {
        if (attachments != null && !attachments.isEmpty()) {
            List<DetectedFeature> features = new ArrayList<>();
            for (Attachment featureObject : attachments) features.add(featureObject.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, modelType));
            return features;
        }
        // if attachments is null or empty, nothing to do
        Message.print(logTag, "No attachments to the pole found.");
        return new ArrayList<>();
    }

    /**
     * Same as getFeatures, but uses each attachment's cable representation and logs nothing on
     * empty input.
     */
    protected List<DetectedFeature> getCableFeatures(List<Attachment> attachments, String modelType) {
        if (attachments != null && !attachments.isEmpty()) {
            List<DetectedFeature> features = new ArrayList<>();
            for (Attachment featureObject : attachments) features.add(featureObject.getCableFeature(DETECTOR_CRS, POINTCLOUD_CRS, modelType));
            return features;
        }

        return new ArrayList<>();
    }

    /**
     * Accepts only the pole-attachment feature type together with the semi_automated method; any
     * other pair yields false.
     */
    @Override
    public boolean canDetectFeatures(String featureTypeToSearch,
                                     String detectionMethod) {
        if (!Strings.equals(DetectorManager.FEATURETYPE_POLE_ATTACHMENT,
                featureTypeToSearch)) {
            return false;
        }
        if (Strings.equals("semi_automated", detectionMethod)) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Features gathered across all datasets of one run and returned by detectFeatures; reset to
     * null at the start of each run.
     */
    private ArrayList<DetectedFeature> outputFeatures;
    /**
     * Detector of the last processed dataset, kept so that getIntermediateResults can read from it
     * after detection.
     */
    private Detector detector;

    /**
     * Runs one detection over all datasets and returns the gathered features. It returns null when
     * no dataset is given or when cancellation is reported after the loop, and an empty list when
     * nothing was produced. Each dataset is processed with the same test pole and parameters.
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureTypeToSearch, String detectionMethod, ArrayList<I_DataSet> datasets,
                                                     Object testCoordinate, String crs, Map<String,Object> requestParameters, Map<String,Object> responseParameters,
                                                     ProgressMonitor pm) throws Exception {

        // Per-run state is reset first so that a reused instance does not mix in results of
        // earlier calls.
        this.params = new Params();
        this.requestParameters = new HashMap<>();
        this.receivedPoles = new ArrayList<>();
        this.outputFeatures = null;
        this.detectedAttachments = null;

        setProgressMonitor(pm);
        this.requestParameters = requestParameters;
        this.responseParameters = responseParameters;
        this.detectionMethod = detectionMethod;

        if (datasets == null || datasets.size() == 0) {
            Message.print(logTag, "No dataset found.");
            return null;
        }

        // Initialize parameters
        this.params.setDetectionParameters(requestParameters);

        Coord3dDouble testPole = null;
        // A test coordinate that is not a Coord3dDouble leaves testPole null and is treated as
        // absent.
        try{
            testPole = (Coord3dDouble)testCoordinate;
        }catch(Exception e){}

        if (testPole == null) Message.print(logTag, "No test pole received.");
        else Message.print(logTag, "Test pole received.");

        for (int i = 0; i < datasets.size(); i++) {


            // Set point cloud and local CRS
            setPointCloudAndLocalCRS(datasets.get(i).getDataSetName());

            // Clip the point cloud to the selection
            clipToSelection(params._pointCloudSelection);

            // The test pole arrives in the caller's crs and is moved into DETECTOR_CRS before it
            // is handed to the Detector.
            Coord3dDouble testPoleInDetectorCRS = null;
            if (testPole != null)
                testPoleInDetectorCRS = CRSTransform.transformCoordinate(testPole, crs, DETECTOR_CRS);

            // A new Detector is built from this instance for each dataset; the field keeps only
            // the last one.
            this.detector = new Detector(this);
            this.detector.detectAttachments(testPoleInDetectorCRS, this.responseParameters);

            // Only in semi_automated mode with a response map are the top and bottom of the first
            // pole returned, converted to POINTCLOUD_CRS, under top_coordinate and
            // bottom_coordinate. A later dataset overwrites these entries.
            if (Strings.equals("semi_automated", this.detectionMethod) && this.responseParameters != null && this.receivedPoles != null && !this.receivedPoles.isEmpty()) {
                if (this.receivedPoles.get(0).getTopCoordinate() != null) {
                    CRSCoordinate topCoord = this.receivedPoles.get(0).getTopCoordinate();
                    topCoord = topCoord.transformTo(this.POINTCLOUD_CRS);
                    this.responseParameters.put("top_coordinate", topCoord);
                }
                if (this.receivedPoles.get(0).getBottomCoordinate() != null) {
                    CRSCoordinate bottomCoord = this.receivedPoles.get(0).getBottomCoordinate();
                    bottomCoord = bottomCoord.transformTo(this.POINTCLOUD_CRS);
                    this.responseParameters.put("bottom_coordinate", bottomCoord);
                }
            }

            // Features are built here with the detector model type; writeOutputFiles later
            // rebuilds the poles with the attributes model.
            saveFeatureFiles(DetectionFeature.MODEL_TYPE_DETECTOR, true);
        }

        // Cancellation is checked once, after all datasets, so no files are written for a
        // cancelled run.
        if (monitorCancel()) return null;

        writeOutputFiles();

        ArrayList<DetectedFeature> outputListToReturn = null;
        if (this.outputFeatures == null) outputListToReturn = new ArrayList<>();
        else {
            Message.print(logTag, "Number of features to return: " + this.outputFeatures.size());

            outputListToReturn = this.outputFeatures;
        }

        finishTaskMonitorFinal();
        closePointCloud();
        return outputListToReturn;
    }

    @Override
    public boolean displayProgressbar() {
        return true;
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        return PoleObject.getAttributesToAdd();
    }


    @Override
    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_POLE_ATTACHMENT;
    }

    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> ptsFeatures, ArrayList<SpatialInformationObject> nodes, ArrayList<SpatialPoint> end_ptsVisited, ArrayList<SpatialLine> SpatialLines,
                                         ArrayList<SpatialArea> SpatialSurfaces) {
        // Fills the given lists from the last Detector when one exists, and returns DETECTOR_CRS
        // in either case.
        if (this.detector != null)
            this.detector.getIntermediateResults(ptsFeatures, nodes, end_ptsVisited, SpatialLines, SpatialSurfaces);

        return this.DETECTOR_CRS;
    }

    @Override
    public String getName() {
        // Passes a language key and a default text to Settings.getLanguage; the three name methods
        // share the key prefix.
        return Settings.getLanguage("feature_detection.pole_attachment." +
                        "name",
                "Pole Attachments Detector");
    }

    @Override
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.pole_attachment." +
                        "feature_name",
                "Pole Attachment");
    }
    @Override
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.pole_attachment." +
                        "features_name",
                "Pole Attachments");
    }


    @Override
    public ArrayList<AttachmentObject> getAttachments(File folderWithDetectedFeatures) {
        ArrayList<AttachmentObject> featureAttachments = new ArrayList<>();
        if (folderWithDetectedFeatures == null || !folderWithDetectedFeatures.exists()) return featureAttachments;

        // Get directory for attachments per pole file

        File attachmentsPerPoleTargetDirPath = new File(folderWithDetectedFeatures, params._attachmentsPerPoleDirPath);
        if (!attachmentsPerPoleTargetDirPath.exists()) return featureAttachments;

        // Get all attachments per pole

        File poleAttachmentsFile = new File(attachmentsPerPoleTargetDirPath, params._attachmentsFileExtension);
        if (!poleAttachmentsFile.exists()) return featureAttachments;

        Message.print(logTag, "Get attachments from "+folderWithDetectedFeatures.getAbsolutePath());
        featureAttachments = Utils.getAttachmentsFromFile(poleAttachmentsFile.getAbsolutePath());

        return featureAttachments;

    }

    @Override
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> ptsFeatures) {
        ArrayList<AttachmentObject> featureAttachments = new ArrayList<>();
        if (ptsFeatures == null) return featureAttachments;

        Message.print(logTag, "Get attachments from list : "+ptsFeatures.size());

        featureAttachments = Utils.getAttachmentsFromList(ptsFeatures);

        return featureAttachments;

    }

    /**
     * Not supported by this detector: it reports false without doing any work.
     */
    @Override
    public boolean detectObjects(String featureTypeToSearch, String detectionMethod,
                                 ArrayList<I_DataSet> datasets, Map<String, Object> requestParameters, Map<String, Object> responseParameters,
                                 ProgressMonitor pm) throws Exception {
        return false;
    }

    /**
     * Not supported by this detector: it reports false without writing a file.
     */
    @Override
    public boolean createSelectionFile(I_DataSet pointCloudDataset,
                                       File fileWithDetectedFeatures, SpatialBox targetBounds, ViewDefinition viewCoordinates,
                                       Map<String,Object> params, ProgressMonitor pm) throws Exception {
        return false;
    }

    /**
     * Not supported by this detector: it reports false without touching either file.
     */
    @Override
    public boolean clearGround(File inputFile, File outputFile,
                               ViewDefinition viewCoordinates, Map<String, Object> params, ProgressMonitor pm)
            throws Exception {
        return false;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // Both property lists come from the current params instance, so they change after each
        // detectFeatures call.
        return this.params.getDetectionPropertyListMeasureFunction();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return this.params.getDetectionPropertyList();
    }


    /**
     * Command-line entry for a single run. It registers the detector extension, then takes the
     * first coordinate in the file named by the testcoordinate argument as the test pole, with
     * that file's CRS. It opens one point-cloud dataset from a fixed path and runs semi-automated
     * detection with cable attachments turned off. It exits with 0 on success, or prints the
     * exception and exits with 1.
     */
    public static void main(String[] args) throws Exception {
        try {
            Arguments arg = new Arguments(args);
            Start.init(arg);

            DetectorExtension detectorExtension = new DetectorExtension();
            detectorExtension.register();

            // Test coordinates
            String filePath = arg.getValue("testcoordinate");
            Coord3dDouble testCoordinate = (Coord3dDouble)FileUtils.getCoordinatesFromFile(filePath)[0];


            String testCoordinatesCRS = DataSetCRS.getResourceCRS(filePath);

            FeatureDetector detector = new AttachmentsDetector();

            String dataSetPath = "D:\\DATA\\Optech\\Sample 1\\point_cloud.opc";
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet ds = client.openDataSet(dataSetPath);

            ArrayList<I_DataSet> dataSets = new ArrayList<>();
            dataSets.add(ds);

            Map<String,Object> requestParameters = new TreeMap<>();
            requestParameters.put(ParamsDefinition.GET_CABLE_ATTACHMENTS, false);
            Map<String,Object> responseParameters = new TreeMap<>();

            detector.detectFeatures(DetectorManager.FEATURETYPE_POLE_ATTACHMENT, "semi_automated", dataSets, testCoordinate, testCoordinatesCRS, requestParameters, responseParameters, null);
            Start.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }
    }
}
