package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cluster selection of the pixel to coordinate converter: a cloud point within the 0.01
 * tolerance of a cluster coordinate belongs to the cluster.
 */
class ClusterClassifierTest {

	@Test
	void marksAPointNextToAOnePointCluster() throws Exception {
		ClusterClassifier classifier = new ClusterClassifier(Arrays.asList(new Coord3dDouble(150000.0, 170000.0, 10.0)), "31370", "31370");
		AttributeValue value = new AttributeValue(false);
		classifier.getFormulaValue(null, null, CloudPoint.create(0, 150000.005, 170000.0, 10.0, 0x808080, 100), value);
		assertTrue(value.getBoolean());
	}
}
