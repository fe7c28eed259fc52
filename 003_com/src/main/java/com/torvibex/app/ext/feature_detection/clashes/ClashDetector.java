/*
 * Finds clashes between point clouds and a profile swept along a trajectory, and publishes them
 * for display while the detection runs. detectObjects resets the state, reads the parameters into
 * a fresh Params, then for each selected data set opens its point cloud and has one Detector,
 * shared over all sets, search it before the cloud is closed. The Detector reads params and the
 * opened cloud straight from this object and reports each clash back through
 * addIntermediateResult, which getIntermediateResults may copy from another thread. The clashes of
 * all sets are written once, after the loop. Single-feature detection, attachments, selection
 * files and ground clearing are not offered.
 */
package com.torvibex.app.ext.feature_detection.clashes;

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
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Clash detector: the clashes between the point cloud and a shape (a 2D profile) moved along a
 * trajectory, as hits (inside the shape), near-hits and watch-list (inside its margins).
 * Used by the clash detection extension with the project trajectory and shape.
 */
public class ClashDetector extends StandardDetector implements FeatureDetector {

    protected static String MODULE = ClashDetector.class.getSimpleName();

    /** Current supported feature type */
    protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_CLASH_DETECTION;

    /** Current detection mode */
    private static String detectionMode = "automated";

    /** Replaced by reset, so each detection run starts from fresh parameters. */
    protected Params params;

    /** The clashes found so far in the current run, in the detector CRS. */
    private ArrayList<SpatialPoint> intermediateResults;

    public ClashDetector() {
        // Gives params and the results list a value at once, so the property lists can be read
        // before any run.
        reset();
    }

    protected void reset() {
        // A new Params rather than a reset of the old one, so the defaults come from its
        // constructor.
        params = new Params();
        intermediateResults = new ArrayList<SpatialPoint>();
    }

    public String getName() {
        return Settings.getLanguage("feature_detection.clashes.name", "Clash Detector");
    }

    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.clashes.feature_name", "Clash");
    }

    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.clashes.features_name", "Clashes");
    }

    public String getFeatureType() {
        return FEATURE_TYPE;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }

    public AttributeDefinition[] getAttributeDefinitionList(int type) {
        return Clash.getAttributeDefinitionList();
    }

    public boolean canDetectFeatures(String ftype, String mode) {
        // Only clash detection in automated mode
        return (Strings.equals(ftype, FEATURE_TYPE) && Strings.equals(mode, detectionMode));
    }

    /**
     * Detection of single features is not supported by this detector.
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String ftype, String mode, ArrayList<I_DataSet> selectedModels,
                                                     Object displayedModels, String outputPath, Map<String, Object> parameters,
                                                     Map<String, Object> attachments, ProgressMonitor monitor) throws Exception {
        // Callers get null, not an empty list; clashes come only from detectObjects.
        return null;
    }

    /**
     * Adds the clashes found so far to the points, and returns their CRS.
     */
    public String getIntermediateResults(ArrayList<DetectedFeature> detectedObjects, ArrayList<SpatialInformationObject> input,
                                         ArrayList<SpatialPoint> detectedPoints, ArrayList<SpatialLine> detectedLines,
                                         ArrayList<SpatialArea> detectedAreas) {
        // Locked on the list because the detection thread may add clashes while a display thread
        // copies them; the copy holds the clashes found up to this moment.
        synchronized (intermediateResults) {
            detectedPoints.addAll(intermediateResults);
        }
        // The points stay in the detector CRS, and the caller transforms them with this value.
        return DETECTOR_CRS;
    }

    protected void addIntermediateResult(SpatialPoint point) {
        synchronized (intermediateResults) {
            intermediateResults.add(point);
        }
    }

    public boolean displayProgressbar() {
        return true;
    }

    public ArrayList<AttachmentObject> getAttachments(File resultdoc) {
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedObjects) {
        return null;
    }

    /**
     * Detects the clashes in each data set and writes them to the results of the project.
     * @return false when the trajectory or the shape can't be used
     */
    @Override
    public boolean detectObjects(String ftype, String mode, ArrayList<I_DataSet> selected, Map<String, Object> parameters,
                                 Map<String, Object> outputs, ProgressMonitor monitor) throws Exception {
        // Reset first, so the clashes and parameters of an earlier run don't carry into this one.
        reset();
        setProgressMonitor(monitor);
        params.setDetectionParameters(parameters);

        // One Detector for all data sets, so its result list and its clash IDs run on over the
        // sets.
        Detector detector = new Detector(this);
        for (int i = 0; i < selected.size(); i++) {
            // Opens the point cloud of the set; this must come before detectClashes, which reads
            // pointCloud and the CRS fields.
            setPointCloudAndLocalCRS(selected.get(i).getDataSetName());
            try {
                // A false result ends the whole run at once, so the clashes of earlier sets are
                // then not written.
                if (!detector.detectClashes()) {
                    return false;
                }
            } finally {
                // Closes the cloud also when detectClashes throws or returns false.
                closePointCloud();
            }
            // Checked after each set, so a stop still lets the current set end its own search loop
            // first.
            if (monitorStopOrCancel()) {
                break;
            }
        }
        // Clashes found before a stop are kept
        detector.createMultisetResults();

        // On cancel the results are already written, but the final monitor step and the done
        // message are skipped.
        if (monitorCancel()) {
            return true;
        }
        finishTaskMonitorFinal();
        Message.print(MODULE, "Clash detection done.");
        return true;
    }

    public boolean createSelectionFile(I_DataSet props, File output, SpatialBox box, ViewDefinition view,
                                       Map<String, Object> parameters, ProgressMonitor monitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File input, File output, ViewDefinition view, Map<String, Object> parameters,
                               ProgressMonitor monitor) throws Exception {
        return false;
    }
}
