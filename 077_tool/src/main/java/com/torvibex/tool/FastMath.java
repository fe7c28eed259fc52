/*
 * Approximates atan2 with a polynomial on the ratio of the smaller to the larger absolute
 * coordinate. The result is then mirrored into the correct octant and quadrant.
 */
package com.torvibex.tool;

/**
 * Fast approximations of math functions, for rendering.
 */
public final class FastMath {

  /* Arc tangent of y/x in the right quadrant (-PI..PI), within 0.00002 radians. */
  public static double atan2(double y, double x) {
    if ((x == 0.0) && (y == 0.0)) return 0.0;
    double ax = Math.abs(x), ay = Math.abs(y);
    double a = Math.min(ax, ay) / Math.max(ax, ay);
    double s = a * a;
    // Polynomial approximation of atan on [0, 1]
    double r = a * (0.9998660 + s * (-0.3302995 + s * (0.1801410 + s * (-0.0851330 + s * 0.0208351))));
    if (ay > ax) r = Math.PI / 2 - r;
    // A negative x mirrors the angle into the left half, so (-1, 1) gives PI - PI/4 = 3PI/4.
    if (x < 0.0) r = Math.PI - r;
    return (y < 0.0) ? -r : r;
  }

  /** Static methods only. */
  private FastMath() {}
}
