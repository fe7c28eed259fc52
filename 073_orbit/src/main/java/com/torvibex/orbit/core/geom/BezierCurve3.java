package com.torvibex.orbit.core.geom;

/**
 * Bezier curve in 3D space.
 */
public final class BezierCurve3{
    /** the first point of the curve */
    private OPoint3D p0;
    /** the second point of the curve */
    private OPoint3D p1;
    /** the third point of the curve */
    private OPoint3D p2;
    /** the fourth point of the curve */
    private OPoint3D p3;

    /**
     * Creates an instance.
     * @param   p0  the p0 coordinates
     * @param   p1  the p1 coordinates
     * @param   p2  the p2 coordinates
     * @param   p3  the p3 coordinates
     */
    public BezierCurve3(OPoint3D p0, OPoint3D p1, OPoint3D p2, OPoint3D p3) {
        // The points are stored by reference, so later changes to them reshape the curve.
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    /**
     * Copies the coordinates of the specified point in the curve into
     * the specified point.<br>
     * This method uses the formula<br>
     * B(t) = (1-t)^3*P0 + 3*t*(1-t)^2*P1 + 3*t^2*(1-t)*P2 + t^3*P3
     * @param   t       the parameter in [0,1]
     * @param   result  the point that will receive the coordinates
     */
    public final void getPoint(double  t,
                               OPoint3D result) {
        // handle special cases
        if (t == 0.0) {
            // The exact endpoints are copied directly, so t of 0 or 1 returns P0 or P3 with no
            // rounding error. t is not checked against [0,1]; values outside it extrapolate.
            p0.copyTo(result);
            return;
        }

        if (t == 1.0) {
            p3.copyTo(result);
            return;
        }

        // compute the coefficients
        double oneMinT   = 1.0 - t;
        // Example at t = 0.5: the coefficients are 0.125, 0.375, 0.375 and 0.125, which sum to 1.
        double oneMinT2  = oneMinT * oneMinT;
        double coeff0    = oneMinT2 * oneMinT;
        double coeff1    = 3.0 * t * oneMinT2;
        double coeff2    = 3.0 * t * t * oneMinT;
        double coeff3    = t * t * t;

        // compute result
        result.setX(coeff0 * p0.getX() +
                    coeff1 * p1.getX() +
                    coeff2 * p2.getX() +
                    coeff3 * p3.getX());
        result.setY(coeff0 * p0.getY() +
                    coeff1 * p1.getY() +
                    coeff2 * p2.getY() +
                    coeff3 * p3.getY());
        result.setZ(coeff0 * p0.getZ() +
                    coeff1 * p1.getZ() +
                    coeff2 * p2.getZ() +
                    coeff3 * p3.getZ());
    }

    /**
     * Returns a new point with coordinates of the point in the curve.<br>
     * This method uses the formula<br>
     * B(t) = (1-t)^3*P0 + 3*t*(1-t)^2*P1 + 3*t^2*(1-t)*P2 + t^3*P3
     * @param   t   the parameter in [0,1]
     * @return  a new point with coordinates of the point in the curve
     */
    public final OPoint3D getPoint(double t) {
        OPoint3D p = OPoint3D.create();
        getPoint(t, p);
        return p;
    }

    /**
     * Computes an approximation of the length of the curve.
     * @return  an approximation of the length of the curve
     */
    public final double calculateLength() {
        // use a discrete algorithm
        int    k        = 256;
        // Samples 257 points (t = 0, 1/256, ..., 1) and sums the 256 chord lengths, which never
        // exceeds the true length. The local p0 and p1 shadow the control-point fields, but
        // getPoint still reads the fields.
        double L        = 0.0;
        OPoint3D p0       = OPoint3D.create();
        OPoint3D p1       = OPoint3D.create();
        getPoint(0.0, p0);
        for (int i = 1; i <= k; i++) {
            getPoint((double)i / (double)k, p1);
            L += p0.getDistance(p1);
            // The end of each chord becomes the start of the next, so each sample is computed
            // once.
            p1.copyTo(p0);
        }

        return L;
    }
}
