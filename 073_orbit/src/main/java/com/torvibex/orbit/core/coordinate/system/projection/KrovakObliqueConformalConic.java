package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * Krovak oblique conformal conic projection. 
 */
public final class KrovakObliqueConformalConic extends OperationMethod {

    /** The EPSG code value for this conversion method. */
    public static final int METHOD_CODE = 9819;

    /** The kernel projection latitude of origin. */
    private double latitudeOfCentre;
    /** The kernel projection central meridian. */
    private double longitudeOfOrigin;
    /** The kernel projection cone axis colatitude. */
    private double coneAxisColatitude;
    /** The kernel projection pseudo standard parallel. */
    private double pseudoStandardParallel;
    /** The kernel projection scale factor. */
    private double scaleFactor;
    /** The kernel projection false easting. */
    private double falseEasting;
    /** The kernel projection false northing. */
    private double falseNorthing;

    /** The kernel projection radius. */
    private double radius;
    /** The kernel projection exponent. */
    private double exponent;
    /** The kernel projection auxiliary angle. */
    private double auxiliaryAngle;
    /** The kernel projection constant k. */
    private double constantK;
    /** The kernel projection cone constant. */
    private double coneConstant;
    /** The kernel projection rho0 constant. */
    private double rho0;

    /**
     * Builds a new {@code KrovakObliqueConformalConic} using the specified
     * parameters for the projection.
     * 
     * @param parameters the kernel projection parameters values list
     */
    public KrovakObliqueConformalConic(final ParameterValueList parameters) {
        // Parameters are read once here by their parameter codes; every angle goes straight into
        // Java trigonometric calls, so angles must already be in radians.
        super(METHOD_CODE, "Krovak Oblique Conic Conformal",
                parameters);
        latitudeOfCentre = parameters.getValue(8811);
        longitudeOfOrigin = parameters.getValue(8833);
        coneAxisColatitude = parameters.getValue(1036);
        pseudoStandardParallel = parameters.getValue(8818);
        scaleFactor = parameters.getValue(8819);
        falseEasting = parameters.getValue(8806);
        falseNorthing = parameters.getValue(8807);
    }

    /**
     * Initialize this conversion with the source CRS ellipsoid of the operation.
     *
     * @param operation the operation using this conversion
     * @throws Exception if exception in initializing
     */
    @Override
    public final void initialize(final Operation operation) throws Exception {

        // Constants are cached from the source CRS ellipsoid, but forward and reverse read the
        // eccentricity again from the CRS they are given, so both must describe the same
        // ellipsoid.
        Ellipsoid ellipsoid = operation.getSourceCRS().getEllipsoid();
        double a = ellipsoid.getA();
        double e = ellipsoid.getE();
        double e2 = e * e;

        // Everything below depends only on the parameters and the ellipsoid and is computed once;
        // forward and reverse must not run before this, or they use fields that are still zero.
        radius = ((a * Math.sqrt(1.0 - e2))
                / (1.0 - (e * Math.sin(latitudeOfCentre))
                * (e * Math.sin(latitudeOfCentre))));
        // With e = 0 (a sphere), exponent is 1, auxiliaryAngle equals latitudeOfCentre, constantK
        // is 1 and radius is a.
        exponent = Math.sqrt(1.0 + ((e2 * Math.pow(Math.cos(latitudeOfCentre), 4))
                / (1.0 - e2)));
        auxiliaryAngle = Math.asin((Math.sin(latitudeOfCentre) / exponent));
        constantK = (Math.tan(
                (Math.PI / 4.0) + auxiliaryAngle / 2.0)
                * Math.pow((1 + e * Math.sin(latitudeOfCentre)) / (1.0
                - e * Math.sin(latitudeOfCentre)), (e * exponent) / 2));
        constantK /= Math.pow(
                Math.tan((Math.PI / 4.0) + latitudeOfCentre / 2.0), exponent);
        // reverse later divides by this value and by its power 1 / coneConstant, so
        // pseudoStandardParallel must not be zero.
        coneConstant = Math.sin(pseudoStandardParallel);
        rho0 = (scaleFactor * radius) / Math.tan(pseudoStandardParallel);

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

        double long2 = source.getX();
        double lat2 = source.getY();
        double e = sourceCRS.getEllipsoid().getE();

        // Maps the ellipsoidal latitude onto the sphere; with e = 0 and constantK = 1 this returns
        // lat2 unchanged.
        double vN = 2.0 * (Math.atan(constantK
                * Math.pow(Math.tan(lat2 / 2.0 + Math.PI / 4.0), exponent)
                / Math.pow((1 + e * Math.sin(lat2)) / (1.0
                - e * Math.sin(lat2)), (e * exponent) / 2.0)) - Math.PI / 4.0);
        // The difference is origin minus point, so a point east of the origin gives a negative
        // deltaLambda.
        double deltaLambda = exponent * (longitudeOfOrigin - long2);
        double vD = Math.asin(Math.cos(coneAxisColatitude) * Math.sin(vN)
                + Math.sin(coneAxisColatitude) * Math.cos(vN)
                * Math.cos(deltaLambda));
        // Divides by cos(vD), so vD at plus or minus pi/2 gives an infinite or NaN result.
        double vE = Math.asin((Math.cos(vN) * Math.sin(deltaLambda)) 
                / Math.cos(vD));
        double vS = coneConstant * vE;
        double vRo = rho0 * Math.pow(Math.tan(Math.PI / 4.0
                + pseudoStandardParallel / 2.0), coneConstant);
        vRo /= Math.pow(Math.tan((vD / 2.0) + Math.PI / 4.0), coneConstant);
        // The cosine term goes to X with falseEasting and the sine term to Y with falseNorthing;
        // KrovakObliqueConformalConicEN depends on this axis order when it swaps and negates.
        double lat3 = (falseEasting + (vRo * Math.cos(vS)));
        double long3 = (falseNorthing + (vRo * Math.sin(vS)));

        result.setX(lat3);
        result.setY(long3);
        // Height is passed through unchanged.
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

        // Roles are inverted here: the projected values are read from result and the geographic
        // values are written to source, with X again paired with falseEasting.
        double long3 = result.getX();
        double lat3 = result.getY();
        double e = sourceCRS.getEllipsoid().getE();
        double vEp = Math.sqrt((long3 - falseEasting) * (long3 - falseEasting) + (lat3 - falseNorthing)
                * (lat3 - falseNorthing));
        double vTh = Math.atan2((lat3 - falseNorthing), (long3 - falseEasting));
        // Divides by the same sine as coneConstant, which undoes the scaling of vE done in
        // forward.
        double vS = vTh / Math.sin(pseudoStandardParallel);
        // A point at the cone apex gives vEp = 0, so rho0 / vEp is infinite.
        double vD = 2.0 * (Math.atan(Math.pow((rho0 / vEp), (1.0 / coneConstant))
                * Math.tan(Math.PI / 4.0 + pseudoStandardParallel / 2.0)) - Math.PI / 4.0);
        double lat = Math.asin(Math.cos(coneAxisColatitude) * Math.sin(vD)
                - Math.sin(coneAxisColatitude) * Math.cos(vD) * Math.cos(vS));
        double deltaLambda = Math.asin(Math.cos(vD) * Math.sin(vS) / Math.cos(lat));

        // compute the latitude
        double vU = lat;
        // Four fixed passes with no convergence test, each one refining vU starting from the
        // spherical latitude.
        for (int i = 1; i < 5; i++) {
            vU = 2.0 * (Math.atan(Math.pow(constantK, (-1.0 / exponent))
                    * Math.pow(Math.tan(lat / 2.0 + Math.PI / 4.0), (1.0 / exponent))
                    * Math.pow((1.0 + e * Math.sin(vU)) / (1.0 - e * Math.sin(vU)), (e / 2.0)))
                    - Math.PI / 4.0);

        }

        // Undoes forward, where deltaLambda was origin minus point multiplied by exponent.
        double long2 = longitudeOfOrigin - (deltaLambda / exponent);
        double lat2 = vU;

        // set coordinates
        source.setX(long2);
        source.setY(lat2);
        source.setZ(result.getZ());

    }

}
