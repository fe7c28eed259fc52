/*
 * Turns a triangulated surface into contour lines: for every triangle and every requested height
 * it finds where the plane z = h meets the triangle's three sides, and it makes one ContourEdge
 * from two crossings. Each triangle's edge goes straight to GenericContourExtraction.addEdges,
 * which grows the lines kept for that height. Once all triangles are done, interconnectContours
 * joins the open lines of each height. A finished run replaces contoursByHeight as a whole, and
 * getPathsFor reads it to build SPath objects, while points and edgeList are scratch lists emptied
 * after every triangle and height.
 */
package com.torvibex.app.ext.contour_lines.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cuts a triangulated surface with horizontal planes and collects the contour edges for each
 * requested height.
 */
public class ContourGenerator {
	private ArrayList<Xyz> points;
	/**
	 * Cleared at the start of calculateContours; otherwise only read and replaced through getEdges
	 * and setEdges.
	 */
	private List<Edge> edges;
	/**
	 * Empty until the first run that completes, so getPathsFor finds no entry before then.
	 */
	private Map<Double, List<List<I_Edge>>> contoursByHeight;
	private I_Vertex[] vertices;
	private I_Triangle[] triangles;
	/**
	 * The loops use nv and ntri, not the array lengths, so neither may exceed its array's length.
	 */
	private int nv;
	private int ntri;

	/**
	 * Keeps the arrays the result returns; logging both the counts and the array lengths shows
	 * when they disagree.
	 */
	public ContourGenerator(Triangulator.Result m) {
		points = new ArrayList<>();
		edges = new ArrayList<>();
		contoursByHeight = new HashMap<>();
		nv = m.getVertexCount();
		Message.print("HorizontalContours", "Vertex count : " + nv);
		vertices = m.getVertices();
		Message.print("HorizontalContours", "Vertices : " + vertices.length);
		ntri = m.getTriangleCount();
		Message.print("HorizontalContours", "Triangle count : " + ntri);
		triangles = m.getTriangles();
		Message.print("HorizontalContours", "Triangles : " + triangles.length);
	}

	/**
	 * Returns true after a full run and false on cancel. Each height is unboxed, so none may be
	 * null, and a repeated height shares one list, so its edges are collected once per repeat.
	 */
	public boolean calculateContours(Double[] heights, ProgressMonitor monitor) {
		Message.print("HorizontalContours", "Calculating contours for " + Arrays.toString(heights));
		Message.print("HorizontalContours", "Number of heights : " + heights.length);
		if (monitor != null) {
			// Progress runs from 0 to ntri and is reported with the triangle index.
			monitor.newTask("Finding Contours...", 0.0, ntri);
		}
		Xyz p1;
		Xyz p2;
		Xyz p3;
		points.clear();
		edges.clear();
		// Needs at least one vertex. minZ and maxZ are only logged.
		double minZ = vertices[0].getZ();
		double maxZ = minZ;
		for (int i = 1; i < nv; ++i) {
			if (vertices[i].getZ() < minZ) {
				minZ = vertices[i].getZ();
			}
			if (vertices[i].getZ() > maxZ) {
				maxZ = vertices[i].getZ();
			}
		}
		Message.print("HorizontalContours", "Z min = " + minZ);
		Message.print("HorizontalContours", "Z max = " + maxZ);
		Map<Double, List<List<I_Edge>>> newContours = new HashMap<>();
		List<I_Edge> edgeList = new ArrayList<>();
		// Progress and cancel are checked every sqrt(ntri) triangles, e.g. every 1000 of
		// 1,000,000. Any ntri of 1 or more gives a step of at least 1.
		int monitor_set = (int) Math.sqrt(ntri);
		Message.print("HorizontalContours", "Start the triangle loop");
		for (int a = 0; a < ntri; ++a) {
			if (a % 10000 == 0) {
				Message.print("HorizontalContours", "Checking triangles : " + a + "/" + ntri);
			}
			I_Triangle tri = triangles[a];
			I_Vertex v1 = vertices[tri.getP1()];
			I_Vertex v2 = vertices[tri.getP2()];
			I_Vertex v3 = vertices[tri.getP3()];
			Double[] heightArray = heights;
			int heightCount = heights.length;
			for (int hIndex = 0; hIndex < heightCount; ++hIndex) {
				int j;
				Xyz p13;
				Xyz p23;
				Xyz p12;
				double h = heightArray[hIndex];
				j = 0;
				// The entry for h is created by the first triangle and reused by all later ones.
				if (newContours.get(h) == null) {
					newContours.put(h, new ArrayList<List<I_Edge>>());
				}
				List<List<I_Edge>> lineList = newContours.get(h);
				// Fraction along each side where height h is reached, e.g. z 10 to 20 at h 15
				// gives 0.5. A flat side gives NaN or infinity, which fails the [0,1] test, so it
				// never counts as a crossing.
				double f12 = (h - v1.getZ()) / (v2.getZ() - v1.getZ());
				double f23 = (h - v2.getZ()) / (v3.getZ() - v2.getZ());
				double f13 = (h - v1.getZ()) / (v3.getZ() - v1.getZ());
				boolean cond12 = false;
				boolean cond23 = false;
				boolean cond13 = false;
				if (f12 >= 0 && f12 <= 1) {
					cond12 = true;
				}
				if (f23 >= 0 && f23 <= 1) {
					cond23 = true;
				}
				if (f13 >= 0 && f13 <= 1) {
					cond13 = true;
				}
				// points holds only this triangle's crossings for this height. It is cleared after
				// each pass.
				if (cond12 && (p12 = ContourGenerator.interpolateCrossing(v1, v2, h)) != null) {
					points.add(p12);
					++j;
				}
				if (cond23 && (p23 = ContourGenerator.interpolateCrossing(v2, v3, h)) != null) {
					points.add(p23);
					++j;
				}
				if (cond13 && (p13 = ContourGenerator.interpolateCrossing(v1, v3, h)) != null) {
					points.add(p13);
					++j;
				}
				ContourEdge e = new ContourEdge();
				// Two crossings make one segment. A segment of zero length is dropped.
				if (j == 2) {
					p1 = this.points.get(points.size() - 2);
					p2 = points.get(points.size() - 1);
					e.setPoint1(p1);
					e.setPoint2(p2);
					// Example: if only v1 sits at height h and the others lie above, sides 1-2 and
					// 1-3 both cross at v1 and side 2-3 does not, so both crossings sit at v1's
					// position.
					if (!e.getPoint1().equals(e.getPoint2())) {
						edgeList.add(e);
					}
				} else if (j == 3) {
					p1 = this.points.get(points.size() - 2);
					p2 = points.get(points.size() - 1);
					e.setPoint1(p1);
					e.setPoint2(p2);
					if (e.getPoint1().equals(e.getPoint2())) {
						p3 = this.points.get(points.size() - 3);
						e.setPoint1(p3);
					}
					edgeList.add(e);
				}
				points.clear();
				// Called for every triangle and height, even with an empty list, which addEdges
				// leaves untouched.
				GenericContourExtraction.addEdges(lineList, edgeList);
				edgeList.clear();
				// Progress is reported only on triangles whose index is a multiple of monitor_set.
				// A cancel returns false and leaves contoursByHeight from the previous run
				// untouched.
				if (a % monitor_set != 0) continue;
				// A true return from position is treated like a cancel.
				if (monitor != null && monitor.position(a)) {
					return false;
				}
				if (monitor == null || !monitor.shouldCancel()) continue;
				Message.print("HorizontalContours", "Cancel");
				return false;
			}
		}
		Message.print("HorizontalContours", "Starting the interconnecting contours with the heights");
		Double[] heightArray = heights;
		int heightCount = heights.length;
		// Each height's lines are joined only after every triangle has contributed its edges.
		for (int idx = 0; idx < heightCount; ++idx) {
			Double h = heightArray[idx];
			if (monitor != null && (monitor.shouldCancel() || monitor.shouldCancel())) {
				Message.print("HorizontalContours", "Cancel");
				return false;
			}
			// Without triangles the loop above made no entry, so an empty one is made here.
			List<List<I_Edge>> lineList = newContours.get(h);
			if (lineList == null) {
				lineList = new ArrayList<List<I_Edge>>();
				newContours.put(h, lineList);
			}
			Message.print("HorizontalContours", "Interconnect contours : " + lineList.size() + " from height = " + h);
			GenericContourExtraction.interconnectContours(lineList);
		}
		Message.print("HorizontalContours", "Finished the interconnecting contours with the heights");
		if (monitor != null) {
			monitor.finishTask();
		}
		// Results are replaced only after a complete run.
		contoursByHeight = newContours;
		return true;
	}

	/**
	 * level must match, by Double equality, a height from the last successful run. Each line
	 * becomes one path: move to the first edge's start, then a line to every edge's end. This
	 * assumes the edges are already chained.
	 */
	public SPath[] getPathsFor(Double level, CoordinateModel coordModel) {
		// An unmatched level gives null here, and iterating it throws a NullPointerException.
		List<List<I_Edge>> lines = contoursByHeight.get(level);
		List result = new ArrayList();
		for (List<I_Edge> line : lines) {
			int i = 0;
			SPath p = new SPath(coordModel);
			for (I_Edge e : line) {
				Coordinate c2;
				Coordinate c = e.getPoint1();
				if (i == 0) {
					p.moveTo(coordModel.createXYZ(c.getX(), c.getY(), c.getZ()));
				}
				// Each edge's first point is emitted only for the first edge, so every later edge
				// contributes just its end.
				p.lineTo(coordModel.createXYZ((c2 = e.getPoint2()).getX(), c2.getY(), c2.getZ()));
				++i;
			}
			result.add(p);
		}
		return (SPath[]) result.toArray(new SPath[0]);
	}

	/**
	 * Linear interpolation of the crossing. For example, a=(0,0,10), b=(4,2,20) and h=15 give
	 * (2,1,15). The result is null only when the point lies outside the segment in both x and y.
	 */
	private static Xyz interpolateCrossing(I_Vertex a, I_Vertex b, double h) {
		Xyz ret = new Xyz();
		double f = (h - a.getZ()) / (b.getZ() - a.getZ());
		// Copying an equal coordinate avoids a NaN from 0 times infinity.
		if (a.getX() == b.getX()) {
			ret.x = a.getX();
		} else {
			ret.x = f * (b.getX() - a.getX()) + a.getX();
		}
		if (a.getY() == b.getY()) {
			ret.y = a.getY();
		} else {
			ret.y = f * (b.getY() - a.getY()) + a.getY();
		}
		ret.z = h;
		// For a side that is not degenerate, t1 and t2 come back to about f, so this rechecks the
		// [0,1] range in the x-y plane.
		double t1 = (ret.x - a.getX()) / (b.getX() - a.getX());
		double t2 = (ret.y - a.getY()) / (b.getY() - a.getY());
		// NaN (vertical or horizontal segment) counts as outside the segment
		if ((!(t1 <= 1) || !(t1 >= 0)) && (!(t2 <= 1) || !(t2 >= 0))) {
			ret = null;
		}
		return ret;
	}

	public List<Edge> getEdges() {
		return this.edges;
	}

	public void setEdges(List<Edge> edges) {
		this.edges = edges;
	}

	public int getNtri() {
		return ntri;
	}

	/**
	 * nv and ntri must stay in step with the vertex and triangle arrays, since calculateContours
	 * loops by them.
	 */
	public void setNtri(int ntri) {
		this.ntri = ntri;
	}

	public int getNv() {
		return nv;
	}

	public void setNv(int nv) {
		this.nv = nv;
	}

	public I_Vertex[] getPxyz() {
		return vertices;
	}

	public void setPxyz(Xyz[] vertices) {
		this.vertices = vertices;
	}

	public I_Triangle[] getTriangles() {
		return triangles;
	}

	public void setTriangles(Triangle[] triangles) {
		this.triangles = triangles;
	}
}
