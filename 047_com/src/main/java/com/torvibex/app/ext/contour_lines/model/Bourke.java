/*
 * Triangulates 3D points through the Triangulate routine and wraps the output in a BourkeResult.
 * The simple entry point copies the points, can remove XY duplicates, sorts them by X, and adds
 * three zero vertices after them in the vertex array. It keeps the first nvr triangles that
 * Triangulate reports. The constrained entry point also merges breakline endpoints into the
 * points, drops points outside the limiting area and turns breaklines into index-based Edge
 * constraints; after triangulating, it discards triangles that lie mostly outside that area.
 * Triangle corners are indices into the sorted, filtered point list, which has the same order as
 * the vertex array.
 */
package com.torvibex.app.ext.contour_lines.model;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.area.OArea;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Bourke implements I_Triangulator {

    public final static String MODULE = "Bourke";

    public final static String NAME = "Bourke";

    @Override
    public String getName() {
	return NAME;
    }

    /**
     * Removes points that share X and Y with a point at a higher index, ignoring Z, and keeps the
     * higher one; returns the count removed, or 0 on cancellation even if some points are already
     * gone.
     */
    private static int removeDuplicates(ArrayList<OPoint3D> coords,
	    DefaultProgressMonitor monitor) {
	int ret = 0;
	if (monitor != null) {
	    monitor.newTask("Remove existing points", 0.0,
		    coords.size());
	}
	int nbP = 1;
	for (int i = coords.size() - 1; i > 0; i--) {
	    if (monitor != null) {
		monitor.position(nbP);
	    }
	    OPoint2D p = new OPoint2D(coords.get(i).getX(),
		    coords.get(i).getY(), false);
	    for (int j = i - 1; j >= 0; j--) {
		if (monitor != null && monitor.shouldCancel()) {
		    return 0;
		}
		OPoint2D p2 = new OPoint2D(
			coords.get(j).getX(), coords
				.get(j).getY(), false);
		if (p.isEqual(p2)) {
		    coords.remove(j);
		    // Removing an index below i shifts the current point down by one, so i is decremented
		    // to keep pointing at it.
		    i--;
		    ret++;
		}
	    }
	    nbP++;
	}
	return ret;
    }

    /**
     * Retourne l'index du point recherche
     */
    private static int indexOfPoint(ArrayList<OPoint3D> coords,
	    OPoint3D point0) {
	// Compares X and Y only, through OPoint2D.isEqual, and returns the first match or -1; once
	// duplicates are removed, the match is unique.
	OPoint2D pSearch = new OPoint2D(point0.getX(),
		point0.getY(), false);
	for (int i = 0; i < coords.size(); i++) {
	    OPoint2D p2 = new OPoint2D(coords.get(i).getX(),
		    coords.get(i).getY(), false);
	    if (p2.isEqual(pSearch)) {
		return i;
	    }
	}
	return -1;
    }

    @Override
    public BourkeResult triangulate(ArrayList<OPoint3D> coords0,
	    boolean removeDoubles, DefaultProgressMonitor monitor) {
	// Works on a copy, so the caller's list is neither reordered nor shortened.
	ArrayList<OPoint3D> coords = new ArrayList<OPoint3D>();
	coords.addAll(coords0);
	if (monitor != null && monitor.shouldCancel()) {
	    Message.print(MODULE, "Cancel");
	    return null;
	}
	if (removeDoubles) {
	    int nbDup = removeDuplicates(coords, monitor);
	    Message.print(MODULE, "Removed " + nbDup
		    + " double coordinates.");
	}
	if (monitor != null && monitor.shouldCancel()) {
	    Message.print(MODULE, "Cancel");
	    return null;
	}
	// The vertex array must follow the X-sorted order; on cancellation sortOnX returns an empty
	// list, and the check below catches this.
	coords = sortOnX(coords, monitor);
	Message.print(MODULE, "Sorted on X");
	if (monitor != null && monitor.shouldCancel()) {
	    Message.print(MODULE, "Cancel");
	    return null;
	}
	int nv = coords.size();
	// The three slots after the nv points are filled with zero vertices below and passed to
	// Triangulate along with the count nv; BourkeResult later drops exactly these three.
	Xyz[] vertices = new Xyz[nv + 3];
	if (monitor != null) {
	    monitor.newTask("Prepare vertices", 0.0,
		    coords.size());
	}
	for (int i = 0; i < coords.size(); i++) {
	    if (monitor != null) {
		monitor.position(i + 1);
	    }
	    if (monitor != null && monitor.shouldCancel()) {
		break;
	    }
	    vertices[i] = new Xyz(coords.get(i).getX(),
		    coords.get(i).getY(), coords.get(i).getZ());
	}
	Message.print(MODULE, "Prepared vertices");
	if (monitor != null && monitor.shouldCancel()) {
	    Message.print(MODULE, "Cancel");
	    return null;
	}
	for (int i = coords.size(); i < coords.size() + 3; i++) {
	    vertices[i] = new Xyz(Double.valueOf(0), Double.valueOf(0),
		    Double.valueOf(0));
	}
	Message.print(MODULE, "Added spare vertices");
	if (monitor != null && monitor.shouldCancel()) {
	    Message.print(MODULE, "Cancel");
	    return null;
	}
	List<Triangle> triangles = new ArrayList<Triangle>(100);
	// Pre-allocates 3 * nv triangles for Triangulate to fill, so 100 points offer 300 slots;
	// Triangulate returns how many it used, and only that prefix is kept.
	for (int i = 0; i < nv * 3; i++) {
	    triangles.add(new Triangle());
	}
	Message.print(MODULE, "Prepared array of triangles");
	if (monitor != null && monitor.shouldCancel()) {
	    Message.print(MODULE, "Cancel");
	    return null;
	}
	int nvr = Triangulate.triangulate(nv, vertices, triangles, null,
		monitor, false);
	int nTriangle = nvr;
	Triangle[] vertices2 = new Triangle[nTriangle];
	for (int i = 0; i < vertices2.length; i++) {
	    vertices2[i] = triangles.get(i);
	}
	Message.print(MODULE, "Completed triangulate " + nvr);
	if (monitor != null && monitor.shouldCancel()) {
	    Message.print(MODULE, "Cancel");
	    return null;
	}
	// A zero count from Triangulate gives null, not an empty result.
	if (nvr == 0) {
	    return null;
	}
	return new BourkeResult(vertices, vertices2);
    }

    /**
     * Selection sort by ascending X: each pass moves the first point with the smallest remaining X
     * into the result and removes it from the input. The input ends empty, and points with equal X
     * keep their order. Returns an empty list on cancellation.
     */
    private static ArrayList<OPoint3D> sortOnX(
	    ArrayList<OPoint3D> coords, DefaultProgressMonitor monitor) {
	ArrayList<OPoint3D> ret = new ArrayList<OPoint3D>();
	if (monitor != null) {
	    monitor.newTask("Sorting points", 0.0,
		    coords.size());
	}
	int nbP = 1;
	while (coords.size() > 0) {
	    if (monitor != null) {
		monitor.position(nbP);
	    }
	    OPoint3D s = null;
	    double xMin = 0;
	    int bestIndex = -1;
	    for (int i = 0; i < coords.size(); i++) {
		if (monitor != null && monitor.shouldCancel()) {
		    return new ArrayList<OPoint3D>();
		}
		if (s == null || (s != null && xMin > coords.get(i).getX())) {
		    xMin = coords.get(i).getX();
		    s = coords.get(i);
		    bestIndex = i;
		}
	    }
	    ret.add(s);
	    coords.remove(bestIndex);
	    nbP++;
	}
	return ret;
    }

    /**
     * The limiting area is used without a null check, so it must be provided.
     */
    @Override
    public Triangulator.Result triangulate(ArrayList<OPoint3D> coords,
	    ArrayList<OLine3D> breaklines, Properties options,
	    ProgressMonitor monitor, OArea area) {
	if (monitor != null) {
	    monitor.newIndeterminateTask("Preparing...");
	}
	ArrayList<OPoint3D> coordsTemp = new ArrayList<OPoint3D>();
	coordsTemp.addAll(coords);
	// Breakline endpoints are added as copies when not already listed, so every constraint end has
	// a vertex that can be indexed later.
	if (breaklines != null) {
	    for (int i = 0; i < breaklines.size(); i++) {
		if (!coordsTemp.contains(breaklines.get(i).getPoint0())) {
		    coordsTemp.add(breaklines.get(i).getPoint0().copy(true));
		}
				if (!coordsTemp.contains(breaklines.get(i).getPoint1())) {
					coordsTemp.add(breaklines.get(i).getPoint1().copy(true));
				}
			}
		}
		// Duplicates are removed before sorting and area filtering, so indexOfPoint later finds
		// one position per XY location.
		int nbDup = removeDuplicates(coordsTemp, null);
	    Message.print(MODULE, "Removed " + nbDup
		    + " double coordinates in limited area.");
	    coordsTemp = sortOnX(coordsTemp, null);
	    Message.printDebug(MODULE, "Sorted on X");
	Message.print(MODULE, "Before checking area, there were " + coordsTemp.size() + " vertices in the list");
	    // check area
	    for (int i = coordsTemp.size() - 1; i >= 0; i--) {
		OPoint2D temp = new OPoint2D(coordsTemp.get(i).getX(),
			coordsTemp.get(i).getY(), false);

			// Removes points outside the area, allowing a margin of 0.01; iterating backwards
			// keeps the indices not yet visited valid during removal.
			if (!area.containsMargin(temp, 0.01)) {
				coordsTemp.remove(i);
			}
		}
	Message.print(MODULE, "After check, there were " + coordsTemp.size() + " vertices in the list");
	    ArrayList<Edge> edges = null;
	    if (breaklines != null) {
		edges = new ArrayList<Edge>();
		for (int i = 0; i < breaklines.size(); i++) {
		    Edge edge = new Edge();
		    edge.p1 = indexOfPoint(coordsTemp, breaklines
			    .get(i).getPoint0());
		    edge.p2 = indexOfPoint(coordsTemp, breaklines.get(i)
			    .getPoint1());
		    // A breakline whose end was dropped by the area check has no index, so it is skipped
		    // and does not constrain the mesh.
		    if (edge.p1 < 0 || edge.p2 < 0) {
			continue;
		    }
		    edges.add(edge);
		}
	    }
	    Message.printDebug(MODULE, "Added breaklines");

	int nv = coordsTemp.size();
	Xyz[] vertices = new Xyz[nv + 3];
	for (int i = 0; i < coordsTemp.size(); i++) {
		vertices[i] = new Xyz(coordsTemp.get(i).getX(),
			coordsTemp.get(i).getY(), coordsTemp.get(i).getZ());
	    }
	    Message.printDebug(MODULE, "prepared vertices");

	    for (int i = coordsTemp.size(); i < coordsTemp.size() + 3; i++) {
		vertices[i] = new Xyz(0., 0., 0.);
	    }
	    Message.printDebug(MODULE, "added spare vertices");

	    List<Triangle> triangles = new ArrayList<Triangle>(100);
	    for (int i = 0; i < nv * 3; i++) {
		triangles.add(new Triangle());
	    }
	    Message.printDebug(MODULE, "prepared array of triangles");
	    // Edges are index pairs into coordsTemp, which is why they are built only after that list
	    // reaches its final order.
	    int nvr = Triangulate
		    .triangulate(nv, vertices, triangles,
			    edges == null ? null : edges
				    .toArray(new Edge[0]), monitor, true);
	    if (monitor != null) {
		monitor.finishTask();
	    }
	    int nTriangle = nvr;
	    Triangle[] vertices2 = new Triangle[nTriangle];
	    for (int i = 0; i < vertices2.length; i++) {
		vertices2[i] = triangles.get(i);
	    }

		// The triangles are copied into a list so that rejected ones can be removed by index while
		// iterating from the end.
		ArrayList<Triangle> vertices2copy = new ArrayList<Triangle>();
	    for (Triangle t : vertices2) {
		vertices2copy.add(t);
	    }

	    // Drop triangles that lie mostly outside the limiting area
		for (int i = vertices2copy.size() - 1; i >= 0; i--) {
		    OPoint2D pointA = new OPoint2D(coordsTemp
			    .get(vertices2copy.get(i).getP1()).getX(),
			    coordsTemp.get(vertices2copy.get(i).getP1())
				    .getY(), false);

		    OPoint2D pointB = new OPoint2D(coordsTemp
			    .get(vertices2copy.get(i).getP2()).getX(),
			    coordsTemp.get(vertices2copy.get(i).getP2())
				    .getY(), false);

			OPoint2D pointC = new OPoint2D(coordsTemp
				.get(vertices2copy.get(i).getP3()).getX(),
				coordsTemp.get(vertices2copy.get(i).getP3())
					.getY(), false);
		    SPath triange = new SPath(CoordinateModel.CM_2D);
		    SPart shape = new SPart(CoordinateModel.CM_2D);
		    shape.moveTo(new OPoint2D(pointA.getX(), pointA.getY(), false).getCoordinate());
		    shape.lineTo(new OPoint2D(pointB.getX(), pointB.getY(), false).getCoordinate());
		    shape.lineTo(new OPoint2D(pointC.getX(), pointC.getY(), false).getCoordinate());
		    shape.lineTo(new OPoint2D(pointA.getX(), pointA.getY(), false).getCoordinate());
		    shape.close();
		    triange.addPart(shape);
			Area areaIn = new Area(triange);
			double surfaceTriangle = calculateSurfaceSafe(areaIn);
			Area areaLimit = new Area(area.getPath());
			areaIn.intersect(areaLimit);
			// A triangle is kept when at least 90% of its area lies inside the limit: a triangle
			// of area 50 gives a ratio of 5, so its clipped area must reach 45.
			double ratio = surfaceTriangle / 10;
			if(calculateSurfaceSafe(areaIn) < surfaceTriangle - ratio) {
				vertices2copy.remove(i);
			}
		}

Triangle[] list = new Triangle[vertices2copy.size()];
for (int i=0; i<vertices2copy.size(); i++)
{
    list[i] = vertices2copy.get(i);
}

	    Message.printDebug(MODULE, "Completed triangulate");
	    // This check comes after filtering, so a result whose triangles were all filtered out is
	    // still returned when nvr was positive.
	    if (nvr == 0) {
		return null;
	    }
	    return new BourkeResult(vertices, list);
    }

	/**
	 * Converts an Area back into a 2D path and sums the surface of its parts, skipping any part
	 * whose computed value is zero or negative, so the result is never negative.
	 */
	public static double calculateSurfaceSafe(Area area) {
		SPath path = new SPath(CoordinateModel.CM_2D, area);
		double surface = 0;
	  		for (int i = 0; i < path.getPartCount(); i++) {
		    SPart part = path.getPart(i);
				double toAdd = Areas.calculatePartSurfaceArea(part);
				  if(toAdd > 0){
					  surface += toAdd;
				  }
			}
		return surface;
		}

}
