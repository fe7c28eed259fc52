/*
 * Converts geographic longitude and latitude in radians to south-oriented transverse Mercator
 * coordinates and back, using truncated series expansions about the central meridian. The
 * constructor only stores the five origin parameters. initializeProjection, called directly or
 * through initialize with the source CRS ellipsoid, must run before either conversion, because
 * both read the ellipsoid-derived fields, which stay zero until then. forward and reverse map X to
 * longitude and Y to latitude and carry Z through unchanged. Series results are subtracted from
 * the false easting and northing, so projected values grow westward and southward.
 */
package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValue;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * A transverse mercator with the south orientated parameter set.
 */

public final class TransverseMercatorSouth extends OperationMethod {

    /**
     * The EPSG code for this transverse mercator.
     */
    public static final int METHOD_CODE = 9808;

    /**
     * Origin parameters, read once by the constructor from the parameter codes that create also
     * writes, and never changed afterwards.
     */
    private double latitudeOfOrigin;
    private double longitudeOfOrigin;
    private double scaleFactor;
    private double falseEasting;
    private double falseNorthing;

    /**
     * Ellipsoid-derived values set by initializeProjection; the eccentricity powers let the series
     * avoid recomputing them per point.
     */
    private double semiMajorAxis;
    private double eccentricity;
    private double eccentricitySquared;
    private double eccentricityFourth;
    private double eccentricitySixth;

    private double secondEccentricitySquared;
    /**
     * Arc length from the equator to the latitude of origin, subtracted so northing is measured
     * from the origin rather than the equator.
     */
    private double meridianArcAtOrigin;
    /**
     * Computed as (1 - sqrt(1 - e²)) / (1 + sqrt(1 - e²)); a sphere with e = 0 gives 0, which
     * makes every footpoint coefficient 0.
     */
    private double thirdFlattening;

    // footpoint computing coefficient
    private double footpointCoefficient1;
    private double footpointCoefficient2;
    private double footpointCoefficient3;
    private double footpointCoefficient4;

    /**
     * Creates a transverse Mercator operation method with a list of parameters.
     *
     * @param parameters : the parameters to be used for the transverse mercator.
     */
    public TransverseMercatorSouth(ParameterValueList parameters) {
        super(9808, "Transverse Mercator (South Orientated)", parameters);
        latitudeOfOrigin = parameters.getValue(8801);
        longitudeOfOrigin = parameters.getValue(8802);
        scaleFactor = parameters.getValue(8805);
        falseEasting = parameters.getValue(8806);
        falseNorthing = parameters.getValue(8807);
    }

    /**
     * Creates a transverse Mercator operation method with all its parameters.
     *
     * @param latitudeOfOrigin  : latitude of origin of the transformation.
     * @param longitudeOfOrigin : longitude of origin of the transformation.
     * @param scaleFactor       : a scale factor of the transformation.
     * @param falseEasting      : a false easting of the transformation.
     * @param falseNorthing     : a false northing of the transformation.
     */
    public static TransverseMercatorSouth create(double latitudeOfOrigin,
                                                 double longitudeOfOrigin,
                                                 double scaleFactor,
                                                 double falseEasting,
                                                 double falseNorthing) {
        ParameterValueList values = new ParameterValueList();
        values.add(new ParameterValue(8801, latitudeOfOrigin, null));
        values.add(new ParameterValue(8802, longitudeOfOrigin, null));
        values.add(new ParameterValue(8805, scaleFactor, null));
        values.add(new ParameterValue(8806, falseEasting, null));
        values.add(new ParameterValue(8807, falseNorthing, null));

        return new TransverseMercatorSouth(values);
    }

    /**
     * Multiplies base by itself exponent times, so power(2.0, 3) is 8.0, and an exponent of zero
     * or less returns 1.0.
     */
    private static double power(double base, int exponent) {
        double ob = 1.0;

        for (int k = 0; k < exponent; k++)
            ob *= base;
        return ob;
    }

    /**
     * Meridian arc length truncated at e⁶, with latitude in radians; at latitude 0 every sine term
     * vanishes and the result is 0.
     */
    private double meridianArcLength(double latitude) {
        double term1 = 1.0 - eccentricitySquared / 4.0 - 3.0 * eccentricityFourth / 64.0 - 5.0 * eccentricitySixth / 256.0;
        double term2 = 3.0 * eccentricitySquared / 8.0 + 3.0 * eccentricityFourth / 32.0 + 45.0 * eccentricitySixth / 1024.0;
        double term3 = 15.0 * eccentricityFourth / 256.0 + 45.0 * eccentricitySixth / 1024.0;
        double term4 = 35.0 * eccentricitySixth / 3072.0;

        return semiMajorAxis * (latitude * term1 - Math.sin(2.0 * latitude) * term2
                + Math.sin(4.0 * latitude) * term3 - Math.sin(6.0 * latitude) * term4);
    }

    /**
     * Initialize this Transverse mercator with an ellipsoid, is must be called firstly.
     *
     * @param ellipsoid : the ellipsoid used to initialize this projection.
     * @return this operation method.
     */
    public final TransverseMercatorSouth initializeProjection(Ellipsoid ellipsoid) {
        semiMajorAxis = ellipsoid.getA();
        eccentricity = ellipsoid.getE();
        // These powers must be set before meridianArcLength runs below, because it reads them
        // instead of the ellipsoid.
        eccentricitySquared = eccentricity * eccentricity;
        eccentricityFourth = eccentricitySquared * eccentricitySquared;
        eccentricitySixth = eccentricitySquared * eccentricityFourth;
        secondEccentricitySquared = eccentricitySquared / (1.0 - eccentricitySquared);

        meridianArcAtOrigin = meridianArcLength(latitudeOfOrigin);

        double sqrte = Math.sqrt(1.0 - eccentricitySquared);

        // n is used only to derive the footpoint coefficients for the inverse.
        thirdFlattening = (1.0 - sqrte) / (1.0 + sqrte);

        // Powers of n shared by the four coefficient formulas that follow.
        double tf2 = thirdFlattening * thirdFlattening;
        double tf3 = tf2 * thirdFlattening;
        double tf4 = tf2 * tf2;

        // Computes coefficients
        footpointCoefficient1 = 3.0 * thirdFlattening / 2.0 - 27.0 * tf3 / 32.0;
        footpointCoefficient2 = 21.0 * tf2 / 16.0 - 55.0 * tf4 / 32.0;
        footpointCoefficient3 = 151.0 * tf3 / 96.0;
        footpointCoefficient4 = 1097.0 * tf4 / 512.0;

        // Returning this lets creation and initialization be chained.
        return this;
    }

    /**
     * Projects a geographic coordinate into a transverse mercator coordinate.
     *
     * @param geoLongitude     : geographic longitude of the coordinate.
     * @param geoLatitude      : geographic latitude of the the coordinate.
     * @param projectedCoordinate : destination projection coordinate.
     */
    public final void toProjection(double geoLongitude, double geoLatitude,
                                   Coordinate projectedCoordinate) {
        // Latitude is in radians; tan is unbounded at the poles, so the series is not usable
        // there.
        double tanLat = Math.tan(geoLatitude);
        double tanLat2 = tanLat * tanLat;
        double cosLat = Math.cos(geoLatitude);

        // eta² = e'² cos²φ, written out here from e² rather than taken from
        // secondEccentricitySquared.
        double latitudeEtaSquared = eccentricitySquared * cosLat * cosLat / (1.0 - eccentricitySquared);
        // A = (λ - λ0) cos φ, the scaled longitude difference used as the expansion variable; a
        // point on the central meridian gives A = 0.
        double longitudeDiff = (geoLongitude - longitudeOfOrigin) * cosLat;
        double longitudeDiff3 = longitudeDiff * longitudeDiff * longitudeDiff;
        double longitudeDiff5 = longitudeDiff3 * longitudeDiff * longitudeDiff;

        double esq = eccentricity * Math.sin(geoLatitude);
        // Radius of curvature in the prime vertical, a / sqrt(1 - e² sin²φ).
        double ep = semiMajorAxis / Math.sqrt(1.0 - esq * esq);
        double meridianArc = meridianArcLength(geoLatitude);

        // The series is subtracted from the false easting, so points east of the central meridian
        // get smaller X; when A = 0, x equals falseEasting exactly.
        double x = falseEasting - scaleFactor * ep * ((longitudeDiff + (1.0 - tanLat2 + latitudeEtaSquared) * longitudeDiff3 / 6.0 + (5.0
                - 18.0 * tanLat2 + tanLat2 * tanLat2 + 72.0 * latitudeEtaSquared - 58.0 * secondEccentricitySquared) * longitudeDiff5 / 120.0));

        // At the origin latitude on the central meridian the arc difference and all A terms are 0,
        // so y equals falseNorthing; points further north get smaller Y.
        double y = falseNorthing - scaleFactor * (meridianArc - meridianArcAtOrigin + ep * tanLat * (
                longitudeDiff * longitudeDiff / 2.0 + (5.0 - tanLat2 + 9.0 * latitudeEtaSquared + 4.0 * latitudeEtaSquared * latitudeEtaSquared)
                        * power(longitudeDiff, 4) / 24.0 + (61.0 - 58.0 * tanLat2 + tanLat2 * tanLat2 + 600.0 * latitudeEtaSquared -
                330.0 * secondEccentricitySquared) * power(longitudeDiff, 6) / 720.0));

        // Only X and Y are written; the caller's Z is left as it was.
        projectedCoordinate.setX(x);
        projectedCoordinate.setY(y);

    }

    /**
     * Projects a transverse mercator coordinate into a geographic coordinate .
     *
     * @param projectedX  : X coordinate of the projection coordinate.
     * @param projectedY  : Y coordinate of the projection coordinate.
     * @param destination : the destination of the geographic coordinate.
     */
    public final void toGeoGraphic(double projectedX, double projectedY,
                                   Coordinate destination) {
        // First footpoint estimate μ: the arc M0 - (Y - FN)/k divided by a times the first
        // meridian series term; the sign is flipped because Y increases southward. If projectedY
        // equals falseNorthing, the arc is M0.
        double fphi = (meridianArcAtOrigin - (projectedY - falseNorthing) / scaleFactor) /
                (semiMajorAxis * (1.0 - eccentricitySquared / 4.0 - 3.0 * eccentricityFourth / 64.0 - 5.0 * eccentricitySixth / 256.0));

        // Series correction from μ to the footpoint latitude, using the coefficients precomputed
        // in initializeProjection.
        fphi = fphi + footpointCoefficient1 * Math.sin(2.0 * fphi)
                + footpointCoefficient2 * Math.sin(4.0 * fphi)
                + footpointCoefficient3 * Math.sin(6.0 * fphi)
                + footpointCoefficient4 * Math.sin(8.0 * fphi);

        double esq = eccentricity * Math.sin(fphi);
        double eSquareSqrt = Math.sqrt(1.0 - esq * esq);
        double nu = semiMajorAxis / eSquareSqrt;

        // Meridian radius of curvature, a(1 - e²) / (1 - e² sin²φ)^(3/2), built from the same
        // square root as nu.
        double rho = semiMajorAxis * (1.0 - eccentricitySquared) / power(eSquareSqrt, 3);

        double tanFPhi = Math.tan(fphi);
        double tanFPhi2 = tanFPhi * tanFPhi;

        double eta2 = secondEccentricitySquared * Math.cos(fphi) * Math.cos(fphi);

        // D is negated to match the westward-growing easting of the forward direction.
        double d = -(projectedX - falseEasting) / (nu * scaleFactor);

        // The division by cos(fphi) grows without bound as the footpoint latitude nears a pole.
        double longitude =
                longitudeOfOrigin + (d - (1.0 + 2.0 * tanFPhi2 + eta2) * power(d, 3) / 6.0 +
                        (5.0 - 2.0 * eta2 + 28.0 * tanFPhi2 - 3.0 * (eta2 * eta2) + 8.0 * secondEccentricitySquared + 24.0 * (tanFPhi2 * tanFPhi2)) *
                                power(d, 5) / 120.0) / Math.cos(fphi);

        double latitude = fphi - (nu * tanFPhi / rho) * (d * d / 2.0 - (5.0 + 3.0 * tanFPhi2 + 10.0 * eta2 - 4.0 * eta2 * eta2
                - 9.0 * secondEccentricitySquared) * power(d, 4) / 24.0 + (61.0 + 90.0 * tanFPhi2 + 298.0 * eta2 + 45.0 * (tanFPhi2 * tanFPhi2)
                        - 252.0 * secondEccentricitySquared - 3.0 * (eta2 * eta2)) * power(d, 6) / 720.0);

        // Results are radians, with longitude in X and latitude in Y, the same layout that
        // toProjection expects.
        destination.setX(longitude);
        destination.setY(latitude);

    }

    /* Overriding method of OperationMethod */

    @Override
    public final void initialize(Operation projection) throws Exception {
        // The ellipsoid is taken from the operation's source CRS, which is assumed to be the
        // geographic side.
        CRS geographic = projection.getSourceCRS();
        initializeProjection(geographic.getEllipsoid());
    }

    @Override
    public final void forward(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // The source X and Y are read as longitude and latitude; Z is then copied unchanged.
        toProjection(sourceCoord.getX(), sourceCoord.getY(), destCoord);
        destCoord.setZ(sourceCoord.getZ());
    }

    @Override
    public final void reverse(CRS source, Coordinate sourceCoord, CRS dest, Coordinate destCoord) {
        // The inverse reads the projected destCoord and writes into sourceCoord, copying Z back
        // the same way.
        toGeoGraphic(destCoord.getX(), destCoord.getY(), sourceCoord);
        sourceCoord.setZ(destCoord.getZ());
    }
}
