/*
 * Clusters four points in a row with Utils.getClusters and checks that all four form one cluster.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The clusters of the traffic sign detector, on four points 1 m apart in a row.
 */
class ClustersTest {

	@Test
	void clusterReachesThePointsOfEachCorePoint() {
		List<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i < 4; i++) {
			// The id and x both take i, so the points lie at x = 0, 1, 2 and 3.
			points.add(CloudPoint.create(i, i, 0.0, 0.0, 0x808080, 100));
		}
		// With 1 m and more than 2 neighbours, the two middle points are core points and the
		// end points are reached from them
		List<DBSCAN.Cluster> clusters = Utils.getClusters(points, 2, 1.0, null);
		assertEquals(1, clusters.size());
		assertEquals(4, clusters.get(0).getPoints().size());
	}
}
