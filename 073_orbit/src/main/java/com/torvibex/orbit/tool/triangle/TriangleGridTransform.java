/*
 * Builds a piecewise affine mapping from paired source and target points. The source points are
 * Delaunay-triangulated, and each triangle gets the affine transform fitted to its three vertex
 * pairs. A point is mapped by the first triangle that contains it. findBestAffineTransform fits
 * the six affine coefficients from coordinate pairs, and Triangle calls it for each triangle.
 */
package com.torvibex.orbit.tool.triangle;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.math.DoubleDenseMatrix;
import com.torvibex.toolx.math.DoubleLeastSquares;
import com.torvibex.toolx.math.DoubleLeastSquaresParameters;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class TriangleGridTransform {
  //
  // Constructors etc.
  //

  /**
   * Constructs.
   */
  public TriangleGridTransform(
          Point2D.Double[] sourcePoints,
          Point2D.Double[] targetPoints) {
    this.sourcePoints = sourcePoints;
    this.targetPoints = targetPoints;
    TrianglePoint[] points = new TrianglePoint[sourcePoints.length];
    for (int i = 0; i < points.length; i++) {
      // Each point is named by its array index, so the logged triangle names point back to
      // positions in sourcePoints; targetPoints must be at least as long as sourcePoints.
      points[i] = new TrianglePoint("" + i,
              new Coord2dDouble(sourcePoints[i].x, sourcePoints[i].y), new Coord2dDouble(targetPoints[i].x, targetPoints[i].y));
    }
    // Throws if fewer than three points are given.
    triangles = BourkeTriangulation.createTriangles(points);
    Message.print("TriangleGridTransform",
            "Created " + triangles.length + " triangles"
                    + " for " + sourcePoints.length + " points");
    for (int i = 0; i < triangles.length; i++) {
      Triangle t = triangles[i];
      Message.print("TriangleGridTransform",
              "T " + i + " (P" + t.getPoint0().getName()
                      + ",P" + t.getPoint1().getName()
                      + ",P" + t.getPoint2().getName() + ")");
    }
  }

  // Attributes
  private Point2D.Double[] sourcePoints;
  private Point2D.Double[] targetPoints;
  private Triangle[] triangles;

  //
  // Attribute access
  //

  /**
   * Gets the source points.
   */
  public final Point2D.Double[] getSourcePoints() {
    return (sourcePoints);
  }

  /**
   * Gets the target points.
   */
  public final Point2D.Double[] getTargetPoints() {
    return (targetPoints);
  }

  //
  // Operations
  //

  /**
   * Finds the (best) affine transform with three or more points.<br>
   */
  public static AffineTransform findBestAffineTransform(
          Coordinate[] coordinates,
          Coordinate[] targetCoordinates) {
    if (coordinates.length < 3) {
      throw new RuntimeException("TriangleGridTransform"
              + " : At least three points"
              + " are needed to calculate an affine transform");
    }
    DoubleLeastSquaresParameters parameters =
            new DoubleLeastSquaresParameters();
    // Six unknowns, the affine coefficients, and two observation rows per point, one for x and one
    // for y.
    parameters.reset(6, coordinates.length << 1);
    DoubleDenseMatrix u = parameters.getU();
    DoubleDenseMatrix a = parameters.getA();
    DoubleDenseMatrix l = parameters.getL();
    DoubleDenseMatrix t1 = parameters.getT1();
    DoubleDenseMatrix t2 = parameters.getT2();
    for (int i = 0; i < coordinates.length; i++) {
      Coordinate coordinate = coordinates[i];
      Coordinate targetCoordinate = targetCoordinates[i];
      // Row j models target x as m00*x + m01*y + m02, and row j + 1 models target y as m10*x +
      // m11*y + m12.
      int j = i << 1;
      a.setElement(j, 0, coordinate.getX());
      a.setElement(j, 1, coordinate.getY());
      a.setElement(j, 2, 1d);
      a.setElement(j + 1, 3, coordinate.getX());
      a.setElement(j + 1, 4, coordinate.getY());
      a.setElement(j + 1, 5, 1d);
      l.setElement(j, 0, targetCoordinate.getX());
      l.setElement(j + 1, 0, targetCoordinate.getY());
    }
    DoubleLeastSquares.calc(u, a, l, t1, t2);
    // u holds the fitted coefficients; for a pure shift by (5, -2) they are 1, 0, 5, 0, 1, -2.
    double m00 = u.getElement(0, 0);
    double m01 = u.getElement(1, 0);
    double m02 = u.getElement(2, 0);
    double m10 = u.getElement(3, 0);
    double m11 = u.getElement(4, 0);
    double m12 = u.getElement(5, 0);
    // AffineTransform takes its entries column by column, so the y-row values m10 and m11
    // interleave with m00 and m01.
    return (new AffineTransform(
            m00, m10, m01, m11, m02, m12));
  }

  /**
   * Transforms a point.
   */
  public final boolean transform(
          final Point2D.Double source,
          final Point2D.Double target) {
    // A point on a shared edge goes to whichever containing triangle comes first; if no triangle
    // contains it, false is returned and target is left unchanged.
    for (int i = 0; i < triangles.length; i++) {
      Triangle triangle = triangles[i];
      if (triangle.contains(source)) {
        triangle.transformToTarget(source, target);
        return (true);
      }
    }
    return (false);
  }
}
