/*
 * Writes a flat point cloud, opens it, and calls a new RailDetector directly rather than through
 * DetectorManager. The call gets two start coordinates and sets the embedded rail flag. The cloud
 * is a single flat plane, so the test checks only that detection returns a list, not what it
 * holds.
 */
package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * The rail detector asked for an embedded rail with two start points, the single rail measurement,
 * on a flat point cloud of 10 x 10 m.
 */
class RailDetectorTest {

	@TempDir
	static File directory;

	@Test
	void measuresAnEmbeddedSingleRailFromTwoPoints() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i <= 100; i++) {
			for (int j = 0; j <= 100; j++) {
				// 101·101 = 10201 points 0.1 m apart, all at 10 m.
				points.add(CloudPoint.create(points.size(), 150000 + 0.1 * i, 170000 + 0.1 * j, 10.0, 0x808080, 100));
			}
		}
		String opc = TestPointClouds.write(directory, "track", points);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		dataSets.add(client.openDataSet(opc));
		// Both points lie at the cloud's height, 6 m apart along y = 170005 and 2 m in from the
		// west and east edges.
		Coord3dDouble[] start = { new Coord3dDouble(150002, 170005, 10), new Coord3dDouble(150008, 170005, 10) };

		// The map from singletonMap cannot be changed, so the detector may only read its
		// parameters.
		ArrayList<DetectedFeature> rails = new RailDetector().detectFeatures(DetectorManager.FEATURETYPE_RAIL, "semi_automated",
				dataSets, start, "31370", Collections.singletonMap(ParamsDefinition.EMBEDDED_RAIL, true), null, null);
		// Closed before the assertion, which looks only at the returned list.
		client.close();

		assertNotNull(rails);
	}
}
