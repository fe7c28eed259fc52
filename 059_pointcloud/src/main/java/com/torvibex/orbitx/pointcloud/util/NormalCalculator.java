/*
 * Estimates a normal for each point from the points within a radius of it, using PlaneFinder on
 * those neighbours. It then prints how many points had at least three neighbours and their average
 * count.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.geom.HasXYZ;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class NormalCalculator
{

  /**
   * Prohibits instantiation
   */

  private NormalCalculator() { }

  /**
   * Finds orthogonal planes for the given points, and replaces the normals of the given points accordingly.
   */

  public static void calculateNormals(ArrayList<CloudPoint> points, double radius)
  {
    // Squared radius, so distances compare without square roots.
    double radius2 = radius * radius;

    ArrayList<HasXYZ> neighbours = new ArrayList<>();
    OPoint3D po = OPoint3D.create();
    OPoint3D no = OPoint3D.create();

    int nTotalNeighbours = 0;
    int nClusters = 0;

    Message.print("NormalCalculator", "Finding normals for " + points.size() + " points");

    for (int i = 0; i < points.size(); i++)
    {
      CloudPoint point = points.get(i);
      neighbours.clear();
      // Scans all points for every point, so the work grows with the square of the list size.
      for (int j = 0; j < points.size(); j++)
      {
        CloudPoint p = points.get(j);
        if ((j != i) && (p.getSquareDistance(point) <= radius2))
          neighbours.add((HasXYZ)(Object)p);
      }
      // A point keeps its previous normal when no plane is found.
      if (PlaneFinder.getOrthogonalPlane(neighbours, po, no))
        point.setNormal(no.asImmutable());
      // Counted as a cluster only with three or more neighbours, whether or not a plane was found.
      if (neighbours.size() >= 3)
      {
        nTotalNeighbours += neighbours.size();
        nClusters++;
      }
    }

    Message.print("NormalCalculator", "Found " + nClusters + " clusters (average size " +
                  Numbers.doubleToString((0d + nTotalNeighbours) / nClusters, 1) + ") for " + points.size() +
                  " points");

  }

}
