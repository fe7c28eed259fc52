/*
 * Finds features that match a library of 2D reference templates in point-cloud data, driven by a
 * Template2DDetector that supplies parameters, CRS names, a progress monitor and a response map.
 * startDetection loads the templates, an optional trajectory and optional areas, cuts each
 * trajectory corridor or area into sections, and hands each section to scanBoundsForTemplates.
 * That method clusters the points queried for the section, projects every template onto each
 * cluster, adjusts and analyses the best projection, and stores it when its match passes the
 * minimum. Overlapping detections are merged so that one entry per overlap remains in
 * detectedTemplates. An optional test coordinate limits each stage to the place that contains it,
 * records diagnostic messages and writes intermediate point files. createResults,
 * createResultsMultiset and getDetectedFeatures read detectedTemplates after startDetection has
 * filled it.
 */
package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.TrajectoryAreas;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans areas and trajectories for features matching 2D reference templates.
 */
public class Detector {
    
    /**
     * Source of the run parameters (params), the detector and point cloud CRS names, the progress
     * monitor and the response map, used by every method here.
     */
    protected Template2DDetector detector;
    
    /**
     * Template library loaded at the start of startDetection; getMatchingProjections and
     * getTemplateById iterate it, so they assume it has already been loaded.
     */
    protected List<ReferenceTemplate> referenceTemplates;
    /**
     * Accepted projections, created lazily by addNewDetectedTemplate; null or empty means nothing
     * was detected, and the three output methods then write or return nothing.
     */
    protected List<TemplateProjection> detectedTemplates;

    /**
     * Diagnostic list handed to every TestMessages call; at the end of startDetection its entries
     * are joined into the response only when the list is non-null.
     */
    protected List<String> testMessages;
    
    /**
     * Debug dumps written below the target directory only while a test coordinate is set: the
     * first holds every point queried for a section, the second the points kept by an analysed
     * projection.
     */
    private static String highIntensityPointsFile1 = "/high_intensity_points_1.ovf";
    private static String highIntensityPointsFile2 = "/high_intensity_points_2.ovf";

    public Detector(Template2DDetector detector) {
        this.detector = detector;
    }

    /**
     * Launches the detection process.
     * @param areas_obj - the areas to scan (a SpatialArea or an array of them), if any
     * @param areasCRS - the areas CRS, if areas_obj != null
     */
    protected void startDetection(Object areas_obj, String areasCRS) {

        // When an areas file is configured it takes precedence, because the file block below
        // replaces any areas built from areas_obj.
        String areasPath = detector.params._areasPath;

        //Load the template library.
        referenceTemplates = ReferenceTemplate.getTemplatesLibrary();
      
        // Without templates nothing can match, so the run stops before loading the trajectory or
        // areas and no test messages reach the response.
        if (referenceTemplates == null || referenceTemplates.isEmpty()) {
            Message.print(Template2DDetector.MODULE, "Error: no reference templates found.");
            return;
        }
        Message.print(Template2DDetector.MODULE, "Number of templates received: " + referenceTemplates.size() + ".");

        //Load the trajectory.
        Trajectory trajectory = null;
        // A failure while reading the trajectory is only printed; trajectory stays null and the
        // trajectory scan is skipped.
        try {
            trajectory = Trajectory.getTrajectory(detector);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (trajectory != null) {
            Message.print(Template2DDetector.MODULE, "Number of trajectory lines received: "+trajectory.getLinesCount()+".");
        }

        //Load the areas.
        SpatialArea[] areas = null;
        // Both the object and its CRS are needed; the two casts below try an array of areas first
        // and then a single area, and the one that succeeds leaves its areas converted to the
        // detector CRS.
        if (areas_obj != null && areasCRS != null) {
            try {
                // An object that is not a SpatialArea[] throws ClassCastException here, which is
                // swallowed so the single-area attempt can run.
                SpatialArea[] areas_array = (SpatialArea[]) areas_obj;
                areas = new SpatialArea[areas_array.length];
                for (int i = 0; i < areas_array.length; i++) {
                    areas[i] = (SpatialArea) areas_array[i].transformCRS(areasCRS, detector.DETECTOR_CRS);
                }
            } catch (Exception e) {
                //not an array of areas
            }
            try {
                // For an array argument this cast throws and areas keeps the array result; for a
                // single area it becomes a one-element array.
                SpatialArea area = (SpatialArea) areas_obj;
                areas = new SpatialArea[] { (SpatialArea) area.transformCRS(areasCRS, detector.DETECTOR_CRS) };
            } catch (Exception e) {
                //not a single area
            }
        }
        // The file's own CRS is read from the resource, so file areas need not share areasCRS; an
        // exception is swallowed, and if it happens before the new array is assigned the areas
        // from areas_obj remain in use.
        if (areasPath != null) {
            try {
                List<SpatialArea> areasList = FileUtils.getAreas(Template2DDetector.MODULE, areasPath);
                String areasCRS_2 = DataSetCRS.getResourceCRS(areasPath);
                areas = new SpatialArea[areasList.size()];
                for (int i = 0; i < areasList.size(); i++) {
                    areas[i] = (SpatialArea) areasList.get(i).transformCRS(areasCRS_2, detector.DETECTOR_CRS);
                }
            } catch (Exception e) {
                //areas file could not be read
            }
        }
        if (areas != null) {
            Message.print(Template2DDetector.MODULE, "Number of areas of interest received: " + areas.length + ".");
        }

        //Retrieve other parameters.
        Coord3dDouble testCoordinate = detector.params._testCoordinate;
        String testCoordinateCRS = detector.params._testCoordinateCRS;
        Coord3dDouble testCoordinate2 = null;
        // The test coordinate is used only when its CRS is known; it is converted to the detector
        // CRS so it can be compared directly with areas and section bounds.
        if (testCoordinate != null && testCoordinateCRS != null) {
            Message.print(Template2DDetector.MODULE, "Test coordinate received: "+testCoordinate.toString() +".");
            testCoordinate2 = CRSTransform.transformCoordinate(testCoordinate, testCoordinateCRS, detector.DETECTOR_CRS);
        }
      
        //Scan trajectory if any.
        boolean testCoordPositioned = false;
        // testCoordPositioned records whether a section scan returned true; when it is still false
        // after the scans, a window around the test coordinate is scanned at the end.
        if (trajectory != null) {
            Coord3dDouble _testCoordinate = testCoordinate2;
            Trajectory _trajectory = trajectory;

            Detector _scanner = this;
            String _trajectoryAreasPath = detector.params._trajectoryAreasPath;
            double _trajectory_left_min = detector.params._trajectory_left_min;
            double _trajectory_left_max = detector.params._trajectory_left_max;
            double _trajectory_right_min = detector.params._trajectory_right_min;
            double _trajectory_right_max = detector.params._trajectory_right_max;
            double _trajectorySection = detector.params._trajectorySection;

            detector.startNewTaskMonitor("Scan trajectory");
            Message.print(Template2DDetector.MODULE, "Scanning trajectory.");
            double d0 = 0;
            // Progress is split evenly per trajectory line: with 4 lines each line gets d = 0.25,
            // so line i starts at i * 0.25.
            double d = 1.0 / (1.0 * _trajectory.getLinesCount());
            for (int i = 0; i < _trajectory.getLinesCount(); i++) {
                if (detector.monitorStopOrCancel()) {
                    break;
                }
                detector.updateMonitorTo((d0) + i * d);

                //get a line
                SpatialLine _line = _trajectory.getLine(i);
                //divide into areas
                SpatialArea[] areas_i = TrajectoryAreas.getTrajectoryAreas(_trajectoryAreasPath, new SpatialLine[] {_line}, detector.DETECTOR_CRS, _trajectory_left_min, _trajectory_left_max, _trajectory_right_min, _trajectory_right_max);
                double d1 = d0 + i * d;
                double d2 = d / (1.0 * areas_i.length);
                for (int j = 0; j < areas_i.length; j++) {
                    // A cancel leaves only the innermost loop; each enclosing loop checks the
                    // monitor again on its next iteration and stops as well.
                    if (detector.monitorStopOrCancel()) {
                        break;
                    }
                    detector.updateMonitorTo((d1) + j * d2);

                    SpatialArea area = areas_i[j];
                    // Null corridor areas are skipped, and with a test coordinate only an area
                    // containing its X/Y is divided and scanned.
                    if (area != null && (_testCoordinate == null || area.getPath().contains(_testCoordinate.getX(), _testCoordinate.getY()))) {
                        //divide area into segments
                        SpatialBounds[] _divide = Trajectory.divideArea(area, _trajectorySection);
                        double d3 = d2 / (1.0 * _divide.length);
                        for (int k = 0; k < _divide.length; k++) {
                            if (detector.monitorStopOrCancel()) {
                                break;
                            }
                            detector.updateMonitorTo(
                                (d0) + 
                                (i * d) +
                                (j * d2) +
                                (k * d3)
                            );
                            // Sections that do not hold the test coordinate are skipped before any
                            // point query; each remaining section is scanned with the trajectory
                            // line at its centre, which gives the ground filter its direction.
                            if (_testCoordinate != null && !_divide[k].contains2D(_testCoordinate)) {
                                continue;
                            }
                            //get middle line direction
                            OLine3D _line2 = _trajectory.getLine(_divide[k].getCenter3D());
                            //scan
                            testCoordPositioned = _scanner.scanBoundsForTemplates(area, _divide[k], _line2, _testCoordinate, d3);
                        }
                    }
                }
            }
            // When no trajectory section scan returned true, an outsideTrajectory message is
            // recorded.
            if (!testCoordPositioned) {
                TestMessages.outsideTrajectory(testMessages);
            }
        }

        //Scan supplied areas if any.
        if (areas != null) {
            Coord3dDouble _testCoordinate = testCoordinate2;
            SpatialArea[] _areas = areas;

            Detector _scanner = this;
            double _trajectorySection = detector.params._trajectorySection;

            if (_areas.length == 1) {
                detector.startNewTaskMonitor("Scan area");
                Message.print(Template2DDetector.MODULE, "Scanning area.");
            } else {
                detector.startNewTaskMonitor("Scan areas");
                Message.print(Template2DDetector.MODULE, "Scanning areas.");
            }

            // The area pass resets the flag, so when areas are present the final window scan
            // depends only on the area results.
            testCoordPositioned = false;

            //Positioning test.
            boolean pass = _testCoordinate == null;
            // pass starts true without a test coordinate; with one, the areas are scanned only if
            // some area contains its X/Y, otherwise an outsideArea message is recorded and the
            // window scan at the end examines the coordinate.
            if (_testCoordinate != null) {
                for (SpatialArea _area : _areas) {
                    if (_area.getPath().contains(_testCoordinate.getX(), _testCoordinate.getY())) {
                        pass = true;
                        break;
                    }
                }
                if (!pass) {
                    TestMessages.outsideArea(testMessages);
                }
            }

            if (pass) {
                // Each area gets an equal share of progress, which is split again over that area's
                // sections.
                double d = 1.0 / (1.0 * _areas.length);
                for (int i = 0; i < _areas.length; i++) {
                    Message.print(Template2DDetector.MODULE, "Scanning area "+(i+1)+" of "+_areas.length);
                    if (detector.monitorStopOrCancel()) {
                        break;
                    }
                    detector.updateMonitorTo(i * d);

                    if (_testCoordinate == null || _areas[i].getPath().contains(_testCoordinate.getX(), _testCoordinate.getY())) {
                        //divide area into segments
                        SpatialBounds[] _divide = Trajectory.divideArea(_areas[i], _trajectorySection);
                        double d2 = d / (1.0 * _divide.length);
                        for (int j = 0; j < _divide.length; j++) {
                            if (detector.monitorStopOrCancel()) {
                                break;
                            }
                            detector.updateMonitorTo(j * d2);

                            if (_testCoordinate != null && !_divide[j].contains2D(_testCoordinate)) {
                                continue;
                            }
                            //scan
                            testCoordPositioned = _scanner.scanBoundsForTemplates(_areas[i], _divide[j], null, _testCoordinate, d2);
                            // The section loop of an area ends at the first section whose scan
                            // returns true, which happens once any cluster is examined or the scan
                            // is cancelled.
                            if (testCoordPositioned) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        //Scan test coordinate, if supplied.
        if (testCoordinate2 != null && !testCoordPositioned) {
            // This runs only when a test coordinate was given and no earlier scan returned true
            // for it, so its location is still examined.
            Message.print(Template2DDetector.MODULE, "Scanning test coordinate.");
            Trajectory _trajectory = trajectory;
            Coord3dDouble _testCoordinate = testCoordinate2;

            Detector _scanner = this;
            double _trajectorySection = detector.params._trajectorySection;

            //The test coordinate was not positioned by the previous scans: scan a window centered on it.

            double _2 = 0.5 * _trajectorySection;
            // The window is built from bounds around the coordinate, using half the section length
            // as X and Y extents and zero Z extent, then closed into a four-corner polygon at the
            // coordinate's height so it can serve as the enclosing area.
            detector.startNewTaskMonitor("Scan test coordinate");
            //get 2D bounds
            SpatialBounds _bounds = SpatialBounds.fromCoordinate(_testCoordinate, _2, _2, 0.0);
            //get area
            SPart part = SPart.fromCoordinates(new Coord3dDouble[] {
                new Coord3dDouble(_bounds.getMinX(), _bounds.getMinY(), _testCoordinate.getZ()),
                new Coord3dDouble(_bounds.getMaxX(), _bounds.getMinY(), _testCoordinate.getZ()),
                new Coord3dDouble(_bounds.getMaxX(), _bounds.getMaxY(), _testCoordinate.getZ()),
                new Coord3dDouble(_bounds.getMinX(), _bounds.getMaxY(), _testCoordinate.getZ())
            }, true);
            SPath path = SPath.fromPart(part);
            // Wrapping the square as a SpatialArea lets scanBoundsForTemplates treat it like any
            // other area, with null bounds so the whole square is queried.
            SpatialArea area = new SpatialArea(path);
            //scan
            OLine3D line = null;
            // A trajectory line at the coordinate, when a trajectory exists, enables the ground
            // filter; otherwise the window is scanned without one.
            if (_trajectory != null) {
                line = _trajectory.getLine(_testCoordinate);
            }
            // The full progress share of 1.0 is passed because this scan is the only task of its
            // monitor, and its result is not needed since nothing later depends on it.
            _scanner.scanBoundsForTemplates(area, null, line, _testCoordinate, 1.0);   
        }
        
        // Messages are joined with a newline after each entry, the last one included, and
        // published under the test message key of the response parameters.
        if (testMessages != null) {
            String tM = "";
            for (int i = 0; i < testMessages.size(); i++) {
                tM += testMessages.get(i)+"\n";
            }
            detector.responseParameters.put(TestMessages.TEST_MESSAGE, tM);
        }
    }

    /**
     * Scans bounds for potential templates.
     * @param area - the enclosing area
     * @param bounds - the working bounds, may be null
     * @param trajectoryLine - the line of travel in which the bounds has been centered
     * @param _testCoordinate - the working test coordinate
     * @param progressStep - the progress share of this scan
     * @return true if at least one cluster was examined, or if the scan was cancelled.
     */
    private boolean scanBoundsForTemplates(SpatialArea area, SpatialBounds bounds, OLine3D trajectoryLine, Coord3dDouble _testCoordinate, double progressStep) {
        // All thresholds come from params: pointsMin gates clusters before and after neighbourhood
        // extraction, proxDistance drives clustering and the test-coordinate lookup, and
        // matchPercentageMin decides acceptance.
        int pointsMin = detector.params._pointsMin;
        double proxDistance = detector.params._proxDistance;
        double groundTrajectoryOffset = detector.params._groundTrajectoryOffset;
        double groundThickness = detector.params._groundThickness;
        double matchPercentageMin = detector.params._matchPercentageMin;
        double searchRadiusProjection = detector.params._searchRadiusProjection;
        int intensityMin = detector.params._intensityMin;
        String targetDir = detector.params._targetDir;
        String targetCRS = detector.params._targetCRS;

        //get area's path
        SPath path = area.getPath();

        // With a test coordinate, an area or section not containing its X/Y is rejected before any
        // point query, returning false so callers keep looking.
        if (_testCoordinate != null) {
            if (!path.contains(_testCoordinate.getX(), _testCoordinate.getY())) {
                return false;
            }
            if (bounds != null && !bounds.contains2D(_testCoordinate)) {
                return false;
            }
        }

        boolean toReturn = false;

        //if trajectory, may apply "ground filter"
        Coord3dDouble _groundCoordinate = null;
        // Ground filtering needs a trajectory line: the ground coordinate comes from the line and
        // the section centre, or the area's bounding-box centre when bounds are null, using
        // groundTrajectoryOffset.
        if (trajectoryLine != null) {
            Coord3dDouble _coord = null;
            if (bounds != null) {
                _coord = bounds.getCenter3D();
            } else {
                _coord = area.getBoundingBox().getCenter3D();
            }
            _groundCoordinate = Utils.getGroundCoordinate(trajectoryLine, _coord, groundTrajectoryOffset);
            //if the test coordinate is out of the ground level range, issue a test message
            if (_testCoordinate != null) {
                // The test Z must lie within half the ground thickness of the derived ground Z;
                // with ground Z 100 and thickness 2 the accepted range is 99 to 101, and a value
                // outside only adds a message while the scan goes on.
                if (_testCoordinate.getZ() < _groundCoordinate.getZ() - 0.5 * groundThickness || _testCoordinate.getZ() > _groundCoordinate.getZ() + 0.5 * groundThickness) {
                    TestMessages.outsideTrajectoryZ(testMessages);
                }
                //if the test coordinate was supplied, use it for ground coordinate instead, so that other points at the same place are accepted as well.
                _groundCoordinate = _testCoordinate;
            }
        }

        //query the point cloud for points in the area, above the ground level
        List<CloudPoint> highIntensityPoints = Utils.getGroundHighIntensityPoints(detector, area, bounds, _groundCoordinate);
        System.out.println(" **** points gounds size = "+highIntensityPoints.size());

        List<Coord3dDouble> coords = new ArrayList<Coord3dDouble>();
        for (CloudPoint p : highIntensityPoints) {
            coords.add(p.getCoordinate());
        }

        // Only test runs dump the queried points, converted from the detector CRS to the target
        // CRS, to the first debug file.
        if (_testCoordinate != null) {
            List<Coord3dDouble> coords2 = new ArrayList<Coord3dDouble>();
            //transform CRS
            for (Coord3dDouble coord : coords) {
                Coord3dDouble coord2 = CRSTransform.transformCoordinate(coord, detector.DETECTOR_CRS, targetCRS);
                coords2.add(coord2);
            }
            String file = targetDir+highIntensityPointsFile1;
            FileUtils.printCoordinates(coords2, file, targetCRS, null);
        }
        //get clusters
        List<List<Coord3dDouble>> clusters = Clustering.getClusters2D(coords, proxDistance, 3);

        // Each cluster gets an equal share of this scan's progress, and the first one does not
        // advance it, so n clusters add n - 1 steps; with no clusters the loop never runs and the
        // method returns false.
        double progressStep2 = progressStep / (1.0 * clusters.size());
        //for each cluster
        for (int i = 0; i < clusters.size(); i++) {
            // Cancellation returns true so callers treat the section as handled, which also
            // prevents the final window scan.
            if (detector.monitorStopOrCancel()) {
                TestMessages.cancelled(testMessages);
                return true;
            }
            if (i > 0) {
                detector.updateMonitorBy(progressStep2);
            }

            List<Coord3dDouble> cluster = clusters.get(i);
            //comply with min num points
            if (_testCoordinate == null || Utils.clusterContains(cluster, _testCoordinate, proxDistance)) {
                toReturn = true;
                if (cluster.size() < pointsMin) {
                    TestMessages.notEnoughPoints(testMessages, cluster.size(), pointsMin);
                    continue;
                }
                //get ground coordinate
                if (trajectoryLine != null) {
                    // With a trajectory line this replaces the section-wide ground coordinate, a
                    // test coordinate set above included, with one derived from the cluster
                    // itself; without a line it stays null.
                    _groundCoordinate = Utils.getGroundCoordinate(trajectoryLine, cluster, groundTrajectoryOffset);
                }

                //analyse cluster area
                List<Coord2dDouble> cluster2d = ProjectionUtils.getClusterNeighborhood(cluster, _groundCoordinate, this);
                // The neighbourhood is a different point set from the raw cluster, so it is
                // checked against pointsMin again; null counts as zero points.
                if (cluster2d == null || cluster2d.size() < pointsMin) {
                    TestMessages.notEnoughPoints(testMessages, cluster2d == null ? 0 : cluster2d.size(), pointsMin);
                    continue;
                }
                // Each template whose first projection scores above 0.5 is a candidate; null here
                // means the scan was cancelled during projection.
                TemplateProjection[] _projections = getMatchingProjections(cluster2d, 0.5);
                if (_projections == null || _projections.length == 0) {
                    TestMessages.noProjections(testMessages);
                    continue;
                }
                //get best projection
                TemplateProjection bestProj = null;
                double match = 0;
                // The highest score wins, and on a tie the earlier template is kept because the
                // comparison is strict.
                for (int j = 0; j < _projections.length; j++) {
                    if (detector.monitorStopOrCancel()) {
                        TestMessages.cancelled(testMessages);
                        return true;
                    }
                    double x = _projections[j].match(cluster2d);
                    if (bestProj == null || x > match) {
                        bestProj = _projections[j];
                        match = x;
                    }
                }
                if (bestProj == null) {
                    continue;
                }

                //adjust the projection
                TemplateProjection final_projection = ProjectionUtils.adjustProjection(bestProj, cluster2d, detector);

                // Adjustment refines the best projection against the cluster points, then analyze
                // re-evaluates it on the neighbourhood of its own bounds with the search radius
                // and intensity minimum; its getMatch value, not the score above, decides
                // acceptance.
                final_projection.analyze(
                    Utils.getNeighborhood(final_projection.getBounds(), _groundCoordinate, detector),
                    searchRadiusProjection,
                    intensityMin
                );
                
                // Test runs dump the points kept by the analysed projection, converted to the
                // target CRS, to the second debug file.
                if (_testCoordinate != null) {
                    List<CloudPoint> coords2 = final_projection.getCloudPoints();
                    if (coords2 != null) {
                        List<Coord3dDouble> coords3 = new ArrayList<Coord3dDouble>();
                        //transform CRS
                        for (CloudPoint coord : coords2) {
                            Coord3dDouble coord2 = CRSTransform.transformCoordinate(coord.getCoordinate(), detector.DETECTOR_CRS, targetCRS);
                            coords3.add(coord2);
                        }
                        String file = targetDir+highIntensityPointsFile2;
                        FileUtils.printCoordinates(coords3, file, targetCRS, null);
                    }
                }

                //add to results if the quality condition applies
                if (final_projection.getMatch() > matchPercentageMin) {
                    // Acceptance needs a match strictly above matchPercentageMin; the projection
                    // is then finalized with its reference template looked up by ID, which is null
                    // when no ID matches.
                    Message.print(Template2DDetector.MODULE, "Template projection detected.");
                    final_projection.finalize(getTemplateById(final_projection.getReferenceTemplateID()));
                    TestMessages.featureDetected(testMessages, final_projection.getReferenceTemplateID());

                    //check overlap with already added projections, if any: if overlap, keep the projection having best match
                    if (!mergeOverlappingProjection(final_projection)) {
                        // Only a projection overlapping no stored detection is appended; otherwise
                        // the stored one is kept and possibly updated.
                        addNewDetectedTemplate(final_projection);
                    }
                } else {
                    //issue a test message if minimal match not met.
                    TestMessages.bestProjectionMatchMinimum(testMessages, final_projection.getMatch(), matchPercentageMin);
                }
            }
        }

        //check if the test coordinate positioned
        if (_testCoordinate != null && !toReturn) {
            // toReturn still false with a test coordinate means no cluster contained it, recorded
            // as a notClustered message.
            TestMessages.notClustered(testMessages);
        }

        return toReturn;
    }

    /**
     * Identifies templates best projection for a point cloud.
     * @param coords2d - the point cloud
     * @param match - the requested cutoff; the selection uses a fixed cutoff of 0.5
     * @return an array of projections matching above the cutoff, or null if cancelled
     */
    private TemplateProjection[] getMatchingProjections(List<Coord2dDouble> coords2d, double match) {
        // Each template is projected onto the points once and scored against the same points; the
        // array is empty when no score exceeds the cutoff.
        List<TemplateProjection> toReturn = new ArrayList<TemplateProjection>();
        for (ReferenceTemplate templ : referenceTemplates) {
            if (detector.monitorStopOrCancel()) {
                return null;
            }
            TemplateProjection proj = templ.getProjection(coords2d, detector);
            double proj_match = proj.match(coords2d);
            if (proj_match > 0.5) {
                toReturn.add(proj);
            }
        }
        return toReturn.toArray(new TemplateProjection[toReturn.size()]);
    }

    /**
     * The field itself is returned, so it is null before startDetection loads the library.
     */
    protected List<ReferenceTemplate> getTemplates() {
        return referenceTemplates;
    }

    /**
     * IDs are compared ignoring case and the first match in library order wins; null is returned
     * for an empty library or an unknown ID.
     */
    private ReferenceTemplate getTemplateById(String id) {
        if (referenceTemplates == null || referenceTemplates.isEmpty()) {
            return null;
        }
        for (ReferenceTemplate templ : referenceTemplates) {
            if (templ.getReferenceTemplateID().equalsIgnoreCase(id)) {
                return templ;
            }
        }
        return null;
    }

    private int featureCounter = 0;
    /**
     * If a superimposing projection exists, merges them by keeping only the
     * one offering best match.
     * @param projection - the projection to insert into the results
     * @return - true if an overlapping projection already exists (it is updated
     *           if the new projection has more match). Otherwise, false is returned.
     */
    private boolean mergeOverlappingProjection(TemplateProjection projection) {
        // The new projection is compared with stored detections in insertion order and only the
        // first one whose 2D bounds overlap it counts: if a stored 0.7 match comes first and a
        // stored 0.9 match also overlaps, a new 0.8 projection updates only the 0.7 entry.
        if (detectedTemplates == null || detectedTemplates.isEmpty()) {
            return false;
        }
        SpatialBounds _bounds = projection.getBounds();
        for (TemplateProjection detected : detectedTemplates) {
            SpatialBounds bounds = detected.getBounds();
            if (bounds.hasOverlap2D(_bounds)) {
                if (detected.getMatch() < projection.getMatch()) {
                    // The better projection is copied into the stored object through updateFrom,
                    // so the stored entry keeps its position in the list.
                    detected.updateFrom(projection);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the results of the analysis, if any.
     */
    protected void createResults() {

        //check if something to output.
        if (detectedTemplates == null || detectedTemplates.isEmpty()) {
            return;
        }

        String targetFeaturesFilename = detector.params._targetFeaturesFilename;
        String targetFeatureAreasFilename = detector.params._targetFeatureAreasFilename;
        String targetDir = detector.params._targetDir;
        String targetCRS = detector.params._targetCRS;
        String extensionDir = detector.params._extensionDir;

        // Without a target CRS the point cloud CRS is used for all output.
        if (targetCRS == null) {
            targetCRS = detector.POINTCLOUD_CRS;
        }

        //check output directory, and possibly create it.
        File f = new File(targetDir);
        // mkdirs also creates missing parent directories of the target directory.
        if (!f.exists()) {
            f.mkdirs();
        }
        Message.print(Template2DDetector.MODULE, "Number of detected features: "+detectedTemplates.size()+".");

        List objects = new ArrayList<>();
        List objects2 = new ArrayList<>();
        String modelType = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        ModelDefinition definition = TemplateProjection.getModel(modelType, 6, null).getDefinition();

        DetectedProject project = new DetectedProject(definition, targetCRS);
        project.setExtensionDirectory(extensionDir);
        project.setCreateCsvOutput(true);

        // Each detection contributes one feature and one feature area, both converted from the
        // detector CRS to the target CRS, and added in list order so the two lists share one
        // ordering.
        for (int i = 0; i < detectedTemplates.size(); i++) {
            objects.add(detectedTemplates.get(i).getFeature(detector.DETECTOR_CRS, targetCRS, modelType));
            objects2.add(detectedTemplates.get(i).getFeatureArea(detector.DETECTOR_CRS, targetCRS, modelType));
        }

        // Both files go below the target directory under their configured names, with extensionDir
        // passed on to the writer.
        FileUtils.printFeatures2(objects, extensionDir, targetDir+"/"+targetFeaturesFilename, targetCRS);
        FileUtils.printFeatures2(objects2, extensionDir, targetDir+"/"+targetFeatureAreasFilename, targetCRS);
    }

    /**
     * Writes the detections into a multiset project data set in the target directory: model
     * variant 1 objects as results and variant 6 objects as outlines, each collected in its own
     * DetectedProject with CSV output enabled.
     */
    protected void createResultsMultiset() {
        //check if something to output.
        if (detectedTemplates == null || detectedTemplates.isEmpty()) {
          return;
        }

        String targetDir = detector.params._targetDir;
        String targetCRS = detector.params._targetCRS;
        String extensionDir = detector.params._extensionDir;

        if (targetCRS == null) {
            targetCRS = detector.POINTCLOUD_CRS;
        }

        //check output directory, and possibly create it.
        File f = new File(targetDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        Message.print(Template2DDetector.MODULE, "Number of detected features: "+detectedTemplates.size()+".");

        String modelType = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        ModelDefinition definition = TemplateProjection.getModel(modelType, 1, null).getDefinition();

        DetectedProject project1 = new DetectedProject(definition, targetCRS);
        project1.setExtensionDirectory(extensionDir);
        project1.setCreateCsvOutput(true);

        ModelDefinition definition2 = TemplateProjection.getModel(modelType, 6, null).getDefinition();

        DetectedProject project2 = new DetectedProject(definition2, targetCRS);
        project2.setExtensionDirectory(extensionDir);
        project2.setCreateCsvOutput(true);

        // The loop stops on cancel, and both writes below still run, so a cancelled run writes
        // only the objects added so far.
        for (int i = 0; i < detectedTemplates.size() && !detector.monitorCancel(); i++) {
            //generate results and outlines from each projection
            TemplateProjection p = detectedTemplates.get(i);
            project1.addObject(p.getSpatialInformationObject(definition, modelType, 1, detector.DETECTOR_CRS, targetCRS));
            project2.addObject(p.getSpatialInformationObject(definition2, modelType, 6, detector.DETECTOR_CRS, targetCRS));
        }

        // Results are written before outlines, both against the target directory File checked
        // above and tagged with the detector's feature type.
        MultisetWriteAdvanced.addResultsToProjectDataSet(Template2DDetector.FEATURE_TYPE, f, false, project1);
        MultisetWriteAdvanced.addOutlinesToProject(Template2DDetector.FEATURE_TYPE, f, -1, false, true, project2);
    }

    /**
     * Builds DetectedFeature objects with the detector model type, returning an empty list, never
     * null, when nothing was detected.
     */
    protected ArrayList<DetectedFeature> getDetectedFeatures() {
        ArrayList<DetectedFeature> features = new ArrayList<DetectedFeature>();
        if (detectedTemplates == null || detectedTemplates.isEmpty()) {
          return features;
        }

        String modelType = DetectionFeature.MODEL_TYPE_DETECTOR;
        String targetCRS = detector.params._targetCRS;
        if (targetCRS == null) {
          targetCRS = detector.POINTCLOUD_CRS;
        }
        for (int i = 0; i < detectedTemplates.size(); i++) {
            // IDs are reassigned as 1-based list positions before conversion, overwriting the IDs
            // held by the stored projections.
            detectedTemplates.get(i).setFeatureID(i+1);
            DetectedFeature feat = detectedTemplates.get(i).getFeature(detector.DETECTOR_CRS, targetCRS, modelType);
            features.add(feat);
        }
        return features;
    }



    /**
     * Appends an accepted projection with a 1-based ID equal to its position, so the third
     * detection gets ID 3, and passes its spatial object to the detector as an intermediate
     * result.
     */
    protected void addNewDetectedTemplate(TemplateProjection template) {
        if (detectedTemplates == null) {
            detectedTemplates = new ArrayList<TemplateProjection>();
        }
        template.setFeatureID(detectedTemplates.size()+1);
        detectedTemplates.add(template);
        detector.addIntermediateResult(template.getSpatialObject());
    }
}
