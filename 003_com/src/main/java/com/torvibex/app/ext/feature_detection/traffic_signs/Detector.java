package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.app.ext.feature_detection.math_tools.TrajectoryAreas;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class detects traffic signs from point clouds.
 */
public class Detector {

    /**
     * A static copy of the module name, used for the messages in the seed point and multiset
     * paths.
     */
    private static String module = TrafficSignDetector.MODULE;

    protected TrafficSignDetector detector;
    protected Conditions conditions;
    /**
     * Signs are appended in detection order, and their feature IDs are their 1-based positions in
     * this list.
     */
    private List<TrafficSign> detectedTrafficSigns;
    /**
     * Rejected clusters, kept for candidate output and for the seed point fallback.
     */
    private List<TrafficSignCandidate> trafficSignCandidates;
    private ShapeDetector shapeDetector;

    /**
     * Absolute paths of per-sign selection files, merged into one main file at the end. The list
     * is created on first use, so it stays null if no file was written.
     */
    private ArrayList<String> selectionFiles;
    private ArrayList<String> pointCloudFiles;

    // multiset
    private PointAttribute featurePointAttribute = new PointAttribute("featPt", "Does the point belong to the feature?",
            1, new AttributeValue(false));
    /**
     * Set only by the seed point run, from the seed point model. Later passed to
     * TrafficSign.getModelDefinition.
     */
    private ModelDefinition modelDefinition;

    public Detector(TrafficSignDetector detector) {
        this.detector = detector;

        detectedTrafficSigns = new ArrayList<TrafficSign>();
        trafficSignCandidates = new ArrayList<TrafficSignCandidate>();
        // Conditions reads the detector's params object as it exists at construction time.
        conditions = new Conditions(this.detector.params);
    }

    /**
     * Start traffic sign detection.
     *
     * @param areasOfInterest Areas of interest. Either as SpatialArea or as SpatialArea[].
     * @param testCRS         Name of coordinate reference system of the areas of interest.
     * @param messages        Map to receive output messages.
     * @param writeOutput     If true, results output is written to disk.
     */
    protected void startDetection(Object areasOfInterest, String testCRS, Map<String, Object> messages,
                                  boolean writeOutput) {

        //-------------------------------------
        //   TEST POINTS
        //-------------------------------------
        // Get test coordinates.

        Coord3dDouble[] coords = getTestCoordinates();
        Coord3dDouble coord = null;

        if (coords != null) {
            // Only the first test coordinate is used, even when several are configured.
            coord = coords[0];
            Message.print(TrafficSignDetector.MODULE, "Test coordinate received: " + coord.toString());
        } else
            Message.print(TrafficSignDetector.MODULE, "No test coordinates received.");

        //-------------------------------------
        //  START DETECTION
        //-------------------------------------
        // Scan areas of interest/trajectory.

        Detector d = this;

        // Get detection parameters.
        double section = d.detector.params._trajectorySection;
        boolean method = d.detector.params._adaptiveReflectivity;

        // The scan is skipped if the detector is already stopped or cancelled. After a stop, the
        // output steps below still run with whatever was collected.
        if (!d.detector.monitorStopOrCancel()) {

            Trajectory trajectory;

            boolean inTrajectoryArea = false;
            boolean inAreaOfInterest = false;

            List<String> testmessages = null;

            //-------------------------------------
            //    ANALYSE TRAJECTORY
            //-------------------------------------

            // -----  Get trajectory ---------
            // If trajectory is selected.
            // For test coordinates: Only scans trajectory areas that contain the coordinate.
            // if no trajectory is selected: skip to scanning area of interest.

            if (coord != null) {
                // testmessages stays null without a test coordinate. Every later message call
                // tolerates a null list.
                testmessages = new ArrayList<String>();
                // In test mode the monitor is indeterminate, and none of the "Scanning ..." task
                // monitors below are started.
                d.detector.startNewIndeterminateTaskMonitor("Scanning test coordinate");
            }

            if ((trajectory = Trajectory.getTrajectory(d.detector)) != null) {
                Message.print(TrafficSignDetector.MODULE, "Scanning trajectory.");
                if (coord == null)
                    d.detector.startNewTaskMonitor("Scanning trajectory");
                // Returns true only if the test coordinate lies inside at least one trajectory
                // area. Without a test coordinate it returns false.
                inTrajectoryArea = d.scanTrajectory(trajectory, coord, testmessages);
            } else
                Message.print(TrafficSignDetector.MODULE, "No trajectory received.");


            //-------------------------------------
            //   ANALYSE AREAS OF INTEREST
            //-------------------------------------
            // If areas of interest are selected.

            // if areas of interest are selected as file path, get them.
            String path = null;
            if ((path = d.detector.params._areasPath) != null) {
                Message.print(TrafficSignDetector.MODULE, "Getting areas of interest from: " + path);

                SpatialArea[] areas = null;
                String crs = null;
                // If reading the file or its CRS fails, an error is printed and areas is set to
                // null, so the whole file branch is skipped. The areas are read in the CRS of the
                // file and transformed below.
                try {
                    List<SpatialArea> areasList = FileUtils.getAreas(TrafficSignDetector.MODULE, path);
                    areas = areasList.toArray(new SpatialArea[areasList.size()]);
                    crs = DataSetCRS.getResourceCRS(path);
                } catch (Exception e) {
                    areas = null;
                    Message.print(TrafficSignDetector.MODULE, "Error: could not read areas of interest from: " + path);
                }

                if (areas != null) {
                    // Decompose large areas in smaller bounds areas.
                    if (coord == null) {
                        if (areas.length == 1)
                            d.detector.startNewTaskMonitor("Scanning area");
                        else
                            d.detector.startNewTaskMonitor("Scanning areas");
                    }

                    // Progress is split evenly: areas get 1/n each and bounds share their area's
                    // part. For example, 4 areas give 0.25 per area, and an area cut into 5 bounds
                    // advances 0.05 per bound.
                    double a_progr = 1 / (double) areas.length;
                    for (int i = 0; (i < areas.length && !d.detector.monitorStopOrCancel()); i++) {

                        // Sets the absolute start of area i, so any rounding in the per-bound
                        // steps does not accumulate across areas.
                        d.detector.updateMonitorTo(i * a_progr);

                        // Transform area to detector crs.
                        SpatialArea area = (SpatialArea) areas[i].transformCRS(crs, d.detector.DETECTOR_CRS);

                        // Split area in smaller areas.
                        SpatialBounds[] bounds = Utils.divideArea(area, section);

                        double progr = a_progr / (double) bounds.length;

                        // Each call overwrites inAreaOfInterest, so after the loops it holds the
                        // result of the last bounds scanned. That result is false when those
                        // bounds produced no sign.
                        for (int j = 0; (j < bounds.length && !d.detector.monitorStopOrCancel()); j++) {
                            d.detector.updateMonitorBy(progr);

                            // Scan divided area.
                            inAreaOfInterest = d.scanBoundsForCoordinate(area, bounds[j], null, null, coord, testmessages, 0.0);
                        } // end for bounds

                    } // end for areas
                }
            }

            // if areas of interest directly selected, scan them
            if (areasOfInterest != null) {
                // Two casts are tried in turn. A single SpatialArea fails the array cast, and an
                // array fails the single cast. The failing cast throws before areas is touched, so
                // the result of the matching cast is kept.
                SpatialArea[] areas = null;

                // Extract area array.
                try {
                    SpatialArea aOI = (SpatialArea) areasOfInterest;
                    areas = new SpatialArea[]{(SpatialArea) aOI.transformCRS(testCRS, d.detector.DETECTOR_CRS)};
                } catch (Exception e) {
                }

                try {
                    SpatialArea[] aOI = (SpatialArea[]) areasOfInterest;
                    areas = new SpatialArea[aOI.length];
                    for (int i = 0; i < aOI.length; i++)
                        areas[i] = (SpatialArea) aOI[i].transformCRS(testCRS, d.detector.DETECTOR_CRS);
                } catch (Exception e) {
                }

                if (areas != null) {

                    // Decompose large areas in smaller bounds areas.
                    if (coord == null) {
                        if (areas.length == 1)
                            d.detector.startNewTaskMonitor("Scanning area");
                        else
                            d.detector.startNewTaskMonitor("Scanning areas");
                    }

                    // Unlike the file branch, which passes 0.0, this passes the per-area share as
                    // the progress step.
                    double a_progr = 1 / (double) areas.length;
                    for (int i = 0; (i < areas.length && !d.detector.monitorStopOrCancel()); i++) {

                        d.detector.updateMonitorTo(i * a_progr);

                        SpatialArea area = areas[i];

                        // Split area in smaller areas.
                        SpatialBounds[] bounds = Utils.divideArea(area, section);

                        double progr = a_progr / (double) bounds.length;

                        for (int j = 0; (j < bounds.length && !d.detector.monitorStopOrCancel()); j++) {
                            d.detector.updateMonitorBy(progr);

                            // Scan divided area.
                            inAreaOfInterest = d.scanBoundsForCoordinate(areas[i], bounds[j], null, null, coord, testmessages,
                                    a_progr);

                        } // end for bounds

                    } // end for areas
                }
            } else {
                Message.print(TrafficSignDetector.MODULE, "No area of interest received.");
            }

            //-------------------------------------
            //     TEST COORDINATE OUTSIDE OF AREA
            //-------------------------------------
            if (!inTrajectoryArea && !inAreaOfInterest
                    && coord != null) {

                // The test coordinate lies in neither a trajectory area nor the last scanned
                // bounds, so a square around it is scanned on its own.
                TestMessages.notInAreaOfInterest(testmessages);

                Message.print(TrafficSignDetector.MODULE, "Scanning test coordinate outside of area of interest. ");
                d.scanTestCoordinate(coord, testmessages, null);
            }

            //-------------------------------------
            //    SHOW TEST MESSAGES
            //-------------------------------------

            if (testmessages != null) {
                // The adaptive method's explanation is put first, ahead of all scan messages.
                if (method)
                    testmessages.add(0, TestMessages.shortExplanationAdaptiveMethod());
                for (String s : testmessages) {
                    // indexOf returns the first equal string. Repeated messages therefore map to
                    // the key of their first occurrence and collapse into one entry.
                    int i = testmessages.indexOf(s);
                    // Every message except the one at the last index gets a trailing newline.
                    if (i + 1 < testmessages.size())
                        s += "\n";

                    try {
                        // Keys are MESSAGETYPE + "_" + index. For example, with MESSAGETYPE "test"
                        // the entries are "test_0", "test_1", and so on.
                        messages.put(TestMessages.MESSAGETYPE + "_" + i, s);
                    } catch (Exception e) {
                    }
                }
            }

            //--------------------------------------------------
            //     PRUNE CANDIDATES BASED ON OVERLAP WITH DETECTION
            //--------------------------------------------------

            if (!d.detector.monitorCancel()) {
                // Pruning happens before the counts are printed, so the candidate count excludes
                // candidates that overlap a detected sign.
                d.pruneCandidates();

                d.detector.finishTaskMonitor();
            }
        }

        // A cancel skips messages and output. A stop does not.
        if (d.detector.monitorCancel())
            return;


        //-------------------------------------
        //   PRINT OUTPUT MESSAGES
        //-------------------------------------

        if (getNumDetectedTrafficSigns() == 0)
            Message.print(TrafficSignDetector.MODULE, "No traffic signs detected.");
        else
            Message.print(TrafficSignDetector.MODULE, "Detected " + getNumDetectedTrafficSigns() + " traffic signs.");

        if (trafficSignCandidates != null && !trafficSignCandidates.isEmpty())
            Message.print(TrafficSignDetector.MODULE, "Detected " + trafficSignCandidates.size() + " candidate traffic signs.");
        else
            Message.print(TrafficSignDetector.MODULE, "No candidate traffic sign detected. ");


        if (d.detector.monitorCancel())
            return;


        //-------------------------------------
        //     MAKE RESULTS OVF AND MF PROJECT
        //-------------------------------------

        if (writeOutput)
            d.writeResults();

    }

    /**
     * Get detected traffic signs.
     *
     * @return
     */
    protected List<TrafficSign> getDetectedTrafficSigns() {
        return detectedTrafficSigns;
    }

    /**
     * Get number of detected traffic signs.
     *
     * @return
     */
    protected int getNumDetectedTrafficSigns() {
        // Tolerates a null list. The list can be replaced by clearDetectedTrafficSigns but is
        // never set to null here.
        if (detectedTrafficSigns == null)
            return 0;
        else
            return detectedTrafficSigns.size();
    }

    /**
     * Clear list of detected traffic signs.
     */
    protected void clearDetectedTrafficSigns() {
        // Replaces the list rather than clearing it, so a list previously returned by
        // getDetectedTrafficSigns keeps its old contents.
        detectedTrafficSigns = new ArrayList<TrafficSign>();
    }


    /**
     * Get user entered test coordinates.
     *
     * @return null if no test coordinates are given
     */
    private Coord3dDouble[] getTestCoordinates() {
        // Returns null for both a missing and an empty array. Callers only need a null check.
        Coord3dDouble[] coord = detector.params._testCoordinates;

        //-------------------------------------
        //   No coordinates in param._coord
        //-------------------------------------

        if (coord == null || coord.length == 0)
            return null;

        //-------------------------------------
        //   Transform coordinate to DETECTOR_CRS
        //-------------------------------------
        else {
            // Coord reference system name
            String coordCRSName = detector.params._testCoordinatesCRS;

            // Transform coordinate.
            Coord3dDouble[] tCoord = new Coord3dDouble[coord.length];
            for (int i = 0; i < coord.length; i++) {
                // Every configured coordinate is transformed, even though callers only use the
                // first.
                tCoord[i] = CRSTransform.transformCoordinate(coord[i], coordCRSName, detector.DETECTOR_CRS);
            }
            return tCoord;
        }
    }

    //--------  TRAJECTORY ---------------

    /**
     * Scan left and right along trajectory.
     *
     * @param trajectory
     * @param coord
     * @param testmessages
     * @return false if test coordinate is not inside any trajectory area.
     */
    private boolean scanTrajectory(Trajectory trajectory, Coord3dDouble coord, List<String> testmessages) {

        Detector d = this;

        boolean inArea = false;

        //-------------------------------------
        //   PARAMETERS
        //-------------------------------------
        // Get trajectory features from trajectory line.

        String trajectoryAreasPath = detector.params._trajectoryAreasPath;
        // Lateral offsets that bound the areas cut along the trajectory line. There is one min/max
        // pair for each side.
        double left_min = detector.params._trajectory_left_min;
        double left_max = detector.params._trajectory_left_max;
        double right_min = detector.params._trajectory_right_min;
        double right_max = detector.params._trajectory_right_max;
        double section = detector.params._trajectorySection;

        Message.print(TrafficSignDetector.MODULE, "Scanning trajectory...");

        // This replaces any task monitor started by the caller, including the indeterminate one
        // used in test mode.
        d.detector.startNewTaskMonitor("Scanning trajectotry");

        //-------------------------------------
        //   DIVIDE TRAJECTORY
        //-------------------------------------
        // Divide trajectory in areas.

        // Divide trajectory features
        SpatialArea[] areas = TrajectoryAreas.getTrajectoryAreas(trajectoryAreasPath, trajectory.getLines(),
                d.detector.DETECTOR_CRS, left_min, left_max, right_min, right_max);

        // Each trajectory area gets 1/n of the progress bar, and its bounds share that part
        // evenly.
        double progr = 1 / (double) areas.length;
        for (int i = 0; (i < areas.length && !d.detector.monitorStopOrCancel()); i++) {

            d.detector.updateMonitorTo(i * progr);

            // With a test coordinate, only areas whose 2D path contains it are scanned. inArea
            // turns true at the first such area.
            if (coord != null) {
                // If test coord is existent, only do following check and analysis if
                // test coord is contained in area.
                if (!(areas[i].getPath().contains(coord.getX(), coord.getY())))
                    continue;
                else
                    inArea = true;
            }

            //-------------------------------------
            //   DIVIDE AREA
            //-------------------------------------
            // Divide area in single parts.

            // Split area in smaller areas.
            SpatialBounds[] bounds = Utils.divideArea(areas[i], section);

            double p = progr / (double) bounds.length;

            for (int j = 0; (j < bounds.length && !d.detector.monitorStopOrCancel()); j++) {
                d.detector.updateMonitorBy(p);

                // In test mode, only the bounds whose 2D extent holds the coordinate are scanned.
                if (coord != null && !bounds[j].contains2D(coord)) continue;

                //-------------------------------------
                //   GET POINT CLOUD AND TRAJECTORY LINE
                //-------------------------------------
                // Get trajectory line for selected bounds.
                OLine3D line = trajectory.getTrajectoryLine(bounds[j].getCenter2D());

                // The trajectory line nearest the centre of the bounds is used to trim the points
                // in Z.
                d.scanBoundsForCoordinate(areas[i], bounds[j], trajectory, line, coord, testmessages, p);

            } // end of for bounds
        } // end of for areas

        return inArea;
    }

    /**
     * Calculate Reflectivity and get traffic signs.
     *
     * @param area       Spatial area to be scanned.
     * @param bounds     Divided part of area.
     * @param trajectory Trajectory which was used to derive the bounds.
     * @param line       Trajectory line which contains bounds.
     * @param coords     Test coordinates.
     * @param messages   Message output.
     * @param progr      Progress step.
     * @param tMessages  Map to receive test coordinate results.
     * @return
     */
    private boolean scanAreaForCoordinates(SpatialArea area, SpatialBounds bounds, Trajectory trajectory, OLine3D line,
                                           Coord3dDouble[] coords, List<String> messages, Double progr,
                                           Map<String, Object> tMessages) {

        boolean method = detector.params._adaptiveReflectivity;

        // The bounds argument is not read here. Points come from the area's bounds and are then
        // trimmed to the area's outline.
        List<CloudPoint> points = getPoints(area.getBounds());
        List<CloudPoint> points2 = Utils.trimPointsToArea(area, area.getBounds(), points, detector);

        //--------------  REFLECTIVITY --------------------

        Reflectivity reflectivity = new Reflectivity(points2, detector);

        // List of detected signs.
        List<TrafficSign> suspects = new ArrayList<TrafficSign>();

        // Only coords[0] is processed, so the array must hold at least one non-null coordinate.
        for (int i = 0; i <= 0; i++) {
            Coord3dDouble coord = coords[i];

            if (detector.monitorStopOrCancel())
                break;

            if (area.getPath().contains(coord.getX(), coord.getY())) {

                List<TrafficSign> ss = new ArrayList<TrafficSign>();

                // No progress step is passed, so the percentile search does not advance the
                // monitor in this path.
                if (method) {
                    //-------------------------------------
                    //   ADAPTIVE REFLECTIVITY: Percentile
                    //-------------------------------------
                    ss = findSignsByPercentile(reflectivity, coord, null, null, messages, null, tMessages);
                } else {
                    //-------------------------------------
                    //   USER DEFINED REFLECTIVITY: High points
                    //-------------------------------------
                    ss = findSignsByHighPoints(reflectivity, coord, null, null, messages, tMessages);
                }

                suspects.addAll(ss);
            }
        } // end for coords

        //-------------------------------------
        //   ADD SIGNS TO LIST OF DETECTED TS
        //-------------------------------------

        for (TrafficSign sign : suspects) {

            if (detector.monitorStopOrCancel()) break;

            // Check and merge the sign with already detected traffic signs.
            boolean isDetected = checkAndMergeSign(sign, messages);

            if (isDetected) {
                // Set new id to feature.
                int id = getNumDetectedTrafficSigns() + 1;
                sign.setFeatureID(id);

                //-------------------------------------
                //   Detect shape
                //-------------------------------------
                // Check if sign can be associated with a shape.
                detectShape(sign);

                //-------------------------------------
                //   WRITE SELECTION AND POINTCLOUD
                //-------------------------------------
                // If selected as param, make selection and point
                // cloud file of detected feature.
                writeSignFiles(sign);

                addDetectedSign(sign);

                //-------------------------------------
                //   MESSAGES
                //-------------------------------------
                if (messages != null) {
                    // Put message about detected feature to messages list.
                    TestMessages.featureDetected(sign, messages);
                }
            }
        }

        // Always returns true, whether or not a sign was found.
        return true;
    }

    /**
     * Calculate Reflectivity and get traffic signs.
     *
     * @param area       Spatial area to be scanned.
     * @param bounds     Divided part of area. Reflectivity is calculated based on points in the bounds.
     * @param trajectory Trajectory which was used to derive the bounds.
     * @param line       Trajectory line which contains bounds.
     * @param coord      Test coordinate.
     * @param messages   Message output.
     * @param progr      Progress step.
     * @return False, if no traffic signs were found.
     */
    private boolean scanBoundsForCoordinate(SpatialArea area, SpatialBounds bounds, Trajectory trajectory, OLine3D line,
                                            Coord3dDouble coord, List<String> messages, Double progr) {

        boolean method = detector.params._adaptiveReflectivity;

        List<CloudPoint> points;

        // If bounds is not empty, get points from bounds.
        // Otherwise, get points from area.
        if (bounds != null)
            points = getPoints(bounds);
        else
            points = getPoints(area.getBounds());

        // Points are fetched by the rectangular bounds and then cut to the exact area outline.
        List<CloudPoint> points2 = Utils.trimPointsToArea(area, area.getBounds(), points, detector);

        // The Z trim applies only when both a trajectory and its line are given. Area-of-interest
        // scans pass neither.
        if (trajectory != null && line != null)
            points2 = trajectory.trimPointsInZ(line, points2, detector.getProgressMonitor());

        //-------------------------------------
        //   REFLECTIVITY
        //-------------------------------------

        Reflectivity reflectivity = new Reflectivity(points2, detector);

        // List of detected signs.
        List<TrafficSign> suspects;

        if (method) {
            //-------------------------------------
            //   ADAPTIVE REFLECTIVITY: Percentile
            //-------------------------------------
            suspects = findSignsByPercentile(reflectivity, coord, trajectory, line, messages, progr, null);
        } else {
            //-------------------------------------
            //   USER DEFINED REFLECTIVITY: High points
            //-------------------------------------
            suspects = findSignsByHighPoints(reflectivity, coord, trajectory, line, messages, null);
        }

        // False here means no sign passed the checks in these bounds. It does not say whether the
        // test coordinate lies inside them.
        if (suspects.isEmpty())
            return false;

        //-------------------------------------
        //   ADD SIGNS TO LIST OF DETECTED TS
        //-------------------------------------

        for (TrafficSign sign : suspects) {

            if (detector.monitorStopOrCancel()) break;

            //-------------------------------------
            //   CHECK IF DETECTED FEATURE ALREADY EXISTS
            //-------------------------------------
            // Check and merge the sign with already detected traffic signs.
            boolean isDetected = checkAndMergeSign(sign, messages);

            if (isDetected) {

                // A stop between merging and writing abandons the remaining suspects, and the
                // method still returns true.
                if (!detector.monitorStopOrCancel()) {

                    // Set new id to feature.
                    int id = getNumDetectedTrafficSigns() + 1;
                    // The ID must be set before writeSignFiles, which names the files by it. It
                    // must also match the position the sign gets from addDetectedSign just below.
                    sign.setFeatureID(id);

                    //-------------------------------------
                    //   SHAPE DETECTION
                    //-------------------------------------

                    // Check if sign can be associated with a shape.
                    detectShape(sign);

                    //-------------------------------------
                    //   WRITE SELECTION AND POINTCLOUD
                    //-------------------------------------
                    // If selected as param, make selection and point
                    // cloud file of detected feature.
                    writeSignFiles(sign);

                    addDetectedSign(sign);

                    //-------------------------------------
                    //   MESSAGES
                    //-------------------------------------
                    if (messages != null) {
                        // Put message about detected feature to messages list.
                        TestMessages.featureDetected(sign, messages);
                    }
                } else
                    return true;
            }
        }

        return true;
    }

    /**
     * Get cloud points in selected bounds.
     *
     * @param bounds
     * @return
     */
    protected List<CloudPoint> getPoints(SpatialBounds bounds) {

        //-------------------------------------
        //   GET CLASSIFICATION VALUES
        //-------------------------------------
        // Get included and excluded classification values from params.

        return PointCloudUtils.getCloudPointsBounds2D(detector.pointCloud, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS,
                bounds, 0,
                detector.params.classificationInclude, detector.params.classificationExclude);
    }

    //--------------  DETECTION --------------------

    /**
     * Check traffic sign constraints and merge it with detected and lately detected traffic signs.
     *
     * @param sign      Sign to be checked.
     * @param messages1
     * @return True, if traffic sign meets constraints and does not overlap with a detected sign.
     */
    private boolean checkAndMergeSign(TrafficSign sign, List<String> messages1) {

        //-------------------------------------
        //   CHECK MIN WIDTH
        //-------------------------------------
        // Check min width constraints for sign.

        if (!conditions.checkMinWidth(sign.getPoints(), false, null, messages1)) {
            // The min width check runs again here, without percentile values. Signs narrower than
            // the limit are dropped without becoming candidates.
            return false;
        }

        //-------------------------------------
        //   ADD NEW LIST IF EMPTY
        //-------------------------------------

        if (detectedTrafficSigns == null)
            detectedTrafficSigns = new ArrayList<TrafficSign>();

        //-------------------------------------
        //   MERGE OVERLAPPING SIGNS
        //-------------------------------------
        // First check for cluster overlap of newly detected traffic signs.
        // If overlapping, merge signs,

        boolean overlap1 = false;
        for (TrafficSign s : detectedTrafficSigns) {

            // Check if current traffic sign overlaps with already detected ones.

            if (detector.monitorStopOrCancel())
                return false;

            // The first existing sign that overlaps by the 0.3 measure absorbs the new one with a
            // 0.2 merge parameter. The merge result is not checked, so any such overlap counts as
            // already detected.
            if (s.hasOverlapWith(sign, 0.3)) {
                //-------------------------------------
                //  MERGE SIGN WITH OVERLAPPING SIGN
                //-------------------------------------
                overlap1 = true;
                s.mergeWith(sign, 0.2, detector.getProgressMonitor());
                break;
            }
        }

        // True means the sign is new and the caller must give it an ID and add it.
        if (!overlap1)
            return true;
        else {
            if (messages1 != null)
                messages1.add(TestMessages.alreadyDetected);
            return false;
        }
    }

    /**
     * Add detected traffic sign to list.
     *
     * @param sign
     */
    private void addDetectedSign(TrafficSign sign) {
        if (detectedTrafficSigns == null)
            detectedTrafficSigns = new ArrayList<TrafficSign>();

        // The legend is computed in DETECTOR_CRS when the sign is stored.
        sign.setFeatureLegend(detector.DETECTOR_CRS);
        detectedTrafficSigns.add(sign);
    }

    /**
     * Add traffic sign candidate.
     *
     * @param points Points of candidate.
     */
    private void addCandidate(List<CloudPoint> points, Double reflectivity, String error) {

        if (trafficSignCandidates == null)
            trafficSignCandidates = new ArrayList<TrafficSignCandidate>();

        boolean overlap = false;
        // A new candidate merges into the first existing candidate within _proxDist of its points.
        // Otherwise it is added as a new entry.
        for (TrafficSignCandidate can : trafficSignCandidates) {

            // Check if currently grouped candidates overlap with already detected ones.
            if (can.overlaps(points, detector.params._proxDist)) {
                overlap = true;
                can.mergeWith(points, reflectivity, error);
                break;
            }
        }

        if (!overlap)
            trafficSignCandidates.add(new TrafficSignCandidate(points, reflectivity, error));

    }

    /**
     * Remove candidates that overlap with detected traffic signs.
     */
    private void pruneCandidates() {

        // Nothing to prune when either list is empty.
        if (trafficSignCandidates == null || trafficSignCandidates.isEmpty())
            return;

        if (detectedTrafficSigns == null || detectedTrafficSigns.isEmpty())
            return;

        // Removals are collected first and applied after the loop, so the list is not changed
        // while it is being iterated.
        List<TrafficSignCandidate> toRemove = new ArrayList<TrafficSignCandidate>();
        for (TrafficSignCandidate can : trafficSignCandidates) {

            SpatialBounds bounds = can.getBounds();

            boolean overlap = false;
            for (TrafficSign sign : detectedTrafficSigns) {
                // A candidate is dropped if its 3D bounds overlap those of any detected sign.
                if (sign.getBounds().hasOverlap3D(bounds)) {
                    overlap = true;
                    break;
                }
            }
            if (overlap)
                toRemove.add(can);
        }

        if (!toRemove.isEmpty())
            trafficSignCandidates.removeAll(toRemove);

    }

    /**
     * Find points with highest reflectivity percentile.
     *
     * @return ArrayList of traffic signs which were derived.
     */
    private List<TrafficSign> findSignsByPercentile(Reflectivity reflectivity, Coord3dDouble coord, Trajectory trajectory, OLine3D line,
                                                    List<String> messages, Double progr, Map<String, Object> tMessages) {

        int minRefl = detector.params._minReflectivity;
        int minPtsSign = detector.params._minPtsSign;
        int minPtsDBSCAN = detector.params._dbscanMinPts;
        double maxSignThickness = detector.params._proxDist;
        String sel = detector.params._pointCloudSelection;

        boolean testCoordExists = false;
        if (coord != null)
            testCoordExists = true;

        List<TrafficSign> foundSigns = new ArrayList<TrafficSign>();


        //-------------------------------------
        //   TEST COORDINATE OUTSIDE OF AREA
        //-------------------------------------
        if (testCoordExists) {
            // If the height check of the test coordinate fails,
            // the test coordinate is scanned separately.

            boolean checkZTestCoord = reflectivity.checkZTestCoordinate(this, coord, line, messages);

            // If the test coordinate fails the height check, it is not searched for in these
            // points. Either the caller is told to limit the point cloud selection, or a separate
            // square around the coordinate is scanned. In both cases this call returns no signs.
            if (!checkZTestCoord) {
                Message.print(TrafficSignDetector.MODULE, "Scanning test coordinate outside of area of interest. ");
                // A flag is set only when a point cloud selection is configured and a result map
                // is supplied. Otherwise the coordinate is rescanned directly.
                if (sel != null && tMessages != null) {
                    //-------------------------------------
                    //   TEST COORDINATE SELECTION
                    //-------------------------------------
                    tMessages.put("limit_point_cloud_selection", true);
                } else
                    // Scan selection.
                    scanTestCoordinate(coord, messages, null);

                return new ArrayList<TrafficSign>();
            }
        }

        List<CloudPoint> highPoints;

        // Percentiles of reflectivity considered.
        double percentile = 0.9;
        boolean stop = false;

        boolean clusterWithTestCoordFound = false;

        // The percentile drops from 0.9 by 0.1 per pass and the loop ends below 0.5, so there are
        // at most five passes. Each pass advances the monitor by progr / 5. The loop also ends
        // early once the threshold has been clamped to minRefl, or when the detector is stopped or
        // cancelled.
        while (percentile >= 0.5 && !stop && !detector.monitorStopOrCancel()) {

            if (progr != null) {
                double p = progr / 5.0;
                detector.updateMonitorBy(p);
            }

            //-------------------------------------
            //   CALCULATE THRESHHOLD
            //-------------------------------------

            // Current reflectivity percentile threshold.
            double threshhold = reflectivity.calculateThreshold(percentile);

            double[] vals = new double[2];
            // First value is percentile value, second value is threshhold.
            vals[0] = percentile;
            vals[1] = threshhold;

            Utils.print(false, " - percent " + percentile + " get high points ");
            Utils.print(false, " -   threshold = " + threshhold + "   min reflect = " + minRefl);

            // A percentile threshold at or below minRefl is raised to minRefl, and this becomes
            // the last pass. No pass ever uses a threshold below the user minimum.
            if (threshhold <= minRefl) {
                threshhold = minRefl;
                stop = true;
            }

            //-------------------------------------
            //   REFLECTIVITY PERCENTILE
            //-------------------------------------
            // Find all high reflective points with reflectivity,
            // greater than percentile of all reflectivity values and greater
            // than minimum reflectivity.

            highPoints = reflectivity.getHighPoints(threshhold, minRefl);

            Utils.print(false, " - percent " + percentile + " num high points: " + highPoints.size());

            if (detector.monitorStopOrCancel())
                break;

            //-------------------------------------
            //   NUMBER OF HIGH REFLECTIVE POINTS
            //-------------------------------------
            // Check number of high reflective points.
            if (highPoints.size() <= minPtsSign) {
                // Reached when there are at most minPtsSign high points. An exact count of
                // minPtsSign is still too few. The pass is skipped, and the next, lower percentile
                // is tried.
                if (sel != null && tMessages != null) {
                    //-------------------------------------
                    //   TEST COORDINATE SELECTION
                    //-------------------------------------
                    tMessages.put("limit_point_cloud_selection", true);
                } else if (testCoordExists) {
                    TestMessages.numberOfHighReflectivePoints(highPoints.size(), minPtsSign,
                            minRefl, true, vals, messages);
                }

            } else {

                //-------------------------------------
                //   CLUSTER POINTS
                //-------------------------------------
                // Build clusters of high reflective points.
                Utils.print(false, " - percent " + percentile + " cluster points ");

                List<DBSCAN.Cluster> clusters;
                if (coord == null)
                    clusters = Utils.getClusters(highPoints, minPtsDBSCAN, maxSignThickness, detector.getProgressMonitor());
                else
                    clusters = Utils.getClusters(highPoints, minPtsDBSCAN, maxSignThickness, coord, detector.getProgressMonitor());

                // If no clusters found, try with next percentile.
                if (clusters == null || clusters.isEmpty()) {
                    if (testCoordExists)
                        TestMessages.noClusterFound(minPtsDBSCAN, maxSignThickness, true,
                                new double[]{percentile, threshhold}, messages);
                } else {

                    if (detector.monitorStopOrCancel())
                        break;

                    Utils.print(false, " - percent " + percentile + " remove small clusters");
                    Utils.removeSmallClusters(minPtsSign, clusters);

                    if (!clusters.isEmpty()) {

                        Utils.print(false, " - percent " + percentile + " analyse clusters, clusters size " + clusters.size());
                        // This loop iterates over the list produced by the first clustering pass.
                        // Reassigning clusters in the reclustering step below does not change
                        // which clusters are visited, because the for-each iterator was taken from
                        // the original list.
                        for (DBSCAN.Cluster c : clusters) {

                            if (detector.monitorStopOrCancel())
                                break;

                            //-------------------------------------
                            //   TEST COORDINATE IN CLUSTER
                            //-------------------------------------
                            // If test coord exists, only go on if test coord is contained by cluster.
                            if (testCoordExists && !c.contains(coord)) continue;
                            // This is only reached for a cluster that contains the test
                            // coordinate, or for any cluster when no test coordinate is given. Its
                            // value is only read when a test coordinate exists.
                            clusterWithTestCoordFound = true;

                            //-------------------------------------
                            //   NEIGHBOOD POINT CLOUD
                            //-------------------------------------
                            // Get points in neighborhood of cluster.

                            SpatialBounds bounds = Utils.getBounds(c.getPoints());
                            List<CloudPoint> neigh = Utils.getNeighborhood(bounds, this);

                            // If trajectory tool is enabled, trim along trajectory line.
                            if (trajectory != null)
                                neigh = trajectory.trimPointsInZ(line, neigh, detector.getProgressMonitor());

                            // The trimmed neighbourhood is copied into a separate list before
                            // reclustering. getPointsCluster later collects the sign's feature
                            // points from this copy.
                            List<CloudPoint> neighborhood = new ArrayList<CloudPoint>(neigh);

                            //-------------------------------------
                            //   RECLUSTER
                            //-------------------------------------
                            // Re-cluster with respect to this clusters neighborhood.

                            // Get high points in neighborhood.
                            highPoints = reflectivity.getHighPoints(neigh, percentile, minRefl);

                            // Cluster points.
                            clusters = Utils.getClusters(highPoints, minPtsDBSCAN, maxSignThickness, detector.getProgressMonitor());

                            if (detector.monitorStopOrCancel())
                                break;

                            // Get cluster that is closest to the current cluster.
                            List<CloudPoint> pts = null;
                            // A NullPointerException from the closest-cluster lookup, or from
                            // reading its points, is treated as "no matching cluster after
                            // reclustering". That cluster is skipped and the scan moves to the
                            // next one.
                            try {
                                c = Utils.getClosestCluster(clusters, c);
                                pts = c.getPoints();
                            } catch (NullPointerException e) {
                                if (testCoordExists)
                                    TestMessages.closeClusterNotFound(minPtsDBSCAN, maxSignThickness, minRefl, true, vals, messages);
                                continue;
                            }

                            if (detector.monitorStopOrCancel())
                                break;

                            //-------------------------------------
                            //   CHECK REFLECTIVE POINTS
                            //-------------------------------------
                            // Check number condition of reflective points.

                            if (!conditions.checkMinNumPts(pts, true, vals, messages)) {
                                // Every rejected cluster is kept as a candidate along with the
                                // reason it failed. In this method the current percentile is
                                // stored as the candidate's reflectivity value. The checks run in
                                // this order: point count, vertical plane, Z range, width,
                                // thickness, neighbourhood.
                                addCandidate(pts, percentile, TestMessages.NUM_HIGH_REFLECT_PTS);
                                continue;
                            }

                            //-------------------------------------
                            //   PLANE CONDITION
                            //-------------------------------------

                            Utils.print(false, " - check vertical plane");

                            OPlane3D plane = null;
                            // fromCloudPoints may return null. In that case a null plane goes to
                            // isPlaneVertical, which decides the rejection.
                            VerticalPlane verticalPlane = VerticalPlane.fromCloudPoints(pts);
                            if (verticalPlane != null)
                                plane = verticalPlane.getPlane();

                            if (!conditions.isPlaneVertical(plane, true, vals, messages)) {
                                addCandidate(pts, percentile, TestMessages.PLANE_NOT_VERTICAL);
                                continue;
                            }

                            if (detector.monitorStopOrCancel())
                                break;

                            //-------------------------------------
                            //   MINIMUM Z-RANGE CONDITION
                            //-------------------------------------
                            // Check if Z range of traffic sign is large enough.

                            Utils.print(false, " - check min z range");

                            if (!conditions.checkMinZRange(pts, true, vals, messages)) {
                                addCandidate(pts, percentile, TestMessages.MIN_Z_RANGE);
                                continue;
                            }

                            //-------------------------------------
                            //   MINIMUM WIDTH CONDITION
                            //-------------------------------------
                            // Check if width of traffic sign is large enough.

                            Utils.print(false, " - check min width");

                            if (!conditions.checkMinWidth(pts, true, vals, messages)) {
                                addCandidate(pts, percentile, TestMessages.MIN_WIDTH);
                                continue;
                            }

                            if (detector.monitorStopOrCancel())
                                break;

                            //-------------------------------------
                            //   MAXIMUM THICKNESS CONDITION
                            //-------------------------------------
                            // Check if thickness of traffic sign is small enough.

                            Utils.print(false, " - check max thickness");

                            if (!conditions.checkMaxThickness(pts, true, vals, messages)) {
                                addCandidate(pts, percentile, TestMessages.MAX_THICKNESS);
                                continue;
                            }

                            //-------------------------------------
                            //   FEATURE POINTS
                            //-------------------------------------
                            // Store cloud points as feature points.

                            TrafficSign sign = new TrafficSign(pts, this);

                            // Get Points in cluster from neighborhood.
                            List<CloudPoint> ptsCluster = Utils.getPointsCluster(pts, neighborhood, detector.params._proxDist,
                                    detector.getProgressMonitor());

                            sign.setFeaturePoints(ptsCluster);

                            //-------------------------------------
                            //   NEIGHBORHOOD
                            //-------------------------------------
                            // Check neighborhood of traffic sign.

                            Utils.print(false, " - check neighborhood");

                            if (!conditions.checkNeighborhood(sign, this, true, vals, messages)) {
                                addCandidate(sign.getPoints(), percentile, TestMessages.NEIGHBORHOOD);
                                continue;
                            }

                            if (foundSigns.isEmpty())
                                foundSigns.add(sign);
                            else {
                                boolean overlap = false;
                                for (TrafficSign sn : foundSigns) {
                                    // Check if current traffic sign overlaps with already detected ones.

                                    if (detector.monitorStopOrCancel())
                                        break;

                                    // A sign counts as a duplicate only if it overlaps an existing
                                    // one by the 0.3 measure and mergeWith also reports success.
                                    // If the merge fails, the sign is kept as a separate entry.
                                    if (sn.hasOverlapWith(sign, 0.3)
                                            && sn.mergeWith(sign, 0.2, detector.getProgressMonitor())) {
                                        overlap = true;
                                        break;
                                    }
                                }
                                if (!overlap)
                                    foundSigns.add(sign);
                            }
                        } // end for clusters
                    } else {
                        if (testCoordExists)
                            TestMessages.noClusterFoundWithMinPts(minPtsDBSCAN, maxSignThickness, minPtsSign, true,
                                    new double[]{percentile, threshhold}, messages);

                    }
                }
            } // end else highpoints < minpts
            // Lower percentiles admit more points. A sign found in an earlier pass and found again
            // here is merged through the overlap check against foundSigns rather than added twice.
            percentile -= 0.1;
        }

        // This message is added once, after all passes, if no pass produced a cluster containing
        // the test coordinate.
        if (coord != null && !clusterWithTestCoordFound)
            TestMessages.noClusterFound(messages);

        // A cancel discards everything found in this call. A stop keeps the signs collected so
        // far.
        if (detector.monitorCancel())
            return new ArrayList<TrafficSign>();

        return foundSigns;
    }

    /**
     * Find points with high reflectivity according to user input.
     *
     * @return ArrayList of traffic signs which were derived.
     */
    private List<TrafficSign> findSignsByHighPoints(Reflectivity reflectivity, Coord3dDouble coord, Trajectory trajectory, OLine3D line,
                                                    List<String> messages, Map<String, Object> tMessages) {

        int minRefl = detector.params._minReflectivity;
        // In this method both the high-point count check and DBSCAN use _dbscanMinPts. The
        // small-cluster removal below uses _minPtsSign.
        int minPtsSign = detector.params._dbscanMinPts;
        int minPtsDBSCAN = detector.params._dbscanMinPts;
        double maxSignThickness = detector.params._proxDist;
        String sel = detector.params._pointCloudSelection;

        boolean testCoordExists = false;
        if (coord != null)
            testCoordExists = true;
        List<TrafficSign> foundSigns = new ArrayList<TrafficSign>();

        //-------------------------------------
        //   TEST COORDINATE OUTSIDE OF AREA
        //-------------------------------------
        if (testCoordExists) {
            // If the height check of the test coordinate fails,
            // the test coordinate is scanned separately.

            boolean checkZTestCoord = reflectivity.checkZTestCoordinate(this, coord, line, messages);

            if (!checkZTestCoord) {

                Message.print(TrafficSignDetector.MODULE, "Scanning test coordinate outside of area of interest. ");

                if (sel != null && tMessages != null) {
                    //-------------------------------------
                    //   TEST COORDINATE SELECTION
                    //-------------------------------------
                    tMessages.put("limit_point_cloud_selection", true);
                } else {
                    // Scan selection.
                    scanTestCoordinate(coord, messages, null);
                }
                return new ArrayList<TrafficSign>();
            }
        }

        List<CloudPoint> highPoints;

        //-------------------------------------
        //   REFLECTIVITY CONDITION
        //-------------------------------------
        // Find all high reflective points with reflectivity,
        // greater than minimum reflectivity.

        highPoints = reflectivity.getHighPoints(minRefl);

        //-------------------------------------
        //   NUMBER OF HIGH REFLECTIVE POINTS
        //-------------------------------------
        // Check number of high reflective points.
        if (highPoints.size() <= minPtsSign) {
            if (sel != null && tMessages != null) {
                //-------------------------------------
                //   TEST COORDINATE SELECTION
                //-------------------------------------
                tMessages.put("limit_point_cloud_selection", true);
            } else if (testCoordExists) {
                TestMessages.numberOfHighReflectivePoints(highPoints.size(), minPtsSign,
                        minRefl, false, null, messages);
            }
            return foundSigns;
        }

        //-------------------------------------
        //   CLUSTER POINTS
        //-------------------------------------
        // Build clusters of high reflective points.

        List<DBSCAN.Cluster> clusters;

        if (coord == null)
            clusters = Utils.getClusters(highPoints, minPtsDBSCAN, maxSignThickness, detector.getProgressMonitor());
        else
            clusters = Utils.getClusters(highPoints, minPtsDBSCAN, maxSignThickness, coord, detector.getProgressMonitor());

        //-------------------------------------
        //   CHECK CLUSTERS
        //-------------------------------------

        // If no clusters found, return.
        if (clusters.isEmpty()) {
            if (testCoordExists)
                TestMessages.noClusterFound(minPtsDBSCAN, maxSignThickness, false, null, messages);
            return foundSigns;
        }

        //-------------------------------------
        //   REMOVE SMALL CLUSTERS
        //-------------------------------------
        Utils.removeSmallClusters(detector.params._minPtsSign, clusters);
        // Two cases end the scan with an empty result: no DBSCAN cluster at all, or no cluster
        // left after removing small ones. Each case writes its own test message.
        if (clusters.isEmpty()) {
            if (testCoordExists)
                TestMessages.noClusterFoundWithMinPts(minPtsDBSCAN, maxSignThickness, minPtsSign, false, null, messages);
            return foundSigns;
        }

        //-------------------------------------
        //   SCAN CLUSTERS
        //-------------------------------------

        for (DBSCAN.Cluster c : clusters) {

            if (detector.monitorStopOrCancel())
                break;

            //-------------------------------------
            //   NEIGHBOOD POINT CLOUD
            //-------------------------------------
            // Get points in neighborhood of cluster.

            SpatialBounds bounds = Utils.getBounds(c.getPoints());
            List<CloudPoint> neigh = Utils.getNeighborhood(bounds, this);

            // If trajectory tool is enabled, trim along trajectory line.
            if (trajectory != null)
                neigh = trajectory.trimPointsInZ(line, neigh, detector.getProgressMonitor());

            // The trimmed neighbourhood is copied before the high-reflectivity points are taken
            // from it. Feature points are collected from this copy below.
            List<CloudPoint> neighborhood = new ArrayList<CloudPoint>(neigh);

            //-------------------------------------
            //   RECLUSTER POINTS
            //-------------------------------------
            // Find all high reflective points with reflectivity,
            // greater than minimum reflectivity.

            highPoints = Reflectivity.getHighPoints(neigh, minRefl, detector.getProgressMonitor());

            // Cluster points.
            clusters = Utils.getClusters(highPoints, minPtsDBSCAN, maxSignThickness, detector.getProgressMonitor());

            // Get cluster that is closest to the current cluster.
            List<CloudPoint> pts = null;
            try {
                c = Utils.getClosestCluster(clusters, c);
                pts = c.getPoints();
            } catch (NullPointerException e) {
                if (testCoordExists)
                    TestMessages.closeClusterNotFound(minPtsDBSCAN, maxSignThickness, minRefl, false, null, messages);
                continue;
            }

            //-------------------------------------
            //   CHECK REFLECTIVE POINTS
            //-------------------------------------
            // Check number condition of reflective points.
            if (!conditions.checkMinNumPts(pts, false, null, messages)) {
                // Candidates from this method carry a null reflectivity, because no percentile is
                // involved.
                addCandidate(pts, null, TestMessages.NUM_HIGH_REFLECT_PTS);
                continue;
            }

            if (detector.monitorStopOrCancel())
                break;

            //-------------------------------------
            //   PLANE CONDITION
            //-------------------------------------

            VerticalPlane verticalPlane = VerticalPlane.fromCloudPoints(pts);
            OPlane3D vertPlane = null;
            if (verticalPlane != null)
                vertPlane = verticalPlane.getPlane();

            // A missing plane only adds a message here. The rejection itself is decided by
            // isPlaneVertical.
            if (vertPlane == null)
                TestMessages.noPlaneFound(pts.size(), messages);

            if (!conditions.isPlaneVertical(vertPlane, false, null, messages)) {
                addCandidate(pts, null, TestMessages.PLANE_NOT_VERTICAL);
                continue;
            }

            if (detector.monitorStopOrCancel())
                break;

            //-------------------------------------
            //   MINIMUM Z-RANGE CONDITION
            //-------------------------------------
            // Check if Z range of traffic sign is large enough.
            if (!conditions.checkMinZRange(pts, false, null, messages)) {
                addCandidate(pts, null, TestMessages.MIN_Z_RANGE);
                continue;
            }

            //-------------------------------------
            //   MINIMUM WIDTH CONDITION
            //-------------------------------------
            // Check if width of traffic sign is large enough.
            if (!conditions.checkMinWidth(pts, false, null, messages)) {
                addCandidate(pts, null, TestMessages.MIN_WIDTH);
                continue;
            }

            if (detector.monitorStopOrCancel())
                break;

            //-------------------------------------
            //   MAXIMUM THICKNESS CONDITION
            //-------------------------------------
            // Check if thickness of traffic sign is small enough.
            if (!conditions.checkMaxThickness(pts, false, null, messages)) {
                addCandidate(pts, null, TestMessages.MAX_THICKNESS);
                continue;
            }

            //-------------------------------------
            //   FEATURE POINTS
            //-------------------------------------
            // Store cloud points as feature points.

            TrafficSign sign = new TrafficSign(pts, this);

            // Get Points in cluster from neighborhood.
            List<CloudPoint> ptsCluster = Utils.getPointsCluster(pts, neighborhood, detector.params._proxDist, detector.getProgressMonitor());

            sign.setFeaturePoints(ptsCluster);

            //-------------------------------------
            //   NEIGHBORHOOD
            //-------------------------------------
            // Check neighborhood of traffic sign.
            if (!conditions.checkNeighborhood(sign, this, false, null, messages)) {
                // Unlike the percentile method, this stores the reclustered pts rather than the
                // sign's feature points.
                addCandidate(pts, null, TestMessages.NEIGHBORHOOD);
                continue;
            }

            if (foundSigns.isEmpty())
                foundSigns.add(sign);
            else {
                boolean overlap1 = false;
                for (TrafficSign sn : foundSigns) {

                    if (detector.monitorStopOrCancel())
                        break;

                    // Check if current traffic sign overlaps with already detected ones.
                    if (sn.hasOverlapWith(sign, 0.3) && sn.mergeWith(sign, 0.2, detector.getProgressMonitor())) {
                        overlap1 = true;
                        break;
                    }


                }
                if (!overlap1)
                    foundSigns.add(sign);
            }
        }
        // A cancel discards everything found in this call. A stop keeps the signs collected so
        // far.
        if (detector.monitorCancel())
            return new ArrayList<TrafficSign>();

        return foundSigns;
    }

    /**
     * Scan check traffic sign detection for test coordinate.
     *
     * @param coord
     * @param messages
     */
    private void scanTestCoordinate(Coord3dDouble coord, List<String> messages, Map<String, Object> tMessages) {

        // Get detection parameters.
        double section = detector.params._trajectorySection;

        // Get selection area by creating bounds around coord, extending x and y by half the section.
        SpatialBounds bounds = SpatialBounds.fromCoordinate(coord, 0.5 * section,
                0.5 * section, 0);

        // Create area from selected bounds.
        SPath area = SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[]{
                new Coord3dDouble(bounds.getMinX(), bounds.getMinY(), bounds.getMinZ()),
                new Coord3dDouble(bounds.getMinX(), bounds.getMaxY(), bounds.getMinZ()),
                new Coord3dDouble(bounds.getMaxX(), bounds.getMaxY(), bounds.getMinZ()),
                new Coord3dDouble(bounds.getMaxX(), bounds.getMinY(), bounds.getMinZ())
        }, true));

        // The scan square is centred on the coordinate and extends half a section each way in X
        // and Y, with zero extent in Z. For example, a section of 20 gives a 20 by 20 square. No
        // bounds are passed, so points come from the square's bounds, and no trajectory is used
        // for Z trimming.
        scanAreaForCoordinates(new SpatialArea(area), null, null,
                null, new Coord3dDouble[]{coord}, messages, 0.0, tMessages);

    }


    /**
     * Detect shape of traffic sign.
     *
     * @param sign Traffic sign.
     */
    private void detectShape(TrafficSign sign) {

        // With shape detection off, no shape is assigned at all.
        if (!detector.params._getShape) {
            Message.print(TrafficSignDetector.MODULE, "Shape detection off by user parameters.");
            return;
        }

        // Check if shape detection is stopped or cancelled.
        if (detector.monitorStopOrCancel()) {
            // A stop marks the shape as unknown. A cancel leaves it unset.
            if (detector.monitorStop()) {
                sign.setUnknownShape();
            }
            return;
        }

        // Created once and reused for all later signs.
        if (shapeDetector == null) {
            shapeDetector = new ShapeDetector(this);
        }

        Message.print(TrafficSignDetector.MODULE, "Number of shapes in library: " + shapeDetector.getNumShapes());

        shapeDetector.detectShape(sign);
    }


    //--------------  MULTISET AND CSV OUTPUT --------------------

    /**
     * Create selection and pointcloud files containing detected traffic sign
     * and add the files to MF.
     *
     * @param sign
     */
    private void writeSignFiles(TrafficSign sign) {

        // The selection file is always created, even when only the point cloud is wanted, because
        // the point cloud file is built from it.
        boolean selectionOn = detector.params._getSelection;
        boolean pointCloudOn = detector.params._getPointCloud;
        String englishDim_directoryName = detector.params._extensionDirectory;

        String pointCloudFilePath = detector.params._pointcloudPath;
        String path1 = detector.params._targetDirPath;
        String path2 = detector.params._targetSelectionPathMF;
        String _pointCloudSelection = detector.params._pointCloudSelection;

        //-------------------------------------
        //    NO SELECTION
        //-------------------------------------

        if (!selectionOn && !pointCloudOn)
            return;

        //-------------------------------------
        //    GET SELECTION FILE
        //-------------------------------------

        if (path1 == null && path2 == null) {
            Message.print(TrafficSignDetector.MODULE, "Error: no target directory received.");
            return;
        }

        // Check if process is stopped.
        if (detector.monitorStopOrCancel())
            return;

        File selection = null;
        File dir = null;
        // A target directory takes precedence. In that case the file name comes from the feature
        // ID. Otherwise the explicit selection path is used for every sign.
        if (path1 != null) {
            // Create target directory (and parent directories if not existing).
            dir = new File(path1);
            if (!dir.exists())
                dir.mkdirs();
            selection = MultisetWriteAdvanced.getProjectSelectionFile(dir, false, sign.getFeatureID());
        } else if (path2 != null) {
            selection = new File(path2);
        }

        //-------------------------------------
        //    CREATE SELECTION FILE
        //-------------------------------------

        TrafficSignClassifier classifier = new TrafficSignClassifier(featurePointAttribute, sign, _pointCloudSelection,
                detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);

        try {
            // Failures are printed and the method goes on with the selection path.
            OPCFile.createSelectionFile(pointCloudFilePath, selection.getAbsolutePath(), featurePointAttribute,
                    classifier, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The classifier is closed whether or not creating the file succeeded.
        classifier.closePointCloudSelectionFormula();
        classifier.close();

        //-------------------------------------
        //    CREATE POINTCLOUD FILE
        //-------------------------------------

        if (pointCloudOn) {
            //-------------------------------------
            //   GET FILE
            //-------------------------------------
            // Get pointcloud file for each feature and create large pointcloud file
            // when detection is complete.

            // Get pointcloud file path.
            File fout = null;

            // With a target directory, the point cloud file is named by feature ID. Otherwise it
            // sits beside the selection file with its extension replaced by ".opc". For example,
            // "/out/sel.ops" becomes "/out/sel.opc".
            if (dir != null)
                fout = MultisetWriteAdvanced.getProjectPointCloudFile(dir, false, sign.getFeatureID());
            else if (path2 != null) {
                String absolutePath = selection.getAbsolutePath();
                String replace = absolutePath.substring(0, absolutePath.lastIndexOf("."));
                replace = replace + ".opc";
                fout = new File(replace);
            }

            //-------------------------------------
            //   MAKE POINTCLOUD FILE
            //-------------------------------------

            try {
                // Errors are swallowed, but the path is still recorded below for merging.
                FileUtils.createOPCfromOPS(pointCloudFilePath,
                        selection.getAbsolutePath(), fout.getAbsolutePath(),
                        englishDim_directoryName, detector.getProgressMonitor());
            } catch (Exception e) {

            }

            //-------------------------------------
            //   ADD TO LIST
            //-------------------------------------

            if (pointCloudFiles == null)
                pointCloudFiles = new ArrayList<String>();

            pointCloudFiles.add(fout.getAbsolutePath());
        }

        //-------------------------------------
        //    REMOVE SELECTION FILE (NO SELECTION FILE NEEDED)
        //-------------------------------------

        if (!selectionOn) {
            // The selection file was only needed to build the point cloud file, so it is deleted
            // and not listed for merging.
            FileUtils.deleteFile(selection.getAbsolutePath());
            return;
        }

        //-------------------------------------
        //   ADD MF SELECTION TO LIST
        //-------------------------------------

        if (selectionFiles == null)
            selectionFiles = new ArrayList<String>();

        selectionFiles.add(selection.getAbsolutePath());
    }

    /**
     * Check if the selection or point cloud file of the sign is already listed for merging.
     */
    private boolean signFilesListed(TrafficSign sign, File dir) {
        String sel = MultisetWriteAdvanced.getProjectSelectionFile(dir, false, sign.getFeatureID()).getAbsolutePath();
        String pc = MultisetWriteAdvanced.getProjectPointCloudFile(dir, false, sign.getFeatureID()).getAbsolutePath();
        return (selectionFiles != null && selectionFiles.contains(sel))
                || (pointCloudFiles != null && pointCloudFiles.contains(pc));
    }

    //--------  WRITE RESULTS ---------------

    /**
     * Write ovf files of detected traffic signs and candidates and
     * merge the selection and pointcloud files of the traffic signs.
     */
    private void writeResults() {

        //-------------------------------------
        //   GET OUTPUT FILE PARAMETERS
        //-------------------------------------
        // Get directory paths of new created Outputfiles.
        // All outputfiles are saved in the directory "Target directory".
        boolean shapeOn = detector.params._getShape;
        String englishDim_directoryName = detector.params._extensionDirectory;
        boolean selection = detector.params._getSelection;
        boolean pointCloud = detector.params._getPointCloud;

        String pointCloudFilePath = detector.params._pointcloudPath;
        String path1 = detector.params._targetDirPath;
        // The target directory is created before the early return, so it exists even when nothing
        // was detected.
        File dir = new File(path1);
        if (!dir.exists())
            dir.mkdirs();

        //-------------------------------------
        //   FEATURES DETECTED?
        //-------------------------------------
        if (getNumDetectedTrafficSigns() == 0) {
            // With no detected signs this returns before the candidate file is written.
            return;
        }

        //-------------------------------------
        //   MAKE OVF FILES
        //-------------------------------------

        if (detectedTrafficSigns != null && detectedTrafficSigns.size() != 0) {

            //-------------------------------------
            //   GET FILES
            //-------------------------------------
            // Add empty .ovf file for features.
            String path2 = detector.params._targetDirPath + "/" + detector.params._resultOVFPath;

            // The areas file sits beside the result file. For example, "signs.ovf" gives
            // "signs_areas.ovf". It is written only when shape detection is on.
            String path = path2.substring(0, path2.lastIndexOf("."));
            path += "_areas.ovf";

            // This model is used only to build the area features.
            Model model = TrafficSign.getModel(shapeOn, true, DetectionFeature.MODEL_TYPE_ATTRIBUTES);

            //-------------------------------------
            //   MAKE LIST OF FEATURES
            //-------------------------------------

            List features = new ArrayList();
            List features2 = new ArrayList();

            for (TrafficSign s : detectedTrafficSigns) {
                // Features are converted from DETECTOR_CRS to POINTCLOUD_CRS for output.
                features.add(s.getFeature(detector.DETECTOR_CRS, detector.POINTCLOUD_CRS,
                        DetectionFeature.MODEL_TYPE_ATTRIBUTES));

                if (shapeOn) {
                    // make features from areas.
                    features2.add(s.getFeatureArea(model, detector.DETECTOR_CRS, detector.POINTCLOUD_CRS,
                            DetectionFeature.MODEL_TYPE_ATTRIBUTES));
                }
            }

            //-------------------------------------
            //   CREATE .OVF FILES
            //-------------------------------------
            FileUtils.printFeatures2(features, englishDim_directoryName, path2,
                    detector.POINTCLOUD_CRS);

            if (shapeOn)
                FileUtils.printFeatures2(features2, englishDim_directoryName, path,
                        detector.POINTCLOUD_CRS);
        }

        //-------------------------------------
        //   MAKE MAIN BINARY SELCETION FILE
        //-------------------------------------
        // Combine outputfiles.


        if (selection && selectionFiles != null && !selectionFiles.isEmpty()) {

            File sel;
            sel = MultisetWriteAdvanced.getProjectMainSelectionFile(dir, false);

            try {
                OPCFile.mergeSelectionFiles(pointCloudFilePath,
                        selectionFiles, sel.getAbsolutePath(),
                        detector.getProgressMonitor());
            } catch (Exception e) {
            }

        }

        //-------------------------------------
        //   MAKE MAIN OPC FILE
        //-------------------------------------
        // Combine OPC files.


        if (pointCloud && pointCloudFiles != null && !pointCloudFiles.isEmpty()) {

            File point = MultisetWriteAdvanced.getProjectMainPointCloudFile(dir, false);

            try {
                FileUtils.mergePointCloudFiles(pointCloudFilePath, point.getAbsolutePath(), pointCloudFiles,
                        detector.getProgressMonitor());
            } catch (Exception e) {
            }
        }


        //-------------------------------------
        //   MAKE OVF CANDIDATES
        //-------------------------------------

        if (trafficSignCandidates != null) {

            // Add empty .ovf file for features.
            String pathOVF = path1 + "//" + detector.params._candidates_ovfpath;
            Model candidate_model = TrafficSignCandidate.getModel();

            // Candidates get 1-based object IDs in list order, and their centres are written in
            // POINTCLOUD_CRS.
            for (int j = 0; j < trafficSignCandidates.size()
                    && !detector.monitorStopOrCancel(); j++) {

                TrafficSignCandidate can = trafficSignCandidates.get(j);

                // create SpatialPoint at candidate center
                CoordinateModel i3d = CoordinateModel.CM_3D;
                SpatialPoint point = SpatialPoint.create(i3d, can.getCenter());

                SpatialPoint transformedPoint = (SpatialPoint) point.transformCRS(detector.DETECTOR_CRS, detector.POINTCLOUD_CRS);

                SpatialInformationObject object = SpatialInformationObject
                        .create(j + 1,
                                transformedPoint,
                                AttributeSet.create(candidate_model.getDefinition().getAttributeSet(0),
                                        0L, can.getLegend(), true));

                candidate_model.addObject(object, true);
            }

            try {
                FileUtils.createOVFFile2(candidate_model,
                        englishDim_directoryName, pathOVF,
                        detector.POINTCLOUD_CRS);
            } catch (Exception e) {

            }
        }


    }

    //-------------------------------------
    //   SEMIAUTOMATED DETECTION
    //-------------------------------------

    /**
     * Start detection with k number of seed points.
     * Each seed point is replaced with one traffic sign detection.
     *
     * @param test_message1
     * @param testCoordinate
     * @param testCRS
     */
    protected void startSemiAutomatedDetection(Map<String, Object> test_message1, Object testCoordinate, String testCRS) {

        //-------------------------------------
        //   TRANSFORM TEST COORDINATE
        //-------------------------------------

        Coord3dDouble coord = null;
        // If the argument is not a Coord3dDouble or cannot be transformed, coord stays null and
        // the seed point path runs instead.
        try {
            coord = CRSTransform.transformCoordinate((Coord3dDouble) testCoordinate,
                    testCRS, detector.DETECTOR_CRS);
        } catch (Exception e) {
        }

        //-------------------------------------
        //   SEED POINTS
        //-------------------------------------

        if (coord == null) {
            String seedPointsPath = detector.params._seedPointsPath;

            Message.print(module, "Starting detection of traffic signs from seed points.");

            // Get test coordinates.
            Coord3dDouble[] coords = getTestCoordinates();
            Coord3dDouble testCoord = null;

            if (coords != null) {
                testCoord = coords[0];
                Message.print(TrafficSignDetector.MODULE, "Test coordinate received: " + testCoord.toString());
            } else
                Message.print(TrafficSignDetector.MODULE, "No test coordinates received.");

            // A configured test coordinate takes precedence over the seed points. Only that
            // coordinate is scanned, and the run returns with its messages.
            if (testCoord != null) {
                List<String> testmessages = new ArrayList<String>();
                detector.startNewIndeterminateTaskMonitor("Scanning test coordinate");
                scanTestCoordinate(testCoord, testmessages, null);

                for (String s : testmessages) {
                    int i = testmessages.indexOf(s);
                    if (i + 1 < testmessages.size())
                        s += "\n";

                    try {
                        test_message1.put(TestMessages.MESSAGETYPE + "_" + i, s);
                    } catch (Exception e) {
                    }
                }
                return;
            }

            detector.startNewTaskMonitor("Scanning seed points");

            List<SeedPoint> seedPoints = new ArrayList<SeedPoint>();
            // The seed points are read into seedPoints in DETECTOR_CRS. The returned model
            // provides the definition used later for the multiset output.
            Model seedPointModel = SeedPoint.getSeedPoints(seedPointsPath, detector.DETECTOR_CRS, seedPoints);

            if (seedPoints.isEmpty()) {
                Message.print(module, "No seed points received.");
                return;
            }

            Message.print(module, "Number of seed points received: " + seedPoints.size());

            modelDefinition = seedPointModel.getDefinition();

            List<TrafficSignSeedPoint> signSeedPoints = new ArrayList<TrafficSignSeedPoint>();

            if (trafficSignCandidates == null)
                trafficSignCandidates = new ArrayList<TrafficSignCandidate>();

            // Each seed point gets 1/n of the progress bar.
            double progr = 1.0 / (1.0 * seedPoints.size());
            for (int i = 0; i < seedPoints.size() && !detector.monitorStopOrCancel(); i++) {

                detector.updateMonitorTo(i * progr);

                Message.print(module, "Scanning seed point No " + (i + 1) + " of " + seedPoints.size());

                TrafficSignSeedPoint point = new TrafficSignSeedPoint(i + 1, seedPoints.get(i));
                signSeedPoints.add(point);

                // The list sizes are recorded before the scan, so that growth afterwards can be
                // credited to this seed point.
                int numSigns = detectedTrafficSigns.size();
                int numCandidates = trafficSignCandidates.size();

                List<String> seedMessages = new ArrayList<String>();
                scanTestCoordinate(point.getCoordinate(), seedMessages, null);

                if (detectedTrafficSigns.size() > numSigns) {
                    // New traffic sign detected at seed point.
                    Message.print(module, "Traffic sign feature is detected.");
                    // If the scan added more than one sign, only the last one added receives the
                    // seed point.
                    detectedTrafficSigns.get(detectedTrafficSigns.size() - 1).addSeedPoint(point);
                } else if (trafficSignCandidates.size() > numCandidates) {
                    // New candidate detected at seed point: add it as traffic sign.
                    Message.print(module, "Traffic sign feature is detected as candidate.");
                    // The newest candidate is moved out of the candidate list and becomes a sign
                    // in its own right.
                    TrafficSignCandidate candidate = trafficSignCandidates.get(trafficSignCandidates.size() - 1);
                    trafficSignCandidates.remove(candidate);

                    TrafficSign sign = new TrafficSign(point.getCoordinate(), candidate, false);
                    sign.addSeedPoint(point);
                    sign.setFeatureID(detectedTrafficSigns.size() + 1);
                    detectedTrafficSigns.add(sign);
                } else {
                    Message.print(module, "Traffic sign feature is not detected.");
                    // Every seed point yields exactly one sign. Where nothing was found, a
                    // placeholder sign without a candidate is recorded, together with the scan's
                    // messages.
                    TrafficSign sign = new TrafficSign(point.getCoordinate(), null, false);
                    if (!seedMessages.isEmpty())
                        point.setErrorMessage(seedMessages);
                    sign.addSeedPoint(point);
                    // These IDs continue the 1-based numbering used by addDetectedSign.
                    sign.setFeatureID(detectedTrafficSigns.size() + 1);
                    detectedTrafficSigns.add(sign);
                }
            }
            return;
        }

        //-------------------------------------
        //   TEST COORDINATE
        //-------------------------------------

        detector.startNewIndeterminateTaskMonitor("Detecting...");

        List<String> messages = new ArrayList<String>();
        // The result map is passed so that the percentile search can set
        // "limit_point_cloud_selection" instead of rescanning.
        scanTestCoordinate(coord, messages, test_message1);

        //-------------------------------------
        //   RESULT OF TEST COORDINATE
        //-------------------------------------

        if (detectedTrafficSigns != null && !detectedTrafficSigns.isEmpty()) {

            // Only the first detected sign is reported. Its top and bottom coordinates go into the
            // map in POINTCLOUD_CRS.
            TrafficSign detectedSign = detectedTrafficSigns.get(0);

            // Send top and bottom coordinate.
            CRSCoordinate[] val = detectedSign.getTopBottomCoordinate(detector.DETECTOR_CRS,
                    detector.POINTCLOUD_CRS);

            if (val == null)
                return;

            if (val[0] != null)
                test_message1.put("top_coordinate", val[0]);

            if (val[1] != null)
                test_message1.put("bottom_coordinate", val[1]);

            return;
        }

        if (trafficSignCandidates != null && !trafficSignCandidates.isEmpty()) {
            // Candidate is added to detected signs.
            TrafficSignCandidate candidate = trafficSignCandidates.get(0);

            Message.print(TrafficSignDetector.MODULE, "Traffic signs detected as candidate.");
            Message.print(TrafficSignDetector.MODULE, "Error message: " + candidate.getError());

            // The first candidate is promoted to a sign at the test coordinate.
            TrafficSign sign1 = new TrafficSign(coord, candidate, false);
            addDetectedSign(sign1);

            // The candidate list is reset so the promoted candidate is not also written as a
            // candidate.
            trafficSignCandidates = new ArrayList<TrafficSignCandidate>();
            return;
        }

        Message.print(TrafficSignDetector.MODULE, "Traffic sign could not be detected.");
        // A placeholder sign without a candidate is still added, so the run always produces one
        // sign.
        TrafficSign sign1 = new TrafficSign(coord, null, false);

        addDetectedSign(sign1);
    }

    //-------------------------------------
    //   MULTISET OUTPUT
    //-------------------------------------

    /**
     * Write model factory results after detection.
     */
    protected void createMultisetResults() {

        boolean selectionOn = detector.params._getSelection;
        boolean pointCloudOn = detector.params._getPointCloud;
        String path1 = detector.params._targetDirPath;
        String englishDim_directoryName = detector.params._extensionDirectory;
        String output_coord_name = detector.params._targetCRS;
        boolean printShape = detector.params._printShape;

        // Both lists are read without null checks.
        Message.print(module, "Number of detected traffic signs: " + detectedTrafficSigns.size());
        Message.print(module, "Number of detected candidates: " + trafficSignCandidates.size());

        //-------------------------------------
        //   COORDINATE SYSTEM
        //-------------------------------------
        // Get output coord reference system.
        // If no output coord system is selected, the point cloud coord system is used as default.

        if (output_coord_name == null)
            output_coord_name = detector.POINTCLOUD_CRS;
        //-------------------------------------
        //    GET MF PROJECT PATH
        //-------------------------------------
        File dir = new File(path1);
        // Created together with any missing parent directories.
        if (!dir.exists())
            dir.mkdirs();

        //-------------------------------------
        //   CREATE DETECTED OBJECTS
        //-------------------------------------
        // Create SpatialInformationObjects.

        int dim;
        // The dimension passed to the model definition depends only on the printShape parameter.
        if (printShape)
            dim = 6;
        else
            dim = 1;

        ModelDefinition def = TrafficSign.getModelDefinition(modelDefinition, dim);

        DetectedProject project;
        if (!detectedTrafficSigns.isEmpty()) {
            project = new DetectedProject(def,
                    output_coord_name);
            project.setExtensionDirectory(englishDim_directoryName);
            project.setCreateCsvOutput(true);

            for (int i = 0; i < detectedTrafficSigns.size()
                    && !detector.monitorCancel(); i++) {

                TrafficSign sign = detectedTrafficSigns.get(i);
                // The legend is recomputed in DETECTOR_CRS before the sign is converted. The
                // object geometry is transformed to the output CRS.
                sign.setFeatureLegend(detector.DETECTOR_CRS);

                // Get SpatialInformationObject at detected traffic sign.
                // Geometry is transformed to output coord system.
                SpatialInformationObject object = sign
                        .getSpatialInformationObject(def, detector.DETECTOR_CRS,
                                output_coord_name);

                project.addObject(object);

                // Per-sign files are written only for real detections whose files were not already
                // written during the scan. Placeholder signs from seed
                // points or unresolved test coordinates get an object but no files.
                if (sign.isDetected() && !signFilesListed(sign, dir)) {
                    writeSignFiles(sign);
                }
            }

            // Signs are added with the flag set to false and candidates with it set to true, so
            // the two go into separate result sets.
            MultisetWriteAdvanced.addResultsToProjectDataSet(TrafficSignDetector.FEATURE_TYPE, dir, false, project);
        }


        if (!trafficSignCandidates.isEmpty()) {

            Model am = TrafficSignCandidate.getModel();
            project = new DetectedProject(am.getDefinition(),
                    output_coord_name);

            for (int i = 0; i < trafficSignCandidates.size()
                    && !detector.monitorCancel(); i++) {

                TrafficSignCandidate can = trafficSignCandidates.get(i);

                // create SpatialPoint at candidate center
                CoordinateModel i3d = CoordinateModel.CM_3D;
                SpatialPoint point = SpatialPoint.create(i3d, can.getCenter());

                // Candidate centres are transformed to output_coord_name.
                SpatialPoint transformedPoint = (SpatialPoint) point.transformCRS(detector.DETECTOR_CRS, output_coord_name);

                SpatialInformationObject object = SpatialInformationObject
                        .create(i + 1,
                                transformedPoint,
                                AttributeSet.create(am.getDefinition().getAttributeSet(0),
                                        0L, can.getLegend(), true));

                project.addObject(object);
            }

            MultisetWriteAdvanced.addResultsToProjectDataSet(TrafficSignDetector.FEATURE_TYPE, dir, true, project);
        }

        //-------------------------------------
        //   MAKE MAIN BINARY SELCETION FILE
        //-------------------------------------
        // Combine outputfiles.
        File sel;
        // The null checks cover runs in which writeSignFiles never created the lists. Merge errors
        // are printed and do not stop the method.
        if (selectionOn && selectionFiles != null) {
            sel = MultisetWriteAdvanced.getProjectMainSelectionFile(dir, false);

            try {

                OPCFile.mergeSelectionFiles(detector.pointCloud.getFileName(), selectionFiles, sel.getAbsolutePath(),
                        detector.getProgressMonitor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pointCloudOn && pointCloudFiles != null) {
            //-------------------------------------
            //   MAKE MAIN OPC FILE
            //-------------------------------------
            // Combine OPC files.

            File point = MultisetWriteAdvanced.getProjectMainPointCloudFile(dir, false);

            try {
                FileUtils.mergePointCloudFiles(detector.pointCloud.getFileName(), point.getAbsolutePath(), pointCloudFiles,
                        detector.getProgressMonitor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
