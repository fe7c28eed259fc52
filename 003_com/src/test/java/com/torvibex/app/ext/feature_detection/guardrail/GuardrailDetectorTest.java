/*
 * Runs the guardrail detector end to end on a synthetic cloud: a vertical sheet of points forming
 * the rail, a trajectory line written to an OVF file, and a cross-section area drawn across the
 * sheet. The cloud reaches the detector through its static pointCloudPath field and the trajectory
 * through the detector.trajectory_path parameter, so both are set before detectFeatures.
 * Start.init runs first so the system path is the temporary directory.
 */
package com.torvibex.app.ext.feature_detection.guardrail;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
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
 * The guardrail detector run standalone, as its main runs it, without data sets, on a rail 0.3 m
 * high and 20 m long beside a trajectory, from an area drawn around its cross-section.
 */
class GuardrailDetectorTest {

	@TempDir
	static File directory;

	@Test
	void standaloneDetectionFindsTheGuardrailInThePointCloudGivenToMain() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		// 401 columns 0.05 m apart give x from 150000 to 150020, and 16 rows 0.02 m apart give z
		// from 10.5 to 10.8, all at y 170003: 6416 points, each numbered by its index.
		for (int i = 0; i <= 400; i++) {
			for (int k = 0; k <= 15; k++) {
				points.add(CloudPoint.create(points.size(), 150000 + 0.05 * i, 170003, 10.5 + 0.02 * k, 0x808080, 100));
			}
		}
		GuardrailDetector.pointCloudPath = TestPointClouds.write(directory, "guardrail", points);
		Model trajectory = Guardrail.getModel("trajectory");
		// The trajectory runs along y 170000 at z 10 from x 149990 to 150030, which is 3 m from
		// the sheet and 10 m past each of its ends.
		trajectory.addObject(SpatialInformationObject.create(1, new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[] {
				new Coord3dDouble(149990, 170000, 10), new Coord3dDouble(150030, 170000, 10) }, false))),
				AttributeSet.create(trajectory.getDefinition().getAttributeSet(0), 0, new Object[] {}, true)), true);
		String trajectoryPath = new File(directory, "trajectory.ovf").getPath();
		FileUtils.createOVFFile(trajectory, trajectoryPath, "31370", null);
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("detector.trajectory_path", trajectoryPath);
		// Closed rectangle in the plane x 150005, 0.4 m across y and 0.5 m tall, enclosing the
		// sheet's z range of 10.5 to 10.8 with 0.1 m to spare below and above.
		SpatialArea area = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[] {
				new Coord3dDouble(150005, 170002.8, 10.4), new Coord3dDouble(150005, 170003.2, 10.4),
				new Coord3dDouble(150005, 170003.2, 10.9), new Coord3dDouble(150005, 170002.8, 10.9) }, true)));

		ArrayList<DetectedFeature> guardrails = new GuardrailDetector().detectFeatures(DetectorManager.FEATURETYPE_GUARDRAIL, "semi_automated",
				null, area, "31370", parameters, null, null);

		assertEquals(1, guardrails.size());
	}
}
