/*
 * Starts the program in automated mode on a temporary system path, loads the extensions, and
 * checks that all of the module's detectors are listed and can be made. It then writes a stepped
 * point cloud and opens it through an orbit client. The semi-automated box detector runs inside a
 * square drawn at 11 m, and the one box it finds must take the square's footprint and the heights
 * of the points within it. Start-up must come before any detector lookup, and the client stays
 * open while the detector reads the data set.
 */
package com.torvibex.app.ext.feature_detection;

import com.torvibex.app.ext.feature_detection.insight_detectors.PointCloud3DSegmentationDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The detectors registered from the module's extensions.ini, and the box detector found by its
 * feature type and run on a point cloud written here, within an area drawn by the user.
 */
class FeatureDetectionTest {

	/**
	 * Static, so JUnit makes one directory for the class, and the system path, LAS and OPC files
	 * all share it.
	 */
	@TempDir
	static File directory;

	/**
	 * Points 0.2 m apart from (150000, 170000) to (150003, 170002), in layers 0.05 m apart from
	 * 10 m to 12 m, and up to 14 m where x is over 150002.
	 */
	private static String writePointCloud() throws Exception {
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i <= 15; i++) {
			for (int j = 0; j <= 10; j++) {
				// Columns with i over 10 (x from 150002.2) get 81 layers up to 14 m instead of 41
				// up to 12 m, so there are 11·11·41 + 5·11·81 = 9416 points in all.
				for (int k = 0; k <= (i > 10 ? 80 : 40); k++) {
					// The id is the list size before adding, so ids run 0, 1, 2 … without gaps.
					points.add(CloudPoint.create(points.size(), 150000.0 + 0.2 * i, 170000.0 + 0.2 * j, 10.0 + 0.05 * k, 0x808080, 100));
				}
			}
		}
		return TestPointClouds.write(directory, "scan", points);
	}

	@Test
	void detectsTheBoxInTheArea() throws Exception {
		// Must run before ExtensionManager.initialize and every DetectorManager call below.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		// Its 37 detectors, each of which can be made
		assertEquals(37, Arrays.stream(DetectorManager.listDetectors()).filter(name -> name.startsWith("com.torvibex.app.ext.feature_detection.")).count());
		// Holds only if getDetectors makes one detector for every listed name.
		assertEquals(DetectorManager.listDetectors().length, DetectorManager.getDetectors().size());
		assertTrue(Arrays.asList(InsightDetectorManager.listDetectors()).contains(PointCloud3DSegmentationDetector.class.getName()));

		String opc = writePointCloud();
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		dataSets.add(client.openDataSet(opc));
		// The area around the box, clear of the higher points beside it
		SpatialArea area = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[] {
			new Coord3dDouble(150000.5, 170000.5, 11.0), new Coord3dDouble(150001.5, 170000.5, 11.0),
			new Coord3dDouble(150001.5, 170001.5, 11.0), new Coord3dDouble(150000.5, 170001.5, 11.0) }, true)));
		Map<String, Object> parameters = new HashMap<String, Object>();
		// With this option the box is expected to reach from the lowest point in the area to the
		// highest, 10 m to 12 m.
		parameters.put("boxdetector.option", "get_top_bottom");

		// Looked up by feature type and mode, and the same pair is passed again to detectFeatures.
		FeatureDetector detector = DetectorManager.findDetector(DetectorManager.FEATURETYPE_BOX, "semi_automated");
		ArrayList<DetectedFeature> boxes = detector.detectFeatures(DetectorManager.FEATURETYPE_BOX, "semi_automated", dataSets, area, "31370", parameters, null, null);
		// Closed once detection returns, and the assertions read only the returned features.
		client.close();

		assertEquals(1, boxes.size());
		assertEquals("31370", boxes.get(0).getObjectCRS());
		SpatialBounds bounds = boxes.get(0).getObject().getSpatialObjectBounds();
		// The square spans 150000.5 to 150001.5 in x, so the box follows the drawn area and not
		// the point grid of 150000 to 150003.
		assertEquals(150000.5, bounds.getMinX(), 0.001);
		assertEquals(150001.5, bounds.getMaxX(), 0.001);
		assertEquals(170001.5, bounds.getMaxY(), 0.001);
		// Only layers of 10 m to 12 m lie in the area, because the 14 m columns start at x
		// 150002.2, outside it.
		assertEquals(10.0, bounds.getMinZ(), 0.001);
		assertEquals(12.0, bounds.getMaxZ(), 0.001);
	}
}
