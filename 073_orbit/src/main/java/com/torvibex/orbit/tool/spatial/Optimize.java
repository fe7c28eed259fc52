/*
 * Simplifies SPart and SPath geometry by dropping line segments that add nothing. These are
 * segments whose end repeats the next segment's end, and middle points of short, nearly straight
 * runs. optimizePartStrict copies the segments into a list and runs the duplicate pass and then
 * the colinear pass on it. It builds a new part only if either pass changed something; otherwise
 * it returns the same instance, which optimizePathStrict uses to decide whether a new path is
 * needed. The non-strict entry points use the wider angle threshold.
 */
package com.torvibex.orbit.tool.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentClose;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.core.spath.SegmentLine;

import java.util.ArrayList;

public final class Optimize {

	/**
	 * Non-strict threshold, in radians, on how far the middle point deviates.
	 * COLINEAR_ANGLE_STRICT is the smaller threshold used in strict mode.
	 */
	public static final double COLINEAR_ANGLE = Math.PI / 180.0;
	public static final double COLINEAR_ANGLE_STRICT = 0.0017453292519943296;
	
	
	/**
	 * Removes the first of two adjacent line-type segments when both end at the same coordinate.
	 * For a closing segment, its end is taken as the first coordinate of segment 0. After each
	 * removal the scan restarts until a full pass removes nothing, and the method reports whether
	 * anything was removed.
	 */
	private static boolean removeDuplicateSegments(ArrayList<Segment> segments) {

		boolean transformationDone = false;
		
		boolean removedSegment = true;
		
		while (removedSegment) {
			
			removedSegment = false;

			for (int i=1;i<segments.size();i++) {

				Segment s1 = segments.get(i - 1);
				Segment s2 = segments.get(i);

				// Segment type 2 is a line, type 7 a closing line
				if (s1.getType() == SegmentLine.TYPE &&
				(s2.getType() == SegmentLine.TYPE || s2.getType() == SegmentClose.TYPE) &&
				s1.getLastCoordinate().isEqual(s2.getType() == SegmentClose.TYPE ?
				segments.get(0).getFirstCoordinate() : s2.getLastCoordinate())) {

					// The later segment stays, so the path still reaches the shared end point.
					segments.remove(i - 1);
					
					removedSegment = true;
					transformationDone = true;
					
					break;
					
				}
				
			}
			
		}

		return transformationDone;
		
	}


	/**
	 * Examines each run of three segments where the second is a line and the third a line or
	 * close. It takes their end points p1, p2 and p3 and drops the middle segment when p2 lies
	 * almost on p1–p3. Like the duplicate pass, it restarts after every removal.
	 */
	private static boolean removeColinearSegments(SPart mainPart, ArrayList<Segment> segments, boolean strict) {

		// Only steps no longer than 1% of the part's length are merged; a part of length 200 gives
		// a threshold of 2. The value is taken once, from the unmodified copy, before any removal.
		double distTh = mainPart.calculateLength() * 0.01;
		
		boolean transformationDone = false;
		
		boolean removedSegment = true;
		
		while (removedSegment) {
			
			removedSegment = false;

			for (int i=2;i<segments.size();i++) {

				Segment s1 = segments.get(i - 2);
				Segment s2 = segments.get(i - 1);
				Segment s3 = segments.get(i);

				if (s2.getType() == SegmentLine.TYPE &&
				(s3.getType() == SegmentLine.TYPE || s3.getType() == SegmentClose.TYPE)) {

					Coordinate s1e = s1.getLastCoordinate();
					Coordinate s2e = s2.getLastCoordinate();
					Coordinate s3e = (s3.getType() == SegmentClose.TYPE ? segments.get(0).getFirstCoordinate() : s3.getLastCoordinate());

					if (CoordinateUtils.distance2D(s1e, s2e) > distTh ||
					CoordinateUtils.distance2D(s2e, s3e) > distTh)
					continue;

					OPoint2D p1 = OPoint2D.fromCoordinate(s1e, false);
					OPoint2D p2 = OPoint2D.fromCoordinate(s2e, false);
					OPoint2D p3 = OPoint2D.fromCoordinate(s3e, false);

					boolean colinear = false;

					// When the outer points coincide there is no line to test against, so the
					// middle point is kept.
					if (!p1.isEqual(p3)) {

						OLine2D line = new OLine2D(p1, p3, false);
						double projection = line.getProjection(p2);

						// The middle point must project inside the outer points' segment
						if (!(projection < 0.0 || projection > 1.0)) {

							OPoint2D projected = line.getPoint(projection);
							// This is the angle at p1 between p1–p3 and p1–p2. For example, p1
							// (0,0), p3 (2,0) and p2 (1,0.01) project at 0.5 to (1,0), giving
							// atan2(0.01, 1) ≈ 0.01. That is below COLINEAR_ANGLE (≈0.0175), so p2
							// is removed in non-strict mode but kept in strict mode.
							double angle = Math.abs(Math.atan2(projected.getDistance(p2), projected.getDistance(p1)));

							colinear = (strict ? angle < COLINEAR_ANGLE_STRICT : angle < COLINEAR_ANGLE);

						}

					}

					if (colinear) {

						segments.remove(i - 1);
						
						removedSegment = true;
						transformationDone = true;
						
						break;
						
					}
					
				}
				
			}
			
		}

		return transformationDone;
		
	}


	/**
	 * The input part is never modified, because the segments are copied before the passes work on
	 * them.
	 */
	public static SPart optimizePartStrict(SPart part, boolean strict) {

		boolean transformationDone = false;
		
		// Creates a working copy of the part
		
		SPart mainPart = part.copy(false);
		ArrayList<Segment> segments = new ArrayList<Segment>(part.getSegmentCount());
		
		SegmentIterator si = part.getSegmentIterator();
		
		while (si.hasNext()) {
			
			segments.add(si.next().copy());
			
		}

		// Removes duplicated segments
		
		if (removeDuplicateSegments(segments)) {
			transformationDone = true;
		}
		
		// Removes colinear segments
		
		if (removeColinearSegments(mainPart, segments, strict)) {
			transformationDone = true;
		}
		
		// Returns result
		
		if (!transformationDone) {
			
			// Returning the very same instance tells callers that compare by identity that nothing
			// changed.
			return part;
			
		} else {

			// The rebuilt part uses the input's coordinate model and keeps the surviving segments
			// in their order.
			SPart newPart = new SPart(part.getCoordinateModel());
			
			for (int i=0;i<segments.size();i++) {
				
				newPart.add(segments.get(i));
				
			}
			
			return newPart;
			
		}

	}

	
	public static SPart optimizePart(SPart part) {
		
		return optimizePartStrict(part, false);
		
	}
	

	/**
	 * Optimizes each part in turn. The path is rebuilt only when at least one part came back as a
	 * different instance; otherwise the input path itself is returned.
	 */
	public static SPath optimizePathStrict(SPath path, boolean strict) {

		boolean transformationDone = false;
		
		SPart[] parts = new SPart[path.getPartCount()];
		
		for (int i=0;i<parts.length;i++) {

			SPart part = path.getPart(i);
			
			SPart newPart = optimizePartStrict(part, strict);
			
			parts[i] = newPart;
			
			if (newPart != part) {
				transformationDone = true;
			}
			
		}

		if (!transformationDone) {
			
			return path;
			
		} else {

			SPath newPath = new SPath(path.getCoordinateModel());
			
			for (int i=0;i<parts.length;i++) {
				
				newPath.addPart(parts[i]);
				
			}
			
			return newPath;
			
		}

	}
	
	
	public static SPath optimizePath(SPath path) {
		
		return optimizePathStrict(path, false);
		
	}


	private Optimize() {
	}


}
