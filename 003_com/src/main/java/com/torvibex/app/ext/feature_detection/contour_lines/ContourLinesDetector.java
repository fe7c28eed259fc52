package com.torvibex.app.ext.feature_detection.contour_lines;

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
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * ContourLinesDetector detects contour lines for point cloud dataset.
 */
public class ContourLinesDetector extends StandardDetector implements FeatureDetector {
    public static String MODULE = "ContourLinesDetetor";

    /**
     * feature name
     */
    protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_CONTOUR_LINE;

    /**
     * detection Method
     */
    protected static String DETECTION_METHOD = "automated";

    /**
     * Replaced by a fresh instance at the start of every detectObjects run, so settings from one
     * run never carry into the next.
     */
    protected Params params;

    /**
     * Null until detectObjects has run. Detector reads params, the point cloud, the CRS fields and
     * the monitor through this object.
     */
    private Detector contourDetector;

    public ContourLinesDetector() {
        initParams();
    }

    private void initParams() {
        params = new Params();
    }

    /**
     * Return the name of the detection method.
     *
     * @return detection method name
     */
    public String getName() {
        return Settings.getLanguage("feature_detection.contour_lines.name", "Contour Lines Detector");

    }

    /**
     * Return the name of the feature search.
     *
     * @return feature name
     */
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.contour_lines.feature_name", "Contour Line");
    }

    /**
     * Return the name of the searched features.
     *
     * @return feature name
     */
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.contour_lines.features_name", "Contour Lines");
    }

    /**
     * Return the feature type name.
     *
     * @return feature type
     */
    public String getFeatureType() {
        return FEATURE_TYPE;
    }


    /**
     * Return the detection properties shown in the preference panel.
     *
     * @return the details of the parameters for the preference panel
     */
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // The preference panel gets the measure-function subset of the parameters, not the full
        // list returned by getDetectionPropertyList.
        return this.params.getDetectionPropertyListMeasureFunction();
    }

    /**
     * Get the required property list for this detection method.
     *
     * @return a set of DetectionPropertyDefinition to this method of detection.
     */
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return this.params.getDetectionPropertyList();
    }

    /**
     * No attribute definitions are provided.
     *
     * @param modelType
     * @return null
     */
    public AttributeDefinition[] getAttributeDefinitionList(int modelType) {
        // Callers receive null, not an empty array, and must check for it.
        return null;
    }

    /**
     * Return true if this detector can detect the type of feature
     * provided as a parameter (type {@link #getFeatureType() getFeatureType()}).
     *
     * @param detectionMethod method of detection for which capacity is tested
     * @param featureType
     *
     * @return True if automated detection method is implemented and feature type at parameter is equals at
     * {@link #getFeatureType() getFeatureType()}, else false.
     */
    public boolean canDetectFeatures(String featureType, String detectionMethod) {
        // Both the feature type and the method must match; any other method name is refused even
        // for contour lines.
        if(Strings.equals(featureType, FEATURE_TYPE) && Strings.equals(detectionMethod, DETECTION_METHOD))
            return true;

        return false;
    }

    /**
     * Not supported; features are created by detectObjects.
     *
     * @param dataSets a set of datasets to use for detection
     * @return null
     * @throws Exception
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String dataTypeIn,
                                                     String detectionMethod,
                                                     ArrayList<I_DataSet> dataSets,
                                                     Object geoInput,
                                                     String sourceCRS,
                                                     Map<String, Object> map,
                                                     Map<String, Object> detectionProperties,
                                                     ProgressMonitor progressMonitor) throws Exception {
        // Always null. Contour lines are only produced by detectObjects, which writes them to disk
        // instead of returning features.
        return null;
    }

    /**
     * @param features
     * @return String region coordinate system
     */
    public String getIntermediateResults(ArrayList<DetectedFeature> features, ArrayList<SpatialInformationObject> objects, ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> regions) {
        // Detector.getIntermediateResults leaves the list unchanged, so points comes back as
        // given. The return value is the detector CRS, not a result.
        contourDetector.getIntermediateResults(points);
        return DETECTOR_CRS;
    }

    /**
     * Return true, if results should be displayed in a progress bar.
     *
     * @return true if the detector starts its own progress bar.
     */
    public boolean displayProgressbar() {
        // True because this detector drives its own monitor through updateMonitorTo and
        // startNewIndeterminateTaskMonitor.
        return true;
    }

    /**
     * Returns null as not supported.
     *
     * @param logFile
     * @return
     */
    public ArrayList<AttachmentObject> getAttachments(File logFile){
        return null;
    }

    /**
     * Returns null as not supported.
     *
     * @param features
     * @return
     */
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> features) {
        return null;
    }

    /**
     * The method used for automatic mode detection. Creates contour lines
     * for each point cloud data set and writes them to the target directory.
     *
     * @param featureType     the type of feature to detect. Must be {@link #canDetectFeatures(String, String)}.
     * @param detectionMethod the detection method
     * @param dataSets        the data set corresponding to a terrain or point cloud
     * @param prop            the map of properties that will be used during detection process
     * @param convertParameters not used
     * @param monitor         the progress manager who will keep track of the task givent to the dataSet.
     * @return true, or false if no dataset was given.
     * @throws Exception when a problem occurs during detection.
     */
    @Override
    public boolean detectObjects(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets, Map<String, Object> prop, Map<String, Object> convertParameters, ProgressMonitor monitor) throws Exception {
        // Params is reset before the new properties are applied, so keys missing from prop keep
        // their initial values instead of values from an earlier run.
        initParams();
        // The monitor must be set before Detector runs, because every cancel check and progress
        // update goes through this object.
        setProgressMonitor(monitor);
        this.params.setDetectionParameters(prop);

        //Get source dataSet pc
        if(!DEBUG && (dataSets == null || dataSets.size() == 0l)) {
            Message.print(MODULE, "No dataset found." );
            return false;
        }

        // A new Detector per run, so no per-area state from a previous run remains.
        contourDetector = new Detector(this);

        if(!DEBUG) {
            for (int i = 0; i < dataSets.size(); i++) {
                I_DataSet set = dataSets.get(i);
                String pcPath = set.getDataSetName();
                // Sets the point cloud and CRS fields that createContourLines reads, so it must
                // come first. Each dataset writes into the same target directory.
                setPointCloudAndLocalCRS(pcPath);
                contourDetector.createContourLines();
            }
        } else {
            setPointCloudAndLocalCRS(DEBUG_pointcloud);
            contourDetector.createContourLines();
        }

        // Also reached after a cancel, because Detector returns on cancel instead of throwing. An
        // exception from createContourLines skips this call.
        closePointCloud();

        // True also when the run was cancelled or no contours were written. False only for a
        // missing or empty dataset list.
        return true;
    }

    /**
     * Point cloud has no selection creation ability.
     *
     * @param dataSet
     * @param targetFolder
     * @param bounds
     * @param viewDefinition
     * @param properties
     * @param monitor
     * @return
     * @throws Exception
     */
    public boolean createSelectionFile(I_DataSet dataSet, File targetFolder, SpatialBox bounds, ViewDefinition viewDefinition, Map<String, Object> properties, ProgressMonitor monitor) throws Exception {
        return false;
    }

    /**
     * Point cloud has no clear ground ability.
     *
     * @param dataSetFile
     * @param targetFolder
     * @param viewDefinition
     * @param parameters
     * @param monitor
     * @return
     * @throws Exception
     */
    @Override
    public boolean clearGround(File dataSetFile, File targetFolder, ViewDefinition viewDefinition, Map<String, Object> parameters, ProgressMonitor monitor) throws Exception {
        return false;
    }

    /*
     * *************       Development area     **************************
     */

    /**
     * Debugging mode. If true, some tasks are launched outside of a normal context,
     * which results in a better display and better debugging.
     */
    protected static boolean DEBUG = false;

    /**
     * Point cloud path used in place of the datasets when DEBUG is true.
     */
    protected static String DEBUG_pointcloud = null;

    protected static String DEBUG_target = null;

    /**
     * Run the contour lines creation process.
     * @param testArgs
     */
    public static void main(String[] testArgs) {
        // Must be set before detectObjects so that it accepts a null dataset list.
        DEBUG = true;
        try {
            Arguments arguments = new Arguments(testArgs);
            // Initializes the application environment from the arguments before any detector work.
            Start.init(arguments);

            //###### sample #######
            String pointCloud = "D:\\DEV\\52 contour lines\\1.1\\fr_annot\\sample\\point_cloud.opc";
            DEBUG_pointcloud = "D:\\DEV\\52 contour lines\\1.1\\fr_annot\\sample\\point_cloud.opc";
            String targetPath = "D:\\DEV\\52 contour lines\\1.1\\fr_annot\\sample\\result";

            Map<String, Object> dataParams = new TreeMap<>();
            // This map is passed as the property map (prop), so the target directory reaches
            // Params. The second map goes to the unused convertParameters.
            dataParams.put(Params.TARGET_DIR_PATH, targetPath);

            Map<String, Object> detectParams = new TreeMap<>();
            FeatureDetector detector = new ContourLinesDetector();

            //Let's go - Detect
            detector.detectObjects(null, "automated", null, dataParams, detectParams, null);

            // Exit code 0 on success, 1 after any exception.
            Start.exit(0);
        } catch(Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }
    }
}
