package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;

/**
 * Describes a circular arc starting at the end of the preceding shape, passing through the first
 * coordinate and ending at the second coordinate.
 */
public final class SegmentArc extends Segment {

  /** The type of the segment */
  public static final int TYPE = 3;

  /**
   * Index 0, named start, holds the point the arc passes through. The arc itself begins at the
   * previous segment's end.
   */
  private Coordinate start;
  private Coordinate end;

  /**
   * Creates a new arc segment with the given coordinates
   * @param start Coordinate the arc passes through
   * @param end End coordinate
   */
  public SegmentArc(Coordinate start,Coordinate end) { this.start = start; this.end = end; }

  /** {@inheritDoc} */
  public final int getType() { return TYPE; }

  /** {@inheritDoc} */
  public final int getCoordinateCount() { return 2; }

  /** {@inheritDoc} */
  public final Coordinate getCoordinate(int index) {
    if (index == 0) return start;
    if (index == 1) return end;
    // Any index other than 0 or 1 yields null, and setCoordinate ignores it.
    return null;
  }

  /** {@inheritDoc} */
  public final void setCoordinate(int index,Coordinate coordinate) {
    if (index == 0) start = coordinate;
    if (index == 1) end = coordinate;
  }

  /** {@inheritDoc} */
  public final Segment copySegment(boolean copyCoordinates) {
    // Without copyCoordinates the copy shares both coordinate instances, so changing one in place
    // changes both segments.
    if (copyCoordinates) return new SegmentArc(start.copy(),end.copy());
    else return new SegmentArc(start,end);
  }

  /** {@inheritDoc} */
  public final void changeCoordinateModel(CoordinateModel coordinateModel) {
    start = coordinateModel.convert(start);
    end = coordinateModel.convert(end);
  }
}
