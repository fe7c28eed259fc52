package com.torvibex.app.ext.feature_detection.fences;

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

/**
 * Semi-automated fence detector working on point clouds.
 */
public class FenceDetector extends StandardDetector implements FeatureDetector {

    /**
     * Tag used on every message this detector prints.
     */
    public static String MODULE = "FenceDetector";
    protected Params params;

    /**
     * List of pending Fences.
     */
    private List<Fence> pendingFences;
    /**
     * List of detected features (in the output coordinate system).
     */
    private ArrayList<DetectedFeature> features;
    /**
     * Fence found to be processed (may be null).
     */
    private Fence fence;

    /**
     * Constructor of the FenceDetector method for the "FenceDetection Tool"
     */
    public FenceDetector() {
        // Initializes the parameters.
        params = new Params();
    }

    /**
     * Extend the detection to another dataset.
     *
     * @param set Name of the dataset to be processed.
     */
    protected void extendDetection(String set) throws Exception {
        // Order matters here. The point cloud and local CRS are switched first, then the selection
        // clip is applied, then the fence is extended on that data.
        Message.print(MODULE, "Extend measurement to dataset " + set);
        
        setPointCloudAndLocalCRS(set);
        
        clipToSelection(params._pointCloudSelection);
        
        fence.extend(this);
       
        // Final coordinates are built with no start points, because the fence already exists from
        // an earlier dataset.
        fence.buildFinalCoordinates(null, this);
    }

    /**
     * Convert the list of Fences into their equivalent list of DetectedFeatures.
     * After this is done the list is cleared so it can be used in a following
     * detection.
     */
    private void convertPendingFences() {
        // Before a detection run has created the list there is nothing to convert.
        if (pendingFences == null) {
            return;
        }
        if (features == null) {
            features = new ArrayList<>();
        }
        for (Fence f : pendingFences) {
            // Each fence is converted from DETECTOR_CRS to POINTCLOUD_CRS, so returned features
            // are in the point cloud system.
            DetectedFeature df = f.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR);
            features.add(df);
        }
        // The pending list is emptied, but the converted features stay in features.
        pendingFences = new ArrayList<>();
    }

    @Override
    public boolean canDetectFeatures(String featureType, String name) {
        // Only the fence type with method "semi_automated" is accepted; every other pair is
        // refused.
        if (Strings.equals(featureType, DetectorManager.FEATURETYPE_FENCE)) {
            if (Strings.equals("semi_automated", name)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(final String featureType, String method, ArrayList<I_DataSet> sets,
            Object geoInput, final String sourceCRS, Map<String, Object> featureOptions, Map<String, Object> commonDetectionOptions,
            ProgressMonitor taskMonitor) throws Exception {

        // Per-call state is reset: the pending list, features, parameters and current fence.
        pendingFences = new ArrayList<>();
        features = null;

        params.reset();
        fence = null;

        setProgressMonitor(taskMonitor);

        if (standalone || (sets != null && sets.size() > 0)) {
            if (method.equals("semi_automated")) {

                // Options are applied after the reset, so values from an earlier call do not carry
                // over unless given again.
                params.setDetectionParameters(featureOptions);

                // The input geometry is either a coordinate array or a single coordinate.
                Coord3dDouble[] sp = null;
                // An array input passes the first cast and fails the second, so it keeps the
                // array. A single coordinate fails the first cast and is wrapped by the second.
                // Any other type leaves sp null.
                try {
                    sp = (Coord3dDouble[]) geoInput;
                } catch (Exception ex) {
                }
                try {
                    Coord3dDouble coord = (Coord3dDouble) geoInput;
                    sp = new Coord3dDouble[]{coord};
                } catch (Exception ex) {
                }

                if (sp == null) {
                    Message.print(MODULE, "No starting point found.");
                    return null;
                }

                final Coord3dDouble[] start = sp;

                // Marks datasets already visited by the search, so the extension pass below only
                // visits the rest. A standalone run without datasets searches the point cloud given
                // to main.
                int setCount = (sets != null) ? sets.size() : 1;
                boolean[] processed = new boolean[setCount];
                Arrays.fill(processed, false);
                for (int i = 0; i < setCount; i++) {

                    // When arriving at which dataset to process, we try processing it. If point clouds
                    // around the 'startingPoints' are found, we find the features first point on one of the point clouds.
                    // If not, we move to the next dataset until reaching the last dataset.
                    String set = (sets != null) ? sets.get(i).getDataSetName() : pointCloudPath;

                    // The CRS is set before the start points are transformed, so they match this
                    // dataset's detector CRS.
                    setPointCloudAndLocalCRS(set);

                    clipToSelection(params._pointCloudSelection);

                    Coord3dDouble[] pt = new Coord3dDouble[start.length];
                    for (int j = 0; j < start.length; j++) {
                        // Start points are transformed again for every dataset tried.
                        pt[j] = CRSTransform.transformCoordinate(start[j], sourceCRS, DETECTOR_CRS);
                    }

                    // The clip is read before points are fetched, so the fallback below can tell
                    // whether a selection limited the search.
                    String clip = params._pointCloudSelection;
                    List<Coord3dDouble> pointCloudCoordinates = Utils.getPointCloudCoordinates(this, pt);

                    if (pointCloudCoordinates == null || pointCloudCoordinates.isEmpty()) {
                        Message.print(MODULE, "No pointcloud points found on the vicinity of start coordinate(s).");
                        // pointCloudSelection clip is too restrictive. We need to ignore it to calculate the first segment.
                        if (clip != null && commonDetectionOptions != null) {
                            // This only flags the caller's options to drop the selection limit;
                            // nothing is retried in this loop.
                            commonDetectionOptions.put("limit_point_cloud_selection", true);
                        }
                    } else {
                        // Find a fence at the start point.
                        this.fence = Detector.findFence(pointCloudCoordinates, pt, params._segmentsLength, this);

                        if (fence == null) {
                            Message.print(MODULE, "Could not find fence at the location.");
                        } else {
                            Detector.extendDetection(fence, pt, this);
                            // The returned cancel state is not used here; it is checked again
                            // before results are returned.
                            monitorCancel();
                        }
                    }

                    // A dataset is marked visited whether or not a fence was found on it.
                    processed[i] = true;

                    // Once a fence has been found, we don't need to continue to look for a new fence start.
                    if (fence != null) {
                        // The search stops at the first dataset that yields a fence; later
                        // datasets are left for the extension pass.
                        break;
                    }

                }

                // If there are more datasets to process, we will try to catch the fence on those point clouds.
                if (fence != null && setCount > 1) {
                    // Each pass extends the fence onto every unvisited dataset. The first pass
                    // marks them all, so the second pass finds nothing and ends the loop.
                    boolean completed = false;
                    while (!completed) {
                        completed = true;
                        for (int i = 0; i < sets.size(); i++) {
                            if (!processed[i]) {
                                extendDetection(sets.get(i).getDataSetName());
                                processed[i] = true;
                                completed = false;
                            }
                        }
                    }
                }

                // Register the found fence as pending.
                if (fence != null) {
                    if (pendingFences == null) {
                        pendingFences = new ArrayList<>();
                    }
                    // pendingFences was emptied at entry, so the fence registered here always gets
                    // ID 1.
                    fence.setFeatureID(pendingFences.size() + 1);
                    pendingFences.add(fence);
                }
                // Conversion runs even without a fence; it then only empties the pending list.
                convertPendingFences();

            } else {
                Message.print(MODULE, "Incorrect detection method.");
                return null;
            }
        } else {
            Message.print(MODULE, "No dataset found.");
            return null;
        }

        // A cancel returns null rather than partial features.
        if (monitorCancel()) {
            return null;
        }

        if (features != null) {
            Message.print(MODULE, "Number of features to return: " + features.size());
        }

        // An empty list is returned instead of null when nothing was ever converted.
        ArrayList<DetectedFeature> results = (features == null) ? new ArrayList<DetectedFeature>() : features;

        finishTaskMonitorFinal();

        return results;
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int version) {

        return Fence.getAttributeDefinitionList();

    }

    @Override
    public String getFeatureType() {

        return DetectorManager.FEATURETYPE_FENCE;
    }

    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> detected, ArrayList<SpatialInformationObject> mesh,
            ArrayList<SpatialPoint> intermediatePoints, ArrayList<SpatialLine> intermediateLines, ArrayList<SpatialArea> intermediatePolygons) {
        if (fence != null) {
            fence.getIntermediateResults(detected, mesh, intermediatePoints, intermediateLines, intermediatePolygons);
        }
        // Intermediate geometry is reported in DETECTOR_CRS, and that is what the returned name
        // tells the caller.
        return DETECTOR_CRS;
    }

    @Override
    public boolean displayProgressbar() {
        return false;
    }

    @Override
    public String getName() {

        return Settings.getLanguage("feature_detection.fence.name", "Fence Detector");

    }

    @Override
    public String getFeatureName() {

        return Settings.getLanguage("feature_detection.fence.feature_name", "Fence");

    }

    @Override
    public String getFeaturesName() {

        return Settings.getLanguage("feature_detection.fence.features_name", "Fences");

    }

    @Override
    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> selectedFeatures) {
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // MAIN FUNCTION
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Whether the detector runs in standalone mode.
     */
    static boolean standalone = false;

    /**
     * Point cloud searched by a standalone run.
     */
    static String pointCloudPath;

    /**
     * Results path.
     */
    private static String resultsPath;
    /**
     * Whether to print the results to a file in standalone mode.
     */
    private static boolean printResults = true;

    /**
     * Print the results of the detection to the output path.
     *
     * @param results List of results.
     */
    protected void print(List<Coord3dDouble> results) {
        // Clearing the flag stops main from writing the same results to file again.
        Utils.print(this, resultsPath, results);
        // don't print results to file twice
        printResults = false;
    }

    /**
     * Runs the detector in standalone mode on the coordinates of a test file.
     *
     * @param arg Command line arguments.
     */
    public static void main(String[] arg) throws Exception {
        // Must be set before detection, so the dataset check in detectFeatures accepts a null
        // dataset list.
        standalone = true;
        try {
            Arguments args = new Arguments(arg);
            Start.init(args);
            pointCloudPath = args.getValue("pointcloud");
            String testCoordinatesPath = args.getValue("testcoordinates");
            resultsPath = args.getValue("detectedFeatures.results_target_dirpath");

            DetectorExtension fle = new DetectorExtension();
            fle.register();

            DetectorManager.listDetectors();
            FeatureDetector ftd = DetectorManager.findDetector(DetectorManager.FEATURETYPE_FENCE, "semi_automated");

            Map<String, Object> params = Params.getParameters(args);
            Coord3dDouble[] startingPoints = FileUtils.getCoordinates3DFromFile(testCoordinatesPath);
            String crs = DataSetCRS.getResourceCRS(testCoordinatesPath);
            ArrayList<DetectedFeature> fences = new ArrayList<>();
            // Each starting point gets its own detection call with a one-element array, no
            // datasets and no monitor.
            for (Coord3dDouble startingPoint : startingPoints) {
                fences.addAll(ftd.detectFeatures(DetectorManager.FEATURETYPE_FENCE, "semi_automated",
                        null, new Coord3dDouble[]{startingPoint}, crs, params, null, null));
            }

            Message.print(MODULE, "Printing detected features to file: " + resultsPath);

            System.out.println(" >>> fences = " + fences.size());
            for (int i = 0; i < fences.size(); i++) {
                if (fences.get(i) == null) {
                    System.out.println(" >> fence " + i + " is null");
                } else {
                    System.out.println(" >> fence " + i + " is not null");
                }
                DetectedFeature detectedFeature = fences.get(i);
                if (detectedFeature.getObject() == null) {
                    System.out.println(" >> fence " + i + " object is null");
                }
                if (detectedFeature.getObject().getSpatialObject().getBounds() == null) {
                    System.out.println(" >> fence " + i + " bounds is null");
                }
                SpatialBounds bounds = detectedFeature.getObject().getSpatialObject().getBounds();
                System.out.println(" >>       bounds size x = " + bounds.getSizeX() + "  y = " + bounds.getSizeY());
                SpatialLine spatialObj = (SpatialLine) detectedFeature.getObject().getSpatialObject();
                System.out.println(" >>       coordinate count = " + spatialObj.getPath().getCoordinateCount());
                if (detectedFeature.getModel() == null) {
                    System.out.println(" >> fence " + i + " model is null");
                }
            }

            // print detected features to a file (if not already printed).
            if (printResults) {
                // Skipped when print() already wrote the results during detection.
                Utils.print(fences, resultsPath, ((FenceDetector)ftd).POINTCLOUD_CRS);
            }

            Start.exit(0);

            // Unregister the extension.
            fle.unregister();

        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }

    }

    @Override
    public boolean detectObjects(String featureType, String method, ArrayList<I_DataSet> sets, Map<String, Object> featureOptions, Map<String, Object> commonDetectionOptions, ProgressMonitor taskMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean createSelectionFile(I_DataSet set, File selectionFile, SpatialBox selectionBox, ViewDefinition viewDefinition, Map<String, Object> selectionOptions, ProgressMonitor taskMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File destinationFile, File sourceDtmFile, ViewDefinition viewDefinition, Map<String, Object> groundOptions, ProgressMonitor taskMonitor) throws Exception {
        return false;
    }
    
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return params.getDetectionPropertyListMeasureFunction();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }
    
}
