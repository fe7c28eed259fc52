/*
 * Detects one crosswalk in point clouds from starting points the user gives across its stripes.
 * detectFeatures checks its inputs, then tries each dataset in turn: it opens the point cloud,
 * clips it to the selection, and moves the start points into DETECTOR_CRS before running the
 * detection. The first crosswalk found stops the search. It is kept in a field so
 * getIntermediateResults can later report its debug geometry. It is returned either as one feature
 * or as one feature per stripe, depending on the options.
 */
package com.torvibex.app.ext.feature_detection.crosswalks;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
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
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Semi-automated crosswalk detector working on point clouds: the user gives two points across
 * the stripes of the crosswalk.
 */
public class CrosswalkDetector extends StandardDetector implements FeatureDetector {

    /** Tag used on every message this detector prints. */
    public static String MODULE = "CrosswalkDetector";
    /** File the debug points are written to. */
    public static String OUTPUT_PATH = "crosswalk_points.ovf";

    /**
     * Run options, cleared and refilled from the feature options on each detectFeatures call.
     */
    protected Params params;

    /** Crosswalk found by the last detection (may be null). */
    private Crosswalk crosswalk;

    public CrosswalkDetector() {
        params = new Params();
    }

    @Override
    public boolean canDetectFeatures(String featureType, String name) {
        // Accepts only the crosswalk feature type with the method name "semi_automated".
        return Strings.equals(featureType, DetectorManager.FEATURETYPE_CROSSWALK) && Strings.equals("semi_automated", name);
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String method, ArrayList<I_DataSet> sets,
            Object geoInput, String sourceCRS, Map<String, Object> featureOptions, Map<String, Object> commonDetectionOptions,
            ProgressMonitor taskMonitor) throws Exception {
        // Cleared first so that a run which returns early reports no geometry from the previous
        // run through getIntermediateResults.
        crosswalk = null;
        params.reset();
        setProgressMonitor(taskMonitor);
        if (!"semi_automated".equals(method)) {
            Message.print(MODULE, "Incorrect detection method.");
            return null;
        }
        if (sets == null || sets.isEmpty()) {
            Message.print(MODULE, "No dataset found.");
            return null;
        }
        // Start points must come as a Coord3dDouble array; anything else, null included, ends the
        // run with null rather than an empty list.
        if (!(geoInput instanceof Coord3dDouble[])) {
            Message.print(MODULE, "No starting points found.");
            return null;
        }
        params.setDetectionParameters(featureOptions);
        Coord3dDouble[] start = (Coord3dDouble[]) geoInput;

        // The first dataset where a crosswalk is found gives the result.
        for (I_DataSet set : sets) {
            // Stops at the first dataset that yields a crosswalk, or when the run is stopped or
            // cancelled.
            if (crosswalk != null || monitorStopOrCancel()) {
                break;
            }
            setPointCloudAndLocalCRS(set.getDataSetName());
            clipToSelection(params._pointCloudSelection);
            // Start points are transformed anew for each dataset, after that dataset's point cloud
            // and local CRS have been set, so each set gets them in its own detector coordinates.
            Coord3dDouble[] pt = new Coord3dDouble[start.length];
            for (int j = 0; j < start.length; j++) {
                pt[j] = CRSTransform.transformCoordinate(start[j], sourceCRS, DETECTOR_CRS);
            }
            crosswalk = new Detector(this, pt).detect();
        }

        // Cancelling returns null even when a crosswalk was found, while no crosswalk at all gives
        // an empty list.
        if (monitorCancel()) {
            return null;
        }
        ArrayList<DetectedFeature> results = new ArrayList<DetectedFeature>();
        if (crosswalk != null) {
            // Only one crosswalk is ever returned, so its feature ID is always 1.
            crosswalk.setFeatureID(1);
            // With stripes requested, each stripe is a separate feature; otherwise the whole
            // crosswalk is one feature.
            if (params._returnStripes) {
                results.addAll(Arrays.asList(crosswalk.getFeatures(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR)));
            } else {
                results.add(crosswalk.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR));
            }
        }
        Message.print(MODULE, "Number of features to return: " + results.size());
        finishTaskMonitorFinal();
        return results;
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int version) {
        return Crosswalk.getAttributeDefinitionList();
    }

    @Override
    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_CROSSWALK;
    }

    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> detected, ArrayList<SpatialInformationObject> mesh,
            ArrayList<SpatialPoint> intermediatePoints, ArrayList<SpatialLine> intermediateLines, ArrayList<SpatialArea> intermediatePolygons) {
        if (crosswalk != null) {
            // Adds the last crosswalk's debug geometry to the given lists; with no crosswalk they
            // stay unchanged.
            crosswalk.getIntermediateResults(detected, mesh, intermediatePoints, intermediateLines, intermediatePolygons);
        }
        return DETECTOR_CRS;
    }

    @Override
    public boolean displayProgressbar() {
        return true;
    }

    @Override
    public String getName() {
        return Settings.getLanguage("feature_detection.crosswalk.name", "Crosswalk Detector");
    }

    @Override
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.crosswalk.feature_name", "Crosswalk");
    }

    @Override
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.crosswalk.features_name", "Crosswalks");
    }

    @Override
    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> selectedFeatures) {
        return null;
    }

    @Override
    public boolean detectObjects(String featureType, String method, ArrayList<I_DataSet> sets, Map<String, Object> featureOptions, Map<String, Object> commonDetectionOptions, ProgressMonitor taskMonitor) throws Exception {
        // Always returns false; this detector works only through detectFeatures with starting
        // points.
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
