package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;

import java.util.ArrayList;
import java.util.List;

/**
 * Template polyline taken from the first line of a file. Its coordinates are fitted in 2D to
 * points and used to place missing ridge seeds.
 */
public class RidgeTemplate {

	private SpatialLine line;
	private double radius;
	private Coordinate[] coordinates;
	
	public RidgeTemplate(SpatialLine line) {
		this.line = line;
		coordinates = line.listCoordinates();
	}
	
	/**
	 * Largest 2D distance between any two template coordinates, e.g. 5 for (0,0),(3,4),(1,0). It
	 * is 0 with fewer than two coordinates, and the result is also stored in radius.
	 */
	protected double getRadius() {
		if(line == null)
			return 0;
		double distance = 0;
		for(int i=0; i<coordinates.length; i++) {
			for(int j=0; j<coordinates.length; j++) {
				//i != j because it doesn't make sense to compare a point with itself
				if(i != j) {
					double eucDist = CoordinateUtils.distance2D(coordinates[i], coordinates[j]);
					if(eucDist > distance) {
						distance = eucDist;
					}
				}
			}
		}
		radius = distance;
		return radius;
	}
	
	/**
	 * Three stages: anchor each vertex at origin, plain and mirrored; rotate around the best
	 * anchor; shift on a grid. Each stage replaces the best only on a strictly higher match.
	 */
	protected Coord2dDouble[] repositionToPoints(Coord3dDouble origin,
							  List<Coord3dDouble> points,
							  MultipleRidgeDetector md) {
		double rotation = Math.toRadians(2);
		//the template radius limit is given by the distance threshold for points on ridge planes
		double limit = md.params._maxDistPoint2Plane;
		int bestIndex = 0;
		Coord2dDouble[] bestTemplate = null;
		double bestMatch = 0;
		//first, we need to find the best match for each coordinate:
		//assume that each line of the template is going to touch the starting point
		for(int i=0; i<coordinates.length; i++) {
			//get vector from origin to template coordinate i
			Vector vector = new Vector(coordinates[i], origin);
			//move the template in 2 ways: first as it is,
			//and then flipped, to mirror the possibilities
			Coord2dDouble[] template1 = Utils.move(coordinates, vector);
			Coord2dDouble[] template2 = Utils.flip(template1, i);
			double match1 = getMatch(template1, points, limit);
			double match2 = getMatch(template2, points, limit);
			Utils.print(false, " [reposition] for " + i + " match 1) " + match1 + "  2) " + match2);
			// When match1 equals match2, neither placement is taken.
			if(match1 > match2 && match1 > bestMatch) {
				bestMatch = match1;
				bestTemplate = template1;
				bestIndex = i;
			}else if(match2 > match1 && match2 > bestMatch) {
				bestMatch = match2;
				bestTemplate = template2;
				bestIndex = i;
			}
		}
		if(bestTemplate == null)
			bestTemplate = Utils.move(coordinates, new Vector(coordinates[bestIndex], origin));
		Utils.print(false, " [reposition] best index = " + bestIndex);
		//rotate the template in steps of 2 degrees, in both directions
		double limit2 = limit * 0.5;
		//starting with the best template so far
		Coord2dDouble[] template2 = bestTemplate.clone();
		
		// Later stages use half the tolerance (limit2), so the best template is rescored with it
		// before any comparison.
		bestMatch = getMatch(bestTemplate, points, limit2);
		
		// Every rotation starts from the stage-one template, not the previous rotation. E.g.
		// _maxRotationTemplate 10 gives angles of ±2 to ±10 degrees, ten candidates.
		for(double d=rotation; d<=Math.toRadians(md.params._maxRotationTemplate); d+=rotation) {
			Coord2dDouble[] template1 = Utils.rotate(template2, bestIndex, d);
			Coord2dDouble[] template0 = Utils.rotate(template2, bestIndex, (-1) * d);
			double match1 = getMatch(template1, points, limit2);
			double match0 = getMatch(template0, points, limit2);
			
			if(match1 > match0 && match1 > bestMatch) {
				bestTemplate = template1;
				bestMatch = match1;
			}else if(match0 > match1 && match0 > bestMatch) {
				bestTemplate = template0;
				bestMatch = match0;
			}
		}
		
		//for the best template, move it around and get the match
		//move the template to 7 positions in X, and then 7 in Y
		template2 = bestTemplate.clone();
		// A 7 by 7 grid of offsets in steps of limit2, including no shift. E.g. limit 0.2 gives
		// shifts of up to ±0.3 on each axis.
		for(double x=-3; x<=3; x++) {
			for(double y=-3; y<=3; y++) {
				Vector v = new Vector(x * limit2, y * limit2);
				Coord2dDouble[] template3 = Utils.move(template2, v);
				double match3 = getMatch(template3, points, limit2);
				if(match3 > bestMatch) {
					bestTemplate = template3;
					bestMatch = match3;
					Utils.print(false, " >> new best match x " + x + " y " + y + " best match " + bestMatch);
				}	
			}
		}
		
		return bestTemplate;
	}
	
	/**
	 * Returns null for a missing path or a file with no lines, and read errors are printed and
	 * also give null. All lines are transformed, but only the first becomes the template.
	 */
	protected static RidgeTemplate getRidgeTemplate(String filePath, String targetCRS) {
		if(filePath == null || filePath.isEmpty())
			return null;
		//first we get the ridge template
		List<SpatialLine> rt = null;
		String inputCRS = null;
		try {
			rt = FileUtils.getLines(MultipleRidgeDetector.MODULE, filePath);
			inputCRS = DataSetCRS.getResourceCRS(filePath);
		}catch(Exception e) {
			e.printStackTrace();
		}
		if(rt == null || rt.isEmpty())
			return null;
		for(SpatialLine l : rt) {
			l.transformCRS(inputCRS, targetCRS);
		}
		RidgeTemplate template = new RidgeTemplate(rt.get(0));
		return template;		
	}
	
	/**
	 * seeds are indexed like the template coordinates. Present seeds must be ridge segments so
	 * getLine is non-null; where their line meets the plane is stored in plane coordinates.
	 */
	protected Coord3dDouble[] createStartPoints(RSegment[] seeds, OPlane3D plane3d) {
		Coord3dDouble[] startPoints = new Coord3dDouble[seeds.length];
		for(int i=0; i<seeds.length; i++) {
			if(seeds[i] != null) {
				Coord3dDouble intersection = plane3d.getLineIntersection(seeds[i].getLine()).getCoordinate();
				Coord3dDouble point2d = PlaneUtils.convertToPlaneCoordinate(plane3d, intersection);
				startPoints[i] = point2d;
			}
		}
		
		//then, we need to find the missing seed coordinates on the plane, using the template
		List<Integer> missing = new ArrayList<Integer>();
		
		for(int i=0; i<seeds.length; i++) {
			// A missing seed's position is the average of one estimate per present seed.
			if(seeds[i] == null) {
				//calculate that point based on other 2D points
				List<Coord3dDouble> points2d = new ArrayList<Coord3dDouble>();
				for(int j=0; j<seeds.length; j++) {
					if(seeds[j] != null) {
						//get both vectors
						OPoint3D vector = Utils.getVector((Coord3dDouble) coordinates[j], (Coord3dDouble) coordinates[i]);
						//the point is the point of the other seed, translated by the vector
						Utils.print(false, " >> vector = " + vector.toString());
						OPoint3D p = OPoint3D.fromCoordinate(coordinates[j], true);
						p = p.add(vector);
						Utils.print(false, " >> target = " + coordinates[i].toString());
						Utils.print(false, " >> final = " + p.toString());
						// Each estimate starts at seed j's plane position and adds the template
						// offset between coordinates j and i. The lines above only feed debug
						// output.
						p = OPoint3D.fromCoordinate(startPoints[j], true);
						p = p.add(vector);
						points2d.add(p.getCoordinate());
					}
				}
				startPoints[i] = Utils.getAverage(points2d);
			}
		}
		
		//return
		Coord3dDouble[] returnValue = PlaneUtils.convertFromPlaneCoordinates(plane3d, startPoints);
		
		return returnValue;
	}

	/**
	 * Score from 0 to 1. Each segment is cut into slices about limit long, and a slice counts when
	 * any point within limit of the segment projects into it. Per-segment hit ratios are then
	 * averaged, e.g. 7 of 10 and 9 of 10 slices hit gives 0.8.
	 */
	protected static double getMatch(Coord2dDouble[] template,
								   List<Coord3dDouble> points,
								   double limit) {
		if(template == null || template.length == 0)
			return 0;
		
		double value = 0;
		
		for(int j=0; j<template.length-1; j++) {
			int npoints = 0;
			int count = 0;
			OLine2D segment = OLine2D.fromCoordinates(template[j], template[j+1]);
			double parts = LineUtils.convertToLineDistance(segment, limit);
			for(double d=0; d<=1; d+=parts) {
				npoints++;
				for(Coord3dDouble coordinate : points) {
					OPoint2D p = OPoint2D.fromCoordinate(coordinate, true);
					//is the coord at d < distance < parts threshold?
					double dist = segment.getDistance(p);
					if(dist > limit)
						continue;
					double proj = segment.getProjection(p);
					if(proj >= d && proj <= d + parts) {
						count++;
						// One point is enough to mark a slice.
						break;
					}
				}
			}
			Utils.print(false, " _____ line " + j + " match = " + ((1.0 * count) / (1.0 * npoints)) + "   nsegs " + npoints); 
			value += (1.0 * count) / (1.0 * npoints);
		}
		
		Utils.print(false, " _____ final match = " + (value / (1.0 * (template.length - 1))));
		return (value / (1.0 * (template.length - 1)));
		
	}
	
}
