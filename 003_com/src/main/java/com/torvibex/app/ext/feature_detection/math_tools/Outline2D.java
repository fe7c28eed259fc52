/*
 * Builds 2D outlines of point sets, all starting from a monotone-chain convex hull. getOutline
 * digs long hull edges in toward inner points to form a concave outline; getEnclosingRectangle
 * tries a frame aligned with each hull edge and keeps the smallest box. The cross product drives
 * the hull, the edge crossing test and the turn tests, and toPath turns the final ring into a
 * closed 2D SPath. Both public methods check the monitor and return null on cancel.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Outlines of sets of 2D points.
 */
public class Outline2D {

    /**
     * Concave outline of the points: the convex hull, whose edges longer than tolerance are dug
     * in toward the nearest inner point as long as both new edges are shorter and cross no other
     * edge. Returns a closed 2D path, or null for fewer than 3 distinct points or on cancel.
     */
    public static SPath getOutline(List<Coord2dDouble> points, double tolerance, ProgressMonitor monitor) {
        List<Coord2dDouble> hull = convexHull(points);
        if (hull.size() < 3) {
            return null;
        }
        List<Coord2dDouble> inner = new ArrayList<>(points);
        // Only points off the hull can be dug toward; each one is used at most once, because it is
        // removed from inner when inserted.
        inner.removeAll(hull);
        boolean changed = true;
        while (changed) {
            if (monitor != null && monitor.shouldCancel()) {
                return null;
            }
            changed = false;
            for (int i = 0; i < hull.size(); i++) {
                Coord2dDouble a = hull.get(i);
                Coord2dDouble b = hull.get((i + 1) % hull.size());
                double edge = CoordinateUtils.distance2D(a, b);
                // Edges already at or below tolerance are final, e.g. with tolerance 1 an edge of
                // 0.8 is never dug in.
                if (edge <= tolerance) {
                    continue;
                }
                Coord2dDouble best = null;
                double bestDistance = Double.MAX_VALUE;
                for (Coord2dDouble p : inner) {
                    double da = CoordinateUtils.distance2D(a, p);
                    double db = CoordinateUtils.distance2D(b, p);
                    // Both new edges must be shorter than the old edge, e.g. a = (0,0), b = (4,0)
                    // and p = (2,1) give 2.24 < 4; since inner also shrinks, the loop always ends.
                    if (da >= edge || db >= edge) {
                        continue;
                    }
                    double d = segmentDistance(p, a, b);
                    // Among the eligible points the one nearest the segment wins, as long as the
                    // new edges keep the polygon free of self-crossings.
                    if (d < bestDistance && !crossesHull(hull, i, a, p, b)) {
                        bestDistance = d;
                        best = p;
                    }
                }
                if (best != null) {
                    // The point is inserted right after a, so the loop next visits the new edge
                    // from best to b and may dig it further in the same pass.
                    hull.add(i + 1, best);
                    inner.remove(best);
                    changed = true;
                }
            }
        }
        return toPath(hull);
    }

    /**
     * Minimum-area rectangle enclosing the path's coordinates, as a closed 2D path; one side lies
     * along an edge of their convex hull. Null for fewer than 3 distinct points or on cancel.
     */
    public static SPath getEnclosingRectangle(SPath path, ProgressMonitor monitor) {
        if (path == null) {
            return null;
        }
        List<Coord2dDouble> points = new ArrayList<>();
        for (Coordinate c : path.listCoordinates()) {
            points.add(new Coord2dDouble(c.getX(), c.getY()));
        }
        List<Coord2dDouble> hull = convexHull(points);
        if (hull.size() < 3) {
            return null;
        }
        double bestArea = Double.MAX_VALUE;
        List<Coord2dDouble> best = null;
        for (int i = 0; i < hull.size(); i++) {
            if (monitor != null && monitor.shouldCancel()) {
                return null;
            }
            Coord2dDouble a = hull.get(i);
            Coord2dDouble b = hull.get((i + 1) % hull.size());
            // Each hull edge in turn sets the rotation of the frame: u runs along the edge and v
            // is perpendicular to it.
            double len = CoordinateUtils.distance2D(a, b);
            double ux = (b.getX() - a.getX()) / len;
            double uy = (b.getY() - a.getY()) / len;
            double minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE, minV = Double.MAX_VALUE, maxV = -Double.MAX_VALUE;
            for (Coord2dDouble p : hull) {
                double u = p.getX() * ux + p.getY() * uy;
                // Projects each hull point onto the rotated axes, e.g. for an edge along X (ux =
                // 1, uy = 0), u = x and v = y.
                double v = -p.getX() * uy + p.getY() * ux;
                minU = Math.min(minU, u);
                maxU = Math.max(maxU, u);
                minV = Math.min(minV, v);
                maxV = Math.max(maxV, v);
            }
            // Only hull points are projected, since interior points cannot extend the box.
            double area = (maxU - minU) * (maxV - minV);
            if (area < bestArea) {
                bestArea = area;
                best = new ArrayList<>();
                double[][] uv = {{minU, minV}, {maxU, minV}, {maxU, maxV}, {minU, maxV}};
                for (double[] c : uv) {
                    // The inverse rotation maps the box corners from (u, v) back to X and Y,
                    // giving corners in counterclockwise order.
                    best.add(new Coord2dDouble(c[0] * ux - c[1] * uy, c[0] * uy + c[1] * ux));
                }
            }
        }
        return toPath(best);
    }

    /**
     * Convex hull by the monotone chain, counterclockwise, without repeated points.
     */
    private static List<Coord2dDouble> convexHull(List<Coord2dDouble> points) {
        List<Coord2dDouble> sorted = new ArrayList<>(points);
        // Sorting by X, then Y, is the order the monotone chain needs.
        sorted.sort(Comparator.comparingDouble(Coord2dDouble::getX).thenComparingDouble(Coord2dDouble::getY));
        List<Coord2dDouble> hull = new ArrayList<>();
        if (sorted.isEmpty()) {
            return hull;
        }
        // Pass 0 builds the lower chain, then the list is reversed and pass 1 builds the upper
        // chain onto the same hull.
        for (int pass = 0; pass < 2; pass++) {
            int start = hull.size();
            for (Coord2dDouble p : sorted) {
                // A cross product of 0 or less removes the middle point, so collinear and
                // duplicate points are dropped.
                while (hull.size() >= start + 2 && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0) {
                    hull.remove(hull.size() - 1);
                }
                hull.add(p);
            }
            // The last point of each chain starts the other chain, so it is removed; a single
            // point ends up empty and two points give 2, which the callers reject.
            hull.remove(hull.size() - 1);
            Collections.reverse(sorted);
        }
        return hull;
    }

    /**
     * True when a-p or p-b crosses a hull edge other than the edge i (a-b) and its neighbours.
     */
    private static boolean crossesHull(List<Coord2dDouble> hull, int i, Coord2dDouble a, Coord2dDouble p, Coord2dDouble b) {
        int n = hull.size();
        for (int j = 0; j < n; j++) {
            Coord2dDouble c = hull.get(j);
            Coord2dDouble d = hull.get((j + 1) % n);
            if (j == i) {
                continue;
            }
            // The reference comparison works because the hull holds the very objects of the input
            // list; edges sharing a or b would touch the new edges at that end and are not tested
            // there.
            boolean touchesA = c == a || d == a;
            boolean touchesB = c == b || d == b;
            if ((!touchesA && intersects(a, p, c, d)) || (!touchesB && intersects(p, b, c, d))) {
                return true;
            }
        }
        return false;
    }

    private static boolean intersects(Coord2dDouble p1, Coord2dDouble p2, Coord2dDouble q1, Coord2dDouble q2) {
        double d1 = cross(q1, q2, p1);
        double d2 = cross(q1, q2, p2);
        double d3 = cross(p1, p2, q1);
        double d4 = cross(p1, p2, q2);
        // Strict signs mean touching or collinear segments do not count as crossing.
        return d1 * d2 < 0 && d3 * d4 < 0;
    }

    private static double cross(Coord2dDouble o, Coord2dDouble a, Coord2dDouble b) {
        // Positive when o, a, b turn counterclockwise, negative when they turn clockwise, and 0
        // when the three points are collinear.
        return (a.getX() - o.getX()) * (b.getY() - o.getY()) - (a.getY() - o.getY()) * (b.getX() - o.getX());
    }

    private static double segmentDistance(Coord2dDouble p, Coord2dDouble a, Coord2dDouble b) {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double t = ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / (dx * dx + dy * dy);
        // The projection is clamped to the segment, e.g. a = (0,0), b = (4,0) and p = (5,3) give t
        // = 1.25, clamped to 1, so the distance is about 3.16.
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(a.getX() + t * dx - p.getX(), a.getY() + t * dy - p.getY());
    }

    private static SPath toPath(List<Coord2dDouble> ring) {
        SPath path = new SPath(CoordinateModel.CM_2D);
        path.moveTo(ring.get(0));
        for (int i = 1; i < ring.size(); i++) {
            path.lineTo(ring.get(i));
        }
        // The path is closed, so the ring's last point joins back to its first.
        path.close();
        return path;
    }
}
