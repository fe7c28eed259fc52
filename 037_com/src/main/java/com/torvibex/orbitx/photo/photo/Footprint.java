package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Properties;

/**
 * A console-based application to create a footprint data set by the means of 
 * creating reference frames which will resolve the in-world location and 
 * orientation of a spatial object on a 3D-model
 */
public final class Footprint {

	/**
	 * Create an instance of the footprint logic
	 */
	private Footprint() {
	}

	/**
	 * Solve a quadratic equation
	 * @param m The angle between the first and second line
	 * @param a The length of the first line
	 * @param b The length of the second line
	 * @return The roots of the quadratic equation, or null if there is no real root
	 */
	private static double[] solveQuadratic(double m, double a, double b) {
		// Law of cosines with angle m between side a and the unknown side s, and b opposite m: b²
		// = a² + s² − 2as·cos m, i.e. s² + alpha·s + beta = 0. Example: m = 90°, a = 3, b = 5
		// gives alpha = 0, beta = −16, delta = 64 and roots 4 and −4.
		double alpha = -2 * a * Math.cos(m);
		double beta = a * a - b * b;
		double delta = alpha * alpha - 4 * beta;
		// No triangle with these sides and angle exists; fillCandidates then leaves every slot
		// invalid.
		if (delta < 0) {
			return null;
		} else {
			delta = Math.sqrt(delta);
			double[] s = new double[2];
			s[0] = 0.5 * (-alpha + delta);
			// Neither root is filtered, so a zero or negative parameter can reach the candidates.
			s[1] = 0.5 * (-alpha - delta);
			return s;
		}
	}
	
	/**
	 * Store a candidate and mark it as valid
	 * @param candidates The list of candidates
	 * @param valids Whether each candidate is valid or not
	 * @param i The candidate index
	 * @param x1 The top-left line parameter
	 * @param x2 The top-right line parameter
	 * @param x3 The bottom-left line parameter
	 * @param x4 The bottom-right line parameter
	 */
	private static void setCandidate(double[][] candidates, boolean[] valids, int i, double x1, double x2, double x3, double x4) {
		// The slot layout is fixed as 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right;
		// candidateError and reverseFootprint read these positions.
		candidates[i][0] = x1;
		candidates[i][1] = x2;
		candidates[i][2] = x3;
		candidates[i][3] = x4;
		valids[i] = true;
	}
	
	/**
	 * Span a plane through the three corners and return the parameter of the
	 * fourth line at its intersection with that plane
	 * @param l1 The first line
	 * @param l2 The second line
	 * @param l3 The third line
	 * @param l4 The line to intersect with the plane
	 * @param x1 The parameter on the first line
	 * @param x2 The parameter on the second line
	 * @param x3 The parameter on the third line
	 * @return The parameter of the fourth line
	 */
	private static double intersectPlaneProjection(OLine3D l1, OLine3D l2,
		OLine3D l3, OLine3D l4, double x1, double x2, double x3) {

		// Assume the three points on the ray are on a plane
		OPlane3D plane;
		OPoint3D intersection;
		{
			// The fourth corner is not solved from distances but taken where its ray meets the
			// plane through the other three, so every candidate is planar by construction.
			OPoint3D p1 = l1.getPoint(x1);
			OPoint3D p2 = l2.getPoint(x2);
			OPoint3D p3 = l3.getPoint(x3);
			plane = new OPlane3D(p1, p2, p3);
			intersection = plane.getLineIntersection(l4);
		}
		return l4.getProjection(intersection);
	}

	/**
	 * Fill the candidates list with a set of solution candidates
	 * @param ma  The image angle between top-left and top-right
	 * @param mb The image angle between top-left and bottom-left
	 * @param a The distance between the two top footprint corners
	 * @param b The distance between the two left footprint corners
	 * @param candidates The list of candidates
	 * @param valids Whether each candidate is valid or not
	 * @param x0 The lambda parameter for the top left point
	 * @param l1 The top-left line
	 * @param l2 The top-right line
	 * @param l3 The bottom-left line
	 * @param l4 The bottom-right line
	 */
	private static void fillCandidates(double ma, double mb, double a, double b, 
		double[][] candidates, boolean[] valids, 
		double x0, OLine3D l1, OLine3D l2, OLine3D l3, OLine3D l4) {

		// Clear all candidate solutions
		for (int i = 0; i < valids.length; i++) {
			// Only slots 0..3 are ever filled, out of 8. Clearing first makes an early return
			// leave no stale candidates from the previous lambda.
			valids[i] = false;
		}
		
		// Resolve the lambda parameters of Points B (top right) and C (bottom left)
		{
			double[] m = solveQuadratic(ma, x0, a);
			if (m == null) {
				return;
			}
			double x1 = m[0];
			double x2 = m[1];
			
			// reverseFootprint passes the left edge (top-left to bottom-left) as b, so this solves
			// the bottom-left ray with angle mb.
			m = solveQuadratic(mb, x0, b);
			if (m == null) {
				return;
			}
			double x3 = m[0];
			double x4 = m[1];
	
			// Create four solution candidates for the line parameters
			{
				// Both top-right roots are paired with both bottom-left roots, giving four
				// combinations.
				double x5 = intersectPlaneProjection(l1, l2, l3, l4, x0, x1, x3);
				setCandidate(candidates, valids, 0, x0, x1, x3, x5);
			}
			{
				double x5 = intersectPlaneProjection(l1, l2, l3, l4, x0, x1, x4);
				setCandidate(candidates, valids, 1, x0, x1, x4, x5);
			}
			{
				double x5 = intersectPlaneProjection(l1, l2, l3, l4, x0, x2, x3);
				setCandidate(candidates, valids, 2, x0, x2, x3, x5);
			}
			{
				double x5 = intersectPlaneProjection(l1, l2, l3, l4, x0, x2, x4);
				setCandidate(candidates, valids, 3, x0, x2, x4, x5);
			}
		}
	}

	/**
	 * Estimate the square error between the target distances to the measured
	 * distances.
	 * @param b The target distance between the right corners
	 * @param a The target distance between the bottom corners
	 * @param candidates The candidates to analyize
	 * @param candidate The candidate id
	 * @param l1 The top-right line
	 * @param l2 The bottom-right line
	 * @param l3 The bottom-left line
	 * @param p1 The first point buffer
	 * @param p2 The second point buffer
	 * @param p3 The third point buffer
	 * @return The square value between the target / the real distances
	 */
	private static double candidateError(double b, double a, 
		double[][] candidates, int candidate,
		OLine3D l1, OLine3D l2, OLine3D l3, 
		OPoint3D p1, OPoint3D p2, OPoint3D p3) {

		// Characterize the right and the bottom edge lengths
		l1.getPointTo(candidates[candidate][1], p1);
		l2.getPointTo(candidates[candidate][3], p2);
		l3.getPointTo(candidates[candidate][2], p3);
		// Callers pass the top-right, bottom-right and bottom-left lines, so a0 is the right edge
		// and b0 the bottom edge. The target b is checked against a0, and a against b0. The point
		// buffers are overwritten.
		double a0 = p1.getDistance(p2);
		double b0 = p3.getDistance(p2);

		// Calculate the square error
		double errorA = (b-a0);
		double errorB = (a-b0);
		// The result is a squared length and never negative, which lets reverseFootprint use -1 as
		// "none found yet".
		double error = errorA * errorA + errorB * errorB;
		return error;
	}
	
	/**
	 * Find the candidate with the best stats
	 * @param b The target distance between the right corners
	 * @param a The target distance between the bottom corners
	 * @param candidates The candidate list
	 * @param valids Whether each of the candidates is valid or not
	 * @param l1 The top-right line
	 * @param l2 The bottom-right line
	 * @param l3 The bottom-left line
	 * @param p1 The first point buffer
	 * @param p2 The second point buffer
	 * @param p3 The third point buffer
	 * @return The candidate index, or -1 if not found
	 */
	private static int findBestCandidate(double b, double a, 
		double[][] candidates, boolean[] valids, 
		OLine3D l1, OLine3D l2, OLine3D l3,
		OPoint3D p1, OPoint3D p2, OPoint3D p3) {

		// Try to find the best candidate
		int bestCandidate = -1;
		double score = 0;
		for (int i = 0; i < candidates.length; i++) {
			if (!valids[i]) {
				continue;
			}
			double e = candidateError(b, a, candidates, i, l1, l2, l3, p1, p2,
				p3);
			// The strict comparison keeps the lowest index on ties; score is only read once
			// bestCandidate is set.
			if (bestCandidate < 0 || e < score) {
				bestCandidate = i;
				score = e;
			}
		}
		return bestCandidate;
	}
	
	/**
	 * Project a point onto plane pa and express the result in the plane 
	 * coordinates of pb, with the z value negated
	 * @param p The point to project
	 * @param pa The plane to project onto
	 * @param pb The plane that provides the target coordinates
	 * @return The correctly projected point
	 */
	private static OPoint3D projectToPlanes(OPoint3D p, OPlane3D pa, OPlane3D pb) {
		// plane1 (candidate corners in camera space) and plane2 (world corners) are built from
		// matching corners in the same order: bottom-left, bottom-right, top-left. A position
		// relative to one therefore maps to the same position relative to the other. Negating z
		// mirrors the offset from the plane.
		OPoint3D p2 = OPoint3D.create();
		pa.getProjectionTo(p, p2);
		OPoint3D p3 = OPoint3D.create();
		pb.getPlanePointTo(p2.getX(), p2.getY(), p2.getZ(), p3);
		p3.setZ(-p3.getZ());
		return p3;
	}

	/**
	 * Calculate the error for a specific reference frame on the 4 lines related 
	 * to the coordinates of the footprint of the camera image
	 * @param frame A reference frame which holds location and orientation information 
	 * @param p1 The upper left point of the footprint
	 * @param p2 The upper right point of the footprint
	 * @param p3 The lower left point of the footprint
	 * @param p4 The lower right point of the footprint
	 * @param l1 The line from the upper left pixel of the sensor through the camera
	 * @param l2 The line from the upper right pixel of the sensor through the camera
	 * @param l3 The line from the lower left pixel of the sensor through the camera
	 * @param l4 The line from the lower right pixel of the sensor through the camera
	 * @return The sum of the squared, scaled distances
	 */
	private static double frameError(ReferenceFrame frame, OPoint3D p1, OPoint3D p2,
			OPoint3D p3, OPoint3D p4, OLine3D l1, OLine3D l2, OLine3D l3, OLine3D l4) {
		
		// Analyze the first distance 
		double d1;
		{
			OPoint3D p5 = OPoint3D.create();
			// The world corner is mapped into the frame, and Y and Z are swapped into the
			// convention of l1..l4 (x right, y up, z forward). It is then set to length 1 so it
			// can be compared with the ray's unit end point; the distance is the chord between two
			// directions.
			frame.worldToFrame(p1, p5);
			ViewProjection.swapPointYZ(p5);
			p5._setLength(1);
			double d = p5.getDistance(l1.getPoint1());
			// Scaling by 1000 makes one unit roughly one milliradian. Four corners each 5 mrad off
			// give 4 × 25 = 100, the level above which createImportFile prints the frame.
			d1 = 1000 * d;
		}
		
		// Analyze the second distance 
		double d2;
		{
			OPoint3D p5 = OPoint3D.create();
			frame.worldToFrame(p2, p5);
			ViewProjection.swapPointYZ(p5);
			p5._setLength(1);
			double d = p5.getDistance(l2.getPoint1());
			d2 = 1000 * d;
		}
		
		// Analyze the third distance 
		double d3;
		{
			OPoint3D p5 = OPoint3D.create();
			frame.worldToFrame(p3, p5);
			ViewProjection.swapPointYZ(p5);
			p5._setLength(1);
			double d = p5.getDistance(l3.getPoint1());
			d3 = 1000 * d;
		}

		// Analyze the fourth distance 
		double d4;
		{
			OPoint3D p5 = OPoint3D.create();
			frame.worldToFrame(p4, p5);
			ViewProjection.swapPointYZ(p5);
			p5._setLength(1);
			double d = p5.getDistance(l4.getPoint1());
			d4 = 1000 * d;
		}
		
		// Add the four squared values 
		return d1 * d1 + d2 * d2 + d3 * d3 + d4 * d4;
	}
	
	/**
	 * Create a copy of a reference frame, moved and rotated by the given offsets
	 */
	private static ReferenceFrame offsetFrame(ReferenceFrame frame,
		double lx, double ly, double lz, double pan, double tilt, double roll) {

		double x = frame.getOrigin().getX() + lx;
		double y = frame.getOrigin().getY() + ly;
		double z = frame.getOrigin().getZ() + lz;
		double p = frame.getPan() + pan;
		double t = frame.getTilt() + tilt;
		double r = frame.getRoll() + roll;
		return new ReferenceFrame(new OPoint3D(x, y, z, false), p, t, r);
	}

	/**
	 * Minimize the frame error by searching each axis and angle in turn with 
	 * a shrinking step width
	 */
	private static ReferenceFrame refineFrame(ReferenceFrame frame, 
		OPoint3D p1, OPoint3D p2, OPoint3D p3, OPoint3D p4, 
		OLine3D l1, OLine3D l2, OLine3D l3, OLine3D l4) {
		
		// Calculate a initial error
		double dl = 0.1;
		// Each loop spans 201 steps, so the first round covers ±10 in position and ±2 in angle
		// units. Both steps shrink by 1.5 per round, so the last of 20 rounds uses about
		// 0.1/1.5^19 ≈ 4.5e-5 and 9.0e-6.
		double da = 0.02;
		double e = frameError(frame, p1, p2, p3, p4, l1, l2, l3, l4);
		
		// Apply the minimization
		int n = 100;
		// Every round evaluates 6 × 201 frames, which makes 24,120 frameError calls per photo.
		for (int c = 0; c < 20; c++) {

			// Analyze the pan angle
			for (int i = -n; i <= n; i++) {
				// offsetFrame is always applied to the current best frame, so after an improvement
				// the later steps of the same loop are measured from the moved frame, not from
				// where the loop began. Only strict improvements are accepted, so the error never
				// rises, and the offset of 0 is never taken.
				ReferenceFrame frame2 = offsetFrame(frame, 0, 0, 0, da * i, 0, 0);
				double e2 = frameError(frame2, p1, p2, p3, p4, l1, l2, l3, l4);
				if (e2 < e) {
					frame = frame2;
					e = e2;
				}
			}
			
			// Analyze the tilt angle
			for (int i = -n; i <= n; i++) {
				ReferenceFrame frame2 = offsetFrame(frame, 0, 0, 0, 0, da * i, 0);
				double e2 = frameError(frame2, p1, p2, p3, p4, l1, l2, l3, l4);
				if (e2 < e) {
					frame = frame2;
					e = e2;
				}
			}
			
			// Analyze the roll angle
			for (int i = -n; i <= n; i++) {
				ReferenceFrame frame2 = offsetFrame(frame, 0,  0, 0, 0, 0, da * i);
				double e2 = frameError(frame2, p1, p2, p3, p4, l1, l2, l3, l4);
				if (e2 < e) {
					frame = frame2;
					e = e2;
				}
			}
			
			// Analze the x axis
			for (int i = -n; i <= n; i++) {
				ReferenceFrame frame2 = offsetFrame(frame, dl * i, 0, 0, 0, 0, 0);
				double e2 = frameError(frame2, p1, p2, p3, p4, l1, l2, l3, l4);
				if (e2 < e) {
					frame = frame2;
					e = e2;
				}
			}
			
			// Analyze the y axis
			for (int i = -n; i <= n; i++) {
				ReferenceFrame frame2 = offsetFrame(frame, 0, dl * i, 0, 0, 0, 0);
				double e2 = frameError(frame2, p1, p2, p3, p4, l1, l2, l3, l4);
				if (e2 < e) {
					frame = frame2;
					e = e2;
				}
			}
			
			// Analyze the z axis
			for (int i = -n; i <= n; i++) {
				ReferenceFrame frame2 = offsetFrame(frame, 0, 0, dl * i, 0, 0, 0);
				double e2 = frameError(frame2, p1, p2, p3, p4, l1, l2, l3, l4);
				if (e2 < e) {
					frame = frame2;
					e = e2;
				}
			}

			// Reduce the step width
			dl = dl / 1.5;
			da = da / 1.5;
		}
		
		return frame;
	}
	
	/**
	 * Calculate a reference frame for a specific sensor projection only from 
	 * the footprint of its image area
	 * @param mh The horizontal field of view of the sensor
	 * @param mv The vertical field of view of the sensor
	 * @param p1 The upper left point of the footprint
	 * @param p2 The upper right point of the footprint
	 * @param p3 The lower left point of the footprint
	 * @param p4 The lower right point of the footprint
	 * @param maxPasses The radius of the coarse lambda parameter search
	 * @param error The final square error between all values
	 * @return The reference frame, or null if none was found
	 */
	public static ReferenceFrame reverseFootprint(double mh, double mv, 
		OPoint3D p1, OPoint3D p2, OPoint3D p3, OPoint3D p4, 
		int maxPasses, MDouble error) {
		
		// Use a virtual sensor at distance 1 from the camera center, to prevent 
		// the hassle of real focal length calculations
		// focal=1, width=+-tan(h/2), height=+-tan(v/2)
		double wc = 1.0 * Math.tan(mh * 0.5);
		double hc = 1.0 * Math.tan(mv * 0.5);
		
		// Calculate the four lines from the camera center to all the image corners
		OLine3D l1;
		OLine3D l2;
		OLine3D l3;
		OLine3D l4;
		{
			OPoint3D p5 = new OPoint3D(0, 0, 0, false);
			{
				OPoint3D p6 = new OPoint3D(-wc, hc, 1, false);
				// End points are set to length 1; frameError and the x0 estimate rely on that.
				l1 = new OLine3D(p5, p6.setLength(1), false);
			}
			{
				OPoint3D p6 = new OPoint3D(wc, hc, 1, false);
				l2 = new OLine3D(p5, p6.setLength(1), false);
			}
			{
				OPoint3D p6 = new OPoint3D(-wc, -hc, 1, false);
				l3 = new OLine3D(p5, p6.setLength(1), false);
			}
			{
				OPoint3D p6 = new OPoint3D(wc, -hc, 1, false);
				l4 = new OLine3D(p5, p6.setLength(1), false);
			}
		}
		
		// The the footprint properties to deduce the camera location and orientation
		double ma = OPoint3D.getAngle(l1.getPoint1(), l2.getPoint1());
		double mb = OPoint3D.getAngle(l1.getPoint1(), l3.getPoint1());
		// a is the top edge, b the bottom, e the left and f the right. e and a feed the quadratic,
		// and (f, b) is the pair that gets scored.
		double a = p1.getDistance(p2);
		double b = p3.getDistance(p4);
		double e = p1.getDistance(p3);
		double f = p2.getDistance(p4);
		// Initial guess for the top-left distance: the unit-length ray chord between top-left and
		// top-right is scaled to the world top edge. Example: a chord of 0.5 and a = 50 give x0 =
		// 1 × 50/0.5 = 100.
		double x0 = l1.getPoint1().getDistance(new OPoint3D(0, 0, 0, false)) 
			* (a / l1.getPoint1().getDistance(l2.getPoint1()));
		
		// Working data of the candidate search
		double[][] candidates = new double[8][4];
		boolean[] valids = new boolean[8];
		double[] bestCandidate = new double[4];
		double bestScore = -1;
		double bestx0 = x0;
		OPoint3D p1b = OPoint3D.create();
		OPoint3D p2b = OPoint3D.create();
		OPoint3D p3b = OPoint3D.create();
		
		// Coarse search of the top-left lambda parameter in unit steps
		for (int a1 = -maxPasses; a1 <= maxPasses; a1++) {
			// 2·maxPasses+1 lambda values in unit steps around x0; only this pass skips values of
			// 1 or less.
			double l = x0 + 1.0 * a1;
			if (l <= 1) {
				continue;
			}
			fillCandidates(ma, mb, a, e, candidates, valids, 
				l, l1, l2, l3, l4);

			// Find the best candidate
			int index = findBestCandidate(f, b, candidates, valids, 
				l2, l4, l3, p1b, p2b, p3b);
			if (index < 0) {
				continue;
			}
			
			// Estimate the candidate values
			double error2 = candidateError(f, b, candidates, index, l2, l4, l3, p1b, p2b, p3b);
			
			// Compare with the last values (select the steepest fall)
			if (bestScore < 0 || error2 < bestScore) {
				for (int a2 = 0; a2 < 4; a2++) {
					bestCandidate[a2] = candidates[index][a2];
				}
				bestScore = error2;
				bestx0 = l;
			}
		}
		
		// Nothing valid was found, and error is left unchanged, so callers must check for null
		// before reading it.
		if (bestScore < 0) {
			Message.printWarning("Footprint", "Reverse footprint failed");
			return null;
		}
		
		// Re-tune near the best solution
		double coarseX0 = bestx0;
		// ±1.5 in 0.01 steps (301 values) covers the whole gap between coarse steps. bestScore
		// carries over, so a value is kept only if it beats the coarse result.
		for (int a1 = -150; a1 <= 150; a1++) {
			double l = coarseX0 + 0.01 * a1;
			fillCandidates(ma, mb, a, e, candidates, valids, 
				l, l1, l2, l3, l4);
			int index = findBestCandidate(f, b, candidates, valids, 
				l2, l4, l3, p1b, p2b, p3b);
			if (index < 0) {
				continue;
			}
			double error2 = candidateError(f, b, candidates, index, l2, l4, l3, p1b, p2b, p3b);
			if (bestScore < 0 || error2 < bestScore) {
				for (int a2 = 0; a2 < 4; a2++) {
					bestCandidate[a2] = candidates[index][a2];
				}
				bestScore = error2;
				bestx0 = l;
			}
		}
		
		// Final tuning with the smallest step width
		double fineX0 = bestx0;
		// ±0.015 in 0.0001 steps; bestx0 is not needed after this pass.
		for (int a1 = -150; a1 <= 150; a1++) {
			fillCandidates(ma, mb, a, e, candidates, valids, 
				fineX0 + 0.0001 * a1, l1, l2, l3, l4);
			int index = findBestCandidate(f, b, candidates, valids, 
				l2, l4, l3, p1b, p2b, p3b);
			if (index < 0) {
				continue;
			}
			double error2 = candidateError(f, b, candidates, index, l2, l4, l3, p1b, p2b, p3b);
			if (bestScore < 0 || error2 < bestScore) {
				for (int a2 = 0; a2 < 4; a2++) {
					bestCandidate[a2] = candidates[index][a2];
				}
				bestScore = error2;
			}
		}
		
		// Use the best candidate to recalculate the corner points on the lines
		OPoint3D p5a;
		OPoint3D p6;
		OPoint3D p5d;
		{
			// These are the camera-space corners at the chosen distances: p5a top-left, p6
			// bottom-left, p5d bottom-right.
			p5a = l1.getPoint(bestCandidate[0]);
			l2.getPoint(bestCandidate[1]);
			p6 = l3.getPoint(bestCandidate[2]);
			p5d = l4.getPoint(bestCandidate[3]);
		}

		OPlane3D plane1 = new OPlane3D(p6, p5d, p5a);
		OPlane3D plane2 = new OPlane3D(p3, p4, p1);

		OPoint3D p6a;
		OPoint3D p6b;
		{
			OPoint3D p7 = new OPoint3D(0, 0, 0, false);
			// The camera centre mapped into the world becomes the frame origin.
			p6a = projectToPlanes(p7, plane1, plane2);
		}
		{
			OPoint3D p7 = new OPoint3D(0, 0, 1, false);
			// A point one unit along the optical axis gives the forward direction.
			p6b = projectToPlanes(p7, plane1, plane2);
		}
		OPoint3D v6c = p6b.subtract(p6a).setLength(1);

		OPoint3D p7a;
		OPoint3D p7b;
		{
			// The top-centre of the virtual sensor minus its centre gives the up direction.
			OPoint3D p8 = new OPoint3D(0, hc, 1, false);
			p7a = projectToPlanes(p8, plane1, plane2);
		}
		{
			OPoint3D p8 = new OPoint3D(0, 0, 1, false);
			p7b = projectToPlanes(p8, plane1, plane2);
		}
		OPoint3D v7c = p7a.subtract(p7b).setLength(1);
		
		double[] values = ViewProjection.fromForwardAndUpVectors(v6c, v7c);
		ReferenceFrame frame = new ReferenceFrame(p6a, values[0], values[1], values[2]);
		
		// Re-fine the optimum camera location
		frame = refineFrame(frame, p1, p2, p3, p4, l1, l2, l3, l4);
		
		// The reported error is the frameError of the refined frame, not the candidate score.
		error.set(frameError(frame, p1, p2, p3, p4, l1, l2, l3, l4));
		return frame;
	}
	
	/**
	 * Main entry point for the application
	 * @param args The command line arguments
	 */
	public static void main(String[] args) {

		try {

			// Read the application metadata
			Message.print("Footprint", "Initializing footprint application");
			Arguments args2 = new Arguments(args);
			Start.init(args2);
			LicenseManager.assertInhouse();
			
			// Parse the file parameter
			String file = args2.getValue("file", "");
			if (file.length() == 0) {
				Message.printError("Footprint", "Missing argument 'file'");
				Start.exit(2);
			}
			Message.print("Footprint", "Processing file '" + file + "'");
			
			// Check whether the file is found
			File file2 = new File(file);
			if (!file2.exists()) {
				Message.printError("Footprint", "Unable to find file '" + file + "'");
				Start.exit(3);
			}
			file2 = new File(file);
			// footprint.ini is looked up in the directory of the data set file.
			String configPath = new File(file2.getParentFile(), "footprint.ini").getPath();
			
			Properties p = Resources.getProperties(configPath);
			if (p == null) {
				Message.printError("Footprint", "Missing configuration file '" + configPath + "'");
				Start.exit(4);
			}
			Message.print("Footprint", "Read configuration " + p);

			// Perform the image footprint import
			createImportFile(file, p);
			
			Message.print("Footprint", "Done");
			Start.exit(0);
		} catch (Exception e) {
			// Any exception, including missing or malformed settings thrown by createImportFile,
			// ends with exit code 1. Codes 2 to 4 belong to the argument, file and configuration
			// checks.
			Message.printError("Footprint", e, "Error while calculating footprints");
			Start.exit(1);
		}
	}

	/**
	 * Create the footprint import file next to the data set file
	 * @param file The file to open
	 * @param p The properties' container
	 * @throws Exception 
	 */
	public static void createImportFile(String file, Properties p) throws Exception {
		
		// Validate the image size settings
		Integer.parseInt(p.getProperty("image.width"));
		Integer.parseInt(p.getProperty("image.height"));
		double imageSensorWidth = Double.parseDouble(p.getProperty("sensor.width.mm"));
		double imageSensorHeight = Double.parseDouble(p.getProperty("sensor.height.mm"));
		double imageFocalLength = Double.parseDouble(p.getProperty("focal.length.mm"));
		
		// Calculate the field of view of the sensor
		double fh = 2 * Math.atan((imageSensorWidth * 0.5) / imageFocalLength);
		double fv = 2 * Math.atan((imageSensorHeight * 0.5) / imageFocalLength);
		Message.print("Footprint", "FOV Hor " + fh / Math.PI * 180);
		Message.print("Footprint", "FOV Ver " + fv / Math.PI * 180);
		
		// Connect to the library
		I_OrbitClient client = OrbitClientFactory.create();
		
		// Open the data set
		client.open();
		I_DataSet dataSet = client.openDataSet(file);
		
		// Open the coordinate model
		Model model = dataSet.getModel(dataSet.getModels()[0].getId());

		// Index of the most important points
		int topLeftIndex = Integer.parseInt(p.getProperty("point.top.left.index"));
		int topRightIndex = Integer.parseInt(p.getProperty("point.top.right.index"));
		int bottomLeftIndex = Integer.parseInt(p.getProperty("point.bottom.left.index"));
		int bottomRightIndex = Integer.parseInt(p.getProperty("point.bottom.right.index"));
		// Only all four indexes at 0 switch on automatic corner detection; otherwise the same
		// indexes are used for every photo.
		boolean autoCoordinate = (topLeftIndex == 0) && (topRightIndex == 0) && (bottomLeftIndex == 0) && (bottomRightIndex == 0);
		Message.print("Footprint", "Top-left index " + topLeftIndex);
		Message.print("Footprint", "Top-right index " + topRightIndex);
		Message.print("Footprint", "Bottom-left index " + bottomLeftIndex);
		Message.print("Footprint", "Bottom-right index " + bottomRightIndex);
		Message.print("Footprint", "Automatic corner indexes? " + autoCoordinate);
		// The value is parsed as a double and truncated, so "2.9" gives a coarse radius of 2.
		int maxRadius = (int) Double.parseDouble(p.getProperty("maximum.search.radius"));
		
		// Create the tab-separated file 
		MDouble error = new MDouble(0.0);
		boolean exists = p.getProperty("image.exists.check", "false").equalsIgnoreCase("true");
		String existsPath = p.getProperty("image.exists.path");
		String foreignAttributeSet = p.getProperty("photo.attributeset", "Attributes");
		String foreignAttributeName = p.getProperty("photo.attribute.id");
		
		// Export the data set to disk
		int valid = 0;
		BufferedWriter writer = new BufferedWriter(new TrackedFileWriter(file + ".import.txt"));

		// Write the header line
		writer.write("Index");
		writer.write("\t");
		writer.write("PhotoId");
		writer.write("\t");
		writer.write("PositionX");
		writer.write("\t");
		writer.write("PositionY");
		writer.write("\t");
		writer.write("PositionZ");
		writer.write("\t");
		writer.write("Pan");
		writer.write("\t");
		writer.write("Tilt");
		writer.write("\t");
		writer.write("Roll");
		writer.write("\t");
		writer.write("Error");
		writer.newLine();
		Message.print("Footprint", "Processing " + model.getObjectCount() + " footprints");

		// Process the footprints
		for (int i = 0; i < model.getObjectCount(); i++) {

			// Create the main object reference
			SpatialInformationObject coordinate = model.getObject(i);
			Object name = coordinate.getNamedAttributeValue(dataSet, model.getDefinition(), foreignAttributeSet, foreignAttributeName);
			// A missing attribute yields the text "null", which is then used in messages, the
			// existence path and the output.
			String photoId = name + "";
			Message.print("Footprint", "Processing photo '" + photoId + "' (" + (i + 1) + "/" + model.getObjectCount() + ")");

			// Read the corner coordinates of the footprint
			Coordinate[] quad_coordinates = coordinate.getSpatialObject().listCoordinates();

			// Coordinates to use on a per-photo basis
			Coordinate quadA = quad_coordinates[topLeftIndex];
			Coordinate quadB = quad_coordinates[topRightIndex];
			Coordinate quadC = quad_coordinates[bottomLeftIndex];
			Coordinate quadD = quad_coordinates[bottomRightIndex];
			
			// Use an fast-approximation quad heuristic
			if (autoCoordinate) {
				// Automatic mode reads the first four coordinates, so each footprint needs at
				// least four; fewer throw and end the run through main.
				Coordinate p1 = quad_coordinates[0];
				Coordinate p2 = quad_coordinates[1];
				Coordinate p3 = quad_coordinates[2];
				Coordinate p4 = quad_coordinates[3];
				double dir1 = CoordinateUtils.getDirectionChange(p1, p2, p3);
				
				// Guess the order of the first points
				boolean swapped = dir1 < 0;
				// A non-negative turn at p2 reverses the traversal, so both windings are handled
				// by the same case table below.
				if (!swapped) {
					p1 = quad_coordinates[3];
					p2 = quad_coordinates[2];
					p3 = quad_coordinates[1];
					p4 = quad_coordinates[0];
				}
				
				// Calculate the distances and resolve the candidate with length differences
				double d12 = CoordinateUtils.distance2D(p1, p2);
				double d23 = CoordinateUtils.distance2D(p2, p3);
				double d34 = CoordinateUtils.distance2D(p3, p4);
				double d41 = CoordinateUtils.distance2D(p4, p1);
				
				// Get the minimal and maximal distances
				double dmin = Math.min(Math.min(d12, d23), Math.min(d34, d41));
				double dmax = Math.max(Math.max(d12, d23), Math.max(d34, d41));

				Coordinate[] quad_coordinates2 = null;
				// The longest edge is taken as the top and the shortest must be the opposite edge.
				// Comparisons are exact, so a footprint whose extreme edges are adjacent, or a
				// rectangle with two distinct edge lengths, matches no case and is skipped.
				if (dmax == d34 && dmin == d12) {
				
					// d34 is the 'top line'
					quad_coordinates2 = new Coordinate[] { p3, p4, p2, p1 };
					
				} else if (dmax == d41 && dmin == d23) {

					// d41 is the 'top line'
					quad_coordinates2 = new Coordinate[] { p4, p1, p3, p2 };
					
				} else if (dmax == d12 && dmin == d34) {

					// d12 is the 'top line'
					quad_coordinates2 = new Coordinate[] { p1, p2, p4, p3 };
					
				} else if (dmax == d23 && dmin == d41) {

					// d23 is the 'top line'
					quad_coordinates2 = new Coordinate[] { p2, p3, p1, p4 };

				}
				
				// Check the results 
				if (quad_coordinates2 == null) {
					Message.printWarning("Footprint", "Footprint of photo '" + photoId + "' is invalid");
					continue;
				}
				
				quadA = quad_coordinates2[0];
				quadB = quad_coordinates2[1];
				quadC = quad_coordinates2[2];
				quadD = quad_coordinates2[3];
			}

			// Check if the file exists
			if (exists) {
				// [PHOTOID] in image.exists.path is replaced with the photo id; photos without a
				// file are skipped without a message.
				String checkedPath = Settings.replaceMetaMapping(existsPath, "[PHOTOID]", photoId);
				if (!new File(checkedPath).exists()) {
					continue;
				}
			}

			// Calculate a reference frame (location and orientation) from the quad coordinates
			ReferenceFrame frame = reverseFootprint(fh, fv, OPoint3D.fromCoordinate(quadA, false), 
				OPoint3D.fromCoordinate(quadB, false), OPoint3D.fromCoordinate(quadC, false), 
				OPoint3D.fromCoordinate(quadD, false), maxRadius, error);
			
			// Display an message if there was a problem
			if (frame == null) {
				Message.print("Footprint", "Could not found reference frame for photo '" + photoId + "'");
			} else {
				if (Math.abs(error.get()) > 100) {
					Message.print("Footprint", "Photo " + i + " '" + photoId + "', z " + frame.getOrigin().getZ() + " has error " + error.get());
					Message.print("Footprint", "Frame is " + frame);
				}
				
				// Write the information to disk
				writer.write("" + i);
				writer.write("\t");
				writer.write(photoId);
				writer.write("\t");
				writer.write("" + frame.getOrigin().getX());
				writer.write("\t");
				writer.write("" + frame.getOrigin().getY());
				writer.write("\t");
				writer.write("" + frame.getOrigin().getZ());
				writer.write("\t");
				writer.write("" + frame.getPan());
				writer.write("\t");
				writer.write("" + frame.getTilt());
				writer.write("\t");
				writer.write("" + frame.getRoll());
				writer.write("\t");
				writer.write("" + error.get());
				writer.newLine();
				valid++;
			}
		}
		Message.print("Footprint", "Imported " + valid + " footprints");
		
		// Clean up the file
		writer.close();
		dataSet.close();
		client.close();
	}
}
