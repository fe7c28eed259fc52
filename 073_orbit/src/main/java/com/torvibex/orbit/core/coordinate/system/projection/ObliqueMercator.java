package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Oblique Mercator projection in a single-variant form<br>
 * 
 * All angular parameters are in radians<br>
 * 
 */
public final class ObliqueMercator extends OperationMethod {

	/**
	 * EPSG code for this method<br>
	 */
	public static final int METHOD_CODE = 9815;

	// parameters
	private double centerLatitude; // phi o
	private double centerLongitude; // lambda o
	private double azimuth; // azimuth
	private double rectifiedGridAngle; // rgAngle
	private double scaleFactor; // scale
	private double falseEasting; // fe
	private double falseNorthing; // fn

	// cached derived
	private double semiMajorAxis; // a
	private double eccentricity; // e
	private double eccentricitySquared; // e^2
	private double bCoefficient; // B
	private double aCoefficient; // A
	private double tCoefficient; // t0
	private double ratioN; // n
	private double conformalRadius; // R
	private double conformalConstant; // D;
	private double halfSinhFactor; // (R - 1/R) / 2;
	private double centralAngle; // gamma0
	private double longitudeOrigin; // lambda O
	private double originOffset; // u O
	private double projectedOffset; // |u O|
	private double seriesTerm1, seriesTerm2, seriesTerm3, seriesTerm4;

	/**
	 * Construct from <code>ParameterValueList</code><br>
	 * 
	 * @param parameters
	 *            = parameter values to use<br>
	 */
	public ObliqueMercator(final ParameterValueList parameters) {

		// Initialize parent
		super(METHOD_CODE, "Oblique Mercator", parameters);

		// Cache parameters
		centerLatitude = parameters.getValue(8811);
		centerLongitude = parameters.getValue(8812);
		azimuth = parameters.getValue(8813);
		rectifiedGridAngle = parameters.getValue(8814);
		scaleFactor = parameters.getValue(8815);
		falseEasting = parameters.getValue(8816);
		falseNorthing = parameters.getValue(8817);
	}

	/**
	 * Return signum of a value<br>
	 * 
	 * @param value
	 * 
	 * @return signum
	 */
	private static double sign(final double value) {
		// Zero and NaN both give +1.0, so a centre latitude of exactly 0 is treated as positive.
		if (value < 0.0)
			return -1.0;
		return 1.0;
	}

	/**
	 * Power function<br>
	 * 
	 * @param base
	 * @param raised
	 * 
	 * @return power
	 */
	private static double power(final double base, final int raised) {
		// This is exact repeated multiplication for small integer exponents. A raised value of 0
		// or less returns 1.0.
		double result = 1.0;
		for (int i = 0; i < raised; i++)
			result *= base;
		return result;
	}

	/**
	 * Initialized with specified operation<br>
	 * 
	 * @param operation
	 *            = operation for reference<br>
	 * @throws Exception
	 *             if any error occurs<br>
	 */
	@Override
	public final void initialize(final Operation operation) throws Exception {

		// Source CRS
		final CRS sourceCRS = operation.getSourceCRS();

		// Read parameters from CRS
		semiMajorAxis = sourceCRS.getEllipsoid().getA();
		// This must run before forward or reverse, because until then every derived field is 0.
		eccentricity = sourceCRS.getEllipsoid().getE();
		eccentricitySquared = eccentricity * eccentricity;

		// Compute derived parameters
		bCoefficient = Math.sqrt(1.0 + eccentricitySquared
				* power(Math.cos(centerLatitude), 4) / (1.0 - eccentricitySquared)); // B
		final double eSinLat = eccentricity * Math.sin(centerLatitude);
		aCoefficient = semiMajorAxis * bCoefficient * scaleFactor// A
				* Math.sqrt(1.0 - eccentricitySquared) / (1.0 - power(eSinLat, 2));
		tCoefficient = Math.tan((Math.PI / 4.0) - centerLatitude / 2.0)
				/ Math.pow((1.0 - eSinLat) / (eSinLat + 1.0), eccentricity / 2.0); // t0
		ratioN = bCoefficient * Math.sqrt(1.0 - eccentricitySquared)
				/ (Math.cos(centerLatitude) * Math.sqrt(1.0 - power(eSinLat, 2))); // n
		// When rounding makes n slightly below 1, D is 1, so sqrt(D - 1) is 0 instead of NaN.
		final double D = (ratioN < 1.0) ? 1.0 : ratioN * ratioN;
		// sign(centerLatitude) picks the root on the centre's side of the equator.
		conformalRadius = ratioN + Math.sqrt(D - 1) * sign(centerLatitude); // R
		conformalConstant = conformalRadius
				* Math.pow(tCoefficient, bCoefficient); // D
		halfSinhFactor = (conformalRadius - 1.0 / conformalRadius) / 2.0;
		centralAngle = Math.asin(Math.sin(azimuth) / ratioN); // gamma0
		// Clamp rounding errors before asin
		double asinArgument = halfSinhFactor * Math.tan(centralAngle);
		// Math.asin returns NaN for arguments just beyond +/-1, so values within 1e-13 of +/-1
		// are snapped to exactly +/-1.
		if (Math.abs(1.0 - asinArgument) < 1e-13)
			asinArgument = 1.0;
		else if (Math.abs(1.0 + asinArgument) < 1e-13)
			asinArgument = -1.0;
		longitudeOrigin = centerLongitude - Math.asin(asinArgument) / bCoefficient;

		originOffset = 0.0; // uO

		// At an azimuth of 90 degrees cos(azimuth) is about 0, so the offset is taken from the
		// longitude difference instead of the atan form.
		if (Math.abs(azimuth - (Math.PI / 2.0)) < 1e-12)
			projectedOffset = aCoefficient * (centerLongitude - longitudeOrigin);
		else
			projectedOffset = aCoefficient / bCoefficient
					* Math.atan(Math.sqrt(D - 1) / Math.cos(azimuth))
					* sign(centerLatitude);

		// ee2, ee3 and ee4 are e to the 4th, 6th and 8th power, used by the latitude series terms
		// below.
		double ee2 = eccentricitySquared * eccentricitySquared;
		double ee3 = ee2 * eccentricitySquared;
		double ee4 = ee2 * ee2;

		seriesTerm1 = eccentricitySquared / 2.0 + 5.0 * ee2 / 24.0 + ee3
				/ 12.0 + 13.0 * ee4 / 360.0;
		seriesTerm2 = 7.0 * ee2 / 48.0 + 29.0 * ee3 / 240.0 + ee4 * 811.0
				/ 11520.0;
		seriesTerm3 = 7.0 * ee3 / 120.0 + 81.0 * ee4 / 1120.0;
		seriesTerm4 = 4279.0 * ee4 / 161280.0;
	}

	/**
	 * Forward transform<br>
	 * 
	 * @param crs1
	 *            = source CRS<br>
	 * @param xyz1
	 *            = source geographic coordinate (x = longitude, y = latitude)<br>
	 * @param crs2
	 *            = target CRS<br>
	 * @param xyz2
	 *            = target projected coordinate<br>
	 */
	@Override
	public final void forward(final CRS crs1, final Coordinate xyz1,
			final CRS crs2, final Coordinate xyz2) {

		// Get source geographic values
		double lPhi = xyz1.getY();
		double lLambda = xyz1.getX();

		// Compute sine, cosine, tangent
		double s = eccentricity * Math.sin(lPhi);
		// t is the same function of latitude as tCoefficient at the centre, and s is reused below
		// for S.
		double t = Math.tan((Math.PI / 4.0) - lPhi / 2.0)
				/ Math.pow((1.0 - s) / (s + 1.0), eccentricity / 2.0);

		// Q
		double Q = conformalConstant / Math.pow(t, bCoefficient);
		// sh is (Q - 1/Q)/2, the hyperbolic sine of ln Q, and the divisor below is the matching
		// hyperbolic cosine.
		double sh = (Q - 1.0 / Q) / 2.0;

		// Compute S
		s = (-Math.sin(bCoefficient * (lLambda - longitudeOrigin))
				* Math.cos(centralAngle) + sh * Math.sin(centralAngle)) / ((Q + 1.0 / Q) / 2.0);

		// Compute v
		double v = aCoefficient * Math.log((1.0 - s) / (1.0 + s))
				/ (2.0 * bCoefficient);

		// Compute u
		double u;

		// Handle indeterminate case
		if (Math.abs(azimuth - (Math.PI / 2.0)) < 1e-12) {
			// This is an exact equality test: on the centre longitude u is 0, and elsewhere the
			// offset's sign follows which side of the centre longitude the point lies on.
			if (lLambda == centerLongitude) {
				u = 0.0;
			} else {
				u = aCoefficient
						* Math.atan((sh * Math.cos(centralAngle) + Math
								.sin(bCoefficient * (lLambda - longitudeOrigin))
								* Math.sin(centralAngle))
								/ Math.cos(bCoefficient
										* (lLambda - longitudeOrigin)))
						/ bCoefficient - Math.abs(projectedOffset)
						* sign(centerLatitude) * sign(centerLongitude - lLambda);
			}
		} else {
			u = aCoefficient
					* Math.atan((sh * Math.cos(centralAngle) + Math
							.sin(bCoefficient * (lLambda - longitudeOrigin))
							* Math.sin(centralAngle))
							/ Math.cos(bCoefficient
									* (lLambda - longitudeOrigin)))
					/ bCoefficient - Math.abs(projectedOffset)
					* sign(centerLatitude);
		}

		// sine and cosine of rotated coordinates
		double sa = Math.sin(rectifiedGridAngle);
		double ca = Math.cos(rectifiedGridAngle);

		// Derive projected coordinates
		double x = v * ca + u * sa + falseEasting;
		// This rotates (v, u) by the rectified grid angle and then adds the false origin; reverse
		// undoes these steps in the opposite order.
		double y = u * ca - v * sa + falseNorthing;

		// Store result
		xyz2.setX(x);
		xyz2.setY(y);
		// Z passes through unchanged.
		xyz2.setZ(xyz1.getZ());
	}

	/**
	 * Reverse transform, from the projected coordinate in <code>xyz2</code>
	 * to the geographic coordinate in <code>xyz1</code><br>
	 * 
	 * @param crs1
	 *            = source CRS<br>
	 * @param xyz1
	 *            = geographic coordinate to set (x = longitude, y = latitude)<br>
	 * @param crs2
	 *            = target CRS<br>
	 * @param xyz2
	 *            = projected coordinate<br>
	 */
	@Override
	public final void reverse(final CRS crs1, final Coordinate xyz1,
			final CRS crs2, final Coordinate xyz2) {

		// Get projected coordinates
		double x = xyz2.getX();
		double y = xyz2.getY();

		// sine and cosine of rotated coordinates
		double sa = Math.sin(rectifiedGridAngle);
		double ca = Math.cos(rectifiedGridAngle);

		// Remove false easting and northing and compute rotated coordinates
		double xa = (x - falseEasting) * ca - (y - falseNorthing) * sa;
		// This adds back the offset that forward subtracted from u.
		double ya = (y - falseNorthing) * ca + (x - falseEasting) * sa
				+ Math.abs(projectedOffset) * sign(centerLatitude);

		// Compute Q from v
		double Q = Math.exp(-bCoefficient * xa / aCoefficient);
		double sh = (Q - 1.0 / Q) / 2.0;

		// Compute S
		double s = (Math.sin(bCoefficient * ya / aCoefficient)
				* Math.cos(centralAngle) + sh * Math.sin(centralAngle)) / ((Q + 1.0 / Q) / 2.0);

		// Convert to ellipsoidal latitude
		double t = conformalConstant / Math.sqrt((1.0 + s) / (1.0 - s));
		// This gives the conformal latitude from t, and the series below converts it to geodetic
		// latitude.
		double lPhi = (Math.PI / 2.0) - 2.0 * Math.atan(Math.pow(t, 1.0
				/ bCoefficient));

		// Apply series of corrections
		lPhi = lPhi + seriesTerm1 * Math.sin(2.0 * lPhi) + seriesTerm2
				* Math.sin(4.0 * lPhi) + seriesTerm3 * Math.sin(6.0 * lPhi)
				+ seriesTerm4 * Math.sin(8.0 * lPhi);

		// Convert to ellipsoidal longitude
		double lLambda = longitudeOrigin
				- Math.atan2(
						sh * Math.cos(centralAngle) - Math.sin(ya
								* bCoefficient / aCoefficient)
								* Math.sin(centralAngle),
						Math.cos(bCoefficient * ya / aCoefficient))
				/ bCoefficient;

		// Store geographic result
		xyz1.setX(lLambda);
		xyz1.setY(lPhi);
		xyz1.setZ(xyz2.getZ());
	}
}
