package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks up a given set of 3D points into iteratively found planes, the first
 * one holding the most points and each following one being found in the
 * remaining points.
 */
public final class CursorPlaneFinderridges {
  private ArrayList<OPoint3D> points;
  private OPoint3D center;
  private ArrayList<PlaneScore2ridges> planes;

  /**
   * Returns evenly spread points of the given cloud, fewer than 256,
   * or the list itself when it holds at most 256 points.
   *
   * @return processable amount of points
   */

  public static ArrayList<OPoint3D> getPoints(ArrayList<OPoint3D> allPoints) {

    // if the cloud has at most 256 points, take them all in

    if (allPoints.size() <= 256) {
      return allPoints;
    }

    // choose the step between the extracted points
    int nInterval = 1;
    // Grows the step until fewer than 256 samples remain; for 1000 points, 1000/3 = 333 is still
    // too many but 1000/4 = 250 is not, so every 4th point is taken.
    while (allPoints.size() / nInterval >= 256) {
      nInterval++;
    }

    // allocate the resulting list
    ArrayList<OPoint3D> finalist = new ArrayList<>(allPoints.size() / nInterval);
    // Starts at index 0, so the first point is always kept; for 1000 points with step 4, indices
    // 0, 4, …, 996 give 250 points.
    for (int counter = 0; counter < allPoints.size(); counter += nInterval) {
      OPoint3D point = allPoints.get(counter);
      finalist.add(point);
    }

    return finalist;
  }

  /**
   * @param ptz points to break up into planes
   */

  public CursorPlaneFinderridges(ArrayList<OPoint3D> ptz) {
    // The list is kept, not copied, so extractPlanePoints removing plane points also shrinks the
    // caller's list.
    points = ptz;
    // Computed once from all points; later searches still pass through this center after points
    // have been removed.
    center = OPoint3D.getListAverage(ptz);
    planes = new ArrayList<>();
  }

  /** Tries vertical planes at 3 degree steps, then refines around the best angle in quarter degree steps. */
  private PlaneScore2ridges findBestPlane() {
    PlaneScore2ridges best = null;
    double bestAng = 0;
    Binner2ridges binner = new Binner2ridges(0.01);
    final int maxAng = 60;
    for (int i = 0; i < maxAng; i++) {
      // 180 / maxAng is integer division, giving 3 degree steps from 0 to 177 degrees. Directions
      // 180 degrees apart describe the same line, so half a turn is enough.
      double ang = Math.PI / 180 * (i * (180 / maxAng));

      double cos = Math.cos(ang);
      double sin = Math.sin(ang);

      OPoint3D a = center;
      OPoint3D b = a.move(cos, sin, 0);
      OLine3D line = new OLine3D(a, b, false);
      PlaneScore2ridges plane;

      // The binner is shared across angles, so it must be emptied before each angle or counts
      // would add up.
      binner.reset();
      for (int p = 0; p < points.size(); p++) {
        OPoint3D point3D = points.get(p);
        double proj = line.getProjection(point3D);
        binner.addValue(proj);
      }
      // Keep these arguments matched with the horizontal search in detectPlanes, whose result is
      // compared with this one by point count.
      plane = binner.findBestPlane(0.05, "ver", line);
      // assign best-value so far
      if (best == null || plane.getPointCount() > best.getPointCount()) {
        best = plane;
        bestAng = ang;
      }
    }

    // the end precision
    final int preciso = 10;
    final double precisa = 0.25;
    // Twenty-one trials from -2.5 to +2.5 degrees around the coarse winner.
    for (int i = -preciso; i <= preciso; i++) {
      // bestAng changes inside this loop, so later offsets are measured from the latest winning
      // angle, not from the coarse one.
      double ang = bestAng + Math.PI / 180 * (i * precisa);

      double cos = Math.cos(ang);
      double sin = Math.sin(ang);

      OPoint3D a = center;
      OPoint3D b = a.move(cos, sin, 0);
      OLine3D line = new OLine3D(a, b, false);
      PlaneScore2ridges plane;

      binner.reset();
      for (int p = 0; p < points.size(); p++) {
        OPoint3D point3D = points.get(p);
        double proj = line.getProjection(point3D);
        binner.addValue(proj);
      }
      plane = binner.findBestPlane(0.05, "ver", line);
      // assign best-value so far
      if (best == null || plane.getPointCount() > best.getPointCount()) {
        best = plane;
        bestAng = ang;
      }
    }

    return best;
  }

  /**
   * Moves the remaining points lying within half the plane's extent of it
   * over to the plane.
   *
   * @param plane found plane
   */

  private void extractPlanePoints(PlaneScore2ridges plane) {
    OPlane3D p = plane.getPlane();
    plane.setPoints(new ArrayList<>());
    double span = plane.getExtent() / 2.0;

    // Comparing squared values avoids square roots. With an extent of 0.1, sqSpan is 0.0025, so a
    // point 0.04 away (sqRad 0.0016) is moved.
    double sqSpan = Numbers.square(span);

    // Output buffers reused for every point instead of allocating two points per iteration.
    OPoint3D pp = OPoint3D.create();
    OPoint3D prp = OPoint3D.create();

    // Walking backwards keeps remove(i) from shifting points that have not been visited yet.
    int i = points.size() - 1;
    while (i >= 0) {
      OPoint3D point3D = points.get(i);

      p.getProjectionTo(point3D, pp);
      p.getPlanePointTo(pp.getX(), pp.getY(), 0, prp);
      double sqRad = point3D.getSquaredDistance(prp);

      if (sqRad <= sqSpan) {
        points.remove(i);
        plane.getPoints().add(point3D);
      }
      i--;
    }
    // Must run after the point list is filled, since the list was replaced with an empty one
    // above.
    plane.updateValue();
  }

  /**
   * @param maxPlanes maximal amount of planes to find
   */

  private void detectPlanes(int maxPlanes) {
    planes.clear();
    int planCounter = 0;
    // planCounter counts attempts, so at most maxPlanes planes are added, fewer if a stop
    // condition hits first.
    while (planCounter < maxPlanes) {
      planCounter++;

      if (points.size() < 10) {
        break;
      }

      // vertical line through the center for horizontal planes
      OPoint3D A = center;
      // Projecting onto a vertical line measures height, so the binner groups points into
      // horizontal layers.
      OPoint3D B = A.add(OPoint3D.UNIT_Z);

      OLine3D line = new OLine3D(A, B, false);


      PlaneScore2ridges pl1;
      Binner2ridges binner = new Binner2ridges(0.01);
      {
        for (int p = 0; p < points.size(); p++) {
          OPoint3D point3D = points.get(p);
          double proj = line.getProjection(point3D);
          binner.addValue(proj);
        }
        pl1 = binner.findBestPlane(0.05, "hor", line);
      }

      // PLANE DISCOVERY SCAN
      PlaneScore2ridges pl0 = findBestPlane();


      // the vertical plane wins only with strictly more points
      PlaneScore2ridges sel = pl1;
      // On equal counts the horizontal plane is kept.
      if (pl0 != null && (pl1 == null || pl0.getPointCount() > pl1.getPointCount())) {
        sel = pl0;
      }

      // terminate plane search if none has been found
      if (sel == null) {
        break;
      }

      PlaneScore2ridges plane = sel;

      // detection stops when finding too few points
      int pointCount = plane.getPointCount();
      // A plane that stops the search is neither extracted nor added.
      if (pointCount < 10) {
        break;
      }


      // removes related points from set
      extractPlanePoints(plane);
      planes.add(plane);
    }
  }

  /** Builds a face of the plane spanning the bounds along their axis. */
  private static SPart buildPart(PlaneScore2ridges plane, AxisBounds2ridges bounds) {

    OPoint3D axisStart = bounds.getAxis().getPoint(bounds.getMinProjection());
    OPoint3D axisEnd = bounds.getAxis().getPoint(bounds.getMaxProjection());

    OPoint3D nv = bounds.getAxis().getDirection();
    OPoint3D pl = plane.getPlane().getNormal();
    // Perpendicular to both the axis and the plane normal, so pr lies in the plane across the
    // axis.
    OPoint3D pr = nv.crossProduct(pl);
    pr = pr.setLength(1);
    OLine3D line0 = new OLine3D(axisStart, axisStart.add(pr), false);
    OLine3D line1 = new OLine3D(axisEnd, axisEnd.add(pr), false);

    // measure the farthest extent of the points across the axis
    AxisBounds2ridges bounds2 = new AxisBounds2ridges(line0);
    bounds2.updateBounds(plane.getPoints());
    double mins = bounds2.getMinProjection();
    double maxs = bounds2.getMaxProjection();
    // Keeps the sign of the farther side; mins -0.3 and maxs 1.2 give 1.2, mins -2 and maxs 0.5
    // give -2.
    double dim = Math.abs(maxs) > Math.abs(mins) ? maxs : mins;

    // two sides of the surface section

    OPoint3D p0 = line0.getPoint(0);
    OPoint3D p1 = line0.getPoint(dim);
    OPoint3D p2 = line1.getPoint(dim);
    OPoint3D p3 = line1.getPoint(0);

    return SPart.fromCoordinates(new Coordinate[]
            {p0.getCoordinate(), p1.getCoordinate(), p2.getCoordinate(), p3.getCoordinate()}, true);
  }

  // builds a face of the given plane spanning the bounds and the given points
  private static SPart buildPartOnPlane(OPlane3D aPlane, ArrayList<OPoint3D> points,
                                        AxisBounds2ridges bounds) {
    // Same construction as buildPart, for a cut plane that has no score; the width across the axis
    // comes from the given points.
    OPoint3D axisStart = bounds.getAxis().getPoint(bounds.getMinProjection());
    OPoint3D axisEnd = bounds.getAxis().getPoint(bounds.getMaxProjection());

    OPoint3D nv = bounds.getAxis().getDirection();
    OPoint3D pl = aPlane.getNormal();
    OPoint3D pr = nv.crossProduct(pl);
    pr = pr.setLength(1);
    OLine3D line0 = new OLine3D(axisStart, axisStart.add(pr), false);
    OLine3D line1 = new OLine3D(axisEnd, axisEnd.add(pr), false);

    // measure the farthest extent of the points across the axis
    AxisBounds2ridges bounds2 = new AxisBounds2ridges(line0);
    bounds2.updateBounds(points);
    double mins = bounds2.getMinProjection();
    double maxs = bounds2.getMaxProjection();
    double dim = Math.abs(maxs) > Math.abs(mins) ? maxs : mins;

    // two sides of the surface section

    OPoint3D p0 = line0.getPoint(0);
    OPoint3D p1 = line0.getPoint(dim);
    OPoint3D p2 = line1.getPoint(dim);
    OPoint3D p3 = line1.getPoint(0);

    return SPart.fromCoordinates(new Coordinate[]
            {p0.getCoordinate(), p1.getCoordinate(), p2.getCoordinate(), p3.getCoordinate()}, true);
  }

  /**
   * Builds an edge section by cutting the cloud with a single found plane.
   * Returns null when two found planes intersect.
   *
   * @param cloud  cloud points to cut
   * @param radius distance from the plane below which points count as on it
   * @param pairs  plane pairs found before, or null
   * @return two faces of the edge section, or null
   */

  private SPath findEdgePath(List<CloudPoint> cloud,
                             double radius, List<OPlane3D[]> pairs) {
    // look for valid plane pair
    PlaneScore2ridges pl0 = null;
    PlaneScore2ridges pl1 = null;

    // 0,1  0,2  1,2
    if (planes.size() == 3) {

      OLine3D line0 = planes.get(0).getPlane()
              .getPlaneIntersection(planes.get(1).getPlane());
      if (line0 != null) {
        pl0 = planes.get(0);
        pl1 = planes.get(1);
      }

      OLine3D line1 = planes.get(0).getPlane()
              .getPlaneIntersection(planes.get(2).getPlane());
      if (line1 != null) {
        pl0 = planes.get(0);
        pl1 = planes.get(2);
      }

      OLine3D line2 = planes.get(1).getPlane()
              .getPlaneIntersection(planes.get(2).getPlane());
      if (line2 != null) {
        pl0 = planes.get(1);
        pl1 = planes.get(2);
      }

    } else if (planes.size() == 2) {
      OLine3D edge = planes.get(0).getPlane()
              .getPlaneIntersection(planes.get(1).getPlane());
      if (edge != null) {
        pl0 = planes.get(0);
        pl1 = planes.get(1);
      }
    } else if (planes.size() == 0) {
      return null;
    }


    // when no edge is found
    if (pl0 == null && pl1 == null) {
      PlaneScore2ridges plane = null;

      // FIND PLANE TO CUT
      if (pairs == null) {
        // look for the plane that has the most points
        for (int i = 0; i < planes.size(); i++) {
          // Strictly greater, so the earliest plane wins a tie.
          if (plane == null || planes.get(i).getPointCount() > plane.getPointCount()) {
            plane = planes.get(i);
          }
        }

      } else if (pairs != null) {

        // smallest distance of each found plane to the given planes of its kind
        Double minDist[] = new Double[planes.size()];
        for (int i = 0; i < planes.size(); i++) {
          OPlane3D plane4 = planes.get(i).getPlane();

          minDist[i] = null;
          // A found plane is measured only against given planes with the same kind of z spacing,
          // taking element 0 of a pair when it matches and otherwise element 1.
          if (hasEvenZSpacing(plane4)) {
            for (int j = 0; j < pairs.size(); j++) {
              Double dist2 = null;
              if (hasEvenZSpacing(pairs.get(j)[0]))
              {
                // Sum of the distances of the three defining points of the found plane to the
                // given plane.
                dist2 = pairs.get(j)[0].getDistance(plane4.getPoint0()) + pairs.get(j)[0].getDistance(plane4.getPoint1()) +
                        pairs.get(j)[0].getDistance(plane4.getPoint2());
              } else if (hasEvenZSpacing(pairs.get(j)[1])) {
                dist2 = pairs.get(j)[1].getDistance(plane4.getPoint0()) + pairs.get(j)[1].getDistance(plane4.getPoint1()) +
                        pairs.get(j)[1].getDistance(plane4.getPoint2());
              }

              if (dist2 != null && (minDist[i] == null || dist2 < minDist[i])) {
                minDist[i] = dist2;
              }
            }
          } else {
            for (int j = 0; j < pairs.size(); j++) {
              Double dist2 = null;
              if (hasUnevenZSpacing(pairs.get(j)[0])) {
                dist2 = pairs.get(j)[0].getDistance(plane4.getPoint0()) + pairs.get(j)[0].getDistance(plane4.getPoint1()) +
                        pairs.get(j)[0].getDistance(plane4.getPoint2());
              } else if (hasUnevenZSpacing(pairs.get(j)[1])) {
                dist2 = pairs.get(j)[1].getDistance(plane4.getPoint0()) + pairs.get(j)[1].getDistance(plane4.getPoint1()) +
                        pairs.get(j)[1].getDistance(plane4.getPoint2());
              }

              if (dist2 != null && (minDist[i] == null || dist2 < minDist[i])) {
                minDist[i] = dist2;
              }
            }
          }
        }
        // find the plane with the largest smallest distance
        int maxA = 0;
        for (int i = 0; i < minDist.length; i++) {
          if (minDist[i] != null && (minDist[maxA] == null || minDist[i] > minDist[maxA])) {
            maxA = i;
          }
        }

        plane = planes.get(maxA);
      }

      // split the cloud according to the plane
      List<CloudPoint> outliers = new ArrayList<>();
      List<CloudPoint> inliers = new ArrayList<>();

      // separate points away from the plane from points on it
      for (CloudPoint pt3 : cloud) {
        // outliers holds points farther than radius from the plane, inliers the points on it.
        if (plane.getPlane().getDistance(pt3.getOPoint3D()) > radius) {
          outliers.add(pt3);
        } else {
          inliers.add(pt3);
        }
      }

      if (plane.getType().equals("hor")) {

        List<CloudPoint> cut = new ArrayList<>();


        // keep the off-plane points close to the points on the plane
        for (CloudPoint pt : outliers)
        {
          // Keeps off-plane points whose horizontal distance to a point on the plane is under
          // radius, that is, points at the border of the plane.
          double dist = Points2D.distance(pt.getCoordinate(), inliers);
          if (dist < radius) {
            cut.add(pt);
          }
        }


        // Two points are needed for the end points of the cutting line.
        if (cut.size() < 2) {
          return null;
        }

        // vertical plane through the end points of the cut
        CloudPoint[] endsLine = Points3D.getEndsLine(cut);
        OPlane3D plain = OPlane3D.createVertical(endsLine[0].getOPoint3D(), endsLine[1].getOPoint3D());
        OLine3D line = plain.getPlaneIntersection(plane.getPlane());

        // No intersection line means the planes do not cross; the method then returns null at its
        // end.
        if (line != null) {
          AxisBounds2ridges bounds = new AxisBounds2ridges(line);
          // Bounds take both the plane points and the cut points, so the axis span covers both
          // faces.
          bounds.updateBounds(plane.getPoints());
          ArrayList<OPoint3D> ptsMesh = new ArrayList<>();
          for (CloudPoint cp : cut) {
            ptsMesh.add(cp.getOPoint3D());
          }
          bounds.updateBounds(ptsMesh);

          // faces on both planes
          SPart side0 = buildPart(plane, bounds);
          SPart side1 = buildPartOnPlane(plain, ptsMesh, bounds);

          return SPath.fromParts(new SPart[]{side0, side1});
        }

      } else {
        SPath verticalPath = null;
        SPath horizontalPath = null;

        // count the given plane pairs without and with even z spacing
        int countUneven = 0;
        int countEven = 0;
        // When pairs is null both counts stay 0, so both cuts are tried below.
        if (pairs != null) {
          for (OPlane3D[] plane6 : pairs) {
            // countEven counts pairs in which either plane has even z spacing; countUneven counts
            // the rest.
            if (hasEvenZSpacing(plane6[0]) || hasEvenZSpacing(plane6[1])) {
              countEven++;
            } else {
              countUneven++;
            }
          }
        }

        // cut with a horizontal plane
        if (countEven >= countUneven) {
          List<CloudPoint> cut = new ArrayList<>();


          // keep the off-plane points vertically close to the points on the plane
          for (CloudPoint pt : outliers) {
            // Uses height difference only, keeping off-plane points at about the same level as
            // points on the plane.
            double dist = minZGap(pt, inliers);
            if (dist < radius) {
              cut.add(pt);
            }
          }

          if (cut.size() < 2) {
            return null;
          }

          // horizontal plane through the average of the cut
          CloudPoint centralpoint = Points3D.getAverage(cut);
          OPlane3D plain = OPlane3D.createHorizontal(centralpoint.getOPoint3D());
          OLine3D line = plain.getPlaneIntersection(plane.getPlane());

          if (line != null) {
            AxisBounds2ridges bounds = new AxisBounds2ridges(line);
            bounds.updateBounds(plane.getPoints());
            ArrayList<OPoint3D> ptsMesh = new ArrayList<>();
            for (CloudPoint cp : cut) {
              ptsMesh.add(cp.getOPoint3D());
            }
            bounds.updateBounds(ptsMesh);

            // faces on both planes
            SPart side0 = buildPart(plane, bounds);
            SPart side1 = buildPartOnPlane(plain, ptsMesh, bounds);

            SPart[] sides = new SPart[]{side0, side1};
            // When the counts differ only one cut runs and its result is returned at once; on
            // equal counts it is stored for comparison.
            if (countEven != countUneven) {
              return SPath.fromParts(sides);
            } else {
              horizontalPath = SPath.fromParts(sides);
            }
          }
        }

        // cut with a vertical plane
        if (countUneven >= countEven) {
          List<CloudPoint> cut = new ArrayList<>();

          // keep the off-plane points close to the points on the plane
          for (CloudPoint pt : outliers) {
            double dist = Points2D.distance(pt.getCoordinate(), inliers);
            if (dist < radius) {
              cut.add(pt);
            }
          }
          if (cut.size() < 2) {
            return null;
          }

          // vertical plane through the end points of the cut
          CloudPoint[] endsLine = Points3D.getEndsLine(cut);
          OPlane3D plain = OPlane3D.createVertical(endsLine[0].getOPoint3D(), endsLine[1].getOPoint3D());
          OLine3D line = plain.getPlaneIntersection(plane.getPlane());

          if (line != null) {
            AxisBounds2ridges bounds = new AxisBounds2ridges(line);
            bounds.updateBounds(plane.getPoints());
            ArrayList<OPoint3D> ptsMesh = new ArrayList<>();
            for (CloudPoint cp : cut) {
              ptsMesh.add(cp.getOPoint3D());
            }
            bounds.updateBounds(ptsMesh);

            // faces on both planes
            SPart side0 = buildPart(plane, bounds);
            SPart side1 = buildPartOnPlane(plain, ptsMesh, bounds);

            SPart[] sides = new SPart[]{side0, side1};
            if (countUneven != countEven) {
              return SPath.fromParts(sides);
            } else {
              verticalPath = SPath.fromParts(sides);
            }
          }
        }


        // Both cuts ran; the path with more coordinates is returned.
        if (countUneven == countEven) {
          if (verticalPath == null) return horizontalPath;
          if (horizontalPath == null) return verticalPath;
          // choose the path with more coordinates
          if (horizontalPath.getCoordinateCount() > verticalPath.getCoordinateCount()) {
            return horizontalPath;
          }
          if (verticalPath.getCoordinateCount() > horizontalPath.getCoordinateCount()) {
            return verticalPath;
          }
        }
      }
    }

    return null;
  }

  /**
   * Expects a non-empty list, since the result is unboxed from dst.
   */
  private static double minZGap(CloudPoint pt, List<CloudPoint> clou) {
    // smallest vertical distance to the cloud
    Double dst = null;
    for (CloudPoint cp : clou) {
      if (dst == null || Math.abs(cp.getZ() - pt.getZ()) < dst) {
        dst = Math.abs(cp.getZ() - pt.getZ());
      }
    }
    return dst;
  }

  /**
   * Finds planes if none are found yet and builds an edge section from a found
   * plane parallel to, but apart from, one of the given planes.
   *
   * @param pairs  plane pairs found before
   * @param cloud  cloud points to cut
   * @param gap    distance from the plane below which points count as on it
   * @param findIt whether to search an edge section when there are no more
   *               found planes than given plane pairs
   * @return two faces of the edge section, or null
   */

  public final SPath forceFindEdgeUltimate(List<OPlane3D[]> pairs,
                                           List<CloudPoint> cloud,
                                           double gap,
                                           boolean findIt) {
    int maxplan = 3;
    // Planes are detected only once; later calls reuse them.
    if (points.size() > 0 && planes.size() == 0) {
      detectPlanes(maxplan);
    }

    if (planes.size() <= pairs.size()) {
      // Uses a fixed radius of 0.02 here instead of gap.
      return findIt ? findEdgePath(cloud, 0.02, pairs) : null;
    }

    if (pairs == null || pairs.size() == 0) {
      return null;
    }

    // find a plane parallel to, but apart from, a given plane
    PlaneScore2ridges pl = null;
    for (int j = 0; j < planes.size(); j++) {
      for (int i = 0; i < pairs.size(); i++) {
        // Exactly zero only when the normals are exactly parallel.
        double la = planes.get(j).getPlane().getNormal()
                .crossProduct(pairs.get(i)[0].getNormal()).getLength();
        // The three terms are identical, so the test amounts to the first defining point of the
        // given plane lying off the found plane.
        if (la == 0 && (planes.get(j).getPlane().getDistance(pairs.get(i)[0].getPoint0())
                + planes.get(j).getPlane().getDistance(pairs.get(i)[0].getPoint0())
                + planes.get(j).getPlane().getDistance(pairs.get(i)[0].getPoint0())) / 3 != 0) {
          pl = planes.get(j);
          break;
        }
      }
      if (pl != null) {
        break;
      }
    }


    if (pl != null) {

      // split the cloud according to the plane
      List<CloudPoint> outliers = new ArrayList<>();
      List<CloudPoint> inliers = new ArrayList<>();
      // separate points away from the plane from points on it
      for (CloudPoint pt3 : cloud) {
        if (pl.getPlane().getDistance(pt3.getOPoint3D()) > gap) {
          outliers.add(pt3);
        } else {
          inliers.add(pt3);
        }
      }

      // Only a horizontal plane yields a path; a vertical match returns null.
      if (pl.getType().equals("hor")) {

        List<CloudPoint> cut = new ArrayList<>();


        // keep the off-plane points close to the points on the plane
        for (CloudPoint pt : outliers)
        {
          double dist = Points2D.distance(pt.getCoordinate(), inliers);
          if (dist < gap) {
            cut.add(pt);
          }
        }


        if (cut.size() < 2) {
          return null;
        }

        // vertical plane through the end points of the cut
        CloudPoint[] endsLine = Points3D.getEndsLine(cut);
        OPlane3D plain = OPlane3D.createVertical(endsLine[0].getOPoint3D(), endsLine[1].getOPoint3D());
        OLine3D line = plain.getPlaneIntersection(pl.getPlane());

        if (line != null) {
          AxisBounds2ridges bounds = new AxisBounds2ridges(line);
          bounds.updateBounds(pl.getPoints());
          ArrayList<OPoint3D> ptsMesh = new ArrayList<>();
          for (CloudPoint cp : cut) {
            ptsMesh.add(cp.getOPoint3D());
          }
          bounds.updateBounds(ptsMesh);

          // faces on both planes
          SPart side0 = buildPart(pl, bounds);
          SPart side1 = buildPartOnPlane(plain, ptsMesh, bounds);

          return SPath.fromParts(new SPart[]{side0, side1});
        }

      }
    }

    return null;
  }

  private static boolean hasEvenZSpacing(OPlane3D plane) {
    // z values 0, 1, 2 give 1 and 1, which counts as even; 0, 1, 3 give 1 and 2, which does not.
    // Three points at one height give 0 and 0, which also counts as even.
    double zDiff1 = Math.abs(plane.getPoint0().getZ() - plane.getPoint1().getZ());
    double zDiff2 = Math.abs(plane.getPoint1().getZ() - plane.getPoint2().getZ());

    if (zDiff1 == zDiff2) {
      return true;
    }

    return false;
  }

  /**
   * Exact negation of hasEvenZSpacing.
   */
  private static boolean hasUnevenZSpacing(OPlane3D plane) {
    double zDiff1 = Math.abs(plane.getPoint0().getZ() - plane.getPoint1().getZ());
    double zDiff2 = Math.abs(plane.getPoint1().getZ() - plane.getPoint2().getZ());

    if (zDiff1 == zDiff2) {
      return false;
    }

    return true;
  }

  /**
   * Finds planes and builds a surface model from them.
   *
   * @param count       minimal number of cloud points
   * @param findEdge    whether to search an edge section when no wall is found
   * @param cloud       cloud points
   * @param gap         distance from a plane below which points count as on it
   * @param maxIter     maximal number of planes to find
   * @return surface model or null
   */

  public final SPath getModel(int count,
                              boolean findEdge,
                              List<CloudPoint> cloud,
                              double gap,
                              int maxIter) {
    // Too small a cloud gives no model, and no planes are searched.
    if (cloud.size() < count) {
      return null;
    }

    detectPlanes(maxIter);

    if (maxIter == 1 && planes.size() == 1) {
      PlaneScore2ridges face = null;
      for (int i = 0; i < planes.size(); i++) {
        PlaneScore2ridges planeScore = planes.get(i);
        if (planeScore != null) {
          face = planeScore;
          break;
        }
      }

      if (face == null) {
        System.out.println(" [cursor find surface], return, surf == null");
        return null;
      }
      OPlane3D getPlane = face.getPlane();

      // Triangle through the three defining points of the plane.
      SPart part = SPart.fromCoordinates(new Coord3dDouble[]
              {getPlane.getPoint0().getCoordinate(), getPlane.getPoint1().getCoordinate(), getPlane.getPoint2().getCoordinate()}, true);
      return SPath.fromPart(part);
    }

    // look for valid plane pair
    PlaneScore2ridges horPlane = null;
    for (int i = 0; i < planes.size(); i++) {
      if (planes.get(i).getType().equals("hor")) {
        horPlane = planes.get(i);
        break;
      }
    }

    PlaneScore2ridges ve1 = null;
    PlaneScore2ridges ve2 = null;

    // two walls below a horizontal plane
    SPath output = null;
    {
      for (int i = 0; i < planes.size(); i++) {
        if (planes.get(i).getType().equals("ver")) {
          if (ve1 == null) {
            ve1 = planes.get(i);
          } else if (ve2 == null) {
            ve2 = planes.get(i);
          }
        }
      }

      if (horPlane == null) {
        output = null;
      } else if (ve1 == null) {
        output = null;
      } else if (ve2 == null) {
        output = null;
      } else {


        double angle = OPoint3D.getAngle(ve1.getAxis().getDirection(), ve2.getAxis().getDirection());
        // Deviation from a right angle in degrees; walls at 80 degrees give 10 and are kept, walls
        // at 45 degrees give 45 and are rejected.
        double deviation = Math.abs(90 - angle * (180 / Math.PI));
        if (deviation > 30) {
          output = null;
        } else {

          OLine3D v = ve1.getPlane().getPlaneIntersection(ve2.getPlane());

          if (v == null) {
            output = null;
          } else {
            // Pointing the edge upward makes the max projection its top end.
            if (v.getDirection().getZ() < 0) {
              v = v.swapDirection(); // going up
            }

            AxisBounds2ridges bounds = new AxisBounds2ridges(v);
            bounds.updateBounds(ve1.getPoints());

            bounds.updateBounds(ve2.getPoints());


            double max2 = bounds.getAxis().getPoint(bounds.getMaxProjection()).getZ();
            double min2 = bounds.getAxis().getPoint(bounds.getMinProjection()).getZ();

            // the horizontal plane must not lie below the middle of the edge
            double z = horPlane.getPlane().getPoint0().getZ();
            double mid = (max2 + min2) / 2;
            boolean takeOut = false;

            // A horizontal plane below the middle of the edge rejects this model.
            if (z < mid) {
              takeOut = true;
            }

            if (takeOut == false) {
              // crop the edge at the height of the horizontal plane
              bounds.setMaxProjection(bounds.getAxis().getPointAtZ(z));


              SPart a = buildPart(ve1, bounds);
              SPart b = buildPart(ve2, bounds);

              // top face spanned by the upper corners of both walls
              OPoint3D p1up = OPoint3D.fromCoordinate(a.getCoordinate(2), false);
              OPoint3D p0up = OPoint3D.fromCoordinate(a.getCoordinate(3), false);
              OPoint3D p1down = OPoint3D.fromCoordinate(b.getCoordinate(2), false);

              OPoint3D b1 = p1down.subtract(p0up);
              // Completes a parallelogram: p0up (0,0,3), p1up (2,0,3) and p1down (0,1,3) give
              // (2,1,3).
              OPoint3D p1downRev = b1.add(p1up);

              SPart tmesh = SPart.fromCoordinates(new Coordinate[]
                      {p1up.getCoordinate(), p0up.getCoordinate(), p1down.getCoordinate(), p1downRev.getCoordinate()}, true);

              output = SPath.fromParts(new SPart[]{a, b, tmesh});
            }
          }
        }
      }
    }

    if (output != null) {
      return output;
    }

    // a horizontal plane and a wall
    output = null;
    horPlane = null;
    for (int i = 0; i < planes.size(); i++) {
      if (planes.get(i).getType().equals("hor")) {
        horPlane = planes.get(i);
        break;
      }
    }

    PlaneScore2ridges verPlane = null;
    for (int i = 0; i < planes.size(); i++) {
      if (planes.get(i).getType().equals("ver")) {
        verPlane = planes.get(i);
        break;
      }
    }


    if (horPlane == null) {
      output = null;
    } else if (verPlane == null) {
      output = null;
    } else {
      {
        {
          OLine3D v = horPlane.getPlane().getPlaneIntersection(verPlane.getPlane());

          if (v == null) {
            output = null;
          } else {
            AxisBounds2ridges bounds = new AxisBounds2ridges(v);
            // The bounds take points of both planes, so both faces span the full shared edge.
            bounds.updateBounds(horPlane.getPoints());

            bounds.updateBounds(verPlane.getPoints());

            SPart a = buildPart(horPlane, bounds);
            SPart b = buildPart(verPlane, bounds);

            output = SPath.fromParts(new SPart[]{a, b});
          }
        }
      }
    }

    SPath horWall = output;


    // two walls
    PlaneScore2ridges ver1 = null;
    PlaneScore2ridges ver2 = null;
    for (int i = 0; i < planes.size(); i++) {
      if (planes.get(i).getType().equals("ver")) {
        if (ver1 == null) {
          ver1 = planes.get(i);
        } else if (ver2 == null) {
          ver2 = planes.get(i);
        }
      }
    }

    if (ver1 != null && ver2 != null) {
      double angle = OPoint3D.getAngle(
              ver1.getAxis().getDirection(), ver2.getAxis().getDirection());

      double deviation = Math.abs(90 - angle * (180 / Math.PI));
      if (deviation > 30) {
        output = null;
      } else {
        OLine3D intersection = ver1.getPlane().getPlaneIntersection(ver2.getPlane());

        if (intersection == null) {
          output = null;
        } else {
          AxisBounds2ridges bounds = new AxisBounds2ridges(intersection);
          bounds.updateBounds(ver1.getPoints());
          bounds.updateBounds(ver2.getPoints());


          SPart a = buildPart(ver1, bounds);

          SPart b = buildPart(ver2, bounds);

          output = SPath.fromParts(new SPart[]{a, b});
        }
      }
    } else {
      output = null;
    }

    SPath verWall = output;


    // only a single kind of wall is taken
    {

      // A horizontal-and-wall model and a two-wall model both fit, so no model is returned.
      if (horWall != null && verWall != null) {
        return null;
      } else if (horWall == null && verWall == null && findEdge) {

        // Passes null plane pairs, so the plane with the most points is cut.
        SPath edgePath = findEdgePath(cloud, gap, null);

        if (edgePath != null) {
          return edgePath;
        }
      } else {
        if (horWall != null) {
          return horWall;
        }

        if (verWall != null) {
          return verWall;
        }

      }
    }

    return null;
  }


}
