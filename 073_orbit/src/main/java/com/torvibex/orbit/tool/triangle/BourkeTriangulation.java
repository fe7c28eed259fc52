package com.torvibex.orbit.tool.triangle;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Creates a Delaunay triangulation from a set of 2D or 3D points.
 */
public final class BourkeTriangulation {
  //
  // Constructors etc.
  //
  private BourkeTriangulation() {
  }

  //
  // Operations
  //

  /**
   * Creates a set of triangles from a set of points.
   *
   * @param points a set of points to be triangulated
   */
  public static Triangle[] createTriangles(final TrianglePoint[] points) {
    // Fewer than three points cannot form a triangle.
    if (points.length < 3) {
      throw new IllegalArgumentException(
              "BourkeTriangulation : Too few points "
                      + points.length);
    }
    // Sort points by x
    TrianglePoint[] sortedPoints = new TrianglePoint[points.length];
    for (int i = 0; i < points.length; i++) {
      sortedPoints[i] = points[i];
    }
    // Sorts ascending by x, which triangulate requires. Equal x compares as 0, and Arrays.sort on
    // objects is stable, so ties keep their input order.
    Arrays.sort(
            sortedPoints,
            new Comparator<TrianglePoint>() {
              @Override
              public int compare(final TrianglePoint o1,
                                 final TrianglePoint o2) {
                double d;
                if ((d = (o1.getCoordinate().getX()
                        - o2.getCoordinate().getX())) < 0) {
                  return (-1);
                }
                if (d > 0) {
                  return (1);
                }
                return (0);
              }
            });
    // Copy points, and add three points to bound the original geometry in such a
    // way that each point is contained by one triangle
    XYZ[] points3d = new XYZ[sortedPoints.length + 3];
    for (int i = 0; i < sortedPoints.length; i++) {
      points3d[i] = new XYZ(
              sortedPoints[i].getCoordinate().getX(),
              sortedPoints[i].getCoordinate().getY(),
              sortedPoints[i].getCoordinate().getZ());
    }
    // Placeholders only; triangulate overwrites them with the super-triangle vertices.
    points3d[sortedPoints.length] = new XYZ(0.0, 0.0, 0.0);
    points3d[sortedPoints.length + 1] = new XYZ(0.0, 0.0, 0.0);
    points3d[sortedPoints.length + 2] = new XYZ(0.0, 0.0, 0.0);
    // Triangulate; the triangle buffer must hold 4*points.length entries
    ITRIANGLE[] triangleRecords = new ITRIANGLE[4 * points.length];
    for (int i = 0; i < triangleRecords.length; i++) {
      triangleRecords[i] = new ITRIANGLE();
    }
    int numTriangles;
    // A negative result means the 4 * n triangle buffer was exceeded.
    if ((numTriangles = BourkeTriangulate.triangulate(
            points.length, points3d, triangleRecords)) < 0) {
      throw new RuntimeException(
              "BourkeTriangulation : Failed to find triangles for "
                      + points.length + " points");
    }
    // Convert result
    Triangle[] triangles = new Triangle[numTriangles];
    for (int i = 0; i < numTriangles; i++) {
      ITRIANGLE triangleRecord = triangleRecords[i];
      // Vertex indices refer to the sorted order, because points3d was built from sortedPoints,
      // not from points.
      TrianglePoint vertex0 = sortedPoints[triangleRecord.vertex0];
      TrianglePoint vertex1 = sortedPoints[triangleRecord.vertex1];
      TrianglePoint vertex2 = sortedPoints[triangleRecord.vertex2];
      triangles[i] = new Triangle(vertex0, vertex1, vertex2);
    }
    return (triangles);
  }
}
