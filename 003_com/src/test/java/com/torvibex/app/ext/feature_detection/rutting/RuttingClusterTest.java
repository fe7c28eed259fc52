/*
 * Builds a one-cell rutting cluster and checks that a point inside the cell's bounds, 0.1 below
 * the surface and away from the cell centre, counts as a cluster point.
 */
package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A cluster of one grid cell from (0, 0) to (1, 1), with its surface at height 0.
 */
class RuttingClusterTest {

	@Test
	void takesAPointAwayFromTheCellCentre() {
		List<GridMap.GridCell> cells = new ArrayList<GridMap.GridCell>();
		// GridCell is an inner class, so it needs an enclosing GridMap, here built from two nulls.
		cells.add(new GridMap(null, null).new GridCell(SpatialBounds.fromXY(0, 0, 1, 1)));
		RuttingCluster cluster = new RuttingCluster(cells);

		assertTrue(cluster.isClusterPoint(new Coord3dDouble(0.2, 0.3, -0.1)));
	}
}
