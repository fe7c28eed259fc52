/*
 * Builds a Grid from a seed point, a plane and a 0.3 m cell size, then checks the centres of two
 * cells.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The cells of the surface detector on a horizontal plane whose first axis points to -x.
 */
class GridTest {

	@Test
	void horizontalPlaneGetsItsCells() {
		// Axes from the origin (0,0,5) are (-1,0,0) and (0,1,0), both at height 5.
		OPlane3D plane = new OPlane3D(new OPoint3D(0, 0, 5, false), new OPoint3D(-1, 0, 5, false), new OPoint3D(0, 1, 5, false));
		Grid grid = new Grid(new Coord3dDouble(0, 0, 5), plane, 0.3);
		// The seed cell and the one to its upper right, on the plane
		assertEquals(5.0, grid.get(0, 0).getCenter().getZ(), 1e-9);
		// Although the first axis points to -x, the centre of cell (1,1) is expected at x = +0.3,
		// one cell size away.
		assertEquals(0.3, grid.get(1, 1).getCenter().getX(), 1e-9);
	}
}
