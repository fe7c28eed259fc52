/*
 * Calls SimpleSVM.getHyperplane on two point sets and checks that the returned line is vertical at
 * x = 1.
 */
package com.torvibex.app.ext.feature_detection.separation_line;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * One colour along x = 0, the other along x = 2 and x = 4 (y from 0 to 4): the separating line
 * runs midway between the nearest points, at x = 1.
 */
class SimpleSVMTest {

	@Test
	void centresTheLineBetweenTheSets() {
		List<Coord3dDouble> left = new ArrayList<>();
		List<Coord3dDouble> right = new ArrayList<>();
		// Five points at x = 0 for the first set and ten at x = 2 and x = 4 for the second, with y
		// from 0 to 4.
		for (int y = 0; y <= 4; y++) {
			left.add(new Coord3dDouble(0, y, 0));
			right.add(new Coord3dDouble(2, y, 0));
			right.add(new Coord3dDouble(4, y, 0));
		}
		OLine2D line = SimpleSVM.getHyperplane(left, right, 1);
		// Both end points at x = 1 make the line vertical, and the farther points at x = 4 do not
		// shift it.
		assertEquals(1, line.getPoint0().getX(), 1e-9);
		assertEquals(1, line.getPoint1().getX(), 1e-9);
	}
}
