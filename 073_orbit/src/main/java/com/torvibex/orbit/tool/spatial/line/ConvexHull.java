package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.geom.GeometryFile;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;

/**
 * <h1>Module</h1>
 * <b>Compute the convex hull of a point series.</b>
 * <p/>
 * <h1>Description</h1>
 * The hull is found by walking around the points, starting at the leftmost one. Doubles
 * are searched and removed first, with a N^2 complexity. The inner points of the hull
 * are discarded.
 */
public final class ConvexHull
{
	private ConvexHull()
	{
	}

	/**
	 * Keeps the first of each set of equal points, in input order. Each point is compared with all
	 * kept ones, so cost is quadratic.
	 */
	public static OPoint2D[] removeDoubles(OPoint2D[] points)
	{
		ArrayList<OPoint2D> npoints = new ArrayList<OPoint2D>();
		for (OPoint2D point : points) {
			boolean found = false;
			for (OPoint2D item : npoints) {
				if (item.isEqual(point)) {
					found = true;
					break;
				}
			}
			if (!found) {
				npoints.add(point);
			}
		}
		if (npoints.size() < points.length) {
			Message.print("ConvexHull", "Removed " + (points.length - npoints.size()) + " doubles from " + points.length + " points");
		}
		return npoints.toArray(new OPoint2D[0]);
	}

	private static OPoint2D findLeftmost(OPoint2D[] points)
	{
		// Strict comparison keeps the first point on ties. An empty array throws here; findHull
		// checks the count first.
		OPoint2D point = points[0];
		for (OPoint2D item : points) {
			if (item.getX() < point.getX()) {
				point = item;
			}
		}
		return point;
	}

	/**
	 * Finds the point, other than pi and pj, giving the largest change of heading
	 * with respect to the direction from pi to pj.
	 */
	private static OPoint2D findNextHullPoint(OPoint2D[] points, OPoint2D pi, OPoint2D pj)
	{
		OPoint2D right = null;
		double dalpha = 0.0;
		for (int i = 0; i < points.length; i++) {
			OPoint2D pk = points[i];
			// Identity comparison is enough because findHull removes equal points first.
			if ((pk == pi) || (pk == pj)) {
				continue;
			}
			// Turn from heading pi to pj to heading pj to pk, wrapped into [-π, π]. A turn just
			// past half a circle then compares as a small turn the other way.
			OPoint2D din = pj.subtract(pi);
			OPoint2D dout = pk.subtract(pj);
			double alpha = dout.getAngle() - din.getAngle();
			if ((din.getX() * dout.getY() - din.getY() * dout.getX() == 0.0)
					&& (din.getX() * dout.getX() + din.getY() * dout.getY() < 0.0)) {
				// A point straight behind on the same line counts as the smallest turn.
				alpha = -Math.PI;
			} else if (alpha > Math.PI) {
				alpha -= 2 * Math.PI;
			} else if (alpha < -Math.PI) {
				alpha += 2 * Math.PI;
			}
			// Largest turn wins. On equal turns, such as collinear points, the earlier array entry
			// is kept.
			if (right == null || alpha > dalpha) {
				right = pk;
				dalpha = alpha;
			}
		}
		return right;
	}

	public static OPoint2D[] findHull(OPoint2D[] points)
	{
		points = removeDoubles(points);
		// Fewer than three distinct points throw, e.g. three copies of one point.
		if (points.length < 3) {
			throw new IllegalArgumentException("ConvexHull : Cannot find the hull of less than 3 points (" + points.length + ")");
		}
		ArrayList<OPoint2D> hull = new ArrayList<OPoint2D>();
		OPoint2D pj = findLeftmost(points);
		hull.add(pj);
		// A virtual point to make the heading 0 (east) and find the first hull point
		OPoint2D pvirtual = pj.add(new OPoint2D(-1.0, 0.0, false));
		OPoint2D pi = findNextHullPoint(points, pvirtual, pj);
		hull.add(pi);
		// Add all the points that are around the hull.
		while (true) {
			OPoint2D pk = findNextHullPoint(points, pj, pi);
			if (pk == null) {
				throw new RuntimeException("ConvexHull : Unable to find next point on hull");
			}
			// When a point comes back, the hull is closed from that point on.
			int hullIndex = hull.indexOf(pk);
			if (hullIndex < 0) {
				hull.add(pk);
				pj = pi;
				pi = pk;
			} else {
				points = hull.subList(hullIndex, hull.size()).toArray(new OPoint2D[0]);
				return points;
			}
		}
	}

	public static void main(String[] argv) throws Exception
	{
		Start.init(argv);
		ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
		GeometryFile.readPointFile3D("E:/test_hull.ovf", points);
		OPoint2D[] points2d = new OPoint2D[points.size()];
		for (int i = 0; i < points2d.length; i++) {
			points2d[i] = points.get(i).to2D();
		}
		OPoint2D[] hull = findHull(points2d);
		points.clear();
		for (int i = 0; i < hull.length; i++) {
			points.add(hull[i].to3D(0.0));
		}
		GeometryFile.writePointFile3D("E:/test_hull_result.ovf", points, false);
		Start.exit(0);
	}
}
