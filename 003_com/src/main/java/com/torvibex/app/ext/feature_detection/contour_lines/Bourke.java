/*
 * Runs Delaunay triangulation through Triangulate.triangulate and wraps the output in a
 * BourkeResult. Each triangulate path copies the input points, strips entries that share X and Y,
 * sorts them by ascending X, copies them into an Xyz array with three extra zero entries, and
 * preallocates three Triangle objects per vertex before calling the triangulator. It then keeps
 * only the first ntri triangles. The breakline path also adds breakline endpoints, drops vertices
 * outside the area, turns breaklines into index edges, and afterwards discards triangles lying
 * mostly outside the area. In the other two paths, a cancel request seen at any checkpoint returns
 * null.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.area.OArea;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Wrapper for the Bourke Delaunay triangulation.
 */
public class Bourke implements I_Triangulator {

    /**
     * MODULE tags every Message.print call in this class, and NAME is what getName reports; both
     * hold the same string.
     */
    public static final String MODULE = "Bourke";
    public static final String NAME = "Bourke";

    /**
     * Returns the name of this algorithm.
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Remove the double vertices.
     */
    private static int removeDuplicates(ArrayList<OPoint3D> list, ProgressMonitor progressMonitor) {
        // Deletes entries whose X and Y match a later entry, using OPoint2D.isEqual so Z is
        // ignored, and keeps the match nearest the end of the list. It returns the number removed,
        // or 0 on cancel, which leaves the list only partly deduplicated. The cost is quadratic in
        // the list size.
        int nbcpt = 0;
        if (progressMonitor != null) {
            progressMonitor.newTask("Remove existing points", 0.0, list.size());
        }

        // Progress counts outer passes, but the task length is the starting size, so when
        // duplicates are removed the position stops short of the end.
        int currentPos = 1;

        for (int i = list.size() - 1; i > 0; i--) {
            //Position progress monitor
            if (progressMonitor != null) {
                progressMonitor.position(currentPos);
            }

            int j;
            OPoint2D pt;

            pt = new OPoint2D(list.get(i).getX(), list.get(i).getY(), false);
            // Only earlier entries are compared with pt, so each pair is checked once.
            for (j = i - 1; j >= 0; j--) {
                if (progressMonitor != null
                        && progressMonitor.shouldCancel()) {
                    return 0;
                }

                OPoint2D ptToComp = new OPoint2D(list.get(j).getX(), list.get(j).getY(), false);

                if (pt.isEqual(ptToComp)) {
                    // Removing index j below i shifts pt's element down one slot, so i is
                    // decremented to keep pointing at it. Example: with [A, B, A'] and A matching
                    // A' in XY, i=2 skips B at j=1 and removes A at j=0, giving [B, A'] with i=1.
                    list.remove(j);
                    i--;
                    nbcpt++;
                }
            }
            currentPos++;
        }
        return nbcpt;
    }

    /**
     * Linear search for the first entry whose X and Y match per isEqual; Z is not compared, and -1
     * means no match.
     */
    private static int indexOfPoint(ArrayList<OPoint3D> pts, OPoint3D pt) {
        OPoint2D p = new OPoint2D(pt.getX(), pt.getY(), false);
        for (int i = 0; i < pts.size(); i++) {
            OPoint2D buf = new OPoint2D(pts.get(i).getX(), pts.get(i).getY(), false);

            if (buf.isEqual(p)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public BourkeResult triangulate(ArrayList<OPoint3D> coordinates, boolean erase, ProgressMonitor progressMonitor) {

        // Works on a copy, so the caller's list is neither deduplicated nor emptied by sortOnX,
        // although the point objects are shared.
        ArrayList<OPoint3D> list = new ArrayList<OPoint3D>();
        list.addAll(coordinates);

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        if (erase) {
            int a = removeDuplicates(list, progressMonitor);
            Message.print(MODULE, "Removed " + a + " double coordinates.");
        }
        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        // sortOnX empties list and returns a new list in ascending X order, which is the order in
        // which vertices reach the triangulator.
        list = sortOnX(list, progressMonitor);
        Message.print(MODULE, "Sorted on X");

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        // Holds the n real vertices followed by three zero entries. Only n is passed as the vertex
        // count, and BourkeResult.flatten leaves the trailing three out of its flat arrays.
        Xyz[] vertexArray = new Xyz[list.size() + 3];
        if (progressMonitor != null) {
            progressMonitor.newTask("Prepare vertices", 0.0, list.size());
        }
        for (int i = 0; i < list.size(); i++) {
            //Position progress monitor
            if (progressMonitor != null) {
                progressMonitor.position(i + 1);
            }

            if (progressMonitor != null
                    && progressMonitor.shouldCancel()) {
                // The break leaves the later slots null; the cancel check right after the loop
                // returns before the array is used.
                break;
            }

            vertexArray[i] = new Xyz(list.get(i).getX(), list.get(i).getY(), list.get(i).getZ());
        }
        Message.print(MODULE, "Prepared vertices");

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        for (int i = list.size(); i < list.size() + 3; i++) {
            vertexArray[i] = new Xyz(0.0, 0.0, 0.0);
        }
        Message.print(MODULE, "Added spare vertices");

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        // Three Triangle objects per vertex are created for the triangulator to fill, so 10
        // vertices give 30 slots; the capacity of 100 only sizes the backing array.
        List<Triangle> outTriangles = new ArrayList<Triangle>(100);
        for (int i = 0; i < list.size() * 3; i++) {
            outTriangles.add(new Triangle());
        }
        Message.print(MODULE, "Prepared array of triangles");

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        // No edges are passed and the final flag is false, unlike the breakline path. The returned
        // count tells how many leading entries of outTriangles hold triangles.
        int ntri = Triangulate.triangulate(list.size(), vertexArray, outTriangles, null, progressMonitor, false);

        // Only the first ntri triangles are kept; the remaining preallocated objects are dropped.
        Triangle[] tri = new Triangle[ntri];
        for (int i = 0; i < tri.length; i++) {
            tri[i] = outTriangles.get(i);
        }

        Message.print(MODULE, "Completed triangulate " + ntri);
        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        // A triangulation with no triangles is reported as null, the same value returned on
        // cancellation.
        if (ntri == 0) {
            return null;
        } else {
            return new BourkeResult(vertexArray, tri);
        }
    }

    /**
     * Runs the same copy, deduplicate, sort, prepare and triangulate sequence as the
     * three-argument overload, with the same null results on cancellation or zero triangles.
     */
    public BourkeResult triangulate(ArrayList<OPoint3D> coordinates, boolean erase, Detector detector, ProgressMonitor progressMonitor) {

        ArrayList<OPoint3D> list = new ArrayList<OPoint3D>();
        list.addAll(coordinates);

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        if (erase) {
            int a = removeDuplicates(list, progressMonitor);
            Message.print(MODULE, "Removed " + a + " double coordinates.");
        }
        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        list = sortOnX(list, progressMonitor);
        Message.print(MODULE, "Sorted on X");

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        Xyz[] vertexArray = new Xyz[list.size() + 3];
        if (progressMonitor != null) {
            progressMonitor.newTask("Prepare vertices", 0.0, list.size());
        }
        for (int i = 0; i < list.size(); i++) {
            //Position progress monitor
            if (progressMonitor != null) {
                progressMonitor.position(i + 1);
            }

            if (progressMonitor != null
                    && progressMonitor.shouldCancel()) {
                break;
            }

            vertexArray[i] = new Xyz(list.get(i).getX(), list.get(i).getY(), list.get(i).getZ());
        }
        Message.print(MODULE, "Prepared vertices");

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        for (int i = list.size(); i < list.size() + 3; i++) {
            vertexArray[i] = new Xyz(0.0, 0.0, 0.0);
        }
        Message.print(MODULE, "Added spare vertices");

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        List<Triangle> outTriangles = new ArrayList<Triangle>(100);
        for (int i = 0; i < list.size() * 3; i++) {
            outTriangles.add(new Triangle());
        }
        Message.print(MODULE, "Prepared array of triangles");

        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        int ntri = Triangulate.triangulate(list.size(), vertexArray, outTriangles, null, progressMonitor, false);

        Triangle[] tri = new Triangle[ntri];
        for (int i = 0; i < tri.length; i++) {
            tri[i] = outTriangles.get(i);
        }

        Message.print(MODULE, "Completed triangulate " + ntri);
        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            Message.print(MODULE, "Cancel");
            return null;
        }

        if (ntri == 0) {
            return null;
        } else {
            return new BourkeResult(vertexArray, tri);
        }
    }

    /**
     * Sort the vertex list on X.
     */
    private static ArrayList<OPoint3D> sortOnX(ArrayList<OPoint3D> list, ProgressMonitor progressMonitor) {
        // Selection sort: each pass finds the smallest remaining X, appends that point to out and
        // removes it from list, so the input ends empty and the cost is quadratic. The strict
        // comparison keeps equal X values in input order; for example, X values [3, 1, 1'] come
        // out as 1, 1', 3. On cancel it returns an empty list and leaves the input partly
        // consumed.
        ArrayList<OPoint3D> out = new ArrayList<OPoint3D>();

        if (progressMonitor != null) {
            progressMonitor.newTask("Sorting points", 0.0, list.size());
        }

        int currentPos = 1;

        while (list.size() > 0) {
            OPoint3D pt = null;
            double min = 0;
            int index = -1;

            //Position progress monitor
            if (progressMonitor != null) {
                progressMonitor.position(currentPos);
            }


            for (int i = 0; i < list.size(); i++) {
                if (progressMonitor != null
                        && progressMonitor.shouldCancel()) {
                    return new ArrayList<OPoint3D>();
                }

                if (pt == null || (pt != null && min > list.get(i).getX())) {
                    min = list.get(i).getX();
                    pt = list.get(i);
                    index = i;
                }
            }
            out.add(pt);
            list.remove(index);

            currentPos++;
        }
        return out;
    }

    /**
     * Delaunay triangulation with breaklines, limited to the given area.
     */
    @Override
    public Triangulator.Result triangulate(ArrayList<OPoint3D> coordinates,
                                           ArrayList<OLine3D> breaklines, Properties parameters,
                                           ProgressMonitor progressMonitor, OArea area) {
        // Before triangulation this path never checks for cancellation; the monitor only gets an
        // indeterminate task here and finishTask afterwards.
        if (progressMonitor != null) {
            progressMonitor.newIndeterminateTask("Preparing...");
        }

        ArrayList<OPoint3D> list = new ArrayList<OPoint3D>();
        list.addAll(coordinates);

        // Breakline endpoints that contains reports as absent are added as copies so every edge
        // has vertices; removeDuplicates then clears any remaining XY duplicates.
        if (breaklines != null) {
            for (int i = 0; i < breaklines.size(); i++) {
                if (!list.contains(breaklines.get(i).getPoint0())) {
                    list.add(breaklines.get(i).getPoint0().copy(true));
                }

                if (!list.contains(breaklines.get(i).getPoint1())) {
                    list.add(breaklines.get(i).getPoint1().copy(true));
                }

            }
        }

        // Deduplication always runs here, and without a monitor, so it cannot be cancelled.
        int a = removeDuplicates(list, null);
        Message.print(MODULE, "Removed " + a + " double coordinates in limited area.");

        list = sortOnX(list, null);
        Message.printDebug(MODULE, "Sorted on X");

        Message.print(MODULE, "Before checking area, there were " + list.size() + " vertices in the list");
        //Remove points out of the area
        for (int i = list.size() - 1; i >= 0; i--) {
            // Iterating from the end lets remove(i) run without skipping an unchecked point.
            // Points are kept when containsMargin accepts them with a margin of 0.01.
            if (!area.containsMargin(new OPoint2D(list.get(i).getX(), list.get(i).getY(), false), 0.01)) {
                list.remove(i);
            }
        }
        Message.print(MODULE, "After check, there were " + list.size() + " vertices in the list");

        // Edge indices point into list after both sorting and filtering, which is also the
        // vertexArray order, so edges must be built after those steps. A breakline with an
        // endpoint removed as outside the area gets -1 and is skipped, and edges stays null when
        // no breaklines are given.
        List<Edge> edges = null;
        if (breaklines != null) {
            edges = new ArrayList<Edge>();
            for (int i = 0; i < breaklines.size(); i++) {
                Edge ed = new Edge();
                ed.p1 = indexOfPoint(list, breaklines.get(i).getPoint0());
                ed.p2 = indexOfPoint(list, breaklines.get(i).getPoint1());

                if (ed.p1 < 0 || ed.p2 < 0) {
                    continue;
                }
                edges.add(ed);
            }
        }

        Message.printDebug(MODULE, "Added breaklines");

        // Uses the same layout as the other paths: the real vertices followed by three zero
        // entries.
        Xyz[] vertexArray = new Xyz[list.size() + 3];
        for (int i = 0; i < list.size(); i++) {
            vertexArray[i] = new Xyz(list.get(i).getX(), list.get(i).getY(), list.get(i).getZ());
        }
        Message.printDebug(MODULE, "prepared vertices");

        for (int i = list.size(); i < list.size() + 3; i++) {
            vertexArray[i] = new Xyz(0.0, 0.0, 0.0);
        }
        Message.printDebug(MODULE, "added spare vertices");

        List<Triangle> outTriangles = new ArrayList<Triangle>(100);
        for (int i = 0; i < list.size() * 3; i++) {
            outTriangles.add(new Triangle());
        }
        Message.printDebug(MODULE, "prepared array of triangles");

        // Edges go in as an array, or null when there are no breaklines, and the final flag is
        // true here.
        int ntri = Triangulate.triangulate(list.size(), vertexArray, outTriangles, (edges == null) ? null : edges.toArray(new Edge[]{}), progressMonitor, true);

        if (progressMonitor != null) {
            progressMonitor.finishTask();
        }

        Triangle[] tri = new Triangle[ntri];
        for (int i = 0; i < tri.length; i++) {
            tri[i] = outTriangles.get(i);
        }

        //Control triangles (in the area ?)
        ArrayList<Triangle> buf = new ArrayList<Triangle>();
        // Copied into a list so triangles can be removed during the area check.
        for (Triangle tr : tri) {
            buf.add(tr);
        }

        // Each triangle's 2D outline is intersected with the area, and the triangle is dropped
        // when the remaining surface falls under 90% of its own. Example: a base of 10 gives a
        // threshold of 9, so an overlap of 8.5 removes it and 9.5 keeps it. Walking backwards
        // keeps remove(i) from shifting triangles not yet checked.
        for (int i = buf.size() - 1; i >= 0; i--) {
            int p1, p2, p3;
            p1 = buf.get(i).getP1();
            p2 = buf.get(i).getP2();
            p3 = buf.get(i).getP3();

            OPoint2D pt1, pt2, pt3;

            // Triangle indices are positions in list, which match the first list.size() entries of
            // vertexArray.
            pt1 = new OPoint2D(list.get(p1).getX(), list.get(p1).getY(), false);
            pt2 = new OPoint2D(list.get(p2).getX(), list.get(p2).getY(), false);
            pt3 = new OPoint2D(list.get(p3).getX(), list.get(p3).getY(), false);

            SPath pa = new SPath(CoordinateModel.CM_2D);

            SPart pp = new SPart(CoordinateModel.CM_2D);
            pp.moveTo(new OPoint2D(pt1.getX(), pt1.getY(), false).getCoordinate());
            pp.lineTo(new OPoint2D(pt2.getX(), pt2.getY(), false).getCoordinate());
            pp.lineTo(new OPoint2D(pt3.getX(), pt3.getY(), false).getCoordinate());
            pp.lineTo(new OPoint2D(pt1.getX(), pt1.getY(), false).getCoordinate());
            pp.close();
            pa.addPart(pp);

            Area triangle = new Area(pa);
            double base = calculateSurfaceSafe(triangle);
            triangle.intersect(new Area(area.getPath()));

            if (calculateSurfaceSafe(triangle) < base - base / 10) {
                buf.remove(i);
            }
        }

        tri = new Triangle[buf.size()];
        for (int i = 0; i < buf.size(); i++) {
            tri[i] = buf.get(i);
        }

        Message.printDebug(MODULE, "Completed triangulate");
        // The null test uses ntri from before filtering, so if every triangle was removed a result
        // with an empty triangle array is still returned.
        if (ntri == 0) {
            return null;
        } else {
            return new BourkeResult(vertexArray, tri);
        }
    }

    /**
     * Converts the Area to an SPath and sums Areas.calculatePartSurfaceArea over its parts, adding
     * only positive values; with no parts it returns 0.
     */
    public static double calculateSurfaceSafe(Area a) {
        SPath path = new SPath(CoordinateModel.CM_2D, a);
        double tot = 0;
        for (int i = 0; i < path.getPartCount(); i++) {
            SPart pa = path.getPart(i);
            double m = Areas.calculatePartSurfaceArea(pa);
            if (m > 0) {
                tot += m;
            }
        }
        return tot;
    }
}
