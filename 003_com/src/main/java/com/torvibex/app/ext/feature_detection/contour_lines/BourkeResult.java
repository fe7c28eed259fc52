/*
 * Holds the vertex and triangle arrays from the triangulator and exposes them as objects, as flat
 * coordinate and index arrays, or as closed triangle paths. flatten builds the flat arrays on the
 * first call to any count, flat array or path accessor and caches them. It drops the last three
 * vertices, so getVertices returns the full array while getVertexCount and getVerticesArray cover
 * only the leading vertices. Triangle indices are read as vertex positions, each scaled by three
 * to reach that vertex's X in the flat coordinate array.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;

/**
 * Result object of the Bourke Triangulation.
 */
public class BourkeResult implements Triangulator.Result {
    /**
     * The vertices array ends with three entries that the flattened output excludes; both counts
     * start as raw lengths until flatten overwrites them.
     */
    private I_Vertex[] vertices;
    private I_Triangle[] triangles;
    private int vertexCount;
    private int triangleCount;

    /**
     * Cache object.
     */
    private double[] verticesArray = null;
    /**
     * Cache object.
     */
    private int[] trianglesArray = null;

    /**
     * Stores the arrays by reference; until flatten runs, vertexCount still includes the three
     * trailing vertices.
     */
    public BourkeResult(I_Vertex[] vertexArray, I_Triangle[] triangleArray) {
        this.vertices = vertexArray;
        this.triangles = triangleArray;
        this.triangleCount = triangleArray.length;
        this.vertexCount = vertexArray.length;
    }

    /**
     * Transforms the array of vertices and triangles in the simple array form.
     */
    private void flatten() {
        // A non-null verticesArray marks the cache as built, and both flat arrays are always set
        // together.
        if (verticesArray != null) {
            return;
        }

        // Example: 8 entries (5 real plus 3 trailing) give 15 doubles as x, y, z per vertex, and
        // vertexCount becomes 5. vertices must hold at least three entries, or the array size is
        // negative.
        double[] out = new double[(vertices.length - 3) * 3];
        for (int i = 0; i < vertices.length - 3; i++) {
            out[i * 3] = vertices[i].getX();
            out[i * 3 + 1] = vertices[i].getY();
            out[i * 3 + 2] = vertices[i].getZ();
        }

        // Stores three indices per triangle in P1, P2, P3 order, so triangleCount ends equal to
        // triangles.length.
        int[] vrts = new int[triangles.length * 3];
        for (int i = 0; i < triangles.length; i++) {
            vrts[i * 3] = triangles[i].getP1();
            vrts[i * 3 + 1] = triangles[i].getP2();
            vrts[i * 3 + 2] = triangles[i].getP3();
        }

        vertexCount = out.length / 3;
        verticesArray = out;

        triangleCount = vrts.length / 3;
        trianglesArray = vrts;
    }

    @Override
    public I_Triangle[] getTriangles() {
        return this.triangles;
    }

    @Override
    public I_Vertex[] getVertices() {
        return this.vertices;
    }

    @Override
    public int getTriangleCount() {
        flatten();
        return this.triangleCount;
    }

    @Override
    public int[] getTrianglesArray() {
        flatten();
        return this.trianglesArray;
    }

    @Override
    public int getVertexCount() {
        flatten();
        return this.vertexCount;
    }

    @Override
    public double[] getVerticesArray() {
        flatten();
        return this.verticesArray;
    }

    @Override
    public ArrayList<SPath> getTrianglePaths() {
        // flatten must run first because coordinates come from verticesArray, where vertex p sits
        // at offsets 3p to 3p+2. Each path is a single closed part tracing the triangle back to
        // its first point.
        flatten();
        ArrayList<SPath> out = new ArrayList<SPath>();
        for (int f = 0; f < triangles.length; f++) {
            int p1, p2, p3;
            p1 = triangles[f].getP1();
            p2 = triangles[f].getP2();
            p3 = triangles[f].getP3();

            OPoint3D pt1, pt2, pt3;

            pt1 = new OPoint3D(verticesArray[p1 * 3], verticesArray[(p1 * 3) + 1], verticesArray[(p1 * 3) + 2], false);
            pt2 = new OPoint3D(verticesArray[p2 * 3], verticesArray[(p2 * 3) + 1], verticesArray[(p2 * 3) + 2], false);
            pt3 = new OPoint3D(verticesArray[p3 * 3], verticesArray[(p3 * 3) + 1], verticesArray[(p3 * 3) + 2], false);


            SPart PP = new SPart(CoordinateModel.CM_3D);

            PP.moveTo(pt1.getCoordinate());
            PP.lineTo(pt2.getCoordinate());
            PP.lineTo(pt3.getCoordinate());
            PP.lineTo(pt1.getCoordinate());
            PP.close();

            SPath PA = SPath.fromPart(PP);
            out.add(PA);
        }

        return out;
    }

    @Override
    public ArrayList<SPath> getTrianglePaths2D() {
        // Builds the same closed parts as getTrianglePaths, but reads only X and Y at offsets 3p
        // and 3p+1.
        flatten();
        ArrayList<SPath> out = new ArrayList<SPath>();

        for (int f = 0; f < triangles.length; f++) {
            int p1, p2, p3;
            p1 = triangles[f].getP1();
            p2 = triangles[f].getP2();
            p3 = triangles[f].getP3();

            OPoint2D pt1, pt2, pt3;

            pt1 = new OPoint2D(verticesArray[p1 * 3], verticesArray[(p1 * 3) + 1], false);
            pt2 = new OPoint2D(verticesArray[p2 * 3], verticesArray[(p2 * 3) + 1], false);
            pt3 = new OPoint2D(verticesArray[p3 * 3], verticesArray[(p3 * 3) + 1], false);

            SPart PP = new SPart(CoordinateModel.CM_2D);

            PP.moveTo(pt1.getCoordinate());
            PP.lineTo(pt2.getCoordinate());
            PP.lineTo(pt3.getCoordinate());
            PP.lineTo(pt1.getCoordinate());
            PP.close();

            SPath PA = SPath.fromPart(PP);
            out.add(PA);
        }

        return out;
    }
}
