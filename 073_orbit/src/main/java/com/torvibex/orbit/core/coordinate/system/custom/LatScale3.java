package com.torvibex.orbit.core.coordinate.system.custom;

import com.torvibex.toolx.math.Interpolation;

/**
 * Scale interpolator for Latitude projection.
 */
public class LatScale3 implements Interpolation.Function {

    /** Coefficients of LatScale function. */
    private double k0;
    private double k1;

    /**
     * Constructor.
     * @param k0 K0
     * @param k1 K1
     */
    public LatScale3( double k0, double k1 ) {
        this.k0 = k0;
        this.k1 = k1;
    }

    /**
     * Retrieve the function value, for a given third coefficient.
     * @param k Latitude scale
     * @return Function value
     */
    public double getFunctionValue( double k ) {
        // Varies the third coefficient. Here k0 and k1 fill the first two slots.
        return LatScale1.getFunctionValue(k0, k1, k);
    }

}
