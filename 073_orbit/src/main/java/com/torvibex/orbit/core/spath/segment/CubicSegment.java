package com.torvibex.orbit.core.spath.segment;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentCubic;

/**
 * Parametric segment representing a cubic curve between two points. The
 * curve is interpolated between the first and last points using two
 * additional specified control points.
 */
public final class CubicSegment implements ParametricSegment {

  /**
   * Coordinates measurement model.
   */
  private CoordinateModel coordinateModel;

  /**
   * First point, at parameter 0.
   */
  private Coordinate startPoint;

  /**
   * First control point.
   */
  private Coordinate controlPoint1;

  /**
   * Second control point.
   */
  private Coordinate controlPoint2;

  /**
   * Last point, at parameter 1.
   */
  private Coordinate endPoint;

  //############################################################################
  //### PRIVATE MEMBERS ########################################################
  //############################################################################

  /**
   * Cubic segment constructor.
   * @param model Coordinate model.
   * @param ps Start point.
   * @param ppp1 First control point.
   * @param ppp2 Second control point.
   * @param pe End point.
   */
  private CubicSegment(CoordinateModel model, Coordinate ps, Coordinate ppp1,
    Coordinate ppp2, Coordinate pe) {

    // Check parameters.
    if (model == null) throw new IllegalArgumentException(
      "CubicSegment : Coordinate model is null");
    if (ps == null) throw new IllegalArgumentException(
      "CubicSegment : First point is null");
    if (ppp1 == null) throw new IllegalArgumentException(
      "CubicSegment : Control point 1 is null");
    if (ppp2 == null) throw new IllegalArgumentException(
      "CubicSegment : Control point 2 is null");
    if (pe == null) throw new IllegalArgumentException(
      "CubicSegment : Last point is null");

    // Initialise the instance.
    this.coordinateModel = model;
    this.startPoint = ps;
    this.controlPoint1 = ppp1;
    this.controlPoint2 = ppp2;
    this.endPoint = pe;
  }

  //############################################################################
  //### PUBLIC METHODS #########################################################
  //############################################################################

  /**
   * Returns the coordinates measurement model.
   * @return Model.
   */
  public final CoordinateModel getCoordinateModel() {
    return coordinateModel;
  }

  /**
   * Returns the first point, at parameter 0.0.
   * @return Segment's first point.
   * @see #getPoint(double)
   */
  public final Coordinate getPoint0() {
    return startPoint;
  }

  /**
   * Returns the last point, at parameter 1.0.
   * @return Segment's last point.
   * @see #getPoint(double)
   */
  public final Coordinate getPoint1() {
    return endPoint;
  }

  /**
   * Returns the cubic point at parameter 0.0 (the first point) to parameter
   * 1.0 (the last point).
   * @param pn Segment parameter.
   * @return Segment's point corresponding to the input parameter.
   */
  public final Coordinate getPoint(double pn) {

    // Test the specified parameter.
    if (pn < 0.0 || pn > 1.0) throw new IllegalArgumentException(
      "CubicSegment : Illegal parameter " + pn);

    // Check special cases.
    if (pn == 0.0) return startPoint;
    // The stored end points are returned as they are, so the curve's ends match its neighbours'
    // points exactly.
    if (pn == 1.0) return endPoint;

    // Calculate the required point.
    double u = 1.0 - pn;
    // These are the cubic Bernstein weights, which always sum to 1.0; at pn = 0.5 they are 0.125,
    // 0.375, 0.375 and 0.125.
    double pnt0 = u * u * u;
    double pnt1 = 3 * pn * u * u;
    double pnt2 = 3 * pn * pn * u;
    double pnt3 = pn * pn * pn;
    return CoordinateUtils.interpolate(new Coordinate[] { startPoint,
      controlPoint1, controlPoint2, endPoint }, new double[] { pnt0, pnt1,
      pnt2, pnt3 }, null);
  }

  /**
   * Tests whether this segment is a simple linear segment between the first
   * and last points of the segment.
   * @return <vc>true</vc> If this segment is a simple linear segment between
   * the first and last points of the segment (that is, if the curve with
   * respect to the first and last points is perfectly flat).
   */
  public final boolean isLinear() {
    // This is false even when the control points lie on the chord.
    return false;
  }

  /**
   * Updates the given bounding rectangle with the curve's start, end and
   * control points.
   * @param pSR Bounding rectangle to be updated.
   */
  public final void addBounds2D(OBounds2D pSR) {

    // Update the bounding rectangle.
    pSR.addCoordinate(this.startPoint);
    // Every curve point is a weighted mix of these four points with non-negative weights, so the
    // curve lies within their hull. The box is therefore never too small, though it can be larger
    // than the curve.
    pSR.addCoordinate(this.controlPoint1);
    pSR.addCoordinate(this.controlPoint2);
    pSR.addCoordinate(this.endPoint);

  }

  /**
   * Returns the approximate length of this segment, in the XY coordinate
   * system, excluding any Z coordinate.
   * @return Approximate planar length of this segment.
   */
  public final double getLength2D() {

    // Sum the incremental lengths between points on the curve.
    double plen = 0.0;
    Coordinate pp0 = startPoint;
    int rx = 0;
    while (rx < 20)
    {
      // Takes 20 chords at parameter steps of 0.05. A chord is never longer than the curve it
      // spans, so the sum can only fall short of the true length, and more steps would bring it
      // closer.
      double dn = rx * 0.05 + 0.05;
      rx++;
      Coordinate pp = getPoint(dn);
      plen += CoordinateUtils.distance2D(pp, pp0);
      pp0 = pp;
    }
    return plen;
  }

  /**
   * Creates a cubic segment from the given start point and cubic path
   * segment.
   * @param model Coordinate model.
   * @param prev Start point.
   * @param next Cubic path segment, holding the control and end points.
   * @return CubicSegment, or <vc>null</vc> if the input segment is not a
   * cubic segment.
   */
  public static CubicSegment create(CoordinateModel model, Coordinate prev,
    Segment next) {
    // Any other segment type yields null. Coordinates 0 and 1 are the control points and
    // coordinate 2 is the end point.
    if (next.getType() != SegmentCubic.TYPE) return null;

    Coordinate ps = prev;
    Coordinate ppp1 = next.getCoordinate(0);
    Coordinate ppp2 = next.getCoordinate(1);
    Coordinate pe = next.getCoordinate(2);
    return new CubicSegment(model, ps, ppp1, ppp2, pe);
  }

}
