package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The cell histogram of the pole detector on points that span less than one bin.
 */
class HistoTest {

	@Test
	void oneBinHistogramGivesItsBinTheHighestFrequency() {
		List<Coord3dDouble> points = Arrays.asList(new Coord3dDouble(10.0, 20.0, 1.0), new Coord3dDouble(10.1, 20.1, 1.2), new Coord3dDouble(10.05, 20.05, 1.4));
		double[][] normalized = new Histo(points, 0.5).getNormalized();
		assertEquals(1, normalized.length);
		assertEquals(1.0, normalized[0][0], 0.0);
	}
}
