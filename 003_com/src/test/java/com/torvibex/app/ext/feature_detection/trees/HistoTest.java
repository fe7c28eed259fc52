/*
 * Builds the tree detector's trunk histogram from three points within one 0.5 cell and checks that
 * it yields exactly one peak.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The trunk histogram of the tree detector on points that span less than one cell.
 */
class HistoTest {

	@Test
	void oneCellHistogramGivesItsPeak() {
		List<Coord3dDouble> points = Arrays.asList(new Coord3dDouble(10.0, 20.0, 1.0), new Coord3dDouble(10.1, 20.1, 1.2), new Coord3dDouble(10.2, 20.0, 1.4));
		// The points span only 0.2 in x and 0.1 in y, all inside one 0.5 cell; the test expects
		// the peak at (0, 0), not at the points' world position.
		List<Coord2dDouble> peaks = new Histo(points, 0.5, 2).getPeaks();
		assertEquals(1, peaks.size());
		assertEquals(0.0, peaks.get(0).getX(), 0.0);
		assertEquals(0.0, peaks.get(0).getY(), 0.0);
	}
}
