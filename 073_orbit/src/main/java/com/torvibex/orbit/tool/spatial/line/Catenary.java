package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.math.problem.ObservationEquation;
import com.torvibex.toolx.math.problem.Parameter;
import com.torvibex.toolx.math.problem.ParameterProblem;
import com.torvibex.toolx.math.problem.ParameterValueRange;
import com.torvibex.toolx.math.problem.ParameterValues;
import com.torvibex.toolx.math.problem.ProblemSolver;

/**
 * <h1>Module</h1>
 * <b>Calculate catenary curves.</b>
 * <p/>
 * <h1>Description</h1>
 * This static class provides the method to compute 3D curve objects that follow
 * the shape of a catenary. Catenaries are the mathematical shape of an ideal cable
 * suspended between two point and under its own weight along its entire length. The
 * shape of a catenary is parameterized by the form factor (A), also referred to as
 * the U factor. The small this factor, the flatter the shape.
 * <pre>
 * Y = 1/A * Cosh(A*X)-1/A
 * </pre>
 * <p/>
 * The class can solve the catenary in two cases:<br>
 * <ul>
 * <li>Given two anchor points and the height of the lowest point of the curve.</li>
 * <li>Given three points the curve passes through; the parameters xoff, yoff and u
 * are then searched with a parameter problem.</li>
 * </ul>
 */

public final class Catenary
{

	private static final Parameter xMinParameter = new Parameter("xmin", "Length", "Meter");
	private static final Parameter yMinParameter = new Parameter("ymin", "Length", "Meter");
	private static final Parameter uParameter = new Parameter("u", "Scalar", null);

	/**
	 * Parameter order sets the indices CatenaryEquation reads: 0 is the vertex X, 1 the vertex Y,
	 * 2 the shape factor u. Initial values and ranges in getCatenary3P use the same indices.
	 */
	private static final Parameter[] parameters = {
			xMinParameter,
			yMinParameter,
			uParameter
	};

	private Catenary()
	{
	}

	/**
	 * Calculate the part of the catenary between 0 and x, with parameter a, assuming
	 * that y=0 corresponds to x=0.
	 *
	 * @param a Curve parameter (form factor)
	 * @param x Distance from 0
	 * @return y = 1/a * Cosh(a*x) - 1/a
	 */
	private static double catenaryTerm(double a, double x)
	{
		// A zero a would divide by zero. Zero is the limit of (cosh(a*x)-1)/a as a goes to 0, so
		// the curve becomes the flat line y=0.
		if (a == 0.0) {
			return 0.0;
		}
		return Numbers.cosh(a * x) / a - 1 / a;
	}

	/**
	 * Return the difference between b and catenaryTerm(d, a).
	 *
	 * @param a Distance
	 * @param b Height
	 * @param d Form factor
	 * @return b - ( 1/d * cosh(d*a) - 1/d)
	 */
	private static double catenaryResidual(double a, double b, double d)
	{
		return b - catenaryTerm(d, a);
	}

	/**
	 * Find the form factor x such that catenaryTerm(x, U) = y0. The form factor is
	 * increased in steps of 1/256 until the residual becomes negative for the first
	 * time, then the root is refined with a regula falsi iteration.
	 *
	 * @param U  The distance at which the height is taken
	 * @param y0 The height to be reached.
	 * @return the form factor
	 * @see #catenaryResidual(double, double, double)
	 */
	private static double findU(final double U, final double y0)
	{
		// Scan upward from a flat curve. The loop ends only when the residual turns negative, that
		// is once the term exceeds y0.
		double a = 0.0;
		while (true) {
			double e = catenaryResidual(U, y0, a);
			if (e < 0.0) {
				break;
			}
			a += 1.0 / 256.0;
		}
		// The previous step still had a non-negative residual, so the root lies in this 1/256 wide
		// interval. Example: y0 = 0 with U non-zero stops at a = 1/256, giving (0, 1/256).
		double[] bounds = {a - 1.0 / 256.0, a};
		double root = bounds[0];
		double x1 = bounds[1];
		// At most ten chord steps. A residual within 1e-12 returns; otherwise the method throws.
		for (int i = 0; i < 10; i++) {
			final double f0 = catenaryResidual(U, y0, root);
			final double f1 = catenaryResidual(U, y0, x1);
			final double fc = ((f1 - f0) / (x1 - root));
			final double x = root - f0 / fc;
			final double e = catenaryResidual(U, y0, x);
			if (Math.abs(e) < 1.0e-12) {
				return x;
			}
			if (e < 0.0) {
				root = x;
			} else {
				x1 = x;
			}
		}
		throw new RuntimeException("Catenary : Failed to find U for (" + U + "," + y0 + ") range (" + root + "," + x1 + ")");
	}

	/**
	 * Residual of the height y at distance e from the start, for the catenary whose
	 * lowest point lies at distance xo and which reaches the height U at the start.
	 * <p/>
	 * return y - ( 1/f * cosh(f*(e-xo)) - 1/f), with f = findU(xo, U)
	 *
	 * @param U  The height of the starting point
	 * @param y  The height to calculate the residual for
	 * @param e  Distance at which y is taken
	 * @param xo Distance of the lowest point from the start
	 * @return y - f(e - xo)
	 */
	private static double heightResidual(double U, double y, double e, double xo)
	{
		// Each evaluation runs a full findU search, so every step of bracketA and solveA repeats
		// that scan.
		return y - catenaryTerm(findU(xo, U), e - xo);
	}

	/**
	 * Find an interval for the position of the lowest point over which
	 * heightResidual(y0, y1, halfWidth, xo) changes sign. The search starts at
	 * halfWidth/2 and moves in steps of halfWidth/256.
	 *
	 * @param y0        Fixed height of the starting point
	 * @param y1        Fixed height of the ending point
	 * @param halfWidth Distance between the two points
	 * @return the interval bounds, or null if none was found in (0, halfWidth)
	 */
	private static double[] bracketA(double y0, double y1, double halfWidth)
	{
		// Start with the lowest point midway. Example: halfWidth 20 starts at 10 and moves in
		// steps of 0.078125.
		double xo = halfWidth / 2.0;
		double r = heightResidual(y0, y1, halfWidth, xo);
		double dx = halfWidth / 256.0;
		// A positive residual moves the lowest point toward the start until the residual is
		// negative; otherwise it moves toward the end until the residual is positive. Both
		// branches return the lower bound first.
		if (r > 0) {
			while (true) {
				r = heightResidual(y0, y1, halfWidth, xo);
				if (r < 0.0) {
					break;
				}
				xo -= dx;
				// Reaching either end of (0, halfWidth) without a sign change gives null.
				if (xo <= 0.0) {
					return null;
				}
			}
			return new double[]{xo, xo + dx};
		} else {
			while (true) {
				r = heightResidual(y0, y1, halfWidth, xo);
				if (r > 0.0) {
					break;
				}
				xo += dx;
				if (xo >= halfWidth) {
					return null;
				}
			}
			return new double[]{xo - dx, xo};
		}
	}

	/**
	 * Regula falsi (chord) algorithm to solve x* such as heightResidual(y0, y1, y2, x*)=0
	 * within the interval [xstart, xend].
	 *
	 * @param y0     Fixed value of height for the starting point.
	 * @param y1     Fixed value of height for the ending point
	 * @param y2     Distance between the two points
	 * @param xstart Start of the interval
	 * @param xend   End of the interval
	 * @return x* such as heightResidual(y0, y1, y2, x*)=0.
	 */
	private static double solveA(double y0, double y1, double y2, double xstart, double xend)
	{
		// Same ten-step chord refinement as findU, with the same 1e-12 tolerance and exception.
		for (int i = 0; i < 10; i++) {
			double f0 = heightResidual(y0, y1, y2, xstart);
			double f1 = heightResidual(y0, y1, y2, xend);
			double fc = ((f1 - f0) / (xend - xstart));
			double xc = xstart - f0 / fc;
			double fx = heightResidual(y0, y1, y2, xc);
			if (Math.abs(fx) < 1.0e-12) {
				return xc;
			}
			if (fx < 0.0) {
				xstart = xc;
			} else {
				xend = xc;
			}
		}
		throw new RuntimeException("Failed to find A for (" + y0 + "," + y1 + "," + y2 + ") range (" + xstart + "," + xend + ")");
	}

	/**
	 * Create a catenary curve connecting the 3D points p0, p1 whose lowest point lies
	 * at the given height. The curve is computed in the vertical plane through p0 and p1.
	 *
	 * @param p0     First point of the catenary
	 * @param p1     Second point of the catenary
	 * @param height Height of the lowest point
	 * @return Catenary curve starting from p0 up to p1, or null if a point is not above
	 * the height or the points are too close.
	 */
	public static SPart getCatenary(OPoint3D p0, OPoint3D p1, double height)
	{
		// Both ends must lie more than 1e-3 above the lowest point, otherwise no sagging curve
		// joins them.
		if (p0.getZ() <= height + 1e-3) {
			return null;
		}
		if (p1.getZ() <= height + 1e-3) {
			return null;
		}
		// Plane origin is p0's position at the lowest height, with axes along the horizontal p0 to
		// p1 direction and straight up. Projected X is read as horizontal distance from p0,
		// projected Y as height above the lowest point.
		OPoint3D base = new OPoint3D(p0.getX(), p0.getY(), height, false);
		// Base vector between p0 and p1, projected and normalized
		OPoint3D p01v = p1.subtract(p0);
		// Z is dropped before normalizing so the plane stays vertical when p0 and p1 differ in
		// height.
		p01v = new OPoint3D(p01v.getX(), p01v.getY(), 0.0, false).setLength(1.0);
		OPoint3D r2 = new OPoint3D(0.0, 0.0, 1.0, false);
		OPlane3D base3 = new OPlane3D(base, base.add(p01v), base.add(r2));
		OPoint3D L0 = OPoint3D.create();
		base3.getProjectionTo(p0, L0);
		OPoint3D L1 = OPoint3D.create();
		base3.getProjectionTo(p1, L1);
		double h1 = L0.getY();
		double h2 = L1.getY();
		double d = L1.getX();
		Message.print("Catenary", "Calculating catenary: h1=" + h1 + ",h2=" + h2 + ",d=" + d);
		// Ends closer than 0.1 horizontally give no curve.
		if (d < 1e-1) {
			return null;
		}
		// Solve a,u parameters for the curve
		double[] bounds = bracketA(h1, h2, d);
		double a = solveA(h1, h2, d, bounds[0], bounds[1]);
		double u = findU(a, h1);
		// Now define the curve
		SPart part = new SPart(CoordinateModel.CM_3D);
		OPoint3D Ex = OPoint3D.create();
		// The exact input points are the ends, so the curve meets them whatever the solver
		// tolerance. The 31 computed points between them give 32 segments.
		part.moveTo(p0.getCoordinate());
		for (int i = 1; i < 32; i++) {
			double x = (d / 32.0) * i;
			// cosh is even, so points on either side of the lowest point use the same term.
			double y = catenaryTerm(u, x - a);
			base3.getPlanePointTo(x, y, 0.0, Ex);
			part.lineTo(Ex.getCoordinate());
		}
		part.lineTo(p1.getCoordinate());
		return part;
	}

	/**
	 * Create the catenary connecting p0, p1 whose lowest point lies at the height where
	 * the line m crosses the vertical plane through p0 and p1.
	 */
	public static SPart getCatenary2PAndRay(OPoint3D p0, OPoint3D p1, OLine3D m)
	{
		// Vertical plane containing p0 and p1. Null is returned when m gives no intersection with
		// it.
		OPlane3D plane = new OPlane3D(p0, p0.add(new OPoint3D(0.0, 0.0, 1.0, false)), p1);
		OPoint3D min = plane.getLineIntersection(m);
		if (min == null) {
			return null;
		} else {
			return getCatenary(p0, p1, min.getZ());
		}
	}

	public static SPart getMinimumLine(OPoint3D p0, OPoint3D p1, OLine3D m)
	{
		OPlane3D plane = new OPlane3D(p0, p0.add(new OPoint3D(0.0, 0.0, 1.0, false)), p1);
		OPoint3D min = plane.getLineIntersection(m);
		if (min == null) {
			return null;
		}
		double minimumHeight = min.getZ();
		// Unlike getCatenary, both ends must be more than 0.25 above the crossing height.
		if (p0.getZ() <= minimumHeight + 0.25) {
			return null;
		}
		if (p1.getZ() <= minimumHeight + 0.25) {
			return null;
		}
		// Horizontal segment at the crossing height, directly below p0 and p1.
		OPoint3D P0 = new OPoint3D(p0.getX(), p0.getY(), minimumHeight, false);
		OPoint3D P1 = new OPoint3D(p1.getX(), p1.getY(), minimumHeight, false);
		SPart part = new SPart(CoordinateModel.CM_3D);
		part.moveTo(P0.getCoordinate());
		part.lineTo(P1.getCoordinate());
		return part;
	}

	/**
	 * Calculate the y of a point on the catenary given a u shape factor, a vertical
	 * and horizontal offset:
	 * <p/>
	 * <pre>
	 * y = yoff + 1/u * (cosh (u * (x - xoff)) - 1))
	 * </pre>
	 *
	 * @param x    Position on the X axis of the point
	 * @param u    Shape factor of the catenary
	 * @param xoff Horizontal offset of the catenary from the origin
	 * @param yoff Vertical offset of the catenary from the origin
	 * @return Elevation of the point based on the catenary shape given the point x
	 */
	static double catenaryY(double x, double u, double xoff, double yoff)
	{
		// A zero u would divide by zero. yoff is the limit of the expression as u goes to 0.
		if (u == 0.0) {
			return yoff;
		} else {
			return yoff + (Numbers.cosh(u * (x - xoff)) - 1.0) / u;
		}
	}

	/**
	 * Get the catenary curve information that passes through the three given points. The
	 * curve is computed in the vertical plane through p0 and p1; p2 is projected onto it.
	 * p0 and p1 must be above p2, and p2 must project between p0 and p1.
	 *
	 * @return the curve information object, or null if it cannot be computed
	 */
	public static CatenaryCurve getCatenary3P(OPoint3D p0, OPoint3D p1, OPoint3D p2)
	{
		if (p0.getZ() <= p2.getZ() + 1e-3) {
			Message.printWarning("Catenary", "P0 below P2");
			return null;
		}
		if (p1.getZ() <= p2.getZ() + 1e-3) {
			Message.printWarning("Catenary", "P1 below P2");
			return null;
		}
		CatenaryCurve curve = new CatenaryCurve();
		curve.point0 = p0;
		curve.point1 = p1;
		curve.point2 = p2;
		// Making a vertical plane through p0 and p1
		OPoint3D base = new OPoint3D(p0.getX(), p0.getY(), 0.0, false);
		// Base vector between p0 and p1, projected and normalized
		OPoint3D BASEV = new OPoint3D(p1.getX(), p1.getY(), 0.0, false).subtract(base).setLength(1.0);
		OPoint3D BVECT = OPoint3D.UNIT_Z;
		curve.plane = new OPlane3D(base, base.add(BASEV), base.add(BVECT));
		curve.projection0 = OPoint3D.create();
		curve.plane.getProjectionTo(p0, curve.projection0);
		curve.projection1 = OPoint3D.create();
		curve.plane.getProjectionTo(p1, curve.projection1);
		// Projection of the center with respect to the base
		curve.projection2 = OPoint3D.create();
		curve.plane.getProjectionTo(p2, curve.projection2);
		// p2 must lie between p0 and p1 in the plane.
		double d = curve.projection1.getX();
		// Ends closer than 1 horizontally are rejected.
		if (d < 1.0) {
			Message.printWarning("Catenary", "Invalid base distance " + d);
			return null;
		}
		// p2 must project strictly between the two ends.
		if ((curve.projection2.getX() <= 0.0) || (curve.projection2.getX() >= d)) {
			Message.printWarning("Catenary", "Invalid intermediate x " + curve.projection2.getX() + " on base " + d);
			return null;
		}
		// Lowest of the three heights; the vertex is searched below it. Example (main): p0
		// (0,0,5), p1 (20,0,6), p2 (15,0,4) give d 20, p2 at x 15 and yoff 4. Start values are
		// (10, 3, 0.025), with x searched in 2..18 and y in -6..4.
		double yoff = Math.min(Math.min(curve.projection0.getY(), curve.projection1.getY()), curve.projection2.getY());
		// Creating the observationEquationList
		ObservationEquation ef0 = new CatenaryEquation(curve.projection0);
		ObservationEquation ef1 = new CatenaryEquation(curve.projection1);
		ObservationEquation ef2 = new CatenaryEquation(curve.projection2);
		ObservationEquation[] equations = {ef0, ef1, ef2};
		// Three equations for three parameters: the curve must pass through all three projected
		// points.
		ParameterProblem problem = new ParameterProblem(parameters, equations);
		// Initial values: vertex in the middle, 1 below the lowest point.
		ParameterValues values = new ParameterValues(problem, new double[]{0.5 * curve.projection1.getX(), yoff - 1.0, 0.025});
		// X0 searched in 0.1*D...0.9*D
		// Y0 searched in (yoff-10, yoff)
		// U searched in 0.001...0.2
		ParameterValueRange pRange0 = new ParameterValueRange(problem, 0, 0.1 * curve.projection1.getX(), 0.9 * curve.projection1.getX(), 50);
		ParameterValueRange pRange1 = new ParameterValueRange(problem, 1, yoff - 10.0, yoff, 50);
		ParameterValueRange pRange2 = new ParameterValueRange(problem, 2, 0.001, 0.2, 50);
		ParameterValueRange[] ranges = {pRange0, pRange1, pRange2};
		ParameterValues finalValues = values.copy();
		// The range search only seeds finalValues. Success is decided by the adjustment alone.
		ProblemSolver.findOneByOne(problem, finalValues, ranges, false);
		finalValues = finalValues.copy();
		boolean success = ProblemSolver.findAllWithAdjustment(problem, finalValues, false);
		if (!success) {
			Message.print("Catenary", "Failed the catenary calculation for:");
			Message.print("Catenary", "p0 = " + p0);
			Message.print("Catenary", "p1 = " + p1);
			Message.print("Catenary", "p2 = " + p2);
			return null;
		}
		curve.vertexX = finalValues.getValueByIndex(0);
		curve.vertexY = finalValues.getValueByIndex(1);
		curve.shapeU = finalValues.getValueByIndex(2);
		return curve;
	}

	public static CatenaryCurve getCatenary3PAndRay(OPoint3D p0, OPoint3D p1, OLine3D m)
	{
		// The ray crossing becomes the third point, so it must lie below both ends and project
		// between them.
		OPlane3D plane = new OPlane3D(p0, p0.add(OPoint3D.UNIT_Z), p1);
		OPoint3D min = plane.getLineIntersection(m);
		if (min == null) {
			return null;
		} else {
			return getCatenary3P(p0, p1, min);
		}
	}

	/**
	 * From the curve parameters and the plane, build the 3D series of segments.
	 */
	static SPart buildCurvePart(OPoint3D p0, OPoint3D p1, OPlane3D plane, double d, double shapeU, double vertexX, double vertexY)
	{
		// Now define the curve
		SPart part = new SPart(CoordinateModel.CM_3D);
		OPoint3D Ex = OPoint3D.create();
		part.moveTo(p0.getCoordinate());
		// Same 32 subdivisions as getCatenary. d is the horizontal distance from p0 to p1 in the
		// plane.
		for (int i = 1; i < 32; i++) {
			double x = (d / 32.0) * i;
			double y = catenaryY(x, shapeU, vertexX, vertexY);
			plane.getPlanePointTo(x, y, 0.0, Ex);
			part.lineTo(Ex.getCoordinate());
		}
		part.lineTo(p1.getCoordinate());
		return part;
	}

	public static void mainOld(String[] argv)
	{
		// Worked run of the two-point solver with heights 6.21 and 11.21 over a distance of 20.
		double y0 = 6.21;
		double y1 = 11.21;
		double d = 20.0;
		double[] bounds = bracketA(y0, y1, d);
		System.out.println("A0 = " + bounds[0]);
		System.out.println("A1 = " + bounds[1]);
		double a = solveA(y0, y1, d, bounds[0], bounds[1]);
		System.out.println("A = " + a + " (E:" + heightResidual(y0, y1, d, a) + ")");
		double u = findU(a, y0);
		System.out.println("U = " + u);
	}

	public static void main(String[] argv)
	{
		getCatenary3P(
				new OPoint3D(0, 0, 5, false),
				new OPoint3D(20, 0, 6, false),
				new OPoint3D(15, 0, 4, false));
	}
}
