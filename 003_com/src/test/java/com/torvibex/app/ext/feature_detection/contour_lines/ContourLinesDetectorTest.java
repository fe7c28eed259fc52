/*
 * Starts the program and writes a sloping point cloud through TestPointClouds. It opens the cloud
 * and runs the automated contour lines detector with a 5 m step and no filtering, which writes
 * into a target folder. The folder's main file is then opened through the same client, and the
 * height of every line is collected. The client is closed only after the heights are read.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.multiset.publics.MultisetReadSimplified;
import com.torvibex.orbit.core.model.Model;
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
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The contour lines detector on a point cloud sloping from -12.3 m to -0.3 m over 10 m eastwards:
 * contour lines every 5 m lie at -10 m and -5 m.
 */
class ContourLinesDetectorTest {

	@TempDir
	static File directory;

	@Test
	void drawsTheLowestContourBelowZero() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i <= 40; i++) {
			for (int j = 0; j <= 40; j++) {
				// z rises 0.3 m for every 0.25 m step in x, from -12.3 at i = 0 to -0.3 at i = 40,
				// and y has no effect on height; there are 41·41 = 1681 points.
				points.add(CloudPoint.create(points.size(), 150000 + 0.25 * i, 170000 + 0.25 * j, -12.3 + 0.3 * i, 0x808080, 100));
			}
		}
		String opc = TestPointClouds.write(directory, "slope", points);

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		dataSets.add(client.openDataSet(opc));
		File target = new File(directory, "contours");
		Map<String, Object> parameters = new TreeMap<String, Object>();
		parameters.put(Params.TARGET_DIR_PATH, target.getPath());
		// Step and filter flag are given as strings, not as numbers.
		parameters.put(Params.CONTOUR_STEP_SIZE, "5");
		parameters.put(Params.FILTER_POINT_CLOUD, "false");
		FeatureDetector detector = DetectorManager.findDetector(DetectorManager.FEATURETYPE_CONTOUR_LINE, "automated");
		detector.detectObjects(DetectorManager.FEATURETYPE_CONTOUR_LINE, "automated", dataSets, parameters, null, null);

		// The main file is found from the feature type and the target folder, and only its first
		// model is read.
		Model lines = client.openDataSet(MultisetReadSimplified.getProjectMainFile(DetectorManager.FEATURETYPE_CONTOUR_LINE, target).getPath()).getModels()[0];
		// A TreeSet drops repeated heights and keeps them sorted, so several lines at one height
		// count once.
		TreeSet<Double> heights = new TreeSet<Double>();
		for (int i = 0; i < lines.getObjectCount(); i++) {
			// The first value of the first attribute set, read as a number, is taken as the line's
			// height.
			heights.add(((Number) lines.getObject(i).getAttributeSetAt(0).getRawObject(0)).doubleValue());
		}
		client.close();
		// The only multiples of 5 between -12.3 and -0.3 are -10 and -5, since 0 and -15 lie
		// outside the slope.
		assertEquals("[-10.0, -5.0]", heights.toString());
	}
}
