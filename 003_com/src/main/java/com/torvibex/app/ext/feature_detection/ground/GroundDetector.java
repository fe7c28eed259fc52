package com.torvibex.app.ext.feature_detection.ground;

import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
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
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Only clearGround does work; the detection, attachment and selection entry points return null or
 * false.
 */
public class GroundDetector extends StandardDetector implements FeatureDetector {

    /**
     * Log tag used for every message printed by Detector.
     */
    public static String MODULE = "GroundDetector";
    public static String FEATURETYPE = DetectorManager.FEATURETYPE_GROUND;
    public static String DETECTIONMETHOD = "automated";

    // parameters management, at run time and at design time
    protected Params params = new Params();

    public GroundDetector() {

    }

    /* Mandatory getters methods */

    @Override
    public String getName() {
        return Settings.getLanguage("feature_detection.ground.name", "Ground Detector");
    }

    @Override
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.ground.feature_name", "Ground");
    }

    @Override
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.ground.features_name", "Grounds");
    }

    @Override
    public String getFeatureType() {
        return FEATURETYPE;
    }

    /* Parameters management */

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // The preference panel shows the measure-function property list, not the full list from
        // getDetectionPropertyList.
        return params.getDetectionPropertyListMeasureFunction();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        // Null: this detector defines no attributes for detected features.
        return null;
    }

    /**
     * Answers if this FeatureDetector extension can detect ground
     * @param featureType the kind of feature expected to be detected
     * @param detectionMethod the kind of method expected to be used to detect the features
     * @return true if and only if all the following cases are detected: <br/>
     *               + fature type is {@link DetectorManager#FEATURETYPE_GROUND}. <br/>
     *               + detection method is {@link GroundDetector#DETECTIONMETHOD}. <br/>
     *         false otherwise
     */
    @Override
    public boolean canDetectFeatures(String featureType, String detectionMethod) {
        // Both the feature type and the method must match; either one alone gives false.
        if (Strings.equals(featureType, FEATURETYPE) &&
                Strings.equals(detectionMethod, DETECTIONMETHOD)){
            return true;
        }
        return false;
    }

    /**
     * Not supported by this detector.
     * @return always null
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod, ArrayList<I_DataSet> listDataSet, Object geoClientObject, String sourceCRS, Map<String, Object> properties, Map<String, Object> commonDetectionOptions, ProgressMonitor progressMonitor) throws Exception {
        return null;
    }

    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatureArray, ArrayList<SpatialInformationObject> spatialInformationObjectArray, ArrayList<SpatialPoint> spatialPointArray, ArrayList<SpatialLine> spatialLineArray, ArrayList<SpatialArea> spatialAreaArray) {
        return null;
    }

    @Override
    public boolean displayProgressbar() {
        // The progress bar is enabled because clearGround reports section-by-section progress.
        return true;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachments(File outputFolder) {
        return null;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatureArray) {
        return null;
    }

    @Override
    public boolean detectObjects(String s, String s1, ArrayList<I_DataSet> arrayList, Map<String, Object> map, Map<String, Object> map1, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean createSelectionFile(I_DataSet dataset, File inputDataLasFile, SpatialBox spatialBoxSelection, ViewDefinition viewDefinition, Map<String, Object> map, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }


    // Actions

    /**
     * Based on an existing selection file, separates the ground points from the other points.
     * @return true when the process has finished
     * @throws Exception on processing error
     */
    @Override
    public boolean clearGround(File inputDataLasFile, File selectionFile,
                                      ViewDefinition viewDefinition, Map<String, Object> mapSelectDetectionProperty,
                                      ProgressMonitor progressMonitor) throws Exception {

        // The monitor must be set first, because Detector starts, updates and finishes tasks
        // through this detector.
        setProgressMonitor(progressMonitor);

        // Update parameters
        params.setDetectionParameters(mapSelectDetectionProperty);

        // An absolute path is passed because Detector uses the same string to open readers, look
        // up the CRS and name merged selections.
        String fileName = inputDataLasFile.getAbsolutePath();
        // Detector always returns true, including on cancel.
        return Detector.doClearGround(fileName, selectionFile, this);
    }

    //----------------- MAIN --------------------//

    // This code is done for debug

    /**
     *
     * Useful for debug
     *
     * @param args application input parameters
     * @throws java.lang.Exception about everything
     */
    public static void main(String[] args) throws Exception {
        // Any exception is printed and ends the process with status 1.
        try {
            Start.init(new Arguments(args));

            // main action
            long tic1 = System.currentTimeMillis();

            DetectorExtension detectorExtension = new DetectorExtension();
            // The extension is registered before the detector is created and used.
            detectorExtension.register();

            FeatureDetector detector = new GroundDetector();

            Map<String, Object> parameters = new HashMap<>();

            // Activate Advanced Parameter Options
            parameters.put(ParamsDefinition.ADVANCED_SETTINGS, true); // used to enable selection of classification and parameters
            // Parameters not put here keep the values already held by params.
            parameters.put(ParamsDefinition.DETECT_GROUND_PLANE, true);  // detect the ground plane
            parameters.put(ParamsDefinition.DIVIDE_INTO_SECTIONS, true);

            /* TEST PARAMETERS */
            String fileName = "D:\\DATA\\DCW\\U300_Area9_Test\\pointcloud\\point_cloud.opc";
            File selectionFile = new File("D:\\DEV\\47 clear ground\\1.3\\dcw\\selection_0.ops");

            File fileGeometry = new File(fileName);

            // Runs with no view definition and no progress monitor.
            detector.clearGround(fileGeometry, selectionFile, null, parameters, null);

            System.out.println(" **** Execution time: " + (System.currentTimeMillis() - tic1) / 1000.0);
            Start.exit(0);

        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }
    }
}
