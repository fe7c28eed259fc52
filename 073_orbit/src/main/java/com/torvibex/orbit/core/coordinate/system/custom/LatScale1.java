package com.torvibex.orbit.core.coordinate.system.custom;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.toolx.math.Interpolation;

/**
 * Scale interpolator for Latitude projection.
 */
public class LatScale1 implements Interpolation.Function {


    /** GRS80 ellipsoid */
    private static final Ellipsoid ellipsoid = new Ellipsoid( 0, "GRS80", 9001, 6378137d, 0d, 6356752.3141d );

    /** Coefficients of LatScale function. */
    private double k1;
    private double k2;

    /**
     * Constructor.
     * @param k1 K1
     * @param k2 K2
     */
    public LatScale1( double k1, double k2 ) {
        this.k1 = k1;
        this.k2 = k2;
    }

    /**
     * Retrieve the function value, for a given first coefficient.
     * @param s Latitude scale
     * @return Function value
     */
    public double getFunctionValue( double s ) {
        // Varies only the first series coefficient, with k1 and k2 held fixed. LatScale2 and
        // LatScale3 vary the second and third.
        return getFunctionValue(s, k1, k2);
    }

    /**
     * Retrieve the total latitude error, for the given coefficients.
     * @param s Latitude scale
     * @param k1 Coefficient 1
     * @param k2 Coefficient 2
     * @return Function value
     */
    public static double getFunctionValue( double s, double k1, double k2 ) {
        double totalError = 0d;
        // These buffers are reused for every sample instead of being allocated per latitude.
        Coord3dDouble cg = new Coord3dDouble(0, 0, 0);
        Coord3dDouble gc = new Coord3dDouble(0, 0, 0);
        // Samples 0 to 90 degrees in steps of 0.25, which is 361 points. 0.25 is exact in binary,
        // so 90 itself is reached.
        for( double latitude = 0d; latitude <= 90d; latitude += 0.25d ) {

            // Step 1. Compute latitude in rad
            double geodeticLatitude = latitude / 180d * Math.PI;

            // Step 2. Compute lon and alt
            cg.setX( 0 );
            cg.setY( geodeticLatitude );
            cg.setZ( 0 );

            // Step 3. Compute geocentric coordinates
            ellipsoid.toGeoCentric(cg, gc);

            // Step 4. Compute geocentric latitude
            double geocentricLatitude = Math.atan2( gc.getZ() / ellipsoid.getB() * ellipsoid.getA(), gc.getX() ) * (180d / Math.PI);

            // Step 5. Compute difference
            // Sine:
            geocentricLatitude = geocentricLatitude + s * Math.sin( geocentricLatitude * 2 * (Math.PI / 180d) ) +
                    k1 * Math.sin( geocentricLatitude * 4 * (Math.PI / 180d) ) +
                    k2 * Math.sin( geocentricLatitude * 6 * (Math.PI / 180d) );

            double difference = Math.abs( latitude - geocentricLatitude );

            // Step 6. Add to total error
            totalError += difference;

        }
        // A sum, not a mean, of 361 absolute differences in degrees, so it is never negative.
        return totalError;
    }

}
