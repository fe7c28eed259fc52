package com.torvibex.app.ext.feature_detection.rails_embedded;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.rails.Params;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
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
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Detector for rail features with the semi-automated method. Every call to detectFeatures resets
 * the result lists and parameters, so results never carry over between runs.
 */
public final class RailDetector extends StandardDetector implements FeatureDetector {
    /**
     * Name of this modules for output messages
     */
    protected static final String MODULE = "EmbeddedRailDetector";
    //Definition of feature name and type.
    public static final String FEATURE_TYPE = DetectorManager.FEATURETYPE_RAIL;
    /**
     * canDetectFeatures and detectFeatures accept only this exact method string. Any other value
     * makes them return false or null.
     */
    public static final String DETECTION_METHOD = "semi_automated";
    /**
     * List of detected rails with two tracks or without trajectory.
     */
    protected List<RailEmbedded> detectedRails;
    /**
     * List of detected rails with one track.
     */
    protected List<SingleRailEmbedded> detectedSingleRails;
    /**
     * Detector for rails with two tracks or without trajectory.
     */
    protected DetectorEmbedded railsDetector;
    /**
     * Trajectory detector whose detection is extended to additional pointclouds.
     */
    protected DetectorEmbeddedTrajectory railsDetectorTrajectory;
    /**
     * Detector for rails with trajectory.
     */
    protected DetectorEmbeddedTrajectory railsDetectorWithTrajectory;
    /**
     * Detector for single rails.
     */
    protected DetectorEmbeddedSingle singleRailDetector;
    /**
     * Parameter for this rail detecor.
     */
    public Params params = new Params();

    /**
     * Detection of track from point loud with coordinates for start point, middle of second and end point of rail track.
     */
    private void detectRailsFromCoordinates(Coord3dDouble[] coords, String sourceCrs) throws Exception {
        Message.print(MODULE, "Starting rail detection.");

        // Transform coordinates to the coordinate reference system of the detector.
        coords = coords.clone();
        for (int i = 0; i < coords.length; i++) {
            // This overwrites the entries of a copy, so the caller's array keeps its sourceCrs
            // coordinates.
            coords[i] = CRSTransform.transformCoordinate(coords[i], sourceCrs, DETECTOR_CRS);
        }

        // Without a trajectory, two or three coordinates are expected.
        if (params.hasTrajectory()) {
            // For rail data that have user coordinates and a refrence trajectory.
            railsDetectorWithTrajectory = new DetectorEmbeddedTrajectory(this);
            railsDetectorWithTrajectory.detect(coords);
        } else {
            // For rail data that do not habe a reference trajectory.
            if (coords.length == 3 && CoordinateUtils.distance3D(coords[2], coords[1]) <= 0.2) {
                Message.print(MODULE, "Do a single rail measurement because the third user coordinate is too close to the second user coordinate.");
                // At a distance of 0.2 or less, the third point is dropped. For example, points
                // 0.15 apart leave two coordinates, and a single track is measured.
                coords = new Coord3dDouble[]{coords[0], coords[1]};
            }

            // Lengths other than 2 or 3 start no detector, but the point cloud is still closed
            // below.
            if (coords.length == 3) {
                Message.print(MODULE, "Start detection of rail with two tracks.");
                // Detection of rails with two tracks.
                railsDetector = new DetectorEmbedded(this);
                railsDetector.detect(coords);
            } else if (coords.length == 2) {
                Message.print(MODULE, "Start detection of single rail track.");
                //Detection of a single track for one rail.
                singleRailDetector = new DetectorEmbeddedSingle(this);
                singleRailDetector.detect(coords);
            }
        }

        // Will not use the pointcloud any more.
        Message.print(MODULE, "Closing pointcloud.");
        // The cloud is closed on every normal return. extendDetection opens a new cloud through
        // setPointCloudAndLocalCRS before using it.
        this.pointCloud.close();
    }

    /**
     * Extends the existing detections into the pointcloud of the given dataset.
     */
    private void extendDetection(Coord3dDouble[] startingCoords, String dataSetName) throws Exception {
        Message.print(MODULE, "Extend rail detection.");
        // Only detectors created by an earlier detection are extended. Each one continues in the
        // newly set point cloud.
        this.setPointCloudAndLocalCRS(dataSetName);
        if (this.railsDetector != null) {
            this.railsDetector.extendDetection(startingCoords);
        }
        if (this.railsDetectorWithTrajectory != null) {
            this.railsDetectorWithTrajectory.extendDetection(startingCoords);
        }
        if (this.singleRailDetector != null) {
            this.singleRailDetector.extendDetection(startingCoords);
        }
    }

    /**
     * Collects the detected features.
     */
    private ArrayList<DetectedFeature> collectDetectedFeatures() {
        // Two-track features come first, then single tracks. Feature IDs start at 1 in each list,
        // so the same ID can occur in both groups.
        ArrayList<DetectedFeature> output = new ArrayList<>();

        //Add all rails with both tracks.
        for (RailEmbedded rail : detectedRails) {
            // Get rail as list of detection features.
            output.addAll(Arrays.asList(rail.getFeatures(this.DETECTOR_CRS, this.POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR)));
        }

        //Add all rails with a single track.
        for (SingleRailEmbedded rail : detectedSingleRails) {
            // Get rail as list of detection features.
            output.add(rail.getFeature(this.DETECTOR_CRS, this.POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR));
        }

        //Check number of detected features.
        Message.print(MODULE, "Number of features to return: " + output.size());

        return output;
    }

    // **************************
    // ** Methods to add rails.
    // **************************

    /**
     * Add the given rail to the list of detected rails.
     */
    protected final void addRail(RailEmbedded rail) {
        // Set new feature id.
        rail.setFeatureID(this.detectedRails.size() + 1);

        // Set values to possible get rail tracks as lines and lines as points.
        rail.setLinesToPrint(params._printRailLeft, params._printRailRight, params._printCentralLine, params._printCenterLineAsPoints);

        // Add detected rails to list of detected features.
        this.detectedRails.add(rail);
    }

    /**
     * Add the given singleRail to the list of detected features.
     */
    protected final void addSingleRail(SingleRailEmbedded singleRail) {
        // Set new feature id.
        singleRail.setFeatureID(this.detectedSingleRails.size() + 1);

        // Add detected rails to list of detected features.
        this.detectedSingleRails.add(singleRail);
    }

    // **************************
    // ** Methods to detect rails.
    // **************************

    public final boolean canDetectFeatures(String featureType, String detectionMethod) {
        //If correct feature type is set and correct detection method.
        if (Strings.equals(featureType, DetectorManager.FEATURETYPE_RAIL) &&
                Strings.equals(DETECTION_METHOD, detectionMethod)) {
            return true; //Can detect rails.
        }
        return false; // Can't detect rails.
    }

    // Debug mode. False for normal usage, true for developing and testing.
    private static boolean debug = false;

    /**
     * The path argument is not used. The flag is static, so it stays set for every instance.
     */
    public final void setDebug(String path) {
        this.debug = true;
    }

    /**
     * Returns null when there is no dataset, the method is wrong, the start points are missing or
     * invalid, or the user cancels. featureType is not checked here, and detectionMethod must not
     * be null.
     */
    @Override
    public final ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets, Object startPointsObj, String sourceCrs, Map<String, Object> detectionParamMap, Map<String, Object> renderParamMap, ProgressMonitor m) throws Exception {
        // Define global attributes.
        railsDetector = null;
        railsDetectorWithTrajectory = null;
        singleRailDetector = null;
        // New lists per run make feature IDs start again at 1.
        this.detectedRails = new ArrayList<RailEmbedded>();
        this.detectedSingleRails = new ArrayList<SingleRailEmbedded>();
        // Fresh parameters, so values from an earlier detectionParamMap do not remain.
        this.params = new Params();
        this.setProgressMonitor(m);

        //Check if pointcloud is availible (only one is needed) or debug model without any data.
        if (!this.debug && (dataSets == null || dataSets.size() == 0)) {
            Message.print(MODULE, "No dataset found.");
            return null;
        }

        //Check detection method.
        if (!detectionMethod.equals(DETECTION_METHOD)) {
            Message.print(MODULE, "Incorrect detection method.");
            return null;
        }

        //Get user coordinates for first measurement point from parameter.
        Coord3dDouble[] coords;
        try {
            // A wrong type throws ClassCastException, which is caught and leads to null. A null
            // object casts without error and is rejected by the check below.
            coords = (Coord3dDouble[]) startPointsObj;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        //Check if there are user coordinates.
        if (coords == null || coords.length == 0) {
            Message.print(MODULE, "No starting point found.");
            return null;
        }

        // Set detection parameters for this detector.
        this.params.setDetectionParameters(detectionParamMap);

        // ***********************
        // Detect rails in every pointcloud (dataSet)
        // ***********************


        // Keep track in which pointclouds the tracks were measured.
        boolean[] usedDataSets = new boolean[dataSets.size()];
        // A flag is set once detection has run in that dataset, so the extension loop skips it.
        Arrays.fill(usedDataSets, false);


        // Do a first rail measurement detection with the startpoints from the user.
        for (int i = 0; i < dataSets.size(); i++) {
            // Set pointcloud and create pointcloudAsVoxel.
            this.setPointCloudAndLocalCRS(dataSets.get(i).getDataSetName());

            //Clip to selection
            this.clipToSelection(params._pointCloudSelection);

            // Check if user coords are located in this dataset
            if (dataSets.get(i).getBounds().contains3D(CRSTransform.transformCoordinate(coords[0], sourceCrs, this.POINTCLOUD_CRS))) {
                // Runs for each dataset whose bounds contain the first coordinate, after
                // transforming it into that dataset's POINTCLOUD_CRS. The cloud set for dataset i
                // just above is the one used.
                detectRailsFromCoordinates(coords, sourceCrs);
                usedDataSets[i] = true;
            }
        }


        // **************************
        // Extend measurement to other pointclouds (only if there are at least 2 pointclouds).
        // **************************
        if (dataSets.size() > 1) {
            // Extend rail measurement as long as there is a rail/singleRail measured in another pointcloud (dataSet).
            boolean dataSetNeeded = true;

            // Each pass marks every unused dataset as used, so the next pass finds none and ends.
            // With 3 datasets and 1 initial hit, pass 1 extends into the other 2 and pass 2 exits.
            while (dataSetNeeded) {

                // Get starting coordinates from the end of the last rail (from end of central line of one track).
                Coord3dDouble[] startingCoords = null;
                // The two-track detector takes priority over the single-track one. If neither
                // exists, startingCoords stays null and is passed on as null.
                if (this.railsDetector != null) {
                    startingCoords = this.railsDetector.getRail().getExtendStartCoordinates(this.params._segmentLength);
                } else if (this.singleRailDetector != null) {
                    startingCoords = this.singleRailDetector.getRail().getExtendStartCoordinates(this.params._segmentLength);
                }

                // Extend detection, til there is no other dataset availible.
                dataSetNeeded = false;

                // All unused datasets receive the same starting coordinates, computed once before
                // this loop.
                for (int i = 0; i < dataSets.size(); i++) {
                    // Check if dataset is not used yet.
                    if (!usedDataSets[i]) {
                        // Extend the measurement in additional pointclouds(dataSets)
                        this.extendDetection(startingCoords, dataSets.get(i).getDataSetName());

                        //A dataset was used.
                        dataSetNeeded = true;
                        usedDataSets[i] = true;
                    }
                }
            }
        }

        //Check if user cancelled detection.
        if (monitorCancel()) {
            // Cancellation is checked only after all detection has finished. Any results found are
            // then discarded.
            return null;
        } else {
            // Create the detected features to show in the GIS view.
            ArrayList<DetectedFeature> allDetectedRails = collectDetectedFeatures();
            return allDetectedRails;
        }
    }

    /**
     * Debug: collects the intermediate results of the detectors.
     *
     * @return the coordinate reference system of the detector
     */
    public final String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> segments, ArrayList<SpatialPoint> spatialPoints, ArrayList<SpatialLine> spatialLines, ArrayList<SpatialArea> spatialAreas) {

        // A detector that was not created throws here, and the exception is swallowed, so it adds
        // nothing. Any other failure inside a detector is hidden the same way.
        try {
            this.railsDetector.getRail().getIntermediateResults(detectedFeatures, segments, spatialPoints, spatialLines, spatialAreas);
        } catch (Exception ex) {
        }

        try {
            this.railsDetectorWithTrajectory.getRail().getIntermediateResults(detectedFeatures, segments, spatialPoints, spatialLines, spatialAreas);
        } catch (Exception ex) {
        }

        try {
            this.singleRailDetector.getRail().getIntermediateResults(detectedFeatures, segments, spatialPoints, spatialLines, spatialAreas);
        } catch (Exception ex2) {
        }

        // Tells the caller which CRS the collected debug geometry uses.
        return this.DETECTOR_CRS;
    }

    // **************************
    // ** Other methods, mostly not for this detector type.
    // **************************

    public final String getFeatureType() {
        return FEATURE_TYPE;
    }

    @Override
    public final boolean detectObjects(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets, Map<String, Object> detectionParamMap, Map<String, Object> renderParamMap, ProgressMonitor m) throws Exception {
        // Object detection is not implemented; this reports success without doing any work.
        return true;
    }

    public final boolean createSelectionFile(I_DataSet dataSet, File currentOVF, SpatialBox selection, ViewDefinition view, Map<String, Object> renderParamMap, ProgressMonitor m) throws Exception {
        return false;
    }

    @Override
    public final boolean clearGround(File sourceOVG, File outputOVF, ViewDefinition view, Map<String, Object> renderParamMap, ProgressMonitor m) throws Exception {
        return false;
    }

    public final AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        // Attribute definitions always come from RailEmbedded, including for single rails.
        return RailEmbedded.getAttributeDefinitionList(spatialType);
    }

    public final String getName() {
        return Settings.getLanguage("feature_detection.rail.name", "Rail Detector");
    }

    public final String getFeatureName() {
        return Settings.getLanguage("feature_detection.rail.feature_name", "Rail");
    }

    public final String getFeaturesName() {
        return Settings.getLanguage("feature_detection.rail.features_name", "Rails");
    }

    public final ArrayList<AttachmentObject> getAttachments(File ovf) {
        // Returns null, not an empty list, so callers must handle null.
        return null;
    }

    public final ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> list) {
        return null;
    }

    //Not used.
    static String placeholderText = null;

    //Debug

    public final void printCoordinates(List<Coord3dDouble> coords, String ID) {
        if (coords == null || coords.isEmpty()) {
            return;
        }

        // Inserts ID in front of the ".ovf" extension of a fixed debug file name. For example, ID
        // "_left" gives "debug_left.ovf".
        String debugName = "D:\\DEV\\5 rails\\7.1\\ger_bs_final\\debug.ovf".substring(0, "D:\\DEV\\5 rails\\7.1\\ger_bs_final\\debug.ovf".lastIndexOf(".")) + ID + ".ovf";
        FileUtils.printCoordinates(coords, debugName, this.DETECTOR_CRS, null);
    }

    public final boolean displayProgressbar() {
        return false;
    }

    public final DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // The preference panel gets the measure-function property list rather than the general
        // one. Both read the current params, which detectFeatures replaces on every run.
        return this.params.getDetectionPropertyListMeasureFunction();
    }

    public final DetectionPropertyDefinition[] getDetectionPropertyList() {
        return this.params.getDetectionPropertyList();
    }

}
