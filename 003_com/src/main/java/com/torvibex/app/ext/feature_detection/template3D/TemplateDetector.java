/*
 * Runs 3D template detection over one or more point clouds. detectFeatures checks its inputs and
 * resets the parameters from the request. For each dataset it then opens the cloud, calls detect,
 * turns the Template3D results into features and writes result files before closing the cloud.
 * detect loads the reference templates, takes the last start point as camera, and for every target
 * point fits each template and keeps the best one that passes. Found templates are also gathered
 * in detected, which numbers them and feeds getIntermediateResults; detectFeatures clears it at
 * the start of each call.
 */
package com.torvibex.app.ext.feature_detection.template3D;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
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
 * Detector of 3D line templates (folders of reference templates) at given points. For every
 * start point each template is placed over the points around it (first projection), repositioned
 * against the camera, and scored; the best template passing the minimum inside and outside
 * matches becomes a Template3D feature.
 */
public class TemplateDetector extends StandardDetector implements FeatureDetector {

    /**
     * Prefix for every message this detector prints.
     */
    protected static String MODULE = "Template3DDetector";

    /**
     * Type checked by canDetectFeatures and reported by getFeatureType.
     */
    protected static String FEATURE_TYPE = DetectorManager.FEATURETYPE_TEMPLATE_3D;

    /**
     * Debug output file of Utils.print
     */
    protected static String outputFile = "template3D_points.ovf";

    /**
     * Reset and refilled from the request at the start of every detectFeatures call, so values
     * never carry over between calls.
     */
    protected Params params;

    /**
     * Templates found during the current detectFeatures call, over all its datasets. Its size
     * gives each new feature its ID, and getIntermediateResults reads it afterwards.
     */
    private List<Template3D> detected;

    public TemplateDetector() {
        params = new Params();
        detected = new ArrayList<>();
    }

    public String getName() {
        return Settings.getLanguage("feature_detection.template3D.name", "Template 3D Detector");
    }

    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.template3D.feature_name", "Template 3D");
    }

    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.template3D.features_name", "Templates 3D");
    }

    public String getFeatureType() {
        return FEATURE_TYPE;
    }

    public boolean canDetectFeatures(String featureType, String method) {
        // Semi-automated: the template extraction detects at the points the user gives
        return Strings.equals(featureType, FEATURE_TYPE) && (Strings.equals(method, "automated") || Strings.equals(method, "semi_automated"));
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // The preference panel is given params' measure-function property list rather than the one
        // getDetectionPropertyList returns.
        return params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }

    public AttributeDefinition[] getAttributeDefinitionList(int dimension) {
        // The same definitions are returned for every dimension.
        return Template3D.getAttributeDefinitionList();
    }

    /**
     * @param startObjects Coord3dDouble[] (or one Coord3dDouble): the points to detect at. With two
     *                     or more points the last one is the camera (viewer) position.
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String method, ArrayList<I_DataSet> datasets,
                                                     Object startObjects, String startObjectsCRS, Map<String, Object> detectionParameters,
                                                     Map<String, Object> responseParameters, ProgressMonitor progressMonitor) throws Exception {
        // Each failed check prints a message and returns null rather than an empty list, so a
        // rejected request can be told apart from a run that found nothing.
        if (datasets == null || datasets.isEmpty()) {
            Message.print(MODULE, "No dataset found.");
            return null;
        }
        if (!canDetectFeatures(featureType, method)) {
            Message.print(MODULE, "Incorrect feature type or detection method.");
            return null;
        }
        Coord3dDouble[] points;
        // An array is used as given; a single coordinate becomes a one-element array, which detect
        // treats as both target and camera.
        if (startObjects instanceof Coord3dDouble[]) {
            points = (Coord3dDouble[]) startObjects;
        } else if (startObjects instanceof Coord3dDouble) {
            points = new Coord3dDouble[]{(Coord3dDouble) startObjects};
        } else {
            Message.print(MODULE, "No starting point found.");
            return null;
        }
        // reset comes first so that parameters absent from this request return to their reset
        // values instead of keeping the previous call's values.
        params.reset();
        params.setDetectionParameters(detectionParameters);
        setProgressMonitor(progressMonitor);
        // A fresh list restarts feature IDs at 1 for this call; they then keep counting across all
        // datasets of the call.
        detected = new ArrayList<>();

        ArrayList<DetectedFeature> features = new ArrayList<>();
        for (I_DataSet dataset : datasets) {
            // One cloud is open at a time: detect reads the pointCloud set here, and
            // closePointCloud releases it before the next dataset.
            setPointCloudAndLocalCRS(dataset.getDataSetName());
            List<Template3D> found = detect(points, startObjectsCRS);
            for (Template3D t : found) {
                // Returned features are in the start objects' CRS, while writeResults writes the
                // same templates in the point cloud CRS.
                features.add(t.getFeature(DETECTOR_CRS, startObjectsCRS, DetectionFeature.MODEL_TYPE_DETECTOR));
            }
            writeResults(found, dataset.getDataSetName());
            closePointCloud();
        }
        finishTaskMonitorFinal();
        // A cancel discards all features and returns null, though result files already written
        // stay on disk.
        if (monitorCancel()) {
            return null;
        }
        return features;
    }

    /**
     * Detects the templates at the points of one point cloud (already opened).
     */
    private List<Template3D> detect(Coord3dDouble[] points, String pointsCRS) {
        List<Template3D> found = new ArrayList<>();
        // Templates are reloaded from the templates directory for every dataset.
        List<ReferenceTemplate> templates = ReferenceTemplate.getTemplates(params._templatesDir, this);
        if (templates == null || templates.isEmpty()) {
            Message.print(MODULE, "Error: no reference templates found.");
            return found;
        }
        Message.print(MODULE, "Number of templates received: " + templates.size() + ".");
        Coord3dDouble[] local = new Coord3dDouble[points.length];
        for (int i = 0; i < points.length; i++) {
            // Start points, the camera among them, are moved into the detector CRS before any
            // geometry is done.
            local[i] = CRSTransform.transformCoordinate(points[i], pointsCRS, DETECTOR_CRS);
        }
        // The last of two or more points is the camera; a single point is its own camera.
        Coord3dDouble camera = local[local.length - 1];
        // Example: three points give two targets, with the third as camera; one point is both
        // target and camera. subList is a view over local.
        List<Coord3dDouble> targets = local.length > 1 ? Arrays.asList(local).subList(0, local.length - 1) : Arrays.asList(local);

        startNewTaskMonitor("Detect templates");
        // Monitor step for one template at one target; for example, 2 targets and 4 templates give
        // 0.125 each.
        double progress = 1.0 / (1.0 * targets.size() * templates.size());
        for (Coord3dDouble target : targets) {
            Projection best = null;
            for (ReferenceTemplate template : templates) {
                // A stop or cancel returns the templates found for earlier targets, and the
                // current target gets none.
                if (monitorStopOrCancel()) {
                    return found;
                }
                // The search radius is the template's own 2D extent for the search distance, plus
                // that distance again.
                double radius = template.get2DMaxDistance(params._searchDistance) + params._searchDistance;
                List<Coord3dDouble> coords = Utils.getCoordinates(pointCloud, target, radius, this);
                // With no coordinates the template is skipped but its progress step is still
                // counted. When the first projection fails below, no update is made here, and
                // getFirstProjection has already been handed the step.
                if (coords == null) {
                    updateMonitorBy(progress);
                    continue;
                }
                Projection projection = template.getFirstProjection(target, coords, progress, this);
                if (projection == null) {
                    continue;
                }
                // Order matters: the first projection is repositioned against the camera before
                // the final IN and OUT matches are computed from the same coordinates.
                projection.reposition(coords, camera, this);
                projection.calculateFinalMatch(coords, this);
                // Comparisons are written so that NaN scores never pass.
                if (projection.getMatchIN() >= params._minMatchIN && projection.getMatchOUT() >= params._minMatchOUT
                        && (best == null || projection.getMatchIN() > best.getMatchIN())) {
                    // Among the templates passing both minimums, the highest IN match wins; on an
                    // equal IN match the earlier template is kept.
                    best = projection;
                }
            }
            if (best != null) {
                // The ID is set after adding to detected, so it equals the running count within
                // this call, starting at 1.
                Template3D t = new Template3D(best, DETECTOR_CRS);
                detected.add(t);
                t.setFeatureID(detected.size());
                found.add(t);
                Message.print(MODULE, "Template '" + best.getTemplateID() + "' detected.");
            }
        }
        return found;
    }

    /**
     * Writes the features file and the selection files asked for, under the results directory.
     */
    private void writeResults(List<Template3D> found, String pointCloudFile) {
        // With no results directory, or nothing found, no files at all are written for this
        // dataset.
        if (params._resultsDir == null || found.isEmpty()) {
            return;
        }
        File dir = new File(params._resultsDir);
        // The mkdirs result is not checked, and an existing directory is fine.
        dir.mkdirs();
        List<DetectedFeature> features = new ArrayList<>();
        for (Template3D t : found) {
            // Features written to file use the attributes model and the point cloud CRS, unlike
            // the ones returned to the caller.
            features.add(t.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_ATTRIBUTES));
        }
        FileUtils.printFeatures(features, Template3D.getModel(DetectionFeature.MODEL_TYPE_ATTRIBUTES),
                new File(dir, params._detected_features_ovfpath).getAbsolutePath(), POINTCLOUD_CRS, null);
        // Only the selection files are inside this try: an exception from one skips the remaining
        // selection files and is printed. The features file written above is outside the try.
        try {
            if (params._create_selection_allfeatures) {
                Utils.createOPSFile(found, new File(dir, params._selection_allfeatures_opspath).getAbsolutePath(),
                        pointCloudFile, POINTCLOUD_CRS, DETECTOR_CRS, getProgressMonitor());
            }
            if (params._create_selection_perfeature) {
                File each = new File(dir, params._selection_perfeature_dirpath);
                each.mkdirs();
                for (Template3D t : found) {
                    // Each feature gets its own selection file named by its feature ID, which is
                    // unique within the call.
                    Utils.createOPSFile(Arrays.asList(t), new File(each, t.getFeatureID() + ".ops").getAbsolutePath(),
                            pointCloudFile, POINTCLOUD_CRS, DETECTOR_CRS, getProgressMonitor());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getIntermediateResults(ArrayList<DetectedFeature> features, ArrayList<SpatialInformationObject> objects,
                                         ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
        // Fills the caller's lists from the templates of the last detectFeatures call, and reports
        // the detector CRS alongside them.
        for (Template3D t : detected) {
            t.getIntermediateResults(features, objects, points, lines, areas);
        }
        return DETECTOR_CRS;
    }

    public boolean displayProgressbar() {
        return true;
    }

    public ArrayList<AttachmentObject> getAttachments(File xmlFile) {
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
        return null;
    }

    @Override
    public boolean detectObjects(String featureType, String method, ArrayList<I_DataSet> datasets, Map<String, Object> parameters,
                                 Map<String, Object> response, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    public boolean createSelectionFile(I_DataSet dataset, File outputFile, SpatialBox box, ViewDefinition view,
                                       Map<String, Object> request, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File opcFile, File outputFile, ViewDefinition view, Map<String, Object> request, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }
}
