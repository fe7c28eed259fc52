package com.torvibex.app.ext.feature_detection.template3D;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains utility methods for transforming things (3D polylines, 
 * coordinate lists, etc.) and related tasks.
 */
public class RepositioningUtils {
	
	/**
	 * Returns a list of the coordinates from this list that are near the specified line
	 * with a margin made of 'maxDist'
	 * @param l
	 * @param maxDist
	 * @param coords
	 * @return
	 */
	protected static List<Coord3dDouble> getVicinity(OLine3D l, double maxDist, List<Coord3dDouble> coords) {
		//Get minimum bounds to reduce computation
		SpatialBounds b = SpatialBounds.fromCoordinateList(new Coordinate[] {l.getPoint0().getCoordinate(), l.getPoint1().getCoordinate()});
		// This is a box test, not a distance to the line, so points near the box corners may be
		// farther than maxDist.
		b.extendMargin(maxDist, true);
		//Check for points contained in it
		List<Coord3dDouble> found = new ArrayList<Coord3dDouble>();
		for (Coord3dDouble c : coords) {
			if(b.contains3D(c))
				found.add(c);
		}
		return found;
	}
	
	/**
	 * Returns the list of coordinates that are closest to the line with the specified index and lie
	 * within the bounds of that line extended by 'tolerances*toleranceFactor' 
	 * @param lines
	 * @param index
	 * @param tolerances
	 * @param toleranceFactor
	 * @param coords
	 * @return
	 */
	protected static List<Coord3dDouble> getCoordsLine(OLine3D[] lines, int index, double[] tolerances, double toleranceFactor, List<Coord3dDouble> coords) {
		//Get minimum bounds to reduce computation
		SpatialBounds b = SpatialBounds.fromCoordinateList(new Coordinate[] {lines[index].getPoint0().getCoordinate(), lines[index].getPoint1().getCoordinate()});
		// The box margin scales with this line's own tolerance.
		b.extendMargin(tolerances[index] * toleranceFactor, true);
		//Check for points contained in it
		List<Coord3dDouble> found = new ArrayList<Coord3dDouble>();
		List<Coord3dDouble> closest = new ArrayList<Coord3dDouble>(); //Only the closest points
		for (Coord3dDouble c : coords) {
			if(b.contains3D(c))
				found.add(c);
		}
		
		//Check if it is closest point
		for (Coord3dDouble c : found) {
			boolean isClosest = true;
			OPoint3D p = OPoint3D.fromCoordinate(c, true);
			double mydist = lines[index].getDistance(p);
			// A point is kept only if no other line is strictly closer. On a tie it stays with
			// this line.
			for (int i = 0; i < lines.length; i++) {
				if(i == index) 
					continue;
				double rel = lines[i].getProjection(p);
				// Other lines count only when the point projects within their segment (parameter 0
				// to 1), so points beyond their ends never exclude it.
				if(rel < 0D || rel > 1D) 
					continue;
				else {
					double otherdist = lines[i].getDistance(p);
					if(otherdist < mydist) {
						isClosest = false;
						break;
					}
				}
			}
			if(isClosest)
				closest.add(c);
		}
		
		//Return
		return closest;
	}
	
	/**
	 * Returns how many coordinates in the specified list are nearby each OLine3D of the array,
	 * fully containing each line at maximum 'distance' horizontal distance  from line
	 * @param l
	 * @param maxDist
	 * @param coords
	 * @return
	 */
	protected static int countClosePts(OLine3D[] l, double maxDist, List<Coord3dDouble> coords) {
		// The input list is copied, so the caller's list is not changed.
		List<Coord3dDouble> notDone = new ArrayList<Coord3dDouble>(coords);
		List<Coord3dDouble> done = new ArrayList<Coord3dDouble>();
		for (OLine3D oLine3D : l) {
			// The box uses the full maxDist, but a point is accepted only within half of it.
			List<Coord3dDouble> near = getVicinity(oLine3D, maxDist, notDone); //Get nearby
			List<Coord3dDouble> doneI = new ArrayList<Coord3dDouble>();
			//Check if contained in
			for (Coord3dDouble c : near) {
				//Close
				if(oLine3D.getDistance(OPoint3D.fromCoordinate(c, true)) <= maxDist * 0.5)
					doneI.add(c);
			}
			// Accepted points are removed so that later lines do not claim them again.
			notDone.removeAll(doneI);//Is contained in. Should not be searched for when checking other lines
			done.addAll(doneI);
		}
		return done.size();
	}
	
	/**
	 * Generates a translation of the specified lines of the specified length
	 * @param l
	 * @param vector
	 * @return
	 */
	protected static OLine3D[] move(OLine3D[] l, OPoint3D vector) {
		// For a zero vector the same array is returned, not a new one, so callers must not modify
		// the result.
		if(vector.getLength() == 0D)
			return l;
		OLine3D[] n_l = new OLine3D[l.length];
		for (int i = 0; i < n_l.length; i++) {
			n_l[i] = vector.getLength() == 0D ? l[i] : new OLine3D(l[i].getPoint0().add(vector), l[i].getPoint1().add(vector), true);
		}
		return n_l;
	}
	
	/**
	 * Geenrates a translation of the specified line of the specified length
	 * @param l2d
	 * @param vector
	 * @return
	 */
	protected static OLine2D move(OLine2D l2d, OPoint3D vector) {
		if(l2d == null)
			return null;
		// The Z of the vector is dropped for the 2D line.
		return new OLine2D(l2d.getPoint0().add(vector.to2D()), l2d.getPoint1().add(vector.to2D()), true);
	}
	
	/**
	 * Generates a translation of the specified points of the specified length
	 * @param pts
	 * @param vector
	 * @return
	 */
	protected static OPoint3D[] move(OPoint3D[] pts, OPoint3D vector) {
		// Null stays null, so a template without anchors keeps none after moving.
		if(pts == null)
			return null;
		OPoint3D[] n_pts = new OPoint3D[pts.length];
		for (int i = 0; i < n_pts.length; i++) {
			n_pts[i] = pts[i].add(vector);
		}
		return n_pts;
	}
	
	/**
	 * Generates a rotation of the specified lines by 'angle' around the direction
	 * of the specified OLine3D, with its first point as origin
	 * @param axis
	 * @param angle
	 * @param l
	 * @return
	 */
	protected static OLine3D[] rotate(OLine3D[] l, OLine3D axis, double angle) {
		// Angle 0 returns the input array itself.
		if(angle == 0D)
			return l;
		//Get origin
		OPoint3D origin = axis.getPoint0();
		// Points are shifted so the axis's first point is at the origin, rotated, then shifted
		// back; otherwise the rotation would pivot about the coordinate origin.
		OPoint3D invOrigin = new OPoint3D(-1D * origin.getX(), -1D * origin.getY(), -1D * origin.getZ(), true);
		//Create rotation matrix around axis
		OPoint3D d = axis.getDirection();
		Transform3D rotation = Transform3D.createAxisRotation(d, angle);
		
		//Move lines to center
		OLine3D[] movedLines = new OLine3D[l.length];
		for (int i = 0; i < l.length; i++) {
			OPoint3D point0 = l[i].getPoint0();
			OPoint3D point1 = l[i].getPoint1();
			point0 = point0.add(invOrigin).asMutable();
			point1 = point1.add(invOrigin).asMutable();
			//Apply rotation
			rotation.transform(point0, point0);
			rotation.transform(point1, point1);
			point0 = point0.add(origin);
			point1 = point1.add(origin);
			movedLines[i] = new OLine3D(point0, point1, true);
		}
		//Rotate
		return movedLines;
	}
	
	/**
	 * Generates a rotation of the specified points around the specified axis.
	 * @param pts
	 * @param axis
	 * @param angle
	 * @return
	 */
	protected static OPoint3D[] rotate(OPoint3D[] pts, OLine3D axis, double angle) {
		if(pts == null)
			return null;
		//Get origin
		OPoint3D origin = axis.getPoint0();
		OPoint3D invOrigin = new OPoint3D(-1D * origin.getX(), -1D * origin.getY(), -1D * origin.getZ(), true);
		//Create rotation matrix around axis
		OPoint3D d = axis.getDirection();
		Transform3D rotation = Transform3D.createAxisRotation(d, angle);
		
		//Move points to center
		OPoint3D[] movedPts = new OPoint3D[pts.length];
		for (int i = 0; i < pts.length; i++) {
			OPoint3D p = pts[i].add(invOrigin).asMutable();
			//Apply rotation
			rotation.transform(p, p);
			p = p.add(origin);
			movedPts[i] = p;
		}
		return movedPts;
	}
	
	/**
	 * Generates a rotation of the specified line around the specified axis.
	 * @param l2d
	 * @param axis
	 * @param angle
	 * @return
	 */
	protected static OLine2D rotate(OLine2D l2d, OLine3D axis, double angle) {
		if(l2d == null)
			return null;
		//Get origin
		OPoint3D origin = axis.getPoint0();
		// The line is lifted to Z 0 and only X and Y of the result are kept. With a non-vertical
		// axis the rotated points leave that plane, and only their projection remains.
		OPoint3D invOrigin = new OPoint3D(-1D * origin.getX(), -1D * origin.getY(), 0D, true);
		//Create rotation matrix around axis
		OPoint3D d = axis.getDirection();
		Transform3D rotation = Transform3D.createAxisRotation(d, angle);
		
		//Move line to center
		OPoint3D point0 = l2d.getPoint0().to3D(0D);
		OPoint3D point1 = l2d.getPoint1().to3D(0D);
		point0 = point0.add(invOrigin).asMutable();
		point1 = point1.add(invOrigin).asMutable();
		//Apply rotation
		rotation.transform(point0, point0);
		rotation.transform(point1, point1);
		point0 = point0.add(origin);
		point1 = point1.add(origin);
		return new OLine2D(point0.to2D(), point1.to2D(), true);
	}
	
	/**
	 * Returns the quality of the matchings of the specified line. Base value is
	 * 0 (no matchings) and highest is 1 (every gap has points within the tolerance)
	 * @param line
	 * @param distfactor
	 * @param offset
	 * @param polyline	
	 * @return
	 */
	protected static double matchSegments(OLine3D line, double distfactor, double offset, List<Coord3dDouble> polyline) {
		//Loop through the polyline
		int total = 0;
		int matched = 0;
		// offset is a fraction of the line and must be positive. It gives ceil(1/offset) samples;
		// for example, 0.25 gives 4 samples.
		for(double percentage0 = 0D; percentage0 < 1D; percentage0+=offset) {
			total++;
			//Get coordinates aroud the point of the line
			double percentage1 = percentage0+offset;
			List<Coord3dDouble> cs = Utils.getLineSegment(line, percentage0, percentage1, polyline);
			// Samples with no nearby coordinates still count in total and lower the score.
			if(cs.isEmpty()) //Check gap
				continue;
			//Check for points in the gap within the tolerance
			boolean contained = false;
			for (Coord3dDouble c : cs) {
				OPoint3D p = OPoint3D.fromCoordinate(c, true);
				//Check for points in range
				double dist = line.getDistance(p);
				if(dist <= distfactor) {
					contained = true;
					break;
				}
			}
			//Not nearby points -> no matching
			if(contained) {
				matched++;
			}
		}
		return 1D * matched / (1D * total);
	}
	
	/**
	 * Returns a binary evaluation of the matching of the 3D lines with the polyline.
	 * @param lines
	 * @param distfactor
	 * @param offset
	 * @param polyline
	 * @return
	 */
	protected static double matchSegments(OLine3D[] lines, double[] distfactor, double offset, List<Coord3dDouble> polyline) {
		//For each line
		int total = 0;
		int matched = 0;
		for (int i = 0; i < lines.length; i++) {
			OLine3D l = lines[i];
			// offset is a distance converted per line, so longer lines get more samples and weigh
			// more in the score.
			double line_step = LineUtils.convertToLineDistance(l, offset); //Convert 'offset' into a distance along the line
			//Loop through the polyline
			for(double percentage0 = 0D; percentage0 < 1D; percentage0+=line_step) {
				total++;
				//Get coordinates aroud the point of the line
				double percentage1 = percentage0+line_step;
				List<Coord3dDouble> cs = Utils.getLineSegment(l, percentage0, percentage1, polyline);
				if(cs.isEmpty()) //Check gap
					continue;
				//Check for points in the gap within the tolerance
				boolean contained = false;
				for (Coord3dDouble c : cs) {
					OPoint3D p = OPoint3D.fromCoordinate(c, true);
					//Check for points in range
					double dist = l.getDistance(p);
					// distfactor must be parallel to lines: each line uses its own tolerance.
					if(dist <= distfactor[i]) {
						contained = true;
						break;
					}
				}
				//Not nearby points -> no matching
				if(contained) {
					matched++;
				}
			}
		}
		// With no lines, total is 0 and the result is NaN, which never compares greater than a
		// best quality.
		return 1D * matched / (1D * total);
	}
	

}
