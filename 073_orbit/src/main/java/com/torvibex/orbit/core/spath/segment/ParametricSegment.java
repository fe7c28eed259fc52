package com.torvibex.orbit.core.spath.segment;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OBounds2D;

/**
 * Represents a path segment which is parameterised in such a way that
 * parameter 0.0 represents the first point of the segment and 1.0 represents
 * the last point of the segment. Any number of linear, arc, cubic or any
 * other segments may be supported, providing each segment meets these
 * criteria for all positions of the parameter.
 */
public interface ParametricSegment {

  /**
   * Returns the coordinates measurement model.
   * @return Model.
   */
  public CoordinateModel getCoordinateModel();

  /**
   * Returns the first point, at parameter 0.0.
   * @return Segment's first point.
   * @see #getPoint(double)
   */
  public Coordinate getPoint0();

  /**
   * Returns the last point, at parameter 1.0.
   * @return Segment's last point.
   * @see #getPoint(double)
   */
  public Coordinate getPoint1();

  /**
   * Returns the point on the parametric path at the specified parameter
   * position from the first point, at parameter 0.0, to the last point, at
   * parameter 1.0.
   * 
   * <p>
   * The precise interpretation of this parameter is determined by the type
   * of segment. For linear segments, for example, the parameter is
   * proportional to the distance from the start.
   * </p>
   * @param t Segment parameter.
   * @return Segment's point corresponding to the input parameter.
   */
  public Coordinate getPoint(double t);

  /**
   * Tests whether this segment is a simple linear segment between the first
   * and last points of the segment.
   * @return <vc>true</vc> If this segment is a simple linear segment between
   * the first and last points of the segment.
   */
  public boolean isLinear();

  /**
   * Updates the given bounding rectangle with the bounds of this segment.
   * @param b Bounding rectangle to be updated.
   */
  public void addBounds2D(OBounds2D b);

  /**
   * Returns the approximate length of this segment, in the XY coordinate
   * system, excluding any Z coordinate.
   * @return Approximate planar length of this segment.
   */
  public double getLength2D();
}
