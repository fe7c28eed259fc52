package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.ridges.Params;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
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
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Semi-automated detector for multiple ridges. The ridge from the last detectFeatures run is kept
 * in a field and read later by getFeatures and getIntermediateResults.
 */
public class MultipleRidgeDetector extends StandardDetector implements FeatureDetector {

    /**
     * Tag for log messages. RidgeTemplate also passes it when reading template files.
     */
    protected static String MODULE = "DoubleRidgeDetector";
    protected Params params = new Params();

    private MultipleRidge ridge;

    /**
     * Requires a non-null ridge; detectFeatures only calls this after checking that.
     */
    protected ArrayList<DetectedFeature> getFeatures(){
        return ridge.getFeatures(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR);
    }

    /**
     * Checks if this feature detector can detect features by the given name and
     * detection method
     * @param featureType the feature type
     * @param detectionMethod the detection method
     * @return true if can detect the features, false in other case.
     */
    public boolean canDetectFeatures(String featureType, String detectionMethod) {
        // The method is compared constant-first, so a null detectionMethod gives false, while
        // featureType must not be null.
        if (featureType.equals(DetectorManager.FEATURETYPE_MULTIPLE_RIDGE) && "semi_automated".equals(detectionMethod)) {
            return true;
        } else return false;
    }

    /**
     *
     * @param featureType (String) The feature type to detect.
     * @param detectionMethod (String)  This represents the detection method used on the detection process.
     *           It can be automated or semi-automated.
     * @param dataSets (ArrayList<I_DataSet>) The list with the data sets to be analyzed by the feature detection method.
     * @param startingPoint Object representing the starting point, that can be an element of the view, a coordinate,
     *                      a set of selected values... It depends on the type of detection process (e.g. automated,
     *                      semi-automated, etc.) and on what the detector requires.
     * @param sourceCRS the coordinate reference system of the starting point
     * @param detectionParameters (Map<String, Object>) The detection parameters.
     * @param options (Map<String, Object>) The additional parameters.
     * @param monitor (ProgressMonitor)  The progress monitor to follow the detection progress.
     * @return A list with all the detected features.
     * @throws Exception
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets,
                                                     Object startingPoint, String sourceCRS,
                                                     Map<String, Object> detectionParameters,
                                                     Map<String, Object> options,
                                                     ProgressMonitor monitor) throws Exception {
        // Cleared first so that an early return cannot leave the previous run's ridge or
        // parameters in place.
        ridge = null;
        params.reset();
        setProgressMonitor(monitor);
        if (dataSets == null || dataSets.size() == 0) {
            Message.print(MODULE, "No dataset found.");
            return null;
        }
        if(!canDetectFeatures(featureType, detectionMethod)){
            Message.print(MODULE, "Incorrect feature type or detection method.");
            return null;
        }
        // Set before the loop, which reads the point cloud selection, template path and expected
        // line count from params.
        params.setDetectionParameters(detectionParameters);
        if (startingPoint == null) {
            Message.print(MODULE, "No starting point found.");
            return null;
        }
        Coord3dDouble[] points = null;

        //try to handle as array of points
        try {
            // If startingPoint is not an array, the cast throws ClassCastException. It is
            // swallowed so the single-point form can be tried next.
            points = (Coord3dDouble[]) startingPoint;
        } catch(Exception e){};

        //try to handle as single point
        try {
            // Only replaces points when startingPoint is a single coordinate. For an array this
            // cast fails and the array from above is kept.
            Coord3dDouble point = (Coord3dDouble) startingPoint;
            points = new Coord3dDouble[] {point};
        } catch(Exception e){};

        if(points == null) {
            Message.print(MODULE, "No starting point found.");
            return null;
        }

        // ridge is reassigned for every data set, so the result returned after the loop comes from
        // the last data set processed.
        for(int i=0; i<dataSets.size(); i++){
            String dataSetName = dataSets.get(i).getDataSetName();
            // update pointcloud, pointcloud crs and pointcloud selection
            setPointCloudAndLocalCRS(dataSetName);
            // clip the point cloud to the selection area
            clipToSelection(params._pointCloudSelection);
            // transform the starting points into local coord
            Coord3dDouble[] startingPoints = new Coord3dDouble[points.length];
            for(int j=0; j<points.length; j++)
                startingPoints[j] = CRSTransform.transformCoordinate(points[j], sourceCRS, DETECTOR_CRS);
            RidgeTemplate template = null;
            // Null when no template path is set or the file yields no lines. In that case all
            // starting points are used as a curve; otherwise only the first starting point is used
            // with the template.
            template = RidgeTemplate.getRidgeTemplate(params._ridgeTemplate, DETECTOR_CRS);
            if(template == null) {
                //try to find double ridge given the starting points (line curve)
                ridge = Detector.findDoubleRidge(startingPoints, options, this);
            }else {
                //try to find double ridge given the starting points (single coord)
                ridge = Detector.findDoubleRidge(startingPoints[0], template, this);
            }
            //if we find a double ridge, try to extend it to all areas
            if(ridge != null){
                Detector.extendRidge(ridge, this);
                // Only open ridges are trimmed to the extent of the starting points; a closed
                // ridge has no ends.
                if(!ridge.isClosed()) {
                    //trim the ridge ends to the extents of the original centerline
                    Detector.trimEndsDoubleRidge(ridge, startingPoints, this);
                }
            //if we can't find, try to create the double ridge using a centerline
            }else {
                // Fallback: a ridge is built from the starting points' direction only when an
                // expected line count is set and the starting points outnumber it. E.g. 3 points
                // with _numberOfLines 2 runs it; 2 points with 3 expected lines leaves ridge null.
                Message.print(MODULE, "No ridge found.");
                //if we don't have an expected number of lines we stop
                if(params._numberOfLines == null || params._numberOfLines == startingPoints.length)
                    continue;
                //if the number of lines is higher than the suggested centerline there is no point
                //in doing the second pass
                if(startingPoints.length >= params._numberOfLines + 1) {
                    ridge = Detector.createDoubleRidgeFromDirection(startingPoints, this);
                }
            }
            //only build the single ridges while the task is not canceled
            if(ridge != null && !monitorCancel()) {
                ridge.createSingleRidges(this);
                ridge.setFeatureIDs(1);
            }

        }
        //we stop the process we the task is canceled
        if(monitorCancel() == true) {
            // A canceled run returns null, not a partial list, and the monitor is not finished.
            return null;
        }

        // Null is reserved for rejected input; a valid run that found nothing returns an empty
        // list.
        if(ridge == null) {
            return new ArrayList<DetectedFeature>();
        }else {
            ArrayList<DetectedFeature> features = getFeatures();
            // The monitor is finished only on this path.
            finishTaskMonitorFinal();
            return features;
        }
    }

    public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        return SingleRidge.getAttributeDefinitionList();
    }

    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_MULTIPLE_RIDGE;
    }



    /**
     * Adds the ridge's intermediate points as copied 3D spatial points and leaves the other lists
     * untouched. The returned CRS is that of these points, and it is returned even when there is
     * no ridge.
     */
    public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
                                         ArrayList<SpatialInformationObject> spatialInformationObjects,
                                         ArrayList<SpatialPoint> spatialPoints,
                                         ArrayList<SpatialLine> spatialLines,
                                         ArrayList<SpatialArea> spatialAreas){

        if(ridge == null)
            return DETECTOR_CRS;

        List<Coord3dDouble> points = ridge.getIntermediateResults();
        if(points != null && points.isEmpty() == false) {
            for (Coord3dDouble p : points) {
                SpatialPoint sp = SpatialPoint.create(CoordinateModel.CM_3D, p.copy());
                spatialPoints.add(sp);
            }
        }

        return DETECTOR_CRS;
    }

    @Override
    public boolean detectObjects(String featureType, String detectionMethod,
                                 ArrayList<I_DataSet> dataSets, Map<String, Object> fileParameters,
                                 Map<String, Object> detectionParameters, ProgressMonitor monitor) throws Exception {
        return false;
    }

    public boolean createSelectionFile(I_DataSet dataSet, File inputFile, SpatialBox selectionBox, ViewDefinition viewDefinition,
                                       Map<String, Object> fileParameters, ProgressMonitor monitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File inputFile, File outputFile, ViewDefinition viewDefinition,
                               Map<String, Object> fileParameters, ProgressMonitor monitor) throws Exception {
        return false;
    }


    public boolean displayProgressbar() {
        return false;
    }

    public String getName() {
        return Settings.getLanguage("feature_detection.multipleridge.name", "Multiple Ridge Detector");
    }

    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.multipleridge.feature_name", "Multiple Ridge");
    }

    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.multipleridge.features_name", "Multiple Ridges");
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }

    public ArrayList<AttachmentObject> getAttachments(File inputFile){
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> features){
        return null;
    }

    /* Testing area */
    static boolean running = false;
    static String resultsDirPath;

    /**
     * Writes into resultsDirPath, which is assigned only in main.
     */
    protected void print(List<Coord3dDouble> coords){
        Utils.print(coords, resultsDirPath, DETECTOR_CRS, POINTCLOUD_CRS);
    }

    /**
     * Test run that takes the point cloud, test coordinates and a results directory from the
     * arguments.
     */
    public static void main(String[] args) throws Exception{

        running = true;
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            //init paths
            String pointCloudPath = arguments.getValue("pointcloud");
            String testFilePath = arguments.getValue("testcoordinates");
            resultsDirPath = arguments.getValue("detectedFeatures.results_target_dirpath");
            //initialize the detector extension
            DetectorExtension fde = new DetectorExtension();
            fde.register();

            //can we get the detector now?
            String[] detectors = DetectorManager.listDetectors();
            for (String d : detectors)
                System.out.println(" DETECTOR : " + d);
            System.out.println(" Vou encontrar o detector!");
            FeatureDetector detector = DetectorManager.findDetector(DetectorManager.FEATURETYPE_MULTIPLE_RIDGE, "semi_automated");
            if (detector != null)
                System.out.println(" DETECTOR IS NOT NULL");
            else
                System.out.println(" DETECTOR IS NULL");
            // Falls back to a direct instance when no registered detector matches.
            if(detector == null)
                detector = new MultipleRidgeDetector();

            //get the detection parameters
            Map<String, Object> detectionParams = Params.getParameters(arguments);

            Coord3dDouble[] p = FileUtils.getCoordinates3DFromFile(testFilePath);
            // The CRS of the test coordinates file becomes sourceCRS for the starting points.
            String resourceCRS = DataSetCRS.getResourceCRS(testFilePath);

            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
            dataSets.add(client.openDataSet(pointCloudPath));

            ArrayList<DetectedFeature> detectedFeatures =
                    detector.detectFeatures(DetectorManager.FEATURETYPE_MULTIPLE_RIDGE,
                            "semi_automated",
                            dataSets, p, resourceCRS, detectionParams, null, null);

            if(debug) Utils.print(true, " vou print as features");
            if(debug) Utils.print(detectedFeatures, resultsDirPath, ((MultipleRidgeDetector) detector).POINTCLOUD_CRS);

            Start.exit(0);
            fde.unregister();
        }catch(Exception e){
            e.printStackTrace();
            Start.exit(1);
        }
    }


    /**
     * Gates the printing of detected features at the end of main.
     */
    private static boolean debug = true;

}
