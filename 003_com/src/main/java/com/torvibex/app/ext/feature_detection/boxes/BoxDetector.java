package com.torvibex.app.ext.feature_detection.boxes;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.ground.GroundDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.tool.Numbers;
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

public class BoxDetector extends StandardDetector implements FeatureDetector {


    /** defines the name of the module for reporting */
    public static String MODULE            = "BoxDetector";

    protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_BOX;


    protected static double MISSING_VALUE = FeatureAttributes.MISSING_VALUE;


    // Optional state.

    /** reference to the parameters */
    protected Params                      params;


    // Internal state

    /** list of detected features */
    private ArrayList<DetectedFeature>    detectedFeatures;



    /**
     * ************************************************************************
     * CONSTRUCTORS
     *
     ****************************************************************************
     */

    /**
     * Create and initialize member data
     */
    public BoxDetector() {

        resetState();
    }

    /**
     * Reset the state of the detector.
     *
     */
    private void resetState() {

        // optional state
        params = new Params();

        // internal state
        detectedFeatures = new ArrayList<DetectedFeature>();

    }

    /**
     * Check whether this detector can detect boxes based on the provided
     * 'featureType' and 'detectionMode'.
     */
    public boolean canDetectFeatures( String featureType, String detectionMode ) {


        // Both modes accept only the box feature type; any other type or mode gives false.
        if (Strings.equals(featureType, FEATURE_TYPE)
                && Strings.equals("semi_automated", detectionMode)) {

            return true;
        }
        else if (Strings.equals(featureType, FEATURE_TYPE)
                && Strings.equals("automated", detectionMode)) {

            return true;
        }


        return false;
    }

    // ===================================================================
    // Detect features methods
    // -------------------------------------------------------------------


    /**
     * Detect the  features and return a list.
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(

            String featureType,
            String detectionMode,
            ArrayList<I_DataSet> dataSets,
            Object area,
            String coordinateReferenceSystemID,
            Map<String,Object> requestParameters,
            Map<String,Object> handlerSpecificParameters,
            ProgressMonitor monitor ) throws Exception {

        // Reset state to ensure correct initialization.
        resetState();

        setProgressMonitor(monitor);

        // Null, not an empty list, signals that there was nothing to detect in.
        if (dataSets == null || dataSets.size() == 0) {

            Message.print(MODULE, "No dataset found.");
            return null;
        }

        // Set after resetState, so parameters from an earlier call never carry over.
        params.setDetectionParameters(requestParameters);

        // MAIN DETECTOR CLASS .................................
        Detector detector = new Detector(this);

        String message = "Creating message";
        // ---------------------------------------------------------------------------------------
        // DATASETS LOOP
        //
        for (int i = 0; i < dataSets.size(); i++) {

            I_DataSet dataSet = dataSets.get(i);
            String dataSetName = dataSet.getDataSetName();

            setPointCloudAndLocalCRS(dataSetName);

            // There are three cases:
            //  a) A selected area
            //  b) A point cloud selection file
            //  c) The whole point cloud.
            Box detectedBox = null;

            // Check for a valid detected area.
            if (area != null) {

                Message.print(MODULE, "Creating box from area.");
                // The area must be a SpatialArea, or this cast throws before any data set is
                // processed.
                SpatialArea featureSpatialObject = (SpatialArea) area;
                // The area is recast from the request argument on every pass, so each data set
                // transforms from coordinateReferenceSystemID and never from a previous pass's
                // result.
                featureSpatialObject = (SpatialArea) featureSpatialObject.transformCRS(coordinateReferenceSystemID,
                        DETECTOR_CRS);
                // Create the z value lists (distributions). This is done within the frame
                // of the detector's spatial object.
                startNewTaskMonitor(message);
                detector.createZDistribution(dataSetName, featureSpatialObject, DETECTOR_CRS, true);
                if (detector.hasZDistribution()) {
                    detectedBox = detector.detectBox(featureSpatialObject, false);
                }
            }
            // Check for a valid dynamic selection.
            else if (params._selectionFilepath != null) {

                Message.print(MODULE, "Creating box from point cloud selection.");
                startNewTaskMonitor(message);
                detector.createZDistribution(dataSetName, params._selectionFilepath,
                        1.0, message);
                if (detector.hasZDistribution()) {
                    detectedBox = detector.detectBox(false);
                }
            }
            // Neither an area nor a selection: use the whole point cloud.
            else {

                Message.print(MODULE, "Creating box from point cloud.");
                // Create the z value lists (distributions).
                // The default bounds (given by null) are used.
                startNewTaskMonitor(message);
                detector.createZDistribution(dataSetName, null,
                        1.0, message);
                if (detector.hasZDistribution()) {
                    detectedBox = detector.detectBox(false);
                }
            }

            // No box without a z distribution.
            if (detectedBox == null) {
                continue;
            }

            // The ID is set before the null check, and the list does not grow for a null box. So
            // if two boxes were added and the third is null, it gets 3, and the next box that is
            // added also gets 3.
            detectedBox.setFeatureID(detectedFeatures.size() + 1);

            // Only non null boxes are added to the list.
            if (!detectedBox.isNull()) {
                // The box is converted back from DETECTOR_CRS into the request CRS before it is
                // returned.
                detectedFeatures.add(
                        detectedBox.getFeature(DETECTOR_CRS, coordinateReferenceSystemID, DetectionFeature.MODEL_TYPE_DETECTOR)
                );
            }


        }

        // Cancellation is checked only after all data sets have been processed, and then all
        // collected boxes are discarded.
        if (monitorCancel()) {
            return null;
        }

        ArrayList<DetectedFeature> detectedBoxList;
        if (detectedFeatures == null) {
            detectedBoxList = new ArrayList<DetectedFeature>();
        }
        else {
            Message.print(MODULE, "Number of features to return: " + detectedFeatures.size());
            detectedBoxList = detectedFeatures;
        }

        // An empty result is reported as null, the same as no data sets or a cancel, so callers
        // cannot tell these cases apart.
        if (detectedBoxList.isEmpty()) {
            return null;
        }

        return detectedBoxList;

    }

    public boolean displayProgressbar() {
        return true;
    }








    /**
     * Callers get null rather than an empty list; the same holds for the two other methods that
     * return null.
     */
    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList( ArrayList<DetectedFeature> list ) {
        return null;
    }

    public AttributeDefinition[] getAttributeDefinitionList( int spatialType ) {
        // The same list is returned for every display mode.
        return Box.getAttributeDefinitionList();
    }

    public String getFeatureName() {
        return Settings.getLanguage( "feature_detection.boxes.feature_name", "Box" );
    };

    public String getFeaturesName() {
        return Settings.getLanguage( "feature_detection.boxes.features_name", "Boxes" );
    };

    public String getFeatureType() {
        return FEATURE_TYPE;
    };

    public String getIntermediateResults( ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> objects,
                                          ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas ) {
        return null;
    }

    public String getName() {
        return Settings.getLanguage( "feature_detection.boxes.name", "Box Detector" );
    };


    @Override
    public boolean detectObjects( String featureType, String detectionMode,
                                  ArrayList<I_DataSet> dataSets, Map<String, Object> requestParameters,
                                  Map<String, Object> handlerSpecificParameters,
                                  ProgressMonitor monitor ) throws Exception {

        // Detector state from an earlier call is discarded before this request is read.
        resetState();

        // Prepare the progress monitor with a task count
        setProgressMonitor(monitor);

        // 1. PREPARE________________________________________________________________

        // Get parameters and save them in params.
        params.setDetectionParameters(requestParameters);

        // MAIN DETECTOR CLASS .................................
        Detector detector = new Detector(this);
        String message = "Creating box";

        // ---------------------------------------------------------------------------------------
        // DATASETS LOOP
        //
        if (dataSets != null && !dataSets.isEmpty()) {

            for (int i = 0; i < dataSets.size(); i++) {

                I_DataSet dataSet = dataSets.get(i);
                String dataSetName = dataSet.getDataSetName();

                setPointCloudAndLocalCRS(dataSetName);

                // Check for a valid detected area.
                if (params._areaPath != null) {

                    Message.print(MODULE, "Creating box from area.");
                    // Only the first area in the file is used; any further areas in it have no
                    // effect.
                    List areas = FileUtils.getAreas(MODULE, params._areaPath);
                    // The area is transformed from the CRS stored with the area file, not from a
                    // request CRS.
                    String areaFileCRS = DataSetCRS.getResourceCRS(params._areaPath);

                    if (areas != null && !areas.isEmpty()) {

                        // Get the active area/polygon.
                        SpatialArea activeArea = (SpatialArea) areas.get(0);
                        activeArea = (SpatialArea) activeArea.transformCRS(areaFileCRS, DETECTOR_CRS);

                        // Create the z value lists (distributions). This is done within the frame
                        // of the detector's spatial object.
                        startNewTaskMonitor(message);
                        detector.createZDistribution(dataSetName, activeArea, DETECTOR_CRS, true);
                        if (detector.hasZDistribution()) {
                            detector.detectBox(activeArea, true);
                        }
                    }
                    // Without pointers, the selection-file and whole-cloud steps below are
                    // skipped for this data set.
                    if (params._pointCloudSelectionPointers == null) {
                        continue;
                    }
                }

                // Selected points given as a parameter.
                if (params._pointCloudSelectionPointers != null) {
                    // Pointer selection ends the whole call here, so data sets after the current
                    // one are not visited and true is not reached.
                    return detector.detectBoxesFromSelectionPointers();
                }

                // A point cloud selection file.
                else if (params._selectionFilepath != null) {

                    Message.print(MODULE, "Creating box from point cloud selection.");

                    // Create the z value lists (distributions). This is done within the frame
                    // of the detector's spatial object.
                    startNewTaskMonitor(message);
                    detector.createZDistribution(dataSetName, params._selectionFilepath,
                            1.0, message);
                    if (detector.hasZDistribution()) {
                        detector.detectBox(true);
                    }
                }

                // Neither a selection nor pointers: use the whole point cloud.
                else {

                    Message.print(MODULE, "Creating box from point cloud.");

                    // Create the z value lists (distributions).
                    // The default bounds (given by null) are used.
                    startNewTaskMonitor(message);
                    detector.createZDistribution(dataSetName, null,
                            1.0, message);
                    if (detector.hasZDistribution()) {
                        detector.detectBox(true);
                    }
                }
            }

            // True is returned whenever data sets were given, whatever the detection produced.
            // Without data sets, only pointer-based detection runs below.
            return true;
        }

        // Selected points without any datasets.
        return detector.detectBoxesFromPointCloudPointers();

    }

    public boolean createSelectionFile( I_DataSet dataSet, File selectionFile, SpatialBox featureSpatialBox,
                                        ViewDefinition viewDefinition, Map<String, Object> requestParameters, ProgressMonitor monitor ) throws Exception {
        try {

            String dataSetName = dataSet.getDataSetName();

            // Prepare the progress monitor with a task count
            setProgressMonitor(monitor);

            // The feature spatialObject (box/cylinder) is in the original data set CRS.

            // Go to a planar cartesian coordinate system.
            String crs = featureSpatialBox.getCRS();

            // The local CRS is centred on the box centre, so the classifier works in a planar
            // frame near the box.
            String localCRS = LocalGeoGraphicPlane.getLocalCRS(crs, featureSpatialBox.getBoxCenterPoint().getCoordinate());


            // This is the object that decide if a point is inside or outside or on the edge.
            BoxClassifier featureObject = new BoxClassifier(featureSpatialBox, localCRS, viewDefinition);

            // ---------------------------------------------------------------------------------------------
            // CREATE SELECTION FILE
            OPCFile.createSelectionFile(dataSetName, selectionFile.getAbsolutePath(), BoxClassifier.ATTRIBUTE,
                    featureObject, monitor);


            Message.print(MODULE, "Create selection file: " + selectionFile.getAbsolutePath());
            // The selection file is already written when this check runs, so a stop or cancel
            // leaves it on disk and skips ground clearing.
            if (this.monitorStopOrCancel()) {
                return false;
            }




            // Display request parameters.
            for (String key : requestParameters.keySet()) {

                // A null requestParameters map throws here and ends in the outer catch, which
                // makes the method return false.
                Message.print(MODULE, "Request parameters: " + key + " > " + requestParameters.get(key));

            }


            // Is the 'clear ground' check box checked?
            // We need this here because we are in the box detector.
            boolean clearGround = false;
            try {
                // A missing key makes toString throw, and that case is caught along with
                // unparsable values, so clearGround stays false unless the parameter is present
                // and reads as true.
                clearGround = Numbers.getBoolean(requestParameters.get(ParamsDefinition.CLEAR_GROUND).toString(), false);
            }
            catch (Exception ex) {

            }
            if (clearGround) {

                GroundDetector clearBoxGroundDetector = new GroundDetector();
                // The data set name is used directly as the file path for ground clearing.
                clearBoxGroundDetector.clearGround(new File(dataSetName), selectionFile, viewDefinition, requestParameters, monitor);

            }

            return true;



        }
        catch(Exception ex) {

            // Any failure, including in ground clearing, is reported as false rather than thrown,
            // despite the throws clause.
            ex.printStackTrace();
            return false;

        }
    }

    // Box detector has no ground clearing method. It uses the ground detector clearing method.
    // See createSelectionFile().
    @Override
    public boolean clearGround( File dataSet, File selectionFile, ViewDefinition viewDefinition,
                                Map<String, Object> requestParameters, ProgressMonitor monitor ) throws Exception {


        return false;

    }

    // ===================================================================
    // Preferences methods
    // -------------------------------------------------------------------

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {

        // Params is replaced on every detection call, so these lists come from a fresh Params
        // object, with the last request's parameters applied.
        return params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {

        return params.getDetectionPropertyList();
    }




    /**
     * Main class for standalone testing.
     *
     * @throws Exception
     */
    public static void main( String[] args ) throws Exception {

        try {


            // Initialize start (read settings).
            Arguments arguments = null;
            // Settings are read here, before any getLanguage call or detector setup.
            Start.init( arguments = new Arguments( args ) );


            // Start time.
            long timeInMillis      = System.currentTimeMillis();


            //----------------------------------------------------------------
            // 1. Initialize
            //----------------------------------------------------------------
            DetectorExtension extension = new DetectorExtension();
            // The extension is registered before the detector runs.
            extension.register();

            // The detection request parameters.
            Map<String,Object> detectionParameters = new HashMap<String,Object>();

            BoxDetector boxDetector = new BoxDetector();

            //----------------------------------------------------------------
            // Parameters
            //----------------------------------------------------------------
            detectionParameters.put( ParamsDefinition.BOX_OPTION, ParamsDefinition.BOX_OPTION_3_GET_TOP_BOTTOM );
            detectionParameters.put( "detector.results_target_filename",
                    "D:\\DEV\\49 box from point cloud\\2.2\\pointcloud_pointers\\result_3.ovf" );

            PointCloudPointer[] pointers = {

                    new PointCloudPointer("D:\\DEV\\49 box from point cloud\\2.2\\pointcloud_pointers\\point_cloud_0.opc"),

                    new PointCloudPointer("D:\\DEV\\49 box from point cloud\\2.2\\pointcloud_pointers\\point_cloud_1.opc"),

                    new PointCloudPointer("D:\\DEV\\49 box from point cloud\\2.2\\pointcloud_pointers\\point_cloud_2.opc")

            };
            pointers[0].addAttribute( FeatureAttributes.AREA_ID_ATTRIBUTE, 55 );
            pointers[1].addAttribute( FeatureAttributes.AREA_ID_ATTRIBUTE, 66 );
            pointers[2].addAttribute( FeatureAttributes.AREA_ID_ATTRIBUTE, 77 );

            detectionParameters.put( ParamsDefinition.POINT_CLOUD_POINTERS, pointers );

            // With null data sets, detectObjects runs pointer-only detection; the monitor is null
            // too.
            boxDetector.detectObjects( FEATURE_TYPE, "semi_automated",
                    null, detectionParameters, null, null );


            //----------------------------------------------------------------
            // Exit
            //----------------------------------------------------------------
            Start.exit( 0 );


        }
        catch( Exception exception ) {

            exception.printStackTrace();

            // A non-zero exit code marks a failed standalone run.
            Start.exit( 1 );
        }
    }



}
