/*
 * Plugs the segmentation-to-point-cloud conversion into the detection framework. The detector
 * answers only for its own feature type with the "automated" method, exposes the Params property
 * list, and does its work in detectObjects. detectObjects builds fresh Params from the supplied
 * map and hands this detector to a Detector. For each point cloud it first selects the cloud with
 * setPointCloudAndLocalCRS, then calls getPointcloudSegmentations. The static fields
 * useSingleCloud and pointCloudPath, set by the main entry points, pick one fixed cloud; otherwise
 * each data set name is used in turn.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.detector.model.ImageSegmentation;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PointCloudFromSegmentation2DDetector extends StandardDetector implements FeatureDetector {

    protected static String MODULE = "PointCloudFromSegmentation2DDetector";
    /**
     * canDetectFeatures compares against this shared constant and against DETECTION_METHOD.
     */
    protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_SEGMENTATION_CONVERT;
    protected static String DETECTION_METHOD = "automated";

    /**
     * Replaced by a new Params at the start of each detectObjects call, so settings from an
     * earlier run do not carry into the next.
     */
    protected Params params;


    public PointCloudFromSegmentation2DDetector() {
        super();

        // Gives params its defaults, so property-list queries work before any detection run.
        initParams();
    }

    private void initParams() {

        params = new Params();

        return;
    }

    public String getName() {
        return Settings.getLanguage("feature_detection.pointcloud_from_segmentation2d.name", "Point Cloud from Segmentation 2D");
    }

    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.pointcloud_from_segmentation2d.feature_name", "Point Cloud from Segmentation 2D");
    }

    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.pointcloud_from_segmentation2d.features_name", "Point Clouds from Segmentation 2D");
    }

    public String getFeatureType() {
        return FEATURE_TYPE;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // Forwards the measure-function list from Params, which Params returns as null.
        return params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }

    public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        return null;
    }

    public boolean canDetectFeatures(String featureType, String detectionMethod) {

        // True only when both strings match: the segmentation-convert feature type and
        // "automated".
        if (Strings.equals(featureType, FEATURE_TYPE) && (Strings.equals(detectionMethod, DETECTION_METHOD))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets, Object geoInput, String sourceCRS,
                                                     Map<String, Object> detectionParameters, Map<String, Object> resultPropertyMap, ProgressMonitor monitor) throws Exception {
        return null;
    }

    public String getIntermediateResults(ArrayList<DetectedFeature> arrayList, ArrayList<SpatialInformationObject> arrayList1, ArrayList<SpatialPoint> arrayList2, ArrayList<SpatialLine> arrayList3, ArrayList<SpatialArea> arrayList4) {
        return null;
    }

    public boolean displayProgressbar() {
        return true;
    }

    public ArrayList<AttachmentObject> getAttachments(File outputFile) {
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedBuildings) {
        return null;
    }

    @Override
    public boolean detectObjects(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets, Map<String, Object> detectionParameters,
                                 Map<String, Object> resultPropertyMap, ProgressMonitor monitor) throws Exception {

        // Order matters: setDetectionParameters writes into the instance initParams has just
        // created, so creating params after the map is applied would throw the parsed values away.
        initParams();
        setProgressMonitor(monitor);
        params.setDetectionParameters(detectionParameters);

        // Built only after params is filled, and given this detector.
        Detector detector = new Detector(this);
        // useSingleCloud is static and set only by the main methods; in that mode dataSets is
        // never read, which is why main can pass null for it.
        if (useSingleCloud) {
            setPointCloudAndLocalCRS(pointCloudPath);
            detector.getPointcloudSegmentations();
        }else{
            // In this mode dataSets must be non-null. Each entry's data set name selects the cloud
            // before one getPointcloudSegmentations pass, so the same Detector handles every cloud
            // in turn.
            for (int i = 0; i < dataSets.size(); i++) {
                setPointCloudAndLocalCRS(dataSets.get(i).getDataSetName());
                detector.getPointcloudSegmentations();
            }
        }

        // Called once after all passes, not once per cloud.
        pointCloud.close();

        // A cancelled run still returns true but skips the final monitor step.
        if (monitorCancel()) return true;
        finishTaskMonitorFinal();

        return true;
    }

    public boolean createSelectionFile(I_DataSet dataSet, File outputFile, SpatialBox spatialBox, ViewDefinition viewDefinition,
                                       Map<String, Object> detectionParameters, ProgressMonitor monitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File pointCloudFile, File groundPointCloudFile, ViewDefinition viewDefinition, Map<String, Object> detectionParameters, ProgressMonitor monitor) throws Exception {
        return false;
    }

    /**
     * Static, so the mode a main method sets holds for every instance in the same process.
     */
    private static boolean useSingleCloud = false;
    private static String pointCloudPath;

    /**
     * Entry point with three photos; unlike main it sets only the segmentations and the target
     * directory, so every other setting keeps its Params default.
     */
    public static void main0(String[] args) {

        useSingleCloud = true;

        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            String pointCloudPath0 = "D:\\DATA\\BE Sample Project - MMS Survey\\pointcloud\\point_cloud.opc";
            pointCloudPath = "D:\\DATA\\BE Sample Project - MMS Survey\\pointcloud\\point_cloud.opc";
            Map<String, Object> detectionPrarams = new TreeMap<>();
            String omrPath = "D:\\DATA\\BE Sample Project - MMS Survey\\orbit_mm_run.omr";
            // Each PhotoProjection is paired with one mask image in the same order, giving one
            // ImageSegmentation per photo.
            PhotoProjection photoProjection1 = Utils.getPhotoByName(omrPath, "LB_5000094.jpg");
            PhotoProjection photoProjection2 = Utils.getPhotoByName(omrPath, "LB_5000093.jpg");
            PhotoProjection photoProjection3 = Utils.getPhotoByName(omrPath, "LB_5000092.jpg");

            String root = "D:\\DEV\\56 selection from segmentation 2D\\1.0\\lokeren_cracks\\cc\\analysis_job_04";
            String pngPath1 = root + "\\Segmentation2D\\0.png";
            String pngPath2 = root + "\\Segmentation2D\\1.png";
            String pngPath3 = root + "\\Segmentation2D\\2.png";

            ImageSegmentation[] imageSegmentations = { new ImageSegmentation(photoProjection1, new String[]{pngPath1}), new ImageSegmentation(photoProjection2, new String[]{pngPath2}), new ImageSegmentation(photoProjection3, new String[]{pngPath3}) };
            detectionPrarams.put(Params.IMAGE_SEGMENTATIONS, imageSegmentations);
            detectionPrarams.put(Params.TARGET_DIR_PATH, "D:\\DEV\\56 selection from segmentation 2D\\1.0\\lokeren_cracks\\cc\\analysis_job_04\\20220302_results");
            Map<String, Object> resultParams = new TreeMap<>();

            PointCloudFromSegmentation2DDetector pointCloudFromSegmentation2DDetector = new PointCloudFromSegmentation2DDetector();
            // featureType and dataSets are null here: detectObjects never reads featureType, and
            // with useSingleCloud set it does not read dataSets either. The null monitor goes to
            // setProgressMonitor.
            pointCloudFromSegmentation2DDetector.detectObjects(null, "automated", null, detectionPrarams, resultParams, null);

            // The exit code is 0 on success, or 1 after printing any exception.
            Start.exit(0);

        } catch (Exception ex) {
            ex.printStackTrace();
            Start.exit(1);
        }

        return;
    }

    public static void main(String[] args) {

        useSingleCloud = true;

        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            // This local shadows the static field, which is why the next line assigns the static
            // field through the class name.
            String pointCloudPath = "D:\\DATA\\BE Sample Project - MMS Survey\\pointcloud\\point_cloud.opc";
            PointCloudFromSegmentation2DDetector.pointCloudPath = "D:\\DATA\\BE Sample Project - MMS Survey\\pointcloud\\point_cloud.opc";
            String omrPath = "D:\\DATA\\BE Sample Project - MMS Survey\\orbit_mm_run.omr";
            Map<String, Object> detectionParams = new TreeMap<>();
            Map<String, Object> resultParams = new TreeMap<>();


            PhotoProjection photoProjection1 = Utils.getPhotoByName(omrPath, "LB_5000126.jpg");
            PhotoProjection photoProjection2 = Utils.getPhotoByName(omrPath, "LB_5000125.jpg");
            PhotoProjection photoProjection3 = Utils.getPhotoByName(omrPath, "LB_5000124.jpg");
            PhotoProjection photoProjection4 = Utils.getPhotoByName(omrPath, "LB_5000123.jpg");

            String root = "D:\\DEV\\56 selection from segmentation 2D\\1.1\\lokeren_persons\\analysis_job_01";
            String pngPath1 = root + "\\Segmentation2D\\0.png";
            String pngPath2 = root + "\\Segmentation2D\\1.png";
            String pngPath3 = root + "\\Segmentation2D\\2.png";
            String pngPath4 = root + "\\Segmentation2D\\3.png";


            ImageSegmentation[] imageSegmentations = { new ImageSegmentation(photoProjection1, new String[]{pngPath1}), new ImageSegmentation(photoProjection2, new String[]{pngPath2}), new ImageSegmentation(photoProjection3, new String[]{pngPath3}), new ImageSegmentation(photoProjection4, new String[]{pngPath4}) };

            detectionParams.put(Params.IMAGE_SEGMENTATIONS, imageSegmentations);
            // Overrides the defaults: line-of-sight radius 0.02 instead of 0.1, clustering and
            // rectangle fitting on, and classes of interest "15", which Params splits into a
            // one-element array.
            detectionParams.put(Params.LINE_OF_SIGHT_RADIUS, 0.02);
            detectionParams.put(Params.TARGET_DIR_PATH, "D:\\DEV\\56 selection from segmentation 2D\\1.1\\lokeren_persons\\results1");
            detectionParams.put(Params.GET_CLUSTERS, true);
            detectionParams.put(Params.FIT_RECTANGLE, true);
            detectionParams.put(Params.CLASSES_OF_INTEREST, "15");

            PointCloudFromSegmentation2DDetector pointCloudFromSegmentation2DDetector = new PointCloudFromSegmentation2DDetector();
            pointCloudFromSegmentation2DDetector.detectObjects(null, "automated", null, detectionParams, resultParams, null);

            Start.exit(0);

        } catch (Exception ex) {
            ex.printStackTrace();
            Start.exit(1);
        }

        return;
    }

}
