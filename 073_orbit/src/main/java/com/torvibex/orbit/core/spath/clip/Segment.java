package com.torvibex.orbit.core.spath.clip;

/**
 * @description
 *   Used to calculate intersections between line segments.
 */
final class Segment {

  // Private Data

  private double startX;
  private double startY;
  private double endX;
  private double endY;
  private double deltaX;
  /**
   * The deltas are computed once in the constructor. Every later result depends on them.
   */
  private double deltaY;

  Segment(double startX, double startY, double endX, double endY) {
    // Create the segment to the specified positions
    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;

    // Calculate the deltas along the segment
    this.deltaX = this.endX - this.startX;
    this.deltaY = this.endY - this.startY;
  }

  /**
   * Return the X coordinate corresponding to the parameter along the edge.
   */
  final double pointX(double t) {
    // t = 0 gives the start and t = 1 gives the end. From (0,0) to (10,4), t = 0.5 gives x = 5.
    return startX + t * deltaX;
  }

  /**
   * Return the Y coordinate corresponding to the parameter along the edge.
   */
  final double pointY(double t) {
    return startY + t * deltaY;
  }

  /**
   * Return the parallel nature between this segment and another.
   */
  final boolean isParallel(Segment segment, double errorBound) {
    // This determinant is zero for parallel segments
    double determinant = (deltaX * segment.deltaY) - (segment.deltaX * deltaY);

    // If the magnitude of the determinant is not really small, the
    // segments are not parallel
    if (Math.abs(determinant) > 0.000001) return false;

    // The segments are parallel
    return true;
  }

  /**
   * Return the parameter at which segment intersects this line.
   */
  final double intersectionParameter(Segment segment, double errorBound) {
    // This determinant is zero for parallel segments
    double determinant = (deltaX * segment.deltaY) - (segment.deltaX * deltaY);

    // If the magnitude of the determinant is really small, then prevent
    // division by zero errors
    if (Math.abs(determinant) <= 0.000001) {
      // The segments are parallel, and do not intersect at all
      throw new RuntimeException("Segment : Segments are parallel when intersecting");
    }

    // Solve for the linear parameter alpha
    double alphaTerm1 = (segment.startX - startX) * segment.deltaY;
    // The 0.000001 threshold is absolute and matches isParallel. intersectSegments checks
    // isParallel first, so it never reaches the throw above. Short segments give small
    // determinants: two segments of length 0.0001 give at most 1e-8 and count as parallel.
    double alphaTerm2 = (segment.startY - startY) * segment.deltaX;
    double alphaNumerator = alphaTerm1 - alphaTerm2;
    // For this (0,0)-(10,0) and the other (4,-5)-(4,5): determinant 10 * 10 - 0 * 0 = 100,
    // numerator 4 * 10 - (-5) * 0 = 40, so alpha = 0.4 and the point is (4, 0).
    double alpha = alphaNumerator / determinant;

    // Return the intersection parameter
    return alpha;
  }

}
