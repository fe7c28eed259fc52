/*
 * Writes a flat point cloud and runs the automated voxel detector with no data sets, handing it
 * the cloud as a PointCloudPointer and a target path. Only after detection is a client opened to
 * read the project's main file, and then the count attribute of the first object is checked.
 * Start-up and extension loading come first, and the detector runs without any client opened by
 * the test.
 */
package com.torvibex.app.ext.feature_detection.voxels_from_pointcloud;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.multiset.publics.MultisetReadSimplified;
import com.torvibex.orbit.core.model.Model;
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
 * The voxel detector on a flat point cloud of 3 x 3 points 0.4 m apart: with the default voxel
 * size of 0.3 m each point stands alone in its column, at one height, and makes one voxel.
 */
class VoxelDetectorTest {

	@TempDir
	static File directory;

	@Test
	void makesAVoxelOfEachColumnOfAFlatPointCloud() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// x and y take 0, 0.4 and 0.8 m from the origin, all at 10 m, giving nine points.
				points.add(CloudPoint.create(points.size(), 150000 + 0.4 * i, 170000 + 0.4 * j, 10.0, 0x808080, 100));
			}
		}
		String opc = TestPointClouds.write(directory, "flat", points);

		File target = new File(directory, "voxels");
		Map<String, Object> parameters = new TreeMap<String, Object>();
		// A folder path goes under this key, and the same path is the target when the main file is
		// looked up.
		parameters.put("detector.results_target_filename", target.getPath());
		parameters.put("detector.point_cloud_pointers", new PointCloudPointer[] { new PointCloudPointer(opc) });
		FeatureDetector detector = DetectorManager.findDetector(VoxelDetector.FEATURE_TYPE, "automated");
		// The data sets argument is null, so the cloud reaches the detector only through the
		// pointer parameter.
		detector.detectObjects(VoxelDetector.FEATURE_TYPE, "automated", null, parameters, null, null);

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		Model voxels = client.openDataSet(MultisetReadSimplified.getProjectMainFile(VoxelDetector.FEATURE_TYPE, target).getPath()).getModels()[0];
		// The column of the count attribute, found by its name in the set called Attributes.
		int count = voxels.getDefinition().findAttributeSet("Attributes").indexOf(FeatureAttributes.COUNT_ATTRIBUTE.getName());
		Object voxelCount = voxels.getObject(0).getAttributeSetAt(0).getRawObject(count);
		client.close();
		// The points are 0.4 m apart and the voxels 0.3 m, so no two share a voxel, giving 3·3 =
		// 9.
		assertEquals(9, ((Number) voxelCount).intValue());
	}
}
