/*
 * Plugs the template detector into the feature-detection framework. detectFeatures resets state,
 * stores the monitor, loads the parameter map into Params and runs one Detector per point cloud:
 * the single source path set by a command-line main, or each supplied data set. Detector reads
 * params, the point cloud, CRS fields and monitor back from this object and writes its results to
 * the debug target instead of returning them. Most other framework methods return null or false.
 */
package com.torvibex.app.ext.feature_detection.object;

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
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Detects template objects in point clouds.
 */

public class ObjectDetector extends StandardDetector implements FeatureDetector {
    //module name
    public static String MODULE = "ObjectDetector";
    //the type of elements it detects.
    public static String FEATURETYPE = DetectorManager.FEATURETYPE_TEMPLATE_3D;
    //the method it uses.
    public static String METHOD = "automated";

    //detection parameters
    protected Params params;
    //output list
    protected List<ObjectDetected> detectedObjects;


    /**
     * Running reset here means params is never null, even before detectFeatures is called.
     */
    public ObjectDetector() {
        reset();
    }

    /**
     * Called again by each detectFeatures, so parameters and results from a previous run do not
     * carry over.
     */
    private void reset(){
        params = new Params();
        detectedObjects = new ArrayList<>();
    }

    public String getName() {
        return null;
    }

    public String getFeatureName() {
        return null;
    }

    public String getFeaturesName() {
        return null;
    }

    public String getFeatureType() {
        return null;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return null;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    public boolean canDetectFeatures(String s, String s1) {
        return false;
    }

    /**
     * Returns null, so results reach callers only through the debug output written by Detector.
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String method, ArrayList<I_DataSet> dataSets,
                                                     Object area, String selectionCrs, Map<String, Object> params,
                                                     Map<String, Object> extra,
                                                     ProgressMonitor monitor) throws Exception {
        reset();
        setProgressMonitor(monitor);
        // The method parameter named params hides the field, so the field needs this.params; the
        // map is parsed before any Detector reads a value from it.
        this.params.setDetectionParameters(params);

        //detect objects
        Detector detector = new Detector(this);

        // isSingleSource is static and set only by the main methods; on that path dataSets is
        // never read, which is why those callers can pass null.
        if (isSingleSource){
            setPointCloudAndLocalCRS(sourcePath);
            detector.startDetection(area, selectionCrs);
        }else
            for(int i=0; i<dataSets.size(); i++){
                setPointCloudAndLocalCRS(dataSets.get(i).getDataSetName());
                detector.startDetection(area, selectionCrs);
            }

        return null;
    }

    public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
                                         ArrayList<SpatialInformationObject> objectsSHP,
                                         ArrayList<SpatialPoint> convexHull,
                                         ArrayList<SpatialLine> lines,
                                         ArrayList<SpatialArea> areas) {
        return null;
    }

    public boolean displayProgressbar() {
        return false;
    }

    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
        return null;
    }




    @Override
    public boolean detectObjects(String s, String s1, ArrayList<I_DataSet> arrayList, Map<String, Object> map, Map<String, Object> map1, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    public boolean createSelectionFile(I_DataSet i_dataSet, File file, SpatialBox spatialBox, ViewDefinition viewDefinition, Map<String, Object> map, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File file, File file1, ViewDefinition viewDefinition, Map<String, Object> map, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    /**
     * Only sets up the runtime, reports elapsed time and exits with 0 on success or 1 on any
     * exception; no detection runs.
     */
    public static void main1(String[] args) throws Exception {
        try {
            long start = System.currentTimeMillis();
            Arguments arg = new Arguments(args);
            Start.init(arg);

            Message.print(MODULE, " _______ Execution time: "+((System.currentTimeMillis()-start)/1000.)+" sec.");
            Start.exit(0);
        } catch(Exception ex) {
            ex.printStackTrace();
            Start.exit(1);
        }
    }

    /**
     * Static state shared by every instance and set by the main methods before detectFeatures
     * reads it.
     */
    private static boolean isSingleSource = false;
    private static String sourcePath = null;
    /**
     * Output path for the coordinates Detector writes; it stays null unless a main method sets it.
     */
    protected static String DEBUG_target = null;

    /**
     * Runs a single-source detection with fixed file locations and trajectory angle limits, then
     * exits with 0 on success or 1 on error.
     */
    public static void mainSAVE(String[] args) throws Exception {
        try {
            long start = System.currentTimeMillis();
            Arguments arg = new Arguments(args);
            Start.init(arg);

            isSingleSource = true;
            sourcePath= "D:\\DATA\\Demo\\point_cloud.opc";
            String ovfPath = "D:\\DEV\\42 object detection\\2.0\\demo\\template_0_empty.ovf";

            ObjectDetector detector = new ObjectDetector();
            Map<String, Object> params = new TreeMap<>();
            params.put(ParamsDefinition.TEMPLATE_PATH, ovfPath);
            Map<String, Object> extra = new TreeMap<>();


            String trajPath = "D:\\DEV\\42 object detection\\2.0\\demo3\\trajectory_2.ovf";
            params.put(ParamsDefinition.TRAJECTORY_PATH, trajPath);
            // Right side limited to between 30 and 45, left side to 0 for both bounds.
            int angleRight = 45;
            int angleRightMin = 30;
            int angleLeft = 0;
            int angleLeftMin = 0;
            params.put(ParamsDefinition.TRAJECTORY_RIGHT_MAX, angleRight);
            params.put(ParamsDefinition.TRAJECTORY_RIGHT_MIN, angleRightMin);
            params.put(ParamsDefinition.TRAJECTORY_LEFT_MAX, angleLeft);
            params.put(ParamsDefinition.TRAJECTORY_LEFT_MIN, angleLeftMin);

            DEBUG_target= "D:\\DEV\\42 object detection\\2.0\\LER\\result.ovf";

            detector.detectFeatures(FEATURETYPE, METHOD, null,
                    null,
                    null,
                    params, extra, null);

            Message.print(MODULE, " _______ Execution time: "+((System.currentTimeMillis()-start)/1000.)+" sec.");
            Start.exit(0);
        } catch(Exception ex) {
            ex.printStackTrace();
            Start.exit(1);
        }
    }

    /**
     * Command-line entry: source and target come from their own arguments, and every detection
     * setting is read under the same key it is stored under in the map.
     */
    public static void main(String[] args) throws Exception {
        try {
            long start = System.currentTimeMillis();
            Arguments arg = new Arguments(args);
            Start.init(arg);

            isSingleSource = true;
            sourcePath = arg.getValue("source");
            DEBUG_target = arg.getValue("target");

            ObjectDetector detector = new ObjectDetector();
            Map<String, Object> params = new TreeMap<>();
            Map<String, Object> extra = new TreeMap<>();


            // Values go in as read from the arguments; turning them into typed settings is left to
            // Params.setDetectionParameters.
            params.put(ParamsDefinition.TEMPLATE_PATH, arg.getValue(ParamsDefinition.TEMPLATE_PATH));
            params.put(ParamsDefinition.VOXEL_PTS_MIN, arg.getValue(ParamsDefinition.VOXEL_PTS_MIN));
            params.put(ParamsDefinition.OVERLAP_MAX, arg.getValue(ParamsDefinition.OVERLAP_MAX));
            params.put(ParamsDefinition.GROUND_OFFSET_MAX, arg.getValue(ParamsDefinition.GROUND_OFFSET_MAX));
            params.put(ParamsDefinition.DISTANCE_BETWEEN_DETECTIONS_MIN, arg.getValue(ParamsDefinition.DISTANCE_BETWEEN_DETECTIONS_MIN));


            params.put(ParamsDefinition.FINE_TUNE_PROJECTIONS, arg.getValue(ParamsDefinition.FINE_TUNE_PROJECTIONS));

            //trajectory parameters
            params.put(ParamsDefinition.TRAJECTORY_PATH, arg.getValue(ParamsDefinition.TRAJECTORY_PATH));
            params.put(ParamsDefinition.TRAJECTORY_SECTION, arg.getValue(ParamsDefinition.TRAJECTORY_SECTION));
            params.put(ParamsDefinition.TRAJECTORY_LEFT_MIN, arg.getValue(ParamsDefinition.TRAJECTORY_LEFT_MIN));
            params.put(ParamsDefinition.TRAJECTORY_LEFT_MAX, arg.getValue(ParamsDefinition.TRAJECTORY_LEFT_MAX));
            params.put(ParamsDefinition.TRAJECTORY_RIGHT_MIN, arg.getValue(ParamsDefinition.TRAJECTORY_RIGHT_MIN));
            params.put(ParamsDefinition.TRAJECTORY_RIGHT_MAX, arg.getValue(ParamsDefinition.TRAJECTORY_RIGHT_MAX));

            // Area and CRS are null, so startDetection skips area scanning and only the trajectory
            // scan can add projections, and only when a trajectory path was supplied.
            detector.detectFeatures(FEATURETYPE, METHOD, null,
                    null,
                    null,
                    params, extra, null);

            Message.print(MODULE, " _______ Execution time: "+((System.currentTimeMillis()-start)/1000.)+" sec.");
            // Exit code 0 reports success; the catch below prints the stack trace and exits with
            // 1.
            Start.exit(0);
        } catch(Exception ex) {
            ex.printStackTrace();
            Start.exit(1);
        }
    }

    public AttributeDefinition[] getAttributeDefinitionList(int i) {
        return null;
    }


}
