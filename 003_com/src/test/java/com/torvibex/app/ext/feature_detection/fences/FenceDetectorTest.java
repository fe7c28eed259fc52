/*
 * Writes a point cloud of flat ground with a vertical fence on it and hands it to the fence
 * detector through its static path and standalone switch. It then asks for features from one seed
 * point on the fence top, and exactly one fence must come back.
 */
package com.torvibex.app.ext.feature_detection.fences;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The fence detector run standalone, as its main runs it, without data sets, on a fence 1.5 m
 * high and 16 m long standing on flat ground, from a point on its top.
 */
class FenceDetectorTest {

	@TempDir
	static File directory;

	@Test
	void standaloneDetectionFindsTheFenceInThePointCloudGivenToMain() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i <= 100; i++) {
			for (int j = 0; j <= 50; j++) {
				// Ground: 101 x 51 points 0.2 m apart at height 10, covering 20 m by 10 m.
				points.add(CloudPoint.create(points.size(), 150000 + 0.2 * i, 170000 + 0.2 * j, 10.0, 0x808080, 100));
			}
		}
		for (int i = 0; i <= 320; i++) {
			for (int k = 1; k <= 30; k++) {
				// Fence: a wall at y 170005 from x 150002 to 150018, with points 0.05 m apart from
				// 10.05 up to 11.5 m.
				points.add(CloudPoint.create(points.size(), 150002 + 0.05 * i, 170005, 10.0 + 0.05 * k, 0x808080, 100));
			}
		}
		FenceDetector.pointCloudPath = TestPointClouds.write(directory, "fence", points);
		// Both fields are static, so they must be set before detectFeatures is called.
		FenceDetector.standalone = true;

		// No data sets are passed. The single seed point (150010, 170005, 11.5) is the middle of
		// the fence top.
		ArrayList<DetectedFeature> fences = new FenceDetector().detectFeatures(DetectorManager.FEATURETYPE_FENCE, "semi_automated",
				null, new Coord3dDouble[] { new Coord3dDouble(150010, 170005, 11.5) }, "31370", new HashMap<String, Object>(), null, null);
		// Restores the default, so later runs in the same JVM do not see standalone mode.
		FenceDetector.standalone = false;

		assertEquals(1, fences.size());
	}
}
