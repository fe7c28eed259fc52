/*
 * For each position, fetches the point-cloud coordinates inside a search box and keeps those
 * chained to the point nearest the position, then cuts them into height slices. Each slice of at
 * least three points gets an outline and its enclosing rectangle, which is shifted greedily to fit
 * the points better. The rectangle is kept only if its match reaches _path_match_min. The kept
 * rectangles give the antenna axis, from the lowest centre to the highest, and the largest one
 * gives the facing direction. Found antennas go back to the AntennaDetector, which also supplies
 * the parameters, the point cloud, the CRSs and cancellation.
 */
package com.torvibex.app.ext.feature_detection.antennas;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Outline2D;
import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Detects one antenna around each given position: the points connected to the position are cut
 * into horizontal slices, each slice gets the rectangle that encloses it, moved to best match the
 * points, and the axis of the antenna joins the centres of the lowest and highest rectangles.
 */
public class Detector {

    private AntennaDetector antennaDetector;

    public Detector(AntennaDetector antennaDetector) {
        this.antennaDetector = antennaDetector;
    }

    /**
     * Positions are in the detector CRS; null positions are skipped.
     */
    protected void detectAntennas(Coord3dDouble[] positions, Map<String, Object> customProperties) {
        // A null array only logs a message, while a null entry inside the array is skipped.
        if (positions == null) {
            Message.print(AntennaDetector.MODULE, "No position given.");
            return;
        }
        for (Coord3dDouble position : positions) {
            // Once the monitor reports stop or cancel, every remaining position is skipped, so no
            // further antenna is added.
            if (position == null || antennaDetector.monitorStopOrCancel()) {
                continue;
            }
            Antenna antenna = detectAntenna(position);
            if (antenna == null) {
                Message.print(AntennaDetector.MODULE, "No antenna found at " + position);
                continue;
            }
            antenna.setFeatureLegend(antennaDetector.DETECTOR_CRS);
            antennaDetector.addAntenna(antenna);
        }
    }

    private Antenna detectAntenna(Coord3dDouble position) {
        Params params = antennaDetector.params;
        // The search box around the position uses _search_xy_radius on X and Y and
        // _search_z_radius on Z.
        SpatialBounds box = SpatialBounds.fromCoordinate(position, params._search_xy_radius, params._search_xy_radius, params._search_z_radius);
        List<Coord3dDouble> coordinates = PointCloudUtils.getCoordinatesBounds3D(antennaDetector.pointCloud, antennaDetector.POINTCLOUD_CRS,
                antennaDetector.DETECTOR_CRS, box, 0, params._classificationInclude, params._classificationExclude);
        if (coordinates == null || coordinates.isEmpty()) {
            return null;
        }
        // Only points chained to the one nearest the position are kept, so other objects inside
        // the box drop out; with fewer than three points there is no antenna.
        List<Coord3dDouble> points = getConnected(coordinates, position, params._prox_distance);
        if (points.size() < 3) {
            return null;
        }
        // The bounds of the connected points give the height range to slice and, later, the Z of
        // both axis ends.
        SpatialBounds bounds = new SpatialBounds();
        for (Coord3dDouble c : points) {
            bounds.addCoordinate(c);
        }

        // one rectangle per slice, kept when enough of its sides are backed by points
        List<SPath> paths = new ArrayList<>();
        // Slices are half-open [z, z + _z_slice_size). With minZ 10, maxZ 12.3 and size 1 they
        // start at 10, 11 and 12, and each kept rectangle gets the Z of its slice middle: 10.5,
        // 11.5 and 12.5.
        for (double z = bounds.getMinZ(); z < bounds.getMaxZ(); z += params._z_slice_size) {
            List<Coord3dDouble> slice = new ArrayList<>();
            List<Coord2dDouble> slice2D = new ArrayList<>();
            for (Coord3dDouble c : points) {
                if (c.getZ() >= z && c.getZ() < z + params._z_slice_size) {
                    slice.add(c);
                    slice2D.add(new Coord2dDouble(c.getX(), c.getY()));
                }
            }
            if (slice.size() < 3) {
                continue;
            }
            SPath outline = Outline2D.getOutline(slice2D, params._path_creation_step, antennaDetector.getProgressMonitor());
            SPath rectangle = outline == null ? null : Outline2D.getEnclosingRectangle(outline, antennaDetector.getProgressMonitor());
            if (rectangle == null) {
                continue;
            }
            // The shift happens before the match test, so each rectangle is judged at its best
            // position.
            rectangle = reposition(rectangle, slice, params);
            if (Utils.getPathMatch(rectangle, slice, params._prox_distance) < params._path_match_min) {
                Utils.prints(false, "slice at " + z + " rejected");
                continue;
            }
            paths.add(Utils.addZ(rectangle, z + 0.5 * params._z_slice_size));
        }
        if (paths.isEmpty()) {
            return null;
        }

        // axis from the centre of the lowest rectangle to the centre of the highest one
        SPath low = paths.get(0);
        // paths runs from lowest to highest because slices are visited from the bottom up.
        SPath high = paths.get(paths.size() - 1);
        Coord2dDouble lowCenter = Utils.getCenter(low);
        Coord2dDouble highCenter = Utils.getCenter(high);
        // The axis ends take the extreme heights of the points, not the slice middles.
        OPoint3D p0 = new OPoint3D(lowCenter.getX(), lowCenter.getY(), bounds.getMinZ(), false);
        OPoint3D p1 = new OPoint3D(highCenter.getX(), highCenter.getY(), bounds.getMaxZ(), false);
        // Two equal points cannot define a line, so no antenna is returned in that case.
        if (p0.isEqual(p1)) {
            return null;
        }
        OLine3D line3D = OLine3D.fromPoints(p0, p1);

        // the antenna faces across the long side of its largest rectangle
        SPath largest = low;
        // The strict comparison keeps the lowest of several equally large rectangles.
        for (SPath path : paths) {
            if (Utils.getAreaRectangle(Utils.getPathPoints(path)) > Utils.getAreaRectangle(Utils.getPathPoints(largest))) {
                largest = path;
            }
        }
        OPoint2D[] corners = Utils.getPathPoints(largest);
        OPoint2D a = corners[0], b = corners[1], c = corners[2];
        // Of the edges a-b and b-c, the longer one is taken as the long side, and a tie goes to
        // a-b.
        OLine2D longSide = a.getDistance(b) >= b.getDistance(c) ? new OLine2D(a.asImmutable(), b.asImmutable(), false)
                : new OLine2D(b.asImmutable(), c.asImmutable(), false);
        Coord2dDouble center = Utils.getCenter(largest);
        // The facing line passes through the rectangle centre, perpendicular to that long side.
        OLine2D line2D = longSide.getPerpendicular(new OPoint2D(center.getX(), center.getY(), false));
        return new Antenna(line3D, paths, line2D, bounds, params._prox_distance);
    }

    /**
     * Moves the rectangle in X and Y by steps of _path_repos_step, up to _path_repos_step_max,
     * while that raises its match with the points.
     */
    private SPath reposition(SPath rectangle, List<Coord3dDouble> slice, Params params) {
        // Each round tries the four axis moves from the position held at the start of the round,
        // and keeps whichever candidate beats the best match so far. The search stops when a round
        // brings no gain or when the total moved would exceed the maximum. With step 0.05 and
        // maximum 0.2 there are at most four rounds.
        SPath best = rectangle;
        double bestMatch = Utils.getPathMatch(rectangle, slice, params._prox_distance);
        double moved = 0;
        boolean improved = true;
        while (improved && moved + params._path_repos_step <= params._path_repos_step_max) {
            improved = false;
            SPath current = best;
            for (double[] d : new double[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                SPath candidate = Utils.movePath(current, new Vector(d[0] * params._path_repos_step, d[1] * params._path_repos_step, 0));
                double match = Utils.getPathMatch(candidate, slice, params._prox_distance);
                if (match > bestMatch) {
                    bestMatch = match;
                    best = candidate;
                    improved = true;
                }
            }
            moved += params._path_repos_step;
        }
        return best;
    }

    /**
     * The points linked to the point closest to the position by steps of at most maxDistance.
     */
    private static List<Coord3dDouble> getConnected(List<Coord3dDouble> coordinates, Coord3dDouble position, double maxDistance) {
        // The seed is the coordinate nearest the position; the list is non-empty here because the
        // caller returns earlier when it is empty.
        Coord3dDouble seed = coordinates.get(0);
        for (Coord3dDouble c : coordinates) {
            if (CoordinateUtils.distance3D(c, position) < CoordinateUtils.distance3D(seed, position)) {
                seed = c;
            }
        }
        List<Coord3dDouble> remaining = new ArrayList<>(coordinates);
        remaining.remove(seed);
        List<Coord3dDouble> result = new ArrayList<>();
        // Grows breadth-first: each point taken from the queue pulls in every remaining point
        // within maxDistance of it. With maxDistance 0.5 and points at heights 0, 0.4, 0.8 and 1.5
        // on one vertical line, seeding at 0 gathers 0, 0.4 and 0.8. The point at 1.5 is 0.7 from
        // 0.8 and stays out.
        Deque<Coord3dDouble> queue = new ArrayDeque<>();
        queue.add(seed);
        while (!queue.isEmpty()) {
            Coord3dDouble current = queue.poll();
            result.add(current);
            // Walking backwards lets remove(i) take a point without shifting the indices still to
            // be visited.
            for (int i = remaining.size() - 1; i >= 0; i--) {
                if (CoordinateUtils.distance3D(remaining.get(i), current) <= maxDistance) {
                    queue.add(remaining.remove(i));
                }
            }
        }
        return result;
    }
}
