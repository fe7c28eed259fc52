/*
 * Runs semi-automated antenna detection over point-cloud datasets. detectFeatures clears earlier
 * results, loads the detection parameters, then for each dataset loads its point cloud and local
 * CRS and clips it to the selection. It then converts the caller's coordinates into DETECTOR_CRS
 * and passes them to a Detector built around this instance. Antennas collected through addAntenna
 * become DetectedFeature results, and getIntermediateResults exposes their intermediate geometry.
 * The object, path-based and ground-clearing entry points do no work and return false, and both
 * attachment methods return null.
 */
package com.torvibex.app.ext.feature_detection.antennas;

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
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AntennaDetector extends StandardDetector implements FeatureDetector {

    /**
     * Tag passed to Message.print so log lines from this detector can be told apart.
     */
    public static String MODULE = "AntennaDetector";
    protected Params params;

    /**
     * Antennas found since the last initialize, in the order they were added; their positions give
     * their feature IDs.
     */
    private List<Antenna> antennas;
    /**
     * Stays null until addAntenna runs after an initialize, so a non-null value means the list is
     * not empty.
     */
    private Antenna lastAntenna;

    public AntennaDetector() {
        initialize();
    }

    /**
     * Runs from the constructor and again at the start of every detectFeatures call, which
     * replaces both the antenna list and the parameters.
     */
    private void initialize() {
        antennas = new ArrayList<Antenna>();
        params = new Params();
    }

    /**
     * IDs are 1-based and follow insertion order: with two antennas already stored, the next one
     * gets ID 3. They start again at 1 after initialize.
     */
    protected void addAntenna(Antenna antenna) {
        antenna.setFeatureID(antennas.size() + 1);
        lastAntenna = antenna;
        antennas.add(antenna);
    }

    public String getName() {
        return Settings.getLanguage("feature_detection.antennas.name", "Antenna Detector");
    }

    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.antennas.feature_name", "Antenna");
    }

    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.antennas.features_name", "Antennas");
    }

    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_ANTENNA;
    }

    public AttributeDefinition[] getAttributeDefinitionList(int type) {
        return Antenna.getAttributeDefinitionList();
    }

    /**
     * Accepts only the antenna feature type combined with the literal detection type
     * "semi_automated", so an automated request for antennas gets false.
     */
    public boolean canDetectFeatures(String featureType, String detectionType) {
        if ((Strings.equals(featureType, DetectorManager.FEATURETYPE_ANTENNA)) && (Strings.equals("semi_automated", detectionType))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String detectionType, ArrayList<I_DataSet> dataSets, Object coords,
            String coordinateSystemCode, Map<String, Object> detectionProperties, Map<String, Object> customProperties, ProgressMonitor progressMonitor) throws Exception {

        // Without this reset, antennas from an earlier call would be returned again and their IDs
        // would keep counting up.
        initialize();
        setProgressMonitor(progressMonitor);

        // An empty or null dataset list gives null, not an empty result list.
        if (dataSets == null || dataSets.size() == 0) {
            Message.print(MODULE, "No dataset found.");
            return null;
        }

        params.setDetectionParameters(detectionProperties);
        // 1. apply detection on each selected dataset
        Detector detector = new Detector(this);
        // Declared outside the loop, so if both conversions below fail for a dataset, the
        // positions from the previous dataset are used, or null for the first one.
        Coord3dDouble[] position = null;
        for (int i = 0; i < dataSets.size(); i++) {
            setPointCloudAndLocalCRS(dataSets.get(i).getDataSetName());
            clipToSelection(params._pointCloudSelection);
            // coords may be a single coordinate or an array of coordinates
            try {
                // Treats coords as a single coordinate; when it is an array, the cast throws and
                // the exception is swallowed.
                position = new Coord3dDouble[]{CRSTransform.transformCoordinate((Coord3dDouble) coords, coordinateSystemCode, DETECTOR_CRS)};
            } catch (Exception e) {
            }
            try {
                // Treats coords as an array; for a single coordinate, the cast fails and position
                // keeps the one-element array built above.
                Coord3dDouble[] coordArray = (Coord3dDouble[]) coords;
                position = new Coord3dDouble[coordArray.length];
                for (int j = 0; j < coordArray.length; j++) {
                    position[j] = CRSTransform.transformCoordinate(coordArray[j], coordinateSystemCode, DETECTOR_CRS);
                }
            } catch (Exception e) {
            }

            // The same Detector is used for every dataset, so antennas from all datasets build up
            // in one list.
            detector.detectAntennas(position, customProperties);
        }
        // Cancellation is checked only after every dataset has been processed, and it discards all
        // results by returning null.
        if (monitorCancel()) {
            return null;
        }

        //return results
        ArrayList<DetectedFeature> results = new ArrayList<>();
        if (lastAntenna != null) {
            for (int i = 0; i < antennas.size(); i++) {
                // Each antenna is turned into a feature, with its geometry converted from
                // DETECTOR_CRS into the point cloud's CRS.
                results.add(antennas.get(i).getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR));
            }
        }
        Message.print(MODULE, "Number of returned results: " + results.size());

        finishTaskMonitorFinal();
        return results;

    }


    public ArrayList<AttachmentObject> getAttachments(File outputDir) {
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> list) {
        return null;
    }

    public String getIntermediateResults(ArrayList<DetectedFeature> feature, ArrayList<SpatialInformationObject> spatialInformationObject,
            ArrayList<SpatialPoint> points, ArrayList<SpatialLine> pipeLines, ArrayList<SpatialArea> areas) {
        // Each antenna appends its own geometry to the lists passed in by the caller.
        for (Antenna antenna : antennas) {
           antenna.getIntermediateResults(feature, spatialInformationObject, points, pipeLines, areas);
        }

        // Tells the caller which CRS the appended geometry uses.
        return DETECTOR_CRS;
    }

    /**
     * The preference panel uses the measure-function set of properties, not the full detection
     * list.
     */
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }

    @Override
    public boolean detectObjects(String objectType, String detectionType, ArrayList<I_DataSet> dataSets, Map<String, Object> detectionProperties, Map<String, Object> customProperties, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    public boolean createSelectionFile(I_DataSet dataSet, File selectionFile, SpatialBox selectionGeometry, ViewDefinition view, Map<String, Object> detectionProperties, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File selectionFile, File fileGround, ViewDefinition view, Map<String, Object> detectionProperties, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }


    /**
     * Standalone entry point that only initializes Start from the arguments and prints a line; if
     * startup throws, it prints the trace and exits with status 1.
     */
    public static void main(String[] args) throws Exception {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            long time = System.currentTimeMillis();
            System.out.println(" BREAK BREAK From java project");
        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }
    }

    public boolean displayProgressbar() {
        return true;
    }

}
