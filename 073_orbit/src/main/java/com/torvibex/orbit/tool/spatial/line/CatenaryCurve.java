package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;

/**
 * <h1>Module</h1>
 * <b>Object representing a catenary.</b>
 * <p/>
 * Catenary Curve is a mathematical catenary curve crossing three points.
 * The class is returned by the Catenary.getCatenary3P and Catenary.getCatenary3PAndRay functions.
 */
public final class CatenaryCurve
{
	/**
	 * All fields are package-private and filled by Catenary.getCatenary3P. vertexX, vertexY and
	 * shapeU are plane coordinates, not world coordinates.
	 */
	OPoint3D point0;
	OPoint3D point1;
	OPoint3D point2;
	/**
	 * Vertical plane through point0 and point1 in which the curve is computed.
	 */
	OPlane3D plane;
	OPoint3D projection0;
	OPoint3D projection1;
	OPoint3D projection2;
	/**
	 * Position of the lowest point in the plane and shape factor of the curve.
	 */
	double vertexX;
	double vertexY;
	double shapeU;

	public final OPoint3D getPoint0()
	{
		return point0;
	}

	public final OPoint3D getPoint1()
	{
		return point1;
	}

	public final OPoint3D getPoint2()
	{
		return point2;
	}

	public final OPoint3D getMinimumPoint()
	{
		OPoint3D vertexPoint = OPoint3D.create();
		// Maps the vertex from plane coordinates back to a 3D point.
		plane.getPlanePointTo(vertexX, vertexY, 0.0, vertexPoint);
		return vertexPoint;
	}
	
	public final SPart getMinimumLine()
	{
		// Horizontal segment at the vertex height, below point0 and point1.
		double minimumHeight = getMinimumPoint().getZ();
		OPoint3D P0 = new OPoint3D(point0.getX(), point0.getY(), minimumHeight, false);
		OPoint3D P1 = new OPoint3D(point1.getX(), point1.getY(), minimumHeight, false);
		SPart part = new SPart(CoordinateModel.CM_3D);
		part.moveTo(P0.getCoordinate());
		part.lineTo(P1.getCoordinate());
		return part;		
	}

	public final SPart getPart()
	{
		// projection1's X is the horizontal distance from point0 to point1 in the plane.
		return Catenary.buildCurvePart(point0, point1, plane, projection1.getX(), shapeU, vertexX, vertexY);
	}
}
