/*
 * Holds one placement of a template: its 3D lines with per-line tolerances, optional anchor points
 * and a 2D direction. reposition moves the lines toward the given coordinates in two passes,
 * rotation and then translation, keeping a candidate only when element 0 of Utils.getMatch
 * improves. It then calls calculateFinalMatch, which fills matchIN, matchOUT and coordinates.
 * Until that has run, the score getters return 0 and getCoordinates returns null. All tuning
 * values come from td.params.
 */
package com.torvibex.app.ext.feature_detection.template3D;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;
import java.util.List;

public class Projection {

	private String templateID;
	
	private OLine3D[] lines;
	/**
	 * One tolerance per entry of lines, with the same index; calculateFinalMatch halves it, while
	 * reposition doubles it for rotation scoring.
	 */
	private double[] lineTolerances;
	private OPoint3D[] anchorPoints;
	private OLine2D direction;
	
	/**
	 * Stays null until calculateFinalMatch runs; the getters map null to 0.
	 */
	private Double matchIN = null;
	private Double matchOUT = null;
	
	private List<Coord3dDouble> coordinates;

	/**
	 * Kept in radians, since the getters pass these values through Math.toDegrees.
	 */
	private Double offsetOrientation;
	private Double absoluteOrientation;
	
	public static String NA = "N/A";
	
	/**
	 * The arrays are stored as given, not copied. anchorPoints may be null, in which case
	 * getAnchors falls back to the lowest line endpoint.
	 */
	public Projection(OLine3D[] lines, double[] lineTolerances, OPoint3D[] anchorPoints, OLine2D direction, String templateID) {

		this.lines = lines;
		this.lineTolerances = lineTolerances;
		this.anchorPoints = anchorPoints;
		this.direction = direction;
		this.templateID = templateID;
	}
	
	protected double[] getMatch(final List<Coord3dDouble> coords, final TemplateDetector td) {

		return Utils.getMatch(lines, lineTolerances, coords, td);
	}
	
	/**
	 * Splits each line into pieces of about _lineUnit and scores each piece on two tests. The
	 * in-test passes if at least nMinUnit points lie within half the tolerance. The out-test
	 * passes if fewer than nMinUnit points lie in the band just beyond that. Points that pass the
	 * in-test are collected into coordinates.
	 */
	protected void calculateFinalMatch(final List<Coord3dDouble> coords, final TemplateDetector td) {
	
		double lineUnit = td.params._lineUnit;
		double vicinity = td.params._vicinity;
		int nMinUnit = td.params._nMinUnit;

		// I/O counters and matched coordinates
		int cst_in = 0;
		int cst_out = 0;
		int n = 0;
		List<Coord3dDouble> matchedCoords = new ArrayList<Coord3dDouble>();

		// for each line of the model
		for (int i=0; i<lines.length; i++) {
	
			OLine3D line = lines[i];
			// The tolerance is treated as a full width, so half of it is the allowed distance on
			// each side of the line.
			double t = lineTolerances[i] * 0.5;

			// Narrows the search to points within half the tolerance plus the vicinity band, so
			// pieces classify only nearby points.
			List<Coord3dDouble> vicinityCoords =
				RepositioningUtils.getVicinity(
					line,
					t + vicinity,
					coords);
	
			// delta is a step of the 0..1 line parameter; for example, delta 0.25 gives pieces
			// starting at t0 = 0, 0.25, 0.5 and 0.75.
			double delta = LineUtils.convertToLineDistance(line, lineUnit);
			for (double t0 = 0; t0 < 1; t0 += delta) {
	
				int n_in = 0, n_out = 0;
				n++;

				List<Coord3dDouble> lineSegment =
					Utils.getLineSegment(
						line,
						t0,
						t0 + delta,
						vicinityCoords);
	
				for (Coord3dDouble c : lineSegment) {
	
					double td2 = line.getDistance(OPoint3D.fromCoordinate(c, true));
					if (td2 <= t) {
						n_in++;
						matchedCoords.add(c);
					}
					else if (td2 <= t + vicinity) n_out++;
				}
	
				if (n_in >= nMinUnit) cst_in++;
				if (n_out < nMinUnit) cst_out++;
			}
		}

		// Example: 10 pieces, 7 with at least 3 inliers and 9 with fewer than 3 band points, give
		// matchIN 0.7 and matchOUT 0.9. With no lines, n stays 0 and both ratios become NaN.
		matchIN = 1.0*cst_in / (1.0*n);
		matchOUT = 1.0*cst_out / (1.0*n);

		coordinates = matchedCoords;
	}
	
	/**
	 * Rotates about the nearest line in front of the camera, then translates. A stop or cancel
	 * returns early and leaves the scores unset. The lines are also left unchanged unless the
	 * new position was already applied.
	 */
	protected void reposition(final List<Coord3dDouble> coords, final Coord3dDouble camera, final TemplateDetector td) {

		double stepAngle0 = td.params._stepAngle0;
		double stepAngle1 = td.params._stepAngle1;
		double stepLine = td.params._stepLine;
		int nMinUnit = td.params._nMinUnit;
		
		OLine3D lineTrans = null;
		double trans_distmin = 0;
	
		// look for the closest single line in front of the camera
		OPoint3D point = OPoint3D.fromCoordinate(camera, true);
		// Picks the line closest to the camera among those whose projection parameter for the
		// camera lies in [0,1]; if none qualifies, lineTrans stays null and is passed as null to
		// the rotations.
		for (int i=0; i < lines.length; i++) {
	
			// stop if needed
			if (td.monitorStopOrCancel()) return;
	
			// check if t not on line
			double t = lines[i].getProjection(point);
			if (t < 0 || t > 1) continue;
	
			if (lineTrans == null || lines[i].getDistance(point) < trans_distmin) {
	
				lineTrans = lines[i];
				trans_distmin = lines[i].getDistance(point);
			}
		}
	
		// rotation
		OLine3D[] lines_0 = lines;
		OPoint3D[] anchorPoints_0 = anchorPoints;
		OLine2D direction_0 = direction;

		// Rotation candidates are scored with doubled tolerances, which gives credit to near
		// misses; translation scoring below uses the original tolerances.
		double[] lineTolerances2 = new double[lineTolerances.length];
		for (int i=0; i<lineTolerances.length; i++) lineTolerances2[i] = 2 * lineTolerances[i];

		double[] match_0 = Utils.getMatch(lines, lineTolerances2, coords, td);
		// Angle 0 is included, but a candidate replaces the best only on a strictly higher score,
		// so ties keep the earlier position.
		for (double angle = 0; angle < stepAngle0; angle += stepAngle1) {
	
			// stop if needed
			if (td.monitorStopOrCancel()) return;
	
			// generate projection of current model rotate of angle around line
			OLine3D[] lines_1 = RepositioningUtils.rotate(lines, lineTrans, angle);
			double[] match_1 = Utils.getMatch(lines_1, lineTolerances2, coords, td);
	
			// compare current position with best so far
			if (match_1[0] > match_0[0]) {
	
				match_0 = match_1;
				lines_0 = lines_1;
	
				anchorPoints_0 = RepositioningUtils.rotate(anchorPoints, lineTrans, angle);
				direction_0 = RepositioningUtils.rotate(direction, lineTrans, angle);
			}
		}
		
		// translation
		OLine3D[] lines_0_0 = lines_0;
		OPoint3D translation_0 = null;
		
		// Baseline score of the rotated lines; every translation candidate below must beat it.
		double[] match_0_0 = Utils.getMatch(lines_0_0, lineTolerances, coords, td);

		// move lines
		OPoint3D[] translations = new OPoint3D[lines_0_0.length];

		for (int i_0 = 0; i_0 < lines_0_0.length; i_0++) {
	
			// stop if needed
			if (td.monitorStopOrCancel()) return;
	
			OLine3D line_0 = lines_0_0[i_0];
	
			List<Coord3dDouble> lineVicinity =
				RepositioningUtils.getCoordsLine(
					lines_0_0,
					i_0,
					lineTolerances,
					2,
					coords);

			// A line with no nearby points produces no translation, so its entry in translations
			// stays null.
			if (lineVicinity.isEmpty()) continue;
	
			double delta = LineUtils.convertToLineDistance(line_0, stepLine);
			int n = 0;
			double mx = 0, my = 0, mz = 0;

			for (double t_0 = 0; t_0 < 1; t_0 += delta) {
	
				List<Coord3dDouble> lineSegment =
					Utils.getLineSegment(
						line_0,
						t_0,
						t_0 + delta,
						lineVicinity);

				// Pieces without points are not counted in n, so they do not pull the average
				// offset toward zero.
				if (lineSegment.isEmpty()) {
				
					continue;
				}
				
				List<Coord3dDouble> lineSegmentClose = new ArrayList<Coord3dDouble>();
				for (Coord3dDouble c_0 : lineSegment) {
	
					if (line_0.getDistance(OPoint3D.fromCoordinate(c_0, true)) <
						lineTolerances[i_0])
						lineSegmentClose.add(c_0);
				}

				// use the close coordinates if there are enough of them
				if (lineSegmentClose.size() > nMinUnit) {
	
					lineSegment = lineSegmentClose;
				}
				else {

					List<Coord3dDouble> lineSegmentVeryClose = new ArrayList<Coord3dDouble>();
					for (Coord3dDouble c_0 : lineSegment) {
	
						if (line_0.getDistance(OPoint3D.fromCoordinate(c_0, true)) <
							2*lineTolerances[i_0])
							lineSegmentVeryClose.add(c_0);
					}
		
					// otherwise use those within twice the tolerance if there are enough of them
					if (lineSegmentVeryClose.size() > nMinUnit) lineSegment = lineSegmentVeryClose;
				}
	
				// count the processed segments
				n++;
	
				// average of the segment coordinates
				OPoint3D pointL2P = OPoint3D.fromCoordinate(
					Statistics.getAverage(
						lineSegment.toArray(
								new Coord3dDouble[lineSegment.size()])), true);
	
				// offset between the average and its projection on the line
				Coord3dDouble point_0 = line_0.getProjectionPoint(pointL2P).getCoordinate();

				// Adds the offset from the line to the piece's mean point; averaged over the
				// pieces, this is the shift that moves this line onto its points.
				mx += pointL2P.getX() - point_0.getX();
				my += pointL2P.getY() - point_0.getY();
				mz += pointL2P.getZ() - point_0.getZ();
	
			}

			if (n == 0) continue;
	
			OPoint3D translation_1 =
				new OPoint3D(mx / (1.0*n),
						     my / (1.0*n),
						     mz / (1.0*n), true);
	
			// The per-line shift is stored even when applying it does not improve the score,
			// because the mean and the best-single pass below both use it.
			translations[i_0] = translation_1.copy(true);
	
			OLine3D[] lines_0_1 = RepositioningUtils.move(lines_0_0, translation_1);
			double[] match_0_1 = Utils.getMatch(lines_0_1, lineTolerances, coords, td);
	
			if (match_0_1[0] > match_0_0[0]) {
	
				match_0_0 = match_0_1;
				translation_0 = translation_1;
			}
		}

		// mean the translations
		int s = 0;
		double mx = 0, my = 0, mz = 0;
				// The average of the per-line shifts, over non-null entries only, is tried as one
				// more candidate.
				for (OPoint3D point_0 : translations) {

			// stop if needed
			if (td.monitorStopOrCancel()) return;

			if (point_0 != null) {

				s++;
				mx += point_0.getX();
				my += point_0.getY();
				mz += point_0.getZ();
			}
		}

		if (s != 0) {
	
			OPoint3D translation_1 =
				new OPoint3D(mx / (1.0*s),
						     my / (1.0*s),
						     mz / (1.0*s), true);
	
			OLine3D[] lines_0_1 = RepositioningUtils.move(lines_0_0, translation_1);
			double[] match_0_1 = Utils.getMatch(lines_0_1, lineTolerances, coords, td);
	
			// compare with best arrangement so far
			if (match_0_1[0] > match_0_0[0]) {
	
				match_0_0 = match_0_1;
				translation_0 = translation_1;
			}
		}
	
		// select best translation
		double[] match1 = {0,0,0};
		OLine3D[] lines_0_0_1 = null;
		int imatch1 = 0;
	
		// Among the per-line shifts, finds the one scoring highest on its own; it is adopted only
		// if it strictly beats every result so far.
		for (int j=0; j < translations.length; j++) {

			// stop if needed
			if (td.monitorStopOrCancel()) return;

			OPoint3D translation_0_0_1 = translations[j];
			if (translation_0_0_1 == null) continue;

			OLine3D[] lines_0_0_1_1 = RepositioningUtils.move(lines_0_0, translation_0_0_1);
			double[] match1_1 = Utils.getMatch(lines_0_0_1_1, lineTolerances, coords, td);

			if (lines_0_0_1 == null || match1_1[0] > match1[0]) {

				lines_0_0_1 = lines_0_0_1_1;
				match1 = match1_1;
				imatch1 = j;
			}
		}

		if (match1[0] > match_0_0[0]) translation_0 = translations[imatch1];
	
		// translate
		if (translation_0 != null) {
	
			lines = RepositioningUtils.move(lines_0_0, translation_0);
			anchorPoints = RepositioningUtils.move(anchorPoints_0, translation_0);
			direction = RepositioningUtils.move(direction_0, translation_0);
		}
		else {

			lines = lines_0_0;
			anchorPoints = anchorPoints_0;
			direction = direction_0;
		}
	
		// stop if needed
		if (td.monitorStopOrCancel()) return;
	
		// Scores the final position, so matchIN, matchOUT and coordinates always reflect the lines
		// as they now stand.
		calculateFinalMatch(coords, td);
	}

	protected double getMatchIN() {

		if (matchIN == null) return 0;
		return matchIN;
	}

	protected double getMatchOUT() {

		if (matchOUT == null) return 0;
		return matchOUT;
	}
	
	protected String getTemplateID() {

		return templateID;
	}

	/**
	 * Returns the anchor points when set. Otherwise it returns a one-element array with the
	 * lowest-z endpoint; for a line with endpoint z 5 and 2, the candidate is the z 2 end.
	 */
	protected Coord3dDouble[] getAnchors() {

		if (anchorPoints != null) {

			Coord3dDouble[] cs = new Coord3dDouble[anchorPoints.length];
			for (int i=0; i<anchorPoints.length; i++) {

				cs[i] = anchorPoints[i].getCoordinate();
			}
			
			return cs;
		}

		Coord3dDouble cz_min = null;

		for (OLine3D l : lines) {

			OPoint3D p0 = l.getPoint0();
			OPoint3D p1 = l.getPoint1();

			// Lines whose endpoints share the same z match neither branch and are skipped; if
			// every line is skipped, the array returned holds a single null.
			if (p0.getZ() < p1.getZ()) {

				if (cz_min == null || cz_min.getZ() > p0.getZ()) {

					cz_min = p0.getCoordinate();
				}
			}
			else if (p1.getZ() < p0.getZ()) {

				if (cz_min == null || cz_min.getZ() > p1.getZ()) {
	
					cz_min = p1.getCoordinate();
				}
			}
		}

		return new Coord3dDouble[] { cz_min };
	}
	
	protected List<Coord3dDouble> getCoordinates() {

		return coordinates;
	}
	
	protected OLine3D[] getLines() {

		return lines;
	}

	protected OLine2D getDirection() {

		return direction;
	}

	/**
	 * Offset is this projection's rotation from north minus the given direction's rotation. Both
	 * fields stay null, and the getters return NA, when either direction is null.
	 */
	protected void calculateOrientation(final OLine2D direction) {
		
		if (this.direction == null || direction == null) return;
		
		double beta = Utils.calculateRotationFromNorth(this.direction);
		offsetOrientation = beta - Utils.calculateRotationFromNorth(direction);
		absoluteOrientation = beta;
	}

	protected String getOffsetOrientation() {

		if (offsetOrientation == null) return NA;
		// Formatted in degrees to 2 decimal places.
		return "" + Percents.convertToNDecimalPlaces(Math.toDegrees(offsetOrientation), 2);
	}
	
	protected String getAbsoluteOrientation() {

		if (absoluteOrientation == null) return NA;
		return "" + Percents.convertToNDecimalPlaces(Math.toDegrees(absoluteOrientation), 2);
	}
}
