package com.torvibex.orbit.core.spath.segment;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentArc;
import com.torvibex.tool.Angles;

/**
 * Parametric segment representing an arc between two points. The arc is
 * interpolated between the first and last points using a third point
 * located on the arc.
 */
public final class ArcSegment implements ParametricSegment {

  /**
   * Coordinates measurement model.
   */
  private CoordinateModel coordinateModel;

  /**
   * First point.
   */
  private Coordinate startPoint;

  /**
   * Control point.
   */
  private Coordinate controlPoint;

  /**
   * Last point.
   */
  private Coordinate endPoint;

  /**
   * Centre of arc, in XY coordinate order.
   */
  private OPoint2D center;

  /**
   * Radius of arc.
   */
  private double radius;

  /**
   * Start angle at zero parameter, in radians.
   */
  private double startAngle;

  /**
   * Sweep angle, in radians.
   */
  private double sweepAngle;

  /**
   * Arc plane.
   */
  private OPlane3D plane;

  /**
   * Control points.
   */
  private Coordinate[] points;

  //############################################################################
  //### PRIVATE MEMBERS ########################################################
  //############################################################################

  /**
   * Arc segment constructor.
   * @param model Coordinate model.
   * @param ps Start point.
   * @param ppp Control point.
   * @param pe End point.
   * @param ppc Calculated centre of arc.
   * @param pr Calculated radius of arc.
   * @param ang0 Start angle.
   * @param ang1 Sweep angle.
   * @param pp Arc plane.
   * @param points Points spanning the arc plane.
   */
  private ArcSegment(CoordinateModel model, Coordinate ps, Coordinate ppp,
    Coordinate pe, OPoint2D ppc, double pr, double ang0, double ang1,
    OPlane3D pp, Coordinate[] points) {

    // Check parameters.
    if (model == null) throw new IllegalArgumentException(
      "ArcSegment : Coordinate model is null");
    // The constructor is private and called only from create(), which computes the centre, plane
    // and points; only the model and the three path points are checked here.
    if (ps == null) throw new IllegalArgumentException(
      "ArcSegment : First point is null");
    if (ppp == null) throw new IllegalArgumentException(
      "ArcSegment : Control point is null");
    if (pe == null) throw new IllegalArgumentException(
      "ArcSegment : Last point is null");

    // Initialise the instance.
    this.coordinateModel = model;
    this.startPoint = ps;
    this.controlPoint = ppp;
    this.endPoint = pe;
    this.center = ppc;
    this.radius = pr;
    this.startAngle = ang0;
    this.sweepAngle = ang1;
    this.plane = pp;
    this.points = points;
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
   * Returns the arc point at parameter 0.0 (the first point) to parameter
   * 1.0 (the last point). If <vc>pn</vc> is 0.0 or 1.0, the result will be
   * identical to the result of <vc>getPoint0()</vc> or <vc>getPoint1</vc>
   * respectively.
   * @param pn Segment parameter.
   * @return Segment's point corresponding to the input parameter.
   */
  public final Coordinate getPoint(double pn) {

    // Test the specified parameter.
    if (pn < 0.0 || pn > 1.0) throw new IllegalArgumentException(
      "ArcSegment : Illegal parameter " + pn);

    // Check special cases.
    if (pn == 0.0) return startPoint;
    // The stored end points are returned as they are, not recomputed with trigonometry, so the
    // arc's ends match its neighbours' points exactly.
    if (pn == 1.0) return endPoint;

    // Calculate the required point.
    double ang = startAngle + pn * sweepAngle;
    double ux = center.getX() + Math.cos(ang) * radius;
    double uy = center.getY() + Math.sin(ang) * radius;
    // Lifts the XY point onto the arc plane by solving the plane equation n·p = D for z, where n
    // is the plane normal.
    double uz = (plane.getD() -
      plane.getNormal().getX() * ux -
      plane.getNormal().getY() * uy) / plane.getNormal().getZ();
    double[] usFactors = new double[2];
    plane.getProjectionXY(ux, uy, uz, usFactors);
    double uwu = usFactors[0];
    double uwv = usFactors[1];
    // The two projection factors weight the second and third plane points, and the first point
    // takes the remainder, so the three weights always sum to 1.0 and every ordinate of the three
    // points is blended into the result.
    double uwt = 1.0 - uwu - uwv;
    return CoordinateUtils.interpolate(points, new double[] { uwt, uwu, uwv },
      null);
  }

  /**
   * Tests whether this segment is a simple linear segment between the first
   * and last points of the segment.
   * @return <vc>true</vc> If this segment is a simple linear segment between
   * the first and last points of the segment (that is, if the arc with
   * respect to the first and last points is perfectly flat).
   */
  public final boolean isLinear() {
    // create() returns null for collinear points, which have no centre, so an arc segment is never
    // flat.
    return false;
  }

  /**
   * Tests whether the given angle is within the arc angle range.
   * @param pa Angle to be tested, in radians, with same reference axis as for
   * start angle of arc.
   * @return Test result.
   */
  private boolean isAngleInArc(double pa) {

    // Test the specified angle against the sweep angle.
    if (Math.abs(sweepAngle) >= Math.PI * 2) return true;
    double dw = Angles.rad(pa - startAngle);
    double dv = Angles.rad(sweepAngle);
    // Compares the offset from the start angle with the sweep in the sweep's own direction:
    // positive sweeps accept offsets up to the sweep, and negative sweeps accept offsets down to
    // it.
    if (sweepAngle >= 0.0)
    {
      if (dw <= dv)
        return true;
    }
    else
    {
      if (dw >= dv)
        return true;
    }
    return false;
  }

  /**
   * Returns the height of the arc plane at the given XY position.
   * @param px X coordinate.
   * @param py Y coordinate.
   * @return Plane height.
   */
  private double getPlaneZ(double px, double py) {
    return (plane.getD() - plane.getNormal().getX() * px -
      plane.getNormal().getY() * py) / plane.getNormal().getZ();
  }

  /**
   * Updates the given bounding rectangle with the arc's start-, end-, and
   * extreme points.
   * @param pSR Bounding rectangle to be updated.
   */
  public final void addBounds2D(OBounds2D pSR) {

    // Update the bounding rectangle.
    pSR.addCoordinate(startPoint);
    pSR.addCoordinate(endPoint);
    // An arc's box can reach past its end points wherever it crosses an axis direction, so each of
    // the four axis-extreme points is added when it lies within the sweep; a quarter arc from 0 to
    // π/2 adds the points at 0 and π/2 only.
    if (isAngleInArc(0.0))
      pSR.add(center.move(radius, 0.0));
    if (isAngleInArc(Math.PI / 2))
      pSR.add(center.move(0.0, radius));
    if (isAngleInArc(Math.PI))
      pSR.add(center.move(-radius, 0.0));
    if (isAngleInArc(Math.PI * 3 / 2))
      pSR.add(center.move(0.0, -radius));

  }

  /**
   * Updates the given bounding box with the arc's start-, end-, and extreme
   * points.
   * @param pSR Bounding box to be updated.
   */
  public final void addBounds3D(OBounds3D pSR) {

    // Update the bounding cuboid.
    pSR.addCoordinate(startPoint);
    pSR.addCoordinate(endPoint);
    if (isAngleInArc(0.0))
      pSR.addXYZ(center.getX() + radius, center.getY(), getPlaneZ(center.getX() + radius, center.getY()));
    if (isAngleInArc(Math.PI / 2))
      pSR.addXYZ(center.getX(), center.getY() + radius, getPlaneZ(center.getX(), center.getY() + radius));
    if (isAngleInArc(Math.PI))
      pSR.addXYZ(center.getX() - radius, center.getY(), getPlaneZ(center.getX() - radius, center.getY()));
    if (isAngleInArc(Math.PI * 3 / 2))
      pSR.addXYZ(center.getX(), center.getY() - radius, getPlaneZ(center.getX(), center.getY() - radius));

  }

  /**
   * Updates the given bounds with the arc's start-, end-, and extreme
   * points.
   * @param pSR Bounds to be updated.
   */
  public final void addBounds(SpatialBounds pSR) {

    // Update the bounding box.
    pSR.addCoordinate(startPoint);
    pSR.addCoordinate(endPoint);
    // Mirrors addBounds3D for the other bounds type; the two must be changed together.
    if (isAngleInArc(0.0))
      pSR.addXYZ(center.getX() + radius, center.getY(), getPlaneZ(center.getX() + radius, center.getY()));
    if (isAngleInArc(Math.PI / 2))
      pSR.addXYZ(center.getX(), center.getY() + radius, getPlaneZ(center.getX(), center.getY() + radius));
    if (isAngleInArc(Math.PI))
      pSR.addXYZ(center.getX() - radius, center.getY(), getPlaneZ(center.getX() - radius, center.getY()));
    if (isAngleInArc(Math.PI * 3 / 2))
      pSR.addXYZ(center.getX(), center.getY() - radius, getPlaneZ(center.getX(), center.getY() - radius));

  }

  /**
   * Returns the 2D length of this segment, in the XY coordinate system,
   * excluding any Z coordinate.
   * @return Planar length of this segment.
   */
  public final double getLength2D() {
    // The sweep is negative for arcs running the other way, hence the absolute value; radius 2
    // with sweep −π/2 gives π, about 3.14.
    return Math.abs(sweepAngle * radius);
  }

  /**
   * Creates an arc segment from the given start point and arc path segment.
   * @param model Coordinate model.
   * @param prev Start point.
   * @param next Arc path segment, holding the control and end points.
   * @return ArcSegment, or <vc>null</vc> if the input segment is not an arc
   * segment or the arc is degenerate.
   */
  public static ArcSegment create(CoordinateModel model, Coordinate prev,
    Segment next) {
    // Any other segment type yields null rather than an exception. Coordinate 0 is the control
    // point and coordinate 1 is the end point.
    if (next.getType() != SegmentArc.TYPE) return null;

    Coordinate ps = prev;
    Coordinate ppp = next.getCoordinate(0);
    Coordinate pe = next.getCoordinate(1);

    // Initialise the arc parameters.
    OPoint2D ppc = null;
    double pr = 0.0;
    double ang0 = 0.0;
    double ang1 = 0.0;
    OPlane3D pl;
    Coordinate[] pcs;

    // Test for a closed arc.
    if (ps.isEqual3D(pe))
    {
      // Test for a degenerate next segment.
      if (ps.isEqual3D(ppp)) return null;

      // Get the extents of the closed arc.
      Coordinate p1 = ps;
      Coordinate p2 = ppp;
      OPoint2D pps = OPoint2D.fromCoordinate(p1, false);
      OPoint2D ppp2 = OPoint2D.fromCoordinate(p2, false);
      // When start and end coincide, the control point is taken as the point opposite the start.
      // The centre is the midpoint of that diameter, the radius is half its length, and the sweep
      // is a full turn. Start (0,0) with control (4,0) gives centre (2,0) and radius 2.
      ppc = new OLine2D(pps, ppp2, false).getPoint(0.5);
      pr = pps.getDistance(ppc);
      ang0 = pps.subtract(ppc).getAngle();
      ang1 = Math.PI * 2;

      // Third plane point, offset from the start point perpendicular to
      // the diameter.
      Coordinate p3 = p1.copy();
      // Adds the diameter vector, turned a quarter turn as (−dy, dx), to the start point. This
      // gives a third point off the diameter line, so the three points span a plane; the example
      // above gives p3 = (0,4).
      p3.setX(-(p2.getY() - p1.getY()) + p3.getX());
      p3.setY((p2.getX() - p1.getX()) + p3.getY());
      pl = new OPlane3D(OPoint3D.fromCoordinate(p1, false), OPoint3D
        .fromCoordinate(p2, false), OPoint3D.fromCoordinate(p3, false));
      pcs = new Coordinate[] { p1, p2, p3 };
    }
    else
    {
      Coordinate p1 = ps;
      Coordinate p2 = ppp;
      Coordinate p3 = pe;

      // Test for a degenerate arc.
      OPoint2D ppp1 = OPoint2D.fromCoordinate(p1, false);   // Start point.
      OPoint2D ppp2 = OPoint2D.fromCoordinate(p2, false);   // Control point.
      OPoint2D ppp3 = OPoint2D.fromCoordinate(p3, false);   // End point.
      // A control point matching either end in XY leaves a zero-length chord, which has no
      // perpendicular bisector.
      if (ppp2.isEqual(ppp1)) return null;
      if (ppp2.isEqual(ppp3)) return null;

      // Fetch the common centre point of circle.
      OLine2D pl1 = new OLine2D(ppp1, ppp2, false);
      OLine2D pl2 = new OLine2D(ppp3, ppp2, false);
      // The centre is where the perpendicular bisectors of the two chords meet. These are parallel
      // when the three points are collinear, and the arc is then rejected.
      ppc = pl1.getPerpendicular(pl1.getPoint(0.5)).getIntersectionPoint(
        pl2.getPerpendicular(pl2.getPoint(0.5)));
      if (ppc == null) return null;

      // Calculate the remaining arc parameters; the sweep runs through the
      // control point.
      pr = ppp1.getDistance(ppc);
      ang0 = ppp1.subtract(ppc).getAngle();
      ang1 = Angles.rad(ppp3.subtract(ppc).getAngle() - ang0);
      // When the control point's offset is not below the end point's offset, the sweep from start
      // to end misses it, so a full turn is subtracted to run the other way. Example: start at 0,
      // end at π/2 and control at 3π/4 give a sweep of π/2 − 2π = −3π/2, which passes the control
      // as −5π/4.
      if (Angles.rad(ppp2.subtract(ppc).getAngle() - ang0) >= ang1)
        ang1 -= Math.PI * 2;
      // The plane is built from the same three points, in the same order, that pcs holds;
      // getPoint() depends on that order for its weights.
      pl = new OPlane3D(OPoint3D.fromCoordinate(p1, false), OPoint3D
        .fromCoordinate(p2, false), OPoint3D.fromCoordinate(p3, false));
      pcs = new Coordinate[] { p1, p2, p3 };
    }
    return new ArcSegment(model, ps, ppp, pe, ppc, pr, ang0, ang1, pl, pcs);
  }

}
