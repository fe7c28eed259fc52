/*
 * Builds a closed box of points around a panorama position, writes two 8 x 4 segmentation images
 * that each mark half of the panorama as class 1, and runs the detector over the box through an
 * Orbit client. The detector gets the images, their projection, one config per segmentation and a
 * target directory through the parameter map. The test then counts the class 1 selection files
 * written under that directory: one per segmentation is expected, even though both mark the same
 * class.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.detection.detector.model.ImageSegmentation;
import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Point cloud selections from the segmentations of an 8 x 4 panorama taken in the middle of a
 * closed box of points, 4 m wide and 0.1 m apart.
 */
class PointCloudFromSegmentation2DDetectorTest {

	@TempDir
	static File directory;

	@Test
	void theSameClassFromTwoSegmentationsGivesTwoClassSelections() throws Exception {
		// Start.init sets the system path to the temporary directory and must come before the
		// extension manager is initialized.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i <= 40; i++) {
			for (int j = 0; j <= 40; j++) {
				// side takes only the values -2 and 2, so each pass of the inner loops adds one
				// point to each of the six faces x, y and z at plus or minus 2 m from the centre.
				for (int side = -2; side <= 2; side += 4) {
					double a = -2 + 0.1 * i, b = -2 + 0.1 * j;
					// Each face is a 41 x 41 grid spanning -2 to 2 m, so the six faces give 6 x
					// 1681 = 10086 points, with edge points repeated on the faces that meet there.
					points.add(CloudPoint.create(points.size(), 150000 + side, 170000 + a, 10 + b, 0x808080, 100));
					points.add(CloudPoint.create(points.size(), 150000 + a, 170000 + side, 10 + b, 0x808080, 100));
					points.add(CloudPoint.create(points.size(), 150000 + a, 170000 + b, 10 + side, 0x808080, 100));
				}
			}
		}
		String opc = TestPointClouds.write(directory, "box", points);
		// Segmentation 0 finds class 1 in the left half of the panorama and segmentation 1 in the
		// right half
		String[] files = new String[2];
		for (int s = 0; s < 2; s++) {
			BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_BYTE_GRAY);
			// Segmentation 0 fills columns 0 to 3 and segmentation 1 columns 4 to 7, every row,
			// with the sample value 1, which is the class the file names are later matched on.
			for (int x = 4 * s; x < 4 * s + 4; x++) {
				for (int y = 0; y < 4; y++) {
					image.getRaster().setSample(x, y, 0, 1);
				}
			}
			// The index in files is the segmentation index; the PNGs are written before the
			// detector reads them.
			files[s] = new File(directory, "photo_seg_" + s + ".png").getPath();
			ImageIO.write(image, "png", new File(files[s]));
		}
		PanoramaCamera camera = new PanoramaCamera("panorama", PanoramaCamera.TYPE_SPHERIC, 8, 4, 0.5, 0.5);
		ArrayList<SegmentationConfigObject> configs = new ArrayList<SegmentationConfigObject>();
		// One config for each segmentation, with ids 0 and 1.
		configs.add(new SegmentationConfigObject(0, "roads"));
		configs.add(new SegmentationConfigObject(1, "signs"));
		File target = new File(directory, "target");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(Params.TARGET_DIR_PATH, target.getPath());
		parameters.put(Params.IMAGE_SEGMENTATIONS, new ImageSegmentation[] {
			new ImageSegmentation(new PhotoProjection(camera, "31370", new OPoint3D(150000.0, 170000.0, 10.0, false), 0.0, 0.0, 0.0), files) });
		parameters.put(Params.IMAGE_SEGMENTATIONS_CONFIG, configs);
		parameters.put(Params.PIXEL_SIZE, "0.1");
		parameters.put(Params.GET_CLUSTERS, "false");

		// The data set is opened through the client, so the client stays open until detectObjects
		// returns.
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		dataSets.add(client.openDataSet(opc));
		new PointCloudFromSegmentation2DDetector().detectObjects(PointCloudFromSegmentation2DDetector.FEATURE_TYPE, "automated", dataSets, parameters, null, null);
		client.close();

		try (Stream<Path> paths = Files.walk(target.toPath())) {
			// Files.walk descends into subdirectories, and try-with-resources closes the stream;
			// the regex counts files with class_1 in their name and the .ops extension.
			assertEquals(2, paths.filter(p -> p.getFileName().toString().matches(".*class_1.*\\.ops")).count());
		}
	}
}
