package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;

/**
 * Closes the current shape. Holds no coordinates.
 */
public final class SegmentClose extends Segment {

  /** The type of the segment */
  public static final int TYPE = 7;

  /** {@inheritDoc} */
  public final int getType() { return TYPE; }

  /** {@inheritDoc} */
  public final int getCoordinateCount() { return 0; }

  /** {@inheritDoc} */
  public final Coordinate getCoordinate(int index) { return null; }

  /** {@inheritDoc} */
  public final void setCoordinate(int index,Coordinate coordinate) { }

  /** {@inheritDoc} */
  public final Segment copySegment(boolean copyCoordinates) { return new SegmentClose(); }

  /** {@inheritDoc} */
  public final void changeCoordinateModel(CoordinateModel coordinateModel) { }
}
