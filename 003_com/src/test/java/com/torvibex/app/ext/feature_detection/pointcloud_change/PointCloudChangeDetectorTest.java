/*
 * Writes two point clouds with TestPointClouds, opens the first as a data set, and passes the path
 * of the second as a parameter. It then runs the automated point cloud change detector into a
 * target folder. After the client is closed, the result file under the detected folder is loaded
 * from disk and must hold four objects.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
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
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Two scans of 20 x 10 m in layers at 0 and 3 m, so two sections of the default 10 m whose voxel
 * grids start on scanned points: the second scan also holds a block at 1 to 2 m, found as added
 * change.
 */
class PointCloudChangeDetectorTest {

	@TempDir
	static File directory;

	private static String writePointCloud(String name, boolean block) throws Exception {
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		// The base grid covers x 0 to 20 m and y 0 to 10 m at 0.5 m, in two layers at 0 and 3 m:
		// 41·21·2 = 1722 points.
		for (int i = 0; i <= 40; i++)
			for (int j = 0; j <= 20; j++)
				for (int k = 0; k <= 1; k++)
					points.add(CloudPoint.create(points.size(), 150000 + 0.5 * i, 170000 + 0.5 * j, 3.0 * k, 0x808080, 100));
		// With block false the condition fails at once, so only the second cloud gets the block.
		// The block is 20·20·10 = 4000 points at 0.1 m, from x 15.05 to 16.95, y 5.05 to 6.95 and
		// z 1.05 to 1.95, inside the second 10 m section. The 0.05 offsets keep every point off
		// the 1 m boundaries, so it fills exactly 2·2·1 voxels.
		for (int i = 0; block && i < 20; i++)
			for (int j = 0; j < 20; j++)
				for (int k = 0; k < 10; k++)
					points.add(CloudPoint.create(points.size(), 150015.05 + 0.1 * i, 170005.05 + 0.1 * j, 1.05 + 0.1 * k, 0x808080, 100));
		return TestPointClouds.write(directory, name, points);
	}

	@Test
	void findsTheBlockAddedInTheSecondSection() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		String before = writePointCloud("before", false);
		String after = writePointCloud("after", true);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		// Only the first cloud is a data set, and the second reaches the detector by path through
		// POINT_CLOUD_2_PATH.
		dataSets.add(client.openDataSet(before));
		Map<String, Object> parameters = new TreeMap<String, Object>();
		File target = new File(directory, "change");
		parameters.put(ParamsDefinition.TARGET_DIR_PATH, target.getPath());
		parameters.put(ParamsDefinition.POINT_CLOUD_2_PATH, after);
		DetectorManager.findDetector(DetectorManager.FEATURETYPE_POINT_CLOUD_CHANGE, "automated")
			.detectObjects(DetectorManager.FEATURETYPE_POINT_CLOUD_CHANGE, "automated", dataSets, parameters, null, null);
		client.close();

		// The four voxels of 1 m that the block fills, written as one point each
		MemoryDataSet results = MemoryDataSet.loadFile(new File(target, "detected/results_point_cloud_change.ovf").getPath());
		// The result path lies at a fixed place below the target folder, and the expected count
		// equals the four voxels the block fills.
		assertEquals(4, results.getModels()[0].listObjects().size());
	}
}
