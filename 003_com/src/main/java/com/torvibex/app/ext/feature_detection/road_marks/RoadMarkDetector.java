package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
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

/**
 * Describes how to detect a single dashed or solid line in a pointcloud
 */
public class RoadMarkDetector extends StandardDetector implements FeatureDetector {

    /**
     * Reset at the start of every detectFeatures call and then filled from detectionParams. The
     * pixel size and point cloud selection used below are read from it.
     */
    protected Params params;                // Parameters

    /**
     * Cleared at the start of every detectFeatures call, then created on the first save and
     * appended to once per dataset.
     */
    private ArrayList<DetectedFeature> detectedFeatures;
    /**
     * Filled by detectOneObject. saveDetectedRoadMarks moves its contents into detectedFeatures
     * and replaces it with an empty list.
     */
    private List<RoadMark> pendingRoadMarks;        // Pending road marks to save

    /**
     * Holds the most recent Detector and is kept after detection ends, because
     * getIntermediateResults reads from it. It is null until the first detection has run.
     */
    private Detector detector;



    /**
     * Constructor
     */
    public RoadMarkDetector() {
        params = new Params();
    }

    public static final String MODULE = "DetectorRoadMarks";

    /**
     * Attribute holding the line type
     */
    public static final AttributeDefinition ATTRIBUTE_LINETYPE =
            new AttributeDefinition("Line Type", null, 8, null);


    /**
     * Returns the points, in DETECTOR_CRS, that lie within a sphere around the centroid of the
     * clicked coordinates. The radius is 0.7 times the Points2D distance between the first two
     * clicks. For example, clicks 2 m apart give a radius of 1.4 m. Needs at least two
     * coordinates, otherwise coords[1] throws.
     */
    protected List<CloudPoint> getFirstPoints(Coord3dDouble[] coords) throws Exception {

        List<CloudPoint> points = new ArrayList<>();


        CloudPointList pointList = new CloudPointList(new ArrayList<CloudPoint>());
        ReadRequest request = ReadRequest.getGeometryAndAttributes();

        Coord3dDouble c = Points3D.getAverageCoordinate(Arrays.asList(coords));

        double dist = 0.7 * Points2D.distance(coords[0], coords[1]);

        SpatialBounds bounds = new SpatialBounds();
        bounds.addXYZ(c.getX() - dist, c.getY() - dist, c.getZ() - dist);
        bounds.addXYZ(c.getX() + dist, c.getY() + dist, c.getZ() + dist);

        // The tile query uses the enclosing cube, so the tiles can hold points outside the sphere.
        // The distance test below removes them.
        TileIndex[] indexes = pointCloud.getTileIndexesBox3D(POINTCLOUD_CRS, DETECTOR_CRS, bounds, params._pixelSize);


        pointList.getList().clear();
        for (TileIndex index : indexes) {

            pointCloud.readTilePoints(index, request, pointList);
        }


        // transform coordinates from real CRS to that of the detector
        for (CloudPoint cloudPoint : pointList.getList()) {

            // Points arrive in POINTCLOUD_CRS and are overwritten in place. This must happen
            // before the distance test, because c is in DETECTOR_CRS.
            Coordinate coord = cloudPoint.getCoordinate();
            coord = CRSTransform.transformCoordinate(coord, POINTCLOUD_CRS, DETECTOR_CRS);

            cloudPoint.setX(coord.getX());
            cloudPoint.setY(coord.getY());
            cloudPoint.setZ(coord.getZ());
        }


        // screen points: select within threshold

        for (CloudPoint point : pointList.getList()) {

            double d = CoordinateUtils.distance3D(point.getCoordinate(), c);

            // Points exactly on the radius are kept.
            if (d <= dist) {
                points.add(point);
            }
        }

        return points;
    }


    /**
     * Takes bounds in DETECTOR_CRS and uses a 2D tile lookup, so the Z range does not narrow the
     * tiles. Everything from the touched tiles is returned, converted to DETECTOR_CRS, with no
     * filtering against the bounds.
     */
    protected List<CloudPoint> getPoints(SpatialBounds bounds) throws Exception {

        CloudPointList pointList = new CloudPointList(new ArrayList<CloudPoint>());
        ReadRequest request = ReadRequest.getGeometryAndAttributes();


        SpatialBounds bnds = new SpatialBounds();
        bnds.addXYZ(bounds.getMinX(), bounds.getMinY(), bounds.getMinZ());
        bnds.addXYZ(bounds.getMaxX(), bounds.getMaxY(), bounds.getMaxZ());


        TileIndex[] indexes = pointCloud.getTileIndexesBox2D(POINTCLOUD_CRS, DETECTOR_CRS, bounds, params._pixelSize);


        pointList.getList().clear();
        for (TileIndex index : indexes) {

            pointCloud.readTilePoints(index, request, pointList);
        }


        // transform coordinates from real CRS to that of the detector
        for (CloudPoint cloudPoint : pointList.getList()) {

            Coordinate coord = cloudPoint.getCoordinate();
            coord = CRSTransform.transformCoordinate(coord, POINTCLOUD_CRS, DETECTOR_CRS);

            cloudPoint.setX(coord.getX());
            cloudPoint.setY(coord.getY());
            cloudPoint.setZ(coord.getZ());
        }


        return pointList.getList();
    }


    /**
     * Reads the tiles touching a cube of half-side dist around p. Unlike getFirstPoints, the
     * points are not filtered against the cube or a sphere.
     */
    protected List<CloudPoint> getPoints(Coord3dDouble p, double dist) throws Exception {

        CloudPointList pointList = new CloudPointList(new ArrayList<CloudPoint>());
        ReadRequest request = ReadRequest.getGeometryAndAttributes();


        SpatialBounds bounds = new SpatialBounds();
        bounds.addXYZ(p.getX() - dist, p.getY() - dist, p.getZ() - dist);
        bounds.addXYZ(p.getX() + dist, p.getY() + dist, p.getZ() + dist);


        TileIndex[] indexes = pointCloud.getTileIndexesBox3D(POINTCLOUD_CRS, DETECTOR_CRS, bounds, params._pixelSize);


        pointList.getList().clear();
        for (TileIndex index : indexes) {

            pointCloud.readTilePoints(index, request, pointList);
        }


        // transform coordinates from real CRS to that of the detector
        for (CloudPoint cloudPoint : pointList.getList()) {

            Coordinate coord = cloudPoint.getCoordinate();
            coord = CRSTransform.transformCoordinate(coord, POINTCLOUD_CRS, DETECTOR_CRS);

            cloudPoint.setX(coord.getX());
            cloudPoint.setY(coord.getY());
            cloudPoint.setZ(coord.getZ());
        }


        return pointList.getList();
    }


    /**
     * Save all of the pending road mark features
     */
    protected void saveDetectedRoadMarks() {

        // Nothing is queued before the first detectFeatures call.
        if (pendingRoadMarks == null)
            return;
        if (detectedFeatures == null)
            detectedFeatures = new ArrayList<DetectedFeature>();

        for (RoadMark roadMark : pendingRoadMarks) {
            // A detector may yield no road mark; such entries are skipped.
            if (roadMark == null)
                continue;
            // Called once per dataset, while POINTCLOUD_CRS and DETECTOR_CRS still refer to the
            // dataset that produced these marks.
            detectedFeatures.addAll(Arrays.asList(roadMark.getFeatures(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR)));
        }
        // A fresh list ensures the same mark is never converted and added twice.
        pendingRoadMarks = new ArrayList<RoadMark>();
    }


    /**
     * Return the detected features
     *
     * @return Array list of detected features
     */
    protected ArrayList<DetectedFeature> getFeatures() {

        // Returns an empty list rather than null when nothing was saved.
        if (detectedFeatures == null)
            return(new ArrayList<DetectedFeature>());

        Message.print(MODULE, "Number of features to return: " +
                detectedFeatures.size());
        return(detectedFeatures);
    }


    /**
     * Test if can find the feature type using the detection method
     *
     * @param featureType             Feature type to detect
     * @param detectionMethod         Detection method to use
     * @return True if can detect
     */
    public boolean canDetectFeatures(String featureType, String detectionMethod) {

        // Only road marks with the "semi_automated" method are supported.
        if (Strings.equals(featureType, DetectorManager.FEATURETYPE_ROAD_MARK) &&
                Strings.equals(
                        "semi_automated",
                        detectionMethod)) {
            return(true);
        }
        return(false);
    }


    /**
     * Detect features with the given type using the detection method
     *
     * @param featureType             Feature type to detect
     * @param detectionMethod         Detection method to use
     * @param datasets                Pointcloud datasets to search
     * @param startObjects            Objects at which to start the automatic
     *                                detection; an array of Coord3dDouble
     * @param startObjectsCRS         The CRS of the start objects
     * @param detectionParams         Detection parameters
     * @param outputParams            Output options; may receive a request to limit the pointcloud selection
     * @return Array of detected features
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod, ArrayList<I_DataSet> datasets, Object startObjects, String startObjectsCRS, Map<String, Object> detectionParams, Map<String, Object> outputParams, ProgressMonitor progressmonitor) throws Exception {

        // Clears per-call state. The detector is only non-null if an earlier call ran a detection.
        params.reset();
        pendingRoadMarks = new ArrayList<>();
        detectedFeatures = null;

        if (detector != null) detector.reset();

        setProgressMonitor(progressmonitor);

        // Invalid input yields null rather than an empty list, so callers must check for null.
        if (datasets == null || datasets.size() == 0) {
            Message.print(MODULE, "No dataset found.");
            return null;
        }


        if (!canDetectFeatures(featureType, detectionMethod)) {
            Message.print(MODULE, "Incorrect feature type or detection method.");
            return null;
        }



        if (startObjects == null) {
            Message.print(MODULE, "No starting point found.");
            return null;
        }

        Coord3dDouble[] coordArray;
        try {
            // Only a Coord3dDouble[] is accepted. Any other type fails the cast, which is caught
            // here and returns null.
            coordArray = (Coord3dDouble[])startObjects;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        params.setDetectionParameters(detectionParams);

        for (int d = 0; d < datasets.size(); d++) {
            String filename = datasets.get(d).getDataSetName();
            // Sets pointCloud and the CRSs for this dataset. The start coordinates are re-derived
            // from the untouched coordArray for each dataset, so they are never transformed twice.
            setPointCloudAndLocalCRS(filename);
            clipToSelection(params._pointCloudSelection);

            Coord3dDouble[] localCoords = new Coord3dDouble[coordArray.length];
            for (int i = 0; i < coordArray.length; i++)
                localCoords[i] = CRSTransform.transformCoordinate(coordArray[i], startObjectsCRS, DETECTOR_CRS);

            detectOneObject(filename, localCoords, outputParams);
            // Closed before saving; converting the queued marks does not read the point cloud.
            pointCloud.close();
            saveDetectedRoadMarks();
        }

        // Cancelling discards every feature, including those already saved for earlier datasets.
        if (monitorCancel()) return null;

        Message.print(MODULE, "Returning " + detectedFeatures.size() + " features.");

        ArrayList<DetectedFeature> features = getFeatures();
        finishTaskMonitorFinal();
        return(features);
    }



    /**
     * Detect one object
     * <p>
     * Flow
     * <ul>
     * <li>Get pointcloud points near the click points
     * <li>If no points from pointcloud, output message
     * and return
     * <li>Create and run the road mark detector
     * <li>Queue the detected road mark unless the task was cancelled
     * </ul>
     *
     *
     * @param pointCloudFile      Pointcloud file name
     * @param coordArray          Points clicked on.
     * @param map  new selection options map
     */
    protected void detectOneObject(String pointCloudFile, Coord3dDouble[] coordArray, Map<String, Object> map) throws Exception {
        Message.print(MODULE, "Finding features");

        Message.print(MODULE, "Opening pointcloud '" + pointCloudFile + "'");


        // Used only to tell the caller to limit the selection when no points were found.
        String newPointCloudSelection = params._pointCloudSelection;


        // Get the pointcloud points surrounding the clicked point
        List<CloudPoint> points = getFirstPoints(coordArray);

        if (points.size() == 0) {
            Message.print(MODULE, "Could not find any pointcloud points at the location.");

            // Set only when a selection is active and the caller supplied an output map.
            if (newPointCloudSelection != null && map != null) map.put("limit_point_cloud_selection", Boolean.TRUE);

            return;
        }


        Message.print(MODULE, "Starting detection of road mark.");
        // Replaces any previous detector, so intermediate results always reflect the last dataset
        // processed.
        detector = new Detector(this, coordArray);
        detector.startDetection();

        // A cancelled run queues nothing.
        if (monitorCancel()) return;

        // A road mark has been found so save it
        pendingRoadMarks.add(detector.getRoadMark());
    }



    /**
     * Collect the intermediate solid and dashed line points of the last detection
     *
     * @param features        detected features
     * @param outmodels       intermediate models
     * @param pointSelection  receives the intermediate points
     * @param polylines       polylines to use as intermediate results
     * @param polygons        polygons to use as intermediate results
     * @return crs of intermediate results
     */
    public String getIntermediateResults(
            ArrayList<DetectedFeature> features,
            ArrayList<SpatialInformationObject> outmodels,
            ArrayList<SpatialPoint> pointSelection, ArrayList<SpatialLine> polylines, ArrayList<SpatialArea> polygons) {

        // If there is no detector or no intermediate list, the empty catch skips that group. The
        // points are copied, so pointSelection does not share coordinate objects with the
        // detector. The polyline and polygon lists are left untouched.
        try{
            for (Coord3dDouble p: detector.getIntermediateSolid())
                pointSelection.add( SpatialPoint.create(CoordinateModel.CM_3D, p.copy()) );
        }
        catch(Exception e) {}

        try{
            for (Coord3dDouble p: detector.getIntermediateDashed())
                pointSelection.add( SpatialPoint.create(CoordinateModel.CM_3D, p.copy()) );
        }
        catch(Exception e) {}

        // This is the CRS of the last dataset processed.
        return DETECTOR_CRS;
    }



    /**
     * Get list of attribute definitions
     *
     * @param modelType       Model type
     * @return Array of attribute definitions
     */
    public AttributeDefinition[] getAttributeDefinitionList(int modelType) {
        // The same definitions are returned for every modelType.
        return RoadMark.getAttributeDefinitionList();
    }


    /**
     * Get the name of this class that should appear in the gui.
     *
     * @return Name of this class
     */
    public String getName() {
        return(Settings.getLanguage(
                "feature_detection.roadmark.name", "Road Mark Detector"));
    }


    /**
     * Get the name of the feature that this class detects
     * that should appear in the gui
     *
     * @return Name of the feature
     */
    public String getFeatureName() {
        return(Settings.getLanguage(
                "feature_detection.roadmark.feature_name", "Road Mark"));
    }


    /**
     * Get the name of the features that this class detects
     * that should appear in the gui
     *
     * @return Name of the feature
     */
    public String getFeaturesName() {
        return(Settings.getLanguage(
                "feature_detection.roadmark.features_name", "Road Marks"));
    }


    /**
     * Get list of attachment paths from the given input
     *
     * @param inputFile       File from which to get the attachments paths
     * @return ArrayList of attachment objects or null
     */
    public ArrayList<AttachmentObject> getAttachments(File inputFile) {
        return(null);
    }


    /**
     * Get list of attachment paths from detected features
     *
     * @param detectedFeatures Features containing the attachments
     * @return ArrayList of attachment objects or null
     */
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
        return(null);
    }

    public boolean displayProgressbar() {
        return false;
    }

    public boolean createSelectionFile(I_DataSet inputcloud, File clipPointCloud, SpatialBox boundingbox, ViewDefinition view, Map<String, Object> parameters, ProgressMonitor progressmonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File inputcloud, File clipPointCloud, ViewDefinition view, Map<String, Object> parameters, ProgressMonitor progressmonitor) throws Exception {
        return false;
    }


    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_ROAD_MARK;
    }

    /**
     * Get list of detection property definitions for preference panel
     *
     * @return Array of detection parameter definitions
     */
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return params.getDetectionPropertyListMeasureFunction();
    }

    @Override
    public boolean detectObjects(String featureType, String detectionMethod, ArrayList<I_DataSet> pointClouds, Map<String, Object> parameters, Map<String, Object> attributes, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    /**
     * Get list of detection property definitions
     *
     * @return Array of detection parameter definitions
     */
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }


    //
    // Console debug
    //

    static String outputPath;

    public static void main(String[] args) throws Exception {

        verbose = true;
        try {
            Arguments arguments = new Arguments(args);
            long t1 = System.currentTimeMillis();
            Start.init(arguments);

            String inputPath = "D:\\DEV\\7 road marks\\3.0\\test_ru_fotometr\\test_3.ovf";
            outputPath = "D:\\DEV\\7 road marks\\3.0\\test_ru_fotometr\\test_3_result.ovf";

            Coord3dDouble[] coordArray = FileUtils.getCoordinates3DFromFile(inputPath);
            String filecrs = DataSetCRS.getResourceCRS(inputPath);

            FeatureDetector detector = new RoadMarkDetector();
            Map<String, Object> detectParams = new TreeMap<>();

            detectParams.put(ParamsDefinition.MAX_WIDTH_MARK, 0.15);
            detectParams.put(ParamsDefinition.MIN_WIDTH_MARK, 0.05);
            detectParams.put(ParamsDefinition.MINISEG_LENGTH, 0.2);

            // Runs without a dataset list, progress monitor or output map.
            List<DetectedFeature> features = detector.detectFeatures(DetectorManager.FEATURETYPE_ROAD_MARK, "semi_automated", null, coordArray, filecrs, detectParams, null, null);

            if (features != null)
            {
                Utils.print(true,"*** result != null");
                Utils.print(true,"*** number of road marks detected: " + features.size());

                FileUtils.printFeatures(features, RoadMark.getModel(DetectionFeature.MODEL_TYPE_DETECTOR), outputPath, filecrs, null);
            }
            else
            {
                Utils.print(true,"*** result == null");
            }

            Start.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }
    }

    static boolean verbose = false;
}
