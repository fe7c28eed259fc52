/*
 * Implements the Hotine Oblique Mercator projection as an OperationMethod. The constructor reads
 * the centre point, azimuth, rectified grid angle, scale factor and false offsets.
 * initializeProjection (or initialize, which takes the ellipsoid of the operation's source CRS)
 * then derives B, A, t0, D, F, H, G, gamma zero, lambda zero and the latitude series coefficients
 * into fields that both directions share. forward turns longitude X and latitude Y into u and v,
 * rotates them by the rectified grid angle and adds the false offsets. reverse undoes the
 * rotation, recovers the conformal latitude and converts it back with a sine series; Z passes
 * through unchanged both ways.
 */
package com.torvibex.orbit.core.coordinate.system.projection;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * The Hotine Oblique Mercator.
 */

public final class HotineObliqueMercator
        extends OperationMethod {

    /** The Hotine Oblique Mercator method code. */
    public static final int METHOD_CODE = 9812;

    /**
     * These parameters are used directly in trigonometric functions, so the angles are in radians.
     */
    private double centreLatitude;
    private double centreLongitude;
    private double azimuth;
    private double rectifiedGridAngle;
    private double scaleFactor;
    private double falseEasting;
    private double falseNorthing;

    // further parameters - to be calculated on projection initialization...
    private double semiMajorAxis;
    private double eccentricity;
    private double eccentricitySquared;
    private double curvatureExponent;
    private double scaleConstantA;
    private double isometricLatitudeFactor;
    private double curvatureRatio;
    private double ratioPlusRoot;
    private double ratioPowerM;
    private double halfDifferenceQ;
    private double gammaZero;
    private double longitudeOffset;
    private double originOffset;
    private double centreProjectedY;
    private double meridianSeriesV;
    private double meridianSeriesW;
    private double meridianSeriesX;
    private double meridianSeriesY;

    /**
     * Create a new {@link HotineObliqueMercator}.
     *
     * @param parameters the parameters of the projection
     */

    public HotineObliqueMercator(ParameterValueList parameters) {

        super(METHOD_CODE, "Hotine Oblique Mercator", parameters);

        this.centreLatitude = parameters.getValue(8811);
        this.centreLongitude = parameters.getValue(8812);
        this.azimuth = parameters.getValue(8813);
        this.rectifiedGridAngle = parameters.getValue(8814);
        this.scaleFactor = parameters.getValue(8815);
        this.falseEasting = parameters.getValue(8806);
        this.falseNorthing = parameters.getValue(8807);
    }

    /**
     * Returns the sign of x, with zero counted as positive.
     *
     * @param x value for sign
     * @return sign of value
     */

    private static double sign(double x) {

        // With a centre latitude of exactly 0 this returns 1, so F and centreProjectedY take the
        // positive branch.
        if (x < 0.0)
            return -1.0;
        return 1.0;
    }

    /**
     * Raise a value to a non-negative integer power.
     *
     * @param x The value to be raised to a power
     * @param n The power
     * @return Result
     */

    private static double power(double x, int n) {
        // Starting from 1 makes power(x, 0) equal 1, and power(x, 4) multiplies four times.
        double result = 1.0;
        for (int i = 0; i < n; i++)
            result *= x;
        return result;
    }

    /**
     * Initialise this projection for the defined ellipsoid.
     *
     * @param ellipsoid The ellipsoid for this projection
     * @return this projection
     */

    public final HotineObliqueMercator initializeProjection(Ellipsoid ellipsoid) {

        // Every derived field depends on these two values and the constructor's parameters, so
        // calling this again recomputes them all. On a sphere (e = 0), B is 1 and D is 1/cos φc; a
        // centre on the equator then gives D = 1, F = 1, G = 0 and lambda zero equal to the centre
        // longitude.
        this.semiMajorAxis = ellipsoid.getA();
        this.eccentricity = ellipsoid.getE();

        // work out all the local parameters...
        eccentricitySquared = eccentricity * eccentricity;

        // B
        curvatureExponent = sqrt(1.0 +
                ((eccentricitySquared * power(cos(centreLatitude), 4)) / (1.0 - eccentricitySquared)));

        // A
        double eSinc = eccentricity * sin(centreLatitude);
        // A = a·B·k0·sqrt(1−e²)/(1−e²sin²φc) is the scale constant that turns the conformal angles
        // into grid distances in both directions.
        scaleConstantA = (semiMajorAxis * curvatureExponent * scaleFactor * sqrt(1.0 - eccentricitySquared)) /
                (1.0 - power(eSinc, 2));

        // t_0
        isometricLatitudeFactor = tan((PI / 4.0) - (centreLatitude / 2.0)) /
                pow(((1.0 - eSinc) / (1.0 + eSinc)), (eccentricity / 2.0));

        // D
        curvatureRatio = (curvatureExponent * sqrt(1.0 - eccentricitySquared)) /
                (cos(centreLatitude) * sqrt(1.0 - power(eSinc, 2)));

        // check for an issue with rounding, pull up to 1.0 if just smaller
        // (don't want to potentially get system to fail to find a sqrt of a negative value)
        double curvatureRatioSquared = (curvatureRatio < 1.0) ? 1.0 : (curvatureRatio * curvatureRatio);

        // F = D + sqrt(D^2 - 1) * sign(centre latitude)
        ratioPlusRoot = curvatureRatio +
                (sqrt(curvatureRatioSquared - 1.0) * sign(centreLatitude));

        // H = F * t_0 ^ B
        ratioPowerM = ratioPlusRoot * pow(isometricLatitudeFactor, curvatureExponent);

        // G
        halfDifferenceQ = (ratioPlusRoot - (1.0 / ratioPlusRoot)) / 2.0;

        // gamma_zero
        gammaZero = asin(sin(azimuth) / curvatureRatio);

        // lam_zero
        longitudeOffset = centreLongitude -
                (asin((halfDifferenceQ * tan(gammaZero))) / curvatureExponent);

        originOffset = 0.0;
        // azimuth of (nearly) 90 degrees
        if (abs(azimuth - (PI / 2.0)) < 0.00001) {
            // Within 0.00001 rad of a right angle, cos(azimuth) is close to zero and the atan form
            // would divide by almost nothing, so A·(λc − λ0) is used instead.
            centreProjectedY = scaleConstantA * (centreLongitude - longitudeOffset);
        }
        else {
            // This uses the clamped D² from above, so a D that rounding left just under 1 gives
            // atan(0) rather than the square root of a negative value.
            centreProjectedY = (scaleConstantA / curvatureExponent) *
                    atan(sqrt(curvatureRatioSquared - 1.0) / cos(azimuth)) * sign(centreLatitude);
        }

        // Higher even powers of e are built by repeated multiplication, and the series below stop
        // at e⁸.
        double eccentricityPow4 = eccentricitySquared * eccentricitySquared;
        double eccentricityPow6 = eccentricityPow4 * eccentricitySquared;
        double eccentricityPow8 = eccentricityPow4 * eccentricityPow4;

        // series coefficients for the latitude from the conformal latitude
        meridianSeriesV = (eccentricitySquared / 2.0) +
                eccentricityPow4 * 5.0 / 24.0 +
                eccentricityPow6 / 12.0 +
                eccentricityPow8 * 13.0 / 360.0;
        meridianSeriesW = eccentricityPow4 * 7.0 / 48.0 +
                eccentricityPow6 * 29.0 / 240.0 +
                eccentricityPow8 * 811.0 / 11520.0;
        meridianSeriesX = eccentricityPow6 * 7.0 / 120.0 +
                eccentricityPow8 * 81.0 / 1120.0;
        // This is the eighth-order coefficient, which reverse multiplies by sin 8χ.
        meridianSeriesY = eccentricityPow8 * 4279.0 / 161280.0;
        // Returning this lets construction and initialisation be chained.
        return this;
    }

    @Override
    public final void initialize(Operation operation)
            throws Exception {

        // The ellipsoid comes from the source CRS, whose X and Y forward reads as longitude and
        // latitude.
        Ellipsoid ellipsoid = operation.getSourceCRS().getEllipsoid();
        initializeProjection(ellipsoid);
    }

    @Override
    public final void forward(CRS source, Coordinate sourceCoordinate,
                        CRS target, Coordinate targetCoordinate) {

        // extract longitude and latitude
        double longitude = sourceCoordinate.getX();
        double latitude = sourceCoordinate.getY();

        // t uses the same expression as t0 in initializeProjection, evaluated at the point's
        // latitude. Since Q = H/t^B and H = F·t0^B, a point on the centre latitude gives Q = F.
        double eSinNorth = eccentricity * sin(latitude);
        // t
        double isometricLatitude = tan((PI / 4.0) - (latitude / 2.0)) /
                pow(((1.0 - eSinNorth) / (1.0 + eSinNorth)), (eccentricity / 2.0));

        // Q
        double powerRatio = ratioPowerM / pow(isometricLatitude, curvatureExponent);
        // S
        double halfDiffV = ((powerRatio - (1.0 / powerRatio)) / 2.0);
        // V
        double sinBlam = sin(curvatureExponent * ((longitude - longitudeOffset)));

        // T
        double powerSum = (powerRatio + (1.0 / powerRatio)) / 2.0;
        // U
        double negativeHVcosGZ = -sinBlam * cos(gammaZero);
        double cosVGZ = negativeHVcosGZ + (halfDiffV * sin(gammaZero));

        // vPart is U. The log below is undefined once |U| reaches 1, where its argument becomes
        // zero or negative.
        double vPart = cosVGZ / powerSum;

        // set U parameter
        double uVal = scaleConstantA * log((1.0 - vPart) / (1.0 + vPart)) / (2.0 * curvatureExponent);

        // set V parameter
        double vVal = scaleConstantA * atan((halfDiffV * cos(gammaZero) +
                (sinBlam * sin(gammaZero))) / cos(curvatureExponent * ((longitude - longitudeOffset)))) /
                curvatureExponent;

        // u and v are rotated by the rectified grid angle; with an angle of 0, the easting is just
        // u and the northing just v, plus the false offsets.
        double sinRotGridAngle = sin(rectifiedGridAngle);
        double cosRotGridAngle = cos(rectifiedGridAngle);

        double easting2 = (uVal * cosRotGridAngle) + (vVal * sinRotGridAngle) + falseEasting;
        double northing2 = (vVal * cosRotGridAngle) - (uVal * sinRotGridAngle) + falseNorthing;

        targetCoordinate.setX(easting2);
        targetCoordinate.setY(northing2);
        // Z is copied, so the projection leaves heights untouched.
        targetCoordinate.setZ(sourceCoordinate.getZ());
    }

    @Override
    public final void reverse(CRS source, Coordinate sourceCoordinate,
                        CRS target, Coordinate targetCoordinate) {

        // extract easting and northing
        double easting2 = targetCoordinate.getX();
        double northing2 = targetCoordinate.getY();

        // Rotating by the negative angle undoes forward's rotation and maps its easting and
        // northing back to u and v.
        double sinRotGridAngle = sin(rectifiedGridAngle);
        double cosRotGridAngle = cos(rectifiedGridAngle);

        // rotate back from the rectified grid
        double uVal = ((easting2 - falseEasting) * cosRotGridAngle)
                - ((northing2 - falseNorthing) * sinRotGridAngle);

        double vVal = ((northing2 - falseNorthing) * cosRotGridAngle)
                + ((easting2 - falseEasting) * sinRotGridAngle);

        // Q'
        double powerExp = exp((0.0 - (curvatureExponent * uVal)) / (scaleConstantA));
        // S'
        double powerHalfDiv = ((powerExp - (1.0 / powerExp)) / 2.0);
        // V'
        double sinBlam = sin((curvatureExponent * vVal) / (scaleConstantA));

        // U'
        double sMinCos = sinBlam * cos(gammaZero);
        double sCosG = sMinCos + (powerHalfDiv * sin(gammaZero));

        // Q' = exp(−B·u/A) undoes forward's logarithm; S', T' and V' mirror S, T and V, and vPart
        // here is U'.
        double powerAvgExp = (powerExp + (1.0 / powerExp)) / 2.0;
        double vPart = sCosG / powerAvgExp;

        // t'
        double isoSMinRem = ratioPowerM / sqrt((1.0 + vPart) / (1.0 - vPart));

        // Raising to 1/B completes t', and π/2 − 2·atan(t') below gives the conformal latitude χ.
        double inverseExponent = 1.0 / curvatureExponent;
        double latThing = 2.0 * atan(pow(isoSMinRem, inverseExponent));

        // conformal latitude
        double latThingKai = (PI / 2.0) - latThing;

        // latitude from the conformal latitude
        double pPart = latThingKai + (meridianSeriesV * sin(2 * latThingKai));

        // Each step adds one more term of the χ series, using coefficients fixed in
        // initializeProjection; on a sphere all four are zero and the latitude equals χ.
        pPart = (pPart + (meridianSeriesW * sin(4 * latThingKai)));

        pPart = (pPart + (meridianSeriesX * sin(6 * latThingKai)));

        pPart = (pPart + (meridianSeriesY * sin(8 * latThingKai)));

        // longitude
        double longVal = longitudeOffset -
                (atan(((powerHalfDiv * cos(gammaZero)) - (sinBlam * sin(gammaZero))) /
                        cos(curvatureExponent * vVal / scaleConstantA)) /
                        curvatureExponent);

        // set longitude and latitude
        sourceCoordinate.setX(longVal);
        // reverse writes the geographic result into sourceCoordinate, longitude as X and latitude
        // as Y, and reads nothing from it.
        sourceCoordinate.setY(pPart);
        sourceCoordinate.setZ(targetCoordinate.getZ());
    }
}
