/*
 * Splits lines where they cross or touch, so that lines meet only at their ends. makePlanigraph
 * collects the path geometries and searches all pairs of them for intersections. The search runs
 * as FindIntersectionTask jobs over slices of 64 paths, which share one list of points and one
 * progress counter. Each path is then cut at every listed point lying on it, and the pieces are
 * rebuilt as new lines. Points within tolerance of a listed point are merged, and all distances
 * use x and y only.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.task.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds a planigraph of lines: every line is cut at each point where it crosses or touches
 * another line, so that lines meet only at their ends. The crossings are searched in parallel
 * slices by {@link FindIntersectionTask}.
 */
final class Planigraph {

    /** Number of paths searched by one task. */
    private static final int PATHS_PER_TASK = 64;

    /**
     * Holds only static methods and is never instantiated.
     */
    private Planigraph() {
    }

    /**
     * Cuts the lines at their intersections.
     *
     * @param dataSet The data set of the lines.
     * @param definition The model definition of the lines.
     * @param objects The lines.
     * @param tolerance Distance within which points are taken as the same point.
     * @param progress Progress monitor, or null.
     * @return The lines that were not cut, as given, followed by the pieces of the cut lines as
     * new objects (id 0) with copies of the attributes of their line.
     */
    static SpatialInformationObject[] makePlanigraph(I_DataSet dataSet, ModelDefinition definition,
            SpatialInformationObject[] objects, double tolerance, ProgressMonitor progress) {
        // Objects that are not paths are never searched or cut and are returned as given.
        ArrayList<SpatialPath> paths = new ArrayList<SpatialPath>();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].getSpatialObject() instanceof SpatialPath) {
                paths.add((SpatialPath) objects[i].getSpatialObject());
            }
        }

        // Search the intersections, one task per slice of paths.
        ArrayList<Coordinate> intersections = new ArrayList<Coordinate>();
        // Shared by all tasks; the progress task runs from 0 to the number of paths.
        AtomicInteger checkedCount = new AtomicInteger(0);
        if (progress != null) {
            progress.newTask("Planigraph", 0, paths.size());
        }
        ArrayList<FindIntersectionTask> tasks = new ArrayList<FindIntersectionTask>();
        // With 150 paths this makes three tasks over the index ranges [0,64), [64,128) and
        // [128,150).
        for (int start = 0; start < paths.size(); start += PATHS_PER_TASK) {
            tasks.add(new FindIntersectionTask(paths, tolerance, start, Math.min(paths.size(), start + PATHS_PER_TASK),
                    checkedCount, progress, intersections));
        }
        // The cutting below reads the intersection list, so it relies on all tasks having finished
        // when run returns.
        TaskManager.run("Planigraph", tasks);
        if (progress != null) {
            progress.finishTask();
        }

        // Cut the lines.
        ArrayList<SpatialInformationObject> kept = new ArrayList<SpatialInformationObject>();
        ArrayList<SpatialInformationObject> pieces = new ArrayList<SpatialInformationObject>();
        CoordinateModel model = definition.getCoordinateModel();
        for (int i = 0; i < objects.length; i++) {
            SpatialInformationObject object = objects[i];
            List<Coordinate[]> lines = null;
            if (object.getSpatialObject() instanceof SpatialPath) {
                // A null result means the line has no cut point, so the object is kept unchanged
                // with its own id.
                lines = cut(((SpatialPath) object.getSpatialObject()).getPath(), intersections, tolerance);
            }
            if (lines == null) {
                kept.add(object);
                continue;
            }
            for (Coordinate[] line : lines) {
                SPath path = new SPath(model);
                // cut only returns pieces of at least two coordinates, so line[0] and the
                // following lineTo calls always form a segment.
                path.moveTo(line[0]);
                for (int k = 1; k < line.length; k++) {
                    path.lineTo(line[k]);
                }
                // Every piece gets its own copies, so pieces of one line never share an attribute
                // set.
                AttributeSet[] sets = object.listAttributeSets();
                AttributeSet[] copies = new AttributeSet[sets.length];
                for (int k = 0; k < sets.length; k++) {
                    copies[k] = sets[k].copy();
                }
                pieces.add(new SpatialInformationObject(0L, new SpatialLine(path), copies));
            }
        }
        // The uncut objects come first, in their given order, followed by all pieces.
        kept.addAll(pieces);
        return kept.toArray(new SpatialInformationObject[0]);
    }

    /**
     * Adds to intersections the points where the paths from startIndex (included) to endIndex
     * (excluded) cross or touch a path after them in the list. Points already listed within
     * tolerance are not added again. The list is shared by the tasks and locked while adding.
     */
    static void findIntersections(ArrayList<SpatialPath> paths, int startIndex, int endIndex, double tolerance,
            ArrayList<Coordinate> intersections) {
        for (int i = startIndex; i < endIndex; i++) {
            List<Coordinate[]> parts = listParts(paths.get(i).getPath());
            // Starting at i + 1 checks each pair of paths once over all slices; a path is never
            // intersected with itself, so its self-crossings are not cut.
            for (int j = i + 1; j < paths.size(); j++) {
                // The other path is linearised again for every i, so the cost grows with the
                // square of the path count.
                List<Coordinate[]> others = listParts(paths.get(j).getPath());
                for (Coordinate[] part : parts) {
                    for (Coordinate[] other : others) {
                        intersectParts(part, other, tolerance, intersections);
                    }
                }
            }
        }
    }

    /** Lists the coordinates of each part of the path, curves made into lines. */
    private static List<Coordinate[]> listParts(SPath path) {
        SPath linePath = path.isLinePath() ? path : path.toLinePath(0);
        ArrayList<Coordinate[]> parts = new ArrayList<Coordinate[]>();
        for (int i = 0; i < linePath.getPartCount(); i++) {
            parts.add(linePath.getPart(i).listCoordinates());
        }
        return parts;
    }

    private static void intersectParts(Coordinate[] part, Coordinate[] other, double tolerance,
            ArrayList<Coordinate> intersections) {
        // Each pair of consecutive coordinates in one part is tested against each pair in the
        // other part.
        for (int k = 0; k + 1 < part.length; k++) {
            for (int l = 0; l + 1 < other.length; l++) {
                Coordinate point = intersectSegments(part[k], part[k + 1], other[l], other[l + 1], tolerance);
                if (point != null) {
                    // The near check and the add run under one lock, so two tasks cannot both add
                    // the same crossing.
                    synchronized (intersections) {
                        if (indexOfNear(intersections, point, tolerance) < 0) {
                            intersections.add(point);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the point where segment a-b meets segment c-d, the segments being lengthened by
     * tolerance at both ends, or null if they do not meet or are parallel.
     */
    private static Coordinate intersectSegments(Coordinate a, Coordinate b, Coordinate c, Coordinate d,
            double tolerance) {
        double rx = b.getX() - a.getX();
        double ry = b.getY() - a.getY();
        double sx = d.getX() - c.getX();
        double sy = d.getY() - c.getY();
        // This is the cross product of the two direction vectors; it is zero when the segments are
        // parallel.
        double denominator = rx * sy - ry * sx;
        double lengthR = Math.hypot(rx, ry);
        double lengthS = Math.hypot(sx, sy);
        // Zero-length segments and near-parallel ones are rejected, so overlapping collinear lines
        // give no point.
        if (lengthR == 0 || lengthS == 0 || Math.abs(denominator) <= 1e-12 * lengthR * lengthS) {
            return null;
        }
        double qx = c.getX() - a.getX();
        double qy = c.getY() - a.getY();
        // t is the position along a-b and u the position along c-d; for a=(0,0), b=(2,0), c=(1,-1)
        // and d=(1,1) the denominator is 4, t and u are both 0.5, and the point is (1,0).
        double t = (qx * sy - qy * sx) / denominator;
        double u = (qx * ry - qy * rx) / denominator;
        // Turns the tolerance into a fraction of each segment: for length 2 and tolerance 0.1, t
        // is accepted from -0.05 to 1.05, so a line ending just short of another still meets it.
        double epsilonT = tolerance / lengthR;
        double epsilonU = tolerance / lengthS;
        if (t < -epsilonT || t > 1 + epsilonT || u < -epsilonU || u > 1 + epsilonU) {
            return null;
        }
        // The point is 2D; cut gives the new coordinates their z from the segment.
        return CoordinateModel.CM_2D.createXY(a.getX() + t * rx, a.getY() + t * ry);
    }

    private static int indexOfNear(List<Coordinate> points, Coordinate point, double tolerance) {
        // Linear scan that returns the first listed point within tolerance.
        for (int i = 0; i < points.size(); i++) {
            if (distance(points.get(i), point) <= tolerance) {
                return i;
            }
        }
        return -1;
    }

    private static double distance(Coordinate a, Coordinate b) {
        return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }

    /**
     * Cuts the parts of a path at the intersection points lying on them.
     *
     * @return The pieces, or null if no part is cut.
     */
    private static List<Coordinate[]> cut(SPath path, List<Coordinate> intersections, double tolerance) {
        // Uses the same linearisation as the search, so the found points lie on these very
        // segments.
        List<Coordinate[]> parts = listParts(path);
        ArrayList<Coordinate[]> lines = new ArrayList<Coordinate[]>();
        for (Coordinate[] part : parts) {
            ArrayList<Coordinate> piece = new ArrayList<Coordinate>();
            piece.add(part[0]);
            for (int k = 0; k + 1 < part.length; k++) {
                Coordinate a = part[k];
                Coordinate b = part[k + 1];
                double dx = b.getX() - a.getX();
                double dy = b.getY() - a.getY();
                double length2 = dx * dx + dy * dy;
                // The intersections on this segment, ordered along it.
                ArrayList<double[]> cuts = new ArrayList<double[]>();
                for (Coordinate point : intersections) {
                    // Projection of the point onto a-b as a fraction of its length; a zero-length
                    // segment uses 0.
                    double t = length2 == 0 ? 0 : ((point.getX() - a.getX()) * dx + (point.getY() - a.getY()) * dy) / length2;
                    // Clamping measures points beyond the ends against the nearest end.
                    t = Math.max(0, Math.min(1, t));
                    double x = a.getX() + t * dx;
                    double y = a.getY() + t * dy;
                    // Any listed point within tolerance of this segment cuts it, whichever pair of
                    // lines produced it.
                    if (Math.hypot(point.getX() - x, point.getY() - y) <= tolerance) {
                        cuts.add(new double[]{t, point.getX(), point.getY()});
                    }
                }
                // Sorting by t makes the pieces follow the direction of the part.
                cuts.sort((p, q) -> Double.compare(p[0], q[0]));
                for (double[] c : cuts) {
                    Coordinate last = piece.get(piece.size() - 1);
                    // A cut within tolerance of the last point adds no new coordinate, which
                    // avoids pieces shorter than the tolerance.
                    if (Math.hypot(c[1] - last.getX(), c[2] - last.getY()) <= tolerance) {
                        // At the last point: cut there, unless the piece only starts there.
                        if (piece.size() >= 2) {
                            lines.add(piece.toArray(new Coordinate[0]));
                            piece = new ArrayList<Coordinate>();
                            piece.add(last);
                        }
                        continue;
                    }
                    // The new point takes its other components (z) from a along the segment.
                    Coordinate point = a.copy();
                    point.setX(c[1]);
                    point.setY(c[2]);
                    // x and y are the intersection itself, while z is interpolated at the
                    // projected position t between a and b.
                    point.setZ(a.getZ() + c[0] * (b.getZ() - a.getZ()));
                    piece.add(point);
                    lines.add(piece.toArray(new Coordinate[0]));
                    piece = new ArrayList<Coordinate>();
                    piece.add(point);
                }
                Coordinate last = piece.get(piece.size() - 1);
                // A piece of size 1 has just been cut; if b lies within tolerance of that cut, for
                // example a cut at (1.999,0) with b=(2,0) and tolerance 0.01, the next piece
                // starts at b.
                if (piece.size() == 1 && Math.hypot(b.getX() - last.getX(), b.getY() - last.getY()) <= tolerance) {
                    // A cut at the end of the segment: the next piece starts at b itself.
                    piece.set(0, b);
                } else {
                    piece.add(b);
                }
            }
            // A trailing piece of one point, left by a cut at the very end, is dropped.
            if (piece.size() >= 2) {
                lines.add(piece.toArray(new Coordinate[0]));
            }
        }
        // A line that only touches others at its own ends yields one piece per part and is
        // reported as not cut.
        return lines.size() > parts.size() ? lines : null;
    }
}
