package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;

/**
 * Describes a quadratic bezier curve with a start point from the preceding shape followed by a control point and an end
 * point.
 */
public final class SegmentQuadratic extends Segment {

  /** The type of the segment */
  public static final int TYPE = 5;

  /**
   * Index 0 is the control point and index 1 the end; the start comes from the preceding segment.
   */
  private Coordinate control;
  private Coordinate end;

  /**
   * Creates a new quadratic segment given its control point and its end.
   * @param control The control point
   * @param end The end point
   */
  public SegmentQuadratic(Coordinate control,Coordinate end) { this.control = control; this.end = end; }

  /** {@inheritDoc} */
  public final int getType() { return TYPE; }

  /** {@inheritDoc} */
  public final int getCoordinateCount() { return 2; }

  /** {@inheritDoc} */
  public final Coordinate getCoordinate(int index) {
    if (index == 0) return control;
    if (index == 1) return end;
    // Any index other than 0 or 1 yields null, and setCoordinate ignores it.
    return null;
  }

  /** {@inheritDoc} */
  public final void setCoordinate(int index,Coordinate coordinate) {
    if (index == 0) control = coordinate;
    if (index == 1) end = coordinate;
  }

  /** {@inheritDoc} */
  public final Segment copySegment(boolean copyCoordinates) {
    // Without copyCoordinates the copy shares both coordinate instances.
    if (copyCoordinates) return new SegmentQuadratic(control.copy(),end.copy());
    else return new SegmentQuadratic(control,end);
  }

  /** {@inheritDoc} */
  public final void changeCoordinateModel(CoordinateModel coordinateModel) {
    control = coordinateModel.convert(control);
    end = coordinateModel.convert(end);
  }
}
