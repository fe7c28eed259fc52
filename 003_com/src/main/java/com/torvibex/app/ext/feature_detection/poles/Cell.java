/*
 * Looks for pole-like vertical structures in one 2D cell of a point cloud. scan fetches the cell's
 * points from the detector and keeps only those inside the optional area. It trims them to a
 * height band above the ground and builds a 2D density histogram. Dense histogram cells are
 * clustered into peaks, and peaks too wide for a pole are dropped. Each remaining peak is checked
 * with Utils.checkGaussian, and every surviving Candidate is handed to Candidate.scan. Between
 * stages, detector.monitorStopOrCancel is polled so a stop or cancel request ends the scan early.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.app.ext.feature_detection.math_tools.ClusterNew;
import com.torvibex.app.ext.feature_detection.math_tools.DBSCAN2D;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Cell {

    /**
     * Horizontal extent of the cell; scan uses it both to query points from the detector and to
     * build the corner checks, so it must be non-null before scan or contains runs.
     */
    private SpatialBounds bounds = null;

    public Cell(SpatialBounds bounds) {
        this.bounds = bounds;
    }

    public SpatialBounds getBounds2D() {
        return bounds;
    }

    protected boolean contains(Coordinate coord) {
        return this.bounds.contains2D(coord);
    }

    /**
     * Scan cell
     */
    protected boolean scan(SpatialArea area, PoleDetector detector, Coord3dDouble groundPoint, Coordinate testCoordinate,
                           List<String> errors, SeedPoint seedPoint, Map<String, Object> errorsInformer) {

        /*--------------- definitions ---------------*/

        // detection parameters (those that are used)
        final double groundMargin = detector.params._groundMargin;
        // Only read when a ground point is supplied; it is then added to the ground point's Z to
        // replace the lowest cell point as the height base.
        final double ground_from_trajectory = detector.params._ground_from_trajectory;
        final double poleNeighborhood = detector.params._poleNeighborhood; // only used to check test coordinate
        final double poleMaxZRange = detector.params._poleMaxZRange;
        final String pointCloudSelection = detector.params._pointCloudSelection;

        Utils.debugprint(false, " [scan cell] start");

        // do not stop when its already near the maximum radius
        final double STOPPING_RADIUS = detector.params._poleMaxDiam * 0.75;

        /* Get cell points; points outside area are filtered below. */

        List<Coord3dDouble> cellPoints = detector.getPointsBounds(bounds);

        /* Get cell area coordinates: they must be considered to finish cell area filtering procedure if necessary. */
        boolean overlapOrIsInside = true;

        // Without an area every queried point is kept. With an area, the four cell corners decide
        // whether the slower per-point filter is needed.
        if(area != null) {
            Coord2dDouble[] cellAreaCoords = new Coord2dDouble[] {
                    new Coord2dDouble(bounds.getMinX(), bounds.getMinY()),
                    new Coord2dDouble(bounds.getMinX(), bounds.getMaxY()),
                    new Coord2dDouble(bounds.getMaxX(), bounds.getMinY()),
                    new Coord2dDouble(bounds.getMaxX(), bounds.getMaxY())
            };

            // Each corner is tested as a zero-size bounds. One corner outside the area is enough
            // to switch to per-point filtering, while a cell whose four corners all overlap keeps
            // its points as queried.
            for (Coord2dDouble coord : cellAreaCoords) {
                if (!area.hasOverlap(SpatialBounds.fromCoordinateList(new Coord2dDouble[] {coord}))) {
                    overlapOrIsInside = false;
                    break;
                }
            }
        }

        if(!overlapOrIsInside) {
            cellPoints = filterByArea(area, cellPoints);
        }

        /*------------------- filter points -----------------*/

        // get bounds considering each point in its own location without considering the pole size
        SpatialBounds b = Utils.getBounds(cellPoints);

        // Invalid bounds here means no point survived the query and area filtering; the informer
        // flag is only set when a point cloud selection parameter is configured.
        if (b.isInvalid()) {
            if(pointCloudSelection != null && errorsInformer != null) {
                errorsInformer.put("limit_point_cloud_selection", true);
            }
            return false;
        }

        boolean hasSeedPoint = seedPoint != null;

        // check result status
        if (detector.monitorStopOrCancel()){
            return false;
        }

        // filter points
        double minZ = b.getMinZ();

        // Example: ground Z 100 and ground_from_trajectory 0.5 give a base of 100.5 whatever the
        // lowest cell point is; with no ground point, the lowest remaining point's Z is the base.
        if (groundPoint != null)
            minZ = groundPoint.getZ() + ground_from_trajectory;

        // Keeps the band [minZ + groundMargin, minZ + groundMargin + poleMaxZRange]. With minZ
        // 100.5, margin 0.2 and range 5, that is 100.7 to 105.7.
        cellPoints = Utils.trimCoordinatesZ(cellPoints, minZ + groundMargin, minZ + groundMargin + poleMaxZRange);

        if (cellPoints.isEmpty()) {
            if (testCoordinate != null)
                ErrorMessages.cellPointsOutsideZBounds(detector.params._groundMargin, detector.params._poleMaxZRange, errors, hasSeedPoint);
            return false;
        }

        /*------------------- process -----------------*/

        SpatialBounds z_b = Utils.getBounds(cellPoints);


        // check results
        if (detector.monitorStopOrCancel()){
            return false;
        }

        Utils.debugprint(false, " [scan cell] bounds coordinates size = " + z_b.getSizeX() + "  " + z_b.getSizeY());

        // some conditions for checking data and some thresholds
        Conditions conditions = new Conditions(detector);

        // check how many points in cell
        if (!conditions.checkMinCellPoints(cellPoints.size(), errors, hasSeedPoint)) {
            Utils.debugprint(false, " [scan cell] nao passou no check cell min pts");
            return false; // not enough points
        }
        Utils.debugprint(false, " [scan cell] passou no check cell min pts");

        // check result
        if (detector.monitorStopOrCancel()){
            return false;
        }

        // build a 2D histogram
        Histo h = new Histo(cellPoints, detector.params._histogramCell);

        // get normalized values, i.e. frequencies
        double n[][] = h.getNormalized();
        // Each normalised frequency is bucketed into tenths, so 0.65 becomes 6 and 0.09 becomes 0.
        // The string line only feeds the debug print.
        int matrix[][] = new int[n.length][];
        for (int i = 0; i < n.length; i++) {
            String line = "";
            matrix[i] = new int[n[i].length];
            for (int j = 0; j < n[i].length; j++) {
                if (n[i][j] >= 0.9)
                    matrix[i][j] = 9;
                else if (n[i][j] >= 0.8)
                    matrix[i][j] = 8;
                else if (n[i][j] >= 0.7)
                    matrix[i][j] = 7;
                else if (n[i][j] >= 0.6)
                    matrix[i][j] = 6;
                else if (n[i][j] >= 0.5)
                    matrix[i][j] = 5;
                else if (n[i][j] >= 0.4)
                    matrix[i][j] = 4;
                else if (n[i][j] >= 0.3)
                    matrix[i][j] = 3;
                else if (n[i][j] >= 0.2)
                    matrix[i][j] = 2;
                else if (n[i][j] >= 0.1)
                    matrix[i][j] = 1;
                else
                    matrix[i][j] = 0;

                line += matrix[i][j] + "  ";
            }
            Utils.debugprint(false, "      " + line);
        }

        // check result
        if (detector.monitorStopOrCancel()){
            return false;
        }

        /* Peak clustering */

        //Identify peaks
        List<Coordinate> peaks = new ArrayList<Coordinate>();

        // A peak is any histogram cell whose frequency is at least 0.6. Peaks are stored as
        // (column, row) indices, not world coordinates.
        for (int c = 0; c < matrix.length; c++)
            for (int r = 0; r < matrix[c].length; r++)
                if (matrix[c][r] >= 6) // 6, 7, 8, 9
                    peaks.add(new Coord2dDouble(c, r));

        Utils.debugprint(false, " [scan cell] Peaks size = " + peaks.size());

        //TODO get from prefs
        final int MIN_DENSITY = 1, MAX_DISTANCE = 2;

        //Clusterize peaks
        DBSCAN2D dbscan = new DBSCAN2D(CoordinateModel.CM_2D);
        // DBSCAN runs on histogram indices, so MAX_DISTANCE 2 joins peaks up to two histogram
        // cells apart. MIN_DENSITY 1 lets a lone peak form its own cluster.
        dbscan.cluster(Utils.toCoordinates(peaks), MIN_DENSITY, MAX_DISTANCE);
        final List<ClusterNew> clusters = dbscan.getClusters();

        // merge clusters
        final List<ClusterNew> mclusters = Utils.mergeClusters(clusters, MAX_DISTANCE);

        Utils.debugprint(false, " [scan cell] Clusters size = " + mclusters.size());

        // check result
        if (detector.monitorStopOrCancel()){
            return false;
        }

        // With a test coordinate, the scan continues only if some cluster lies near it. Otherwise
        // peakNotFound records an error and the scan stops.
        if (testCoordinate != null) {

            boolean peakFound = false;

            for (final ClusterNew cl : mclusters) {
                Coordinate center = cl.getClusterCenter();
                // The cluster centre is truncated to integer indices before being mapped back to
                // world X/Y through the histogram.
                Coord2dDouble coord = new Coord2dDouble(h.getX((int) center.getX(), (int) center.getY()), h.getY((int) center.getX(), (int) center.getY()));
                // Cluster radius is in histogram-cell units, so multiplying by the histogram cell
                // size converts it to the same units as the distance below.
                double radius_CL = cl.getClusterRadius() * detector.params._histogramCell;

                double d_dx = CoordinateUtils.distance2D(coord, testCoordinate);

                Utils.debugprint(false, " [scan cell] dist testcoord to cl center = " + d_dx + " radius cl = " + radius_CL);
                Utils.debugprint(false, " [scan cell]    neighborhood = " + poleNeighborhood + " proximity dist = " + detector.params._proximityDist);

                // Example: proximityDist 0.5, cluster radius 0.3 and neighborhood 0.6 accept any
                // centre closer than 0.8.
                if (d_dx < (detector.params._proximityDist + radius_CL) || d_dx < poleNeighborhood) {
                    peakFound = true;
                    break;
                }
            }

            if (!peakFound) {
                ErrorMessages.peakNotFound(detector.params._histogramCell, detector.params._gridCellSize, errors, hasSeedPoint);
                return false;
            }

        }

        // check result
        if (detector.monitorStopOrCancel()){
            return false;
        }

        /* Analyze peaks accounting with Gaussian, cylinder fitting, etc. */

        List<Candidate> candidates = new ArrayList<Candidate>();

        for (final ClusterNew cl : mclusters) {

            // check result
            if (detector.monitorStopOrCancel()){
                return false;
            }

            Utils.debugprint(false, " [scan cell] For cluster " + mclusters.indexOf(cl));

            /*  get cl hists-coordinates */
            List<Coord2dDouble> peaks_cl = new ArrayList<Coord2dDouble>();
            for (final Coordinate c : cl.getCoordinates())
                peaks_cl.add(new Coord2dDouble(h.getX((int) c.getX(), (int) c.getY()), h.getY((int) c.getX(), (int) c.getY())));

            Utils.debugprint(false, " [scan cell]     Cluster peak pts = " + peaks_cl.size());

            /* Peak area analysis */

            OLine2D diam1 = Utils.getDiam(new ArrayList<Coordinate>(peaks_cl));

            // diam2 stays 0 when no diameter line could be built, so the size check below then
            // depends only on diam1.
            double diam2 = 0;
            if (diam1 != null) {
                diam2 = 2. * Utils.getMaxRadius(diam1, new ArrayList<Coordinate>(peaks_cl));
            }

            // The limit is 2.5 × 0.75 × poleMaxDiam. With poleMaxDiam 0.4 it is 0.75, so a cluster
            // whose longest extent or perpendicular width exceeds 0.75 is skipped.
            if ((diam1 != null && diam1.getLength() > (STOPPING_RADIUS * 2.5)) || (diam2 > (STOPPING_RADIUS * 2.5))) {
                Utils.debugprint(false, " [scan cell]]      continue, diameters > max radius");
                Utils.debugprint(false, " [scan cell]]       diameter = " + diam1.getLength() + "  > 1.5 max radius " + STOPPING_RADIUS);
                Utils.debugprint(false, " [scan cell]]       diam perpenidcular " + diam2 + "  > 1.5 max radius  " + STOPPING_RADIUS);
                Utils.debugprint(false, "  continue");
                continue;
            }

            /* Peak analysis with Gaussian
             *
             */

            Candidate c = Utils.checkGaussian(peaks_cl, cellPoints, STOPPING_RADIUS, detector);

            // checkGaussian may return null. This is reported as an error only when scanning
            // around a test coordinate.
            if (c == null && testCoordinate != null)
                ErrorMessages.gaussianPeakNotFound(errors, hasSeedPoint);

            if (c != null)
                candidates.add(c);
        }

        /* Process candidates in order to filter them for pole detection */

        if (candidates.isEmpty()) {
            // The message is printed only when the caller supplied an error list.
            if (errors != null)
                Message.print(PoleDetector.MODULE, "Pole not detected because no density peak was found.");
            return false; //no candidates
        }

        // Around a test coordinate, several candidates are reduced to the single one whose bottom
        // point is nearest in 2D. Ties keep the earlier candidate.
        if (testCoordinate != null && candidates.size() > 1) {

            double min_dist = Double.MAX_VALUE;
            Candidate c_min_dist = null;

            for (final Candidate c : candidates) {

                double dist = CoordinateUtils.distance2D(c.getBottomPoint(), testCoordinate);

                if (dist < min_dist) {
                    min_dist = dist;
                    c_min_dist = c;
                }
            }

            if (c_min_dist != null) {
                candidates = new ArrayList<Candidate>();
                candidates.add(c_min_dist);
            }
        }

        // check result
        if (detector.monitorStopOrCancel()){
            return false;
        }

        /*   final candidates detection on scan area */

        Utils.debugprint(false, " [scan cell] Found " + candidates.size() + " candidate poles.");

        // Candidate.scan receives minZ, the height base without groundMargin, together with the
        // same Conditions used for the point-count check.
        for (int i = 0; i < candidates.size(); i++) {
            Utils.debugprint(false, " [scan cell] Scan Candidate " + i);
            Candidate c = candidates.get(i);
            c.scan(area, minZ, conditions, errors, seedPoint);
        }

        Utils.debugprint(false, " [scan cell] terminei");

        // Every exit of this method returns false, including this one after the candidates have
        // been scanned.
        return false;
    }

    /**
     * Each point is tested as a zero-size bounds at its own location, so only points lying inside
     * the area are kept.
     */
    private static List<Coord3dDouble> filterByArea(SpatialArea area, List<Coord3dDouble> points) {
        List<Coord3dDouble> resultList = new ArrayList<>();
        for(Coord3dDouble coord : points) {
            if(area.hasOverlap(SpatialBounds.fromCoordinate(coord, 0, 0, 0))) {
                resultList.add(coord);
            }
        }
        return resultList;
    }


}
