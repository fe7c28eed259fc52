/*
 * Computes a Delaunay triangulation of n points by inserting them one at a time, in ascending x. A
 * large triangle enclosing every point is added first. For each point, every triangle whose
 * circumcircle holds it is removed, and edges shared by two removed triangles cancel out. Each
 * edge left over is joined to the point. Triangles that use an enclosing vertex are dropped at the
 * end, and the number of triangles left in v is returned, or -1 if v fills up.
 */
package com.torvibex.orbit.tool.triangle;

class BourkeTriangulate {

  private static double epsilon = 0.000001d;

  /**
   * Requires pxyz to have n + 3 entries, whose last three are overwritten, and v to hold at least
   * 4 * n triangles; pxyz[0] seeds the bounds, so n must be at least 1.
   */
  static int triangulate(final int n, final XYZ[] pxyz, final ITRIANGLE[] v) {
    int MAX_EDGES = 200, nv;
    boolean[] complete = null;
    IEDGE[] edges = null;
    double minx, miny, maxx, maxy, midx, midy, dx, dy, dmax, xc = 0, yc = 0, r = 0;
    // complete[j] is kept in step with v and marks triangle j as one that no later point can fall
    // in, so it is skipped.
    complete = new boolean[4 * n];
    for (int it = 0; it < 4 * n; it++)
      complete[it] = false;

    edges = new IEDGE[MAX_EDGES];
    for (int its = 0; its < MAX_EDGES; its++) {
      edges[its] = new IEDGE();
    }

    minx = pxyz[0].x;
    miny = pxyz[0].y;
    maxx = minx;
    maxy = miny;
    for (int i = 1; i < n; i++) {
      if (pxyz[i].x < minx) {
        minx = pxyz[i].x;
      }
      if (pxyz[i].x > maxx) {
        maxx = pxyz[i].x;
      }
      if (pxyz[i].y < miny) {
        miny = pxyz[i].y;
      }
      if (pxyz[i].y > maxy) {
        maxy = pxyz[i].y;
      }
    }
    dx = maxx - minx;
    dy = maxy - miny;
    dmax = (dx > dy) ? dx : dy;
    midx = (maxx + minx) / 2.0f;
    midy = (maxy + miny) / 2.0f;
    // Builds the enclosing triangle from the bounding box: for x in 0..10 and y in 0..4, dmax = 10
    // and the midpoint is (5, 2), giving (-15, -8), (5, 22) and (25, -8).
    pxyz[n].x = midx - 2.0f * dmax;
    pxyz[n].y = midy - dmax;
    pxyz[n].z = 0.0f;
    pxyz[n + 1].x = midx;
    pxyz[n + 1].y = midy + 2.0f * dmax;
    pxyz[n + 1].z = 0.0f;
    pxyz[n + 2].x = midx + 2.0f * dmax;
    pxyz[n + 2].y = midy - dmax;
    pxyz[n + 2].z = 0.0f;
    v[0].vertex0 = n;
    v[0].vertex1 = n + 1;
    v[0].vertex2 = n + 2;
    complete[0] = false;
    nv = 1;
    for (int i = 0; i < n; i++) {
      double xp = pxyz[i].x;
      double yp = pxyz[i].y;
      XYZ circle = new XYZ();
      int nedge = 0;
      for (int j = 0; j < nv; j++) {
        if (complete[j]) {
          continue;
        }
        double x1 = pxyz[v[j].vertex0].x;
        double y1 = pxyz[v[j].vertex0].y;
        double x2 = pxyz[v[j].vertex1].x;
        double y2 = pxyz[v[j].vertex1].y;
        double x3 = pxyz[v[j].vertex2].x;
        double y3 = pxyz[v[j].vertex2].y;

        boolean ccFlag;
        // If all three y values lie within epsilon, no bisector slope is finite, so the triangle
        // is treated as not holding the point.
        if (Math.abs(y1 - y2) < epsilon && Math.abs(y2 - y3) < epsilon) {
          System.out.println("CircumCircle: Points are coincident.");
          ccFlag = false;
        } else {
          // A horizontal side 1-2 has a vertical bisector at x = (x1 + x2) / 2, so the centre is
          // read off the other bisector at that x.
          if (Math.abs(y2 - y1) < epsilon) {
            double m2 = -(x3 - x2) / (y3 - y2);
            double mx2 = (x2 + x3) / 2.0f;
            double my2 = (y2 + y3) / 2.0f;
            xc = (x2 + x1) / 2.0f;
            yc = m2 * (xc - mx2) + my2;
          } else if (Math.abs(y3 - y2) < epsilon) {
            double m1 = -(x2 - x1) / (y2 - y1);
            double mx1 = (x1 + x2) / 2.0f;
            double my1 = (y1 + y2) / 2.0f;
            xc = (x3 + x2) / 2.0f;
            yc = m1 * (xc - mx1) + my1;
          } else {
            double m1 = -(x2 - x1) / (y2 - y1);
            double m2 = -(x3 - x2) / (y3 - y2);
            double mx1 = (x1 + x2) / 2.0f;
            double mx2 = (x2 + x3) / 2.0f;
            double my1 = (y1 + y2) / 2.0f;
            double my2 = (y2 + y3) / 2.0f;
            xc = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
            yc = m1 * (xc - mx1) + my1;
          }
          dx = x2 - xc;
          dy = y2 - yc;
          double rsqr = dx * dx + dy * dy;
          r = Math.sqrt(rsqr);
          dx = xp - xc;
          dy = yp - yc;
          double drsqr = dx * dx + dy * dy;
          circle.x = xc;
          circle.y = yc;
          circle.z = r;
          // Comparing squared distances counts a point lying exactly on the circle as inside.
          ccFlag = drsqr <= rsqr;
        }
        boolean inside = ccFlag;
        // Points come sorted by x, so once the circle's right edge is left of this point, no later
        // point can enter it.
        if ((circle.x + circle.z) < xp) {
          complete[j] = true;
        }

        if (inside) {
          // Grows the edge buffer by 100 before the next three edges would overflow it.
          if (nedge + 3 >= MAX_EDGES) {
            MAX_EDGES += 100;
            IEDGE[] tempEdges = new IEDGE[MAX_EDGES];
            for (int its = 0; its < MAX_EDGES; its++) {
              tempEdges[its] = new IEDGE();
            }
            System.arraycopy(edges, 0, tempEdges, 0, edges.length);

            edges = tempEdges;
          }
          edges[nedge].startIndex = v[j].vertex0;
          edges[nedge].endIndex = v[j].vertex1;
          edges[nedge + 1].startIndex = v[j].vertex1;
          edges[nedge + 1].endIndex = v[j].vertex2;
          edges[nedge + 2].startIndex = v[j].vertex2;
          edges[nedge + 2].endIndex = v[j].vertex0;
          nedge += 3;
          // Moves the last triangle into slot j and visits j again, keeping v[0..nv) packed.
          v[j].vertex0 = v[nv - 1].vertex0;
          v[j].vertex1 = v[nv - 1].vertex1;
          v[j].vertex2 = v[nv - 1].vertex2;
          complete[j] = complete[nv - 1];
          nv--;
          j--;
        }
      }
      // An edge listed twice, in either direction, is interior to the removed region; both copies
      // become -1, so only the cavity boundary remains.
      for (int j = 0; j < nedge - 1; j++) {
        for (int k = j + 1; k < nedge; k++) {
          if (edges[j].startIndex == edges[k].endIndex
                  && edges[j].endIndex == edges[k].startIndex) {
            edges[j].startIndex = -1;
            edges[j].endIndex = -1;
            edges[k].startIndex = -1;
            edges[k].endIndex = -1;
          }
          if (edges[j].startIndex == edges[k].startIndex
                  && edges[j].endIndex == edges[k].endIndex) {
            edges[j].startIndex = -1;
            edges[j].endIndex = -1;
            edges[k].startIndex = -1;
            edges[k].endIndex = -1;
          }
        }
      }
      for (int j = 0; j < nedge; j++) {
        if (edges[j].startIndex == -1 || edges[j].endIndex == -1) {
          continue;
        }
        // Returns -1 instead of writing past the 4 * n triangle slots.
        if (nv >= 4 * n) {
          return -1;
        }
        v[nv].vertex0 = edges[j].startIndex;
        v[nv].vertex1 = edges[j].endIndex;
        v[nv].vertex2 = i;
        complete[nv] = false;
        nv++;
      }
    }
    // Drops triangles that use an enclosing vertex (index n or above) with the same swap-with-last
    // step.
    for (int i = 0; i < nv; i++) {
      if (v[i].vertex0 >= n || v[i].vertex1 >= n || v[i].vertex2 >= n) {
        v[i] = v[nv - 1];
        nv--;
        i--;
      }
    }

    return nv;
  }
}
