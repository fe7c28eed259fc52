/*
 * Writes a flat 5 x 5 m point cloud at z 10, opens it through an Orbit client, and runs the pole
 * detector's automated object detection with empty parameter maps, so no target directory is
 * given. The test expects detectObjects to report failure rather than throw.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The pole detector's object detection on flat ground of 5 x 5 m, given no target directory.
 */
class PoleDetectorTest {

	@TempDir
	static File directory;

	@Test
	void objectDetectionWithoutTargetDirectoryFails() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		// 51 x 51 points 0.1 m apart give 2601 points from 150000 to 150005 in x and 170000 to
		// 170005 in y.
		for (int i = 0; i <= 50; i++) {
			for (int j = 0; j <= 50; j++) {
				points.add(CloudPoint.create(points.size(), 150000 + 0.1 * i, 170000 + 0.1 * j, 10.0, 0x808080, 100));
			}
		}
		String opc = TestPointClouds.write(directory, "ground", points);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		dataSets.add(client.openDataSet(opc));

		boolean detected = new PoleDetector().detectObjects(PoleDetector.TYPE, PoleDetector.METHOD_AUTOMATED, dataSets,
				new TreeMap<String, Object>(), new TreeMap<String, Object>(), null);
		client.close();

		assertFalse(detected);
	}
}
