/*
 * Checks that a triangle whose three vertices lie on corners of a square is found to intersect it,
 * whatever its winding.
 */
package com.torvibex.orbit.core.rendergl.object;

import org.junit.jupiter.api.Test;

import java.awt.geom.Point2D;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Triangles whose vertices all lie on the rectangle boundary.
 */
class TriangleRectangleIntersectionTest {

	@Test
	void halfOfRectangleIntersectsInEitherWinding() {
		Point2D.Double r0 = new Point2D.Double(0, 0);
		Point2D.Double r1 = new Point2D.Double(10, 10);
		Point2D.Double a = new Point2D.Double(0, 0);
		Point2D.Double b = new Point2D.Double(10, 0);
		Point2D.Double c = new Point2D.Double(10, 10);
		// The triangle (0,0), (10,0), (10,10) is the lower right half of the square.
		assertTrue(TriangleRectangleIntersection.triangleIntersectsRectangle(a, b, c, r0, r1));
		// Swapping b and c reverses the winding; the answer must not change.
		assertTrue(TriangleRectangleIntersection.triangleIntersectsRectangle(a, c, b, r0, r1));
	}
}
