/*
 * Holds a triangulation as vertex and triangle objects and derives flat arrays from them on first
 * use. Any count, array or path getter first calls prepareArrays, which runs once. It copies X, Y
 * and Z of every vertex except the last three into one double array, and the three corner indices
 * of each triangle into one int array. Triangle paths are rebuilt from these arrays, so triangle
 * indices must address only the first vertices.length - 3 entries.
 */
package com.torvibex.app.ext.contour_lines.model;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;

/**
 * Store the result of a {@link Bourke} triangulation
 *
 */
public class BourkeResult implements Triangulator.Result {

	private I_Vertex[] vertices;

	private I_Triangle[] triangles;

	/**
	 * Null until prepareArrays runs, and it also serves as the marker that the arrays are built.
	 */
	private double[] vertexCoords = null;

	private int[] triangleIndices = null;

	private int vertexCount;

	private int triangleCount;

	public BourkeResult(I_Vertex[] vertices, I_Triangle[] triangles) {
		this.vertices = vertices;
		this.triangles = triangles;
		this.triangleCount = triangles.length;
		// Until prepareArrays runs this still counts the three trailing extra vertices; each count
		// getter prepares first, so this value is never returned.
		this.vertexCount = vertices.length;
	}

	private void prepareArrays() {
		if (vertexCoords != null) {
			return;
		}
		// The last three vertices are the extra slots added by Bourke, so they are left out, and
		// vertices must hold at least three entries. Example: 13 vertices give 10 points and 30
		// doubles.
		double[] coordinates = new double[(vertices.length - 3) * 3];
		for (int i = 0; i < vertices.length - 3; i++) {
			coordinates[i * 3] = vertices[i].getX();
			coordinates[i * 3 + 1] = vertices[i].getY();
			coordinates[i * 3 + 2] = vertices[i].getZ();
		}
		int[] index = new int[triangles.length * 3];
		for (int i = 0; i < triangles.length; i++) {
			// The coordinates of vertex k sit at k*3, k*3+1 and k*3+2, so index 4 refers to
			// entries 12 to 14.
			index[i * 3] = triangles[i].getP1();
			index[i * 3 + 1] = triangles[i].getP2();
			index[i * 3 + 2] = triangles[i].getP3();
		}
		this.vertexCount = coordinates.length / 3;
		this.vertexCoords = coordinates;
		this.triangleCount = index.length / 3;
		this.triangleIndices = index;
	}

	@Override
	public I_Triangle[] getTriangles() {
		return triangles;
	}

	@Override
	public I_Vertex[] getVertices() {
		return vertices;
	}

	@Override
	public int getTriangleCount() {
		prepareArrays();
		return triangleCount;
	}

	@Override
	public int[] getTrianglesArray() {
		prepareArrays();
		// Returns the cached array itself, so a caller's changes are seen by later calls.
		return triangleIndices;
	}

	@Override
	public int getVertexCount() {
		prepareArrays();
		return vertexCount;
	}

	@Override
	public double[] getVerticesArray() {
		prepareArrays();
		return vertexCoords;
	}
	
	@Override
 public ArrayList<SPath> getTrianglePaths() {
	prepareArrays();
	ArrayList<SPath> ret = new ArrayList<SPath>();
	for (int i=0; i<triangles.length; i++) {
		int p1 = triangles[i].getP1();
		int p2 = triangles[i].getP2();
		int p3 = triangles[i].getP3();
		OPoint3D point0 = new OPoint3D(vertexCoords[p1*3], vertexCoords[p1*3+1], vertexCoords[p1*3+2], false);
		OPoint3D point1 = new OPoint3D(vertexCoords[p2*3], vertexCoords[p2*3+1], vertexCoords[p2*3+2], false);
		OPoint3D point2 = new OPoint3D(vertexCoords[p3*3], vertexCoords[p3*3+1], vertexCoords[p3*3+2], false);
		SPart part = new SPart(CoordinateModel.CM_3D);
		part.moveTo(point0.getCoordinate());
		part.lineTo(point1.getCoordinate());
		part.lineTo(point2.getCoordinate());
		part.lineTo(point0.getCoordinate());
		part.close();
		SPath path = SPath.fromPart(part);
		ret.add(path);
	}
	return ret;
 }
@Override
public ArrayList<SPath> getTrianglePaths2D() {
prepareArrays();
ArrayList<SPath> ret = new ArrayList<>();
	for (int i=0; i<triangles.length; i++) {
		int p1 = triangles[i].getP1();
		int p2 = triangles[i].getP2();
		int p3 = triangles[i].getP3();
		OPoint2D point0 = new OPoint2D(vertexCoords[p1*3], vertexCoords[p1*3+1], false);
		OPoint2D point1 = new OPoint2D(vertexCoords[p2*3], vertexCoords[p2*3+1], false);
		OPoint2D point2 = new OPoint2D(vertexCoords[p3*3], vertexCoords[p3*3+1], false);
		SPart part = new SPart(CoordinateModel.CM_2D);
		part.moveTo(point0.getCoordinate());
		part.lineTo(point1.getCoordinate());
		part.lineTo(point2.getCoordinate());
		part.lineTo(point0.getCoordinate());
		part.close();
		SPath path = SPath.fromPart(part);
		ret.add(path);
	}
	return ret;
}
}
