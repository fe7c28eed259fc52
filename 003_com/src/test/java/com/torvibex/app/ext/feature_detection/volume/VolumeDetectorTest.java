/*
 * Writes a sloping point cloud, opens it, and runs the automated volume detector against a fixed
 * reference height. Its results folder is given under a literal key. The detector reports the
 * volumes into the results map passed in, which is read after the client is closed.
 */
package com.torvibex.app.ext.feature_detection.volume;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The volume detector on a point cloud sloping from 0 to 10 m over 20 x 20 m, against a ground at
 * 5 m: the DEM of the cloud, made section by section in its own folder, holds 500 m³ above the
 * ground and 500 m³ below.
 */
class VolumeDetectorTest {

	@TempDir
	static File directory;

	@Test
	void computesCutAndFillOfAPointCloud() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i <= 80; i++) {
			for (int j = 0; j <= 80; j++) {
				// z = 0.125·i rises from 0 at x 150000 to 10 at x 150020, and y has no effect;
				// there are 81·81 = 6561 points.
				points.add(CloudPoint.create(points.size(), 150000 + 0.25 * i, 170000 + 0.25 * j, 0.125 * i, 0x808080, 100));
			}
		}
		String opc = TestPointClouds.write(directory, "slope", points);

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		dataSets.add(client.openDataSet(opc));
		Map<String, Object> parameters = new TreeMap<String, Object>();
		parameters.put("detectedFeatures.results_target_dirpath", new File(directory, "analyze").getPath());
		// Worked example: east of x 150010 the cloud covers 200 m² at a mean 2.5 m above 5 m,
		// which is 500 m³, and the west half lies the same amount below.
		parameters.put(Params.REFERENCE_FIXED_HEIGHT, 5.0);
		// The detector fills this map with MDouble values under the response keys.
		Map<String, Object> results = new TreeMap<String, Object>();
		FeatureDetector detector = DetectorManager.findDetector(DetectorManager.FEATURETYPE_VOLUME, "automated");
		detector.detectObjects(DetectorManager.FEATURETYPE_VOLUME, "automated", dataSets, parameters, results, null);
		client.close();

		// A tolerance of 25 m³ is 5 % of each volume.
		assertEquals(500, ((MDouble) results.get(Params.RESPONSE_POSITIVE_VOLUME)).doubleValue(), 25);
		// The volume below the reference comes back negative.
		assertEquals(-500, ((MDouble) results.get(Params.RESPONSE_NEGATIVE_VOLUME)).doubleValue(), 25);
	}
}
