package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;

/**
 * Describes a move to the coordinate that follows. Used in instances where the previous shape should
 * not be connected to the shape that follows.
 * <br><br>
 * <pre>
 * 01 => 0 1
 * </pre>
 */
public final class SegmentMove extends Segment {

  /** The type of the segment */
  public static final int TYPE = 1;

  /**
   * The single coordinate starts a new shape, so the previous segment's end is not connected to
   * it.
   */
  private Coordinate point;

  /**
   * Creates a new move segment
   * @param point Start point for the new shape
   */
  public SegmentMove(Coordinate point) {
    this.point = point;
  }

  /** {@inheritDoc} */
  public final int getType() { return TYPE; }

  /** {@inheritDoc} */
  public final int getCoordinateCount() { return 1; }

  /** {@inheritDoc} */
  public final Coordinate getCoordinate(int index) {
    // Any index but 0 yields null, and setCoordinate ignores it.
    if (index == 0) return point;
    return null;
  }

  /** {@inheritDoc} */
  public final void setCoordinate(int index,Coordinate coordinate) {
    if (index == 0) point = coordinate;
  }

  /** {@inheritDoc} */
  public final Segment copySegment(boolean copyCoordinates) {
    // Without copyCoordinates the copy shares the point instance.
    if (copyCoordinates) return new SegmentMove(point.copy());
    else return new SegmentMove(point);
  }

  /** {@inheritDoc} */
  public final void changeCoordinateModel(CoordinateModel coordinateModel) { point = coordinateModel.convert(point); }
}
