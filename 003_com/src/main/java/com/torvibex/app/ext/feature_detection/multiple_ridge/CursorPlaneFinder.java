package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;

public final class CursorPlaneFinder {

	private static final int MAX_POINTS = 256;
	
	private ArrayList<OPoint3D> points;
	private OPoint3D center;
	
	
	private ArrayList<PlaneScore2> planeScores;
	
	public static ArrayList<OPoint3D> getPoints(ArrayList<OPoint3D> points) {
		int n = points.size();
		// For small inputs the same list is returned, not a copy.
		if (n <= MAX_POINTS) return points;
		int skip = 1;
		while (n/skip >= MAX_POINTS) skip++;
		ArrayList<OPoint3D> points2 = new ArrayList<OPoint3D>(n/skip);
		for (int i = 0; i < n; i += skip) points2.add(points.get(i));
		return points2;
	}
	
	/**
	 * The list is held by reference. extractPointsInPlane removes points from it, so the caller's
	 * list shrinks. The center is computed once here and is not updated after removals.
	 */
	public CursorPlaneFinder(final ArrayList<OPoint3D> points) {
		this.points = points;
		center = OPoint3D.getListAverage(this.points);
		planeScores = new ArrayList<PlaneScore2>();
	}
	
	private PlaneScore2 findBestPlaneScore() {
		PlaneScore2 best = null;
		double bestAngle = 0;
		Binner2 binner = new Binner2(0.01);
		// Coarse sweep in 3-degree steps from 0 to 177 degrees. A horizontal direction and its
		// opposite give the same projection, so half a turn covers every direction.
		// 0.017453292519943295 is π/180.
		for (int i = 0; i < 60; i++) {
			double a = 0.017453292519943295 * (3.0 * i);
			OLine3D line = new OLine3D(center, center.move(Math.cos(a), Math.sin(a), 0), false);
			binner.clear();
			for (int j = 0; j < points.size(); j++) {
				double proj = line.getProjection(points.get(j));
				binner.add(proj);
			}
			PlaneScore2 candidate = binner.findBestScore(0.05,"ver",line);
			// Uses a strict comparison, so on equal point counts the earlier angle is kept.
			if ((best == null) || (candidate.getPointCount() > best.getPointCount())) {
				best = candidate;
				bestAngle = a;
			}
		}
		// Fine sweep of ±2.5 degrees in 0.25-degree steps around the best coarse angle.
		for (int i = -10; i <= 10; i++) {
			double a = bestAngle + 0.017453292519943295 * (0.25 * i);
			OLine3D line = new OLine3D(center, center.move(Math.cos(a), Math.sin(a), 0), false);
			binner.clear();
			for (int j = 0; j < points.size(); j++)
				binner.add(line.getProjection(points.get(j)));
			PlaneScore2 candidate = binner.findBestScore(0.05,"ver",line);
			if ((best == null) || (candidate.getPointCount() > best.getPointCount())) {
				best = candidate;
				bestAngle = a;
			}
		}
		return best;
	}
	
	private void extractPointsInPlane(PlaneScore2 best) {
		OPlane3D plane = best.getPlane();
		best.setPoints(new ArrayList<OPoint3D>());
		double extent2 = Numbers.square(best.getExtent() / 2);
		OPoint3D po = OPoint3D.create();
		OPoint3D pp = OPoint3D.create();
		// Iterates backwards so that remove(i) does not shift the indices still to be visited.
		for (int i = points.size()-1; i >= 0; i--) {
			OPoint3D pt = points.get(i);
			plane.getProjectionTo(pt, po);
			// Projects onto the plane's 2D coordinates and back to get the foot point on the
			// plane.
			plane.getPlanePointTo(po.getX(), po.getY(), 0, pp);
			double dist2 = pt.getSquaredDistance(pp);
			// Squared distances are compared to avoid a square root. An extent of 0.05 gives a
			// limit of 0.025² = 0.000625.
			if (dist2 <= extent2) {
				// Removing claimed points lets the next detectPlanes round find a different plane.
				points.remove(i);
				best.addPoint(pt);
			}
		}
		if (best.getPointCount() != 0) {
			best.updateValue();
		}
	}

	private void detectPlanes(int maxPlanes) {
		planeScores.clear();
		// Finds at most three planes. It stops early when fewer than 10 points remain or the best
		// plane holds fewer than 10 points.
		for (int out = 0; out < 3; out++) {
			if (points.size() < 10) return;
			// Projecting onto a vertical axis finds horizontal layers, scored as "hor".
			// findBestPlaneScore scores "ver" planes. The vertical candidate replaces the
			// horizontal one only when it has strictly more points.
			OLine3D line = new OLine3D(center, center.add(OPoint3D.UNIT_Z), false);
			Binner2 binner = new Binner2(0.01);
			for (int i = 0; i < points.size(); i++) binner.add(line.getProjection(points.get(i)));
			PlaneScore2 best = binner.findBestScore(0.05,"hor",line);
			PlaneScore2 candidate = findBestPlaneScore();
			if (candidate != null) {
				if ((best == null) || (candidate.getPointCount() > best.getPointCount())) best = candidate;
			}
			if (best == null) return;
			if (best.getPointCount() < 10) return;
			extractPointsInPlane(best);
			planeScores.add(best);
		}
	}
	
	private static SPart createPlanePart(PlaneScore2 ps, AxisBounds2 ab) {
		OPoint3D start0, start1;
		start0 = ab.getLine().getPoint(ab.getMin());
		start1 = ab.getLine().getPoint(ab.getMax());
		// side is the unit direction that lies in the plane and is perpendicular to the edge.
		OPoint3D side = ab.getLine().getDirection().crossProduct(ps.getPlane().getNormal()).setLength(1);
		OLine3D l0, l1;
		l0 = new OLine3D(start0, start0.add(side), false);
		l1 = new OLine3D(start1, start1.add(side), false);
		AxisBounds2 ab2 = new AxisBounds2(l0);
		ab2.addPoints(ps.getPoints());
		double min = ab2.getMin();
		double max = ab2.getMax();
		// Uses the signed offset with the larger magnitude, so the quad reaches the farthest point
		// on that side. For min=-2 and max=0.3, res=-2.
		double res = Math.abs(max) > Math.abs(min) ? max : min;
		// The corners run start0, start0+res·side, start1+res·side, start1, so they go around the
		// quad in order.
		OPoint3D p00 = l0.getPoint(0);
		OPoint3D p01 = l0.getPoint(res);
		OPoint3D p10 = l1.getPoint(res);
		OPoint3D p11 = l1.getPoint(0);
		return SPart.fromCoordinates(new Coordinate[]{p00.getCoordinate(), p01.getCoordinate(), p10.getCoordinate(), p11.getCoordinate()}, true);
	}
	
	private static SPart createPartFromPoints(OPlane3D plane, ArrayList<OPoint3D> points, AxisBounds2 ab) {
		OPoint3D start0, start1;
		start0 = ab.getLine().getPoint(ab.getMin());
		start1 = ab.getLine().getPoint(ab.getMax());
		OPoint3D side = ab.getLine().getDirection().crossProduct(plane.getNormal()).setLength(1);
		OLine3D l0, l1;
		l0 = new OLine3D(start0, start0.add(side), false);
		l1 = new OLine3D(start1, start1.add(side), false);
		AxisBounds2 ab2 = new AxisBounds2(l0);
		ab2.addPoints(points);
		double min = ab2.getMin();
		double max = ab2.getMax();
		double res = Math.abs(max) > Math.abs(min) ? max : min;
		OPoint3D p00 = l0.getPoint(0);
		OPoint3D p01 = l0.getPoint(res);
		OPoint3D p10 = l1.getPoint(res);
		OPoint3D p11 = l1.getPoint(0);
		return SPart.fromCoordinates(new Coordinate[]{p00.getCoordinate(), p01.getCoordinate(), p10.getCoordinate(), p11.getCoordinate()}, true);
	}
	/**
	 * Builds a two-part path along an edge from one detected plane and a second plane
	 * derived from the given coordinates.
	 * @param coords The point list so we can identify which face
	 * @param distanceThreshold the distance threshold to separate the coordinates on the selected plane from the others
	 * @param planePairs the face pairs of the path, or {@code null}
	 * @return the path, or {@code null} if none could be built
	 */
	private SPath findEdgePath(List<Coord3dDouble> coords,double distanceThreshold, List<OPlane3D[]> planePairs) {
		PlaneScore2 planeScore1 = null, planeScore2 = null;
		PlaneScore2 selectedPlaneScore = null;
		
		// Three planes found: look for an intersecting pair
		if(planeScores.size() == 3){
			OLine3D intersectLine;
			intersectLine = planeScores.get(0).getPlane().getPlaneIntersection(planeScores.get(1).getPlane());
			if(intersectLine != null){
				planeScore1 = planeScores.get(0);
				planeScore2 = planeScores.get(1);
			}
			
			intersectLine = planeScores.get(0).getPlane().getPlaneIntersection(planeScores.get(2).getPlane());
			if(intersectLine != null){
				planeScore1 = planeScores.get(0);
				planeScore2 = planeScores.get(2);
			}
			
			intersectLine = planeScores.get(1).getPlane().getPlaneIntersection(planeScores.get(2).getPlane());
			if(intersectLine != null){
				planeScore1 = planeScores.get(1);
				planeScore2 = planeScores.get(2);
			}
		}	
		else if(planeScores.size() == 2){
			OLine3D intersectLine;
			intersectLine = planeScores.get(0).getPlane().getPlaneIntersection(planeScores.get(1).getPlane());
			if(intersectLine != null){
				planeScore1 = planeScores.get(0);
				planeScore2 = planeScores.get(1);
			}
		}
		else if(planeScores.size() == 0 ){
			return null;
		}
		//No intersecting pair of planes found
		if(planeScore1 == null && planeScore2 == null){
				
			if(planePairs == null){
				//The path does not have faces, select the plane with more points
				
				for(int i = 0; i < planeScores.size(); i++){
					if(selectedPlaneScore == null){
						selectedPlaneScore = planeScores.get(i);
					}
					
					if(planeScores.get(i).getPointCount() > selectedPlaneScore.getPointCount()){
						selectedPlaneScore = planeScores.get(i);
					}
				}
			}
			else if(planePairs != null){
				//The path has faces, select a plane by its distance to them
				
				Double distanceMin[] = new Double[planeScores.size()];
				for(int i = 0; i < planeScores.size(); i++){
					//For each planeScore
					final OPlane3D ps = planeScores.get(i).getPlane();
					
					distanceMin[i] = null;
					//Find the minimum distance of this plane to the matching faces
					if(hasUniformZSpacing(ps)){
						//For each planePair
						for(int j = 0; j < planePairs.size(); j++){
							
							Double distance = null;
							
							if(hasUniformZSpacing(planePairs.get(j)[0])){
								//This facePair's first face is a parallel candidate
								distance = planePairs.get(j)[0].getDistance(ps.getPoint0()) + planePairs.get(j)[0].getDistance(ps.getPoint1())+planePairs.get(j)[0].getDistance(ps.getPoint2());
								
							}
							else if(hasUniformZSpacing(planePairs.get(j)[1])){
								//This facePair's second face is a parallel candidate
								distance = planePairs.get(j)[1].getDistance(ps.getPoint0()) + planePairs.get(j)[1].getDistance(ps.getPoint1())+planePairs.get(j)[1].getDistance(ps.getPoint2());
							}
							
							if(distance != null){
								if(distanceMin[i] == null || distance < distanceMin[i])
									distanceMin[i] = distance;
							}
						}
					}
					else{
						//The plane is inclined and could be a vertical plane
						
						//For each planePair
						for(int j = 0; j < planePairs.size(); j++){
							
							Double distance = null;
							
							if(hasNonUniformZSpacing(planePairs.get(j)[0])){
								//This facePair's first face is a vertical candidate
								distance = planePairs.get(j)[0].getDistance(ps.getPoint0()) + planePairs.get(j)[0].getDistance(ps.getPoint1())+planePairs.get(j)[0].getDistance(ps.getPoint2());
								
							}
							else if(hasNonUniformZSpacing(planePairs.get(j)[1])){
								//This facePair's second face is a vertical candidate
								distance = planePairs.get(j)[1].getDistance(ps.getPoint0()) + planePairs.get(j)[1].getDistance(ps.getPoint1())+planePairs.get(j)[1].getDistance(ps.getPoint2());
							}
							
							if(distance != null){
								if(distanceMin[i] == null || distance < distanceMin[i])
									distanceMin[i] = distance;
							}
						}
					}
				}
				
				// Planes without a matching face keep a null entry and are skipped in this
				// comparison, because null entries cannot be unboxed.
				int selIndex = 0;
				//Select the plane with the largest of these minimum distances
				for(int i = 0; i < distanceMin.length; i++){
					if(distanceMin[i] != null && (distanceMin[selIndex] == null || distanceMin[i] > distanceMin[selIndex])) selIndex = i;
				}

				selectedPlaneScore = planeScores.get(selIndex);

			}
				
				
			// be holds the coordinates within distanceThreshold of the selected plane, and ae
			// holds the rest.
			List<Coord3dDouble> be = new ArrayList<Coord3dDouble>();
			List<Coord3dDouble> ae = new ArrayList<Coord3dDouble>();
				
			for(Coord3dDouble coord : coords){
				if(selectedPlaneScore.getPlane().getDistance(OPoint3D.fromCoordinate(coord, true)) > distanceThreshold)
					ae.add(coord);
				else
					be.add(coord);
			}
				
			if(selectedPlaneScore.getType().equals("hor")){
				//Vertical plane needs to be added as the ridge plane, 3rd plane
				List<Coord3dDouble> validOnes = new ArrayList<Coord3dDouble>();
					
				for(Coord3dDouble vc : ae){
					// Keeps the off-plane coordinates that lie close to the on-plane ones, meaning
					// the points along the boundary.
					if(Utils.getDistance(vc, be) < distanceThreshold){
						validOnes.add(vc);
					}
				}
					
				// At least two points are needed to span a vertical plane through the end points.
				if(validOnes.size() >= 2){
					OPlane3D modelPlane;
					OLine3D intersectLine;
					//Create the Vertical plane from user selected points
					Coord3dDouble[] ends = Points3D.getEndsLineCoordinates(validOnes);
					modelPlane = OPlane3D.createVertical(
							OPoint3D.fromCoordinate(ends[0], true), 
							OPoint3D.fromCoordinate(ends[1], true)
						);
						
					intersectLine = modelPlane.getPlaneIntersection(selectedPlaneScore.getPlane());
						
					if(intersectLine != null){
						AxisBounds2 ab = new AxisBounds2(intersectLine);
						ab.addPoints(selectedPlaneScore.getPoints());
						ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
						for(Coord3dDouble coord : validOnes) points.add(OPoint3D.fromCoordinate(coord, true));
						ab.addPoints(points);
							
						SPart part = createPlanePart(selectedPlaneScore, ab);
						SPart newPart = createPartFromPoints(modelPlane, points, ab);
						
						SPath modelPath = SPath.fromParts(new SPart[]{
								part,
								newPart
							});
							
						return modelPath;
					}
						
				}
			}
			else{
				//Horizontal plane needs to be added as the ridge plane, 3rd plane		
					
				int countUniform = 0, countNonUniform = 0;
				if(planePairs != null){
					for(OPlane3D[] pair : planePairs){

						if(hasUniformZSpacing(pair[0]) || hasUniformZSpacing(pair[1])){
							countUniform++;

						}
						else{
							countNonUniform++;
						}

					}
				}
				SPath modelPath1 = null, modelPath2 = null;
				
				//Check whether a horizontal or a vertical plane should follow the edge
				
				//If there are at least as many uniform surfaces, try a horizontal plane
				if(countUniform >= countNonUniform){

					List<Coord3dDouble> validOnes = new ArrayList<Coord3dDouble>();

					for(Coord3dDouble vc : ae){
						if(minZDistance(vc, be) < distanceThreshold){
							validOnes.add(vc);
						}
					}

					if(validOnes.size() < 2) return null;

					OPlane3D modelPlane;
					OLine3D intersectLine;
					//Create the horizontal plane at the average of the selected points
					modelPlane = OPlane3D.createHorizontal(
							OPoint3D.fromCoordinate( Utils.getAverage(validOnes), true )
						);

					intersectLine = modelPlane.getPlaneIntersection(selectedPlaneScore.getPlane());

					if(intersectLine != null){
						AxisBounds2 ab = new AxisBounds2(intersectLine);
						ab.addPoints(selectedPlaneScore.getPoints());
						ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
						for(Coord3dDouble coord : validOnes) points.add(OPoint3D.fromCoordinate(coord, true));
						ab.addPoints(points);

						SPart part = createPlanePart(selectedPlaneScore, ab);
						SPart newPart = createPartFromPoints(modelPlane, points, ab);

						SPart[] pathParts = {
								part,
								newPart
						};

						if(countNonUniform == countUniform)
							modelPath1 = SPath.fromParts(pathParts);
						else
							return SPath.fromParts(pathParts);

					}



				}
				if(countNonUniform >= countUniform){

					List<Coord3dDouble> validOnes = new ArrayList<Coord3dDouble>();

					for(Coord3dDouble vc : ae){
						if(Utils.getDistance(vc, be) < distanceThreshold){
							validOnes.add(vc);
						}
					}

					if(validOnes.size() < 2) return null;

					OPlane3D modelPlane;
					OLine3D intersectLine;
					//Create the Vertical plane from user selected points
					Coord3dDouble[] ends = Points3D.getEndsLineCoordinates(validOnes);
					modelPlane = OPlane3D.createVertical(
							OPoint3D.fromCoordinate(ends[0], true), 
							OPoint3D.fromCoordinate(ends[1], true)
						);

					intersectLine = modelPlane.getPlaneIntersection(selectedPlaneScore.getPlane());

					if(intersectLine != null){
						AxisBounds2 ab = new AxisBounds2(intersectLine);
						ab.addPoints(selectedPlaneScore.getPoints());
						ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
						for(Coord3dDouble coord : validOnes) points.add(OPoint3D.fromCoordinate(coord, true));
						ab.addPoints(points);

						SPart part = createPlanePart(selectedPlaneScore, ab);
						SPart newPart = createPartFromPoints(modelPlane, points, ab);

						SPart[] pathParts = {
								part,
								newPart
						};

						if(countNonUniform == countUniform)
							modelPath2 = SPath.fromParts(pathParts);
						else
							return SPath.fromParts(pathParts);

					}

				}
				
				if(countNonUniform == countUniform){
					// On a tie, the path with more coordinates wins. When only one path was built,
					// that path is returned. Equal counts return null.
					if(modelPath1 == null) return modelPath2;
					if(modelPath2 == null) return modelPath1;
					if(modelPath1.getCoordinateCount() > modelPath2.getCoordinateCount())
						return modelPath1;
					if(modelPath2.getCoordinateCount() > modelPath1.getCoordinateCount()) return modelPath2;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The minimum absolute Z difference between a source point and a list of points
	 * @param source The source point
	 * @param list The list of coordinates to find the distance to
	 * @return The distance
	 */
	private static double minZDistance(Coord3dDouble source, List<Coord3dDouble> list){
		// The list must not be empty, because a null minimum cannot be unboxed into the double
		// return value.
		Double min = null;

		for(Coord3dDouble l : list){
			if(min == null || Math.abs(l.getZ()-source.getZ()) < min) min = Math.abs(l.getZ() - source.getZ());
		}

		return min;
	}
	
	public final SPath forceFindEdgeUltimate(List<OPlane3D[]> planePairs, List<Coord3dDouble> coords, double distanceThreshold, boolean useFindEdge) {
		SPath sPath = null;
		// Plane detection runs only when nothing has been detected yet and points remain.
		if(points.size() > 0 && planeScores.size() == 0)detectPlanes(3);
		
		//Use findEdgePath when no more planes were found than there are face pairs
		if(planeScores.size() <= planePairs.size()){
			if(useFindEdge)
				sPath = findEdgePath(coords, 0.02, planePairs);
		}
		else if(planePairs != null && planePairs.size() != 0){
			PlaneScore2 selectedPlane = null;
			
			find:for(int i = 0; i < planeScores.size(); i++){
				for(int j = 0; j < planePairs.size(); j++){
					//A plane parallel to the first face of the pair, but not on it
					if(planeScores.get(i).getPlane().getNormal().crossProduct(planePairs.get(j)[0].getNormal()).getLength() == 0){
						double dis = (	planeScores.get(i).getPlane().getDistance(planePairs.get(j)[0].getPoint0()) + 
										planeScores.get(i).getPlane().getDistance(planePairs.get(j)[0].getPoint0()) + 
										planeScores.get(i).getPlane().getDistance(planePairs.get(j)[0].getPoint0())) / 3;
						
						// A nonzero distance excludes a plane that lies on the face itself.
						if(dis != 0){
							selectedPlane = planeScores.get(i);
							break find;
						}
					}

				}
			}
			
			if(selectedPlane == null) return null;
			List<Coord3dDouble> be = new ArrayList<Coord3dDouble>();
			List<Coord3dDouble> ae = new ArrayList<Coord3dDouble>();
				
			for(Coord3dDouble coord : coords){
				if(selectedPlane.getPlane().getDistance(OPoint3D.fromCoordinate(coord, true)) > distanceThreshold)
					ae.add(coord);
				else
					be.add(coord);
			}
			
			// Both sides of the split must be non-empty to find boundary points.
			if(ae.isEmpty() || be.isEmpty()) return null;
			
			if(selectedPlane.getType().equals("hor")){
				//Vertical plane needs to be added as the ridge plane, 3rd plane
				List<Coord3dDouble> validOnes = new ArrayList<Coord3dDouble>();
					
				for(Coord3dDouble vc : ae){
					if(Utils.getDistance(vc, be) < distanceThreshold){
						validOnes.add(vc);
					}
				}

				if(validOnes.size() >= 2){
					OPlane3D modelPlane;
					OLine3D intersectLine;
					//Create the Vertical plane from user selected points
					Coord3dDouble[] ends = Points3D.getEndsLineCoordinates(validOnes);
					modelPlane = OPlane3D.createVertical(
							OPoint3D.fromCoordinate(ends[0], true), 
							OPoint3D.fromCoordinate(ends[1], true)
						);
					
					intersectLine = modelPlane.getPlaneIntersection(selectedPlane.getPlane());
						
					if(intersectLine != null){
						AxisBounds2 ab = new AxisBounds2(intersectLine);
						ab.addPoints(selectedPlane.getPoints());
						ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
						for(Coord3dDouble coord : validOnes) points.add(OPoint3D.fromCoordinate(coord, true));
						ab.addPoints(points);
							
						SPart part = createPlanePart(selectedPlane, ab);
						SPart newPart = createPartFromPoints(modelPlane, points, ab);
						
						SPart[] pathParts = {part, newPart};
						
						sPath = SPath.fromParts(pathParts);
						
						return sPath;
					}
						
				}
			}else{
				return null;
			}
		
		}else{
			return null;
		}
		

		return sPath;
	}
	
	/**
	 * Checks if an OPlane has uniform spacing between the three defined points.
	 * @param plane The input plane to check the spacing of the three points.
	 * @return {@code true} if the z values are uniformly spaced; {@code false} otherwise.
	 */
	private static boolean hasUniformZSpacing(OPlane3D plane){
		
		// Compares the z steps exactly. For example, z values 0, 1, 2 give 1 == 1, and three equal
		// z values give 0 == 0; both count as uniform.
		if(Math.abs(plane.getPoint0().getZ() - plane.getPoint1().getZ()) == Math.abs(plane.getPoint1().getZ() - plane.getPoint2().getZ()))
			return true;
		else
			return false;
	}
	
	/**
	 * Checks if an OPlane has non-uniform spacing between the three defined points.
	 * @param plane The input plane to check the spacing of the three points.
	 * @return {@code true} if the z values are not uniformly spaced; {@code false} otherwise.
	 */
	private static boolean hasNonUniformZSpacing(OPlane3D plane){
		
		// Always returns the exact negation of hasUniformZSpacing.
		if(Math.abs(plane.getPoint0().getZ() - plane.getPoint1().getZ()) == Math.abs(plane.getPoint1().getZ() - plane.getPoint2().getZ()))
			return false;
		else
			return true;
	}
	
	
	
	
	/**
	 * Builds a model path from the detected planes: a floor with two bounding planes,
	 * a floor with one bounding plane, or two bounding planes. Falls back to
	 * {@link #findEdgePath} when {@code withEdge} is set and none of these could be built.
	 * @param percentage the minimum number of coordinates required
	 * @param withEdge whether to fall back to the edge search
	 * @param coords the coordinates used by the edge search
	 * @param distanceThreshold the distance threshold used by the edge search
	 * @return the model path, or {@code null}
	 */
	public final SPath getModel(int percentage, boolean withEdge,List<Coord3dDouble> coords, double distanceThreshold) {
		// percentage is compared against the coordinate count directly, so it acts as a minimum
		// number of coordinates, not a fraction.
		if(coords.size() < percentage) return null;
		PlaneScore2 floorPlaneScore = null, boundPlaneScore1 = null, boundPlaneScore2 = null;
		
		CursorPlaneFinder planeFinder = this;
		
		model1:{
			// detectPlanes clears planeScores and removes the points it assigns from the shared
			// list, so a second call works on whatever points earlier calls left over.
			detectPlanes(3);
			
			for(int i = 0; i < planeFinder.planeScores.size(); i++){
				if(planeFinder.planeScores.get(i).getType().equals("hor") && floorPlaneScore == null) floorPlaneScore = planeFinder.planeScores.get(i);
				
				if(planeFinder.planeScores.get(i).getType().equals("ver")){
					if(boundPlaneScore1 == null) boundPlaneScore1 = planeFinder.planeScores.get(i);
					else if(boundPlaneScore2 == null) boundPlaneScore2 = planeFinder.planeScores.get(i);
				}
			}
			
			if(floorPlaneScore == null) break model1;
			
			if(boundPlaneScore1 == null) break model1;
			
			if(boundPlaneScore2 == null) break model1;
			
			// 57.29577951308232 is 180/π. The two bounding lines must meet at between 60 and 120
			// degrees. For example, 75 degrees gives |90 - 75| = 15, which passes.
			if (Math.abs(90 - 57.29577951308232*OPoint3D.getAngle(boundPlaneScore1.getLine().getDirection(),boundPlaneScore2.getLine().getDirection())) > 30) break model1;
			
			OLine3D intersect = boundPlaneScore1.getPlane().getPlaneIntersection(boundPlaneScore2.getPlane());
			
			if(intersect == null) break model1;
			
			// Orient the edge upward so that getMin is its lower end and getMax its upper end.
			if(intersect.getDirection().getZ() < 0){
				intersect = intersect.swapDirection();
			}
			
			AxisBounds2 ab = new AxisBounds2(intersect);
			
			ab.addPoints(boundPlaneScore1.getPoints());
			ab.addPoints(boundPlaneScore2.getPoints());
			
			// Because the edge points upward, getMax gives the upper z and getMin the lower z. The
			// average (min+max)/2 is the mid-height of the edge either way.
			double min = ab.getLine().getPoint(ab.getMax()).getZ();
			double max = ab.getLine().getPoint(ab.getMin()).getZ();
			
			double fp = floorPlaneScore.getPlane().getPoint0().getZ(); 
			// The floor must lie at or above the mid-height of the edge. Its height is read from
			// point0, which works because the floor is horizontal.
			if(fp < (min+max)/2) break model1;
			
			// Trim the top of the edge to the floor height so that both walls end at the floor.
			ab.setMax(ab.getLine().getPointAtZ(fp));
			SPart part0 = createPlanePart(boundPlaneScore1, ab);
			SPart part1 = createPlanePart(boundPlaneScore2, ab);
			// Index 2 of a plane part is the far corner at the edge's max end, and index 3 is the
			// edge point itself. So p10 is where the walls meet the floor, and p00 and p01 are the
			// far ends of the two walls.
			OPoint3D p00 = OPoint3D.fromCoordinate(part0.getCoordinate(2), false);
			OPoint3D p10 = OPoint3D.fromCoordinate(part0.getCoordinate(3), false);
			OPoint3D p01 = OPoint3D.fromCoordinate(part1.getCoordinate(2), false);
			// Completes the parallelogram. With p10=(0,0,3), p00=(2,0,3) and p01=(0,1,3), this
			// gives p11=(2,1,3).
			OPoint3D p11 = p01.subtract(p10).add(p00);
			SPart part2 = SPart.fromCoordinates(new Coordinate[]{p00.getCoordinate(), p10.getCoordinate(), p01.getCoordinate(), p11.getCoordinate()}, true);
			
			SPath sPath = SPath.fromParts(new SPart[]{
					part0,
					part1,
					part2
				});
			
			return sPath;
		}
		
		SPath floorBoundPath = null;
		model2:{
			floorPlaneScore = null;
			for(int i = 0; i < planeScores.size(); i++){
				if(planeFinder.planeScores.get(i).getType().equals("hor")){
					floorPlaneScore = planeFinder.planeScores.get(i);
					break;
				}
			}
			
			boundPlaneScore1 = null;
			for(int i = 0; i < planeScores.size(); i++){
				if(planeFinder.planeScores.get(i).getType().equals("ver")){
					boundPlaneScore1 = planeFinder.planeScores.get(i);
					break;
				}
			}
			
			if(floorPlaneScore == null) break model2;
			
			if(boundPlaneScore1 == null) break model2;
			
			OLine3D intersect = floorPlaneScore.getPlane().getPlaneIntersection(boundPlaneScore1.getPlane());
			
			if(intersect == null) break model2;
			
			AxisBounds2 ab = new AxisBounds2(intersect);
			
			ab.addPoints(floorPlaneScore.getPoints());
			ab.addPoints(boundPlaneScore1.getPoints());
			
			SPart part0 = createPlanePart(floorPlaneScore, ab);
			SPart part1 = createPlanePart(boundPlaneScore1, ab);
			
			floorBoundPath = SPath.fromParts(new SPart[]{
					part0,
					part1
				});
		}
		
		
		SPath boundsPath = null;
		bound:{
			boundPlaneScore1 = null;
			boundPlaneScore2 = null;
			for(int i = 0; i < planeScores.size(); i++){
				if(planeFinder.planeScores.get(i).getType().equals("ver")){
					if(boundPlaneScore1 == null) boundPlaneScore1 = planeFinder.planeScores.get(i);
					else if(boundPlaneScore2 == null) boundPlaneScore2 = planeFinder.planeScores.get(i);
				}
			}

			if(boundPlaneScore1 == null) break bound;

			if(boundPlaneScore2 == null) break bound;
			
			if (Math.abs(90 - 57.29577951308232*OPoint3D.getAngle(boundPlaneScore1.getLine().getDirection(),boundPlaneScore2.getLine().getDirection())) > 30) break bound;
			
			OLine3D intersect = boundPlaneScore1.getPlane().getPlaneIntersection(boundPlaneScore2.getPlane());
			
			if(intersect == null) break bound;
			
			AxisBounds2 ab = new AxisBounds2(intersect);
			
			ab.addPoints(boundPlaneScore1.getPoints());
			ab.addPoints(boundPlaneScore2.getPoints());
			
			SPart part0 = createPlanePart(boundPlaneScore1, ab);
			SPart part1 = createPlanePart(boundPlaneScore2, ab);
			
			boundsPath = SPath.fromParts(new SPart[]{
					part0,
					part1
				});
		}
		
		// When both the floor-plus-wall path and the two-wall path exist, the floor-plus-wall path
		// is preferred.
		if(floorBoundPath != null && boundsPath != null){
			return floorBoundPath;
		}
		
		// The edge search runs only when neither simpler model was built. If withEdge is false in
		// that case, the method falls through and returns null.
		if(floorBoundPath == null && boundsPath == null && withEdge){
			SPath res = findEdgePath(coords, distanceThreshold, null);
			
			if(res != null)
				return res;
		}
		else{
			if(floorBoundPath != null)
				return floorBoundPath;
			
			if(boundsPath != null)
				return boundsPath;
		}

		
		return null;
	}
	
}
