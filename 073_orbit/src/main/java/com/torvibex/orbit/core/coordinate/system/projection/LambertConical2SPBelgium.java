package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * The lambert conical 2SP Belgium projection.
 */
public final class LambertConical2SPBelgium extends OperationMethod {

    /** The EPSG code value for this conversion method. */
    public static final int METHOD_CODE = 9803;

    /** The kernel projection latitude of origin. */
    private double latitudeOfOrigin;
    /** The kernel projection central meridian. */
    private double longitudeOfOrigin;
    /** The kernel projection latitude of first parallel. */
    private double latitudeOfFirstParallel;
    /** The kernel projection latitude of second parallel. */
    private double latitudeOfSecondParallel;
    /** The kernel projection false easting. */
    private double falseEasting;
    /** The kernel projection false northing. */
    private double falseNorthing;

    /**
     * Builds a new {@code LambertConical2SPBelgium} using the specified
     * parameters for the projection.
     * 
     * @param parameters the kernel projection parameters values list
     */
    public LambertConical2SPBelgium(final ParameterValueList parameters) {
        super(METHOD_CODE, "Lambert Conic Conformal (2SP Belgium)", parameters);
        latitudeOfOrigin = parameters.getValue(8821);
        longitudeOfOrigin = parameters.getValue(8822);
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
                / Math.pow((1.0 - Math.pow(e * Math.sin(lt), 2)), 0.5);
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
        // T vanishes at the pole, where rho is taken as zero
        if (Math.abs(pT) < 0.000001) {
            return 0.0;
        }
        return a * f * Math.pow(pT, pN);
    }

    /**
     * Convert input Geodetic coordinate in radians to a projection coordinate in meter.
     *
     * @param sourceCRS the source CRS of the operation
     * @param source the input coordinate to transform
     * @param targetCRS the target CRS of the operation
     * @param result the projected result to set
     */
    @Override
    public final void forward(final CRS sourceCRS, final Coordinate source,
                              final CRS targetCRS, final Coordinate result) {

        // Go by use rather than name: X enters only theta as a longitude, and Y enters only T as a
        // latitude.
        double lt = source.getX();
        double lg = source.getY();
        double e = sourceCRS.getEllipsoid().getE();
        double a = sourceCRS.getEllipsoid().getA();

        // Nothing is cached, so every forward and reverse call recomputes the cone constants.
        double m1 = computeM(e, latitudeOfFirstParallel);
        double m2 = computeM(e, latitudeOfSecondParallel);
        double t1 = computeT(e, latitudeOfFirstParallel);
        double t2 = computeT(e, latitudeOfSecondParallel);
        double t0 = computeT(e, latitudeOfOrigin);
        double t = computeT(e, lg);

        // Equal first and second parallels make this 0 / 0, so pN becomes NaN.
        double pN = (Math.log(m1) - Math.log(m2))
                / (Math.log(t1) - Math.log(t2));
        double f = m1 / (pN * Math.pow(t1, pN));
        double rho = computeRho(a, f, t, pN);
        double rho0 = computeRho(a, f, t0, pN);
        double theta = pN * (lt - longitudeOfOrigin);

        // The same fixed angle is subtracted from theta in both x and y here and added back in
        // reverse; changing one side alone breaks the round trip.
        double x = falseEasting + rho * Math.sin(theta - 0.0001420431363598774);
        double y = falseNorthing + rho0 - rho * Math.cos(theta - 0.0001420431363598774);

        result.setX(x);
        result.setY(y);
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

        double x = result.getX();
        double y = result.getY();
        double e = sourceCRS.getEllipsoid().getE();
        double a = sourceCRS.getEllipsoid().getA();

        double m1 = computeM(e, latitudeOfFirstParallel);
        double m2 = computeM(e, latitudeOfSecondParallel);
        double t1 = computeT(e, latitudeOfFirstParallel);
        double t2 = computeT(e, latitudeOfSecondParallel);
        double t0 = computeT(e, latitudeOfOrigin);

        double pN = (Math.log(m1) - Math.log(m2))
                / (Math.log(t1) - Math.log(t2));
        double f = m1 / (pN * Math.pow(t1, pN));
        double rho0 = computeRho(a, f, t0, pN);

        // rho takes the sign of pN, so cones with a negative pN invert correctly.
        double pRho = (pN < 0.0) ? -1.0 : 1.0;
        pRho *= Math.pow((Math.pow((x - falseEasting), 2)
                + Math.pow((rho0 - (y - falseNorthing)), 2)), 0.5);
        // No scale factor is applied here, unlike the 1SP method.
        double pT = Math.pow((pRho / (a * f)), (1.0 / pN));
        // Uses atan, not atan2, so pTheta stays within (-pi/2, pi/2).
        double pTheta = Math.atan((x - falseEasting)
                / (rho0 - (y - falseNorthing)));

        // Seven fixed passes starting from the spherical latitude, with no convergence test.
        double lgPhi = Math.PI / 2.0 - 2.0 * Math.atan(pT);
        for (int i = 0; i < 7; i++) {
            lgPhi = Math.PI / 2.0 - 2.0 * Math.atan(pT
                    * Math.pow((1.0 - e * Math.sin(lgPhi))
                            / (1.0 + e * Math.sin(lgPhi)), (e / 2.0)));
        }

        // The constant is added back before dividing by pN because forward subtracted it after
        // multiplying by pN.
        double lambda = (pTheta + 0.0001420431363598774) / pN + longitudeOfOrigin;
        double phi = lgPhi;

        source.setX(lambda);
        source.setY(phi);
        source.setZ(result.getZ());
    }
}
