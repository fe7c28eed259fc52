package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.math_tools.ClusterNew;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Geometric helpers of the tree detector: slices, 2D clusters, trunk circles and trajectory points.
 */
public class Utils {

    /** Number of vertices of the circles written for trunk and crown diameters. */
    private static final int CIRCLE_SIDES = 36;

    /**
     * Returns the points whose height is between minz and maxz (both inclusive).
     */
    protected static List<Coord3dDouble> trimCoordinatesZ(List<Coord3dDouble> points, double minz, double maxz) {
        return getSliceFromMinMax(points, minz, maxz);
    }

    /**
     * Returns the points whose height is between minZ and maxZ (both inclusive).
     */
    protected static List<Coord3dDouble> getSliceFromMinMax(List<Coord3dDouble> points, double minZ, double maxZ) {
        List<Coord3dDouble> res = new ArrayList<>();
        for (Coord3dDouble pt : points) {
            if (pt.getZ() >= minZ && pt.getZ() <= maxZ) {
                res.add(pt);
            }
        }
        return res;
    }

    /**
     * Returns the slice of the given thickness centered on the height z.
     */
    protected static List<Coord3dDouble> getSliceFromCenter(List<Coord3dDouble> points, double z, double thickness,
                                                            TreeDetector detector) {
        List<Coord3dDouble> res = new ArrayList<>();
        for (Coord3dDouble pt : points) {
            if (detector.monitorStopOrCancel())
                break;
            if (Math.abs(pt.getZ() - z) <= 0.5 * thickness) {
                res.add(pt);
            }
        }
        return res;
    }

    /**
     * Removes from points the very objects held by slice.
     */
    protected static void removeAll(List<Coord3dDouble> points, List<Coord3dDouble> slice, TreeDetector detector) {
        if (slice.isEmpty() || detector.monitorStopOrCancel())
            return;
        Set<Coord3dDouble> remove = Collections.newSetFromMap(new IdentityHashMap<Coord3dDouble, Boolean>());
        remove.addAll(slice);
        points.removeIf(remove::contains);
    }

    /**
     * Converts a list of 2D coordinates into a list of Coordinate.
     */
    protected static List<Coordinate> toCoordinates(List<? extends Coordinate> coordinates) {
        return new ArrayList<Coordinate>(coordinates);
    }

    /**
     * Merges the clusters that are at most nbr apart (2D distance between their nearest points).
     */
    protected static List<ClusterNew> mergeClusters(List<ClusterNew> clusters, double nbr) {
        List<ClusterNew> res = new ArrayList<>();
        boolean[] merged = new boolean[clusters.size()];
        for (int i = 0; i < clusters.size(); i++) {
            if (merged[i])
                continue;
            merged[i] = true;
            List<Coordinate> coords = new ArrayList<>(clusters.get(i).getCoordinates());
            boolean close = true;
            // Each pass absorbs the nearest remaining cluster, until none is within nbr.
            while (close) {
                Integer min = null;
                double d = Double.MAX_VALUE;
                for (int j = 0; j < clusters.size(); j++) {
                    if (merged[j])
                        continue;
                    double dist = Points3D.distance(coords, clusters.get(j).getCoordinates(), CoordinateModel.CM_2D);
                    if (dist < d) {
                        d = dist;
                        min = j;
                    }
                }
                if (min == null || d > nbr) {
                    close = false;
                } else {
                    coords.addAll(clusters.get(min).getCoordinates());
                    merged[min] = true;
                }
            }
            res.add(new ClusterNew(CoordinateModel.CM_2D, coords));
        }
        return res;
    }

    /**
     * Returns the longest 2D segment between two points of the list, or null for fewer than two
     * distinct points.
     */
    protected static OLine2D getDiam(List<? extends Coordinate> coords, TreeDetector detector) {
        if (coords == null || coords.size() < 2)
            return null;
        OLine2D mx = null;
        double max = 0;
        for (int i = 0; i < coords.size() && !detector.monitorStopOrCancel(); i++) {
            for (int j = i + 1; j < coords.size(); j++) {
                double d = CoordinateUtils.distance2D(coords.get(i), coords.get(j));
                if (d > max) {
                    max = d;
                    mx = OLine2D.fromCoordinates(coords.get(i), coords.get(j));
                }
            }
        }
        return mx;
    }

    /**
     * Returns the largest 2D distance from the points to the diameter line.
     */
    protected static double getMaxRadius(OLine2D diam, List<? extends Coordinate> coords) {
        if (diam == null || coords == null || coords.size() < 2)
            return 0;
        double max = 0;
        for (Coordinate coord : coords) {
            max = Math.max(max, diam.getDistance(OPoint2D.fromCoordinate(coord, false)));
        }
        return max;
    }

    /**
     * Splits the points around the peak into rings and compares the density of the inner rings
     * with that of the surrounding ones, as a trunk stands out of its neighbourhood.
     *
     * @param peak histogram peak of the trunk
     * @param points points of the cell
     * @param trunkMaxDiam maximum trunk diameter
     * @return the points of the inner rings once the surrounding density falls below 30% of the
     * inner one, null otherwise
     */
    protected static List<Coord3dDouble> checkGaussian(List<Coord2dDouble> peak, List<Coord3dDouble> points,
                                                       double trunkMaxDiam, TreeDetector detector) {
        if (peak == null || peak.isEmpty())
            return null;
        double maxRadius = 0.5 * trunkMaxDiam;
        Coord2dDouble center = Statistics.getAverage(peak.toArray(new Coord2dDouble[peak.size()]));
        double width = 0;
        for (Coord2dDouble p : peak) {
            width = Math.max(width, CoordinateUtils.distance2D(center, p));
        }
        // The ring width is held between 0.05 and the maximum radius.
        width = Math.max(0.05, Math.min(width, maxRadius));

        List<Coord3dDouble> near = new ArrayList<>();
        for (Coord3dDouble pt : points) {
            if (CoordinateUtils.distance2D(pt, center) <= 2 * maxRadius)
                near.add(pt);
        }
        // Rings are collected outwards until the first empty one.
        List<List<Coord3dDouble>> rings = new ArrayList<>();
        for (int r = 0; r * width <= 2 * maxRadius; r++) {
            List<Coord3dDouble> ring = new ArrayList<>();
            for (Coord3dDouble pt : near) {
                double d = CoordinateUtils.distance2D(pt, center);
                if (d >= r * width && (d < (r + 1) * width || (r == 0 && d == 0)))
                    ring.add(pt);
            }
            if (ring.isEmpty())
                break;
            rings.add(ring);
        }
        for (int nb = 1; nb <= rings.size() && nb * width < 2 * maxRadius; nb++) {
            if (detector.monitorStopOrCancel())
                return null;
            List<Coord3dDouble> inner = new ArrayList<>();
            int outer = 0;
            for (int i = 0; i < nb; i++)
                inner.addAll(rings.get(i));
            for (int i = nb; i < 2 * nb && i < rings.size(); i++)
                outer += rings.get(i).size();
            double area1 = Math.PI * Math.pow(nb * width, 2);
            double area2 = Math.PI * Math.pow(2 * nb * width, 2) - area1;
            if ((outer / area2) / (inner.size() / area1) < 0.3)
                return inner;
        }
        return null;
    }

    /**
     * Returns the trunk point: the center of the points' bounds at their lowest height.
     */
    protected static Coord3dDouble getBottomPoint(List<Coord3dDouble> points) {
        SpatialBounds b = getBounds(points);
        Coord2dDouble c = b.getCenter2D();
        return new Coord3dDouble(c.getX(), c.getY(), b.getMinZ());
    }

    /**
     * Returns the 2D cluster grown from the points within proxDist of coord, adding every point
     * within proxDist of a point already in the cluster.
     */
    protected static List<Coord3dDouble> getCluster2D(List<Coord3dDouble> points, Coord3dDouble coord, double proxDist,
                                                      TreeDetector detector) {
        return getCluster2DNEW(points, coord, proxDist, detector.getProgressMonitor());
    }

    /**
     * Same as getCluster2D, stopped through the given monitor. Never returns null.
     */
    protected static List<Coord3dDouble> getCluster2DNEW(List<Coord3dDouble> points, Coord3dDouble coord, double proxDist,
                                                         ProgressMonitor monitor) {
        List<Coord3dDouble> cluster = new ArrayList<>();
        if (points == null || points.isEmpty())
            return cluster;
        List<Coord3dDouble> rest = new ArrayList<>();
        for (Coord3dDouble pt : points) {
            if (CoordinateUtils.distance2D(pt, coord) <= proxDist)
                cluster.add(pt);
            else
                rest.add(pt);
        }
        // Grows the cluster from each newly added point.
        for (int i = 0; i < cluster.size() && !rest.isEmpty(); i++) {
            if (monitor != null && (monitor.shouldStop() || monitor.shouldCancel()))
                break;
            Coord3dDouble c = cluster.get(i);
            for (int j = rest.size() - 1; j >= 0; j--) {
                if (CoordinateUtils.distance2D(c, rest.get(j)) <= proxDist)
                    cluster.add(rest.remove(j));
            }
        }
        return cluster;
    }

    /**
     * Returns the center of a circle area: the average of its vertices.
     */
    protected static OPoint2D getCircleCenter(SpatialArea area) {
        Coordinate c = getVerticesCenter(area.listCoordinates());
        return new OPoint2D(c.getX(), c.getY(), true);
    }

    /**
     * Returns the diameter of a circle area: twice the mean distance from its vertices to their
     * center, which holds for a circle in any plane.
     */
    protected static double getDiameterCircle(SpatialArea area) {
        Coordinate[] coords = area.listCoordinates();
        if (coords == null || coords.length == 0)
            return 0;
        Coordinate c = getVerticesCenter(coords);
        double sum = 0;
        for (Coordinate coord : coords)
            sum += CoordinateUtils.distance3D(c, coord);
        return 2 * sum / coords.length;
    }

    private static Coord3dDouble getVerticesCenter(Coordinate[] coords) {
        double x = 0, y = 0, z = 0;
        for (Coordinate c : coords) {
            x += c.getX();
            y += c.getY();
            z += c.getZ();
        }
        return new Coord3dDouble(x / coords.length, y / coords.length, z / coords.length);
    }

    /**
     * Returns the horizontal diagonal of the bounds, 0 when they are invalid.
     */
    protected static double getDiagonal2D(SpatialBounds bounds) {
        if (bounds == null || bounds.isInvalid())
            return 0;
        return Math.hypot(bounds.getSizeX(), bounds.getSizeY());
    }

    /**
     * Returns the points whose 2D distance to center is at most dist.
     */
    protected static List<Coord3dDouble> filterDistanceToCenter(List<Coord3dDouble> points, Coord3dDouble center, double dist) {
        List<Coord3dDouble> res = new ArrayList<>();
        for (Coord3dDouble pt : points) {
            if (CoordinateUtils.distance2D(pt, center) <= dist)
                res.add(pt);
        }
        return res;
    }

    /**
     * Returns the average of the points; its values are NaN for an empty list.
     */
    protected static Coord3dDouble getCenterCoordinate(List<Coord3dDouble> points) {
        double x = 0, y = 0, z = 0;
        for (Coord3dDouble pt : points) {
            x += pt.getX();
            y += pt.getY();
            z += pt.getZ();
        }
        int n = points.size();
        return new Coord3dDouble(x / n, y / n, z / n);
    }

    /**
     * Returns the 2D average of the points.
     */
    protected static OPoint2D getAverage2D(List<Coord3dDouble> points) {
        Coord3dDouble c = getCenterCoordinate(points);
        return new OPoint2D(c.getX(), c.getY(), true);
    }

    /**
     * Returns 8 reference points around avg, one every 45 degrees: in each direction, the point
     * farthest along it among those within proxDist of the ray. A direction without points gives
     * null.
     */
    protected static OPoint2D[] getRef8Coords2D(List<Coord3dDouble> points, OPoint2D avg, double proxDist) {
        OPoint2D[] res = new OPoint2D[8];
        for (int k = 0; k < res.length; k++) {
            double dx = Math.cos(k * Math.PI / 4);
            double dy = Math.sin(k * Math.PI / 4);
            double best = 0;
            for (Coord3dDouble pt : points) {
                double vx = pt.getX() - avg.getX();
                double vy = pt.getY() - avg.getY();
                double along = vx * dx + vy * dy;
                double across = Math.abs(vx * dy - vy * dx);
                if (along > best && across <= proxDist) {
                    best = along;
                    res[k] = new OPoint2D(pt.getX(), pt.getY(), true);
                }
            }
        }
        return res;
    }

    /**
     * Counts the points that lie within proxDist (2D) of the circle's outline.
     */
    protected static int countAreaCoords(SpatialArea circle, List<Coord3dDouble> points, double proxDist) {
        OPoint2D center = getCircleCenter(circle);
        double radius = 0.5 * getDiameterCircle(circle);
        int count = 0;
        for (Coord3dDouble pt : points) {
            if (Math.abs(center.getDistanceXY(pt.getX(), pt.getY()) - radius) <= proxDist)
                count++;
        }
        return count;
    }

    /**
     * Returns the largest distance between two of the (non-null) points.
     */
    protected static double getMaxDist2Pts(OPoint2D[] points) {
        double max = 0;
        for (int i = 0; i < points.length; i++) {
            for (int j = i + 1; j < points.length; j++) {
                if (points[i] != null && points[j] != null)
                    max = Math.max(max, points[i].getDistance(points[j]));
            }
        }
        return max;
    }

    /**
     * Returns the average of the (non-null) points, at height 0.
     */
    protected static OPoint3D getCenterPoint(OPoint2D[] points) {
        double x = 0, y = 0;
        int n = 0;
        for (OPoint2D p : points) {
            if (p != null) {
                x += p.getX();
                y += p.getY();
                n++;
            }
        }
        return new OPoint3D(x / n, y / n, 0, true);
    }

    /**
     * Returns the points within proxDist (2D) of the line.
     */
    protected static List<Coord3dDouble> getCoordinatesLine(OLine2D line, double proxDist, List<Coord3dDouble> points) {
        List<Coord3dDouble> res = new ArrayList<>();
        for (Coord3dDouble pt : points) {
            if (line.getDistance(OPoint2D.fromCoordinate(pt, false)) <= proxDist)
                res.add(pt);
        }
        return res;
    }

    /**
     * Returns a copy of the values sorted in descending order.
     */
    protected static double[] orderDescending(double[] values) {
        double[] res = values.clone();
        Arrays.sort(res);
        for (int i = 0, j = res.length - 1; i < j; i++, j--) {
            double t = res[i];
            res[i] = res[j];
            res[j] = t;
        }
        return res;
    }

    /**
     * Returns the point of the trajectory line nearest to p.
     */
    protected static Coord3dDouble getTrajectoryPoint(OLine3D trajectory, Coord2dDouble p) {
        if (trajectory == null)
            return null;
        OPoint3D op = new OPoint3D(p.getX(), p.getY(), trajectory.getPoint(0.5).getZ(), true);
        return trajectory.getProjectionPoint(op).getCoordinate();
    }

    /**
     * Returns the point of the trajectory nearest in 2D to p, null without a trajectory.
     */
    protected static Coord3dDouble getTrajectoryPoint(SpatialLine trajectory, Coord2dDouble p) {
        if (trajectory == null)
            return null;
        Coordinate[] coords = trajectory.listCoordinates();
        Coord3dDouble best = null;
        double dmin = Double.MAX_VALUE;
        OPoint2D p2 = new OPoint2D(p.getX(), p.getY(), true);
        for (int i = 0; i < coords.length - 1; i++) {
            OLine2D seg = OLine2D.fromCoordinates(coords[i], coords[i + 1]);
            double t = seg.getLength() == 0 ? 0 : Math.max(0, Math.min(1, seg.getProjection(p2)));
            Coord3dDouble c = new Coord3dDouble(
                    coords[i].getX() + t * (coords[i + 1].getX() - coords[i].getX()),
                    coords[i].getY() + t * (coords[i + 1].getY() - coords[i].getY()),
                    coords[i].getZ() + t * (coords[i + 1].getZ() - coords[i].getZ()));
            double d = CoordinateUtils.distance2D(c, p);
            if (d < dmin) {
                dmin = d;
                best = c;
            }
        }
        if (best == null && coords.length == 1)
            best = new Coord3dDouble(coords[0].getX(), coords[0].getY(), coords[0].getZ());
        return best;
    }

    /**
     * Returns the paths of the .opc files in the directory.
     */
    protected static List<String> getListOfOPCFiles(String directoryPath) {
        List<String> res = new ArrayList<>();
        File[] files = new File(directoryPath).listFiles();
        if (files == null)
            return res;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(".opc"))
                res.add(f.getAbsolutePath());
        }
        return res;
    }

    /**
     * Returns the vertices of a horizontal circle of the given diameter around center, at height z.
     */
    protected static Coord3dDouble[] getCircle(Coord3dDouble center, double diameter, double z) {
        Coord3dDouble[] res = new Coord3dDouble[CIRCLE_SIDES];
        double r = 0.5 * diameter;
        for (int i = 0; i < CIRCLE_SIDES; i++) {
            double a = 2 * Math.PI * i / CIRCLE_SIDES;
            res[i] = new Coord3dDouble(center.getX() + r * Math.cos(a), center.getY() + r * Math.sin(a), z);
        }
        return res;
    }

    private static SpatialBounds getBounds(List<Coord3dDouble> points) {
        return SpatialBounds.fromCoordinateList(points.toArray(new Coord3dDouble[points.size()]));
    }
}
