/*
 * Runs a feature detection on a background thread around one point, several points or a search
 * area, then sorts the detections into result fields according to the feature type. A caller
 * builds it with a manager, a feature type, a request name and an optional expected count, then
 * calls one of the start methods. run calls detectFeatures, which gathers the point cloud
 * datasets, merges the request parameters with the caller's extra parameters, calls the detector
 * and fills crs, features, parallel features, central line and pole attachment results. The thread
 * field acts as the busy flag: start sets it, and stop or the end of run clears it. Callers read
 * results through the getters once busy() is false.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class SemiAutomated implements Runnable {
    /**
     * Supplies the viewers, the point cloud datasets and the cancel/stop progress monitor, and
     * receives every detection through addDetectedFeatures.
     */
    private MeasureManager manager;
    private String featureType;
    /**
     * Key under which PropertiesUtils looks up the base request parameters; the three-argument
     * constructor makes it equal to featureType.
     */
    private String requestName;
    /**
     * When non-null, detection fails below this many results and keeps exactly the first
     * expectedCount; when null, the feature type decides how results are grouped.
     */
    private Integer expectedCount;
    /**
     * Created for each detection, drawn only while the worker thread is set, and its timer is
     * stopped by releaseResources.
     */
    private DrawIntermediateResults intermediateResults;
    /**
     * Non-null while a detection is running; busy() and drawIntermediateResults() rely on this.
     */
    private Thread thread;
    /**
     * Set only when start received exactly one point; null otherwise, which makes detectFeatures
     * use positions instead.
     */
    private Coord3dDouble position;
    /** First point(s) to search the feature in it. */
    private Coord3dDouble[] positions;
    /**
     * When non-null, it takes precedence over position and positions.
     */
    private SpatialArea searchArea;
    private String inputCrs;
    /**
     * Never null once a start method has run, because a null input is replaced by an empty map.
     */
    private TreeMap<String, Object> extraParameters;

    //RESULTS
    private String crs;
    private String[] pointCloudFileNames;
    /** The corresponding features detected for the given point(s). */
    private SpatialObject[] features;
    /**
     * Every detection after the first, filled only when cabledetector.detect_parallel_cables is
     * enabled; otherwise an empty array after success.
     */
    private SpatialObject[] parallelFeatures;
    /**
     * Last rail detection flagged as a central line, kept only when central lines are not printed
     * as points.
     */
    private SpatialObject centralLineFeature;
    /**
     * Rail central line detections kept whole when central lines are printed as points; stays null
     * if none were found.
     */
    private ArrayList<DetectedFeature> centralLineAsPoints;
    private ArrayList<DetectedFeature> poleAttachments;
    /** List of response parameter and value (if any). */
    private TreeMap<String, Object> responseValues;
    /** Is there a feature actually detected? (1 or 0, null if the value is not returned) */
    private String featureDetected;

    /**
     * responseValues is created here so that clearResults can clear it without a null check and
     * detectors can write response values into it.
     */
    public SemiAutomated(MeasureManager manager, String featureType, String requestName, Integer count){
        this.manager = manager;
        this.featureType = featureType;
        this.requestName = requestName;
        this.expectedCount = count;
        responseValues = new TreeMap<String, Object>();
    }

    /**
     * Uses the feature type as the request parameter name.
     */
    public SemiAutomated(MeasureManager manager, String featureType, Integer count){
        this(manager, featureType, featureType, count);
    }

    public String getCRS(){
        return crs;
    }

    public String[] getPointCloudFileNames() {
        return pointCloudFileNames;
    }

    public SpatialObject getFeature(){
        // Needs a successful detection that produced at least one feature; otherwise features is
        // null or empty and this throws.
        return features[0];
    }

    public SpatialObject[] getFeatures(){
        return features;
    }

    public SpatialObject[] getParallelFeatures(){
        return parallelFeatures;
    }

    public SpatialObject getCentralLineFeature() {
        return centralLineFeature;
    }

    public ArrayList<DetectedFeature> getCentralLineAsPoints() {
        return centralLineAsPoints;
    }

    public ArrayList<DetectedFeature> getPoleAttachments() {
        return poleAttachments;
    }

    /**
     * Returns null for a parameter the detector did not report.
     */
    public Object getResponseValue(String parameter){
        if(this.responseValues==null){
            return null;
        }
        return this.responseValues.get(parameter);
    }

    /**
     * With add set, only an empty labelled row is added. Otherwise the value is "No" only when the
     * detector reported "0"; a null featureDetected, as before any detection, shows "Yes".
     */
    public void addFeatureDetectedInfoProperty(ArrayList<InfoProperty> properties, boolean add){
        if(add){
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.feature_detected", "Detected")));
        }
        else {
            String value = "Yes";
            if (featureDetected != null && featureDetected.equals("0")) {
                value = "No";
            }
            properties.add(new InfoProperty("featureDetected" ,
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.feature_detected", "Detected"), value, ""));
        }
    }

    public boolean busy(){
        if(thread!=null){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * The worker is not interrupted; dropping the reference makes busy() report idle and stops
     * intermediate drawing at once. run later sees that the field is not its own thread and leaves
     * it alone.
     */
    public void stop(){
        releaseResources();
        thread = null;
        clearResults();
    }

    /** The callers' parameter maps differ in their types: keys are taken as text. */
    private static TreeMap<String, Object> copyParameters(Map<?, ?> parameters) {
        // A null map gives null, which both start methods replace with an empty map.
        if (parameters == null) {
            return null;
        }
        TreeMap<String, Object> copy = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> entry : parameters.entrySet()) {
            // Keys become their String.valueOf text, so an Integer key 5 becomes "5"; two keys
            // with the same text collapse into one, and the last one iterated wins.
            copy.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return copy;
    }

    /**
     * firstPoints must not be null. One point selects single-position search; any other length,
     * including zero, fills positions, and an empty array is passed to the detector as it is.
     */
    public void start(OPoint3D[] firstPoints, String inputCrs, Map<?, ?> extraParameters){
        clearResults();
        // clearResults does not reset featureDetected, so each start clears it separately before a
        // new detection.
        featureDetected = null;
        if(firstPoints.length==1) {
            this.position = firstPoints[0].getCoordinate();
            this.positions = null;
        }
        else{
            this.position = null;
            this.positions = new Coord3dDouble[firstPoints.length];
            for(int i=0; i<positions.length; i++){
                positions[i] = firstPoints[i].getCoordinate();
            }
        }
        this.searchArea = null;
        this.inputCrs = inputCrs;
        this.extraParameters = copyParameters(extraParameters);
        if(this.extraParameters==null){
            this.extraParameters = new TreeMap<String, Object>();
        }
        // The worker runs run() on this object, so the results it writes are read back through
        // this instance's getters.
        thread = new Thread(this, "SemiAutomatedMeasure");
        thread.start();
    }

    /**
     * Area search: position and positions are nulled so that detectFeatures takes the searchArea
     * branch.
     */
    public void start(SpatialArea searchArea, String inputCrs, Map<?, ?> extraParameters){
        clearResults();
        featureDetected = null;
        this.position = null;
        this.positions = null;
        this.searchArea = searchArea;
        this.inputCrs = inputCrs;
        this.extraParameters = copyParameters(extraParameters);
        if(this.extraParameters==null){
            this.extraParameters = new TreeMap<String, Object>();
        }
        thread = new Thread(this, "SemiAutomatedMeasure");
        thread.start();
    }

    public void clearResults(){
        crs = null;
        pointCloudFileNames = null;
        features = null;
        parallelFeatures = null;
        centralLineFeature = null;
        centralLineAsPoints = null;
        poleAttachments = null;
        responseValues.clear();
    }

    /**
     * Stops the intermediate drawing timer and hides the cancel/stop option, but only when the
     * manager has a progress monitor; it is safe to call repeatedly.
     */
    private void releaseResources(){
        if(intermediateResults!=null){
            intermediateResults.stopTimer();
            intermediateResults = null;
        }

        if(manager.getCancelStopProgressMonitor() != null){
            manager.setCancelStopOption(false, false);
        }
    }

    /**
     * Returns true while a detection runs even before intermediate results exist, so the caller
     * knows drawing is in progress.
     */
    public boolean drawIntermediateResults(Graphics2D g2d, ViewProjection viewProjection){
        if(thread!=null){
            if(intermediateResults!=null){
                intermediateResults.draw(g2d, viewProjection);
            }
            return true;
        }
        return false;
    }

    /**
     * Launch automatic detection of one or several features.
     * if the searchArea is not null : we search in it
     * otherwise if the position is null : we search around the positions
     * otherwise we search around the position.
     * @return <code>true</code> if a feature has been correctly detected, <code>false</code> otherwise.
     */
    private boolean detectFeatures(){
        try {
            // Clears any timer or cancel option left from an earlier detection before new ones are
            // created.
            releaseResources();
            //add selected datasets
            MapViewer viewer = manager.getLastViewer();
            Component component = null;
            // Without a last viewer the component stays null and is passed as null to
            // getPointCloudDataSets.
            if(viewer!=null){
                component = viewer.getViewComponent().getComponent();
            }
            ArrayList dataSets = manager.getPointCloudDataSets(component);
            // With no dataset the method fails before any detector is looked up, and
            // pointCloudFileNames stays null.
            if(dataSets.size()==0){
                Message.print("SemiAutomated", "No point cloud dataset found");
                return false;
            }
            Message.print("SemiAutomated", "Number of point cloud datasets : "+dataSets.size());
            pointCloudFileNames = new String[dataSets.size()];
            for(int i=0; i<pointCloudFileNames.length; i++){
                pointCloudFileNames[i] = ((I_DataSet) dataSets.get(i)).getDataSetName();
            }

            // The detector is chosen by feature type in "semi_automated" mode; none found means
            // failure without a message.
            FeatureDetector featureDetector = DetectorManager.getFeatureDetector(featureType, "semi_automated");
            if(featureDetector==null){
                return false;
            }
            //display cancel/stop options?
            if(manager.getCancelStopProgressMonitor() != null){
                manager.setCancelStopOption(true, featureDetector.displayProgressbar());
            }
            intermediateResults = new DrawIntermediateResults(manager.getViewers(), featureDetector);
            Message.print("SemiAutomated", "Find request parameters with name : "+requestName);
            TreeMap<String, Object> parameters = PropertiesUtils.getRequestParameters(requestName);
            //add extra parameters
            Message.print("SemiAutomated", "Add "+extraParameters.size()+" extra request parameter(s).");
            // Extra parameters never override request parameters. For example, request "a"=1 with
            // extra "a"=2 keeps 1. A request key mapped to null counts as absent and is replaced.
            for(String parameter : extraParameters.keySet()){
                if(parameters.get(parameter)!=null){
                    Message.print("SemiAutomated", "  - "+parameter+" --> this extra parameter is already in the list!");
                }
                else {
                    Object value = extraParameters.get(parameter);
                    Message.print("SemiAutomated", "  - "+parameter + " --> " + value);
                    parameters.put(parameter, value);
                }
            }
            // The selection file name is passed only when limiting is enabled and a file exists;
            // otherwise only a warning is logged.
            if(manager.getLimitToPointCloudSelection()){
                Message.print("SemiAutomated", "We can limit measurements to point cloud selection");
                String selectionName = manager.getPointCloudSelectionFile();
                if(selectionName==null){
                    Message.printWarning("SemiAutomated", "No point cloud selection available!");
                }
                else {
                    Message.print("SemiAutomated", "Limit point cloud selection with file : " + selectionName);
                    parameters.put("detector.point_cloud_selection", selectionName);
                }
            }

            PropertiesUtils.printParameters(parameters);
            Message.print("SemiAutomated", "- START DETECT FEATURES -");
            Message.print("SemiAutomated", "SEARCH AREA  : "+searchArea);
            Message.print("SemiAutomated", "POSITION  : "+position);
            if(positions!=null){
                Message.print("SemiAutomated", "POSITIONS  : " + positions.length);
                for(int i=0; i<positions.length; i++){
                    Message.print("SemiAutomated", (i+1) + ") : " + positions[i]);
                }
            }
            Message.print("SemiAutomated", "CRS : "+inputCrs);

            //detect features
            ArrayList<DetectedFeature> detections;
            // The order of these checks gives searchArea precedence, then several positions, then
            // the single position.
            if(searchArea!=null){
                detections = featureDetector.detectFeatures(featureType, "semi_automated",
                        dataSets, searchArea, inputCrs, parameters, responseValues, manager.getCancelStopProgressMonitor());
            }
            else if(position==null){
                detections = featureDetector.detectFeatures(featureType, "semi_automated",
                        dataSets, positions, inputCrs, parameters, responseValues, manager.getCancelStopProgressMonitor());
            }
            else {
                detections = featureDetector.detectFeatures(featureType, "semi_automated",
                        dataSets, position, inputCrs, parameters, responseValues, manager.getCancelStopProgressMonitor());
            }
            if(detections==null || detections.size()==0){
                Message.print("SemiAutomated", "No features found");
                releaseResources();
                return false;
            }
            Message.print("SemiAutomated", "- Detected features : "+detections.size());
            //check for "is feature detected" and return?
            DetectedFeature detection = detections.get(0);
            // Only the first detection is checked for the feature-detected attribute.
            String featureDetectedAttribute = DetectionAttributes.getFD(FeatureAttributes.FEATURE_DETECTED);
            featureDetected = DetectionAttributes.getDetectorAttributeValue(detection.getModel(), detection.getObject(), featureDetectedAttribute);
            if(featureDetected==null){
                // who doesn't return 1 or 0 is considered as having detected a feature
                featureDetected = "1";
            }
            Message.print("SemiAutomated", FeatureAttributes.FEATURE_DETECTED +" = "+featureDetected);
            //add all detected features
            manager.addDetectedFeatures(featureType, detections, null);
            //check the number of results
            Message.print("SemiAutomated", "Number of features to return : "+expectedCount);
            // For example, expectedCount 2 with 1 detection fails; with 3 detections the first two
            // become features and the third is dropped.
            if(expectedCount!=null && detections.size()<expectedCount){
                Message.print("SemiAutomated", "Wrong number of return");
                releaseResources();
                return false;
            }
            if(expectedCount!=null){
                this.features = new SpatialObject[expectedCount];
                for(int i=0; i<features.length; i++){
                    DetectedFeature feature = detections.get(i);
                    if(i==0){
                        crs = feature.getObjectCRS();
                    }
                    SpatialInformationObject object = feature.getObject();
                    SpatialObject spatialObject = object.getSpatialObject();
                    this.features[i] = spatialObject;
                }
            }
            else if(featureType.equals(DetectorManager.FEATURETYPE_RAIL)){
                //check the is_central_line
                boolean printAsPoint = ParametersUtils.checkPrintCentralLineAsPoints();
                Message.print("SemiAutomated", "Central Line as points : "+printAsPoint);
                ArrayList<SpatialObject> allFeatures = new ArrayList<SpatialObject>();
                for(int i=0; i<detections.size(); i++){
                    DetectedFeature feature = detections.get(i);
                    if(i==0){
                        crs = feature.getObjectCRS();
                    }
                    SpatialInformationObject object = feature.getObject();
                    SpatialObject spatialObject = object.getSpatialObject();
                    TreeMap<String, Object> properties = feature.getProperties();
                    //is_central_line?
                    boolean isCentralLine = (Boolean)properties.get("raildetector.is_central_line");
                    Message.print("SemiAutomated", "Is Central Line : "+isCentralLine);
                    //when print as point is enabled, the central line features are kept as points
                    if(!isCentralLine){
                        allFeatures.add(spatialObject);
                    }
                    else if(!printAsPoint){
                        // Each central line overwrites the one before, so only the last one found
                        // is kept.
                        centralLineFeature = spatialObject;
                    }
                    else{
                        if(centralLineAsPoints==null){
                            centralLineAsPoints = new ArrayList<DetectedFeature>();
                        }
                        centralLineAsPoints.add(feature);
                    }
                }
                this.features = allFeatures.toArray(new SpatialObject[0]);
            }
            else if(featureType.equals(DetectorManager.FEATURETYPE_ROAD_MARK)){
                // Every detected path is merged into one path that uses the first path's
                // coordinate model and becomes a single line feature.
                SPath path = null;
                //add all results in one path
                for(int i=0; i<detections.size(); i++){
                    DetectedFeature feature = detections.get(i);
                    if(i==0){
                        crs = feature.getObjectCRS();
                    }
                    SpatialInformationObject object = feature.getObject();
                    SpatialObject spatialObject = object.getSpatialObject();
                    SPath spath = spatialObject.getPath();
                    if(path==null){
                        path = new SPath(spath.getCoordinateModel());
                    }
                    path.addParts(spath);
                }

                SpatialLine spatialLine = new SpatialLine(path);
                this.features = new SpatialObject[]{spatialLine};
            }
            else if(featureType.equals(DetectorManager.FEATURETYPE_POLE_ATTACHMENT)){
                ArrayList<SpatialObject> allFeatures = new ArrayList<SpatialObject>();
                ArrayList<DetectedFeature> attachments = new ArrayList<DetectedFeature>();
                for(int i=0; i<detections.size(); i++){
                    DetectedFeature feature = detections.get(i);
                    //feature is an attachment?
                    if(DetectionManager.isAttachment(feature)){
                        attachments.add(feature);
                    }
                    else {
                        if (crs == null) {
                            crs = feature.getObjectCRS();
                        }
                        SpatialInformationObject object = feature.getObject();
                        SpatialObject spatialObject = object.getSpatialObject();
                        allFeatures.add(spatialObject);
                    }
                }
                this.features = allFeatures.toArray(new SpatialObject[0]);
                this.poleAttachments = attachments;
            }
            else {
                // Any other feature type keeps every detection, in order, as a feature.
                ArrayList<SpatialObject> allFeatures = new ArrayList<SpatialObject>();
                for(int i=0; i<detections.size(); i++){
                    DetectedFeature feature = detections.get(i);
                    if (i == 0) {
                        crs = feature.getObjectCRS();
                    }
                    SpatialInformationObject object = feature.getObject();
                    SpatialObject spatialObject = object.getSpatialObject();
                    allFeatures.add(spatialObject);
                }
                this.features = allFeatures.toArray(new SpatialObject[0]);
            }

            // The flag is read from the caller's extra parameters as text, so a missing key
            // reaches getBoolean as "null" with false as the default.
            boolean detect_parallel_cables = Numbers.getBoolean(""+extraParameters.get("cabledetector.detect_parallel_cables"), false);
            if(detect_parallel_cables){
                // The parallel features are every detection but the first, counted over all
                // detections, not the grouped features. For example, 3 detections give 2 parallel
                // features.
                parallelFeatures = new SpatialObject[detections.size()-1];
                for(int i=1; i<detections.size(); i++){
                    DetectedFeature feature = detections.get(i);
                    SpatialInformationObject object = feature.getObject();
                    SpatialObject spatialObject = object.getSpatialObject();
                    parallelFeatures[i-1] = spatialObject;
                }
                Message.print("SemiAutomated", "Number of parallel features : "+parallelFeatures.length);
            }
            else {
                parallelFeatures = new SpatialObject[0];
            }

            releaseResources();
            return true;
        } catch(Exception e){
            Message.printError("SemiAutomated", e,"Error while detect features");
            releaseResources();
            return false;
        }
    }

    @Override
    public void run() {
        // Runs on the worker thread started by start; success decides whether viewer measurements
        // are cleared.
        boolean success = detectFeatures();
        Message.print("SemiAutomated", "-Found? "+success);
        // On failure the interactive display is removed and the cancel/stop option is hidden even
        // without a progress monitor, unlike releaseResources.
        if(!success){
            //remove interactive display?
            manager.clearViewerMeasurements();
            //release cancel/stop options
            manager.setCancelStopOption(false, false);
        }
        // The thread reference, when it is still this worker's, is cleared before repainting, so
        // busy() and drawIntermediateResults() already report idle during that repaint.
        if(thread == Thread.currentThread()){
            thread = null;
        }
        // Repaints after the busy flag is cleared so viewers stop drawing intermediate results.
        manager.repaintAllViewers(false, true);

        //check the parameter return for limit point cloud selection
        Object parameterValue = getResponseValue("limit_point_cloud_selection");
        Message.print("SemiAutomated", "Response parameter 'limit_point_cloud_selection' : "+parameterValue);
        // Only a Boolean true shows the warning; any other type or false is only logged.
        if(parameterValue!=null && parameterValue instanceof Boolean){
            Boolean limitToPointCloudSelection = (Boolean)parameterValue;
            if(limitToPointCloudSelection){
                String title = Settings.getLanguage("core_uif.measure.function.measurement.title", "Measure");
                String pointCloudSelectionWarning1 = Settings.getLanguage("core_uif.measure.function.measurement.message1",
                        "Unable to create a viewer measurement.");
                String pointCloudSelectionWarning4 = Settings.getLanguage("core_uif.measure.function.measurement.message4",
                        "Limit to point cloud selection is enabled.");
                // The dialog has no parent component and joins the two localized messages on
                // separate lines.
                MessageDialog.showWarningDialog(null, pointCloudSelectionWarning1+"\n"+pointCloudSelectionWarning4, title);
            }
        }
    }
}
