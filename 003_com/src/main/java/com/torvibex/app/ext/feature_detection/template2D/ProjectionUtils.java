/*
 * Geometric and scoring helpers for fitting a 2D template projection to ground points: paths and
 * line segments are translated and rotated about a pivot in XY. rotateToInclude and
 * adjustProjection use these moves to search for the placement whose match against a point list is
 * highest. adjustProjection walks over eight-neighbour shifts and calls rotateToInclude on every
 * candidate, so each step also searches rotations. getClusterNeighborhood gathers the point list
 * such a fit is scored against, and the intensity helpers count and average cloud point
 * intensities. All methods are static and share no state.
 */
package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that move, rotate, fit and measure template projections. Coordinates are in the
 * detector CRS and angles in radians unless a parameter says degrees.
 */
public class ProjectionUtils
{

	// ****************************************************************************************************************************************************
	// --- GEOMETRY ---
	// ****************************************************************************************************************************************************

	/**
	 * Translates {@code path} by {@code vector} (Z included).
	 */
	protected static SPath pathShift(SPath path, Vector vector)
	{
		return Utils.shiftBy(path, vector);
	}

	/**
	 * Rotates {@code path} in XY by {@code radians} about {@code pivot}. Z and the closed flag are kept.
	 */
	protected static SPath pathRotate(SPath path, Coord2dDouble pivot, double radians)
	{
		if (path == null) return null;
		// The result is always a single-part path built from every coordinate listCoordinates
		// returns, with the closed flag copied from the input.
		Coordinate[] coords = path.listCoordinates();
		for (int i = 0; i < coords.length; i++) {
			Coord2dDouble r = rotate(coords[i].getX(), coords[i].getY(), pivot, radians);
			// Only X and Y go through the rotation; Z is taken back from the source coordinate, so
			// heights survive unchanged.
			coords[i] = new Coord3dDouble(r.getX(), r.getY(), coords[i].getZ());
		}
		return SPath.fromPart(SPart.fromCoordinates(coords, path.isClosed()));
	}

	/**
	 * Vector that takes the first vertex of {@code from} onto the first vertex of {@code to}.
	 */
	protected static Vector getVector(SPath from, SPath to)
	{
		return new Vector(from.getCoordinate(0), to.getCoordinate(0));
	}

	/**
	 * Angle that rotates {@code from} about {@code pivot} onto {@code to}, the two paths having the same
	 * vertices in the same order. It is measured at the vertex farthest from the pivot.
	 */
	protected static double getRotationAngle(SPath from, SPath to, Coord2dDouble pivot)
	{
		// Only indices present in both paths are compared, which relies on the two paths listing
		// matching vertices in the same order.
		int count = Math.min(from.getCoordinateCount(), to.getCoordinateCount());
		int best = -1;
		double bestDist = 0.0;
		for (int i = 0; i < count; i++) {
			Coordinate c = to.getCoordinate(i);
			double d = Math.hypot(c.getX() - pivot.getX(), c.getY() - pivot.getY());
			// The comparison is strict, so a vertex exactly on the pivot is never chosen. best
			// stays -1 when count is zero or every vertex of to sits on the pivot, and the method
			// then reports no rotation. The farthest vertex is used because the bearing of a
			// vertex close to the pivot swings sharply with small offsets.
			if (d > bestDist) {
				bestDist = d;
				best = i;
			}
		}
		if (best < 0) return 0.0;
		Coordinate f = from.getCoordinate(best);
		Coordinate t = to.getCoordinate(best);
		// Difference of the two bearings seen from the pivot. Example: pivot (0,0), from vertex
		// (1,0) and to vertex (0,1) give PI/2 - 0 = PI/2.
		double angle = Math.atan2(t.getY() - pivot.getY(), t.getX() - pivot.getX())
				- Math.atan2(f.getY() - pivot.getY(), f.getX() - pivot.getX());
		// Normalised to (-PI, PI]
		while (angle > Math.PI) angle -= 2 * Math.PI;
		while (angle <= -Math.PI) angle += 2 * Math.PI;
		// Example of the normalisation: bearings 3PI/4 (from) and -3PI/4 (to) give -3PI/2, and one
		// addition of 2PI brings it to PI/2.
		return angle;
	}

	/**
	 * Null-safe translation of coordinates by {@code vector} (XY only).
	 */
	protected static Coord2dDouble[] translateCoordinates(Coord2dDouble[] coords, Vector vector)
	{
		// A null array gives null, and null entries stay null at the same index so positions stay
		// aligned with the input. Non-null input always gets a new array.
		if (coords == null) return null;
		Coord2dDouble[] result = new Coord2dDouble[coords.length];
		for (int i = 0; i < coords.length; i++)
			result[i] = coords[i] == null ? null : new Coord2dDouble(coords[i].getX() + vector.getX(), coords[i].getY() + vector.getY());
		return result;
	}

	/**
	 * Null-safe rotation of coordinates by {@code radians} about {@code pivot}.
	 */
	protected static Coord2dDouble[] rotateCoordinates(Coord2dDouble[] coords, Coord2dDouble pivot, double radians)
	{
		// Same null handling as translateCoordinates; each entry goes through rotate, which builds
		// a new coordinate.
		if (coords == null) return null;
		Coord2dDouble[] result = new Coord2dDouble[coords.length];
		for (int i = 0; i < coords.length; i++)
			result[i] = coords[i] == null ? null : rotate(coords[i].getX(), coords[i].getY(), pivot, radians);
		return result;
	}

	/**
	 * Builds a new segment from new coordinates and only reads the input line; the ends keep their
	 * order, point0 then point1.
	 */
	protected static OLine2D translateLine(OLine2D line, Vector vector)
	{
		Coord2dDouble[] c = translateCoordinates(new Coord2dDouble[]{line.getPoint0().getCoordinate(), line.getPoint1().getCoordinate()}, vector);
		return new OLine2D(OPoint2D.fromCoordinate(c[0], false), OPoint2D.fromCoordinate(c[1], false), false);
	}

	/**
	 * Both ends turn about the same pivot, so the segment keeps its length, and the order of the
	 * ends is kept.
	 */
	protected static OLine2D rotateLine(OLine2D line, Coord2dDouble pivot, double radians)
	{
		Coord2dDouble[] c = rotateCoordinates(new Coord2dDouble[]{line.getPoint0().getCoordinate(), line.getPoint1().getCoordinate()}, pivot, radians);
		return new OLine2D(OPoint2D.fromCoordinate(c[0], false), OPoint2D.fromCoordinate(c[1], false), false);
	}

	/**
	 * Converts the angle of {@code line} into a rotation measured from north, as the 3D template
	 * detector does. Exactly 0, PI/2 and -PI/2 give 0.
	 */
	protected static double calculateRotationFromNorth(OLine2D line)
	{
		// Worked values: PI/4 gives 7PI/4, 3PI/4 gives PI/4, -PI/4 gives 5PI/4 and -3PI/4 gives
		// 3PI/4. For inputs in [-PI, PI] the result lands in [0, 2PI). An angle of 0 or NaN falls
		// through to 0 as well.
		double angle = line.getAngle();
		if (angle > 0 && angle < Math.PI / 2) return angle + 3 * Math.PI / 2;
		else if (angle > 0 && angle > Math.PI / 2) return angle - Math.PI / 2;
		else if (angle < 0 && Math.abs(angle) < Math.PI / 2) return Math.PI + Math.abs(angle);
		else if (angle < 0 && Math.abs(angle) > Math.PI / 2) return Math.PI / 2 + (Math.PI / 2 - (Math.abs(angle) - Math.PI / 2));
		return 0d;
	}

	/**
	 * Rotates (x, y) about the pivot by turning its offset from the pivot and adding it back;
	 * positive radians turn counter-clockwise with Y pointing up. Example: (1,0) about (0,0) by
	 * PI/2 gives (0,1), up to rounding.
	 */
	private static Coord2dDouble rotate(double x, double y, Coord2dDouble pivot, double radians)
	{
		double dx = x - pivot.getX();
		double dy = y - pivot.getY();
		return new Coord2dDouble(pivot.getX() + dx * Math.cos(radians) - dy * Math.sin(radians),
				pivot.getY() + dx * Math.sin(radians) + dy * Math.cos(radians));
	}

	// ****************************************************************************************************************************************************
	// --- FITTING ---
	// ****************************************************************************************************************************************************

	/**
	 * Rotates {@code projection} about the centre of its bounds in steps of {@code stepAngle} degrees,
	 * up to {@code maxAngle} degrees each way, and returns the rotation that includes the most points.
	 * The unrotated projection wins ties.
	 */
	protected static TemplateProjection rotateToInclude(TemplateProjection projection, List<Coord2dDouble> points, double stepAngle, double maxAngle)
	{
		TemplateProjection best = projection;
		// A non-positive step or range means no search, and the input projection itself is
		// returned.
		if (stepAngle <= 0 || maxAngle <= 0) return best;
		double bestMatch = projection.match(points);
		// The pivot is fixed from the input's bounds, and every trial rotates the original path
		// rather than the previous trial, so angles do not accumulate.
		Coord2dDouble pivot = projection.getBounds().getCenter2D();
		// Example: step 2 and max 5 try +2, -2, +4, -4 degrees, and 6 exceeds the range and ends
		// the loop. Only a strictly higher match replaces the best, so ties favour the unrotated
		// input, then smaller angles, then the positive sign.
		for (double a = stepAngle; a <= maxAngle; a += stepAngle) {
			for (double sign : new double[]{1, -1}) {
				// The rotated projection keeps the reference template ID of the input.
				TemplateProjection rotated = new TemplateProjection(pathRotate(projection.getSPath(), pivot, Math.toRadians(sign * a)), projection.getReferenceTemplateID());
				double m = rotated.match(points);
				if (m > bestMatch) {
					bestMatch = m;
					best = rotated;
				}
			}
		}
		return best;
	}

	/**
	 * Fine fit of a projection: shifts it by _stepXY in the eight directions and keeps each move
	 * (re-rotated with rotateToInclude) that improves the match, until no move does.
	 */
	protected static TemplateProjection adjustProjection(TemplateProjection projection, List<Coord2dDouble> points, Template2DDetector detector)
	{
		double step = detector.params._stepXY;
		TemplateProjection best = projection;
		double bestMatch = projection.match(points);
		// With a non-positive step no shifted candidate could differ from the input, so the input
		// is returned unchanged.
		if (step <= 0) return best;
		// Every accepted move raises the match, so the walk ends; the cap only bounds its length.
		for (int it = 0; it < 100 && !detector.monitorStopOrCancel(); it++) {
			TemplateProjection moved = null;
			// All eight neighbours of the current best are tried and only the single highest is
			// kept, so each iteration takes the steepest improving shift rather than the first
			// one. Each candidate is rotated from the already rotated best, so rotations can add
			// up across iterations.
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					if (dx == 0 && dy == 0) continue;
					// The shift is one step in X, in Y or in both; a diagonal move has length step
					// times the square root of 2.
					TemplateProjection candidate = rotateToInclude(best.shiftBy(new Vector(dx * step, dy * step)), points, detector.params._stepAngle, detector.params._maxAngle);
					double m = candidate.match(points);
					if (m > bestMatch) {
						bestMatch = m;
						moved = candidate;
					}
				}
			}
			// No neighbour beats the current match, so this is a local optimum and the walk stops.
			if (moved == null) break;
			best = moved;
		}
		return best;
	}

	/**
	 * 2D coordinates of the ground high intensity points around a cluster: its bounds extended by
	 * the projection search radius, at the height of {@code groundCoordinate}. Null for an empty cluster.
	 */
	protected static List<Coord2dDouble> getClusterNeighborhood(List<Coord3dDouble> cluster, Coord3dDouble groundCoordinate, Detector detector)
	{
		if (cluster == null || cluster.isEmpty()) return null;
		SpatialBounds bounds = new SpatialBounds();
		// The bounds cover the cluster in 3D; only their X and Y extents shape the search
		// rectangle below.
		for (Coord3dDouble c : cluster) bounds.addCoordinate(c);
		// The margin is the projection search radius, so points just outside the cluster are still
		// gathered.
		bounds.extendMargin(detector.detector.params._searchRadiusProjection, false);
		// Corners go min-min, max-min, max-max, min-max, one loop around the extended bounds.
		SpatialArea area = new SpatialArea(Utils.getSPath(new Coord2dDouble[]{
				new Coord2dDouble(bounds.getMinX(), bounds.getMinY()), new Coord2dDouble(bounds.getMaxX(), bounds.getMinY()),
				new Coord2dDouble(bounds.getMaxX(), bounds.getMaxY()), new Coord2dDouble(bounds.getMinX(), bounds.getMaxY())}));
		// The area, the bounds and the ground coordinate are handed to Utils together, and the
		// returned cloud points are reduced to XY.
		return Utils.toCoordinates2D(Utils.getGroundHighIntensityPoints(detector.detector, area, bounds, groundCoordinate));
	}

	// ****************************************************************************************************************************************************
	// --- INTENSITY ---
	// ****************************************************************************************************************************************************

	protected static List<CloudPoint> getPointsWithin(SPath path, List<CloudPoint> points)
	{
		// Only X and Y are tested against the path; input order is kept and a new list is always
		// returned.
		List<CloudPoint> within = new ArrayList<>();
		for (CloudPoint p : points) {
			if (path.contains(p.getX(), p.getY())) within.add(p);
		}
		return within;
	}

	/**
	 * Mean intensity; NaN for an empty list.
	 */
	protected static double getAverageIntensity(List<CloudPoint> points)
	{
		double sum = 0.0;
		for (CloudPoint p : points) sum += p.getIntensity();
		return sum / (1.0 * points.size());
	}

	/**
	 * Number of points with an intensity at or above {@code minIntensity}.
	 */
	protected static int getNumHighIntensityPoints(List<CloudPoint> points, double minIntensity)
	{
		int n = 0;
		for (CloudPoint p : points) {
			// A NaN intensity never passes this comparison and is not counted.
			if (p.getIntensity() >= minIntensity) n++;
		}
		return n;
	}
}
