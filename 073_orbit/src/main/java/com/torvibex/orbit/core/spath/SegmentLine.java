package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;

/**
 * Describes a line segment between two coordinates.
 * <br><br>
 * <pre>
 * 01 => 0---1
 * </pre>
 */
public final class SegmentLine extends Segment {

  /** The type of the segment */
  public static final int TYPE = 2;

  /**
   * Only the end is stored; the line starts at the preceding segment's end.
   */
  private Coordinate end;

  /**
   * Creates a new line segment connecting to the given end coordinate. The start of the line
   * is connected to the previous shape.
   * @param end The end coordinate of the segment
   */
  public SegmentLine(Coordinate end) {
    this.end = end;
  }

  /** {@inheritDoc} */
  public final int getType() { return TYPE; }

  /** {@inheritDoc} */
  public final int getCoordinateCount() { return 1; }

  /** {@inheritDoc} */
  public final Coordinate getCoordinate(int index) {
    // Any index but 0 yields null, and setCoordinate ignores it.
    if (index == 0) return end;
    return null;
  }

  /** {@inheritDoc} */
  public final void setCoordinate(int index,Coordinate coordinate) {
    if (index == 0) end = coordinate;
  }

  /** {@inheritDoc} */
  public final Segment copySegment(boolean copyCoordinates) {
    // Without copyCoordinates the copy shares the end coordinate instance.
    if (copyCoordinates) return new SegmentLine(end.copy());
    else return new SegmentLine(end);
  }

  /** {@inheritDoc} */
  public final void changeCoordinateModel(CoordinateModel coordinateModel) { end = coordinateModel.convert(end); }
}
