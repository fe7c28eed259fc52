package com.torvibex.orbit.core.spath.segment;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentLine;

/**
 * Straight segment between two points, with the parameter proportional to the distance from the
 * start.
 */
public final class LineSegment implements ParametricSegment {

  /**
   * Coordinates measurement model.
   */
  private CoordinateModel coordinateModel;

  /**
   * First point, at parameter 0.
   */
  private Coordinate startPoint;

  /**
   * Last point, at parameter 1.
   */
  private Coordinate endPoint;

  //############################################################################
  //### PUBLIC METHODS #########################################################
  //############################################################################

  /**
   * Line segment constructor.
   * @param model Coordinate model.
   * @param ps Start point.
   * @param pe End point.
   */
  public LineSegment(CoordinateModel model, Coordinate ps, Coordinate pe) {

    // Check parameters.
    if (model == null) throw new IllegalArgumentException(
      "LineSegment : Coordinate model is null");
    if (ps == null) throw new IllegalArgumentException(
      "LineSegment : First point is null");
    if (pe == null) throw new IllegalArgumentException(
      "LineSegment : Last point is null");

    // Initialise the instance.
    this.coordinateModel = model;
    this.startPoint = ps;
    this.endPoint = pe;
  }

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
   * Returns the linear point interpolated at parameter <vc>t</vc> between the
   * first point, at parameter 0.0, and the last point, at parameter 1.0.
   * @param t Segment parameter.
   * @return Segment's point corresponding to the input parameter.
   */
  public final Coordinate getPoint(double t) {

    // Check for special values.
    if (t == 0.0) return startPoint;
    // Unlike the curved segments, this method does not range-check the parameter. The end values
    // return the stored points themselves, and t = 0.25 weights the start by 0.75 and the end by
    // 0.25.
    if (t == 1.0) return endPoint;

    // Interpolate the point.
    return CoordinateUtils.interpolate(new Coordinate[] { startPoint,
      endPoint }, new double[] { 1.0 - t, t }, null);
  }

  /**
   * Tests whether this segment is a simple linear segment between the first
   * and last points of the segment.
   * @return <vc>true</vc> If this segment is a simple linear segment between
   * the first and last points of the segment.
   */
  public final boolean isLinear() {
    return true;
  }

  /**
   * Updates the given bounding rectangle with the bounds of this linear
   * segment.
   * @param b Bounding rectangle to be updated.
   */
  public final void addBounds2D(OBounds2D b) {
    b.addCoordinate(this.startPoint);
    b.addCoordinate(this.endPoint);
  }

  /**
   * Returns the 2D length of this segment, in the XY coordinate system,
   * excluding any Z coordinate.
   * @return Planar length of this segment.
   */
  public final double getLength2D() {
    return CoordinateUtils.distance2D(this.startPoint, this.endPoint);
  }

  /**
   * Returns whether or not this segment is vertical, that is whether its
   * start and end points coincide in XY.
   * @return <vc>true</vc> If this segment is vertical.
   */
  public final boolean isVertical() {
    // True for a segment that changes only in Z, or not at all.
    return startPoint.isEqual2D(endPoint);
  }

  /**
   * Reverses the orientation of this segment, swapping the sense of start and
   * end points.
   */
  public final void reverse() {
    // This changes the segment in place. LineSegmentIterator reads the end of the segment it last
    // returned to start the following one, so reversing a returned segment before the next
    // hasNext() call changes where that segment starts.
    Coordinate tempPoint = this.startPoint;
    this.startPoint = this.endPoint;
    this.endPoint = tempPoint;
  }

  /**
   * Returns a string description of this segment.
   * @return String representation of the segment.
   * @see Object#toString()
   */
  public final String toString() {
    return ("[LineSegment:" + startPoint + "->" + endPoint + "]");
  }

  /**
   * Creates a line segment from the given start point and line path
   * segment.
   * @param model Coordinate model.
   * @param prev Start point.
   * @param next Line path segment, holding the end point.
   * @return LineSegment, or <vc>null</vc> if the input segment is not a
   * line segment.
   */
  public static LineSegment create(CoordinateModel model, Coordinate prev,
    Segment next) {
    // Any other segment type yields null; coordinate 0 is the end point.
    if (next.getType() != SegmentLine.TYPE) return null;

    Coordinate ps = prev;
    Coordinate pe = next.getCoordinate(0);
    return new LineSegment(model, ps, pe);
  }

}
