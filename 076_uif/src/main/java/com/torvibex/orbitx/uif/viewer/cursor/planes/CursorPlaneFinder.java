package com.torvibex.orbitx.uif.viewer.cursor.planes;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * Class which determines a SPath model from a list of 3D points.
 */
public final class CursorPlaneFinder {

	/** Maximum number of points processed */
	private static final int MAX_POINTS_USED = 256;

	/**
	 * Reduces the number of points in use.
	 * @param p list of points
	 * @return reduced array list of points
	 */
	public static ArrayList<OPoint3D> getPoints(ArrayList<OPoint3D> p) {
		// Smallest step s that brings p.size() / s below MAX_POINTS_USED; with 1000 points s
		// becomes 4 (1000 / 4 = 250). An empty list keeps s at 1.
		int s = 1;
		while((p.size() / s) >= MAX_POINTS_USED) s++;
		int size = Numbers.divInt(p.size(), s);
		ArrayList<OPoint3D> q = new ArrayList<OPoint3D>(size);
		// Keeps every s-th point from the start of p; p itself is only read.
		for(int i=0 ; i<size ; i++) q.add(p.get(i * s));
		return q;
	}

	/** Object used to calculate plane scores */
	private Binner binner;
	/** Array list used to store the planes structure */
	private ArrayList<PlaneScore> planeScores;

	// Variables used by methods

	/** Point list of the dot cloud */
	private ArrayList<OPoint3D> points;
	/** Average point of #points */
	private OPoint3D center;

	/**
	 * Creates a CursorPlaneFinder object.
	 */
	public CursorPlaneFinder() {
		super();
		this.binner = new Binner(0.01);
		this.planeScores = new ArrayList<PlaneScore>();
	}

	/**
	 * Prepares the finder for a new point list.
	 * @param p input points list
	 */
	public final void calculate(ArrayList<OPoint3D> p) {
		binner.reset();
		planeScores.clear();
		// Pre-calculation, stores the list, and calculates its average point
		this.points = p;
		// The center is taken once from all points and does not move as planes are extracted.
		this.center = OPoint3D.getListAverage(this.points);
	}

	/**
	 * Finds the best vertical plane through #points, passing through #center.
	 * @return the vertical plane containing the maximum of #points
	 */
	private PlaneScore findBestVerticalPlane() {
		ArrayList<OPoint3D> measurePoints = this.points;
		double d;
		double r;
		double x;
		double y;
		double z;
		OLine3D l;
		PlaneScore planeScore;
		PlaneScore bestPlaneScore = null;
		double bestAngle = 0;
		// Coarse pass over 0 to 177 degrees in 3 degree steps. Half a turn is enough, since
		// opposite directions give the same plane orientation.
		for(int i=0 ; i<60 ; i++) {
			r = Math.PI / 180 * (3 * i);
			// Calculating the infinite horizontal line l
			x = Math.cos(r);
			y = Math.sin(r);
			z = 0;
			// l is horizontal through the center. A dense window of projections onto l gives a
			// vertical plane perpendicular to l.
			l = new OLine3D(center, center.move(x, y, z), false);
			// The binner still holds the projections for the previous angle, so it must be emptied
			// first.
			binner.reset();
			for(int j=0 ; j<measurePoints.size() ; j++) {
				OPoint3D p = measurePoints.get(j);
				// Null entries are points already taken by an extracted plane.
				if(p == null) continue;
				d = l.getProjection(p);
				binner.add(d);
			}
			// Getting the window max and check if best
			planeScore = binner.bestWindowScore(0.05, "ver", l);
			// Strict comparison, so on equal counts the earlier angle stays best.
			if(bestPlaneScore == null || planeScore.getPointCount() > bestPlaneScore.getPointCount()) {
				bestPlaneScore = planeScore;
				bestAngle = r;
			}
		}
		// And in detail around the best one, by steps of 0.25 degrees
		for(int i=-10 ; i<11 ; i++) {
			// Fine pass of 21 steps of 0.25 degrees, reaching up to 2.5 degrees on either side.
			r = bestAngle + Math.PI / 180 * (0.25 * i);
			// Calculating the infinite horizontal line l
			x = Math.cos(r);
			y = Math.sin(r);
			z = 0;
			l = new OLine3D(center, center.move(x, y, z), false);
			binner.reset();
			for(int j=0 ; j<measurePoints.size() ; j++) {
				OPoint3D p = measurePoints.get(j);
				if(p == null) continue;
				d = l.getProjection(p);
				binner.add(d);
			}
			// Getting the window max and check if best
			planeScore = binner.bestWindowScore(0.05, "ver", l);
			if(bestPlaneScore == null || planeScore.getPointCount() > bestPlaneScore.getPointCount()) {
				bestPlaneScore = planeScore;
				bestAngle = r;
			}
		}
		return bestPlaneScore;
	}

	/**
	 * Moves the points lying within half the extent of the plane from #points into the plane score,
	 * then updates the plane value from the average of these points.
	 * @param planeScore plane with maximum of points
	 */
	private void extractInliers(PlaneScore planeScore) {
		ArrayList<OPoint3D> measurePoints = this.points;
		OPlane3D plane = planeScore.getPlane();
		planeScore.setPoints(new ArrayList<OPoint3D>());
		// Squared half extent, compared with squared distances so no square root is needed.
		double distance = Numbers.square(planeScore.getExtent() / 2);
		OPoint3D planePoint = OPoint3D.create();
		OPoint3D projectionPoint = OPoint3D.create();
		for(int i=0, size=measurePoints.size() ; i<size ; i++) {
			OPoint3D p = measurePoints.get(i);
			if(p == null) continue;
			plane.getProjectionTo(p, projectionPoint);
			plane.getPlanePointTo(projectionPoint.getX(), projectionPoint.getY(), 0.0, planePoint);
			if(p.getSquaredDistance(planePoint) <= distance) {
				// Set to null instead of removed, so indices stay valid during this loop and the
				// list size never changes. Every scan skips null entries.
				measurePoints.set(i, null);
				planeScore.getPoints().add(p);
			}
		}
		// Recenters the plane on the average of the points just kept.
		planeScore.updateValue();
	}

	/**
	 * Builds the bounded rectangle of a plane, using the bounds along the intersection line of the planes
	 * and the extent of the plane points perpendicular to that line.
	 * @param planeScore plane score object
	 * @param bounds bounds along the intersection line
	 * @return rectangle SPart of the plane
	 */
	private static SPart buildPlaneSection(PlaneScore planeScore, AxisBounds bounds) {
		OPoint3D ps = bounds.getLine().getPoint(bounds.getMin());
		OPoint3D pe = bounds.getLine().getPoint(bounds.getMax());
		// Unit vector lying in the plane and perpendicular to the intersection line.
		OPoint3D vertical = bounds.getLine().getDirection().crossProduct(planeScore.getPlane().getNormal()).setLength(1.0);
		OLine3D ls = new OLine3D(ps, ps.add(vertical), false);
		OLine3D le = new OLine3D(pe, pe.add(vertical), false);
		AxisBounds verticalBounds = new AxisBounds(ls);
		verticalBounds.extendBounds(planeScore.getPoints());
		double vMin = verticalBounds.getMin();
		double vMax = verticalBounds.getMax();
		// Keeps the larger magnitude with its sign, so the rectangle runs from the line to the
		// farthest point on one side only. With vMin -0.2 and vMax 1.5 the extent is 1.5.
		double extent = (Math.abs(vMax) > Math.abs(vMin)) ? vMax : vMin;
		// Corners are added in this order: start on the line, start far, end far, end on the line.
		// buildThreePlanePath reads corners 2 and 3 by index.
		OPoint3D p1 = ls.getPoint(0.0);
		OPoint3D p2 = ls.getPoint(extent);
		OPoint3D p3 = le.getPoint(extent);
		OPoint3D p4 = le.getPoint(0.0);
		SPart spart = new SPart(CoordinateModel.CM_3D);
		spart.moveTo(p1.getCoordinate());
		spart.lineTo(p2.getCoordinate());
		spart.lineTo(p3.getCoordinate());
		spart.lineTo(p4.getCoordinate());
		spart.close();
		return spart;
	}

	/**
	 * Builds the plane data structure from two planes, a horizontal and a vertical.
	 * @return the SPath or null in case of error
	 */
	private SPath buildHorizontalVerticalPath() {
		// Finding the horizontal and vertical plane PlaneScores
		PlaneScore pH = null;
		PlaneScore pV = null;
		// Takes the first match of each type, which is the earliest extracted plane.
		for(int i=0 ; i<planeScores.size() ; i++) if(planeScores.get(i).matchesType("hor")) {
			pH = planeScores.get(i);
			break;
		}
		for(int i=0 ; i<planeScores.size() ; i++) if(planeScores.get(i).matchesType("ver")) {
			pV = planeScores.get(i);
			break;
		}
		if(pH == null) return null;
		if(pV == null) return null;
		// Getting the intersection between the two planes
		OLine3D l = pH.getPlane().getPlaneIntersection(pV.getPlane());
		// Without an intersection line there is no shared edge to bound both rectangles.
		if(l == null) return null;
		// l give the horizontal direction of the two section planes
		AxisBounds bounds = new AxisBounds(l);
		// Both point sets widen the same bounds, so the two rectangles have equal length along l.
		bounds.extendBounds(pH.getPoints());
		bounds.extendBounds(pV.getPoints());
		// Scanning horizontal plane
		SPart sh = buildPlaneSection(pH, bounds);
		// Scanning vertical plane
		SPart sv = buildPlaneSection(pV, bounds);
		// Adding sh,sv and returning
		return SPath.fromParts(new SPart[]{sh, sv});
	}

	/**
	 * Builds the plane data structure from two vertical planes.
	 * @return the SPath or null in case of error
	 */
	private SPath buildVerticalPairPath() {
		PlaneScore p1V = null;
		PlaneScore p2V = null;
		// First two vertical planes
		for(int i=0 ; i<planeScores.size() ; i++) if(planeScores.get(i).matchesType("ver")) {
			if(p1V == null) p1V = planeScores.get(i);
			else if(p2V == null) p2V = planeScores.get(i);
		}
		if(p1V == null) return null;
		if(p2V == null) return null;
		// Must be angled by maximum 30 degrees from 90 degrees
		double a = Math.abs(90 - 180 / Math.PI * OPoint3D.getAngle(p1V.getLine().getDirection(), p2V.getLine().getDirection()));
		// The lines are the plane normals, so this is the angle between the walls. A 75 degree
		// angle gives a = 15 and passes; 50 degrees gives 40 and fails.
		if(a > 30) return null;
		// Getting the intersection between the two planes
		OLine3D l = p1V.getPlane().getPlaneIntersection(p2V.getPlane());
		if(l == null) return null;
		AxisBounds bounds = new AxisBounds(l);
		bounds.extendBounds(p1V.getPoints());
		bounds.extendBounds(p2V.getPoints());
		// Scanning plane 1
		SPart s1 = buildPlaneSection(p1V, bounds);
		// Scanning plane 2
		SPart s2 = buildPlaneSection(p2V, bounds);
		// Adding s1,s2 and returning
		return SPath.fromParts(new SPart[]{s1, s2});
	}

	/**
	 * Builds the plane data structure from one horizontal and two vertical planes.<br>
	 * If the horizontal plane lies above 60% of the height of the vertical planes, or below 40% of it,
	 * the corresponding bound is replaced by the height of the horizontal plane.
	 * @return the SPath or null in case of error
	 */
	private SPath buildThreePlanePath() {
		PlaneScore pH = null;
		PlaneScore p1V = null;
		PlaneScore p2V = null;
		// First horizontal plane and first two vertical planes
		for(int i=0 ; i<planeScores.size() ; i++) {
			if(planeScores.get(i).matchesType("hor") && pH == null) pH = planeScores.get(i);
			if(planeScores.get(i).matchesType("ver")) {
				if(p1V == null) p1V = planeScores.get(i);
				else if(p2V == null) p2V = planeScores.get(i);
			}
		}
		if(pH == null) return null;
		if(p1V == null) return null;
		if(p2V == null) return null;
		// Must be angled by maximum 30 degrees from 90 degrees
		double a = Math.abs(90 - 180 / Math.PI * OPoint3D.getAngle(p1V.getLine().getDirection(), p2V.getLine().getDirection()));
		if(a > 30) return null;
		// Getting the intersection between the two planes
		OLine3D l = p1V.getPlane().getPlaneIntersection(p2V.getPlane());
		if(l == null) return null;
		// Switching the direction of l so that it points upwards
		if(l.getDirection().getZ() < 0) l = l.swapDirection();
		AxisBounds bounds = new AxisBounds(l);
		bounds.extendBounds(p1V.getPoints());
		bounds.extendBounds(p2V.getPoints());
		// Here min.z is lower point of wall (floor), and max.z is upper point of wall (ceiling)
		double maxZ = bounds.getLine().getPoint(bounds.getMax()).getZ();
		double minZ = bounds.getLine().getPoint(bounds.getMin()).getZ();
		double newZ = pH.getPlane().getPoint0().getZ();
		// With minZ 0 and maxZ 3 the limits are 1.8 and 1.2. A horizontal plane at 2.5 becomes the
		// top bound, one at 0.1 the bottom bound, and one at 1.5 changes nothing.
		double maxZAlt = minZ + 0.60 * (maxZ - minZ);
		double minZAlt = minZ + 0.40 * (maxZ - minZ);
		if(newZ > maxZAlt) bounds.setMax(bounds.getLine().getPointAtZ(newZ));
		else if(newZ < minZAlt) bounds.setMin(bounds.getLine().getPointAtZ(newZ));
		// Scanning plane 1
		SPart s1 = buildPlaneSection(p1V, bounds);
		// Scanning plane 2
		SPart s2 = buildPlaneSection(p2V, bounds);
		// Building the third rectangle in between
		OPoint3D p1 = OPoint3D.fromCoordinate(s1.getCoordinate(2), false);
		OPoint3D p2 = OPoint3D.fromCoordinate(s1.getCoordinate(3), false);
		OPoint3D p3 = OPoint3D.fromCoordinate(s2.getCoordinate(2), false);
		// p1, p2 and p3 are corners at the max end of the bounds; p4 completes the parallelogram
		// joining the outer edges of both walls.
		OPoint3D p4 = p3.subtract(p2).add(p1);
		SPart s3 = new SPart(CoordinateModel.CM_3D);
		s3.moveTo(p1.getCoordinate());
		s3.lineTo(p2.getCoordinate());
		s3.lineTo(p3.getCoordinate());
		s3.lineTo(p4.getCoordinate());
		s3.close();
		// Returns valid SPath object
		return SPath.fromParts(new SPart[]{s1, s2, s3});
	}

	/**
	 * Finds up to three planes in #points, each time keeping the best horizontal or vertical plane
	 * and removing its points, then builds the model from these planes.
	 * @return final model, or null if none could be built
	 */
	public final SPath getModel() {
		// We need at least 20 points
		if(this.points.size() < 20) return null;
		// Binner loop for planes (remove highest valued plane found)
		PlaneScore planeScore;
		// The horizontal score below must be read before findBestVerticalPlane runs, because that
		// method resets and refills the shared binner.
		planeScores.clear();
		for(int i=0 ; i<3 ; i++) {
			// Points left ?
			if(this.points.size() < 10) break;
			OLine3D l;
			// Calculating the infinite vertical line l
			l = new OLine3D(this.center, this.center.add(OPoint3D.UNIT_Z), false);
			this.binner.reset();
			for(int j=0 ; j<this.points.size() ; j++) {
				OPoint3D p = this.points.get(j);
				if(p == null) continue;
				double d = l.getProjection(p);
				this.binner.add(d);
			}
			planeScore = this.binner.bestWindowScore(0.05, "hor", l);
			// Finds best vertical
			PlaneScore planeScoreV = this.findBestVerticalPlane();
			if(planeScoreV != null) {
				// Strict comparison, so on equal counts the horizontal plane is kept.
				if(planeScore == null || planeScoreV.getPointCount() > planeScore.getPointCount()) planeScore = planeScoreV;
			}
			// >= 10 points ?
			if(planeScore == null) break;
			// Stops once the best plane has fewer than 10 points. Otherwise its points are removed
			// so the next pass finds a different plane.
			if(planeScore.getPointCount() < 10) break;
			// Extract points in this plane
			this.extractInliers(planeScore);
			planeScores.add(planeScore);
		}
		// Tries the models from the most to the least complete
		SPath spath;
		// Each builder returns null when its planes are missing or unsuitable, so the next, less
		// complete model is tried.
		if((spath=this.buildThreePlanePath()) != null) return spath;
		if((spath=this.buildHorizontalVerticalPath()) != null) return spath;
		if((spath=this.buildVerticalPairPath()) != null) return spath;
		return null;
	}

}
