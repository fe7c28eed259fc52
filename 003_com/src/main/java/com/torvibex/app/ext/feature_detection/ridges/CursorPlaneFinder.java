/*
 * Fits up to three planes to a point list and turns them into SPath outlines made of rectangular
 * SPart faces. The constructor stores the list and its mean; detectPlanes then repeatedly scores
 * one horizontal candidate and a sweep of vertical candidates, keeps the one with more points, and
 * moves that plane's inliers out of the shared list into planeScores. getModel prefers a two-wall
 * corner capped at the horizontal level, then a horizontal/vertical pair, then a vertical pair,
 * and falls back to findEdgePath. forceFindEdgeUltimate uses planes supplied by the caller to pick
 * which detected plane to build an edge against. Both public model methods need detectPlanes to
 * have filled planeScores first, which they arrange themselves.
 */
package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;

public final class CursorPlaneFinder {

  /**
   * The constructor keeps the caller's list itself, so collectInliers removing claimed points also
   * shrinks the caller's list; later detection rounds see only unclaimed points.
   */
  private ArrayList<OPoint3D> points;
  /**
   * Computed once in the constructor and not refreshed after points are removed, so every axis
   * used in detection passes through the mean of the full original list.
   */
  private OPoint3D center;

  /**
   * Thins a list to fewer than 256 points by keeping every nth entry; lists of 256 or fewer are
   * returned as the same object, not a copy.
   */
  public static ArrayList<OPoint3D> getPoints(ArrayList<OPoint3D> list) {

    if (list.size() <= 256) {
      return list;
    }

    int nth = 1;

    // Picks the smallest step that brings size/nth below 256. For 1000 points: 1000, 500 and 333
    // are still 256 or more, so nth ends at 4 and indices 0, 4, ..., 996 give 250 points.
    while ((list.size()/nth) >= 256) {
      ++nth;
    }

    ArrayList<OPoint3D> out = new ArrayList<>(list.size()/nth);

    for (int i = 0; i < list.size(); i += nth) {
      out.add(list.get(i));
    }

    return out;
  }

  /**
   * The list must not be empty if the mean is to be meaningful; detectPlanes later mutates it.
   */
  public CursorPlaneFinder(ArrayList<OPoint3D> points) {
    this.points = points;
    center = OPoint3D.getListAverage(this.points);
    planeScores = new ArrayList<>();
  }

  /**
   * Sweeps horizontal lines through the center, projects every point onto each line, and lets
   * Binner2 score the best vertical plane across that direction. Directions only need to cover 0
   * to 180 degrees, because θ and θ+180° describe the same line.
   */
  private PlaneScore2 findBestVerticalPlane() {
    double degToRadMul = (Math.PI/180.0);
    // 180 / 3 = 60 directions, at 0, 3, ..., 177 degrees.
    int count = 180 / (int)(Math.floor(3.0));

    double nx, ny;

    Binner2 u = new Binner2(0.01);
    OLine3D l;

    PlaneScore2 p2;
    double rbest = 0.0;
    PlaneScore2 best = null;

    for (int i = 0; i < count; ++i) {
      double theta = degToRadMul * (i*3.0); // coarse scan in 3 degree steps

      nx = Math.cos(theta);
      ny = Math.sin(theta);

      l = new OLine3D(center, center.move(nx, ny, 0.0), false);
      // The same Binner2 is reused, so it must be cleared before each direction's projections are
      // added.
      u.clear();
      for (int j = 0; j < points.size(); ++j) {
        u.add(l.getProjection(points.get(j)));
      }

      p2 = u.scoreBestPlane(0.05, "ver", l);
      // Comparison is strict, so on equal point counts the earliest angle tried is kept.
      if (best == null || p2.getPointCount() > best.getPointCount()) {
        best = p2;
        rbest = theta;
      }
    }

    // Refines in 0.25-degree steps over ±2.5 degrees (21 angles). rbest is updated inside the
    // loop, so offsets after an improvement are measured from the new best angle.
    for (int i = -10; i <= 10; ++i) {
      double theta = rbest + degToRadMul * (0.25 * (double)i); // check around the best of the coarse scan

      nx = Math.cos(theta);
      ny = Math.sin(theta);

      l = new OLine3D(center, center.move(nx, ny, 0.0), false);
      u.clear();
      for (int j = 0; j < points.size(); ++j) {
        u.add(l.getProjection(points.get(j)));
      }

      p2 = u.scoreBestPlane(0.05, "ver", l);
      if (best == null || p2.getPointCount() > best.getPointCount()) {
        best = p2;
        rbest = theta;
      }
    }

    return best;
  }

  /**
   * Moves every remaining point within half the plane's extent of its plane point out of the
   * working list and into the score, so the next detection round cannot find the same plane again.
   */
  private void collectInliers(PlaneScore2 best) {
    OPlane3D best_plane = best.getPlane();
    best.setPoints(new ArrayList<OPoint3D>());
    // Squared comparison avoids a square root. Extent 0.1 gives 0.0025, i.e. points within 0.05.
    double halfextent2 = Numbers.square(best.getExtent() / 2.0);

    OPoint3D proj = OPoint3D.create();
    OPoint3D planePoint = OPoint3D.create();

    // Walks backwards so that remove(j) only shifts indices that have already been visited.
    for (int j = points.size() - 1; j >= 0; --j) {
      OPoint3D rpt = points.get(j);

      best_plane.getProjectionTo(rpt, proj);
      best_plane.getPlanePointTo(proj.getX(), proj.getY(), 0.0, planePoint);

      double dist2 = rpt.getSquaredDistance(planePoint);

      if (dist2 <= halfextent2) {
        points.remove(j);
        best.addPoint(rpt);
      }
    }

    // The score's value is recomputed only when it received at least one point.
    if (best.getPointCount() != 0) {
      best.updateValue();
    }
  }

  /**
   * Planes accepted by detectPlanes, in the order they were found. Every later method reads this
   * list and dispatches on each entry's type string, "hor" or "ver".
   */
  private ArrayList<PlaneScore2> planeScores;

  /**
   * Runs up to three rounds. Each round compares the horizontal candidate with the best vertical
   * one, takes the larger, and claims its inliers. It stops early when fewer than 10 points
   * remain, when no candidate exists, or when the winner has fewer than 10 points.
   */
  private void detectPlanes(int max_planes) {
    PlaneScore2 best, p2;
    planeScores.clear();

    for(int i = 0; i < 3; ++i)
    {
      if (points.size() < 10) return;

      // Projecting onto the vertical axis through the center separates points by height, so this
      // binning scores horizontal planes.
      OLine3D l = new OLine3D(center, center.add(OPoint3D.UNIT_Z), false);
      Binner2 u = new Binner2(0.01);
      for (int j = 0; j < points.size(); ++j) {
        u.add(l.getProjection(points.get(j)));
      }

      best = u.scoreBestPlane(0.05, "hor", l);

      p2 = this.findBestVerticalPlane();

      // The vertical candidate replaces the horizontal one only when it has strictly more points.
      if (p2 != null && (best == null || p2.getPointCount() > best.getPointCount()))
      {
        best = p2;
      }

      if (best == null) {
        return;
      } else if (best.getPointCount() < 10)
      {
        return;
      }
      else
      {
        // Inliers are claimed before the score is stored, so the next round runs on the reduced
        // list.
        this.collectInliers(best);

        this.planeScores.add(best);
      }
    }
  }

  /**
   * Builds a quadrilateral on the plane with one edge along the axis of ycoords, from its min to
   * its max, and extends it sideways across the plane's points.
   */
  private static SPart buildPlanePart(PlaneScore2 planeScore, AxisBounds2 ycoords) {

    OPoint3D startLocation = ycoords.getAxis().getPoint(ycoords.getMin());
    OPoint3D endLocation = ycoords.getAxis().getPoint(ycoords.getMax());
    // The axis direction crossed with the plane normal lies in the plane and is perpendicular to
    // the axis; it is scaled to unit length to serve as the sideways direction.
    OPoint3D cross = ycoords.getAxis().getDirection().crossProduct(planeScore.getPlane().getNormal()).setLength(1.0);
    OLine3D axisAlongPlaneStart = new OLine3D(startLocation, startLocation.add(cross), false);
    OLine3D axisAlongPlaneEnd = new OLine3D(endLocation, endLocation.add(cross), false);
    AxisBounds2 xcoords = new AxisBounds2(axisAlongPlaneStart);
    xcoords.addPoints(planeScore.getPoints());
    double min = xcoords.getMin();
    double max = xcoords.getMax();
    // Takes whichever bound has the larger magnitude and keeps its sign, so the face extends to
    // the side where the points lie. With min -0.02 and max 0.8 the length is 0.8; with min -0.9
    // and max 0.1 it is -0.9.
    double length = Math.abs(max) > Math.abs(min) ? max : min;

    // Corners in order: axis start, start moved sideways, axis end moved sideways, axis end, so
    // the first and last corners lie on the axis.
    OPoint3D corner1 = axisAlongPlaneStart.getPoint(0.0);
    OPoint3D corner2 = axisAlongPlaneStart.getPoint(length);
    OPoint3D corner3 = axisAlongPlaneEnd.getPoint(length);
    OPoint3D corner4 = axisAlongPlaneEnd.getPoint(0.0);

    return SPart.fromCoordinates(new Coordinate[]{
      corner1.getCoordinate(), corner2.getCoordinate(),
      corner3.getCoordinate(), corner4.getCoordinate()
    }, true);
  }

  /**
   * Same construction as buildPlanePart, but for a plane and points that are not held in a
   * PlaneScore2, such as planes built from outliers.
   */
  private static SPart buildPlanePartFromPoints(OPlane3D plane, ArrayList<OPoint3D> points, AxisBounds2 ycoords) {
    OPoint3D axisStart = ycoords.getAxis().getPoint(ycoords.getMin());
    OPoint3D axisEnd = ycoords.getAxis().getPoint(ycoords.getMax());
    OPoint3D cross = ycoords.getAxis().getDirection().crossProduct(plane.getNormal()).setLength(1.0);
    OLine3D axisAlongPlaneStart = new OLine3D(axisStart, axisStart.add(cross), false);
    OLine3D axisAlongPlaneEnd = new OLine3D(axisEnd, axisEnd.add(cross), false);
    AxisBounds2 xcoords = new AxisBounds2(axisAlongPlaneStart);
    xcoords.addPoints(points);
    double min = xcoords.getMin();
    double max = xcoords.getMax();
    double length = (Math.abs(max) > Math.abs(min)) ? max : min;

    OPoint3D corner1 = axisAlongPlaneStart.getPoint(0.0);
    OPoint3D corner2 = axisAlongPlaneStart.getPoint(length);
    OPoint3D corner3 = axisAlongPlaneEnd.getPoint(length);
    OPoint3D corner4 = axisAlongPlaneEnd.getPoint(0.0);

    return SPart.fromCoordinates(new Coordinate[]{
      corner1.getCoordinate(), corner2.getCoordinate(),
      corner3.getCoordinate(), corner4.getCoordinate()
    }, true);
  }

  /**
   * Builds a two-face edge from a single detected plane and the input points that lie off it. This
   * only happens when no pair of detected planes intersects; in every other case it returns null.
   */
  private SPath findEdgePath(List<CloudPoint> points, double tolerance, List<OPlane3D[]> planePairs) {
    PlaneScore2 planeX = null;
    PlaneScore2 planeY = null;


    // All three pairs are checked in order 0-1, 0-2, 1-2, and each one that intersects overwrites
    // the previous pick, so the last intersecting pair wins.
    if(planeScores.size() == 3) {
      OLine3D l1 = planeScores.get(0).getPlane().getPlaneIntersection(planeScores.get(1).getPlane());
      if(l1 != null) {
        planeX = planeScores.get(0);
        planeY = planeScores.get(1);
      }
      OLine3D l2 = planeScores.get(0).getPlane().getPlaneIntersection(planeScores.get(2).getPlane());
      if(l2 != null) {
        planeX = planeScores.get(0);
        planeY = planeScores.get(2);
      }
      OLine3D l3 = planeScores.get(1).getPlane().getPlaneIntersection(planeScores.get(2).getPlane());
      if(l3 != null) {
        planeX = planeScores.get(1);
        planeY = planeScores.get(2);
      }
    }
    else if(planeScores.size() == 2) {
      OLine3D l1 = planeScores.get(0).getPlane().getPlaneIntersection(planeScores.get(1).getPlane());
      if(l1!=null) {
        planeX = planeScores.get(0);
        planeY = planeScores.get(1);
      }
    }
    else if(planeScores.size() == 0) {    //no planes detected so abort
      return null;
    }

    if(planeX == null && planeY == null) {
      PlaneScore2 planeZ = null;

      // Without reference planes, the plane with the most points is used; on a tie, the first one
      // found is kept.
      if (planePairs == null) {
        for (int i = 0; i < planeScores.size(); i++) {
          if (null == planeZ || planeScores.get(i).getPointCount() > planeZ.getPointCount()) {
            planeZ = planeScores.get(i);
          }
        }
      } else if (planePairs != null) {
        // For each detected plane, records the smallest summed distance from its three defining
        // points to a reference plane of the same Z-spacing class. A pair counts only through its
        // first plane in that class; pairs with no plane in the class are skipped, leaving the
        // entry null.
        Double[] tester = new Double[planeScores.size()];
        for (int i = 0; i < planeScores.size(); i++) {
          OPlane3D planeInfo = planeScores.get(i).getPlane();
          tester[i] = null;

          if (isZSpacingEven(planeInfo)) {
            for (int j = 0; j < planePairs.size(); j++) {
              Double distance = null;

              if (isZSpacingEven(planePairs.get(j)[0])) {
                distance = planePairs.get(j)[0].getDistance(planeInfo.getPoint0()) + planePairs.get(j)[0].getDistance(planeInfo.getPoint1()) + planePairs.get(j)[0].getDistance(planeInfo.getPoint2());
              } else if (isZSpacingEven(planePairs.get(j)[1])) {
                distance = planePairs.get(j)[1].getDistance(planeInfo.getPoint0()) + planePairs.get(j)[1].getDistance(planeInfo.getPoint1()) + planePairs.get(j)[1].getDistance(planeInfo.getPoint2());
              }
              if (distance != null) {
                if (tester[i] == null || distance < tester[i]) {
                  tester[i] = distance;
                }
              }
            }
          } else {
            for (int j = 0; j < planePairs.size(); j++) {
              Double distance = null;

              if (isZSpacingUneven(planePairs.get(j)[0])) {
                distance = planePairs.get(j)[0].getDistance(planeInfo.getPoint0()) + planePairs.get(j)[0].getDistance(planeInfo.getPoint1()) + planePairs.get(j)[0].getDistance(planeInfo.getPoint2());
              } else if (isZSpacingUneven(planePairs.get(j)[1])) {
                distance = planePairs.get(j)[1].getDistance(planeInfo.getPoint0()) + planePairs.get(j)[1].getDistance(planeInfo.getPoint1()) + planePairs.get(j)[1].getDistance(planeInfo.getPoint2());
              }
              if (distance != null) {
                if (tester[i] == null || distance < tester[i]) {
                  tester[i] = distance;
                }
              }
            }
          }
        }
        // Chooses the largest recorded distance. Starting from index 0, tester [null, 0.3, 0.1]
        // gives index 1. If every entry is null, index 0 is used.
        int indexOfTarget = 0;
        for (int i = 0; i < tester.length; i++) {
          if (tester[i] != null && (tester[indexOfTarget] == null || tester[i] > tester[indexOfTarget])) {
            indexOfTarget = i;
          }
        }
        planeZ = planeScores.get(indexOfTarget);
      }

      List<CloudPoint> outliers = new ArrayList<>();
      List<CloudPoint> inliers = new ArrayList<>();

      //separate out inliers and outliers relative to plane
      for (CloudPoint p : points) {
        // Points farther than tolerance from the chosen plane are outliers; all other points count
        // as inliers.
        if (planeZ.getPlane().getDistance(p.getOPoint3D()) > tolerance)
          outliers.add(p);
        else
          inliers.add(p);
      }

      // For a horizontal plane, keeps only the outliers within tolerance of the inliers in the 2D
      // sense of Points2D.distance. A vertical plane is fitted through the two ends of these
      // outliers and meets the horizontal plane along the edge.
      if(planeZ.getType().equals("hor")){    //edge against a vertical plane through the nearby outliers
        List<CloudPoint> outliersAdjusted = new ArrayList<>();
        for (CloudPoint p :  outliers) {
          if(Points2D.distance(p.getCoordinate(), inliers) < tolerance){
            outliersAdjusted.add(p);
          }

        }

        outliers = outliersAdjusted;

        // At least two outliers are needed to get two end points for the vertical plane.
        if(outliers.size()<2)
          return null;
        CloudPoint ends[] = Points3D.getEndsLine(outliers);

        OPlane3D planeOutlier = OPlane3D.createVertical(ends[0].getOPoint3D(), ends[1].getOPoint3D());

        OLine3D intersect = planeOutlier.getPlaneIntersection(planeZ.getPlane());
        if(intersect == null)
          return null;

        // The axis span covers both the plane's own points and the outliers, so both faces share
        // one edge length.
        AxisBounds2 ycoords = new AxisBounds2(intersect);
        ycoords.addPoints(planeZ.getPoints());
        ArrayList<OPoint3D> outlierPoints = new ArrayList<>();
        for(CloudPoint outlier : outliers)
          outlierPoints.add(outlier.getOPoint3D());
        ycoords.addPoints(outlierPoints);

        SPart parts[] = new SPart[2];
        parts[0] = buildPlanePart(planeZ, ycoords);
        parts[1] = buildPlanePartFromPoints(planeOutlier, outlierPoints, ycoords);

        return SPath.fromParts(parts);

      }
      else {
        // Counts reference pairs that have an evenly Z-spaced plane (checking the first, then the
        // second) against pairs that have none. When planePairs is null, both counts are 0, which
        // is a tie and lets both branches run.
        int numSpacedEven = 0;
        int numSpacedUneven = 0;
        if(planePairs!=null) {
          for (OPlane3D[] pair : planePairs) {
            OPlane3D plane3d = null;
            if (isZSpacingEven(pair[0])) {

              plane3d = pair[0];
              numSpacedEven++;
            } else if (isZSpacingEven(pair[1])) {
              numSpacedEven++;
              plane3d = pair[1];
            }
            if (plane3d == null) {
              numSpacedUneven++;
            }
          }
        }

        SPath path1 = null;
        SPath path2 = null;

        if(numSpacedEven >= numSpacedUneven) {
          List<CloudPoint> outliersAdjusted1 = new ArrayList<>();
          for (CloudPoint p : outliers) {
            // The emptiness check keeps minZDifference from scanning an empty list, where its
            // result would stay null. An outlier is kept when some inlier lies within tolerance of
            // its height.
            if (!inliers.isEmpty() && minZDifference(p, inliers) < tolerance) {
              outliersAdjusted1.add(p);
            }
          }
          if (outliersAdjusted1.size() < 2)
            return null;
          CloudPoint average = Points3D.getAverage(outliersAdjusted1);
          // A horizontal plane at the mean height of the kept outliers meets the vertical plane
          // along the edge.
          OPlane3D planeOutlier1 = OPlane3D.createHorizontal(average.getOPoint3D());

          OLine3D intersect = planeOutlier1.getPlaneIntersection(planeZ.getPlane());
          if (intersect != null) {
            AxisBounds2 ycoords = new AxisBounds2(intersect);
            ycoords.addPoints(planeZ.getPoints());
            ArrayList<OPoint3D> outlierPoints = new ArrayList<>();
            for (CloudPoint outlier : outliersAdjusted1)
              outlierPoints.add(outlier.getOPoint3D());
            ycoords.addPoints(outlierPoints);

            SPart parts[] = new SPart[2];
            parts[0] = buildPlanePart(planeZ, ycoords);
            parts[1] = buildPlanePartFromPoints(planeOutlier1, outlierPoints, ycoords);
            // A path is returned directly only when one class clearly outnumbers the other; on a
            // tie it is held so it can be compared with the vertical-outlier path.
            if (numSpacedEven != numSpacedUneven) {
              return SPath.fromParts(parts);
            } else {
              path1 = SPath.fromParts(parts);
            }
          }
        }

        if(numSpacedUneven >= numSpacedEven) {
          List<CloudPoint> outliersAdjusted2 = new ArrayList<>();
          for (CloudPoint p : outliers) {
            if (Points2D.distance(p.getCoordinate(), inliers) < tolerance) {
              outliersAdjusted2.add(p);
            }
          }

          // This returns null even when path1 was already built on a tie.
          if (outliersAdjusted2.size() < 2)
            return null;
          CloudPoint ends[] = Points3D.getEndsLine(outliersAdjusted2);
          OPlane3D planeOutlier2 = OPlane3D.createVertical(ends[0].getOPoint3D(), ends[1].getOPoint3D());

          OLine3D intersect = planeOutlier2.getPlaneIntersection(planeZ.getPlane());
          if (intersect == null)
            return null;

          AxisBounds2 ycoords = new AxisBounds2(intersect);
          ycoords.addPoints(planeZ.getPoints());
          ArrayList<OPoint3D> outlierPoints = new ArrayList<>();
          for (CloudPoint outlier : outliersAdjusted2)
            outlierPoints.add(outlier.getOPoint3D());
          ycoords.addPoints(outlierPoints);

          SPart parts[] = new SPart[2];
          parts[0] = buildPlanePart(planeZ, ycoords);
          parts[1] = buildPlanePartFromPoints(planeOutlier2, outlierPoints, ycoords);
          if (numSpacedEven != numSpacedUneven) {
            return SPath.fromParts(parts);
          } else {
            path2 = SPath.fromParts(parts);
          }
        }

        // On a tie the path with more coordinates wins. When only one path was built, that path is
        // returned. Equal counts give null.
        if(numSpacedEven == numSpacedUneven) {
          if (path1 == null) return path2;
          if (path2 == null) return path1;
          if (path1.getCoordinateCount() > path2.getCoordinateCount()) {
            return path1;
          }
          if (path2.getCoordinateCount() > path1.getCoordinateCount()) {
            return path2;
          }
          return null;
        }
      }
    }
    return null;
  }



  /**
   * Returns the smallest absolute Z difference between point and any list entry. A point at z 1.0
   * against entries at 0.7 and 1.05 gives 0.05. The list must not be empty.
   */
  private static double minZDifference(CloudPoint point, List<CloudPoint> points) {
    Double min = null;
    for(CloudPoint p : points) {
      if(min == null || Math.abs(p.getZ()-point.getZ())<min) {
        min = Math.abs(p.getZ()-point.getZ());
      }
    }
    return min;
  }




  /**
   * Runs detection once, if it has not run yet and points remain. It then either defers to
   * findEdgePath or looks for a detected plane parallel to a reference plane and builds an edge
   * against it.
   */
  public final SPath forceFindEdgeUltimate(List<OPlane3D[]> planePairs, List<CloudPoint> points, double tolerance, boolean usePlaneScores) {
    if ((this.points.size() > 0) && planeScores.size() == 0){
      this.detectPlanes(3);
    }

    // When no more planes were detected than references were given, findEdgePath is used with a
    // fixed tolerance of 0.02 instead of the tolerance argument.
    if(planePairs != null && planeScores.size() <= planePairs.size()) {
      if(usePlaneScores) {
        return findEdgePath(points, 0.02, planePairs);
      } else {
        return null;
      }
    }

    if(planePairs == null)
      return null;


    if(planePairs.size() == 0)
      return null;

    //look for planescore with same normal
    PlaneScore2 target = null;
    // A detected plane matches when its normal crossed with the normal of a pair's first plane has
    // length exactly 0 (parallel) and that plane's point0 is at a nonzero distance. The first
    // match in list order is used.
    for(int i = 0; i < planeScores.size(); i++) {
      for (int j = 0; j < planePairs.size(); j++) {
        OPoint3D cross = planeScores.get(i).getPlane().getNormal().crossProduct(planePairs.get(j)[0].getNormal());

        if(cross.getLength() == 0.0 && (planeScores.get(i).getPlane().getDistance(planePairs.get(j)[0].getPoint0())
            + planeScores.get(i).getPlane().getDistance(planePairs.get(j)[0].getPoint0())
            + planeScores.get(i).getPlane().getDistance(planePairs.get(j)[0].getPoint0())) / 3.0 != 0.0){
          target = planeScores.get(i);
          break;
        }
      }
      if(target != null ) {
        break;
      }
    }

    if(target == null)
      return null;

    List<CloudPoint> outliers = new ArrayList<>();
    List<CloudPoint> inliers = new ArrayList<>();

    for (CloudPoint p : points) {
      if (target.getPlane().getDistance(p.getOPoint3D()) > tolerance)
        outliers.add(p);
      else
        inliers.add(p);
    }

    // Both sides must be present, otherwise there is no boundary between on-plane and off-plane
    // points.
    if(outliers.isEmpty() || inliers.isEmpty())
      return null;

    if(target.getType().equals("hor")){    //edge against a vertical plane through the nearby outliers
      List<CloudPoint> outliersAdjusted = new ArrayList<>();

      for (CloudPoint p : outliers) {
        if (Points2D.distance(p.getCoordinate(), inliers) < tolerance)
          outliersAdjusted.add(p);
      }

      if (outliersAdjusted.size() < 2)
        return null;

      CloudPoint ends[] = Points3D.getEndsLine(outliersAdjusted);
      OPlane3D planeOutlier = OPlane3D.createVertical(ends[0].getOPoint3D(), ends[1].getOPoint3D());
      OLine3D intersect = planeOutlier.getPlaneIntersection(target.getPlane());
      if(intersect == null) {
        return null;
      }

      AxisBounds2 ycoords = new AxisBounds2(intersect);
      ycoords.addPoints(target.getPoints());
      ArrayList<OPoint3D> outlierPoints = new ArrayList<>();
      for (CloudPoint outlier : outliersAdjusted)
        outlierPoints.add(outlier.getOPoint3D());
      ycoords.addPoints(outlierPoints);

      SPart parts[] = new SPart[2];
      parts[0] = buildPlanePart(target, ycoords);
      parts[1] = buildPlanePartFromPoints(planeOutlier, outlierPoints, ycoords);
      return SPath.fromParts(parts);

    }
    // A vertical target yields no path here.
    return null;
  }




  /**
   * Exact double comparison of the Z gaps between the plane's three defining points. Z values 1,
   * 2, 3 count as even; 0, 0, 5 do not.
   */
  private static boolean isZSpacingEven(OPlane3D opl){
    if(Math.abs(opl.getPoint0().getZ()- opl.getPoint1().getZ()) == Math.abs(opl.getPoint1().getZ()-opl.getPoint2().getZ())) {
      return true;
    }
    return false;
  }




  /**
   * Always the negation of isZSpacingEven for the same plane.
   */
  private static boolean isZSpacingUneven(OPlane3D opl){
    if(Math.abs(opl.getPoint0().getZ()- opl.getPoint1().getZ()) == Math.abs(opl.getPoint1().getZ()-opl.getPoint2().getZ())) {
      return false;
    }
    return true;
  }

  /**
   * Returns null for inputs below minPointCount. Otherwise it detects planes and returns the first
   * path that can be built, in this order: corner of two walls plus a cap, horizontal/vertical
   * pair, vertical pair, then findEdgePath if usePlaneScore is set. The points argument is used
   * only by that final fallback; detection works on the finder's own list.
   */
  public final SPath getModel(int minPointCount, boolean usePlaneScore, List<CloudPoint> points, double tolerance) {
    SPath cornerPath = null;
    SPath horVerPath = null;
    SPath verPairPath = null;

    if(points.size()<minPointCount)
      return null;
    this.detectPlanes(3);

    // Picks the first horizontal plane and the first two vertical planes in detection order.
    PlaneScore2 planeHor = null;
    for(int j=0; j<planeScores.size(); j++) {
      if(planeScores.get(j).getType().equals("hor") && planeHor == null) {
        planeHor = planeScores.get(j);
      }
    }


    PlaneScore2 planeVer1 = null;
    PlaneScore2 planeVer2 = null;
    for(int j=0; j<planeScores.size(); j++) {
      if(planeScores.get(j).getType().equals("ver")) {
        if(planeVer1== null) {
          planeVer1 = planeScores.get(j);
        } else if(planeVer2 == null){
          planeVer2 = planeScores.get(j);
        }
      }
    }

    // Empty branches leave cornerPath null, which sends the method to the fallbacks below.
    if (planeHor == null) {

    }else if(planeVer1 == null) {

    }else if(planeVer2 == null) {

    }else if(Math.abs(90-(180/Math.PI)*OPoint3D.getAngle(planeVer1.getLine().getDirection(), planeVer2.getLine().getDirection()))>30) {

    }
    else {
      // The walls must be within 30 degrees of perpendicular. For example, an angle of 1.4 rad is
      // about 80.2°, 9.8° off 90°, so it passes.
      OLine3D intersect = planeVer1.getPlane().getPlaneIntersection(planeVer2.getPlane());
      if(intersect==null) {

      }else {
        //swap direction of plane intersection if pointing downwards
        if(intersect.getDirection().getZ()<0)
          intersect = intersect.swapDirection();

        AxisBounds2 ycoords = new AxisBounds2(intersect);
        ycoords.addPoints(planeVer1.getPoints());
        ycoords.addPoints(planeVer2.getPoints());

        // Heights of the shared edge's two ends, taken after orienting the axis upward so that max
        // is the top.
        double yMax = ycoords.getAxis().getPoint(ycoords.getMax()).getZ();
        double yMin = ycoords.getAxis().getPoint(ycoords.getMin()).getZ();
        double groundLevel = planeHor.getPlane().getPoint0().getZ();

        //the horizontal plane must not lie below the middle of the vertical planes
        if(groundLevel<(yMin+yMax)/2) {

        } else {

          // Requires the horizontal level to be at or above the midpoint of the wall edge; with
          // edge heights 0 and 3, a level of 2.8 passes and 1.0 does not. The edge top is then
          // clamped to the horizontal level, so both walls end there.
          ycoords.setMax(ycoords.getAxis().getPointAtZ(groundLevel));

          SPart parts[] = new SPart[3];

          parts[0] = buildPlanePart(planeVer1, ycoords);
          parts[1] = buildPlanePart(planeVer2, ycoords);


          // Takes two corners of the first wall and one of the second wall to build the cap.
          OPoint3D corner1 = OPoint3D.fromCoordinate(parts[0].getCoordinate(((2))), false);
          OPoint3D corner2 = OPoint3D.fromCoordinate(parts[0].getCoordinate(((3))), false);
          OPoint3D corner3 = OPoint3D.fromCoordinate(parts[1].getCoordinate(((2))), false);

          // corner3 − corner2 + corner1 completes a parallelogram that shares vertex corner2 with
          // the two sides toward corner1 and corner3.
          OPoint3D corner4 = corner3.subtract(corner2).add(corner1);

          parts[2] = SPart.fromCoordinates(new Coordinate[]{
              corner1.getCoordinate(), corner2.getCoordinate(),
              corner3.getCoordinate(), corner4.getCoordinate()
          }, true);

          cornerPath = SPath.fromParts(parts);
        }


      }
    }

    // Both fallbacks are computed whenever the corner path failed; the selection below then
    // prefers horVerPath.
    if(cornerPath == null) {


      PlaneScore2 planeHor2 = null;
      for(int j=0; j<planeScores.size(); j++) {
        if(planeScores.get(j).getType().equals("hor")) {

          planeHor2 = planeScores.get(j);
          break;

        }
      }

      PlaneScore2 planeVer4 = null;
      for(int j=0; j<planeScores.size(); j++) {
        if(planeScores.get(j).getType().equals("ver")) {
          planeVer4 = planeScores.get(j);
          break;

        }
      }

      if(planeHor2 == null) {

      } else if(planeVer4 == null) {

      } else {
        // The first horizontal and first vertical plane meet along an edge that both faces share.
        // Their axis span covers the points of both planes.
        OLine3D intersect = planeHor2.getPlane().getPlaneIntersection(planeVer4.getPlane());
        if(intersect==null) {

        }else {
          AxisBounds2 ycoords = new AxisBounds2(intersect);
          ycoords.addPoints(planeHor2.getPoints());
          ycoords.addPoints(planeVer4.getPoints());
          SPart parts[] = new SPart[2];

          parts[0] = buildPlanePart(planeHor2, ycoords);
          parts[1] = buildPlanePart(planeVer4, ycoords);

          horVerPath = SPath.fromParts(parts);

        }
      }



      PlaneScore2 planeVer5 = null;
      PlaneScore2 planeVer6 = null;
      for(int j=0; j<planeScores.size(); j++) {
        if(planeScores.get(j).getType().equals("ver")) {
          if(planeVer5== null) {
            planeVer5 = planeScores.get(j);
          } else if(planeVer6 == null){
            planeVer6 = planeScores.get(j);
          }
        }
      }





      // This repeats the two-vertical-plane test without needing a horizontal plane. The result is
      // used only when horVerPath is null.
      if (planeVer5 == null) {

      }else if(planeVer6 == null) {

      }else if(Math.abs(90-(180/Math.PI)*OPoint3D.getAngle(planeVer5.getLine().getDirection(), planeVer6.getLine().getDirection()))>30) {

      }
      else {
        OLine3D intersect = planeVer5.getPlane().getPlaneIntersection(planeVer6.getPlane());
        if(intersect==null) {

        }else {



          AxisBounds2 ycoords = new AxisBounds2(intersect);
          ycoords.addPoints(planeVer5.getPoints());
          ycoords.addPoints(planeVer6.getPoints());
          SPart parts[] = new SPart[2];

          parts[0] = buildPlanePart(planeVer5, ycoords);
          parts[1] = buildPlanePart(planeVer6, ycoords);

          verPairPath = SPath.fromParts(parts);

        }
      }

    }

    // Priority is cornerPath, then horVerPath, then verPairPath.
    if(cornerPath != null || horVerPath != null || verPairPath != null) {
      if(cornerPath != null) {
        return cornerPath;
      } else if(horVerPath != null) {
        return horVerPath;
      } else {
        return verPairPath;
      }

    } else {



      // findEdgePath runs with null reference planes, so it takes the plane with the most points.
      if(usePlaneScore)
        return findEdgePath(points, tolerance, null);
      else
        return null;
    }
  }
}
