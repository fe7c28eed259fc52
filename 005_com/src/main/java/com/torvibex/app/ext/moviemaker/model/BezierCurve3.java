package com.torvibex.app.ext.moviemaker.model;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * BezierCurve3
 * A cubic bezier curve defined by 4 control points
 */
public final class BezierCurve3 {

    /**
     * start_pnt and end_pnt are the curve's end points; pnt1 and pnt2 are the inner control points
     * that shape the tangents.
     */
    private OPoint3D start_pnt, end_pnt;
    private OPoint3D pnt1, pnt2;

    /**
     * Create curve
     *
     * @param a
     * @param b
     * @param c
     * @param d
     */
    public BezierCurve3(OPoint3D a, OPoint3D b, OPoint3D c, OPoint3D d) {
        start_pnt = a;
        pnt1 = b;
        pnt2 = c;
        end_pnt = d;
    }

    /**
     * Get coordinate value
     *
     * @param t
     * @param dest
     */
    private void evaluate(double t, OPoint3D dest) {
        double t3, u, u1, u2, u3;
        // Exact end parameters return copies of the end points, so the curve passes through them
        // with no rounding.
        if (t == 0.0) {
            start_pnt.copyTo(dest);
            return;
        } else if (t == 1.0) {
            end_pnt.copyTo(dest);
            return;
        }

        // Cubic Bernstein form: B(t) = u³·P0 + 3u²t·P1 + 3ut²·P2 + t³·P3, with u = 1 - t.
        u = 1.0 - t;
        t3 = t * t * t;
        u3 = u * u * u;
        u1 = u * 3.0 * u * t;
        u2 = u * 3.0 * t * t;
        dest.setX(u3 * start_pnt.getX() + u1 * pnt1.getX()
                + u2 * pnt2.getX() + t3 * end_pnt.getX());
        dest.setY(u3 * start_pnt.getY() + u1 * pnt1.getY()
                + u2 * pnt2.getY() + t3 * end_pnt.getY());
        dest.setZ(u3 * start_pnt.getZ() + u1 * pnt1.getZ()
                + u2 * pnt2.getZ() + t3 * end_pnt.getZ());
    }

    /**
     * Get value at parameter t
     *
     * @param t
     * @return OPoint3D
     */
    public final OPoint3D getPoint(double t) {
        // Returns a new point on each call, so callers may keep and change it.
        OPoint3D dp = OPoint3D.create();
        evaluate(t, dp);
        return dp;
    }

    /**
     * Get curve length
     *
     * @return double
     */
    public final double calculateLength() {
        double total = 0.0;
        OPoint3D cp = OPoint3D.create();
        OPoint3D lp = OPoint3D.create();
        evaluate(0.0, cp);
        // The length is approximated by 256 straight chords, which is never longer than the true
        // arc length.
        for (int i = 1; i <= 256; ++i) {
            evaluate((double) i / 256., lp);
            total += cp.getDistance(lp);
            // cp always holds the previous sample, so the two buffers are reused and nothing is
            // allocated per step.
            lp.copyTo(cp);
        }
        return total;
    }
}
