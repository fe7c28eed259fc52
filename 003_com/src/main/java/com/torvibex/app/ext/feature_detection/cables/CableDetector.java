package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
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
 * This is the class responsible for detecting cables. It implements the 
 * FeatureDetector interface, defining all of the necessary methods required to
 * run as a feature detection extension on Orbit. 
 *
 */
public final class CableDetector extends StandardDetector implements FeatureDetector {

    /* CLASS ELEMENTS */

    protected final static String MODULE = "DetectorCables";
    public final static AttributeDefinition ATTRIBUTE_QUALITY = new AttributeDefinition("Quality",
            null, 7, null);

    /* CLASS VARIABLES */
    protected List<Cable> detectedCables;
    private List<SpatialLine> intermediaryLines;

    protected Params params;
    private ArrayList<DetectedFeature> features;

    private Detector detector;

    public boolean print_lines = true;


    /* INTERFACE METHODS */
    public CableDetector() {
        this.params = new Params();
    }

    
    /**
     * Restarts all of the parameters in order to start a new detection process.
     * This function should be called when starting a new detection to ensure
     * everything is set up properly.
     */
    protected final void reset() {
        // Replaces params with defaults, so detection parameters must be applied after every
        // reset() call, never before.
        this.detectedCables = new ArrayList<>();
        this.intermediaryLines = new ArrayList<>();
        this.features = new ArrayList<>();
        this.params = new Params();
    }

    
    /**
     * Returns the reference system in which the detector works with.
     * @return the CRS name 
     */
    protected final String getDetectorCRS() {
        return DETECTOR_CRS;
    }

    
    /**
     * Adds a final cable to list of cables, giving it the next feature id.
     * @param c is the cable to add to the list of Cables
     */
    public final void addFinalCable(Cable c){
        if(detectedCables == null)
            detectedCables = new ArrayList<>();
        // Feature IDs are 1-based in insertion order: the third cable added gets ID 3.
        // saveDetectedFeatures() empties the list afterwards, so IDs restart at 1 for each
        // dataset.
        c.setFeatureID(detectedCables.size() + 1);
        detectedCables.add(c);
    }
    
    
    /**
     * Converts a temporary cable into a presumed cable and places it in the list 
     * of intermediary cables, in case the user wishes to play with them or display
     * them. 
     * 
     * @param ppc represents the temporary cable which will be converted and added
     * to the list of intermediary cables
     */
    protected final void addCableToIntermediary(PPCable ppc) {
        List<CloudPoint> pts;
        // Null or empty point lists add nothing. Otherwise each point becomes one vertex, in list
        // order. intermediaryLines exists only after reset(), so reset() must run first.
        if ((pts = ppc.getPoints()) != null && !pts.isEmpty()) {
            Coordinate[] coords;
            coords = new Coordinate[pts.size()];
            for (int i = 0; i < pts.size(); i++)
                coords[i] = pts.get(i).getCoordinate().copy();
            intermediaryLines.add(new SpatialLine(SPath.fromPart(
                    SPart.fromCoordinates(coords, false))));
        }
    }

    
    /**
     * Intermediary cables are not removed; this does nothing.
     * @param ppc represents the temporary cable.
     */
    protected final void removeCableFromIntermediary(PPCable ppc) {
    }

    
    /**
     * Returns all any lidar points found inside a rectangle defined by its bounds.
     * @param bounds the geographical bounds in which we are looking for lidar points
     * @return the list of lidar points contained by the bounds
     */
    public final List<CloudPoint> getPoints(SpatialBounds bounds){
        return PointCloudUtils.getCloudPointsBounds3D(pointCloud, POINTCLOUD_CRS, DETECTOR_CRS, 
                bounds, 0.0, params.classificationInclude, params.classificationExclude);
    }
    
    
    /**
     * Returns a list of all features extracted during the detection process.
     * @return the list of features as DetectedFeatures
     */
    public final ArrayList<DetectedFeature> getFeatures() {
        // Never returns null. Before any detection this is a fresh empty list; afterwards it is
        // the live list that later datasets keep appending to.
        if (features == null) {
            return new ArrayList<>();
        }
        Message.print("DetectorCables", "Number of features to return: " + features.size());
        return features;
    }

    
    /**
     * This function converts all of the final detected cables into features and saves
     * the attribute information linked  to the cables. It also creates the LIDAR
     * points selection if the user so requested it.
     */
    protected final void saveDetectedFeatures() {
        boolean createSelectionFile, createPointCloudFile;
        String targetFile, method;
        double densityRadius;

        // Settings are read before the early return, so a call with no cables still reads params.
        createSelectionFile = params._getSelection;
        createPointCloudFile = params._getPointCloud;
        targetFile = params._targetSelection;
        densityRadius = params._maxDistancePoints;
        method = params._pointCloudSelection;
        
        // With no cables, no features are added and no selection or point cloud file is written.
        if (detectedCables == null || detectedCables.isEmpty()) return;

        if (features == null) {
            features = new ArrayList<>();
        }

        // Features accumulate across datasets within one detectFeatures call. Only reset() empties
        // this list.
        for (int i = 0; i < detectedCables.size(); i++) {
            Cable c = detectedCables.get(i);
            features.add(c.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR));
        }

        // A point cloud file is derived from the selection file, so the selection file is written
        // even when only the point cloud was requested.
        if(createSelectionFile || createPointCloudFile){
            if (targetFile != null) {
                CableClassifier obj = new CableClassifier(detectedCables, densityRadius, method, DETECTOR_CRS, 
                        POINTCLOUD_CRS);
                try {
                    // Failures are printed and swallowed. The classifier is still closed below,
                    // and the point cloud step runs only if the file exists.
                    OPCFile.createSelectionFile(pointCloud.getFileName(), targetFile, obj.getAttribute(), obj, this.getProgressMonitor());
                } catch(Exception e){
                    e.printStackTrace();
                }
                obj.closePointCloudSelectionFormula();
                obj.close();
                if (createPointCloudFile) {
                    //save the points to a file
                    File f = new File(targetFile);
                    if (f.exists()) {
                        // The extension after the last '.' is replaced, so "cables.ops" becomes
                        // "cables.opc". The target path must contain a '.'.
                        String opcFilename = targetFile.substring(0, targetFile.lastIndexOf(".")) + ".opc";
                        try {
                            FileUtils.createOPCfromOPS(pointCloud.getFileName(), targetFile, opcFilename, null, this.getProgressMonitor());
                        } catch (Exception ex) {
                        }
                        // The selection file was only an intermediate step here, so it is removed.
                        if(!createSelectionFile){
                            FileUtils.deleteFile(targetFile);
                        }
                    }            
                }
            }
        }

        // Clears the saved cables so the next dataset in the loop does not convert them a second
        // time.
        detectedCables = new ArrayList<>();
    }

    
    public final boolean canDetectFeatures(String featureType, String source) {
        // Only cables with the "semi_automated" source are accepted. A null featureType throws; a
        // null source just returns false.
        if (featureType.equals(DetectorManager.FEATURETYPE_CABLE) && "semi_automated".equals(source)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionType,
            ArrayList<I_DataSet> dataSets, Object position, String originCRS, Map<String, Object> parameters, 
            Map<String, Object> attributes, ProgressMonitor progressMonitor) throws Exception {
        
        String dataSetName;
        Coord3dDouble inputPoint;

        /*  STEP 0: Reinitialize the parameters. Must be done everytime a call to 
         * the feature detector is made.
         */
        this.reset();
        // Set after reset() so the monitor belongs to this run.
        this.setProgressMonitor(progressMonitor);

        //verify if dataset is available
        if (dataSets == null || dataSets.size() == 0) {
            Message.print("DetectorCables", "No dataset found.");
            return null;
        }

        //verify the detection method
        if (!detectionType.equals("semi_automated")) {
            Message.print("DetectorCables", "Incorrect detection method.");
            return null;
        }
        //get inputPoint
        try {            
            // A position of the wrong type fails the cast and returns null. A null position passes
            // the cast and is caught by the null check below.
            inputPoint = (Coord3dDouble) position;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (inputPoint == null) {
            Message.print("DetectorCables", "No starting point found.");
            return null;
        }

        //check dataset are correspond to point
        params.setDetectionParameters(parameters);
        for (int i = 0; i < dataSets.size(); i++) {
            dataSetName = dataSets.get(i).getDataSetName();

            String dataSetCRS = DataSetCRS.getResourceCRS(dataSetName);
            SpatialBounds dataSetBounds = dataSets.get(i).getBounds();

            // The input point is converted into each dataset's own CRS for a 3D containment test,
            // so a point at the wrong elevation skips the dataset. Every dataset that contains the
            // point is processed.
            if (dataSetBounds.contains3D(CRSTransform.transformCoordinate(inputPoint, originCRS, dataSetCRS))) {
                // Order matters: the point cloud and CRS fields set here are used by the clipping,
                // the detection and the saving steps that follow.
                setPointCloudAndLocalCRS(dataSetName);
                clipToSelection(params._pointCloudSelection);
                findFeatures2(dataSetName, originCRS, inputPoint, attributes);
                saveDetectedFeatures();
            }
        }

        /*  STEP 6: Return the list of features detected, unless the task was
         * cancelled.
         */
        if (monitorCancel()) {
            return null;
        }
        ArrayList<DetectedFeature> result = getFeatures();

        finishTaskMonitorFinal();
        return result;

    }

    
    /**
     * Performs an internal search for features within a dataset. Sets up and
     * calls the functions necessary to perform the feature extraction process.
     * 
     * @param dataSet identifies the current dataset the detector is working on
     * @param originCRS defines the coordinate reference system in which the inputPoint is defined
     * @param inputPoint is the point from which to start the feature detection.
     * @param attributes are passed on to the detector
     */
    private void findFeatures2(String dataSet, String originCRS, Coord3dDouble inputPoint, Map<String, Object> attributes) {
        Message.print("DetectorCables", "Finding features");
        Message.print("DetectorCables", "Opening pointcloud '" + dataSet + "'");

        /*  STEP 2: Transform the coordinate so it is in the correct coordinate system. */
        Coord3dDouble transformedPoint = CRSTransform.transformCoordinate(inputPoint, originCRS, DETECTOR_CRS);

        /*  STEP 5.1: Run the detector. It is now ready to iterate through all of its stages. */
        this.detector = new Detector(this);
        // Detection errors are printed only. Cables found before the error are still saved by the
        // caller.
        try {
            detector.startDetection(transformedPoint, attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (monitorCancel()) return;
        
        if (this.features != null) {
            Message.print("DetectorCables", "Number of cables detected: " + detectedCables.size());
        } else {
            Message.print("DetectorCables", "No cables detected.");
        }
        
    }

    
    public final ArrayList<AttachmentObject> getAttachments(File resFile) {
        return null;
    }

    
    public final ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> features) {
        return null;
    }

    
    public final AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        return Cable.getAttributeDefinitionList();
    }

    
    @Override
    public final boolean detectObjects(String objectType, String source, ArrayList<I_DataSet> dataSets,
            Map<String, Object> parameters, Map<String, Object> attributes,
            ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    
    public final boolean createSelectionFile(I_DataSet dataSet, File targetFile, SpatialBox selection, 
            ViewDefinition renderSettings, Map<String, Object> parameters, 
            ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    
    @Override
    public final boolean clearGround(File input, File output, ViewDefinition renderSettings, 
            Map<String, Object> parameters, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    
    public final boolean displayProgressbar() {
        return false;
    }

    
    public final String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
                ArrayList<SpatialInformationObject> detectedObjects,
                ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines,
                ArrayList<SpatialArea> areas) {
        try {
            // Before any detection the detector or intermediaryLines may be null. The exception is
            // swallowed and that list is left unchanged. The returned CRS tells the caller which
            // system the geometry uses.
            points.addAll(this.detector.getIntermediaryPoints());
        } catch (Exception ex) {

        }
        try {
            lines.addAll(this.intermediaryLines);
        } catch (Exception ex) {

        }
        return DETECTOR_CRS;
    }
    
    /* INTERFACE METHODS TO GET STRINGS */
    public final String getName() {
        return Settings.getLanguage("feature_detection.cable.name", "Cable Detector");
    }

    public final String getFeatureName() {
        return Settings.getLanguage("feature_detection.cable.feature_name", "Cable");
    }
    
    public final String getFeaturesName() {
        return Settings.getLanguage("feature_detection.cable.features_name", "Cables");
    }
    
    public final String getFeatureType() {
        return DetectorManager.FEATURETYPE_CABLE;
    }


    /* MAIN FUNCTION used for testing */
    public static void main(final String[] args) {

        try {
            // Arguments must be first thing defined to init the Trace.
            Arguments arguments = new Arguments(args);

            // Give the closing actions to be done by the Start method.
            Start.init(arguments);

            Coord3dDouble inputPoint = new Coord3dDouble(1235216.5998457572, 2009580.2936536937, 506.99693034403026);
            // Define the code for the SRID ...
            String crs = "32642";

            // Create the detector and get ready to work on features.
            Map<String, Object> detectionParameters = new TreeMap<>();
            detectionParameters.put(ParamsDefinition.MAXDISTPTSCABLE, 1.0);
            detectionParameters.put(ParamsDefinition.MAXPERCENTNOISE, 50.0);
            detectionParameters.put(ParamsDefinition.SEGMENT_LENGTH, 5.0);
            detectionParameters.put(ParamsDefinition.CLUSTER_DIST, 1.0);
            detectionParameters.put(ParamsDefinition.CLUSTER_PTS_MIN, 3);

            // FEATURE DETECTOR
            FeatureDetector f = new CableDetector();
            // dataSets is null here, so detectFeatures prints "No dataset found." and returns
            // null.
            f.detectFeatures(DetectorManager.FEATURETYPE_CABLE, "semi_automated", null, 
                    inputPoint, crs, detectionParameters, null, null);

            // Close Orbit exposer.
            Start.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            // Fail Orbit exposer, it will break everything and close everything.
            Start.exit(1);
        }
    }



    /* STATIC FUNCTIONS used to print the final detection model */
    /**
     * Saves the features of a model to a file and sets the file's CRS.
     *
     * @param model The model generated during the geometry extraction process.
     * @param path The file to save the model to.
     * @param crs The CRS to set on the file.
     */
    protected static void printFeatures(Model model, String path,
            String crs) throws Exception {
        System.out.println("  MODEL SIZE = " + model.getObjectCount());

        // Create the expected memory class to store the model (linked to one file).
        MemoryDataSet mds = new MemoryDataSet(new DataSetDescription(path), DataSetPermissions.FULL_EDITING,
                new Model[]{model}, null);
        // Trigger the saving in the file.
        mds.saveFile(path, false, false);
        // Change the crs in the file.
        DataSetCRS.setResourceCRS(path, crs);
        // Close the file to be sure everything is closed correctly.
        mds.close();
    }

    protected static void debug(String msg){
        Message.print("DEGUB", msg);
    }
    
    /* NEW METHODS */
    public final List<Cable> detectCables(final PointCloudReaderMR pointCloud, final String POINTCLOUD_CRS, 
        final List<Coord3dDouble> aperture, final String DETECTOR_CRS, final Map<String, Object> parameters, 
        Map<String, Object> attributes, ProgressMonitor progressMonitor){
        /*  STEP 0: Reinitializing the parameters. Must be done everytime a call to 
         * the feature detector is made.
         */
        this.reset();
        // The fields are set directly, so the caller chooses the point cloud and both CRS values
        // instead of deriving them from a dataset name.
        this.pointCloud = pointCloud;
        this.POINTCLOUD_CRS = POINTCLOUD_CRS;
        this.DETECTOR_CRS = DETECTOR_CRS;
        this.setProgressMonitor(progressMonitor);

        //check dataset are correspond to point
        params.setDetectionParameters(parameters);
        
        clipToSelection(params._pointCloudSelection);
        detector = new Detector(this);
        List<Cable> cables = new ArrayList<>();
        // One detection per aperture point. A failed point is skipped, so the list can be shorter
        // than aperture. The loop breaks on stop or cancel, but null is returned only when
        // cancelled; otherwise the partial list is returned.
        for(Coord3dDouble inputPoint : aperture){
            if (monitorStopOrCancel()) break;
            try {
                cables.add(detector.detectCable(inputPoint, null, true, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (monitorCancel()) {
            return null;
        }

        return cables;
    }
    
    /**
     * Must be called before detectCable(Coord3dDouble). It applies the same setup as detectCables
     * without running a detection.
     */
    public final void prepare(final PointCloudReaderMR pointCloud, final String POINTCLOUD_CRS, 
        final String DETECTOR_CRS, final Map<String, Object> parameters, ProgressMonitor progressMonitor){
        this.reset();
        this.pointCloud = pointCloud;
        this.POINTCLOUD_CRS = POINTCLOUD_CRS;
        this.DETECTOR_CRS = DETECTOR_CRS;
        this.setProgressMonitor(progressMonitor);
        //check dataset are correspond to point
        params.setDetectionParameters(parameters);     
        clipToSelection(params._pointCloudSelection);
        detector = new Detector(this);
    }
    
    public final Cable detectCable(final Coord3dDouble inputPoint){
        try {
            // Errors return null, including a call made before prepare(), when detector is still
            // null.
            return detector.detectCable(inputPoint, null, true, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }        
    }

    
    public final DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return params.getDetectionPropertyListMeasureFunction();
    }

    
    public final DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }
    
    
    public final double getParameterDistancePtsToCableMax(){
        // The same value is used as the density radius when building the point selection in
        // saveDetectedFeatures().
        return params._maxDistancePoints;
    }

}
