package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * The lambert conical 1SP projection.
 */
public final class LambertConical1SP extends OperationMethod {

    /** The EPSG code value for this conversion method. */
    public static final int METHOD_CODE = 9801;

    /** The kernel projection latitude of origin. */
    private double latitudeOfOrigin;
    /** The kernel projection central meridian. */
    private double longitudeOfOrigin;
    /** The kernel projection scale factor. */
    private double scaleFactor;
    /** The kernel projection false easting. */
    private double falseEasting;
    /** The kernel projection false northing. */
    private double falseNorthing;

    /**
     * Builds a new {@code LambertConical1SP} using the specified
     * parameters for the projection.
     * 
     * @param parameters the kernel projection parameters values list
     */
    public LambertConical1SP(final ParameterValueList parameters) {
        super(METHOD_CODE, "Lambert Conic Conformal (1SP)", parameters);
        latitudeOfOrigin = parameters.getValue(8801);
        longitudeOfOrigin = parameters.getValue(8802);
        scaleFactor = parameters.getValue(8805);
        falseEasting = parameters.getValue(8806);
        falseNorthing = parameters.getValue(8807);
    }

    /**
     * Compute the interediate variable M.
     *
     * @param e  the ellipsoid eccentricity
     * @param lt the latitude in radian
     * @return the intermediate variable m
     */
    private static double computeM(final double e, final double lt) {
        // With e = 0 this reduces to cos(lt).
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
        // With e = 0 this reduces to tan(pi/4 - lt/2): 1 at the equator and 0 at the pole.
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
     * @param kf0 the lambert conical 1SP scale factor
     * @return the intermediate coordinate
     */
    private static double computeRho(final double a, final double f,
            final double pT, final double pN, final double kf0) {
        // T vanishes at the pole, where rho is taken as zero
        if (Math.abs(pT) < 0.000001) {
            return 0.0;
        }
        // The scale factor is applied inside rho, so both rho and rho0 carry it.
        return a * f * Math.pow(pT, pN) * kf0;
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

        // Go by use rather than name: lt, read from X, enters only theta as a longitude, and lg,
        // read from Y, enters only T as a latitude.
        double lt = source.getX();
        double lg = source.getY();
        double e = sourceCRS.getEllipsoid().getE();
        double a = sourceCRS.getEllipsoid().getA();

        // Nothing is cached between calls, so these constants are rebuilt on every forward and
        // reverse call.
        double m0 = computeM(e, latitudeOfOrigin);
        double t0 = computeT(e, latitudeOfOrigin);
        // The cone constant is sin(latitudeOfOrigin); a zero latitude of origin makes f divide by
        // zero.
        double pN = Math.sin(latitudeOfOrigin);
        double f = m0 / (pN * Math.pow(t0, pN));
        double rho0 = computeRho(a, f, t0, pN, scaleFactor);

        double t = computeT(e, lg);
        double rho = computeRho(a, f, t, pN, scaleFactor);
        double theta = pN * (lt - longitudeOfOrigin);

        double x = falseEasting + rho * Math.sin(theta);
        double y = falseNorthing + rho0 - rho * Math.cos(theta);

        result.setX(x);
        result.setY(y);
        result.setZ(source.getZ());
    }

    /**
     * Convert a projection coordinate to a Geodetic coordinate in radians.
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

        double m0 = computeM(e, latitudeOfOrigin);
        double t0 = computeT(e, latitudeOfOrigin);
        double pN = Math.sin(latitudeOfOrigin);
        double f = m0 / (pN * Math.pow(t0, pN));
        double rho0 = computeRho(a, f, t0, pN, scaleFactor);

        // rho takes the sign of n, so cones with a negative n invert with the matching sign.
        double pRho = (pN < 0.0) ? -1.0 : 1.0;
        pRho *= Math.pow(
                (Math.pow((x - falseEasting), 2)
                        + Math.pow((rho0 - (y - falseNorthing)), 2)), 0.5);
        // The scale factor must be divided out again here because computeRho multiplied it in.
        double pT = Math.pow(pRho / (a * scaleFactor * f), (1.0 / pN));
        // Uses atan, not atan2, so pTheta stays within (-pi/2, pi/2) before it is divided by n.
        double pTheta = Math.atan((x - falseEasting)
                / (rho0 - (y - falseNorthing)));

        // Starts from the spherical latitude, then runs seven fixed-point passes with no
        // convergence test.
        double lgPhi = Math.PI / 2.0 - 2.0 * Math.atan(pT);
        for (int i = 0; i < 7; i++) {
            lgPhi = Math.PI / 2.0 - 2.0 * Math.atan(
                    pT * Math.pow((1.0 - e * Math.sin(lgPhi))
                            / (1.0 + e * Math.sin(lgPhi)), (e / 2.0)));
        }

        double lambda = pTheta / pN + longitudeOfOrigin;
        double phi = lgPhi;

        // Longitude goes back into X and latitude into Y, the same axis order that forward reads.
        source.setX(lambda);
        source.setY(phi);
        source.setZ(result.getZ());
    }
}
