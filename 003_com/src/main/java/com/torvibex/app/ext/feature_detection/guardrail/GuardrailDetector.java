package com.torvibex.app.ext.feature_detection.guardrail;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**Class for processing Guardrail detection.
 *
 */
public class GuardrailDetector extends StandardDetector implements FeatureDetector {

    /**Name of MODULE for use with Message.*/
    public static String MODULE = "GuardrailDetector";

    /**Parameters of the detection process.
     */
    protected Params params = new Params();

    /**
     * The detected guardrails not yet collected.
     */
    private List<Guardrail> guardrails;

    /**
     * Full list of detected features.
     */
    private ArrayList<DetectedFeature> detectedFeatures;

    /**
     * The currently detected feature.
     */
    private Guardrail currentGuardrail;

    /**
     * The imported and 3D trajectory.
     */
    protected Trajectory trajectory;

    /**Set trajectory.
     * @param trajectory Trajectory.
     */
    protected void setTrajectory(Trajectory trajectory){
        this.trajectory = trajectory;
    }

    /**Return the current number of guardrail features.
     * @return Number of detected features.
     */
    protected int countFeatures(){
        if(guardrails == null) return 0;
        return guardrails.size();
    }


    /**Add a new feature to the detected list.
     * If null, don't add.
     * @param guardrail Guardrail feature.
     */
    protected void addGuardrail(Guardrail guardrail){
        if(guardrail.isNull()) return;
        // IDs are 1-based positions in the current batch. guardrails must already exist, which
        // detectFeatures ensures before detection starts. Guardrails whose finish produced no line
        // are dropped above and take no ID.
        guardrail.setFeatureID(guardrails.size() + 1);
        guardrails.add(guardrail);
    }

    /**Change the current feature.
     * @param guardrail Guardrail feature.
     */
    protected void setCurrentGuardrail(Guardrail guardrail){
        currentGuardrail = guardrail;
    }


    /**
     * Collect currently computed features from the guardrails currently in the guardrail list.
     */
    private void collectFeatures() {

        DetectedFeature[] df;
        if(guardrails == null) return;
        // Created lazily on first use. Within one call it accumulates the features of all
        // datasets.
        if(detectedFeatures == null) detectedFeatures = new ArrayList<>();
        for (Guardrail guardrail : guardrails) {
            // Geometry goes from DETECTOR_CRS to POINTCLOUD_CRS here. getFeatures reads
            // coordinateLines directly, so each stored guardrail must have been finished.
            df = guardrail.getFeatures(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature
                    .MODEL_TYPE_DETECTOR);
            detectedFeatures.addAll(Arrays.asList(df));
        }
        //Reset the guardrail list.
        guardrails = new ArrayList<>();
    }

    @Override
    /**
     * Decide if the FeatureDetector can detect these kind of features in those kind of data.
     * @param dataSetClass         Kind of data.
     * @param learningDataSetClass Kind of learning data.
     * @return True if this detector can detect such features.
     */
    public boolean canDetectFeatures(String dataSetClass, String learningDataSetClass) {
        // Only guardrail data with the semi_automated learning class is accepted. Any other
        // combination, including null, returns false.
        if (Strings.equals(dataSetClass, DetectorManager.FEATURETYPE_GUARDRAIL) &&
                Strings.equals("semi_automated", learningDataSetClass)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    /**Launch the detector.
     * @param dataSetClass Type of features.
     * @param learningDataSetClass Type of learning.
     * @param dataSets List of data sets.
     * @param startingPoint Filename or point.
     * @param startingPointCRS CRS of input area source file.
     * @param detectionParameters  Parameter of processing.
     * @param monitor Progress monitor to follow computation.
     * @param extraParameters List of additional parameteres.
     * @return List of detected features.
     */
    public ArrayList<DetectedFeature> detectFeatures(String dataSetClass, String
            learningDataSetClass, ArrayList<I_DataSet> dataSets, Object
            startingPoint, String startingPointCRS, Map<String, Object> detectionParameters,
                                                     Map<String, Object> extraParameters,
                                                     ProgressMonitor monitor)
            throws Exception {
        ArrayList<DetectedFeature> returnFeatures;
        SpatialArea sa;
        SpatialArea detectionArea;
        String filename;

        // This check comes before any state is reset, so a call without datasets leaves
        // guardrails, currentGuardrail and params from the previous run in place. A standalone run
        // from main without datasets searches the point cloud given to main.
        if (dataSets == null ? pointCloudPath == null : dataSets.isEmpty()) {
            Message.print(MODULE, "No dataset received.");
            return null;
        }

        this.guardrails = new ArrayList<>();
        detectedFeatures = null;
        currentGuardrail = null;
        // Reset before applying the new map, so the map is applied over the reset state rather
        // than over the previous run's values.
        this.params.reset();
        this.params.setDetectionParameters(detectionParameters);
        this.setProgressMonitor(monitor);
        sa = null;
        // A startingPoint that is not a SpatialArea throws ClassCastException. That exception is
        // swallowed, so the method prints a message and returns null.
        try {
            sa = (SpatialArea) startingPoint;
        } catch (Exception e) {
        }
        if (sa == null) {
            Message.print(MODULE, "No starting point found.");
            return null;
        }

        int setCount = (dataSets != null) ? dataSets.size() : 1;
        for (int i = 0; i < setCount; i++) {
            filename = (dataSets != null) ? dataSets.get(i).getDataSetName() : pointCloudPath;
            this.setPointCloudAndLocalCRS(filename);
            this.clipToSelection(params._pointCloudSelection);
            // The area is transformed again for every dataset, after that dataset's point cloud
            // and local CRS have been set.
            detectionArea = (SpatialArea) sa.transformCRS(startingPointCRS, DETECTOR_CRS);
            // collectFeatures runs after each dataset and empties guardrails. Features found in
            // one dataset are therefore converted only once, and guardrail IDs restart at 1 for
            // the next dataset.
            Detector.startDetection(detectionArea, extraParameters, this);
            collectFeatures();
        }
        // On cancel, null is returned even if features were already collected, and
        // finishTaskMonitorFinal is not called.
        if (this.monitorCancel()) return null;
        if (detectedFeatures == null) {
            returnFeatures = null;
        } else {
            Message.print(MODULE, "Number of features to return: " + detectedFeatures.size());
            returnFeatures = detectedFeatures;
        }
        this.finishTaskMonitorFinal();
        return returnFeatures;
    }

    @Override
    /**Return an array of attributes corresponding to information we want to
     * attach to the profiles collected.
     * @param spatialType Spatial type.
     * @return Array of attribute definitions.
     */
    public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        // spatialType is ignored, and the list is always empty.
        return Guardrail.getAttributeDefinitionList();
    }

    @Override
    /**
     * Return the nature of the features to detect.
     * @return Name of feature.
     */
    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_GUARDRAIL;
    }

    @Override
    /**
     * Return a list of SpatialObjects that represent intermediate results at the feature level.
     * States that these objects are in DETECTOR_CRS.
     * @param detectedFeatures     list of final features.
     * @param informationObjects   list of information objects.
     * @param points               intermediate points.
     * @param lines                intermediate lines.
     * @param areas                intermediate areas.
     * @return CRS used for return object.
     */
    public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
                                         ArrayList<SpatialInformationObject> informationObjects, ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
        // currentGuardrail is null before detection has set one, and then nothing is added to the
        // lists.
        if (currentGuardrail != null) {
            currentGuardrail.getIntermediateResults(detectedFeatures, informationObjects, points,
                    lines, areas);
        }
        // Anchor points are returned as the guardrail stores them, so callers must read them in
        // DETECTOR_CRS.
        return DETECTOR_CRS;
    }

    @Override
    /**
     * Return the parameter stating whether the progress bar should be displayed.
     * In some algorithms internal views can be launched.
     * States that these objects are in DETECTOR_CRS.
     * @return Flag whether to display the progress bar.
     */
    public boolean displayProgressbar() {
        return false;
    }

    @Override
    /**
     * Return a long name of the Detector.
     * @return Detector name.
     */
    public String getName() {
        return Settings.getLanguage("feature_detection.guardrail.name", "Guardrail Detector");
    }

    @Override
    /**
     * Return a short name of the Feature. Chosen name for the standard Guardrail feature.
     * @return Feature standard name.
     */
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.guardrail.feature_name", "Guardrail");
    }

    @Override
    /**
     * Return the long name of the Feature. Chosen name for the standard Guardrails features.
     * @return Features standard name.
     */
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.guardrail.features_name", "Guardrails");
    }

    /**
     * Return the attachments attached to a feature.
     * @param featureFile       file containing the features.
     * @return list of AttachmentObject.
     */
    public ArrayList<AttachmentObject> getAttachments(File featureFile) {
        return null;
    }

    @Override
    /**
     * Return the attachments attached to a feature.
     * @param features       list of detected features.
     * @return list of AttachmentObject.
     */
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> features) {
        return null;
    }

    /** Main launcher
     * @param args Arguments.
     */
    public static void main(String[] args) throws Exception {
        // Turns on the extra output for command-line runs.
        debug = true;

        try {
            long tid = System.currentTimeMillis();
            Arguments parameters = new Arguments(args);
            Start.init(parameters);
            // Command-line keys are source, usercoordinates and target. The detection parameters
            // are built from the same arguments.
            pointCloudPath = parameters.getValue("source");
            String userCoordinatesPath = parameters.getValue("usercoordinates");
            targetPath = parameters.getValue("target");
            Utils.print(true, " point cloud = " + pointCloudPath);
            Utils.print(true, " target = " + targetPath);
            // 0) INITIALIZATION
            // ---------------------------------
            // a) register as an extension
            DetectorExtension ke = new DetectorExtension();
            ke.register();
            // b) create a detector
            FeatureDetector detector = new GuardrailDetector();
            TreeMap<String, Object> map = Params.getParameters(parameters);
            Coord3dDouble[] testCoordinates = null;
            SpatialArea testArea = null;
            // A failed read leaves the value null and is not reported. The CRS is still looked up
            // from the same path.
            try {
                testCoordinates = FileUtils.getCoordinates3DFromFile
                        (userCoordinatesPath);
            } catch(Exception e){}
            try {
                testArea = (FileUtils.getAreas(MODULE, userCoordinatesPath)).get(0);
            } catch(Exception e){}
            String testCoordinatesCRS = DataSetCRS
                    .getResourceCRS(userCoordinatesPath);

            //TEST
            if(testCoordinates == null)Utils.print(true, " test coordinates == null");
            else Utils.print(true, " test coordinates == " + testCoordinates.length);
            Utils.print(true, " test coordinates crs = " + testCoordinatesCRS);
            if(testArea == null)Utils.print(true, " test area == null");
            else Utils.print(true, " test area != null");

            ArrayList<DetectedFeature> features = null;
            // When both an area and coordinates are read, only the area is used. When neither is
            // read, features stays null, and printFeatures reports that.
            if(testArea != null) {
                features =
                        detector.detectFeatures(DetectorManager.FEATURETYPE_GUARDRAIL,
                                "semi_automated", null, testArea,
                                testCoordinatesCRS, map, null, null);
            } else if(testCoordinates != null) {
                features =
                        detector.detectFeatures(DetectorManager.FEATURETYPE_GUARDRAIL,
                                "semi_automated", null, testCoordinates,
                                testCoordinatesCRS, map, null, null);
            }
            //Print results.
            if(printFeatureResults) ((GuardrailDetector) detector).printFeatures(features);
            Message.print(MODULE, " Execution time: " + (System
                    .currentTimeMillis() - tid) / 1000.0 + " sec.");
            Start.exit(0);
            ke.unregister();
        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }
    }

    /**Whether to display some additional results.
     */
    static boolean debug = false;
    /**Path to the point cloud.
     */
    static String pointCloudPath;
    /**Path to the created results.
     */
    static String targetPath;


    private static boolean printFeatureResults = true;

    /**Print the results of an algorithm part.
     * @param coordinates List of coordinates to print.
     */
    protected void print(List<Coord3dDouble> coordinates){
        Utils.print(true, "[print] print " + coordinates.size() +
                " coordinates");
        // This overload passes targetPath where the other one passes nameEnd.
        Utils.print(this, targetPath, coordinates);
    }
    /**Print the results of an algorithm part.
     * @param coordinates List of coordinates to print.
     * @param nameEnd Name end.
     */
    protected void print(List<Coord3dDouble> coordinates, String nameEnd){
        Utils.print(true, "[print] print " + coordinates.size() +
                " coordinates");
        Utils.print(this, nameEnd, coordinates);
    }

    /**Print the collected detected features.
     *
     * @param features Collected detected features.
     */
    protected void printFeatures(List<DetectedFeature> features){
        Model model;
        // A null list is reported and nothing is written. Null entries are reported, but the whole
        // list is still handed to FileUtils.printFeatures.
        if(features == null) {
            Utils.print(true, " ** features == null");
            return;
        }
        Utils.print(true, " ** features != null");
        for(int i = 0; i < features.size(); i++){
            if(features.get(i) == null){
                Utils.print(true, " ** but feature " +
                        ""+i+" == null");
            }
        }
        model = Guardrail.getModel(DetectionFeature.MODEL_TYPE_DETECTOR);
        FileUtils.printFeatures(features, model, targetPath, POINTCLOUD_CRS, null);
    }

    @Override
    public boolean detectObjects(String s, String s1, ArrayList<I_DataSet> arrayList, Map<String, Object> map, Map<String, Object> map1, ProgressMonitor progressMonitor) throws Exception {
        // Object detection is not offered by this detector, so this always returns false.
        return false;
    }

    @Override
    public boolean createSelectionFile(I_DataSet iDataSet, File file, SpatialBox spatialBox, ViewDefinition viewDefinition, Map<String, Object> map, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File file, File file1, ViewDefinition viewDefinition, Map<String, Object> map, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return this.params.getDetectionPropertyListMeasureFunction();
    }
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return this.params.getDetectionPropertyList();
    }
}
