/*
 * Detects a ground breakline in point clouds from one or two picked coordinates and returns it as
 * detected features. detectFeatures checks its inputs and accepts either one Coord3dDouble or an
 * array of them. For each dataset it loads and clips the point cloud, reprojects the coordinates
 * into DETECTOR_CRS and calls detect. detect gathers nearby points and has Detector start, extend
 * and finish the line, leaving it in the breakline field for detectFeatures to collect. The
 * params, breakline and detectedFeatures fields carry state across these calls and
 * getIntermediateResults, and main runs the detector from command-line arguments.
 */
package com.torvibex.app.ext.feature_detection.separation_line;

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
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Strings;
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
 * Holds mutable per-call state in params, breakline and detectedFeatures, and detectFeatures
 * resets them on entry, so one instance runs one detection at a time.
 */
public class SeparationLineDetector
        extends StandardDetector
        implements FeatureDetector {

    /** Module name for console printing. */
    public static String MODULE = "GroundBreaklineDetector";

    /** Detection parameters. */
    protected Params params;

    /** Resulting ground breakline. */
    private SeparationLine breakline;

    /** The detected features. */
    private ArrayList<DetectedFeature> detectedFeatures;

    /** Directory path for saving results (test mode). */
    static String resultsDirPath;


/*******************************************************************************
 * CONSTRUCTION.
 ******************************************************************************/

    /** Constructor. */
    public SeparationLineDetector() {
        super();

        // INIT. DETECTION PARAMETERS:
        this.params = new Params();
    }


/*******************************************************************************
 * DETECTION TASKS.
 ******************************************************************************/

    /** {@inheritDoc} */
    public boolean canDetectFeatures(
            final String feature_type,
            final String detection_method) {

        // Accepts only the breakline feature type paired with the exact method name
        // semi_automated; any other pair returns false.
        if (Strings.equals(feature_type, DetectorManager.FEATURETYPE_BREAKLINE)
                && Strings.equals("semi_automated",
                detection_method)) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(
            final String feature_type,
            final String detection_method,
            final ArrayList<I_DataSet> datasets,
            final Object input_coordinate,
            final String input_crs_name,
            final Map<String, Object> parameters,
            final Map<String, Object> hints,
            final ProgressMonitor progress_monitor)
            throws Exception {

        // INITS:
        params.reset();
        // Clears the previous call's line and features before any early return.
        breakline = null;
        detectedFeatures = null;
        // The monitor is attached before validation, so the later monitorCancel,
        // monitorStopOrCancel and finishTaskMonitorFinal calls all act on this call's monitor.
        setProgressMonitor(progress_monitor);

        // CHECKS THE INPUT DATASETS:
        if (datasets == null || datasets.size() == 0) {
            Message.print(MODULE, "No dataset found.");
            // Returning null marks an unusable call; a valid call that finds nothing returns an
            // empty list instead.
            return null;
        }

        // CHECKS IF THE GIVEN FEATURE TYPE AND DETECTION METHOD CAN BE APPLIED:
        if (canDetectFeatures(feature_type, detection_method) == false) {
            Message.print(MODULE, "Incorrect feature type or detection method.");
            return null;
        }

        // GETS THE DETECTION PARAMETERS:
        params.setDetectionParameters(parameters);

        // CHECKS AND GETS THE INPUT COORDINATE(S):
        if (input_coordinate == null) {
            Message.print(MODULE, "No starting point found.");
            return null;
        }
        Coord3dDouble[] input_coordinates = null;
        // Tries the array form first. If input_coordinate is an array, this cast succeeds. The
        // single-point cast below then throws a ClassCastException, which is swallowed and leaves
        // the array in place.
        try { input_coordinates = (Coord3dDouble[])input_coordinate;
        } catch (Exception e) { /* maybe it's a single point */ }
        try { // it's an unique point
            // For a single Coord3dDouble, the array cast above failed, so the point is wrapped in
            // a one-element array; one picked point gives input_coordinates of length 1.
            Coord3dDouble coord = (Coord3dDouble)input_coordinate;
            input_coordinates = new Coord3dDouble[]{coord};
        } catch (Exception e) { /* maybe it's an array */ }
        // Reached when input_coordinate is neither a Coord3dDouble nor a Coord3dDouble array, for
        // example a List of coordinates.
        if (input_coordinates == null) {
            Message.print(MODULE, "No starting point found.");
            return null;
        }


// MAIN LOOP (for processing each dataset):
for (int i = 0; i < datasets.size(); i++) {


        // SETS THE POINT CLOUD:
        I_DataSet dataset = datasets.get(i);
        String dataSetPath = dataset.getDataSetName();
        setPointCloudAndLocalCRS(dataSetPath);

        // CLIPS THE POINTCLOUD TO THE SELECTION:
        clipToSelection(params._pointCloudSelection);

        // DETECTS THE BREAKLINE FROM THE GIVEN COORDINATES:
        // The coordinates are reprojected to the detector CRS so that they
        // can be directly used in the detection algorithm.
        Coord3dDouble[] coords =
                new Coord3dDouble[input_coordinates.length];
        // A fresh array is built from the untouched input for each dataset, so every reprojection
        // starts from the caller's CRS and never from a previous dataset's output.
        for (int c = 0; c < coords.length; c++) {
            coords[c] = CRSTransform.transformCoordinate(
                    input_coordinates[c], input_crs_name, DETECTOR_CRS);
        }
        // detect returns nothing; its result is read back from the breakline field just below.
        this.detect(coords, hints);

        // COLLECTS THE DETECTED BREAKLINE:
        if (breakline != null && !breakline.isNull()) {
            if (detectedFeatures == null)
                detectedFeatures = new ArrayList<>();
            // Converts the line into a DetectedFeature, passing both the detector CRS and the
            // point cloud CRS. The list is created lazily, so it stays null until a first line is
            // found.
            detectedFeatures.add(breakline.getFeature(DETECTOR_CRS, POINTCLOUD_CRS,
                    DetectionFeature.MODEL_TYPE_DETECTOR));
            // Replaces the collected line with a new SeparationLine. If the next dataset yields no
            // points, detect leaves breakline untouched, and the instance already added is not
            // collected a second time.
            breakline = new SeparationLine();
        }

}


        // RETURNS THE AFTERMATH:
        if (monitorCancel()) {
            // A cancelled run returns null and skips finishTaskMonitorFinal and closePointCloud,
            // even when lines were collected.
            return null;
        }
        ArrayList<DetectedFeature> features = null;
        if (detectedFeatures == null) {
            // When no dataset produced a line, an empty list is returned rather than null.
            features = new java.util.ArrayList<>();
        } else {
            Message.print(MODULE, "Number of features to return: "
                    + detectedFeatures.size());
            features = detectedFeatures;
        }
        finishTaskMonitorFinal();
        closePointCloud();

        return features;
    }

    /**
     * Detects the breakline from the given coordinates (expressed in the
     * detector CRS). A single coordinate is used as the starting location;
     * with two coordinates, their center is used.
     */
    private void detect(
            final Coord3dDouble[] coords,
            final Map<String, Object> hints)
            throws Exception {

        String selection = params._pointCloudSelection;
        Message.print(MODULE, "Starting detection of ground breakline with "
                + coords.length + " points.");
        // Only one or two coordinates give a start location. With any other count, start stays
        // null and is passed on as it is.
        Coord3dDouble start = null;
        if (coords.length == 1) {
            start = coords[0];
        } else if (coords.length == 2) {
            start = Utils.getCenter(coords);
        }
        // Fetches the point cloud points around start, passing the segment-size parameter along
        // with it.
        List pointcloudPoints = Utils.getPointcloudPoints(this, start,
                params._segmentSize);
        if (pointcloudPoints != null && !pointcloudPoints.isEmpty()) {
            // Detector builds the initial line from these points and the reprojected coordinates.
            // A null result leaves breakline null, and nothing is collected for this dataset.
            breakline = Detector.startDetectionOfBreakline(pointcloudPoints,
                    coords, this);
            if (breakline != null && !monitorStopOrCancel()) {
                breakline.setFeatureID(1);
                if (breakline == null) {
                    Message.print(MODULE,
                            "Could not identify breakline at the given location.");
                } else {
                    // The same two-point flag goes to both the extension step and the final build;
                    // a single picked point gives false.
                    boolean twoPoints = coords.length == 2;
                    Detector.extendBreakLine(breakline, twoPoints, this);
                    // On cancellation between extension and final build, the unfinished line stays
                    // in breakline; detectFeatures still returns null once it checks monitorCancel
                    // after the loop.
                    if (!monitorCancel()) {
                        breakline.buildFinalLine(twoPoints, this);
                    }
                }
            }
        } else if (selection != null && hints != null) {
            // No points found: hints that the point cloud selection limits the
            // detection.
            hints.put("limit_point_cloud_selection", Boolean.TRUE);
        }
    }

    
/*******************************************************************************
 * UNSUPPORTED TASK HELPERS.
 ******************************************************************************/

    @Override
    public boolean detectObjects(
            final String feature_type,        // NOT CONCERNED
            final String detection_method,    // NOT CONCERNED
            final ArrayList<I_DataSet> datasets,   // NOT CONCERNED
            final Map<String, Object> parameters, // NOT CONCERNED
            final Map<String, Object> hints,  // NOT CONCERNED
            final ProgressMonitor progress_monitor)
            throws Exception {
        // Object detection is not offered by this detector, so this always reports false without
        // touching its arguments.
        return false;
    }

    /**
     * Selection files are not produced here, so the call always returns false.
     */
    public boolean createSelectionFile(
            final I_DataSet input_dataset,
            final File output_file,
            final SpatialBox output_box,
            final ViewDefinition viewDefinition,
            final Map<String, Object> hints,
            final ProgressMonitor progress_monitor)
            throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(
            final File input_file,
            final File output_file,
            final ViewDefinition viewDefinition,
            final Map<String, Object> parameters,
            final ProgressMonitor progress_monitor)
            throws Exception {
        return false;
    }


/*******************************************************************************
 * OTHER POSSIBLE TASK HELPERS.
 ******************************************************************************/
    
    public String getIntermediateResults(
            final ArrayList<DetectedFeature> detected_features,
            final ArrayList<SpatialInformationObject> spatial_objects,
            final ArrayList<SpatialPoint> spatial_points,
            final ArrayList<SpatialLine> spatial_lines,
            final ArrayList<SpatialArea> spatial_areas) {

        // RETURNS THE INTERMEDIATE RESULTS OF THE BREAKLINE (failures are
        // ignored):
        try {
            // If no detection has run, breakline is null and the resulting exception is swallowed,
            // leaving the given lists as they were. A failure part-way through can leave them
            // partly filled.
            breakline.getIntermediateResults(detected_features,
                    spatial_objects, spatial_points, spatial_lines,
                    spatial_areas);
        } catch (Exception e) {}
        // Returns the detector CRS name because the breakline was built from coordinates
        // reprojected into that CRS.
        return DETECTOR_CRS;
    }

    public boolean displayProgressbar() {
        // No progress bar is requested for this detector.
        return false;
    }

    
/*******************************************************************************
 * DISPLAY HELPERS.
 ******************************************************************************/

    public String getName() {
        return Settings.getLanguage("feature_detection.separationline.name",
        "Separation Line Detector");
    }

    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.separationline.feature_name",
        "Separation Line");
    }

    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.separationline.features_name",
        "Separation Lines");
    }

    public String getFeatureType() {
        // Matches the feature type that canDetectFeatures accepts.
        return DetectorManager.FEATURETYPE_BREAKLINE;
    }


/*******************************************************************************
 * OTHER HELPERS.
 ******************************************************************************/

    public ArrayList<AttachmentObject> getAttachments(File input_file) {
        // No attachments are produced; both attachment lookups return null.
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(
            ArrayList<DetectedFeature> detected_objects) {
        return null;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // The preference panel gets the measure-function property list from Params, not the full
        // list that getDetectionPropertyList returns.
        return this.params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return this.params.getDetectionPropertyList();
    }

    public AttributeDefinition[] getAttributeDefinitionList(final int spatialType) {
        // The same attribute list is returned whatever spatialType is given.
        return SeparationLine.getAttributeDefinitionList();
    }


/*******************************************************************************
 * TEST.
 ******************************************************************************/
    public static void main(final String[] args) throws Exception {
        
        try {
            // INITIALIZES THE APPLICATION:
            final Arguments arguments = new Arguments(args);
            Start.init(arguments);
            // GETS THE INPUTS:
            String dataSetPath = arguments.getValue("pointcloud");
            // The pointcloud argument is the dataset path and testcoordinates names a file of
            // picked coordinates; the third key gives the folder for printed results.
            String coordinates_filename = arguments.getValue("testcoordinates");
            resultsDirPath = arguments.getValue("detectedFeatures.results_target_dirpath");

            // REGISTERS THE DETECTION EXTENSION:
            DetectorExtension detection_extension = new DetectorExtension();
            detection_extension.register();
            DetectorManager.listDetectors();

            // FINDS A DETECTOR THAT CAN IDENTIFY BREAKLINES:
            FeatureDetector detector = DetectorManager.findDetector(
                DetectorManager.FEATURETYPE_BREAKLINE,
                "semi_automated");

            // READS THE DETECTION PARAMETERS FROM THE ARGUMENTS:
            TreeMap parameters = Params.getParameters(arguments);

            // OTHER INITS:
            Coord3dDouble[] coordinates =
                    FileUtils.getCoordinates3DFromFile(coordinates_filename);
            // The CRS of the coordinates is read from the coordinates file and passed as
            // input_crs_name, so detectFeatures can reproject them.
            String coord_crs = DataSetCRS.getResourceCRS(coordinates_filename);

            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            // Only one dataset is opened, so the main loop in detectFeatures runs once.
            ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
            dataSets.add(client.openDataSet(dataSetPath));

            // DETECTS THE BREAKLINES FOR THE GIVEN SET OF COORDINATES:
            ArrayList<DetectedFeature> features = null;
            // If no registered detector accepts the breakline type with semi_automated, a new
            // SeparationLineDetector is used directly with the same arguments.
            if (detector != null) {
                // Hints and the progress monitor are passed as null; detect checks hints for null
                // before writing to it.
                features = detector.detectFeatures(
                        DetectorManager.FEATURETYPE_BREAKLINE,
                        "semi_automated",
                        dataSets, coordinates, coord_crs, parameters, null, null);
            } else {
                detector = new SeparationLineDetector();
                features = detector.detectFeatures(
                        DetectorManager.FEATURETYPE_BREAKLINE,
                        "semi_automated",
                        dataSets, coordinates, coord_crs, parameters, null, null);
            }

            // PRINTS THE AFTERMATH TO THE CONSOLE:
            Message.print(MODULE, "Printing detected features to file: "
                    + resultsDirPath);
            if (features != null) {
                // Prints the number of returned lines; a rejected or cancelled run returns null
                // and prints nothing here.
                System.out.println(" >>> lines = " + features.size());
                // PRINTS RESULTS TO THE FILE SYSTEM (test mode):
                if (printFeatures)
                Utils.print(features, resultsDirPath,
                        ((SeparationLineDetector)detector).POINTCLOUD_CRS);
            }

            // FINISHES ALL PROCESSES:
            Start.exit(0);
            detection_extension.unregister();

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the process with status 1 after its stack trace is printed.
            Start.exit(1);
        }
    }

    /** Whether detected features are printed to files (test mode). */
    private static boolean printFeatures = true;

}
