/*
 * Checks that a closed arc adds the bounds of its whole circle to SpatialBounds, not just the
 * bounds of its end points.
 */
package com.torvibex.orbit.core.spath.segment;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Bounds of a closed arc, whose start and end points coincide.
 */
class ArcSegmentTest {

	@Test
	void closedArcBoundsHoldWholeCircle() {
		SPart part = new SPart(CoordinateModel.CM_2D);
		part.moveTo(new Coord2dDouble(0, 0));
		// Goes through (4, 0) and back to (0, 0), so the two points are the ends of a diameter of
		// length 4: centre (2, 0), radius 2.
		part.arcTo(new Coord2dDouble(4, 0), new Coord2dDouble(0, 0));
		SpatialBounds bounds = new SpatialBounds();
		part.addBounds(bounds);
		// The points alone would give y 0..0; the expected y range of −2..2 comes from the circle.
		assertEquals(0.0, bounds.getMinX(), 1e-9);
		assertEquals(4.0, bounds.getMaxX(), 1e-9);
		assertEquals(-2.0, bounds.getMinY(), 1e-9);
		assertEquals(2.0, bounds.getMaxY(), 1e-9);
	}
}
