/*
 * Builds a closed box of points around the panorama's position and runs the depth image creator on
 * it through a data set opened by a client from OrbitClientFactory. It then checks the size and
 * values of the resulting depth image. The photo image parameter carries the camera and its
 * projection. The detector keeps its result in its depthImage field, which the test reads after
 * the client is closed.
 */
package com.torvibex.app.ext.feature_detection.depth_image;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The depth image of a 4 x 2 panorama taken in the middle of a closed box of points, 4 m wide
 * and 0.05 m apart: every pixel sees a side of the box, 2 to 3.5 m away.
 */
class DepthImageCreatorTest {

	@TempDir
	static File directory;

	@Test
	void everyPixelGetsTheDistanceToTheBox() throws Exception {
		// Starts the platform unattended, with the temporary directory as its system path, before
		// any data set is opened.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i <= 80; i++) {
			for (int j = 0; j <= 80; j++) {
				// side takes only -2 and 2, so each grid step (i, j) adds a point to both opposite
				// faces along x, y and z: 81 x 81 x 2 x 3 = 39366 points, each face 4 m square at
				// 0.05 m spacing.
				for (int side = -2; side <= 2; side += 4) {
					double a = -2 + 0.05 * i, b = -2 + 0.05 * j;
					// Ids follow the list size, so every point gets a distinct, increasing id.
					points.add(CloudPoint.create(points.size(), 150000 + side, 170000 + a, 10 + b, 0x808080, 100));
					points.add(CloudPoint.create(points.size(), 150000 + a, 170000 + side, 10 + b, 0x808080, 100));
					points.add(CloudPoint.create(points.size(), 150000 + a, 170000 + b, 10 + side, 0x808080, 100));
				}
			}
		}
		String opc = TestPointClouds.write(directory, "box", points);
		// A spheric panorama 4 pixels wide and 2 high, matching the 4 * 2 pixel buffer given
		// below.
		PanoramaCamera camera = new PanoramaCamera("panorama", PanoramaCamera.TYPE_SPHERIC, 4, 2, 0.5, 0.5);
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The projection is placed at the box center, so each pixel's ray meets a face between 2 m
		// (face center) and about 3.46 m (corner, 2 x sqrt 3) away.
		parameters.put(Params.PHOTO_IMAGE, new PhotoImageBuffer(new int[][] { new int[4 * 2] },
			new PhotoProjection(camera, "31370", new OPoint3D(150000.0, 170000.0, 10.0, false), 0.0, 0.0, 0.0)));

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		dataSets.add(client.openDataSet(opc));
		DepthImageCreator detector = new DepthImageCreator();
		detector.detectObjects("depth_image", "automated", dataSets, parameters, null, null);
		client.close();

		// There is one row per pixel row of the panorama. The 1.9 to 3.6 bounds leave a small
		// margin around the 2 to 3.46 m that the box allows.
		assertEquals(2, detector.depthImage.length);
		for (double[] row : detector.depthImage) {
			for (double depth : row) {
				assertTrue(depth >= 1.9 && depth <= 3.6, "depth " + depth);
			}
		}
	}
}
