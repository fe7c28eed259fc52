package com.torvibex.orbit.core.coordinate.system.custom;

import com.torvibex.toolx.math.Interpolation;

/**
 * Scale interpolator for Latitude projection.
 */
public class LatScale2 implements Interpolation.Function {

    /** Coefficients of LatScale function. */
    private double k1;
    private double k2;

    /**
     * Constructor.
     * @param k1 K1
     * @param k2 K2
     */
    public LatScale2( double k1, double k2 ) {
        this.k1 = k1;
        this.k2 = k2;
    }

    /**
     * Retrieve the function value, for a given second coefficient.
     * @param k Latitude scale
     * @return Function value
     */
    public double getFunctionValue( double k ) {
        // Varies the second coefficient. Here k1 fills the first slot and k2 the third.
        return LatScale1.getFunctionValue(k1, k, k2);
    }

}
