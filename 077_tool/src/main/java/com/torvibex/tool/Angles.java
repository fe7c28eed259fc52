/*
 * Normalises angles in radians, degrees and gon to one turn and converts between these units.
 * Every normaliser passes its own turn length to the shared private remainder step.
 */
package com.torvibex.tool;

/**
 * Static methods on angles: unit conversions and normalisation to one turn.
 */
public final class Angles {

  /** One turn in radians. */
  private static final double TURN = 2.0 * Math.PI;

  /* Angle in radians normalised to [0, 2*PI). */
  public static double rad(double angle) {
    return normalise(angle, TURN);
  }

  /* Angle in degrees normalised to [0, 360). */
  public static double deg(double angle) {
    return normalise(angle, 360.0);
  }

  /* Angle in degrees normalised to [-180, 180). */
  public static double deg180(double angle) {
    // Shifting by 180 before normalising and back afterwards moves the range to [-180, 180). For
    // example, 190 becomes 370, which normalises to 10, and subtracting 180 gives -170.
    return normalise(angle + 180.0, 360.0) - 180.0;
  }

  /* Angle in gon normalised to [0, 400). */
  public static double gon(double angle) {
    return normalise(angle, 400.0);
  }

  /* Degrees to radians. */
  public static double degToRad(double degrees) {
    return degrees * Math.PI / 180.0;
  }

  /* Radians to degrees. */
  public static double radToDeg(double radians) {
    return radians * 180.0 / Math.PI;
  }

  /* Gon to radians. */
  public static double gonToRad(double gon) {
    return gon * Math.PI / 200.0;
  }

  /* Radians to gon. */
  public static double radToGon(double radians) {
    return radians * 200.0 / Math.PI;
  }

  /* Value normalised to [0, turn). */
  private static double normalise(double angle, double turn) {
    double a = angle % turn;
    // Java's % keeps the sign of the dividend, so -30 % 360 is -30, and adding one turn gives 330.
    if (a < 0.0) a += turn;
    // A tiny negative remainder can round up to a full turn
    return (a >= turn) ? 0.0 : a;
  }

  /** Static methods only. */
  private Angles() {}
}
