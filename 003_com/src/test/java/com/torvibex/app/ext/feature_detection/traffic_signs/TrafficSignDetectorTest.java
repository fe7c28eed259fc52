/*
 * Writes a sign plate and its pole as a point cloud, opens it, and runs the semi-automated traffic
 * sign detector at a coordinate on the plate. The run asks for the selection and the point clouds.
 * After the client is closed, the project's main file and point cloud files are read from the
 * target folder. One sign must come back with the plate's intensity range, and the merged cloud
 * must hold exactly the points of that sign's own cloud.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.multiset.publics.MultisetReadAdvanced;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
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
 * A reflective sign plate of 0.6 x 0.6 m on a pole, detected semi-automated at a test coordinate
 * with selection and point cloud output, written to the detected results of the target directory.
 */
class TrafficSignDetectorTest {

	@TempDir
	static File directory;

	@Test
	void writesTheSignAtTheTestCoordinateOnce() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		// The plate has 13·13 = 169 points at 0.05 m, and intensity rises by 100 per step in x
		// only, so each column of the plate has one value.
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		// The plate in the plane y = 170000 from 12 to 12.6 m, intensities 45000 to 46200
		for (int i = 0; i <= 12; i++)
			for (int k = 0; k <= 12; k++)
				points.add(CloudPoint.create(points.size(), 150000 + 0.05 * i, 170000.0, 12.0 + 0.05 * k, 0x808080, 45000 + 100 * i));
		// The pole behind it, from the ground up to the plate
		for (int k = 0; k < 40; k++)
			points.add(CloudPoint.create(points.size(), 150000.3, 170000.05, 10.0 + 0.05 * k, 0x808080, 100));
		// The 40 pole points sit 0.05 m behind the plate at its middle x, from 10 m to 11.95 m,
		// all at intensity 100.
		String opc = TestPointClouds.write(directory, "sign", points);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		dataSets.add(client.openDataSet(opc));
		File target = new File(directory, "signs");
		Map<String, Object> parameters = new TreeMap<String, Object>();
		parameters.put(ParamsDefinition.TARGET_DIRPATH, target.getPath());
		// The middle of the plate: x 150000.3 is halfway across its 0.6 m, and z 12.3 is halfway
		// between 12 and 12.6.
		parameters.put(ParamsDefinition.TEST_COORDINATES, new Coord3dDouble(150000.3, 170000, 12.3));
		parameters.put(ParamsDefinition.TEST_COORDINATES_CRS, "31370");
		parameters.put(ParamsDefinition.GET_SELECTION, true);
		parameters.put(ParamsDefinition.GET_POINTCLOUD, true);
		// A fresh TreeMap is passed as the results argument, where most other tests pass null.
		DetectorManager.findDetector(DetectorManager.FEATURETYPE_TRAFFIC_SIGN, "semi_automated")
			.detectObjects(DetectorManager.FEATURETYPE_TRAFFIC_SIGN, "semi_automated", dataSets, parameters, new TreeMap<String, Object>(), null);
		client.close();

		// The sign with the lowest and highest intensity of its plate
		Model model = MemoryDataSet.loadFile(MultisetReadAdvanced.getProjectMainFile(DetectorManager.FEATURETYPE_TRAFFIC_SIGN, target, false).getPath()).getModels()[0];
		assertEquals(1, model.listObjects().size());
		SpatialInformationObject sign = model.listObjects().get(0);
		// The plate runs from 45000 at i = 0 to 46200 at i = 12, and the pole's intensity of 100
		// must not enter the sign.
		assertEquals(45000, sign.getAttribute(model.getDefinition(), "Attributes", FeatureAttributes.INTENSITY_THRESHOLD));
		assertEquals(46200, sign.getAttribute(model.getDefinition(), "Attributes", FeatureAttributes.INTENSITY_MAXIMUM));
		// The merged point cloud holds the points of the sign's own point cloud once
		long signPoints = OPCFile.createReader(MultisetReadAdvanced.getProjectPointCloudFile(target, false, "1").getPath()).getPointCount();
		// "1" names the sign's own cloud, and false matches the argument used for the main file.
		assertEquals(signPoints, OPCFile.createReader(MultisetReadAdvanced.getProjectMainPointCloudFile(target, false).getPath()).getPointCount());
	}
}
