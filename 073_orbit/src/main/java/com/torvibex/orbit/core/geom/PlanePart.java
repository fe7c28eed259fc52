package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.line.Lines;

import java.awt.geom.Area;

// Plane intersection class
public final class PlanePart {

    // ------------------------------------------------------------------------
    // PRIVATE MEMBERS

    // Member variable : Path part used for the projection
    private SPart part;
    // Member variable : true if the plane part is an area
    private boolean area;
    // Member variable : The plane
    private OPlane3D plane;
    // Member variable : The body projected to the plane (copied
    // from the part passed at creation time)
    private SPart planePart;
    // Member variable : The path converted to area (only available
    // if the part is an area)
    private Area planeArea;

    
    // ------------------------------------------------------------------------
    // CONSTRUCTOR

    // Default constructor
    public PlanePart(SPart part,boolean area) {
        // The part is kept by reference; only planePart is a copy.
        this.part = part;
        this.area = area;
        // Generate a plane (using the first three points of the path)
        plane = OPlane3D.fromCoordinates(
                part.getCoordinate(0),
                part.getCoordinate(1),
                part.getCoordinate(2));
        // Generate the body projected to the plane
        planePart = part.copy(true);
        // Every coordinate of the copy is replaced by its projection onto the plane. The plane
        // comes from coordinates 0 to 2, so the part needs at least three coordinates.
        for (int i=0;i<planePart.getCoordinateCount();i++) {
            Coordinate coord = planePart.getCoordinate(i);
            double[] pPnt = new double[3];
            plane.getProjectionXYZ(coord.getX(),coord.getY(),coord.getZ(),pPnt);
            coord.setX(pPnt[0]);
            coord.setY(pPnt[1]);
            coord.setZ(pPnt[2]);
        }
        // Build the path if area
        if (area) planeArea = new Area(SPath.fromPart(planePart));
    }
    
    // ------------------------------------------------------------------------
    // PUBLIC METHODS
    
    // Returns the part
    public final SPart getPart() { return part; }
    
    // Returns true if the part is an area
    public final boolean isArea() { return area; }
    
    // Returns the plane
    public final OPlane3D getPlane() { return plane; }
    
    // Returns the plane part
    public final SPart getPlanePart() { return planePart; }
    
    // Returns the plane area
    public final Area getPlaneArea() { return planeArea; }
    
    // Get the point in the body (the path set at the moment this
    // object is created) where the body crosses a given line. Returns
    // null if it doesn't touch, throws if the part is not an area
    public final OPoint3D getAreaIntersection(OLine3D line) {
        // Sanity check
        if (!area) throw new RuntimeException("PlanePart : Cannot do an area intersect on a non-area plane part");
        // Check against the plane of the area
        OPoint3D planePnt = plane.getLineIntersection(line);
        // No plane crossing means there can be no area crossing.
        if (planePnt == null) return null;
        // Now we have a point in the plane, check agains the path
        double[] pPnt = new double[2];
        // The containment test is done on the 2D projection, so the returned point is the 3D plane
        // point, not the 2D one.
        plane.getProjectionXY(planePnt.getX(),planePnt.getY(),planePnt.getZ(),pPnt);
        if (!planeArea.contains(pPnt[0],pPnt[1])) return null;
        // It cuts
        return planePnt;
    }
    
    
    // Given a plane point try to find the closest point where the part
    // is. If the part is not an area returns null
    public final OPoint3D getClosestPoint(OPoint3D planePnt) {
        // Sanity check
        if (!area) return null;
        // Check if the point is in the plane part
        double[] pPnt = new double[2];
        plane.getProjectionXY(planePnt.getX(),planePnt.getY(),planePnt.getZ(),pPnt);
        // Outside the area the point is snapped to the nearest point on planePart. Inside it is
        // kept as is.
        if (!planeArea.contains(pPnt[0],pPnt[1])) {
            // We have to find the closest point in the path path
            OPoint2D p2d = new OPoint2D(pPnt[0],pPnt[1],false);
            Coordinate crd = Lines.getPointProjectionOnPart(p2d, planePart);
            pPnt[0] = crd.getX();
            pPnt[1] = crd.getY();
        }
        // Generate the point in the plane
        return plane.getPlanePoint(pPnt[0],pPnt[1],0);
    }
}
