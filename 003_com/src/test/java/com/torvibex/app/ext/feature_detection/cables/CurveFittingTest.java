package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The polynomial fit of the cable detector, on the points of a sagging cable.
 */
class CurveFittingTest {

	/** Height of a cable 40 m long along y, sagging 1.6 m at its middle. */
	private static double sag(double y) {
		return 8 + 0.004 * (y - 20) * (y - 20);
	}

	@Test
	void adaptiveFitFollowsTheSagOfACableAcrossAGapInItsPoints() {
		// A point every 0.5 m, with 2 cm of scatter, and none over the middle 20 m
		Random random = new Random(1);
		List<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i <= 80; i++) {
			if (i <= 20 || i >= 60) {
				points.add(CloudPoint.create(i, 5.0, 0.5 * i, sag(0.5 * i) + 0.02 * random.nextGaussian(), 0, 0));
			}
		}

		List<CloudPoint> curve = CurveFitting.adaptativePolynimialFit(points, 0.1, new CableDetector());

		assertFalse(curve.isEmpty());
		for (CloudPoint p : curve) {
			assertEquals(sag(p.getY()), p.getZ(), 0.05);
		}
	}
}
