/*
 * Adapts an SPath to Java2D's PathIterator. It walks each part's segments through a
 * SegmentIterator and returns each one as a PathIterator segment, applying the AffineTransform
 * when one is given. Move, line, close, quadratic and cubic segments map one to one. An arc is
 * handed to a delegate iterator built from Arc2D, or from Line2D for collinear points; its opening
 * move is skipped, and it is followed by one extra line to the arc's stored end. currentSegment
 * creates the arc delegate and isDone drops it once spent, so callers must keep the usual order of
 * isDone, currentSegment, next.
 */
package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.Angles;

import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * An SPathIterator class iterates over a {@link SPath} object.
 * @see PathIterator
 * @see SPath
 */
final class SPathIterator implements PathIterator {

  private SPath path;
  private AffineTransform transform;

  /**
   * Index of the next part to open; parts before it have already been handed to segmentIterator.
   */
  private int partIndex;

  private SegmentIterator segmentIterator;
  /**
   * End coordinate of the previous segment. An arc needs it as its start because arc segments
   * store only a middle and an end. A close segment has no coordinates, so it leaves this
   * unchanged.
   */
  private Coordinate lastCoordinate;

  private Segment segment;
  /**
   * Delegate iterator for the arc being emitted; it is non-null only while the arc's pieces are
   * being returned.
   */
  private PathIterator pathIterator;

  /**
   * Arc end coordinate still owed as a trailing line once the delegate has run out; null
   * otherwise.
   */
  private Coordinate pendingCoordinate;

  /**
   * Create a new SPathIterator instance given the path over which to iterate
   * @param path The path over which to iterate
   * @param transform The transform to apply the coordinates
   */
  SPathIterator(SPath path,AffineTransform transform) { this.path = path; this.transform = transform; next(); }

  /** {@inheritDoc} */
  public final int getWindingRule() { return path.getWindingRule(); }

  /** {@inheritDoc} */
  public final boolean isDone() {
    // A spent delegate is cleared here, which is what lets currentSegment move on to
    // pendingCoordinate after the last arc piece.
    if (pathIterator != null) {
      if (!pathIterator.isDone()) return false;
      else pathIterator = null;
    }
    // Finished only after next() has found no further part and cleared both segmentIterator and
    // segment. A pending arc end keeps the iteration open for one more step.
    if (segmentIterator == null && segment == null && pendingCoordinate == null) return true;
    return false;
  }

  /** {@inheritDoc} */
  public final void next() {

    // While an arc is being emitted, the delegate is stepped instead of the segment stream. When
    // the delegate runs out, the arc's end coordinate is queued as pendingCoordinate.
    if (pathIterator != null) {
      pathIterator.next();
      if (!pathIterator.isDone()) return;
      else pendingCoordinate = segment.getCoordinate(segment.getCoordinateCount()-1);
    }
    else {
      // Moving past an arc's trailing line or past an ordinary segment, so any queued end
      // coordinate has already been emitted.
      pendingCoordinate = null;

      // Opens the next part when the current one is exhausted. Running out of parts clears
      // segmentIterator and segment, which is the finished state isDone checks.
      if (segmentIterator == null || !segmentIterator.hasNext()) {

        if (partIndex < path.getPartCount()) {
          segmentIterator = path.getPart(partIndex).getSegmentIterator();
          partIndex++;
        }
        else {
          segmentIterator = null;
          segment = null;
          return;
        }
      }

      // Saves the end of the segment being left before it is replaced, so an arc that follows
      // knows where it starts.
      if (segment != null && segment.getCoordinateCount()>0) lastCoordinate = segment.getLastCoordinate();
      segment = segmentIterator.next();
    }
  }

  /**
   * Writes coordinateCount points of the current segment as x,y pairs, so coords needs
   * 2*coordinateCount slots, e.g. 6 for a cubic.
   */
  private void fillFloats(int coordinateCount,float[] coords) {

    int index = 0;
    for (int i=0;i<coordinateCount;i++) {
      Coordinate coordinate = segment.getCoordinate(i);
      if (transform != null) {
        double x = coordinate.getX();
        double y = coordinate.getY();
        // Same formula AffineTransform uses for a point, x' = m00*x + m01*y + m02 and y' = m10*x +
        // m11*y + m12, computed in double and only then narrowed to float.
        double tx = transform.getScaleX()*x + transform.getShearX()*y + transform.getTranslateX();
        double ty = transform.getShearY()*x + transform.getScaleY()*y + transform.getTranslateY();
        coords[index++] = (float)tx;
        coords[index++] = (float)ty;
      }
      else {
        coords[index++] = (float)coordinate.getX();
        coords[index++] = (float)coordinate.getY();
      }
    }
  }

  /** {@inheritDoc} */
  public final int currentSegment(float[] coords) {

    // An arc segment being iterated is delegated to its own path iterator,
    // followed by a line to the arc's end coordinate
    if (pathIterator != null) {
      return pathIterator.currentSegment(coords);
    }
    // The line to the arc's end, reached once isDone has dropped the spent delegate. It ends the
    // arc on the stored coordinate rather than on the delegate's own last point.
    if (this.pendingCoordinate != null) {
      Coordinate coordinate = pendingCoordinate;
      if (transform != null) {
        double x = coordinate.getX();
        double y = coordinate.getY();
        double tx = transform.getScaleX()*x + transform.getShearX()*y + transform.getTranslateX();
        double ty = transform.getShearY()*x + transform.getScaleY()*y + transform.getTranslateY();
        coords[0] = (float)tx;
        coords[1] = (float)ty;
      }
      else {
        coords[0] = (float)coordinate.getX();
        coords[1] = (float)coordinate.getY();
      }
      return SEG_LINETO;
    }

    int type = segment.getType();
    switch (type) {

      case SegmentMove.TYPE: { fillFloats(1,coords); return SEG_MOVETO; }
      case SegmentLine.TYPE: { fillFloats(1,coords); return SEG_LINETO; }
      case SegmentClose.TYPE: return SEG_CLOSE;

      case SegmentArc.TYPE: {
        // Built lazily on the first currentSegment call for the arc, starting from lastCoordinate.
        // The next() call skips the delegate's opening SEG_MOVETO, so the arc continues the
        // current subpath instead of starting a new one.
        pathIterator = arcPathIterator(lastCoordinate,segment,transform);
        pathIterator.next();
        return pathIterator.currentSegment(coords);
      }

      case SegmentQuadratic.TYPE: { fillFloats(2,coords); return SEG_QUADTO; }
      case SegmentCubic.TYPE: { fillFloats(3,coords); return SEG_CUBICTO; }

      default: throw new RuntimeException("SPathIterator : Illegal path segment type "+type);
    }
  }

  /**
   * Same layout as fillFloats, but the raw points are copied first and then transformed in place
   * by AffineTransform's array form.
   */
  private void fillDoubles(int coordinateCount,double[] coords) {

    int index = 0;
    for (int i=0;i<coordinateCount;i++) {
      Coordinate coordinate = segment.getCoordinate(i);
      coords[index++] = coordinate.getX();
      coords[index++] = coordinate.getY();
    }
    if (transform != null) transform.transform(coords,0,coords,0,coordinateCount);
  }

  /** {@inheritDoc} */
  public final int currentSegment(double[] coords) {

    // An arc segment being iterated is delegated to its own path iterator,
    // followed by a line to the arc's end coordinate
    if (pathIterator != null) {
      return pathIterator.currentSegment(coords);
    }
    if (this.pendingCoordinate != null) {
      Coordinate coordinate = pendingCoordinate;
      coords[0] = coordinate.getX();
      coords[1] = coordinate.getY();
      if (transform != null) transform.transform(coords,0,coords,0,1);
      return SEG_LINETO;
    }

    int type = segment.getType();
    switch (type) {

      case SegmentMove.TYPE: { fillDoubles(1,coords); return SEG_MOVETO; }
      case SegmentLine.TYPE: { fillDoubles(1,coords); return SEG_LINETO; }
      case SegmentClose.TYPE: return SEG_CLOSE;

      case SegmentArc.TYPE: {
        pathIterator = arcPathIterator(lastCoordinate,segment,transform);
        pathIterator.next();
        return pathIterator.currentSegment(coords);
      }

      case SegmentQuadratic.TYPE: { fillDoubles(2,coords); return SEG_QUADTO; }
      case SegmentCubic.TYPE: { fillDoubles(3,coords); return SEG_CUBICTO; }

      default: throw new RuntimeException("SPathIterator : Illegal path segment type "+type);
    }
  }

  // Converts SPath arc into java.awt.geom.Arc2D and return a new java.awt.geom.ArcIterator.
  private static PathIterator arcPathIterator(Coordinate startCoordinate,Segment segment,AffineTransform transform) {

    // Get coordinates for arc and determine arc center and sweep

    Point2D.Double start = new Point2D.Double(startCoordinate.getX(),startCoordinate.getY());
    // Index 0 is a point the arc passes through and index 1 is its end; the start is the end of
    // the previous segment.
    Point2D.Double middle = new Point2D.Double(segment.getCoordinate(0).getX(),segment.getCoordinate(0).getY());
    Point2D.Double end = new Point2D.Double(segment.getCoordinate(1).getX(),segment.getCoordinate(1).getY());

    // A start equal to the end (exact comparison) means a full circle, with middle taken as the
    // point opposite the end, so the center is their midpoint. For example, end (0,0) and middle
    // (2,0) give center (1,0), radius 1 and sweep 360.
    boolean fullCircle = (start.x == end.x && start.y == end.y);
    Point2D.Double center = new Point2D.Double();
    if (fullCircle) {
      center.x = (end.x+middle.x)*0.5; center.y = (end.y+middle.y)*0.5;
    }
    else {

      // Midpoints of the chords start-end and end-middle

      Point2D.Double se = new Point2D.Double(); se.x = (start.x+end.x)*0.5; se.y = (start.y+end.y)*0.5;
      // The center lies on the perpendicular bisector of each chord, that is at se + s*v1 and at
      // md + t*v2 for some s and t.
      Point2D.Double md = new Point2D.Double(); md.x = (middle.x+end.x)*0.5; md.y = (middle.y+end.y)*0.5;

      // Normals to the chords

      Point2D.Double v1 = new Point2D.Double(); v1.x = end.y-start.y; v1.y = -(end.x-start.x);
      Point2D.Double v2 = new Point2D.Double(); v2.x = middle.y-end.y; v2.y = -(middle.x-end.x);

      Point2D.Double delta = new Point2D.Double(md.x-se.x,md.y-se.y);
      // Columns v1 and -v2 put s*v1 - t*v2 = md - se into matrix form, so inverting it solves for
      // (s,t), and delta.x is s. For example, start (1,0), middle (0,1), end (-1,0) give se (0,0),
      // md (-0.5,0.5), v1 (0,2), v2 (1,-1), hence s = 0 and center (0,0).
      AffineTransform matrix = new AffineTransform(v1.x,v1.y,-v2.x,-v2.y,0,0);

      try {
        // Throws when v1 and v2 are parallel, or when v2 is zero because middle equals end, since
        // the bisectors then have no single intersection.
        matrix.inverseTransform(delta,delta);
        double s = delta.x;
        center.x = se.x + s*v1.x;
        center.y = se.y + s*v1.y;
      }
      catch (NoninvertibleTransformException e) {
        // If it hasn't been possible to construct a circle from the points it can only mean the points are collinear
        // Return a line instead
        Line2D.Double line = new Line2D.Double(start.x,start.y,end.x,end.y);
        // The caller skips this iterator's opening move just as for an arc, leaving a single line
        // to the end.
        return line.getPathIterator(transform);
      }
    }

    double radius = Math.sqrt((center.x-end.x)*(center.x-end.x)+(center.y-end.y)*(center.y-end.y));
    double startAngle = Math.toDegrees(Math.atan2(start.y-center.y,start.x-center.x));

    double sweepAngle;
    if (fullCircle) sweepAngle = 360;
    else {
      // s1 and s2 are the middle's and the end's angles measured from the start. When s1 is the
      // larger, going the positive way would pass the end before the middle, so the arc runs the
      // other way with the negative sweep s2-360.
      double endAngle = Math.toDegrees(Math.atan2(end.y-center.y,end.x-center.x));
      double ma = Math.toDegrees(Math.atan2(middle.y-center.y,middle.x-center.x));
      double s1 = Angles.deg(ma-startAngle);
      double s2 = Angles.deg(endAngle-startAngle);
      if (s1 > s2) sweepAngle = s2-360;
      else sweepAngle = s2;
    }

    // Arc2D measures angles in the opposite direction, so the start and sweep angles are negated.

    Arc2D.Double arc = new Arc2D.Double(center.x-radius,center.y-radius,radius+radius,radius+radius,-startAngle,-sweepAngle,Arc2D.OPEN);
    // The delegate already applies the transform, so currentSegment passes its pieces through
    // unchanged.
    return arc.getPathIterator(transform);
  }
}
