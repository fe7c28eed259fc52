/*
 * Splits a polygon path into 3D triangles by ear clipping. triangulatePolygon reads each part
 * through getRing and projects all rings into one shared 2D point list with addRing. It then
 * merges the holes into the outline one at a time through bridge, and clipEars cuts triangles from
 * the merged index ring. The lists points and coords grow in step, so one index names the same
 * vertex in both: 2D tests choose the vertices, and the triangles carry the original coordinates.
 * Holes must be bridged before clipping, because clipEars only handles a single ring.
 */
package com.torvibex.orbit.tool.earcut;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;

/**
 * Triangulates polygons (first part the outline, further parts holes) by ear clipping. The rings
 * are projected on the plane of their largest normal component, holes are joined to the outline
 * by bridges, and the triangles keep the original 3D coordinates.
 */
public final class EarcutMethod {

    /**
     * Flatness used to turn curved segments into lines.
     */
    private static final double FLATNESS = 0.01;

    private EarcutMethod() {
    }

    /**
     * Returns the polygon as a triangle part when it is a single ring of three points, else null.
     */
    public static SPart isTriangle(SPath path) {
        // Only a single-part path qualifies. getRing drops a closing point equal to the first, so
        // a closed four-point triangle ring also counts as three points.
        if (path == null || path.getPartCount() != 1) return null;
        ArrayList<Coordinate> ring = getRing(path.getPart(0));
        if (ring.size() != 3) return null;
        return SPart.fromTriangle3D(ring.get(0), ring.get(1), ring.get(2));
    }

    /**
     * Triangulates the polygon; returns no triangles for an empty or degenerate outline.
     */
    public static SPart[] triangulatePolygon(SPath path) {
        ArrayList<SPart> result = new ArrayList<SPart>();
        if (path == null || path.getPartCount() == 0) return new SPart[0];
        ArrayList<ArrayList<Coordinate>> rings = new ArrayList<ArrayList<Coordinate>>();
        for (int i = 0; i < path.getPartCount(); i++) {
            ArrayList<Coordinate> ring = getRing(path.getPart(i));
            // a degenerate outline leaves nothing to fill; degenerate holes are skipped
            if (ring.size() < 3) {
                // An outline with fewer than three distinct points ends the call at once. Holes
                // that short are left out, so rings holds only usable rings, and rings.get(0) is
                // always the outline.
                if (i == 0) return new SPart[0];
                continue;
            }
            rings.add(ring);
        }
        // Newell normal of the outline selects the projection plane
        ArrayList<Coordinate> outline = rings.get(0);
        double nx = 0.0, ny = 0.0, nz = 0.0;
        for (int i = 0; i < outline.size(); i++) {
            Coordinate a = outline.get(i);
            Coordinate b = outline.get((i + 1) % outline.size());
            // Newell sums: for the square (0,0,0),(1,0,0),(1,1,0),(0,1,0) only the edge from (1,1)
            // to (0,1) adds to nz, giving nz = (1-0)*(1+1) = 2, while nx = ny = 0.
            nx += (a.getY() - b.getY()) * (a.getZ() + b.getZ());
            ny += (a.getZ() - b.getZ()) * (a.getX() + b.getX());
            nz += (a.getX() - b.getX()) * (a.getY() + b.getY());
        }
        double ax = Math.abs(nx), ay = Math.abs(ny), az = Math.abs(nz);
        // A NaN z component counts as zero, so when x and y are also zero the test below still
        // picks drop 2 instead of falling through to 1.
        if (Double.isNaN(az)) az = 0.0;
        // drop names the axis left out (0 = x, 1 = y, 2 = z). Ties favour z, then y, so the square
        // above gives drop 2 and is projected on (x, y).
        int drop = (az >= ax && az >= ay) ? 2 : ((ay >= ax) ? 1 : 0);
        // vertex list: 2D positions and the original coordinates
        ArrayList<double[]> points = new ArrayList<double[]>();
        ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
        // Every index in polygon and holes addresses both a 2D point in points and its original
        // coordinate in coords.
        ArrayList<Integer> polygon = addRing(rings.get(0), drop, true, points, coords);
        ArrayList<ArrayList<Integer>> holes = new ArrayList<ArrayList<Integer>>();
        for (int i = 1; i < rings.size(); i++) holes.add(addRing(rings.get(i), drop, false, points, coords));
        // join the holes, the one reaching furthest in x first
        while (!holes.isEmpty()) {
            int best = 0;
            for (int i = 1; i < holes.size(); i++) {
                // Compares the x of each hole's rightmost point, and on equal x the earlier hole
                // wins. Later holes may bridge to vertices of holes already merged, since those
                // are now part of polygon.
                if (points.get(rightmost(holes.get(i), points))[0] > points.get(rightmost(holes.get(best), points))[0]) best = i;
            }
            ArrayList<Integer> hole = holes.remove(best);
            // bridge splices the hole into polygon in place. The remaining holes are passed along
            // so that the bridge is tested against their edges too.
            bridge(polygon, hole, holes, points);
        }
        // clipEars leaves out zero-area triangles, so the result can hold fewer than the vertex
        // count minus two.
        clipEars(polygon, points, coords, result);
        return result.toArray(new SPart[0]);
    }

    /**
     * Coordinates of a ring, without repeated points and without the closing point.
     */
    private static ArrayList<Coordinate> getRing(SPart part) {
        SPart linePart = part;
        // Parts for which contains(3), contains(5) or contains(6) holds are first flattened to
        // straight segments with FLATNESS; other parts are read as they are.
        if (part.contains(3) || part.contains(5) || part.contains(6)) linePart = part.toLinePart(FLATNESS);
        ArrayList<Coordinate> ring = new ArrayList<Coordinate>();
        for (int i = 0; i < linePart.getCoordinateCount(); i++) {
            Coordinate c = linePart.getCoordinate(i);
            // Consecutive equal points collapse, so A,B,B,C,A becomes A,B,C,A before the trailing
            // pass.
            if (ring.isEmpty() || !ring.get(ring.size() - 1).isEqual(c)) ring.add(c);
        }
        while (ring.size() > 1 && ring.get(ring.size() - 1).isEqual(ring.get(0))) ring.remove(ring.size() - 1);
        return ring;
    }

    /**
     * Appends the projected points and the coordinates to the shared lists and returns their
     * indices. Drop 0 maps to (y, z), drop 1 to (x, z) and drop 2 to (x, y).
     */
    private static ArrayList<Integer> addRing(ArrayList<Coordinate> ring, int drop, boolean ccw, ArrayList<double[]> points, ArrayList<Coordinate> coords) {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (Coordinate c : ring) {
            double x = (drop == 0) ? c.getY() : c.getX();
            double y = (drop == 2) ? c.getY() : c.getZ();
            indices.add(points.size());
            points.add(new double[] { x, y });
            coords.add(c);
        }
        // outline counter-clockwise, holes clockwise
        double area = 0.0;
        for (int i = 0; i < indices.size(); i++) {
            double[] a = points.get(indices.get(i));
            double[] b = points.get(indices.get((i + 1) % indices.size()));
            // The shoelace sum gives twice the signed area: the triangle (0,0),(1,0),(0,1) sums to
            // 0 + 1 + 0 = 1, which is positive, so the triangle is counter-clockwise.
            area += a[0] * b[1] - b[0] * a[1];
        }
        // Only the index order is reversed; points and coords keep their insertion order. A zero
        // area counts as clockwise, so a flat outline is reversed and a flat hole is kept as it
        // is.
        if ((area > 0.0) != ccw) java.util.Collections.reverse(indices);
        return indices;
    }

    /**
     * Returns the point index, not the ring position, of the vertex with the largest x. On ties,
     * the first vertex in ring order is kept.
     */
    private static int rightmost(ArrayList<Integer> ring, ArrayList<double[]> points) {
        int best = ring.get(0);
        for (int i : ring) if (points.get(i)[0] > points.get(best)[0]) best = i;
        return best;
    }

    /**
     * Joins a hole to the polygon through the nearest polygon vertex that the hole's rightmost
     * vertex sees without crossing an edge.
     */
    private static void bridge(ArrayList<Integer> polygon, ArrayList<Integer> hole, ArrayList<ArrayList<Integer>> otherHoles, ArrayList<double[]> points) {
        int h = rightmost(hole, points);
        double[] hp = points.get(h);
        int bestPos = -1;
        double bestDist = Double.MAX_VALUE;
        // bestDist stays at Double.MAX_VALUE when pass 0 finds nothing, so pass 1 starts its
        // nearest-vertex search afresh.
        for (int pass = 0; pass < 2 && bestPos < 0; pass++) {
            for (int i = 0; i < polygon.size(); i++) {
                double[] vp = points.get(polygon.get(i));
                double dist = (vp[0] - hp[0]) * (vp[0] - hp[0]) + (vp[1] - hp[1]) * (vp[1] - hp[1]);
                if (dist >= bestDist) continue;
                // second pass: take the nearest vertex when every bridge crosses an edge
                if (pass == 0 && (crosses(hp, vp, polygon, points) || crosses(hp, vp, hole, points) || crossesAny(hp, vp, otherHoles, points))) continue;
                bestDist = dist;
                bestPos = i;
            }
        }
        int hPos = hole.indexOf(h);
        ArrayList<Integer> joined = new ArrayList<Integer>();
        int v = polygon.get(bestPos);
        joined.add(v);
        // k runs up to hole.size() inclusive, so the walk goes once around the hole from h and
        // back to h. With polygon [0,1,2,3], hole [4,5,6], h = 5 and bestPos 2, joined is
        // [2,5,6,4,5,2].
        for (int k = 0; k <= hole.size(); k++) joined.add(hole.get((hPos + k) % hole.size()));
        joined.add(v);
        // The first v is skipped because polygon already holds it at bestPos. The example becomes
        // [0,1,2,5,6,4,5,2,3], where the repeated 2 and 5 form the two sides of the bridge.
        polygon.addAll(bestPos + 1, joined.subList(1, joined.size()));
    }

    private static boolean crossesAny(double[] a, double[] b, ArrayList<ArrayList<Integer>> rings, ArrayList<double[]> points) {
        for (ArrayList<Integer> ring : rings) if (crosses(a, b, ring, points)) return true;
        return false;
    }

    /**
     * True if segment a-b properly crosses an edge of the ring (touching at end points is allowed).
     */
    private static boolean crosses(double[] a, double[] b, ArrayList<Integer> ring, ArrayList<double[]> points) {
        for (int i = 0; i < ring.size(); i++) {
            double[] c = points.get(ring.get(i));
            double[] d = points.get(ring.get((i + 1) % ring.size()));
            // Edges that share an end point with a-b, compared by exact 2D position, are skipped.
            // A bridge therefore never counts its own neighbouring edges or duplicate copies of a
            // vertex.
            if (same(a, c) || same(a, d) || same(b, c) || same(b, d)) continue;
            double d1 = cross(c, d, a), d2 = cross(c, d, b), d3 = cross(a, b, c), d4 = cross(a, b, d);
            // Each pair of orientations must have strictly opposite signs; a zero means touching
            // or collinear, which is not a crossing.
            if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) return true;
        }
        return false;
    }

    private static void clipEars(ArrayList<Integer> polygon, ArrayList<double[]> points, ArrayList<Coordinate> coords, ArrayList<SPart> result) {
        // Works on a copy, so the polygon passed in stays unchanged.
        ArrayList<Integer> ring = new ArrayList<Integer>(polygon);
        int start = 0;
        while (ring.size() > 3) {
            int n = ring.size();
            int ear = -1;
            // The search begins at the last clip position rather than at 0, so cuts move on around
            // the ring.
            for (int k = 0; k < n && ear < 0; k++) {
                int i = (start + k) % n;
                if (isEar(ring, i, points)) ear = i;
            }
            // no ear (self-touching or degenerate input): cut the first vertex to go on
            if (ear < 0) ear = start % n;
            int prev = ring.get((ear + n - 1) % n), cur = ring.get(ear), next = ring.get((ear + 1) % n);
            // A zero cross product means the three points are collinear. The vertex is still
            // removed, but no flat triangle is emitted.
            if (cross(points.get(prev), points.get(cur), points.get(next)) != 0.0) {
                result.add(SPart.fromTriangle3D(coords.get(prev), coords.get(cur), coords.get(next)));
            }
            ring.remove(ear);
            // After removal, index ear holds the former next vertex; the modulo wraps to 0 when
            // the last vertex was clipped.
            start = ear % ring.size();
        }
        if (ring.size() == 3 && cross(points.get(ring.get(0)), points.get(ring.get(1)), points.get(ring.get(2))) != 0.0) {
            result.add(SPart.fromTriangle3D(coords.get(ring.get(0)), coords.get(ring.get(1)), coords.get(ring.get(2))));
        }
    }

    /**
     * The corner at position i is an ear when it turns left and no other ring point lies inside or
     * on its triangle.
     */
    private static boolean isEar(ArrayList<Integer> ring, int i, ArrayList<double[]> points) {
        int n = ring.size();
        double[] a = points.get(ring.get((i + n - 1) % n));
        double[] b = points.get(ring.get(i));
        double[] c = points.get(ring.get((i + 1) % n));
        // reflex or flat corner
        if (cross(a, b, c) <= 0.0) return false;
        for (int k = 0; k < n; k++) {
            double[] p = points.get(ring.get(k));
            // Points at the same position as a corner are skipped, so the duplicated bridge
            // vertices do not block an ear.
            if (same(p, a) || same(p, b) || same(p, c)) continue;
            // When all three orientations are non-negative, p is inside the counter-clockwise
            // triangle or on its border.
            if (cross(a, b, p) >= 0.0 && cross(b, c, p) >= 0.0 && cross(c, a, p) >= 0.0) return false;
        }
        return true;
    }

    /**
     * Gives twice the signed area of a, b, c, positive for a left turn: for (0,0),(1,0),(0,1) it
     * is 1*1 - 0*0 = 1.
     */
    private static double cross(double[] a, double[] b, double[] c) {
        return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
    }

    private static boolean same(double[] a, double[] b) {
        // Uses exact floating-point equality, so nearly equal points count as different.
        return a[0] == b[0] && a[1] == b[1];
    }
}
