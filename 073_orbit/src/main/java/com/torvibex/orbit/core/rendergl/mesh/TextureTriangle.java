/*
 * Groups three TexturePoints into a triangle with its OTriangle3D geometry and an optional
 * material. It also offers static helpers that split triangle lists into spatially close groups
 * through PointSpatialIndex. The constructor writes the face normal into any vertex that lacks
 * one, so these points are shared state. A point used by several triangles keeps the normal of the
 * first triangle that filled it. interpolateTriangle maps a (u, v) parameter pair to a position
 * and a texture coordinate on the face.
 */
package com.torvibex.orbit.core.rendergl.mesh;

import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.object.spatial.index.PointObject;
import com.torvibex.orbit.core.object.spatial.index.PointSpatialIndex;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;

public final class TextureTriangle {
    private TexturePoint point0;
    private TexturePoint point1;
    private TexturePoint point2;
    private OTriangle3D triangle;
    private TextureMaterial material;

    /**
     * Vertex normals that are already set are kept; only null ones receive the plane normal of
     * this face.
     */
    public TextureTriangle(TexturePoint point0, TexturePoint point1, TexturePoint point2) {
        this.point0 = point0;
        this.point1 = point1;
        this.point2 = point2;
        this.triangle = new OTriangle3D(
                point0.getPosition(),
                point1.getPosition(),
                point2.getPosition());
        this.material = null;        
        OPoint3D normal = triangle.getPlane().getNormal();
        if(point0.getNormal() == null) {
            point0.setNormal(normal);
        }
        if(point1.getNormal() == null) {
            point1.setNormal(normal);
        }
        if(point2.getNormal() == null) {
            point2.setNormal(normal);
        }
    }

    public final TexturePoint getPoint0() {
        return point0;
    }

    public final TexturePoint getPoint1() {
        return point1;
    }

    public final TexturePoint getPoint2() {
        return point2;
    }
    
    public final OPoint3D getPositionCenter() {
        return OPoint3D.getAverage3(getPoint0().getPosition(), getPoint1().getPosition(), getPoint2().getPosition());
    }

    public final OTriangle3D getTriangle() {
        return triangle;
    }

    public final TextureMaterial getMaterial() {
        return material;
    }

    /**
     * Returns this so that construction and material assignment can be chained.
     */
    public final TextureTriangle setMaterial(TextureMaterial material) {
        this.material = material;
        return this;
    }
    
    /**
     * Each triangle's centre point is wrapped in a PointObject that carries its index in the input
     * list. The groups from the spatial index are then mapped back through that index, so the list
     * must not change during the call. Each triangle appears in whichever groups the index
     * returns, and maxElementCount is passed straight to PointSpatialIndex.create.
     */
    public static ArrayList<ArrayList<TextureTriangle>> groupTriangles(ArrayList<TextureTriangle> triangles, int maxElementCount) {
        ArrayList<PointObject> pointObjects = new ArrayList<>(triangles.size());
        for(int index=0;index<triangles.size();index++) {
            pointObjects.add(new PointObject(index, triangles.get(index).getTriangle().getCenterPoint()));
        }
        
        ArrayList<ArrayList<PointObject>> groupObjects = PointSpatialIndex.create(pointObjects, maxElementCount).getGroups();
                
        ArrayList<ArrayList<TextureTriangle>> groups = new ArrayList<>();
        for(ArrayList<PointObject> subObject : groupObjects) {
            ArrayList<TextureTriangle> subGroup = new ArrayList<>(subObject.size());
            for(PointObject point : subObject) {
                subGroup.add(triangles.get(point.getIndex()));
            }
            groups.add(subGroup);
        }
        return groups;
    }
    
    /**
     * Same grouping as groupTriangles, but it works on bare OTriangle3D values, using their own
     * centre points.
     */
    public static ArrayList<ArrayList<OTriangle3D>> groupOTriangles(ArrayList<OTriangle3D> triangles, int maxElementCount) {
        ArrayList<PointObject> pointObjects = new ArrayList<>(triangles.size());
        for(int index=0;index<triangles.size();index++) {
            pointObjects.add(new PointObject(index, triangles.get(index).getCenterPoint()));
        }
        
        ArrayList<ArrayList<PointObject>> groupObjects = PointSpatialIndex.create(pointObjects, maxElementCount).getGroups();
                
        ArrayList<ArrayList<OTriangle3D>> groups = new ArrayList<>();
        for(ArrayList<PointObject> subObject : groupObjects) {
            ArrayList<OTriangle3D> subGroup = new ArrayList<>(subObject.size());
            for(PointObject point : subObject) {
                subGroup.add(triangles.get(point.getIndex()));
            }
            groups.add(subGroup);
        }
        return groups;
    }
    
    /*******************Texture***********************/
    
    public final SPart getTexCoordPart() {
        // The part is built from each vertex's combined position and texture coordinate, in vertex
        // order 0, 1, 2.
        return SPart.fromTriangle3D(point0.getTexCoord3d(), point1.getTexCoord3d(), point2.getTexCoord3d());
    }
    
    public final SPath getTexCoordPath() {
        return SPath.fromPart(getTexCoordPart());
    }
    
    /**
     * Uses the affine form p0 + u(p1 - p0) + v(p2 - p0) with the same weights for the texture
     * coordinates. u = v = 0 gives vertex 0, u = 1 with v = 0 gives vertex 1, and u = v = 0.5
     * gives the midpoint of edge 1-2. The result is written into the caller's texPoint rather than
     * returned.
     */
    public final void interpolateTriangle(double u, double v, TexCoord3d texPoint) {
        OPoint3D p0 = point0.getPosition();
        OPoint3D p1 = point1.getPosition();
        OPoint3D p2 = point2.getPosition();
        OPoint2D t0 = point0.getTexturePosition();
        OPoint2D t1 = point1.getTexturePosition();
        OPoint2D t2 = point2.getTexturePosition();
        texPoint.setX(p0.getX() + u * (p1.getX() - p0.getX()) + v * (p2.getX() - p0.getX()));
        texPoint.setY(p0.getY() + u * (p1.getY() - p0.getY()) + v * (p2.getY() - p0.getY()));
        texPoint.setZ(p0.getZ() + u * (p1.getZ() - p0.getZ()) + v * (p2.getZ() - p0.getZ()));
        texPoint.setU(t0.getX() + u * (t1.getX() - t0.getX()) + v * (t2.getX() - t0.getX()));
        texPoint.setV(t0.getY() + u * (t1.getY() - t0.getY()) + v * (t2.getY() - t0.getY()));
    }
}
