/*
 * Fits a plane to four points of a unit square lying on x = 5 and checks the fitted plane and the
 * orthogonal plane by measuring distances to test points.
 */
package com.torvibex.orbit.core.geom;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Planes fitted to points that all share one X value.
 */
class PlaneFinderTest {

	@Test
	void fitsPlaneOfConstantX() {
		List<OPoint3D> points = List.of(new OPoint3D(5, 0, 0, false), new OPoint3D(5, 1, 0, false),
			new OPoint3D(5, 0, 1, false), new OPoint3D(5, 1, 1, false));
		OPlane3D plane = PlaneFinder.getPlane(points);
		// Every point lies on x = 5, so the plane is x = 5 and a point at any y and z is at
		// distance 0.
		assertEquals(0.0, plane.getDistance(new OPoint3D(5, 7, 9, false)), 1e-9);
		OPlane3D orthogonal = PlaneFinder.getOrthogonalPlane(new ArrayList<HasXYZ>(points));
		// The orthogonal plane is expected to be x = 5 too: the point at x = 6 is at distance 1.
		assertEquals(1.0, orthogonal.getDistance(new OPoint3D(6, 7, 9, false)), 1e-9);
	}
}
