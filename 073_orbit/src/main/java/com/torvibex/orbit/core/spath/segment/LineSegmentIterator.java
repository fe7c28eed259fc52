package com.torvibex.orbit.core.spath.segment;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.SegmentIterator;

import java.util.ArrayList;

/**
 * <p>
 * Supports iteration of linear segments along the outline of a path.
 * </p>
 * 
 * <p>
 * Use the <vc>hasNext()</vc> and <vc>next()</vc> methods to iterate and
 * return the next linear segment. Each iteration will return the next linear
 * segment from the start to the end of the path. Curved segments are split
 * into linear segments deviating from the curve by at most the maximum
 * distance.
 * </p>
 */
public final class LineSegmentIterator {

  //############################################################################
  //### MEMBERS ################################################################
  //############################################################################

  /**
   * Minimum step count.
   */
  public static final int MINIMUM_STEP_COUNT = 16;

  /**
   * Maximum step count.
   */
  public static final int MAXIMUM_STEP_COUNT = 1024;

  /**
   * Default step count.
   */
  public static final int DEFAULT_STEP_COUNT = 32;

  /**
   * Parametric segment iterator.
   */
  private ParametricSegmentIterator segmentIterator;

  /**
   * Maximum distance between a chord and the curve, measured at the middle
   * parameter of the chord.
   */
  private double maxDistance;

  /**
   * Current parametric segment.
   */
  private ParametricSegment currentSegment;

  /**
   * Step count on curve.
   */
  private int stepCount;

  /**
   * Step index on curve.
   */
  private int stepIndex;

  /**
   * <vc>true</vc> if at the start of a new segment, else <vc>false</vc>.
   */
  private boolean atSegmentStart;

  /**
   * <vc>true</vc> if the iterator's position needs to be moved before
   * testing for additional segments, else <vc>false</vc>.
   */
  private boolean needsAdvance;

  /**
   * Pending line segment.
   */
  private LineSegment pendingSegment;

  //############################################################################
  //### PUBLIC METHODS #########################################################
  //############################################################################

  /**
   * Initialises the iterator with the specified segment iterator and the
   * given maximum distance between linear segments and the curve.
   * @param om Parametric segment iterator.
   * @param pmd Maximum distance, or 0.0 for a default step count.
   */
  public LineSegmentIterator(ParametricSegmentIterator om, double pmd) {

    // Check parameters.
    if (om == null) throw new IllegalArgumentException(
      "LineSegmentIterator : Segment iterator is null");
    if (pmd < 0) throw new IllegalArgumentException(
      "LineSegmentIterator : Illegal maximum distance " + pmd);

    // Initialise the instance.
    this.segmentIterator = om;
    this.maxDistance = pmd;
    // The first segment is fetched at once; with no segments, hasNext() is always false.
    this.currentSegment = (this.segmentIterator.hasNext() ? this.segmentIterator
      .next()
      : null);
    this.atSegmentStart = true;
    this.needsAdvance = true;
  }

  /**
   * Initialises the iterator with the specified segment iterator and the
   * given maximum distance between linear segments and the curve.
   * @param itr Path segment iterator.
   * @param pmd Maximum distance.
   * @return Line segment iterator operating on <vc>itr</vc>.
   */
  public static LineSegmentIterator fromSegments(SegmentIterator itr,
    double pmd) {
    return new LineSegmentIterator(
      new ParametricSegmentIterator(itr), pmd);
  }

  /**
   * Initialises the iterator with the specified part and the given maximum
   * distance between linear segments and the curve.
   * @param p Path part.
   * @param pmd Maximum distance.
   * @return Line segment iterator operating on <vc>p</vc>.
   */
  public static LineSegmentIterator fromPart(SPart p, double pmd) {
    return new LineSegmentIterator(
      new ParametricSegmentIterator(p.getSegmentIterator()), pmd);
  }

  /**
   * Initialises the iterator with the specified path and the given maximum
   * distance between linear segments and the curve.
   * @param p Path.
   * @param pmd Maximum distance.
   * @return Line segment iterator operating on <vc>p</vc>.
   */
  public static LineSegmentIterator fromPath(SPath p, double pmd) {
    return new LineSegmentIterator(new ParametricSegmentIterator(p
      .getSegmentIterator()), pmd);
  }

  /**
   * Returns the associated coordinate model.
   * @return Coordinate model.
   */
  public final CoordinateModel getCoordinateModel() {
    return segmentIterator.getCoordinateModel();
  }

  /**
   * Returns the next point.
   * @return Next point, or <vc>null</vc> at the end of the segments.
   */
  private Coordinate nextPoint() {

    // Check whether there are remaining segments.
    if (currentSegment == null) return null;

    // Check whether at the start of a segment.
    if (atSegmentStart)
    {
      // Return the first point of the segment.
      atSegmentStart = false;
      // atSegmentStart is never set again, so only the first segment's start is emitted. Each
      // later segment is taken to begin at the previous end point, and its getPoint0() is never
      // read.
      return currentSegment.getPoint0();
    }

    // Fetch and return the next point.
    if (currentSegment.isLinear())
    {
      // Use the next segment point.
      Coordinate pendPoint = currentSegment.getPoint1();
      // A linear segment contributes only its end point.
      currentSegment = (segmentIterator.hasNext() ? segmentIterator.next()
        : null);
      return pendPoint;
    }
    else if (stepIndex == 0)
    {
      // Determine the step count, doubling it until every chord lies within
      // the maximum distance of the curve.
      int ptc;
      double ispt;
      if ((ispt = maxDistance) < 0)
        throw new IllegalArgumentException(
          "LineSegmentIterator : Illegal maximum distance " + ispt);
      if (currentSegment.isLinear())
        ptc = 1;
      else if (ispt == 0.0)
        ptc = DEFAULT_STEP_COUNT;
      else
      {
        // Tries 16, 32, up to 1024 chords. If even 1024 fails the test, 1024 is used anyway.
        for (ptc = MINIMUM_STEP_COUNT;; ptc <<= 1)
        {
          // Step counts are powers of two, so ptd and all its multiples are exact in binary and
          // the last ptx is exactly 1.0, which getPoint() accepts.
          double ptd = 1.0 / ptc;
          boolean ptm = true;
          Coordinate ptp0 = currentSegment.getPoint(0.0);
          double ptex = ptd * 0.5;
          double ptx = 0.0;
          for (int ptn = 0; ptn < ptc; ptn++)
          {
            Coordinate ptpm = currentSegment.getPoint(ptx + ptex);
            Coordinate ptp1 = currentSegment.getPoint(ptx += ptd);
            OLine2D ptl = new OLine2D(OPoint2D.fromCoordinate(ptp0, false),
              OPoint2D.fromCoordinate(ptp1, false), false);
            // The curve point at the chord's middle parameter is tested against the chord; one
            // chord beyond the limit doubles the count.
            if (ptl.getDistance(OPoint2D.fromCoordinate(ptpm, false)) > ispt)
            {
              ptm = false;
              break;
            }
            ptp0 = ptp1;
          }
          if (ptm) break;
          if ((ptc << 1) > MAXIMUM_STEP_COUNT)
          {
            ptc = MAXIMUM_STEP_COUNT;
            break;
          }
        }
      }
      stepCount = ptc;
    }

    // Fetch and return the next segment point.
    stepIndex++;
    // The last step returns the stored end point, not a computed one, then resets stepIndex so the
    // next curve computes its own count.
    if (stepIndex >= stepCount)
    {
      // Return the end point and move to the next segment.
      Coordinate pp = currentSegment.getPoint1();
      currentSegment = (segmentIterator.hasNext() ? segmentIterator.next()
        : null);
      stepIndex = 0;
      return pp;
    }
    // With 32 steps this yields 1/32 through 31/32, and the end point comes on the 32nd call.
    double ff = (0.0 + stepIndex) / stepCount;
    return currentSegment.getPoint(ff);
  }

  /**
   * Tests whether a further linear segment is available.
   * @return <vc>true</vc> If a further linear segment is available.
   */
  public final boolean hasNext() {

    // Fetch the next linear segment if necessary.
    if (needsAdvance)
    {
      // Fetch the start point.
      Coordinate ps;
      // Each segment starts at the previous segment's end, so the returned segments chain without
      // gaps.
      if (pendingSegment != null)
      {
        // Set the start point to the end of the pending line segment.
        ps = pendingSegment.getPoint1();
        pendingSegment = null;
      }
      else
        // Fetch the start point from the parent object.
        ps = nextPoint();

      // Test whether at the end of the path.
      if (ps == null) return false;

      // Find the next end point differing from the start point.
      Coordinate pe = this.nextPoint();
      // Points equal to the start are skipped, so zero-length segments are never returned; a part
      // whose points all coincide yields none.
      while (pe != null && pe.isEqual(ps))
        pe = this.nextPoint();

      // Test whether at the end of the path.
      if (pe == null) return false;

      // Set the current pending segment.
      pendingSegment = new LineSegment(this.getCoordinateModel(), ps, pe);
      // Repeated hasNext() calls return the same pending segment until next() is called.
      needsAdvance = false;
    }

    // Test whether a pending segment is available.
    return (pendingSegment != null);
  }

  /**
   * Returns the next line segment along the outline of the path.
   * @return Next line segment.
   */
  public final LineSegment next() {

    // Fetch the next segment represented by the current state.
    if (!this.hasNext())
      throw new RuntimeException(
        "LineSegmentIterator : There is no next segment");

    // Flag that the next segment needs to be generated.
    needsAdvance = true;

    // Return the pending segment.
    return pendingSegment;
  }

  /**
   * Returns an array of the linear segments in a specific path part.
   * @param pl Path part.
   * @return Array of linear segments.
   */
  public static LineSegment[] getPartSegments(SPart pl) {

    // Get a linear segment iterator using the default step count.
    ArrayList pl2 = new ArrayList(20);
    // A maximum distance of 0.0 gives every curve the default 32 steps.
    LineSegmentIterator pl3 = new LineSegmentIterator(pl
      .getParametricSegmentIterator(), 0.0);

    // Generate the segments.
    while (pl3.hasNext())
    {
      // Add the next segment to the array.
      pl2.add(pl3.next());
    }

    // Return an array of segments.
    return (LineSegment[]) pl2.toArray(new LineSegment[0]);
  }

  /**
   * Returns an array of the linear segments in the specified path.
   * @param pl Path.
   * @return Array of linear segments.
   */
  public static LineSegment[] getPathSegments(SPath pl) {

    // Chain together all of the segments in the individual parts.
    ArrayList pl2 = new ArrayList(20);
    // Each part gets its own iterator, so every part starts from its own first point and no
    // segment joins one part to the next.
    for (int i = 0; i < pl.getPartCount(); i++)
    {
      // Get the segments in the current part.
      LineSegment[] plp = getPartSegments(pl.getPart(i));
      for (int j = 0; j < plp.length; j++)
      {
        // Add the next segment to the array.
        pl2.add(plp[j]);
      }
    }

    // Generate an array of segments.
    return (LineSegment[]) pl2.toArray(new LineSegment[0]);
  }

  /**
   * Returns an array of the linear segment end points in a specific part.
   * @param pl Path part.
   * @return Array of coordinates.
   */
  public static Coordinate[] getPartPoints(SPart pl) {

    // Get a linear segment iterator using the default step count.
    ArrayList pl2 = new ArrayList(20);
    LineSegmentIterator pl3 = new LineSegmentIterator(pl
      .getParametricSegmentIterator(), 0.0);

    // Generate the polygon points.
    while (pl3.hasNext())
    {
      // Add the next segment's points to the array.
      LineSegment pl4 = pl3.next();
      // The first segment's start is added once, then each end point, so n segments give n + 1
      // points and no segments give an empty array.
      if (pl2.size() == 0) pl2.add(pl4.getPoint0());
      pl2.add(pl4.getPoint1());
    }

    // Return the polygon points.
    return (Coordinate[]) pl2.toArray(new Coordinate[0]);
  }

}
