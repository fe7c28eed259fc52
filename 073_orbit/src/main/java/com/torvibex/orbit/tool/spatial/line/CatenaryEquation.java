package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.toolx.math.problem.ObservationEquation;
import com.torvibex.toolx.math.problem.ParameterValues;

/**
 * <h1>Module</h1>
 * <b>Computes an observation equation for a catenary.</b>
 * <p/>
 * <p/>
 * <h1>Description</h1>
 * The CatenaryEquation is calculated for the three parameters u, h, k and one
 * of the mounting points of the catenary. It calculates the predicted value
 * according to the formula:
 * <p/>
 * <pre>
 * Y = k + 1/u * (cosh (u * (x - h)) - 1))
 * </pre>
 * <p/>
 * The predicted value changes according to the three parameters, while the
 * target value is the fixed height of the point.
 */
final class CatenaryEquation implements ObservationEquation
{
	private OPoint3D point;

	/**
	 * @param point Point projected on the plane of the curve.
	 */
	CatenaryEquation(OPoint3D point)
	{
		this.point = point;
	}

	public final double getPredictedValue(ParameterValues parameters)
	{
		// Indices follow Catenary.parameters: 0 vertex X (h), 1 vertex Y (k), 2 shape factor u.
		// Reordering either side mixes up the parameters.
		final double h = parameters.getValueByIndex(0);
		final double k = parameters.getValueByIndex(1);
		final double u = parameters.getValueByIndex(2);
		// X is the point's horizontal position in the plane. The solver compares this height with
		// getTargetValue.
		return Catenary.catenaryY(point.getX(), u, h, k);
	}

	public final double getTargetValue()
	{
		return point.getY();
	}
}
