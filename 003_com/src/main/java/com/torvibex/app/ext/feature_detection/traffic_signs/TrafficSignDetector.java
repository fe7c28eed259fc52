/*
 * Drives traffic sign detection over one or more point cloud datasets, in automated or
 * semi-automated mode. Each detection entry point resets its state, loads the user parameters into
 * Params and attaches the progress monitor. Then, for each dataset, it sets the point cloud, may
 * clip it to the selection, opens the panorama project and runs the Detector. detectFeatures turns
 * the detector's signs into DetectedFeature objects for the caller, while detectObjects has the
 * detector create multiset results instead. The remaining methods report names, attribute
 * definitions and property lists, and two main methods run the detector from the command line.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.mobile.MobileMapping;
import com.torvibex.app.ext.panorama.project.Project;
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
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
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

public class TrafficSignDetector extends StandardDetector implements FeatureDetector {


    /**
     * The module name of this class.
     */
    protected static String MODULE="TrafficSignsDetector";


    /**
     * Id of the {@link com.torvibex.detection.DetectedFeature} (and the {@link com.torvibex.detection.FeatureDetector})
     *
     */
    protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_TRAFFIC_SIGN;


    /**
     * Parameters for detection.
     * The {@link Params} object contains all the detection parameters
     * given by the user.
     *
     * @see Params
     */
    protected Params params = new Params();


    /**
     * Object representing the panorama project.
     *
     * @see Project
     */
    protected Project project;

    /**
     * Detector which detects {@link com.torvibex.detection.DetectedFeature}.
     *
     * @see Detector
     */
    private Detector detector;

    /**
     * {@link com.torvibex.detection.DetectedFeature detected feature} in detection process
     */
    protected ArrayList<DetectedFeature> detectedFeatures;

    /**
     * Every detection call also calls resetState, so an instance can be reused for several runs.
     */
    public TrafficSignDetector(){
        resetState();
    }

    private void resetState() {
        project = null;
        params = new Params();
        // The Detector is given this instance, so it works against the point cloud, params and
        // project set here.
        detector = new Detector(this);
        detectedFeatures = new ArrayList<>();
    }


    private void openProject(String projectPath){
        // A null or empty path leaves project null. An exception while opening also leaves it
        // null, and detection then runs without a project.
        if(projectPath == null || projectPath.isEmpty()) return;
        try{
            project = MobileMapping.openProject(projectPath);
        }catch (Exception ex){

        }
    }

    public boolean canDetectFeatures(String featureType, String mode) {
        // Only the traffic sign feature type is handled, in the two modes "automated" and
        // "semi_automated"; any other mode returns false.
        if(Strings.equals(featureType,FEATURE_TYPE) && Strings.equals("automated",mode)){
            return true;
        }else if(Strings.equals(featureType,FEATURE_TYPE) && Strings.equals("semi_automated",mode)){
            return true;
        }
        return false;
    }


    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMode, ArrayList<I_DataSet> dataSetList, Object driverParameters, String outputCRS, Map<String, Object> detectionParameters, Map<String, Object> detectionResponses, ProgressMonitor progressMonitor) throws Exception {

        // Returns null for an unsupported type or mode. Outside debugMode, a null or empty dataset
        // list also returns null. In debugMode, the loop below simply runs zero times when the
        // list is null.
        if(!canDetectFeatures(featureType,detectionMode)) return null;
        if(!debugMode) {
            if (dataSetList == null || dataSetList.isEmpty()) {
                Message.print(MODULE, "No dataset received.");
                return null;
            }
        }

        //init
        resetState();

        //setup detection parameters
        params.setDetectionParameters(detectionParameters);

        //set up progress bar
        setProgressMonitor(progressMonitor);

        //Open all selected pointcloud
        for(int i = 0 ; dataSetList != null && i<dataSetList.size();i++) {
            // The dataset name is used as the point cloud source and is also stored in params
            // below.
            String source = dataSetList.get(i).getDataSetName();
            setPointCloudAndLocalCRS(source);

            //semi-automated detection : clip pointcloud to selection
            if (Strings.equals(detectionMode, "semi_automated")) {
                // Only in semi-automated mode is the point cloud clipped to
                // params._pointCloudSelection before detection.
                clipToSelection(params._pointCloudSelection);
            }
            params._pointcloudPath = source;

            //Open project
            openProject(params._projectPath);
            //start detection
            if (Strings.equals(detectionMode, "automated")){
                // driverParameters and outputCRS are forwarded as given. The last argument is true
                // here and false in detectObjects.
                detector.startDetection(driverParameters,outputCRS,detectionResponses,true);

            } else if(Strings.equals(detectionMode, "semi_automated")){
                detector.startSemiAutomatedDetection(detectionResponses,driverParameters,outputCRS);
            }

            // Signs are turned into features from DETECTOR_CRS to POINTCLOUD_CRS and then cleared,
            // so the next dataset's pass does not add them again.
            List<TrafficSign> signList = detector.getDetectedTrafficSigns();
            if(signList != null && !signList.isEmpty()){
                if(detectedFeatures == null) detectedFeatures = new ArrayList<>();
                for(TrafficSign sign : signList){
                    //Add the sign to the detectedFeatures
                    detectedFeatures.add(sign.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR));
                }

                //clear detected signs
                detector.clearDetectedTrafficSigns();
            }
        }
        //check if operation is canceled
        if(monitorCancel()){
            // On cancel the responses are emptied and null is returned, discarding any features
            // collected so far.
            detectionResponses.clear();
            return null;
        }
        if(detectedFeatures != null) {
            Message.print(MODULE, "Number of features to return: " + detectedFeatures.size());
        }
        // The list is held in a local before the monitor is finished and the point cloud closed,
        // and that same list is returned.
        ArrayList<DetectedFeature> detFes = detectedFeatures;
        //stop progress bar
        finishTaskMonitorFinal();

        //close the point cloud
        closePointCloud();
        return detFes;
    }



    public boolean displayProgressbar() {
        return true;
    }

    public AttributeDefinition[] getAttributeDefinitionList(int modelType) {
        // modelType is ignored; the same TrafficSign attribute definitions are returned for every
        // model type.
        return TrafficSign.getAttributeDefinitionList();
    }

    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_TRAFFIC_SIGN;
    }

    public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> outputZoneModel, ArrayList<SpatialPoint> outputPointModel, ArrayList<SpatialLine> outputLineModel, ArrayList<SpatialArea> outputAreaModel) {
        if(detector != null){
            // Fills the output lists from each sign the detector currently holds. detectFeatures
            // clears these after each dataset, so only signs not yet collected are reported here.
            for(TrafficSign trafficSign : detector.getDetectedTrafficSigns()){
                trafficSign.getIntermediateResults( detectedFeatures,  outputZoneModel, outputPointModel,  outputLineModel, outputAreaModel);
            }
        }
        return DETECTOR_CRS;
    }

    public String getName() {
        return Settings.getLanguage("feature_detection.traffic_sign.name", "Traffic Sign Detector");
    }

    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.traffic_sign.feature_name", "Traffic Sign");
    }

    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.traffic_sign.features_name", "Traffic Signs");
    }

    public ArrayList<AttachmentObject> getAttachments(File file) {
        // No attachments are provided; callers get null.
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> list) {
        return null;
    }


    /**
     * Static, so shared by all instances. When true, detectFeatures accepts a null or empty
     * dataset list, which main0 relies on.
     */
    private static boolean debugMode = false;

    protected void printFeatures(List<DetectedFeature> features){
        // The two shape flags from params choose the TrafficSign model used to write the file.
        boolean getShape = params._getShape;
        boolean printShape = params._printShape;
        if(features != null && !features.isEmpty()){
            Utils.print(true, " ** should print "+features.size()+" features");
            for(int i=0;i<features.size();i++){
                if(features.get(i) == null){
                    Utils.print(true, " ** but feature "+i+" == null");
                }
            }
            // The result file is result.ovf inside params._targetDirPath, joined with a backslash
            // separator.
            String targetFile = params._targetDirPath+"\\result.ovf";
            FileUtils.printFeatures(features, TrafficSign.getModel(getShape,printShape,DetectionFeature.MODEL_TYPE_ATTRIBUTES),targetFile, POINTCLOUD_CRS,null);
        }else{
            Utils.print(true, " ** features == null");
        }
    }

    protected void print(List<Coord3dDouble> coords){

        // Clears debugMode, so afterwards detectFeatures again rejects a missing dataset list.
        debugMode = false;
        String file = params._targetDirPath+"\\debug.ovf";
        List<Coord3dDouble> l = new ArrayList<>();
        for(Coord3dDouble c : coords){
            // Coordinates are moved from DETECTOR_CRS to POINTCLOUD_CRS, the CRS also passed to
            // the writer for debug.ovf.
            l.add(CRSTransform.transformCoordinate(c,DETECTOR_CRS,POINTCLOUD_CRS));
        }
        FileUtils.printCoordinates(l,file,POINTCLOUD_CRS,null);
    }

    @Override
    public boolean detectObjects(String featureType, String detectionMode, ArrayList<I_DataSet> dataSetList, Map<String, Object> detectionParameters, Map<String, Object> detectionResponses, ProgressMonitor progressMonitor) throws Exception {
        // Returns false only for a null or empty dataset list; debugMode has no effect here.
        if(dataSetList == null || dataSetList.isEmpty()) { Message.print(MODULE,"No dataset received."); return false;}

        //init
        resetState();

        //setup detection parameters
        params.setDetectionParameters(detectionParameters);

        //set up progress bar
        setProgressMonitor(progressMonitor);

        //Open all selected pointcloud
        for(int i = 0 ; i<dataSetList.size();i++) {
            String source = dataSetList.get(i).getDataSetName();
            setPointCloudAndLocalCRS(source);

            //clip pointcloud to selection
            clipToSelection(params._pointCloudSelection);
            params._pointcloudPath = source;

            //Open project
            openProject(params._projectPath);
            if (Strings.equals(detectionMode, "automated")) {
                // No driver parameters or output CRS are passed, and false is given where
                // detectFeatures passes true.
                detector.startDetection(null,null,detectionResponses,false);

            } else if(Strings.equals(detectionMode, "semi_automated")){
                detector.startSemiAutomatedDetection(detectionResponses,null,null);
            }
        }
        //check if operation is canceled
        if(monitorCancel()){
            detectionResponses.clear();
            // A cancelled run clears responses but still reports true, and it skips
            // createMultisetResults.
            return true;
        }
        // Results are created once, after all datasets have been processed, rather than per
        // dataset.
        detector.createMultisetResults();

        //stop progress bar
        finishTaskMonitorFinal();
        //close the point cloud
        closePointCloud();
        return true;

    }


    public boolean createSelectionFile(I_DataSet dataSet, File outputDirectory, SpatialBox initialSelection, ViewDefinition viewDefinition, Map<String, Object> extraParameters, ProgressMonitor progressMonitor) throws Exception {
        // This detector does not create selection files; false is returned.
        return false;
    }

    @Override
    public boolean clearGround(File selectionFile, File targetFile, ViewDefinition parameters, Map<String, Object> extraParameters, ProgressMonitor progressMonitor) throws Exception {
        // Ground clearing is not done here; false is returned.
        return false;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // The preference panel gets the Params list for the measure function, not the full
        // property list.
        return params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }

    public static void main0(String[] args) throws Exception {

        long timer = 0;
        long execTime;


        try {

            timer = System.currentTimeMillis();
            Arguments _mainArguments = new Arguments( args);
            Start.init(_mainArguments);

            // Set before running, so that detectFeatures accepts the null dataset list passed
            // below.
            debugMode = true;

            FeatureDetector td = new TrafficSignDetector();

            Map<String, Object> params = new TreeMap<>();
            Map<String, Object> responses = new TreeMap<>();

            // Fixed values for each ParamsDefinition key. detectFeatures loads them into Params
            // through setDetectionParameters.
            params.put(ParamsDefinition.TRAJECTORY_LEFT_MAX, 5.0);
            params.put(ParamsDefinition.TRAJECTORY_LEFT_MIN, 0.0);
            params.put(ParamsDefinition.TRAJECTORY_RIGHT_MAX, 9.0);
            params.put(ParamsDefinition.TRAJECTORY_RIGHT_MIN, 0.0);
            params.put(ParamsDefinition.PROXDIST,0.2);
            params.put(ParamsDefinition.MINREFLECTIVITY,40000);
            params.put(ParamsDefinition.TEST_COORDINATES,new Coord3dDouble(831442.9244407626,840041.8709264027,10.386531254276633));
            params.put(ParamsDefinition.TEST_COORDINATES_CRS, 3002326);
            params.put(ParamsDefinition.TRAJECTORY_VERTICAL_DOWN, 1.0);
            params.put(ParamsDefinition.TRAJECTORY_VERTICAL_UP, 3.0);
            params.put(ParamsDefinition.MAXTHICKNESS, 0.15);
            params.put(ParamsDefinition.NEIGHBORHOOD, 1.0);
            params.put(ParamsDefinition.NPTSDEFHIGHREFLECT,20);
            params.put(ParamsDefinition.NULLREFLECTIVITY,0);
            params.put(ParamsDefinition.SHAPE_CELL,0.03);
            params.put(ParamsDefinition.MIN_MATCH,70.);
            params.put(ParamsDefinition.SIGNMINZRANGE,0.3);
            params.put(ParamsDefinition.SIGNMINWIDTH,0.3);
            params.put(ParamsDefinition.SLICEZSIZE, 0.1);
            params.put(ParamsDefinition.TOLERANCEANGLE,20.);
            params.put(ParamsDefinition.ADAPTIVEREFLECTIVITY,false);

            // Automated run with no datasets, driver parameters, output CRS or progress monitor.
            // The returned features are ignored and only the responses are printed.
            td.detectFeatures(DetectorManager.FEATURETYPE_TRAFFIC_SIGN, "automated",null,null,null,params,responses,null);
            for(String s : responses.keySet()){
                System.out.println(" ** response  "+s+" > "+responses.get(s));
            }

            execTime = System.currentTimeMillis() - timer;
            // Elapsed wall time since the timer was set, converted from milliseconds to seconds.
            Message.print(MODULE, " Execution time: " + ((double) execTime / 1000.0) + " sec.");
            Start.exit(0);

        }
        catch( Exception exc){exc.printStackTrace();}

    }

    public static void main(String[] args) throws Exception {

        long timer = 0;
        long execTime;


        try {

            timer = System.currentTimeMillis();
            Arguments _mainArguments = new Arguments( args);
            Start.init(_mainArguments);

            FeatureDetector td = new TrafficSignDetector();

            Map<String, Object> params = new TreeMap<>();
            Map<String, Object> responses = new TreeMap<>();

            String pointcloud = "D:\\DATA\\Slovenska\\Run1\\pointcloud\\point_cloud.opc";
            // The point cloud is opened as a dataset through the client from OrbitClientFactory,
            // so it can be passed in the dataset list.
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet pc = client.openDataSet(pointcloud);

            ArrayList<I_DataSet> dataSets = new ArrayList<>();
            dataSets.add(pc);


            params.put(ParamsDefinition.MINREFLECTIVITY,55000);

            Coord3dDouble corner1 = new Coord3dDouble(247674.9690683251,5405678.075110994,364.79525101184845);
            Coord3dDouble corner2 = new Coord3dDouble(247658.14412194892,5405647.287867417,366.8050140636042);
            Coord3dDouble corner3 = new Coord3dDouble(247669.83524754518,5405641.1130257975,366.3808041252196);
            String targetCRS = "25834";

            params.put(ParamsDefinition.GET_SELECTION,true);
            params.put(ParamsDefinition.TARGET_DIRPATH,"D:\\DEV\\3 traffic signs\\5.2\\slovenska\\result1");

            // Semi-automated run with corner2 as driver parameters and targetCRS as output CRS.
            // Only MINREFLECTIVITY, GET_SELECTION and TARGET_DIRPATH are set; the other parameters
            // are left to Params.
            List<DetectedFeature> detectedFeatures = td.detectFeatures(TrafficSignDetector.FEATURE_TYPE, "semi_automated",dataSets,corner2,targetCRS,params,responses,null);

            // The output file uses the first feature's CRS. A null or empty result throws here,
            // and the exception is caught and printed below, skipping the response listing and
            // Start.exit.
            FileUtils.printFeatures(detectedFeatures,"D:\\DEV\\3 traffic signs\\5.2\\slovenska\\result1\\result.ovf",detectedFeatures.get(0).getObjectCRS(),null);

            for(String s : responses.keySet()){
                System.out.println(" ** response  "+s+" > "+responses.get(s));
            }

            execTime = System.currentTimeMillis() - timer;
            Message.print(MODULE, " Execution time: " + ((double) execTime / 1000.0) + " sec.");
            Start.exit(0);

        }
        catch( Exception exc){exc.printStackTrace();}

    }
}
