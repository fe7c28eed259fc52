/*
 * Builds an area of two separate 10 by 10 squares and checks that both Areas.pointInside and
 * AreaContains.contains find a point in the second square.
 */
package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPath;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Points inside an area of two parts, each drawn back to its start before it is closed.
 */
class AreasTest {

	@Test
	void findsPointsInTheSecondPart() {
		SPath path = new SPath(CoordinateModel.CM_2D);
		// Runs for x = 0 and x = 20: squares over x 0..10 and 20..30.
		for (int x = 0; x <= 20; x += 20) {
			path.moveTo(new Coord2dDouble(x, 0));
			path.lineTo(new Coord2dDouble(x + 10, 0));
			path.lineTo(new Coord2dDouble(x + 10, 10));
			path.lineTo(new Coord2dDouble(x, 10));
			// The start point is repeated before close, the case under test.
			path.lineTo(new Coord2dDouble(x, 0));
			path.close();
		}
		// (25, 5) is the centre of the second square, so a test that only looked at the first part
		// would say false.
		assertTrue(Areas.pointInside(new OPoint2D(25, 5, false), path, true));
		assertTrue(AreaContains.contains(path, 25, 5));
	}
}
