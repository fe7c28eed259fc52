/*
 * Detects several ridge lines in a 3D point cloud and checks that their spacing stays consistent.
 * createSegment fits planes to the points near a start position and wraps them in an RSegment, and
 * validateSegments drops segments whose spacing disagrees with their start points. The two
 * findDoubleRidge variants seed a MultipleRidge: one from picked points with an optional direction
 * line, the other from one picked point and a ridge template. extendRidge then keeps asking the
 * ridge for search points and builds the next DRSegment until a stop condition is met.
 * trimEndsDoubleRidge finally aligns the line ends of the first and last segments.
 */
package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class makes the detection of a double ridge.
 *
 */
public class Detector {
	/**
	 * Seeds a ridge from picked points. When pts holds more than _numberOfLines points, the first
	 * _numberOfLines are starts and points n-1 and n give a direction; each start is moved one
	 * direction vector forward before fitting. Otherwise every picked point is a start and no
	 * direction line is kept.
	 */
	protected static MultipleRidge findDoubleRidge(final Coord3dDouble[] pts,
			final Map<String, Object> params, final MultipleRidgeDetector ext) {

		String pointCloudSelection = ext.params._pointCloudSelection;

		List<Coord3dDouble> coordinates;
		// The limit_point_cloud_selection flag is written only when a point-cloud selection is
		// configured and params is non-null; either way the method returns null.
		if ((coordinates = Utils.getCoordinates(pts, ext)) == null
				|| coordinates.isEmpty()) {
			if (pointCloudSelection != null && params != null) {
				params.put("limit_point_cloud_selection",
						Boolean.TRUE);
			}
			return null;
		}

		OLine3D first;
		Coord3dDouble[] start;
		if ((first = createDirectionLine(pts, ext.params._numberOfLines)) == null) {

			start = pts.clone();
		} else {
			// createDirectionLine gives a line only if pts.length exceeds _numberOfLines, so
			// pts[i] below is in range. Example: with two lines and points A, B and C, the
			// direction runs from B to C and the starts are A and B, each moved by that vector.
			start = new Coord3dDouble[ext.params._numberOfLines];

			OPoint3D dir = first.getDirection();
			for (int i = 0; i < ext.params._numberOfLines; i++) {
				Coord3dDouble pt = pts[i];
				start[i] = new Coord3dDouble(pt.getX() + dir.getX(),
						pt.getY() + dir.getY(), pt.getZ() + dir.getZ());
			}
		}

		RSegment[] segments = new RSegment[start.length];
		for (int i = 0; i < start.length; i++) {
			segments[i] = createSegment(null, start[i], coordinates, ext);
		}

		// On failure the starts are retried half a direction vector farther along, i.e. 1.5
		// vectors past the picked points. Without a direction line there is nothing to shift, so
		// the search gives up.
		if (!validateSegments(start, segments)) {
			if (first == null) {
				Message.print(MultipleRidgeDetector.MODULE,
						"Could not identify fist segment.");
				return null;
			}

			OPoint3D dir = first.getDirection();
			Coord3dDouble p[] = start.clone();
			for (int i = 0; i < p.length; i++) {
				p[i] = new Coord3dDouble(p[i].getX() + 0.5 * dir.getX(), p[i]
						.getY()
						+ 0.5 * dir.getY(), p[i].getZ() + 0.5 * dir.getZ());
			}

			segments = new RSegment[start.length];
			for (int i = 0; i < start.length; i++) {
				segments[i] = createSegment(null, p[i], coordinates, ext);
			}

			if (!validateSegments(p, segments)) {
				Message.print(MultipleRidgeDetector.MODULE,
						"Could not identify fist segment.");
				return null;
			}
		}

		// start keeps the first-attempt positions even when the segments come from the retry.
		return MultipleRidge.create(start, segments, first,
				ext.params._linkToClosestRidge);
	}

	/**
	 * Finds one ridge line at pt and cuts a thin slice of points across it. The template then
	 * places the other line centres in that slice, and a segment is fitted at each centre.
	 */
	protected static MultipleRidge findDoubleRidge(final Coord3dDouble pt,
			final RidgeTemplate ridgeTemplate, final MultipleRidgeDetector ext) {

		if (pt == null) {
			Message.print(MultipleRidgeDetector.MODULE,
					"No user coordinate received.");
			return null;
		}

		// All later segment fitting in this method uses this set, gathered within the template
		// radius around pt.
		List<Coord3dDouble> coordinates = Utils.getCoordinates(pt,
				ridgeTemplate.getRadius(), ext);

		RSegment segment;
		if ((segment = createSegment(null, pt, coordinates, ext)) == null) {
			Message.print(MultipleRidgeDetector.MODULE,
					"Could not find ridge at the position given.");
			return null;
		}

		Message.print(MultipleRidgeDetector.MODULE,
				"Successfully found ridge at the given position.");

		// pos is pt projected onto the found line. proj2 runs horizontally from pos, perpendicular
		// to the line's XY projection. p1, p2 (one unit along proj2) and p3 (one unit up)
		// therefore span a vertical cross-section plane through pos.
		OPoint3D pos = segment.getLine().getProjectionPoint(
				OPoint3D.fromCoordinate(pt, true));

		OLine2D proj = OLine2D.fromPoints(segment.getLine().getPoint0()
				.to2D(), segment.getLine().getPoint1().to2D());
		OLine3D proj2 = OLine3D.fromPoints(pos, proj.getPerpendicular(
				pos.to2D()).getPoint1().to3D(pos.getZ()));

		OPoint3D p1 = pos;
		OPoint3D p2 = proj2.getPoint(LineUtils.convertToLineDistance(proj2, 1.0));
		OPoint3D p3 = new OPoint3D(pos.getX(), pos.getY(), pos.getZ() + 1.0, true);

		final OPlane3D plane = new OPlane3D(p1, p2, p3);

		OPlane3D normalizedPlane = PlaneUtils.normalizePlane(plane);

		List<Coord3dDouble> coords = new ArrayList<Coord3dDouble>();
		for (Coord3dDouble coor : coordinates) {
			// Keeps points whose plane distance is at most half of _firstSliceWidth; e.g. a width
			// of 0.4 keeps points up to 0.2 away.
			if (normalizedPlane.getDistance(OPoint3D.fromCoordinate(coor, true)) <= 0.5 * ext.params._firstSliceWidth) {
				coords.add(coor);
			}
		}

		List extractedPoints = PlaneUtils
				.convertToPlaneCoordinates(normalizedPlane, coords);

		// The template works in 2D plane coordinates. It starts from pos in the slice and returns
		// candidate centres, which are lifted back to 3D start points.
		Coord2dDouble[] possibleCenters = ridgeTemplate.repositionToPoints(
				PlaneUtils.convertToPlaneCoordinate(normalizedPlane,
						pos.getCoordinate()), extractedPoints, ext);

		Coord3dDouble[] startPoints = PlaneUtils
				.convertFromPlaneCoordinates(normalizedPlane, Utils.to3D(possibleCenters));
		RSegment[] segments = new RSegment[startPoints.length];

		for (int i = 0; i < startPoints.length; i++) {
			segments[i] = createSegment(null, startPoints[i], coordinates, ext);
		}
		// The return value is ignored. The call is made for its side effect of nulling segments
		// whose spacing disagrees with their start points.
		validateSegments(startPoints, segments);

		// Start points come from the surviving segments and the plane; no direction line is
		// attached.
		Coord3dDouble[] start = ridgeTemplate.createStartPoints(segments,
				normalizedPlane);

		return MultipleRidge.create(start, segments, null,
				ext.params._linkToClosestRidge);
	}

	private static boolean validateSegments(final Coord3dDouble[] pts,
			final RSegment[] segments) {

		for (int i = 0; i < pts.length; i++) {
			for (int j = 0; j < pts.length; j++) {
				if (i == j) {
					continue;
				}
				if (segments[i] == null || segments[j] == null) {
					continue;
				}

				double dist1 = Utils.getDistance(segments[i].getLine(),
						segments[j].getLine());
				double dist2 = CoordinateUtils.distance3D(pts[i], pts[j]);

				if (dist1 < dist2 * 0.5 || dist1 > dist2 * 1.5) {
					double d1 = segments[i].getLine().getDistance(
							OPoint3D.fromCoordinate(pts[i], true));
					double d2 = segments[j].getLine().getDistance(
							OPoint3D.fromCoordinate(pts[j], true));
					// Once a segment is nulled, later pairs that include it are skipped.
					if (d1 > d2) {
						segments[i] = null;
					} else if (d2 > d1) {
						segments[j] = null;
					}
				}
			}
		}

		// check ridge
		boolean foundRidge = false;
		for (final RSegment segment : segments) {
			if (segment != null && segment.isRidge()) {
				foundRidge = true;
				break;
			}
		}

		return foundRidge;
	}

	/**
	 * Needs numberOfLines + 1 points; with three lines, the line runs from pts[2] to pts[3]. A
	 * null or zero count means no direction.
	 */
	private static OLine3D createDirectionLine(final Coord3dDouble[] pts,
			final Integer numberOfLines) {
		if (numberOfLines == null || numberOfLines == 0) {
			return null;
		}

		if (pts.length < numberOfLines + 1) {
			return null;
		}

		return OLine3D.fromCoordinates(pts[numberOfLines - 1],
				pts[numberOfLines]);
	}

	/**
	 * Fits planes to the coordinates strictly inside _radiusSearch of point. Hover3D.forcePlanes
	 * is used instead, receiving the previous planes (null on first detection), when fitting fails
	 * or when given previous planes are rejected by comparePlanes. Returns null if no planes
	 * result, which callers treat as a missing line.
	 */
	private static RSegment createSegment(final OPlane3D[] planes,
			final Coord3dDouble point,
			final List<Coord3dDouble> coordinates,
			final MultipleRidgeDetector ext) {

		List<Coord3dDouble> filteredCoordinates = new ArrayList<Coord3dDouble>();
		for (final Coord3dDouble coord : coordinates) {
			if (CoordinateUtils.distance3D(coord, point) < ext.params._radiusSearch) {
				filteredCoordinates.add(coord);
			}
		}

		OPlane3D[] planes2 = Hover3D.getPlanes(filteredCoordinates,
				ext.params._minPointsPlane, ext.params._maxDistPoint2Plane);

		if (planes2 == null
				|| (planes != null && !Hover3D.comparePlanes(planes, planes2,
						ext.params._maxRelCrossProduct,
						ext.params._distanceBetweenIntersections))) {
			planes2 = Hover3D.forcePlanes(planes, point, ext);
		}

		return planes2 == null || planes2.length == 0 ? null : new RSegment(
				planes2);
	}

	/**
	 * Grows the ridge in up to two passes. Pass 0 runs with ok true, or with the result of
	 * checkDirection for a directed ridge. Pass 1 runs with ok false and only for an undirected
	 * ridge that is not closed. A pass ends after more than _maxMissingPoints consecutive missing
	 * or estimated segments, or on cancel, spacing change, repeated overlap or closure.
	 */
	protected static void extendRidge(final MultipleRidge ridge,
			final MultipleRidgeDetector ext) {

		Message.print(MultipleRidgeDetector.MODULE,
				"Extending the multiple ridge..");

		int mxMissingPoints = ext.params._maxMissingPoints;
		int countSegmentsOverlapsPrevious = 0;
		int missingPoints = 0;
		boolean ok = true;
		int class_index = 0;

		boolean hasDirection;
		if (hasDirection = ridge.hasDirection()) {
			ok = ridge.checkDirection();
		}

		for (; class_index <= 1
				&& !(class_index == 1 && ridge.isClosed())
				&& !(hasDirection && class_index == 1); class_index++) {
			// Both passes start from the first segment. ok is passed to getSearchPts, checkClosed
			// and addSegment, and it picks which line end the overlap test uses.
			DRSegment segment2 = ridge.getFirstSegment(0);

			if (class_index == 1) {
				ok = false;
			}

			int i = 0;
			missingPoints = 0;
			while (missingPoints <= mxMissingPoints) {
				// Cancellation and the length check run only every tenth iteration; i also counts
				// failed tries.
				if (i % 10 == 0 && ext.monitorStopOrCancel()) {
					Message.print(MultipleRidgeDetector.MODULE,
							"Detection stopped by user request.");
					break;
				}
				i++;

				Utils.print(true, "[extend]  .. w " + i);

				Coord3dDouble[] segmentPoints, lineSegment = segmentPoints = ridge.getSearchPts(0.0, ok,
						missingPoints);

				List<Coord3dDouble> ptsProfile = Utils.getCoordinates(segmentPoints, ext);

				if (i % 10 == 0 && !checkRidgeLength(ridge, ext.params._radiusSearch)) {
					Message.print(MultipleRidgeDetector.MODULE,
							"Detection stopped because feature length does not match its number of segments.");
					break;
				}

				RSegment[] segments = new RSegment[ridge.getNumLines()];
				// ll advances only for lines that are present and not static. lineSegment
				// therefore holds one point per active line, while segments keeps the full line
				// indexing with null in skipped slots.
				for (int l = 0, ll = 0; l < segments.length; l++) {
					if (segment2.getLine(l) == null
							|| segment2.getLine(l).isStaticLine()) {
						continue;
					}

					segments[l] = createSegment(segment2.getLine(l).getPlanes(),
							lineSegment[ll], ptsProfile, ext);
					ll++;
				}

				DRSegment dr = segment2.createNew(segments, ridge, ext);
				// segment2 is not advanced; the next search gets the larger missingPoints count.
				if (dr == null) {
					Utils.print(true, "[extend] break, segment == null");
					missingPoints++;
					continue;
				}

				// A segment with estimated lines is still processed but counts as missing; only a
				// fully found segment resets the counter.
				if (dr.hasEstimatedRidges()) {
					missingPoints++;
					Utils.print(true, "[extend] missing points " + missingPoints
							+ " - segment has estimated ridges");
				} else {
					missingPoints = 0;
				}

				dr.alignSegment();
				dr.setPOIs(ptsProfile);

				// verify distance between lines
				boolean distanceValid = true;
				// For each pair of active lines, the spacing must not change from the previous
				// segment by more than _maxDiffDistBetweenLines; e.g. going from 1.0 to 1.3 with a
				// limit of 0.2 stops the pass.
				double maxDiffDist = ext.params._maxDiffDistBetweenLines;
				for (int l = 0; l < dr.getLinesCount() && distanceValid; l++) {
					for (int m = 0; m < dr.getLinesCount(); m++) {
						if (l == m || dr.getLine(l) == null
								|| dr.getLine(l).isStaticLine()
								|| dr.getLine(m) == null
								|| dr.getLine(m).isStaticLine()) {
							continue;
						}

						double prevDist = Utils.getDistance(segment2.getLine(l)
								.getLine(), segment2.getLine(m).getLine());
						double newDist = Utils.getDistance(dr.getLine(l)
								.getLine(), dr.getLine(m).getLine());

						double diff = Math.abs(prevDist - newDist);
						if (diff > maxDiffDist) {
							distanceValid = false;
							break;
						}
					}
				}

				if (!distanceValid) {
					Message.print(
							MultipleRidgeDetector.MODULE,
							"Detection stopped because distance between lines changed.");
					break;
				}
				
				// check if current dr overlaps previous
				double alignExtendedLinesTolerance =  0.5;
				// The helper returns false on overlap. The third overlap in a row stops the pass,
				// and any non-overlapping segment resets the count.
				final boolean segmentOverlapsPrevious = dr != null && segment2 != null &&
						CheckSegmentOverlapsPrevious(segment2, dr, ok, alignExtendedLinesTolerance);
				if(!segmentOverlapsPrevious){
					Utils.print(true, " [extend] segment overlaps previous ");
					countSegmentsOverlapsPrevious++;
					if(countSegmentsOverlapsPrevious > 2){
						Message.print(MultipleRidgeDetector.MODULE,
								"Detection stopped because three segments overlap each other.");
						break;
					}
				}
				else {
					countSegmentsOverlapsPrevious = 0;
				}

				// A segment that closes the ridge stops the pass before it is added.
				if (ridge.checkClosed(dr, ok, ext.params._maxDistNewPoint2Ridge)) {
					Message.print(MultipleRidgeDetector.MODULE,
							"Stop detection: multiple ridge is closed.");
					break;
				}

				ridge.addSegment(dr, ok);
				segment2 = dr;
			}

			Utils.print(true, "[extend] segments size = " + ridge.countSegments());
		}

		Utils.print(true, " [extend] missing points = " + missingPoints);
	}

	/**
	 * Always returns true, so the length test in extendRidge never stops a pass.
	 */
	protected static boolean checkRidgeLength(final MultipleRidge ridge,
			final double radius) {

		return true;
	}

	/**
	 * Compares each non-static line with the same index in the previous segment, using the
	 * previous line's projection. With ok, the new start projecting below the tolerance (e.g. 0.3
	 * < 0.5) counts as overlap. Without ok, the new end projecting above it does. Either case
	 * returns false, and with no comparable lines the result is true.
	 */
	private static boolean CheckSegmentOverlapsPrevious(DRSegment previoussegment, DRSegment currentSegment, boolean ok, double alignExtendedLinesTolerance) {
		for(int i=0;i<currentSegment.getLinesCount();i++){
			if(currentSegment.getLine(i)!=null && previoussegment.getLine(i)!=null){
				if (!currentSegment.getLine(i).isStaticLine()) {
					OLine3D currentLine = currentSegment.getLine(i).getLine();
					OLine3D previousLine = previoussegment.getLine(i).getLine();
					if (ok) {
						if (previousLine.getProjection(currentLine.getPoint0()) < alignExtendedLinesTolerance) {
							return false;
						}
					} else {
						if (previousLine.getProjection(currentLine.getPoint1()) > alignExtendedLinesTolerance) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Evens out the ends of the first and last segments. A directed ridge first gets the first
	 * _numberOfLines of pts added as a start, so pts must hold that many points, and only its last
	 * segment is trimmed. In each end segment, the ridge line reaching farthest outward becomes
	 * the reference, and the other lines are cut or extended to its end.
	 */
	protected static void trimEndsDoubleRidge(final MultipleRidge ridge,
			final Coord3dDouble[] pts, final MultipleRidgeDetector ext) {

		if (ridge.hasDirection()) {
			Coord3dDouble[] sp = new Coord3dDouble[ext.params._numberOfLines];
			for (int i = 0; i < sp.length; i++) {
				sp[i] = pts[i];
			}

			ridge.addStart(sp);
		}

		Message.print(MultipleRidgeDetector.MODULE,
				"Triming ends of multiple ridge.");

		for (int clas = 0; clas <= 1; clas++) {
			if (ridge.hasDirection() && clas == 0) {
				continue;
			}

			DRSegment segment;
			if (clas == 0) {
				segment = ridge.getFirstSegment(0);
			} else {
				segment = ridge.getLastSegment(0);
			}

			int index = 0;
			OLine3D dir = null;
			for (int i = 0; i < segment.getLinesCount(); i++) {
				if (segment.getLine(i) == null
						|| !segment.getLine(i).isRidge()) {
					continue;
				}

				if (dir == null) {
					dir = segment.getLine(i).getLine();
					index = i;
					continue;
				}

				// d1 is how far line i reaches past the reference, measured by the reference's
				// projection. At the start, a start point projecting to -0.2 gives 0.2; at the
				// end, an end point projecting to 1.2 gives 0.2.
				double d1;
				if (clas == 0) {
					double d2 = dir.getProjection(segment.getLine(i)
							.getLinePoint(0.0));
					d1 = 0 - d2;
				} else {
					double d2 = dir
							.getProjection(segment.getLine(i).getLinePoint(1.0));
					d1 = d2 - 1;
				}

				// only a line reaching beyond the current one replaces it
				if (d1 <= 0) {
					continue;
				}

				dir = segment.getLine(i).getLine();
				index = i;
			}

			// A segment without any ridge line ends the whole method, so the other end is not
			// trimmed either.
			if (dir == null) {
				return;
			}

			for (int i = 0; i < segment.getLinesCount(); i++) {
				if (i == index) {
					continue;
				}

				// Missing lines are estimated from the ridge profile first, so they are aligned
				// too.
				if (segment.getLine(i) == null) {
					segment.estimateLine(i, ridge.getSegmentProfile());
				}

				if (segment.getLine(i).isRidge()) {
					OLine3D line = segment.getLine(i).getLine();

					// The new line starts (or ends) at the reference's start (or end) projected
					// onto this line. Any exception here is caught and ignored, and the loop goes
					// on.
					try {
						if (clas == 0) {
							segment.getLine(i).updateLine(
									new OLine3D(line.getProjectionPoint(dir
											.getPoint0()), line.getPoint1(),
											true));
						} else {
							segment.getLine(i).updateLine(
									new OLine3D(line.getPoint0(), line
											.getProjectionPoint(dir.getPoint1()),
											true));
						}
					} catch (Exception e) {
					}
				} else {
					// Non-ridge lines only move their POI, onto a line through the POI parallel to
					// the reference, at the projection of the reference's start or end.
					OPoint3D poi = OPoint3D.fromCoordinate(segment.getLine(i)
							.getPOI(), true);
					OLine3D line = Utils.getParallelLine(dir, poi);

					if (clas == 0) {
						segment.getLine(i).setPOI(
								line.getProjectionPoint(dir.getPoint0())
										.getCoordinate());
					} else {
						segment.getLine(i).setPOI(
								line.getProjectionPoint(dir.getPoint1())
										.getCoordinate());
					}
				}
			}
		}
	}

	/**
	 * Builds a ridge from the picked points without fitting planes. Each of the first
	 * _numberOfLines points starts a line one direction vector long, and all lines form one
	 * DRSegment. Returns null unless the count is set and pts holds more points than it.
	 */
	protected static MultipleRidge createDoubleRidgeFromDirection(
			final Coord3dDouble[] pts, final MultipleRidgeDetector ext) {

		OLine3D first = createDirectionLine(pts, ext.params._numberOfLines);
		if (first == null) {
			return null;
		}

		OPoint3D dir = first.getDirection();
		RSegment[] segments = new RSegment[ext.params._numberOfLines];
		for (int i = 0; i < segments.length; i++) {
			OPoint3D start = OPoint3D.fromCoordinate(pts[i], true);
			OLine3D line = new OLine3D(start, start.add(dir), true);

			segments[i] = new RSegment(line);
		}

		return new MultipleRidge(new DRSegment(segments), first);
	}
}
