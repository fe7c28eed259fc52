/*
 * Runs the automated pixel-to-coordinate conversion over a list of datasets. For each dataset it
 * opens the point cloud and its local CRS, then runs a Converter that is given this detector; add
 * is the shown way pixel objects enter the shared list. It then writes the detected objects as one
 * project into the target directory and closes the cloud. Options are reset and read from the
 * feature options on every run. Because the list is replaced per dataset, getIntermediateResults
 * reports only the last dataset processed. Most other FeatureDetector methods just return null or
 * false.
 */
package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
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
import java.util.List;
import java.util.Map;

/**
 * Automated conversion of pixel annotations of images (points or rectangles) into 3D points or 3D
 * boxes in the point cloud. The results of each dataset are written to the target directory, in
 * the target spatial type (1: point, 7: box3D).
 */
public class PixelToCoordinateConverter extends StandardDetector implements FeatureDetector {

    /** Tag used on every message this detector prints. */
    public static String MODULE = "PixelToCoordinateConverter";

    /**
     * Options of the current run. They are reset and refilled at the start of detectObjects, then
     * read by writeResults for the target directory, CRS, spatial type and extension directory.
     */
    protected Params params;

    /** Pixel objects converted on the current dataset. */
    private List<PixelObject2> pixelObjects = new ArrayList<>();

    public PixelToCoordinateConverter() {
        params = new Params();
    }

    /**
     * Adds a converted pixel object, numbered in the order it is added.
     */
    protected void add(PixelObject2 pixelObject) {
        // IDs start at 1 and follow insertion order within the current dataset, because the list
        // is replaced for each dataset. For example, the third object added gets ID 3.
        pixelObject.setFeatureID(pixelObjects.size() + 1);
        pixelObjects.add(pixelObject);
    }

    @Override
    public boolean canDetectFeatures(String featureType, String name) {
        // Only the pixel-coordinate-convert feature type with the method name "automated" is
        // accepted.
        return Strings.equals(featureType, DetectorManager.FEATURETYPE_PIXEL_COORDINATE_CONVERT) && Strings.equals("automated", name);
    }

    @Override
    public boolean detectObjects(String featureType, String method, ArrayList<I_DataSet> sets, Map<String, Object> featureOptions,
            Map<String, Object> commonDetectionOptions, ProgressMonitor taskMonitor) throws Exception {
        // The reset comes before any early return, so a rejected call still clears the options of
        // a previous run.
        params.reset();
        setProgressMonitor(taskMonitor);
        if (sets == null || sets.isEmpty()) {
            Message.print(MODULE, "No dataset found.");
            return false;
        }
        // Options are applied only once datasets are known to exist. Without a target directory
        // the run ends before any point cloud is opened.
        params.setDetectionParameters(featureOptions);
        if (params._targetDirPath == null) {
            Message.print(MODULE, "No target directory given.");
            return false;
        }
        for (I_DataSet set : sets) {
            // Stop and cancel are checked only between datasets. A dataset that has already
            // started is converted, written and closed.
            if (monitorStopOrCancel()) {
                break;
            }
            setPointCloudAndLocalCRS(set.getDataSetName());
            // A fresh list per dataset restarts the IDs at 1 and keeps one dataset's objects out
            // of another's output.
            pixelObjects = new ArrayList<>();
            new Converter(this).convertPixelAnnotations();
            writeResults();
            closePointCloud();
        }
        // A cancelled run returns false and skips finishTaskMonitorFinal, even though the datasets
        // finished before the cancel have already been written.
        if (monitorCancel()) {
            return false;
        }
        finishTaskMonitorFinal();
        return true;
    }

    /**
     * Writes the detected pixel objects to the target directory, in the target CRS.
     */
    private void writeResults() {
        int spatialType = params._targetSpatialType;
        // Without a configured target CRS, results are written in the point cloud CRS.
        String targetCRS = (params._targetCRS == null) ? POINTCLOUD_CRS : params._targetCRS;
        String modelType = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        List<PixelObject2> detected = new ArrayList<>();
        for (PixelObject2 po : pixelObjects) {
            if (po.isDetected()) {
                detected.add(po);
            } else {
                Message.print(MODULE, "Pixel object " + po.getFeatureID() + " of " + po.getPhotoName() + " not converted: " + po.getErrorMessage());
            }
        }
        Message.print(MODULE, "Number of pixel objects converted: " + detected.size() + " of " + pixelObjects.size());
        if (detected.isEmpty()) {
            return;
        }
        List<String> discarded = new ArrayList<>();
        // The model is built from the additional attributes of the first detected object only. The
        // same discarded list, as getModel leaves it, is then handed to every object below.
        Model model = PixelObject2.getModel(modelType, detected.get(0).getAdditionalAttributes(), discarded, spatialType);
        // A null model ends the write, so nothing is produced for this dataset.
        if (model == null) {
            Message.print(MODULE, "Unknown target spatial type: " + spatialType);
            return;
        }
        ModelDefinition md = model.getDefinition();
        DetectedProject project = new DetectedProject(md, targetCRS);
        project.setExtensionDirectory(params._extensionDir);
        for (PixelObject2 po : detected) {
            po.setDiscardedAttributes(discarded);
            // Each object is transformed from the detector CRS to targetCRS. Objects that yield no
            // spatial object are skipped without a message.
            SpatialInformationObject sio = po.getSpatialInformationObject(md, modelType, DETECTOR_CRS, targetCRS, spatialType);
            if (sio != null) {
                project.addObject(sio);
            }
        }
        // One call per dataset writes the whole project into the target directory under the
        // pixel-coordinate-convert feature type.
        MultisetWriteAdvanced.addResultsToProjectDataSet(DetectorManager.FEATURETYPE_PIXEL_COORDINATE_CONVERT, new File(params._targetDirPath), false, project);
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String method, ArrayList<I_DataSet> sets,
            Object geoInput, String sourceCRS, Map<String, Object> featureOptions, Map<String, Object> commonDetectionOptions,
            ProgressMonitor taskMonitor) throws Exception {
        // This detector has no direct feature query. Callers get null, not an empty list.
        return null;
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int version) {
        // The same attribute list is returned for every version, and the argument is ignored.
        return PixelObject2.getAttributeDefinitionList();
    }

    @Override
    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_PIXEL_COORDINATE_CONVERT;
    }

    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> detected, ArrayList<SpatialInformationObject> mesh,
            ArrayList<SpatialPoint> intermediatePoints, ArrayList<SpatialLine> intermediateLines, ArrayList<SpatialArea> intermediatePolygons) {
        // Only the pixel objects of the last processed dataset are reported. Their geometry is in
        // the detector CRS, which the returned string names.
        for (PixelObject2 po : pixelObjects) {
            po.getIntermediateResults(detected, mesh, intermediatePoints, intermediateLines, intermediatePolygons);
        }
        return DETECTOR_CRS;
    }

    @Override
    public boolean displayProgressbar() {
        return true;
    }

    @Override
    public String getName() {
        // Looks up the localized text, with the English string as the fallback; the two
        // feature-name getters below work the same way.
        return Settings.getLanguage("feature_detection.pixel_coordinate_convert.name", "Pixel To Coordinate Converter");
    }

    @Override
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.pixel_coordinate_convert.feature_name", "Pixel Coordinate");
    }

    @Override
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.pixel_coordinate_convert.features_name", "Pixel Coordinates");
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
    public boolean createSelectionFile(I_DataSet set, File selectionFile, SpatialBox selectionBox, ViewDefinition viewDefinition, Map<String, Object> selectionOptions, ProgressMonitor taskMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File destinationFile, File sourceDtmFile, ViewDefinition viewDefinition, Map<String, Object> groundOptions, ProgressMonitor taskMonitor) throws Exception {
        return false;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // The preference panel gets the measure-function property list, which is a different call
        // from the one getDetectionPropertyList uses.
        return params.getDetectionPropertyListMeasureFunction();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }
}
