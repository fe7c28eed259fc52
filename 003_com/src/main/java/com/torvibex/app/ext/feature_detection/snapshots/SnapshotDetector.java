/*
 * Exposes the snapshot feature as a detector. Names, the feature type and the property definitions
 * come from Params, and detectObjects is the working entry point: it refills the parameters from
 * the given map and hands off to Detector to produce the snapshots. canDetectFeatures accepts only
 * the snapshot feature type with the "automated" run type, the same string Params uses as its
 * first category. Many of the other interface methods return null or false without doing any work.
 * main is a command-line test that builds two snapshot pointers from a layer file and runs
 * detectObjects.
 */
package com.torvibex.app.ext.feature_detection.snapshots;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.detector.model.SnapshotPointer;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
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
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SnapshotDetector extends StandardDetector implements FeatureDetector{

    /**
     * Shared by getFeatureType and canDetectFeatures, so both use the same type string.
     */
    private static String featureType=DetectorManager.FEATURETYPE_SNAPSHOT;

    /**
     * Tags the log lines that Params prints.
     */
    public static String MODULE="SnapshotDetector";

    /**
     * Replaced by a new Params in the constructor and again at the start of each detectObjects
     * call.
     */
    protected Params params;

    public SnapshotDetector(){
        initParams();
    }

    private void initParams(){
        params = new Params();
    }

    @Override
    public String getName() {
        // Each label is looked up in the language settings, with English text supplied alongside
        // the key.
        return Settings.getLanguage("feature_detection.snapshots.name","Snapshot Detector");
    }

    @Override
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.snapshots.feature_name","Snapshot");
    }

    @Override
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.snapshots.features_name", "Snapshots");
    }

    @Override
    public String getFeatureType() {
        return featureType;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // Returns null, because Params defines no measure-function list.
        return params.getDetectionPropertyListMeasureFunction();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int type) {
        return null;
    }

    @Override
    public boolean canDetectFeatures(String featureType, String runType) {

        // True only for the snapshot type in automated runs; any other combination returns false.
        if(Strings.areEqual(SnapshotDetector.featureType, featureType) && Strings.areEqual("automated",runType))return true;
        return false;
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String runType, ArrayList<I_DataSet> dataSets, Object geoInput, String sourceCRS, Map<String, Object> detectionParameters,  Map<String, Object> currentProperties, ProgressMonitor monitor) throws Exception {
        return null;  //not implemented
    }

    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> features, ArrayList<SpatialInformationObject> objects, ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
        return null;  //not implemented
    }

    @Override
    public boolean displayProgressbar() {
        return true;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
        return null;
    }

    @Override
    public boolean detectObjects(String featureType, String runType, ArrayList<I_DataSet> dataSets, Map<String, Object> detectionParameters,  Map<String, Object> currentProperties, ProgressMonitor monitor) throws Exception {

        // A new Params is made first, so values from an earlier run do not carry over, and keys
        // absent from the map get the reset defaults.
        initParams();
        // The monitor and the parameters are set before Detector is created and getSnapshots runs.
        this.setProgressMonitor(monitor);
        params.setDetectionParameters(detectionParameters);
        Detector detector = new Detector(this);

        detector.getSnapshots();
        // A cancelled run returns true without calling finishTaskMonitorFinal. A completed run
        // finishes the monitor and also returns true, so the return value does not tell the two
        // apart.
        if (monitorCancel())return true;


        this.finishTaskMonitorFinal();

        return true;

    }

    @Override
    public boolean createSelectionFile(I_DataSet dataSet, File selectionFile, SpatialBox box, ViewDefinition vd, Map<String, Object> currentProperties, ProgressMonitor monitor) throws Exception {
        return false;  //not implemented
    }

    @Override
    public boolean clearGround(File inputFile, File outputFile, ViewDefinition vd, Map<String, Object> currentProperties, ProgressMonitor monitor) throws Exception {
        return false;  //not implemented
    }

    /**
     * TEST FUNCTION
     */
    public static void main(String[] args) throws Exception{
        try{
            // Turns on the static DEBUG flag before the application is initialised.
            SnapshotDetector.DEBUG=true;
            Start.init(args);

            SnapshotDetector detector = new SnapshotDetector();

            HashMap m= new HashMap();

            String orbitProjectFile="D:\\DATA\\sample_run\\orbit_mm_run.omr";
            String layerFile= "D:\\DEV\\20 snapshots\\2.3\\lokeren\\poles.ovf";

            // The layer file must yield at least two coordinates, since indices 0 and 1 are read;
            // the CRS is taken from the same file.
            Coord3dDouble[] coords = FileUtils.getCoordinates3DFromFile(layerFile);
            String crs= DataSetCRS.getResourceCRS(layerFile);

            CRSCoordinate coord0=new CRSCoordinate(crs, coords[0]);

            // Both pointers share one output directory and use the ids "0" and "1".
            SnapshotPointer pointer0 = new SnapshotPointer(coord0, "0", new File("D:\\DEV\\20 snapshots\\2.3\\lokeren\\result_left_true_right_true"), true);

            CRSCoordinate coord1=new CRSCoordinate(crs, coords[1]);
            SnapshotPointer pointer1 = new SnapshotPointer(coord1, "1", new File("D:\\DEV\\20 snapshots\\2.3\\lokeren\\result_left_true_right_true"), true);

            // Only the project location and the pointers are supplied; every other setting comes
            // from the Params defaults.
            m.put("detector.project_location", orbitProjectFile );
            m.put("detector.snapshot_pointers", new com.torvibex.detection.detector.model.SnapshotPointer[]{pointer0, pointer1} );

            // dataSets, currentProperties and monitor are all passed as null.
            detector.detectObjects(SnapshotDetector.featureType, "automated", null, m, null, null);

            Start.exit(0);
        }catch(Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Static, so these apply to every instance; main sets DEBUG.
     */
    protected static boolean DEBUG=false;
    protected static String DEBUG_targetpath=null;


}
