package com.torvibex.orbit.core.spath.area;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;

/**
 * @description
 *   A tool to test whether a point lies within a part of an area.
 *
 * Only the x and y ordinates are used.
 *
 * The part must be non-null, have at least 3 segments, be closed, and have
 * a non-zero area.  The test casts a horizontal ray from the left of the
 * part's bounds to the point and counts the edges it crosses.
 */
public final class PointInArea {

  /**
   * Only static methods; no instances.
   */
  private PointInArea() {}

  // Public Methods

  /**
   * @description
   *   Returns true if the point is inside the specified part.
   */
  public static boolean isPointInsidePart(SPart part, double x, double y) {
    // Reject null part areas
    if (part == null) return false;

    // Reject parts with fewer than three segments
    if (part.getSegmentCount() < 3) return false;

    // Reject open areas
    if (!part.isClosed()) return false;

    // Reject areas with no planar area
    if (part.calculateArea() <= 0.0) return false;

    // Work on a line part, converting if needed
    SPart linePart = part;
    // A tolerance of 0.0 is passed when converting to line segments. Afterwards each segment's
    // first coordinate is a vertex.
    if (!linePart.isLinePart()) linePart = linePart.toLinePart(0.0);

    // Get the bounds of this part, and reject points outside them
    SpatialBounds bounds = new SpatialBounds();
    linePart.addBounds(bounds);
    // Points outside the bounds are rejected early. The ray start lies left of every vertex, so
    // only crossings at or left of x can count.
    if (!bounds.containsXY(x, y)) return false;

    // The ray starts to the left of the bounds
    double lineX = bounds.getMinX() - 10.0;

    // Each crossing flips from in to out or out to in
    boolean inOrOut = false;

    // The ray runs along the y of the point
    double lineY = y;

    // Cycle now through all the edges
    for (int index = 1; index < linePart.getSegmentCount(); index++) {
      // Get the coordinates at both ends of this edge
      Coordinate prevCoordinate =
        linePart.getSegment(index - 1).getCoordinate(0);
      // n segments give n - 1 edges, each from the previous segment's first coordinate to this
      // one's. A ratio in [0, 1) counts a shared vertex for only one of its two edges.
      Coordinate currCoordinate =
        linePart.getSegment(index).getCoordinate(0);

      // Horizontal line segments do not flip in and out
      if (prevCoordinate.getY() == currCoordinate.getY()) continue;

      // Determine how far along the segment the ray lies, in terms of y
      double areaRatio = ((lineY - prevCoordinate.getY()) /
                          (currCoordinate.getY() - prevCoordinate.getY()));

      // If the ray does not cross this segment, no flip
      if ((areaRatio < 0.0) || (areaRatio >= 1.0)) continue;

      // Calculate the x where the segment crosses the ray
      double edgeX = prevCoordinate.getX() +
        areaRatio * (currCoordinate.getX() - prevCoordinate.getX());

      // Only crossings between the ray start and the point count
      if ((edgeX < lineX) || (edgeX > x)) continue;

      // Flip in to out, or out to in
      inOrOut = !inOrOut;
    }

    // If we are inside the part, then return true
    return inOrOut;
  }

}
