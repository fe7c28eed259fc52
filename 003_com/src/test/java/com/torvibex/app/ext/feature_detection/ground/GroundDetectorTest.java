/*
 * Holds two tests of the ground detector on small synthetic clouds. The first writes a classified
 * cloud, clears its ground into a selection file with one class excluded, and reads back the
 * points inside that selection to count them per class. The second computes the ground plane of a
 * stepped slope with one low point and compares the minimum height raster with the ground raster
 * cell by cell.
 */
package com.torvibex.app.ext.feature_detection.ground;

import com.torvibex.app.ext.feature_detection.TestPointClouds;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.CloudPointListProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.raster.DoubleRaster;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Clearing the ground of a point cloud whose points carry a classification.
 */
class GroundDetectorTest {

	@TempDir
	static File directory;

	@Test
	void clearingGroundLeavesOutThePointsOfExcludedClasses() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// Ground of class 2 at 10 m, and above it at 12 m, class 1 where x is below 150010 and
		// class 7 (noise) from there on
		PointAttribute[] classification = { StandardAttributes.CLASSIFICATION };
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i <= 40; i++) {
			for (int j = 0; j <= 40; j++) {
				for (double z : new double[] { 10.0, 12.0 }) {
					CloudPoint point = CloudPoint.create(points.size(), 150000 + 0.5 * i, 170000 + 0.5 * j, z, 0x808080, 100);
					// Every point at 10 m gets class 2. At 12 m, points get class 1 for i below 20
					// (x below 150010) and class 7 otherwise, giving 820 class 1 and 861 class 7
					// points.
					point.setAttributes(classification, new AttributeValue[] { AttributeValue.createInt1(z == 10.0 ? 2 : i < 20 ? 1 : 7) });
					points.add(point);
				}
			}
		}
		Properties options = new Properties();
		// Keeps the classification attribute in the written file, so that both the detector and
		// the read-back see it.
		options.setProperty("write.attribute.Classification", "true");
		String opc = new File(directory, "classes.opc").getPath();
		StandardWriters.writeFile(opc, "31370", new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY, StandardAttributes.CLASSIFICATION }, points), options, null);
		// Registers the CRS of the written file.
		DataSetCRS.setResourceCRS(opc, "31370");
		File selection = new File(directory, "aboveGround.ops");

		// Class 7 is excluded through the detection parameter map. The result is the selection
		// written to aboveGround.ops.
		new GroundDetector().clearGround(new File(opc), selection, null, Collections.singletonMap("detector.classification_classes_exclude", "7"), null);

		// Reads back only the points inside the selection, with their attributes.
		PointCloudReaderMR reader = ((PointCloudReaderMR) OPCFile.createReader(opc)).clipToSelection(new PointCloudSelectionParameters(selection.getPath()));
		PointCloudProvider provider = StandardProvider.create(reader, true, ReadRequest.getGeometryAndAttributes());
		// The array is indexed by class value. The cloud uses only 1, 2 and 7, so 8 slots suffice.
		int[] counts = new int[8];
		CloudPoint point;
		while ((point = provider.nextPoint()) != null) {
			counts[point.getNamedAttributeValue(StandardAttributes.CLASSIFICATION.getName()).asInt()]++;
		}
		provider.close();
		assertEquals(0, counts[7]);
		assertTrue(counts[1] > 0);
	}

	@Test
	void groundPlaneClearsOnlyTheCellOfAPointBelowIt() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// Ground rising 0.125 m with each metre of x from 10 m, in cells of 1 m, and one point
		// at 10 m in a cell of x 16 to 17, 2 m below the plane and at the height of the first cells
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i < 80; i++) {
			for (int j = 0; j < 80; j++) {
				// i / 4 is integer division, so the 4 columns of each metre share one height: 10,
				// 10.125, and so on up to 12.375 for i 76 to 79.
				points.add(CloudPoint.create(points.size(), 150000 + 0.25 * i, 170000 + 0.25 * j, 10.0 + 0.125 * (i / 4), 0x808080, 100));
			}
		}
		// At x 150016.5 (i 66, i / 4 = 16) the ground is at 12, so this point at 10 lies 2 m under
		// it.
		points.add(CloudPoint.create(points.size(), 150016.5, 170010.5, 10.0, 0x808080, 100));
		String opc = TestPointClouds.write(directory, "slope", points);
		PointCloudReaderMR reader = (PointCloudReaderMR) OPCFile.createReader(opc);
		GroundDetector detector = new GroundDetector();
		// Turns on plane detection through the detector's parameters; the detector is passed to
		// calculateGroundPlane as its last argument.
		detector.params.setDetectionParameters(Collections.singletonMap(ParamsDefinition.DETECT_GROUND_PLANE, "true"));

		// Uses a local CRS centered on the cloud bounds. -9999.0 is the value that the check below
		// treats as an empty cell.
		RemoveGround removeGround = RemoveGround.calculateGroundPlane(reader, "31370", LocalGeoGraphicPlane.getLocalCRS("31370", reader.getPointBounds().getCenter3D()), 1.0, -9999.0, false, null, null, detector);

		double[] zMin = ((DoubleRaster) removeGround.getZMinDEM().getRaster()).getDoubleBuffer();
		double[] ground = ((DoubleRaster) removeGround.getGroundDEM().getRaster()).getDoubleBuffer();
		int changed = 0;
		for (int i = 0; i < zMin.length; i++) {
			// Counts the non-empty cells where the ground raster differs from the minimum height.
			// The test expects this only in the cell holding the low point.
			if (zMin[i] != -9999.0 && ground[i] != zMin[i]) {
				changed++;
			}
		}
		assertEquals(1, changed);
	}
}
