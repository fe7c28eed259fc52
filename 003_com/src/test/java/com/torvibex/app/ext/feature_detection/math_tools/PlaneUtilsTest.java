/*
 * Checks PlaneUtils conversions between world and plane coordinates on one plane through the
 * origin. It also checks the plane's normalized and verticalized forms and a size conversion along
 * the first axis.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Plane coordinates on a tilted plane with axes (4,0,3) and (0,2,0), whose unit normal is
 * (-0.6,0,0.8): the point (2.8,1,4.6) is 1 and 0.5 along the axes and 2 m above the plane.
 */
class PlaneUtilsTest {

	private static void assertCoordinate(double x, double y, double z, Coord3dDouble c) {
		assertEquals(x, c.getX(), 1e-9);
		assertEquals(y, c.getY(), 1e-9);
		assertEquals(z, c.getZ(), 1e-9);
	}

	@Test
	void convertsToAndFromPlaneCoordinates() {
		// Built from an origin and two points, whose offsets from it act as axes of length 5 and
		// 2.
		OPlane3D plane = new OPlane3D(new OPoint3D(0, 0, 0, false), new OPoint3D(4, 0, 3, false), new OPoint3D(0, 2, 0, false));
		Coord3dDouble point = new Coord3dDouble(2.8, 1, 4.6);
		// Worked: 1·(4,0,3) + 0.5·(0,2,0) + 2·(-0.6,0,0.8) = (2.8,1,4.6).
		assertCoordinate(1, 0.5, 2, PlaneUtils.convertToPlaneCoordinate(plane, point));
		assertCoordinate(2.8, 1, 4.6, PlaneUtils.convertFromPlaneCoordinate(plane, new Coord3dDouble(1, 0.5, 2)));
		// In meters on the normalized plane
		assertCoordinate(5, 1, 2, PlaneUtils.convertToPlaneCoordinate(PlaneUtils.normalizePlane(plane), point));
		// 12.5 divided by the first axis length of 5 gives 2.5.
		assertEquals(2.5, PlaneUtils.convertToPlaneXSize(plane, 12.5), 1e-9);

		// The vertical plane keeps the horizontal part of the normal, (-1,0,0), and stays as it is
		// when verticalized again
		OPlane3D vertical = PlaneUtils.verticalizePlane(plane);
		// The z coordinate is the distance along the normal (-1,0,0), so -2.8 for x = 2.8.
		assertEquals(-2.8, PlaneUtils.convertToPlaneCoordinate(vertical, point).getZ(), 1e-9);
		assertEquals(-2.8, PlaneUtils.convertToPlaneCoordinate(PlaneUtils.verticalizePlane(vertical), point).getZ(), 1e-9);
	}
}
