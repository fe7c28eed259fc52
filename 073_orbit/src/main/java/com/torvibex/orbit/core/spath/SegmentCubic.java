package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;

/**
 * Describes a cubic bezier curve with a start point from the preceding shape followed by two control points and an end
 * point.
 */
public final class SegmentCubic extends Segment {

  /** The type of the segment */
  public static final int TYPE = 6;

  /**
   * Indices 0 and 1 are control points and index 2 is the end point; the start comes from the
   * preceding segment.
   */
  private Coordinate first;
  private Coordinate second;
  private Coordinate third;

  /**
   * Creates a new cubic segment given its control points
   * @param first The first control point
   * @param second The second control point
   * @param third The end point
   */
  public SegmentCubic(Coordinate first,Coordinate second,Coordinate third) { this.first = first; this.second = second; this.third = third; }

  /** {@inheritDoc} */
  public final int getType() { return TYPE; }

  /** {@inheritDoc} */
  public final int getCoordinateCount() { return 3; }

  /** {@inheritDoc} */
  public final Coordinate getCoordinate(int index) {
    if (index == 0) return first;
    if (index == 1) return second;
    if (index == 2) return third;
    // Any index outside 0..2 yields null, and setCoordinate silently ignores it.
    return null;
  }

  /** {@inheritDoc} */
  public final void setCoordinate(int index,Coordinate coordinate) {
    if (index == 0) first = coordinate;
    if (index == 1) second = coordinate;
    if (index == 2) third = coordinate;
  }

  /** {@inheritDoc} */
  public final Segment copySegment(boolean copyCoordinates) {
    // Without copyCoordinates the copy shares all three coordinate instances with this segment.
    if (copyCoordinates) return new SegmentCubic(first.copy(),second.copy(),third.copy());
    else return new SegmentCubic(first,second,third);
  }

  /** {@inheritDoc} */
  public final void changeCoordinateModel(CoordinateModel coordinateModel) {
    first = coordinateModel.convert(first);
    second = coordinateModel.convert(second);
    third = coordinateModel.convert(third);
  }
}
