package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.opc.LAS2OPC;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.CloudPointListProvider;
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
				points.add(CloudPoint.create(points.size(), 150000 + 0.1 * i, 170000 + 0.1 * j, 10.0, 0x808080, 100));
			}
		}
		String las = new File(directory, "track.las").getPath();
		String opc = new File(directory, "track.opc").getPath();
		LASWriter.writeFile(las, "31370", new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY }, points), null, null);
		LAS2OPC.las2opc(las, opc, "31370", null, 4.0, false);
		DataSetCRS.setResourceCRS(opc, "31370");
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		dataSets.add(client.openDataSet(opc));
		Coord3dDouble[] start = { new Coord3dDouble(150002, 170005, 10), new Coord3dDouble(150008, 170005, 10) };

		ArrayList<DetectedFeature> rails = new RailDetector().detectFeatures(DetectorManager.FEATURETYPE_RAIL, "semi_automated",
				dataSets, start, "31370", Collections.singletonMap(ParamsDefinition.EMBEDDED_RAIL, true), null, null);
		client.close();

		assertNotNull(rails);
	}
}
