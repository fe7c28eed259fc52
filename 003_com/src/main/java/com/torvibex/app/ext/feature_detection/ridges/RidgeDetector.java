package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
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
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Main class to detect ridges.<br>
 * Get all the extra parameters for ridge detection.<br>
 * Call to {@link Detector} class.<br>
 * Convert list of {@link Ridge} to general {@link DetectedFeature} list.
 */
public class RidgeDetector extends StandardDetector implements FeatureDetector {
    public static final String MODULE = "DetectorRidges";
    public static final AttributeDefinition ATTRIBUTE_QUALITY = new AttributeDefinition("Quality", null, 7, null);
    private Detector detector;
    private ArrayList<DetectedFeature> detectedFeatures;
    private List<Ridge> ridges;
    protected Params params = new Params();
    protected boolean print_lines = true;

    /**
     * Can detect features with the semi_automated method.
     * @param featureType Type of features
     * @param detectionMethod Type of detection method
     * @return True if the Detector can analyse this featureType and detectionMethod feature
     */
    public boolean canDetectFeatures(String featureType, String detectionMethod) {
        return Strings.equals(featureType, DetectorManager.FEATURETYPE_RIDGE) &&
                Strings.equals("semi_automated", detectionMethod);

    }
    protected List<CloudPoint> getSurroundingPoints3D(Coord3dDouble point, double radius) throws Exception {
        SpatialBounds bounds = new SpatialBounds();
        bounds.addXYZ(point.getX() - radius, point.getY() - radius, point.getZ() - radius);
        bounds.addXYZ(point.getX() + radius, point.getY() + radius, point.getZ() + radius);
        return PointCloudUtils.getCloudPointsBounds3D(this.pointCloud, POINTCLOUD_CRS, DETECTOR_CRS, bounds,
                0.01, params.classificationInclude, params.classificationExclude);

    }
    
    ////////////
    ///// Conversions
    ///////////    
    
    /**
     * Add a ridge to the list of ridges.
     * @param ridge
     */
    protected void addFeature(Ridge ridge){
        ridge.setFeatureID(ridges.size() + 1);
        ridges.add(ridge);
    }
    
    /**
     * Convert ridges to detected features and delete list of ridges.
     */
    private void convertRidgesToFeatures() {
        if (ridges == null || ridges.isEmpty()) {
            return;
        }
        if (this.detectedFeatures == null) {
            this.detectedFeatures = new ArrayList<DetectedFeature>();
        }
        
        for (Ridge ridge : ridges) {
            this.detectedFeatures.add(ridge.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR));
        }
        this.ridges = new ArrayList<Ridge>();
    }
    
    ////////////
    ///// Detection functions
    ///////////
    
    /**
     * Main function of detection of Ridges.<br>
     * Passes all the dataSets to build and optimize the pointcloud.<br>
     * Check the point clicked in startPoints.
     * Calls the privateDetectFeatures method.
     *
     * @param featureType       - The current Type used for the extraction of ridges
     * @param detectionMethod   - The current Method for the detection
     * @param detectionParams   - The current detection Parameters (Options or not !) - Can be null
     * @param dataSets          - The current State of the Pointclouds upon which the Detection will be apllied - Can be null
     * @param startPoints       - The start points of the detection
     * @param sourceCRS         - The source CRS of the start points.
     * @param options           - The options to draw compute ridges
     * @param monitor           - For user to see progress and cancel the task
     * @return The list of found Ridges
     * @throws Exception
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets, Object startPoints, String sourceCRS, Map<String, Object> detectionParams, Map<String, Object> options, ProgressMonitor monitor) throws Exception {
        ridges = new ArrayList<Ridge>();
        // reset values
        this.params.reset();
        this.pointCloud = null;
        this.DETECTOR_CRS = null;
        this.POINTCLOUD_CRS = null;
        this.detector = null;
        this.detectedFeatures = null;
        this.setProgressMonitor(monitor);
        if (dataSets == null || dataSets.size() == 0) {
            Message.print(MODULE, "No dataset found.");
            return null;
        }
        if (!detectionMethod.equals("semi_automated")) {
            Message.print(MODULE, "Incorrect detection method.");
            return null;
        }
        //Get the list of additional parameters (options) into object params
        params.setDetectionParameters(detectionParams);
        Coord3dDouble[] startPoints2 = null;
        try {
            startPoints2 = (Coord3dDouble[]) startPoints;
        } catch (Exception e) {
        }
        try {
            Coord3dDouble startPoint2 = (Coord3dDouble) startPoints;
            startPoints2 = new Coord3dDouble[1];
            startPoints2[0] = startPoint2;
        } catch (Exception e) {
        }
        if (startPoints2 == null) {
            Message.print(MODULE, "No starting point found.");
            return null;
        }
        Coord3dDouble startPointSource = Statistics.getAverage(startPoints2);
        //Analyse all the dataSets to find ridges. It is in this loop we build the full pointcloud
        for (int n = 0; n < dataSets.size(); n++) {
            setPointCloudAndLocalCRS(dataSets.get(n).getDataSetName());
            clipToSelection(params._pointCloudSelection);
            if (dataSets.get(n).getBounds().contains3D(CRSTransform.transformCoordinate(startPointSource, sourceCRS, POINTCLOUD_CRS))) {
                Coord3dDouble[] startPointsTR = new Coord3dDouble[startPoints2.length];
                for (int i = 0; i < startPoints2.length; i++) {
                    startPointsTR[i] = CRSTransform.transformCoordinate(startPoints2[i],sourceCRS,DETECTOR_CRS);
                }
                privateDetectFeatures(startPointsTR, options);
            }
        }
        //Ensure the process wasn't cancelled
        if (monitorCancel()) {
            return null;
        }
        ArrayList<DetectedFeature> features;
        if (this.detectedFeatures == null) {
            features = new ArrayList<DetectedFeature>();
        } else {
            Message.print(MODULE, "Number of features to return: " + this.detectedFeatures.size());
            features = this.detectedFeatures;
        }
        finishTaskMonitorFinal();
        return features;
    }
        
    /**
     * Main function to compute graph and detect Ridges inside the graph using
     * Detector.<br>
     * Closes the pointcloud and convert final ridges to detected features.
     *
     * @param startPointsTR       - start points already transformed to DETECTOR CRS
     * @param options             - The options to draw compute ridges
     * @throws Exception
     */
    private void privateDetectFeatures(Coord3dDouble[] startPointsTR, Map<String, Object> options) throws Exception {
        print_lines = true;
        if (print_lines) {
            Message.print(MODULE, "Finding features");
            detector = new Detector(this);
            detector.detect(startPointsTR, options);
            if (print_lines) {
                Message.print(MODULE, "Closing pointcloud.");
            }
            this.convertRidgesToFeatures();
        }
    }
    
    
    ////////////
    ///// MAIN
    ///////////    
    
    public static void main (String[] args) {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            String pointCloudFile = null;
            String targetPath = null;
            String startPointsFile;
            String startPointsCRS;
            try {
                pointCloudFile = arguments.getValue("pointcloud");
            } catch (Exception e) {
                System.out.println(" ERROR: could not get source file");
            }
            try {
                targetPath = arguments.getValue("targetpath");
            } catch (Exception e) {
                System.out.println(" ERROR: could not get target file");
            }
            startPointsFile = arguments.getValue("startpoints");
            Coord3dDouble[] startPoints = FileUtils.getCoordinates3DFromFile(startPointsFile);
            startPointsCRS = DataSetCRS.getResourceCRS(startPointsFile);
            if (startPoints == null) {
                System.out.println(" *** start points == null");
            } else
                System.out.println(" *** start points == " + startPoints.length);

            debugEnabled = true;
            DEBUG_targetpath = targetPath;
            
            DetectorExtension ext = new DetectorExtension();
            ext.register();

            /// *********** INITIALISATION
            FeatureDetector detector = DetectorManager.findDetector(DetectorManager.FEATURETYPE_RIDGE, "semi_automated");
            Map<String, Object> detectionParams = new TreeMap<String, Object>();
            Map<String, Object> options = new TreeMap<String, Object>();
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
            dataSets.add(client.openDataSet(pointCloudFile));
            ProgressMonitor monitor = null;
            ArrayList<DetectedFeature> detectedFeatures = detector.detectFeatures(DetectorManager.FEATURETYPE_RIDGE,"semi_automated", dataSets, startPoints, startPointsCRS, detectionParams, options, monitor);
            if (DEBUG_printfinal)
                Utils.print(detectedFeatures, (RidgeDetector) detector);
            Message.print(MODULE, "Done");
            Start.exit(0);
        } catch (Exception e) {
            Message.printError(MODULE, e, "Error while detecting rails.");
            Start.exit(1);
        }

    }
    
    ////////////
    ///// Debug
    ///////////  
    
    private static boolean debugEnabled = false;
    protected static String DEBUG_targetpath = null;
    protected static boolean DEBUG_printfinal = true;
    
    protected static void debugPrints(String message) {
        if (debugEnabled)
            Message.print("DEBUG", message);
    }
    
    ////////////
    ///// METHOD WITH NO USE
    ////////// 
    
    /**
     * Method is not implemented for ridge detection.<br>
     * Return false.
     * @param dataSet the dataset
     * @param outFile file for the new selection
     * @param box spatial box containing the area to search for objects in
     * @param viewDef selection information
     * @param detectionParams detection parameters and options
     * @param monitor progress monitor for the task
     * @return false
     * @throws Exception 
     */
    public boolean createSelectionFile(I_DataSet dataSet, File outFile, SpatialBox box, ViewDefinition viewDef, Map<String, Object> detectionParams, ProgressMonitor monitor) throws Exception {
        return false;
    }
    
    /**
     *  Method is not implemented for ridge detection.<br>
     *  Returns false.
     * @return false
     * @throws Exception
     */
    @Override
    public boolean detectObjects(String featureType, String detectionMethod,
                                 ArrayList<I_DataSet> dataSets,
                                 Map<String, Object> detectionParams, Map<String, Object> options,
                                 ProgressMonitor monitor) throws Exception {
            return false;
    }
    
    /**
     * Function is not implemented for Ridge detection.
     */
    @Override
    public boolean clearGround(File inFile, File outFile, ViewDefinition view, Map<String, Object> detectionParams,
            ProgressMonitor monitor) throws Exception {
        return false;
    }
    
    ////////////
    ///// MISC
    ///////////  

    /**
     * Returns false, so no progress bar is displayed in Manager.
     * @return boolean false
     */
    public boolean displayProgressbar() {
        return false;
    }

    /**
     * Get all attributes for ridges.<br>
     * See {@link Ridge#getAttributeDefinitionList()}.
     * @param index
     * @return Attribut definitions for all ridges
     */
    public AttributeDefinition[] getAttributeDefinitionList(int index) {
        return Ridge.getAttributeDefinitionList();
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> arrayList) {
        return null;
    }

    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_RIDGE;
    }

    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.ridge.feature_name", "Ridge");
    }

    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.ridge.features_name", "Ridges");
    }

    public String getIntermediateResults(ArrayList<DetectedFeature> detectedObject,
                                         ArrayList<SpatialInformationObject> uncertainObject,
                                         ArrayList<SpatialPoint> rejectedObject,
                                         ArrayList<SpatialLine> rejectedLine,
                                         ArrayList<SpatialArea> rejectedArea) {
        try {
            this.detector.getRidge().getIntermediateResults(detectedObject, uncertainObject, rejectedObject, rejectedLine, rejectedArea);
        } catch (Exception e) {

        }
        return DETECTOR_CRS;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return this.params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return this.params.getDetectionPropertyList();
    }
    
    /**
     * Get the name of the detector.
     * @return Name of detector - Ridge Detector by default.
     */
    public String getName() {
        return Settings.getLanguage("feature_detection.ridge.name", "Ridge Detector");
    }
    
    

}
