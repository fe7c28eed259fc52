package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Helpers of the rail detection: reading the points of a scan window, following the rails segment
 * by segment, fitting the rail heads and building the result lines.
 */
public class Utils {

    /**
     * Prints the message to the console when detail is true
     */
    public static void print(boolean detail, String message) {
        if (detail) {
            System.out.println(message);
        }
    }

    /**
     * Writes the features of a test detection next to the output path of the detector
     */
    protected static void print(List<DetectedFeature> features, RailDetector detector) {
        if (features == null || detector.outputPath == null)
            return;
        FileUtils.printFeatures(features, detector.outputPath, detector.POINTCLOUD_CRS, null);
    }

    /**
     * Middle of the two coordinates, or null if one of them is null
     */
    public static Coord3dDouble getCenter(Coord3dDouble c1, Coord3dDouble c2) {
        if (c1 == null || c2 == null)
            return null;
        return new Coord3dDouble((c1.getX() + c2.getX()) / 2, (c1.getY() + c2.getY()) / 2, (c1.getZ() + c2.getZ()) / 2);
    }

    /**
     * Removes the null entries of the list
     */
    public static void removeNulls(List<Coord3dDouble> coordinates) {
        coordinates.removeIf(Objects::isNull);
    }

    /**
     * Points along the polyline, dist apart, always keeping its first and last point. A line of
     * fewer than two points is returned as it is.
     */
    public static List<Coord3dDouble> generatePointsLine(List<Coord3dDouble> points, double dist) {
        if (points.size() < 2 || dist <= 0)
            return new ArrayList<>(points);
        List<Coord3dDouble> res = new ArrayList<>();
        res.add(points.get(0));
        double rest = 0;
        for (int i = 1; i < points.size(); i++) {
            OPoint3D p0 = OPoint3D.fromCoordinate(points.get(i - 1), true);
            OPoint3D p1 = OPoint3D.fromCoordinate(points.get(i), true);
            double length = p0.getDistance(p1);
            if (length == 0)
                continue;
            OLine3D line = new OLine3D(p0, p1, false);
            double d = dist - rest;
            for (; d < length; d += dist)
                res.add(line.getPoint(d / length).getCoordinate());
            rest = length - (d - dist);
        }
        // the last point replaces a generated point closer than a tenth of dist
        if (res.size() > 1 && rest < dist * 0.1)
            res.remove(res.size() - 1);
        res.add(points.get(points.size() - 1));
        return res;
    }

    /**
     * The center of the snapped central line in the detector CRS, or null if none is set
     */
    public static Coord3dDouble getSnappedCenter(Params params, String detectorCRS) {
        if (!params._snappedRail || params._snappedCenterCoordinate == null)
            return null;
        Coordinate c = params._snappedCenterCoordinate.transformTo(detectorCRS).getCoordinate();
        return new Coord3dDouble(c.getX(), c.getY(), c.getZ());
    }

    /**
     * Follows the rail from the given points and measures it segment by segment in the current
     * point cloud of the detector.
     *
     * @param points     in detector CRS: a point on a rail, a point further along the same rail and,
     *                   for a track of two rails, a point on the other rail
     * @param trajectory trajectory giving the direction of the scans, or null to follow the rail
     * @param embedded   true for rails embedded in the ground (grooved rails)
     * @return the measured segments in travel order
     */
    public static List<RailSegment> detectSegments(StandardDetector detector, Params params, Coord3dDouble[] points,
                                                   Trajectory trajectory, boolean embedded) throws Exception {
        List<RailSegment> segments = new ArrayList<>();
        if (points == null || points.length < 2)
            return segments;
        Coord3dDouble start = points[0];
        double[] dir = getDirection2D(start, points[1]);
        if (dir == null)
            return segments;
        // signed offset of the other rail, positive on the left of the travel direction
        Double gauge = null;
        if (points.length > 2) {
            gauge = getOffset(start, dir, points[2]);
            if (params._distanceTracks != null)
                gauge = Math.copySign(params._distanceTracks, gauge);
        }
        double length = trajectory != null ? params._trajectoryStep : params._segmentLength;
        Integer line = null;
        Double offset = null;
        int missed = 0;
        while (!detector.monitorCancel()) {
            if (trajectory != null) {
                int index = trajectory.getTrajectoryLine(line, OPoint3D.fromCoordinate(start, true));
                OLine3D traj = trajectory.getTrajectoryLine(index);
                if (traj == null)
                    break;
                line = index;
                double[] d = getDirection2D(traj.getPoint0().getCoordinate(), traj.getPoint1().getCoordinate());
                if (d == null)
                    break;
                dir = d;
                if (params._trajectoryFixedOffset) {
                    // the measured rail keeps the offset to the trajectory it had at the start
                    double off = getOffset(traj.getPoint0().getCoordinate(), dir, start);
                    if (offset == null)
                        offset = off;
                    else
                        start = move(start, dir, 0, offset - off);
                }
            }
            Coord3dDouble end = move(start, dir, length, 0);
            SPath area;
            if (trajectory != null)
                area = trajectory.getBoundsSegment(new Coord3dDouble[]{start, end, gauge == null ? start : move(start, dir, 0, gauge)});
            else
                area = getBoundsSegment(start, dir, length, gauge == null ? 0 : gauge, params._marginWindows);
            if (area == null)
                break;
            List<Coord3dDouble> pts = getPoints(detector, area, start.getZ() - params._marginWindowsZ, start.getZ() + params._marginWindowsZ, params);
            RailSegment segment = RailSegment.measure(pts, start, dir, length, gauge, params, embedded);
            if (segment == null) {
                // a missed segment is bridged by the next one found, up to _missedSegmentsMax
                missed++;
                if (missed > params._missedSegmentsMax)
                    break;
                start = end;
                continue;
            }
            missed = 0;
            segments.add(segment);
            start = segment.getDirection().getPoint1().getCoordinate();
            if (trajectory == null) {
                double[] d = getDirection2D(segment.getDirection().getPoint0().getCoordinate(), start);
                if (d != null)
                    dir = d;
            }
            if (gauge != null && params._distanceTracks == null && !(trajectory != null && params._trajectoryFixedOffset))
                gauge = segment.getGauge();
        }
        print(true, "Rail segments found: " + segments.size());
        return segments;
    }

    /**
     * Horizontal unit vector from c1 to c2, or null if they are at the same place
     */
    protected static double[] getDirection2D(Coord3dDouble c1, Coord3dDouble c2) {
        double dx = c2.getX() - c1.getX();
        double dy = c2.getY() - c1.getY();
        double l = Math.sqrt(dx * dx + dy * dy);
        if (l < 1.0e-9)
            return null;
        return new double[]{dx / l, dy / l};
    }

    /**
     * Signed horizontal distance of c from the line through start along dir, positive on the left
     */
    protected static double getOffset(Coord3dDouble start, double[] dir, Coord3dDouble c) {
        return (c.getX() - start.getX()) * -dir[1] + (c.getY() - start.getY()) * dir[0];
    }

    /**
     * c moved by along in the direction dir and by across to its left
     */
    protected static Coord3dDouble move(Coord3dDouble c, double[] dir, double along, double across) {
        return new Coord3dDouble(c.getX() + dir[0] * along - dir[1] * across, c.getY() + dir[1] * along + dir[0] * across, c.getZ());
    }

    /**
     * Scan window from start along dir over length, across both rails with the margin on each side
     */
    protected static SPath getBoundsSegment(Coord3dDouble start, double[] dir, double length, double gauge, double margin) {
        double a0 = Math.min(0, gauge) - margin;
        double a1 = Math.max(0, gauge) + margin;
        Coord3dDouble[] c = {move(start, dir, 0, a0), move(start, dir, length, a0), move(start, dir, length, a1), move(start, dir, 0, a1)};
        Coord2dDouble[] coords = new Coord2dDouble[4];
        for (int i = 0; i < 4; i++)
            coords[i] = new Coord2dDouble(c[i].getX(), c[i].getY());
        return SPath.fromPart(SPart.fromCoordinates(coords, true));
    }

    /**
     * Points of the current point cloud of the detector inside the area and the height range, in
     * detector CRS, filtered by the classification classes of the parameters
     */
    protected static List<Coord3dDouble> getPoints(StandardDetector detector, SPath area, double zMin, double zMax, Params params) throws Exception {
        boolean classes = params.classificationInclude != null || params.classificationExclude != null;
        ReadRequest request = classes ? ReadRequest.getGeometryAndAttributes() : ReadRequest.getGeometry();
        SpatialBounds bounds = SpatialBounds.fromRectangle(area.getBounds2D());
        TileIndex[] tiles = detector.pointCloud.getTileIndexesBox2D(detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, bounds, 0);
        CloudPointList list = new CloudPointList(new ArrayList<>());
        List<Coord3dDouble> pts = new ArrayList<>();
        for (TileIndex tile : tiles) {
            detector.pointCloud.readTilePoints(tile, request, list);
            for (CloudPoint pt : list.getList()) {
                if (classes && !acceptClass(pt, params))
                    continue;
                Coord3dDouble c = CRSTransform.transformCoordinate(pt.getCoordinate(), detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);
                if (c.getZ() >= zMin && c.getZ() <= zMax && area.contains(c.getX(), c.getY()))
                    pts.add(c);
            }
            list.clear();
        }
        return pts;
    }

    private static boolean acceptClass(CloudPoint pt, Params params) {
        AttributeValue val = pt.getNamedAttributeValue(StandardAttributes.CLASSIFICATION.getName());
        if (val == null)
            return params.classificationInclude == null;
        Integer c = val.asInt();
        if (params.classificationInclude != null && !Arrays.asList(params.classificationInclude).contains(c))
            return false;
        return params.classificationExclude == null || !Arrays.asList(params.classificationExclude).contains(c);
    }

    /**
     * Height of a rail head centred at c above its context, from heights relative to the trend of
     * the scan window: mean of the top layer (thickness) of the head band minus the median of the
     * context bands beside it. -Infinity if the head or the context has no point.
     */
    protected static double getHeadHeight(double[] u, double[] z, double c, double half, double context, double thickness) {
        List<Double> head = new ArrayList<>();
        List<Double> ctx = new ArrayList<>();
        for (int i = 0; i < u.length; i++) {
            double d = Math.abs(u[i] - c);
            if (d <= half)
                head.add(z[i]);
            else if (d <= half + context)
                ctx.add(z[i]);
        }
        if (head.isEmpty() || ctx.isEmpty())
            return Double.NEGATIVE_INFINITY;
        double top = head.stream().mapToDouble(Double::doubleValue).max().getAsDouble();
        double headZ = head.stream().mapToDouble(Double::doubleValue).filter(v -> v >= top - thickness).average().getAsDouble();
        return headZ - median(ctx);
    }

    public static double median(List<Double> values) {
        double[] v = values.stream().mapToDouble(Double::doubleValue).sorted().toArray();
        int n = v.length;
        return n % 2 == 1 ? v[n / 2] : (v[n / 2 - 1] + v[n / 2]) / 2;
    }

    /**
     * Least squares line y = a + b * x over the given indexes: {a, b}. With fewer than two
     * distinct x values the line is flat at the mean of y.
     */
    public static double[] fitLine(double[] x, double[] y, List<Integer> indexes) {
        int n = indexes.size();
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i : indexes) {
            sx += x[i];
            sy += y[i];
            sxx += x[i] * x[i];
            sxy += x[i] * y[i];
        }
        double den = n * sxx - sx * sx;
        if (n < 2 || Math.abs(den) < 1.0e-12)
            return new double[]{n == 0 ? 0 : sy / n, 0};
        double b = (n * sxy - sx * sy) / den;
        return new double[]{(sy - b * sx) / n, b};
    }

    /**
     * Fits the head of a rail found at c: the top layer of the head band gives the height line and
     * the across line; {u0, u1, z0, z1, halfWidth} at t = 0 and t = length.
     */
    protected static double[] fitHead(double[] t, double[] u, double[] z, double c, double length, Params params) {
        double half = params._railTrackWidth / 2;
        List<Integer> head = new ArrayList<>();
        List<Double> zs = new ArrayList<>();
        for (int i = 0; i < u.length; i++) {
            if (Math.abs(u[i] - c) <= half) {
                head.add(i);
                zs.add(z[i]);
            }
        }
        // start from the upper half of the band, then keep the points within the track thickness
        // below the fitted top, twice
        double med = median(zs);
        List<Integer> top = new ArrayList<>();
        for (int i : head)
            if (z[i] >= med)
                top.add(i);
        double[] zl = fitLine(t, z, top);
        for (int k = 0; k < 2; k++) {
            List<Integer> kept = new ArrayList<>();
            for (int i : head)
                if (z[i] >= zl[0] + zl[1] * t[i] - params._trackThickness)
                    kept.add(i);
            if (kept.isEmpty())
                break;
            top = kept;
            zl = fitLine(t, z, top);
        }
        double[] ul = fitLine(t, u, top);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i : top) {
            double r = u[i] - (ul[0] + ul[1] * t[i]);
            min = Math.min(min, r);
            max = Math.max(max, r);
        }
        double halfWidth = Math.min(half, (max - min) / 2);
        return new double[]{ul[0], ul[0] + ul[1] * length, zl[0], zl[0] + zl[1] * length, halfWidth};
    }

    /**
     * Maps an index of a list of fromSize points onto the matching index of a list of toSize points
     */
    public static int scaleIndex(int i, int fromSize, int toSize) {
        return (int) Math.round((double) i * (toSize - 1) / Math.max(1, fromSize - 1));
    }
}
