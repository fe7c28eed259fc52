package com.torvibex.orbit.tool.triangle;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Triangle of three points with its sides and centroid precomputed for containment tests, plus an
 * optional affine map from source to target coordinates.
 */
public final class Triangle {
  //
  // Constructors etc.
  //

  /**
   * Constructs a triangle from three points.
   */
  public Triangle(
          final TrianglePoint point0,
          final TrianglePoint point1,
          final TrianglePoint point2) {
    this.point0 = point0;
    this.point1 = point1;
    this.point2 = point2;
    side01 = OLine2D.fromCoordinates(
            point0.getCoordinate(), point1.getCoordinate());
    side12 = OLine2D.fromCoordinates(
            point1.getCoordinate(), point2.getCoordinate());
    side20 = OLine2D.fromCoordinates(
            point2.getCoordinate(), point0.getCoordinate());
    // The centroid always lies strictly inside the triangle, so it serves as the reference point
    // for the side tests in contains.
    centroid = new OPoint2D(
            (point0.getCoordinate().getX()
                    + point1.getCoordinate().getX()
                    + point2.getCoordinate().getX()) / 3d,
            (point0.getCoordinate().getY()
                    + point1.getCoordinate().getY()
                    + point2.getCoordinate().getY()) / 3d, false);
    // Only point0 is checked for a target coordinate. Three point pairs give six equations for six
    // unknowns, so the fit is exact for a non-degenerate triangle.
    if (this.point0.getTargetCoordinate() != null) {
      targetTransform = TriangleGridTransform.findBestAffineTransform(
              new Coordinate[]{point0.getCoordinate(), point1.getCoordinate(), point2.getCoordinate()},
              new Coordinate[]{point0.getTargetCoordinate(), point1.getTargetCoordinate(), point2.getTargetCoordinate()});
    }
  }

  //
  // Attributes
  //
  private TrianglePoint point0;
  private TrianglePoint point1;
  private TrianglePoint point2;
  //
  // Independent components
  //
  private OLine2D side01;
  private OLine2D side12;
  private OLine2D side20;
  //
  // Dependent components
  //
  private OPoint2D centroid;
  //
  // Other components
  //
  private AffineTransform targetTransform;

  //
  // Attribute access
  //

  /**
   * Gets the first point.
   */
  public final TrianglePoint getPoint0() {
    return (point0);
  }

  /**
   * Gets the second point.
   */
  public final TrianglePoint getPoint1() {
    return (point1);
  }

  /**
   * Gets the third point.
   */
  public final TrianglePoint getPoint2() {
    return (point2);
  }

  //
  // Operations
  //

  /**
   * Returns true if a point is in the triangle.
   */
  public final boolean contains(OPoint2D point) {
    // A point is inside only if it lies on the centroid's side of all three sides.
    if (!side01.isOnSameSide(point, centroid)) {
      return (false);
    }
    if (!side12.isOnSameSide(point, centroid)) {
      return (false);
    }
    if (!side20.isOnSameSide(point, centroid)) {
      return (false);
    }
    return (true);
  }

  /**
   * Returns true if a point is in the triangle.
   */
  public final boolean contains(Coordinate coordinate) {
    return (contains(new OPoint2D(
            coordinate.getX(), coordinate.getY(), false)));
  }

  /**
   * Returns true if a point is in the triangle.
   */
  public final boolean contains(Point2D.Double point) {
    return (contains(new OPoint2D(point.x, point.y, false)));
  }

  /**
   * Transforms a point in the triangle to the target triangle.
   */
  public final void transformToTarget(
          final Point2D.Double source,
          final Point2D.Double target) {
    // targetTransform is set only when point0 had a target coordinate; otherwise this throws
    // NullPointerException.
    targetTransform.transform(source, target);
  }
}
