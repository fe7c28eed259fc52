package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * The lambert conical 2SP projection.
 */
public final class LambertConical2SP extends OperationMethod {

    /** The EPSG code value for this conversion method. */
    public static final int METHOD_CODE = 9802;

    /** The kernel projection latitude of false origin. */
    private double latitudeOfFalseOrigin;
    /** The kernel projection central meridian false origin. */
    private double longitudeOfFalseOrigin;
    /** The kernel projection latitude of first parallel. */
    private double latitudeOfFirstParallel;
    /** The kernel projection latitude of second parallel. */
    private double latitudeOfSecondParallel;
    /** The kernel projection false easting. */
    private double falseEasting;
    /** The kernel projection false northing. */
    private double falseNorthing;

    /** The kernel projection ellipsoid eccentricity. */
    private double eccentricity;
    /** The kernel projection ellipsoid semi major axis. */
    private double semiMajorAxis;
    /** The kernel projection coordinate m1. */
    private double m1;
    /** The kernel projection coordinate m2. */
    private double m2;
    /** The kernel projection coordinate t1. */
    private double t1;
    /** The kernel projection coordinate t2. */
    private double t2;
    /** The kernel projection coordinate t0. */
    private double t0;
    /** The kernel projection cone value. */
    private double cone;
    /** The kernel projection coordinate F. */
    private double constantF;
    /** The kernel projection coordinate Rho0. */
    private double rho0;

    /**
     * Builds a new {@code LambertConical2SP} using the specified
     * parameters for the projection.
     * 
     * @param parameters the kernel projection parameters values list
     */
    public LambertConical2SP(final ParameterValueList parameters) {
        super(METHOD_CODE, "Lambert Conic Conformal (2SP)", parameters);
        latitudeOfFalseOrigin = parameters.getValue(8821);
        longitudeOfFalseOrigin = parameters.getValue(8822);
        latitudeOfFirstParallel = parameters.getValue(8823);
        latitudeOfSecondParallel = parameters.getValue(8824);
        falseEasting = parameters.getValue(8826);
        falseNorthing = parameters.getValue(8827);
    }

    /**
     * Compute the interediate variable M.
     *
     * @param e  the ellipsoid eccentricity
     * @param lt the latitude in radian
     * @return the intermediate variable m
     */
    private static double computeM(final double e, final double lt) {
        return Math.cos(lt)
                / Math.sqrt(1.0 - (e * Math.sin(lt)) * (e * Math.sin(lt)));
    }

    /**
     * Compute the interediate variable T.
     *
     * @param e  the geoide eccentricity
     * @param lt the latitude in radian
     * @return the intermediate variable T
     */
    private static double computeT(final double e, final double lt) {
        return Math.tan((Math.PI / 2.0 - lt) / 2.0)
                / Math.pow(((1.0 - e * Math.sin(lt))
                / (1.0 + e * Math.sin(lt))), (e / 2.0));
    }

    /**
     * Compute the interediate coordinate Rho.
     *
     * @param a   the geoide semi-major-axis
     * @param f   the intermediate variable F
     * @param pT  the intermediate variable T
     * @param pN  the intermediate variable N
     * @return the intermediate coordinate
     */
    private static double computeRho(final double a, final double f,
            final double pT, final double pN) {
        /*
         * T vanishes at the pole, where rho is taken as zero
         */
        if (Math.abs(pT) < 0.000001) {
            return 0.0;
        }
        return a * f * Math.pow(pT, pN);
    }

    /**
     * Initialize this conversion with the given ellipsoid.
     *
     * @param ellipsoid the source ellispoid
     * @return this lambert conical 2SP projection initialized
     */
    public final LambertConical2SP initializeProjection(final Ellipsoid ellipsoid) {

        // These cached values feed toProjection and toGeoGraphic, which must be called only after
        // this method.
        eccentricity = ellipsoid.getE();
        semiMajorAxis = ellipsoid.getA();

        m1 = computeM(eccentricity, latitudeOfFirstParallel);
        m2 = computeM(eccentricity, latitudeOfSecondParallel);
        t1 = computeT(eccentricity, latitudeOfFirstParallel);
        t2 = computeT(eccentricity, latitudeOfSecondParallel);
        t0 = computeT(eccentricity, latitudeOfFalseOrigin);
        // Equal first and second parallels make this 0 / 0, so cone becomes NaN; the two parallels
        // must differ.
        cone = (Math.log(m1) - Math.log(m2))
                / (Math.log(t1) - Math.log(t2));
        constantF = m1 / (cone * Math.pow(t1, cone));
        // When the false origin lies at a pole, t0 falls below the threshold and rho0 is 0.
        rho0 = computeRho(semiMajorAxis, constantF, t0, cone);

        // Returns this so that construction and initialization can be chained.
        return this;
    }

    /**
     * Convert a geodetic coordinate to a projection coordinate in meter.
     *
     * @param latitude  the geodetic latitude
     * @param longitude the geodetic longitude
     * @param result    the projected result to set
     */
    public final void toProjection(final double latitude, final double longitude,
            final Coordinate result) {

        // The parameter named longitude feeds T, a latitude function, and latitude feeds theta;
        // forward passes X first and Y second, so in effect X is the longitude and Y the latitude.
        double t = computeT(eccentricity, longitude);
        double rho = computeRho(semiMajorAxis, constantF, t, cone);
        double theta = cone * (latitude - longitudeOfFalseOrigin);

        double x = falseEasting + rho * Math.sin(theta);
        double y = falseNorthing + rho0 - rho * Math.cos(theta);

        result.setX(x);
        // Height is left untouched here; forward copies it.
        result.setY(y);   
    }

    /**
     * Convert a projection coordinate to immediates geodetic coordinate in radians.
     *
     * @param readx  the easting coordinate
     * @param ready  the northing coordinate
     * @param result the immediate geodetic result to set
     */
    public final void toGeoGraphic(final double readx, final double ready,
            final Coordinate result) {

        double x = readx;
        double y = ready;

        // rho takes the sign of the cone constant, so cones with a negative cone constant invert
        // correctly.
        double pRho = (cone < 0.0) ? -1.0 : 1.0;
        pRho *= Math.sqrt(
                (x - falseEasting) * (x - falseEasting)
                        + (rho0 - (y - falseNorthing)) * (rho0 - (y - falseNorthing)));

        double pT = Math.pow(pRho / (semiMajorAxis * constantF), (1.0 / cone));
        // Uses atan, not atan2, so pTheta stays within (-pi/2, pi/2).
        double pTheta = Math.atan((x - falseEasting)
                / (rho0 - (y - falseNorthing)));

        double lgPhi = Math.PI / 2.0 - 2.0 * Math.atan(pT);
        double e = eccentricity;
        // Half the eccentricity, computed once outside the loop.
        double er = e * (0.5);

        // Seven fixed passes starting from the spherical latitude, with no convergence test.
        for (int i = 0; i < 7; i++) {
            double sp = e * Math.sin(lgPhi);
            double fd = pT * Math.pow(((1.0 - sp) / (1.0 + sp)), er);
            lgPhi = Math.PI / 2.0 - 2.0 * Math.atan(fd);
        }

        double lambda = pTheta / cone + longitudeOfFalseOrigin;
        double phi = lgPhi;

        // Longitude goes to X and latitude to Y, matching the axis order forward reads; height is
        // copied by reverse.
        result.setX(lambda);
        result.setY(phi);
    }

    /**
     * Initialize this conversion with the source CRS ellipsoid of the operation.
     *
     * @param operation the operation using this conversion
     * @throws Exception if exception in initializing
     */
    @Override
    public final void initialize(final Operation operation) throws Exception {
        initializeProjection(operation.getSourceCRS().getEllipsoid());
    }

    /**
     * Project input Geodetic coordinate in radians to a projection coordinate in meter.
     *
     * @param sourceCRS the source CRS of the operation
     * @param source the input coordinate to transform
     * @param targetCRS the target CRS of the operation
     * @param result the projected result to set
     */
    @Override
    public final void forward(final CRS sourceCRS, final Coordinate source,
                              final CRS targetCRS, final Coordinate result) {
        toProjection(source.getX(), source.getY(), result);
        result.setZ(source.getZ());
    }

    /**
     * Un-project a projection coordinate to an Geodetic coordinate in radians.
     *
     * @param sourceCRS the source CRS of the operation
     * @param source the un-projected result to set
     * @param targetCRS the target CRS of the operation
     * @param result the projected coordinate to un-project
     */
    @Override
    public final void reverse(final CRS sourceCRS, final Coordinate source,
                              final CRS targetCRS, final Coordinate result) {
        // Reads the projected values from result and writes the geographic ones to source.
        toGeoGraphic(result.getX(), result.getY(), source);
        source.setZ(result.getZ());
    }
}
