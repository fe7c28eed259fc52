/*
 * Loads trajectory polylines, converts them into the detector CRS, and uses them to scan ground
 * point clouds in one of two modes. In the first mode, scanTrajectory cuts trajectory areas into
 * overlapping sections, maps each section to a GridMap, then clusters all maps at once. In the
 * second mode, scanAreasOfInterest reads polygons from a file and scans each one, writing
 * attribute and selection files. Both GridMap and RuttingArea receive this reader, and
 * getTrajectoryOLine supplies the nearest trajectory segment for the forward and rutting angle
 * formulas. Clusters and areas stay in fields until read by the getters or by
 * getIntermediateResults.
 */
package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.TrajectoryAreas;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the trajectory (in the detector CRS) and scans the ground along it, either in sections
 * of the trajectory areas (grid maps, then clusters) or inside given areas of interest. It also
 * gives the surface angles relative to the trajectory.
 */
public class TrajectoryReader {

    /**
     * Sub folder of the target directory that holds the per-section selection files written by
     * scanTrajectory.
     */
    private static String TMP_DIR = "rutting_tmp";

    private RuttingDetector detector;
    private List<SpatialLine> lines;                    /** Trajectory lines in DETECTOR_CRS */
    private List<GridMap> maps = new ArrayList<>();     /** Grid maps of the scanned sections */
    private List<RuttingCluster> clusters = new ArrayList<>();
    /**
     * Null until scanAreasOfInterest runs. That is why getIntermediateResults tests it, while
     * clusters starts out as an empty list.
     */
    private List<RuttingArea> ruttingAreas;


    /**
     * Private: instances come only from getTrajectory, which has already moved the lines into
     * DETECTOR_CRS.
     */
    private TrajectoryReader(List<SpatialLine> lines, RuttingDetector detector) {
        this.lines = lines;
        this.detector = detector;
    }

    /**
     * Loads the trajectory lines of the file and converts them to the detector CRS.
     * @return The reader, or null without a path or lines.
     */
    protected static TrajectoryReader getTrajectory(String path, RuttingDetector detector) throws Exception {
        if (path == null) {
            return null;
        }
        List<SpatialLine> read = FileUtils.getLines(RuttingDetector.MODULE, path);
        // A file with no lines yields null, the same as a missing path, so callers must check for
        // null.
        if (read == null || read.isEmpty()) {
            return null;
        }
        // The source CRS comes from the file itself. Every line is transformed from it into
        // detector.DETECTOR_CRS and cast back to SpatialLine.
        String crs = DataSetCRS.getResourceCRS(path);
        List<SpatialLine> lines = new ArrayList<>();
        for (SpatialLine line : read) {
            lines.add((SpatialLine) line.transformCRS(crs, detector.DETECTOR_CRS));
        }
        return new TrajectoryReader(lines, detector);
    }

    /**
     * Trajectory segment closest (in 2D) to the coordinate.
     */
    protected OLine3D getTrajectoryOLine(Coordinate coord) {
        // Projects the coordinate onto every segment in X and Y only, ignoring Z, and keeps the
        // closest segment. Example: segment (0,0)-(10,0) and point (4,3) give dx=10, len2=100,
        // t=(4*10)/100=0.4, so the foot is at (4,0) and d=3. For point (-2,1), t=-0.2 is clamped
        // to 0, so d=hypot(2,1)≈2.24. The result is null when there are no segments of non-zero
        // length.
        OLine3D best = null;
        // Its starting value does not matter, because the best == null test accepts the first
        // segment that is measured.
        double bestDist = 0;
        for (SpatialLine line : lines) {
            Coordinate[] c = line.listCoordinates();
            for (int i = 0; i < c.length - 1; i++) {
                double dx = c[i + 1].getX() - c[i].getX();
                double dy = c[i + 1].getY() - c[i].getY();
                double len2 = dx * dx + dy * dy;
                // A segment whose two ends share X and Y would divide by zero below, so it is
                // skipped.
                if (len2 == 0) {
                    continue;
                }
                double t = ((coord.getX() - c[i].getX()) * dx + (coord.getY() - c[i].getY()) * dy) / len2;
                // Clamping t to [0,1] measures distance to the segment, not to its infinite line.
                // Points beyond an end are measured to that end point.
                t = Math.max(0, Math.min(1, t));
                double d = Math.hypot(c[i].getX() + t * dx - coord.getX(), c[i].getY() + t * dy - coord.getY());
                // A strict less-than means the first of two equally close segments wins.
                if (best == null || d < bestDist) {
                    best = OLine3D.fromCoordinates(c[i], c[i + 1]);
                    bestDist = d;
                }
            }
        }
        return best;
    }

    //____________________________________________________________
    //
    //                   SCANS
    //____________________________________________________________

    /**
     * Maps the trajectory areas section by section (sections of _trajectorySectionSize, widened by
     * the overlap), optionally writes the rutting points of each section, and clusters the cells.
     */
    protected void scanTrajectory() {
        Params params = detector.params;
        // areas and sections are parallel lists, filled together, so index a in the second loop
        // pairs each area with its own blocks.
        List<SpatialArea> areas = new ArrayList<>();
        List<SpatialBounds[]> sections = new ArrayList<>();
        int count = 0;
        for (SpatialLine line : lines) {
            SpatialArea[] lineAreas = TrajectoryAreas.getTrajectoryAreas(params._trajectoryAreasPath, new SpatialLine[]{line}, detector.DETECTOR_CRS,
                    params._marginLeftMin, params._marginLeftMax, params._marginRightMin, params._marginRightMax);
            // An area list of null, or a null entry within it, is skipped rather than failing the
            // scan.
            if (lineAreas == null) {
                continue;
            }
            for (SpatialArea area : lineAreas) {
                if (area == null) {
                    continue;
                }
                SpatialBounds[] blocks = Utils.divideArea(area, params._trajectorySectionSize);
                areas.add(area);
                sections.add(blocks);
                // Sections are counted before any scanning so that each map can advance the
                // monitor by 1/count. For example, 40 sections add 0.025 each.
                count += blocks.length;
            }
        }
        detector.startNewTaskMonitor("Scan trajectory");
        Message.print(RuttingDetector.MODULE, "Scanning " + count + " trajectory sections.");
        File tmpDir = new File(params._targetDirectory, TMP_DIR);
        for (int a = 0; a < areas.size(); a++) {
            for (SpatialBounds block : sections.get(a)) {
                // Cancellation is checked once per section. Returning here also skips clustering,
                // so clusters stays as it was.
                if (detector.monitorStopOrCancel()) {
                    return;
                }
                // The margin is extended on a copy, so the block stored in sections keeps its
                // divided size.
                SpatialBounds section = block.copy();
                section.extendMargin(params._trajectorySectionOverlapSize, false);
                // Each map is given the whole trajectory area and this reader, while map.map is
                // limited to the widened section.
                GridMap map = new GridMap(areas.get(a), this);
                map.map(section, detector, 1.0 / count);
                maps.add(map);
                if (params._saveOPSRutting) {
                    tmpDir.mkdirs();
                    // The name uses maps.size() after the add, so numbering starts at rutting_1
                    // and runs on across all areas.
                    String path = new File(tmpDir, "rutting_" + maps.size() + ".ops").getAbsolutePath();
                    RuttingClassifier classifier = new RuttingClassifier(RuttingClassifier.ATTR_RUTTING_SELECTION, map, params._rutting_minAngle, detector);
                    // A failed selection file is only printed. It is not registered with the
                    // detector, and scanning goes on with the next section.
                    try {
                        OPCFile.createSelectionFile(detector.pointCloud.getFileName(), path, RuttingClassifier.ATTR_RUTTING_SELECTION, classifier, detector.getProgressMonitor());
                        detector.addOPSFileCreated(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs once, over all maps from every area, after the loop completes.
        Clustering.clusterRuttingAreas(maps, clusters, detector);
    }

    /**
     * Scans each area of the file: its angle attribute file and rutting selection are written as
     * requested, and its lowest and highest rutting angles are kept.
     */
    protected void scanAreasOfInterest(String pointCloudFile, String areasPath, RuttingDetector detector) throws Exception {
        Params params = detector.params;
        // A new list on each call, so an earlier call's areas are dropped. The list is already set
        // when the early return for null models happens, so callers then see an empty list, not
        // null.
        ruttingAreas = new ArrayList<>();
        String areasCRS = DataSetCRS.getResourceCRS(areasPath);
        MemoryDataSet dataSet = MemoryDataSet.loadFile(areasPath);
        Model[] models = dataSet.getModels();
        if (models == null) {
            return;
        }
        for (Model model : models) {
            for (SpatialInformationObject sio : (List<SpatialInformationObject>) (List) model.listObjects()) {
                // Only area geometries become rutting areas; any other object in the models is
                // ignored.
                if (sio.getSpatialObject() instanceof SpatialArea) {
                    SpatialArea area = (SpatialArea) sio.getSpatialObject().transformCRS(areasCRS, detector.DETECTOR_CRS);
                    // Only the first attribute set's raw values are kept. An object with no
                    // attribute sets gets null.
                    Object[] values = sio.getAttributeSetCount() > 0 ? sio.getAttributeSetAt(0).getRawObjects() : null;
                    // IDs are 1-based and follow the order read. The first area gets 1, and the
                    // same ID names its attribute and selection files below.
                    ruttingAreas.add(new RuttingArea(ruttingAreas.size() + 1, area, values, model));
                }
            }
        }
        Message.print(RuttingDetector.MODULE, "Number of areas of interest received: " + ruttingAreas.size());
        // The rutting angle is the default. Forward or absolute is used only when _angleOfInterest
        // equals the matching constant.
        PointAttribute angleAttribute = RuttingClassifier.ATTR_RUTTING_ANGLE;
        if (params._angleOfInterest.intValue() == RuttingClassifier.FORWARD_ANGLE) {
            angleAttribute = RuttingClassifier.ATTR_FORWARD_ANGLE;
        } else if (params._angleOfInterest.intValue() == RuttingClassifier.ABSOLUTE_ANGLE) {
            angleAttribute = RuttingClassifier.ATTR_ABSOLUTE_ANGLE;
        }
        File dir = new File(params._targetDirectory);
        detector.startNewTaskMonitor("Scan areas");
        for (RuttingArea ruttingArea : ruttingAreas) {
            if (detector.monitorStopOrCancel()) {
                return;
            }
            int id = ruttingArea.getFeatureID();
            String opa = MultisetWriteSimplified.getProjectAttributeFile(dir, id).getAbsolutePath();
            String ops = MultisetWriteSimplified.getProjectSelectionFile(dir, id).getAbsolutePath();
            ruttingArea.scanAreaAndSetInfo(null, this, opa, angleAttribute, ops, RuttingClassifier.ATTR_RUTTING_SELECTION, detector);
            // The attribute file is registered if either save flag is set.
            if (params._saveOPAPerArea || params._saveOPAAllAreas) {
                detector.addOPAFileCreated(opa);
                // The angles went to the attribute file, so the extremes come from a grid map.
                GridMap map = new GridMap(ruttingArea.getArea(), this);
                // A null section scans the whole area. A progress share of 0 keeps this extra map
                // from moving the monitor, since the loop advances it itself below.
                map.map(null, detector, 0);
                ruttingArea.setRuttingInfo(map, params._rutting_minAngle);
            }
            if (params._saveOPSPerArea) {
                detector.addOPSFileCreated(ops);
            }
            // Each area adds 1/n of progress, for example 0.25 for 4 areas. The loop body only
            // runs when the list is non-empty, so n is never zero here.
            detector.updateMonitorBy(1.0 / ruttingAreas.size());
        }
    }

    protected List<RuttingCluster> getRuttingClusters() {
        return clusters;
    }

    protected List<RuttingArea> getRuttingAreas() {
        return ruttingAreas;
    }

    protected void getIntermediateResults(ArrayList<DetectedFeature> features, ArrayList<SpatialInformationObject> objects,
                                          ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
        for (RuttingCluster cluster : clusters) {
            cluster.getIntermediateResults(features, objects, points, lines, areas);
        }
        if (ruttingAreas != null) {
            for (RuttingArea area : ruttingAreas) {
                if (!area.isNull()) {
                    area.getIntermediateResults(features, objects, points, lines, areas);
                }
            }
        }
    }

    //____________________________________________________________
    //
    //                   ANGLES (degrees)
    //____________________________________________________________

    /**
     * Inclination of the surface from the horizontal.
     */
    protected static Double getAbsoluteAngle(Coord3dDouble coord, OPoint3D normal) {
        double n = Math.sqrt(normal.getX() * normal.getX() + normal.getY() * normal.getY() + normal.getZ() * normal.getZ());
        if (n == 0) {
            return null;
        }
        return Math.toDegrees(Math.acos(Math.abs(normal.getZ()) / n));
    }

    /**
     * Inclination of the surface along the trajectory direction.
     */
    protected static Double getForwardAngle(Coord3dDouble coord, OPoint3D normal, OLine3D trajectory) {
        double[] d = getDirection2D(trajectory);
        if (d == null) {
            return null;
        }
        return getSlopeAngle(normal, d[0], d[1]);
    }

    /**
     * Inclination of the surface across the trajectory (the rut side slope).
     */
    protected static Double getRuttingAngle(Coord3dDouble coord, OPoint3D normal, OLine3D trajectory) {
        double[] d = getDirection2D(trajectory);
        if (d == null) {
            return null;
        }
        return getSlopeAngle(normal, -d[1], d[0]);
    }

    /**
     * Slope angle of the plane with the given normal along the horizontal unit direction (dx, dy).
     */
    private static Double getSlopeAngle(OPoint3D normal, double dx, double dy) {
        if (normal.getZ() == 0) {
            return 90.0;
        }
        return Math.toDegrees(Math.atan(Math.abs(normal.getX() * dx + normal.getY() * dy) / Math.abs(normal.getZ())));
    }

    /**
     * Unit XY direction from point0 to point1. For example, (0,0)-(3,4) gives (0.6, 0.8). A null
     * segment or a vertical one (equal X and Y) gives null.
     */
    private static double[] getDirection2D(OLine3D trajectory) {
        if (trajectory == null) {
            return null;
        }
        double dx = trajectory.getPoint1().getX() - trajectory.getPoint0().getX();
        double dy = trajectory.getPoint1().getY() - trajectory.getPoint0().getY();
        double len = Math.hypot(dx, dy);
        if (len == 0) {
            return null;
        }
        return new double[]{dx / len, dy / len};
    }
}
