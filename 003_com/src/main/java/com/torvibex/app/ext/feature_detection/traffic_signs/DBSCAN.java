/*
 * Groups candidate cloud points into clusters by 3D distance, then joins nearby clusters. cluster
 * must run first: it stores the point list, eps and the resulting clusters in fields. getClusters
 * returns those clusters, and mergeClusters reads them without changing them. Neighbour search
 * compares every pair of points, so the work grows with the square of the point count. Both passes
 * check the progress monitor and end early on stop or cancel, leaving partial results.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DBSCAN clustering of the traffic sign candidate points (3D distance), with stop and cancel
 * handled through the detector's progress monitor. Cluster2D holds the planar clusters built by
 * {@link Utils#getClusters2D}.
 */
public class DBSCAN {

	/** A cluster of cloud points */
	public static class Cluster extends com.torvibex.app.ext.feature_detection.math_tools.Cluster {

		public Cluster(List<CloudPoint> points) {
			super(points);
		}

		public Cluster(CloudPoint[] points) {
			super(points);
		}

		/** The coordinates of the points of the cluster */
		public List<Coord3dDouble> getCoordinates() {
			return PointsUtils.toCoordinates(getPoints());
		}

		/** True when the coordinate lies within the 3D bounds of the cluster */
		public boolean contains(Coord3dDouble coord) {
			// True for any coordinate inside the axis-aligned box of the points, even one far from
			// every point. The coordinates and the box are rebuilt on each call.
			if (coord == null || getPoints().isEmpty())
				return false;
			return PointsUtils.getBounds(getCoordinates()).contains3D(coord);
		}
	}

	/** A cluster of planar points */
	public static class Cluster2D {
		private final List<Point2D> points;

		public Cluster2D(List<Point2D> points) {
			// The list is kept as given, not copied.
			this.points = points;
		}

		public List<Point2D> getPoints() {
			return points;
		}

		public int getNumPoints() {
			return points.size();
		}
	}

	private List<Cluster> clusters = new ArrayList<>();
	private List<CloudPoint> allPoints;
	private double epsilon;

	private static boolean stopped(ProgressMonitor pm) {
		// A null monitor never stops the work.
		return pm != null && (pm.shouldStop() || pm.shouldCancel());
	}

	/**
	 * A point with more than minPts neighbours within eps (itself included) seeds a cluster, or
	 * joins the cluster of an already clustered neighbour. Clusters sharing points are merged.
	 */
	public void cluster(List<CloudPoint> points, int minPts, double eps, ProgressMonitor pm) {
		epsilon = eps;
		// The copy is what neighboursOf scans, so later changes to the caller's list do not affect
		// the run.
		allPoints = new ArrayList<>(points);
		clusters = new ArrayList<>();
		for (CloudPoint point : allPoints) {
			if (stopped(pm))
				break;
			List<CloudPoint> neighbours = neighboursOf(point);
			// Example: with minPts 3, a point needs itself plus at least three others within eps.
			// A point that fails here can still join a cluster as another point's neighbour.
			if (neighbours.size() <= minPts)
				continue;
			Cluster cluster = null;
			for (CloudPoint n : neighbours) {
				// The first neighbour already in a cluster decides which cluster receives the
				// whole neighbourhood. Neighbours that sit in other clusters are added too, so
				// clusters can overlap until the merge below.
				cluster = findCluster(n);
				if (cluster != null)
					break;
			}
			if (cluster == null) {
				clusters.add(new Cluster(neighbours));
			} else {
				for (CloudPoint n : neighbours)
					if (!cluster.isInCluster(n))
						cluster.addPoint(n);
			}
		}
		// merge clusters sharing points
		List<Cluster> toRemove = new ArrayList<>();
		// This merge also runs after a stop, on the clusters found so far. Each kept cluster
		// absorbs every not yet absorbed cluster that shares a point with it, growing as it goes.
		// Absorbed clusters are removed only afterwards, so the list is not changed while it is
		// iterated.
		for (Cluster c : clusters) {
			if (toRemove.contains(c))
				continue;
			for (Cluster other : clusters) {
				if (other == c || toRemove.contains(other))
					continue;
				boolean shared = false;
				for (CloudPoint p : other.getPoints()) {
					if (c.isInCluster(p)) {
						shared = true;
						break;
					}
				}
				if (shared) {
					for (CloudPoint p : other.getPoints())
						if (!c.isInCluster(p))
							c.addPoint(p);
					toRemove.add(other);
				}
			}
		}
		clusters.removeAll(toRemove);
	}

	private List<CloudPoint> neighboursOf(CloudPoint point) {
		List<CloudPoint> neighbours = new ArrayList<>();
		// The point counts as its own neighbour. Others are compared by identity, so a distinct
		// point with the same coordinate is included at distance 0.
		neighbours.add(point);
		for (CloudPoint p : allPoints) {
			if (p == point)
				continue;
			// A distance call that throws simply leaves that point out.
			try {
				if (CoordinateUtils.distance3D(p.getCoordinate(), point.getCoordinate()) <= epsilon)
					neighbours.add(p);
			} catch (Exception e) {
			}
		}
		return neighbours;
	}

	private Cluster findCluster(CloudPoint point) {
		for (Cluster c : clusters)
			if (c.isInCluster(point))
				return c;
		return null;
	}

	public List<Cluster> getClusters() {
		return clusters;
	}

	/**
	 * Clusters closer than mergeDist to a growing group join it until nothing changes. After a stop
	 * or cancel, each remaining cluster becomes its own group.
	 */
	public List<Cluster> mergeClusters(double mergeDist, ProgressMonitor pm) {
		List<Cluster> merged = new ArrayList<>();
		// visited marks clusters already placed in a group, so each cluster lands in exactly one
		// result.
		boolean[] visited = new boolean[clusters.size()];
		Arrays.fill(visited, false);
		for (int i = 0; i < clusters.size(); i++) {
			if (visited[i])
				continue;
			visited[i] = true;
			List<CloudPoint> group = new ArrayList<>(clusters.get(i).getPoints());
			boolean changed = true;
			while (changed && !stopped(pm)) {
				changed = false;
				for (int j = 0; j < clusters.size(); j++) {
					// The gap between the growing group and a cluster is whatever
					// Points3D.distance gives for the two point lists. A cluster joined here can
					// bring others within reach, hence the repeat until nothing changes.
					if (!visited[j] && Points3D.distance(group, clusters.get(j).getPoints()) < mergeDist) {
						group.addAll(clusters.get(j).getPoints());
						visited[j] = true;
						changed = true;
					}
				}
			}
			// New Cluster objects are returned, and the clusters field is left as it was.
			merged.add(new Cluster(group));
		}
		return merged;
	}
}
