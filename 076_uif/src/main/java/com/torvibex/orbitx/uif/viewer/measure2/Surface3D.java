package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.spath.SPart;

import java.util.List;

/**
 * Calculates the approximate surface of a three dimensional list of vertices.
 * This calculation consists of two steps:
 * 1. The three dimensional surface is projected into a plane fitted through its vertices
 * 2. On that plane the area is calculated
 */
public final class Surface3D
{
    /**
     * The class is not instantiable
     */
    private Surface3D()
    {
    }

    /**
     * Calculates the surface of the given vertices.
     * The surface is calculated on the projection plane.
     */
    public static double getSurface3D(List<OPoint3D> vertices)
    {
        // Check if we can find a common plane for all vertices
        OPlane3D plane3D = PlaneFinder.getPlane(vertices);
        // Returns 0 when no common plane is found, so callers cannot tell this from a genuine zero
        // area.
        if (plane3D == null) return 0;
        // Normalize the plane so we can project our three dimensional surface
        // in this plane
        plane3D = plane3D.makeOrthoNormal();
        // Final SPart where we create the real surface
        SPart spart2d = new SPart(CoordinateModel.CM_2D);
        // Temporary arrays for getting the projected coordinate
        double projectedXY[] = new double[2];
        // The given vertices are the vertices of the surface
        for (int p = 0; p < vertices.size(); p++)
        {
            // Each vertex is projected into the fitted plane. For vertices that are not exactly
            // planar, the result is the area of that projection, not of the original surface. The
            // plane is orthonormal, so in-plane lengths are kept: the unit square
            // (0,0,0),(1,0,0),(1,1,1),(0,1,1) gives about 1.414, not its XY footprint of 1.
            OPoint3D vertex = vertices.get(p);
            // Get the projected point in our normalized surface plane
            plane3D.getProjectionXY(vertex.getX(), vertex.getY(), vertex.getZ(), projectedXY);
            // Get x and y coordinate
            double x = projectedXY[0];
            double y = projectedXY[1];
            // The first vertex starts the part and every following vertex adds a segment, keeping
            // the list order as the ring order.
            if (p == 0)
            {
                // First point
                spart2d.moveTo(CoordinateModel.CM_2D.createXY(x, y));
            }
            else
            {
                spart2d.lineTo(CoordinateModel.CM_2D.createXY(x, y));
            }
        }
        // Is the spart2d closed?
        // It should be because the given vertices are vertices of a surface
        if (!spart2d.isClosed()) spart2d.close();
        // Calculate the area
        return spart2d.calculateArea();
    }
}
