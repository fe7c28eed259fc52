/*
 * Implements the Cassini Soldner map projection as an OperationMethod. The constructor reads the
 * origin and false offsets from the parameter list, and initializeProjection (or initialize) then
 * copies the ellipsoid constants; only after that do toProjection and toGeoGraphic give meaningful
 * results. forward reads the source coordinate's X as longitude and Y as latitude and writes
 * easting and northing to the target. reverse does the opposite, reading the target and
 * overwriting the source, and both pass Z through unchanged. The two directions use the same
 * truncated meridional-distance series from the origin latitude, so they agree with each other.
 */
package com.torvibex.orbit.core.coordinate.system.projection;

import static java.lang.Math.cos;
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
 * The Cassini Soldner map projection.
 */

public final class CassiniSoldner
        extends OperationMethod {

    /** The Cassini Soldner projection method code. */
    public static final int METHOD_CODE = 9806;

    /** The origin latitude of the projection. */
    private double originLatitude;

    /** The origin longitude of the projection. */
    private double originLongitude;

    /** The false easting. */
    private double falseEasting;

    /** The false northing. */
    private double falseNorthing;

    /** The eccentricity of the ellipsoid. */
    private double eccentricity;

    /** The semi major axis of the ellipsoid. */
    private double semiMajorAxis;

    /** The semi minor axis of the ellipsoid. */
    private double semiMinorAxis;

    /** The inverse flattening of the ellipsoid. */
    private double inverseFlattening;

    /**
     * Create a new {@link CassiniSoldner}.
     *
     * @param parameters the parameters of the projection
     */

    public CassiniSoldner(ParameterValueList parameters) {

        super(METHOD_CODE, "Cassini Soldner", parameters);

        // Parameters are looked up by numeric identifier and used as returned; the angles are
        // later passed straight to sin and cos, so they are taken as radians.
        originLatitude = parameters.getValue(8801);
        originLongitude = parameters.getValue(8802);
        falseEasting = parameters.getValue(8806);
        falseNorthing = parameters.getValue(8807);
        // The ellipsoid values stay zero until initializeProjection runs. With a zero semi major
        // axis, nu and md are both zero, so toProjection would return just the false easting and
        // false northing.
        eccentricity = 0.0;
        semiMajorAxis = 0.0;
        semiMinorAxis = 0.0;
        inverseFlattening = 0.0;
    }

    /**
     * Raise a value to a positive integer power.
     *
     * @param x The value to be raised to a power
     * @param n The power
     * @return Result
     */

    private static double power(double x, int n) {
        // Starts from x and multiplies n−1 more times, so n is expected to be at least 1; power(e,
        // 3) gives e·e·e after two passes.
        double result = x;
        for (int i = 1; i < n; i++)
            result *= x;
        return result;
    }

    /**
     * Initialize this projection for the defined ellipsoid.
     *
     * @param ellipsoid The ellipsoid for this projection
     * @return this projection
     */

    public final CassiniSoldner initializeProjection(Ellipsoid ellipsoid) {

        // These fields are shared by both projection directions, so this must run before either is
        // used; returning this allows chaining after construction.
        eccentricity = ellipsoid.getE();
        semiMajorAxis = ellipsoid.getA();
        semiMinorAxis = ellipsoid.getB();
        inverseFlattening = 1. / ellipsoid.getF();
        return this;
    }

    /**
     * Projection function.
     *
     * @param longitude Longitude for projection
     * @param latitude Latitude for projection
     * @param coordinate Projected coordinate
     */

    public final void toProjection(
            double longitude,
            double latitude,
            Coordinate coordinate) {

        // a2 is the longitude difference scaled by the cosine of the point's latitude; tanLat0
        // holds the tangent of the point's latitude, and t2 is its square.
        double a2 = (longitude - originLongitude) * cos(latitude);
        double tanLat0 = tan(latitude);
        double t2 = tanLat0 * tanLat0;
        // eta2 is e²cos²φ/(1−e²), and nu is the prime-vertical radius of curvature,
        // a/sqrt(1−e²sin²φ).
        double eta2 = (eccentricity * cos(latitude)) * (eccentricity * cos(latitude)) /
                (1. - eccentricity * eccentricity);
        double nu = semiMajorAxis / sqrt(1. - (eccentricity * sin(latitude)) * (eccentricity * sin(latitude)));

        // Meridianal distance
        double ma0 = 1. - power(eccentricity, 2) / 4. - 3 * power(eccentricity, 4) / 64. -
                5 * power(eccentricity, 6) / 256.;
        // These coefficients expand the meridional arc to sixth order in eccentricity. On a sphere
        // (e = 0), ma0 is 1 and the others vanish, so md0 reduces to semiMajorAxis times latitude.
        double ma2 = 3 * power(eccentricity, 2) / 8. + 3 * power(eccentricity, 4) / 32.
                + 45 * power(eccentricity, 6) / 1024.;
        double ma4 = 15 * power(eccentricity, 4) / 256. + 45 * power(eccentricity, 6) / 1024.;
        double ma6 = 35 * power(eccentricity, 6) / 3072.;
        double md0 = semiMajorAxis *
                (ma0 * latitude -
                        ma2 * sin(2 * latitude) +
                        ma4 * sin(4 * latitude) -
                        ma6 * sin(6 * latitude));
        double md1 = semiMajorAxis *
                (ma0 * originLatitude -
                        ma2 * sin(2 * originLatitude) +
                        ma4 * sin(4 * originLatitude) -
                        ma6 * sin(6 * originLatitude));
        // md is the arc from the origin latitude to the point. A point on the origin latitude and
        // origin longitude gives md = 0 and a2 = 0, and so projects to exactly the false easting
        // and false northing.
        double md = (md0 - md1);

        // Easting
        double easting = falseEasting + nu * (a2 - t2 * power(a2, 3) / 6. -
                (8. - t2 + 8. * eta2) * t2 * power(a2, 5) / 120.);

        // Northing
        double northing1 = a2 * a2 / 2.;
        double northing2 = (5. - t2 + 6. * eta2) * power(a2, 4) / 24.;
        double northing = md + nu * tan(latitude) * (northing1 + northing2);
        northing += falseNorthing;

        // Only X and Y are written; the caller's Z is left as it was.
        coordinate.setX(easting);
        coordinate.setY(northing);
    }

    /**
     * Inverse projection function.
     *
     * @param easting The easting of the coordinate
     * @param northing The northing of the coordinate
     * @param coordinate The geographical position
     */

    public final void toGeoGraphic(
            double easting,
            double northing,
            Coordinate coordinate) {

        // e1 = (1−sqrt(1−e²))/(1+sqrt(1−e²)) drives the footpoint-latitude series below, and it is
        // 0 on a sphere.
        double e1 = (1. - sqrt(1. - (eccentricity * eccentricity))) /
                (1. + sqrt(1. - (eccentricity * eccentricity)));

        // Meridianal distance
        double ma0 = 1. - power(eccentricity, 2) / 4. - 3. * power(eccentricity, 4) / 64. -
                5. * power(eccentricity, 6) / 256.;
        double ma2 = 3. * power(eccentricity, 2) / 8. + 3. * power(eccentricity, 4) / 32.
                + 45. * power(eccentricity, 6) / 1024.;
        double ma4 = 15. * power(eccentricity, 4) / 256. + 45. * power(eccentricity, 6) / 1024.;
        double ma6 = 35. * power(eccentricity, 6) / 3072.;
        double md1 = semiMajorAxis *
                (ma0 * originLatitude - ma2 * sin(2. * originLatitude) +
                        ma4 * sin(4. * originLatitude) - ma6 * sin(6. * originLatitude));
        // Adding the northing offset to the origin's meridional distance gives the arc length to
        // the footpoint latitude.
        double md = md1 + (northing - falseNorthing);

        // mu divides that arc by semiMajorAxis times the same ma0 series used in toProjection.
        double mu = md / (semiMajorAxis * (1. - power(eccentricity, 2) / 4.
                - 3. * power(eccentricity, 4) / 64. - 5. * power(eccentricity, 6) / 256.));

        double j1 = 3. * e1 / 2. - 27. * power(e1, 3) / 32.;
        double j2 = 21. * power(e1, 2) / 16. - 55. * power(e1, 4) / 32.;
        double j3 = 151. * power(e1, 3) / 96.;
        double j4 = 1097. * power(e1, 4) / 512.;

        // lat is the footpoint latitude. With e = 0, every j term is zero and lat equals mu.
        double lat = mu + j1 * sin(2. * mu)
                + j2 * sin(4. * mu)
                + j3 * sin(6. * mu)
                + j4 * sin(8. * mu);

        double t2 = tan(lat) * tan(lat);
        double nu = semiMajorAxis / sqrt(1. - (eccentricity * sin(lat)) * (eccentricity * sin(lat)));
        double rho = semiMajorAxis * (1. - eccentricity * eccentricity) /
                pow(1. - (eccentricity * sin(lat)) * (eccentricity * sin(lat)), 1.5);
        // d is the easting offset in units of nu at the footpoint; latitude and longitude below
        // are series corrections in powers of d, applied to that footpoint.
        double d = (easting - falseEasting) / nu;

        double latitude = lat - (nu * tan(lat) / rho) * (d * d / 2. -
                (1. + 3. * t2) * power(d, 4) / 24.);

        double longitude = originLongitude + (d - t2 * power(d, 3) / 3. +
                (1. + 3. * t2) * t2 * power(d, 5) / 15.) / cos(lat);

        // Longitude goes to X and latitude to Y, which is the order forward reads them in.
        coordinate.setX(longitude);
        coordinate.setY(latitude);
    }

    @Override
    public final void initialize(Operation operation)
            throws Exception {

        // The ellipsoid comes from the operation's source CRS, which is the geographic side of
        // forward.
        Ellipsoid ellipsoid = operation.getSourceCRS().getEllipsoid();
        initializeProjection(ellipsoid);
    }

    @Override
    public final void forward(
            CRS source,
            Coordinate sourceCoordinate,
            CRS target,
            Coordinate targetCoordinate) {

        toProjection(
                sourceCoordinate.getX(),
                sourceCoordinate.getY(),
                targetCoordinate);
        targetCoordinate.setZ(sourceCoordinate.getZ());
    }

    @Override
    public final void reverse(
            CRS source,
            Coordinate sourceCoordinate,
            CRS target,
            Coordinate targetCoordinate) {

        // reverse takes its input from targetCoordinate and writes the geographic result back into
        // sourceCoordinate, overwriting its X and Y.
        toGeoGraphic(
                targetCoordinate.getX(),
                targetCoordinate.getY(),
                sourceCoordinate);
        sourceCoordinate.setZ(targetCoordinate.getZ());
    }
}
