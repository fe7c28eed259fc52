package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups CloudPoints by 3D distance between their coordinates.
 */
public class DBSCAN {
	
	public List<Cluster> clusters;
	
	private List<CloudPoint> points;
	
	private Double epsilon;
	private Double minPoints;
	
	public void cluster (List<CloudPoint> inputPoints, double E, double MinPts) {
		minPoints = E;
		epsilon = MinPts;
		CloudPoint[] p = new CloudPoint[inputPoints.size()];
		for (int i = 0; i < inputPoints.size(); i++) {
			p[i] = inputPoints.get(i);
		}
		cluster(p, E, MinPts);
	}
	
	public void cluster (CloudPoint[] inputPoints, double E, double MinPts) {
		// Values already set, for example by the list overload, are kept. Only a fresh instance
		// takes them from this call.
		if(minPoints == null && epsilon == null) {
			minPoints = E;
			epsilon = MinPts;
		}
		points = new ArrayList<>();
		for (CloudPoint point : inputPoints) {
			points.add(point);
		}
		clusters = new ArrayList<>();
		for (CloudPoint point : points) {
			if (!isClustered(point)) {
				// The array includes the point itself, so its length is the neighbour count plus
				// one.
				CloudPoint[] neighbours = neighborsOf(point);
				// If there are not enough neighbours, noise
				if (neighbours.length > minPoints) {
					// If none of the neighbours is clustered yet, create a new cluster
					if (!anyInCluster(neighbours)) {
						// A new cluster is made only when no neighbour is already clustered.
						// Otherwise the neighbours join the cluster returned by findCluster.
						Cluster newC = new Cluster(neighbours);
						this.clusters.add(newC);
					}
					// Otherwise,merge with the existing cluster
					else {
						Cluster cluster = findCluster(neighbours);
						for (CloudPoint loop : neighbours) {
							if (!cluster.isInCluster(loop)) {
								cluster.addPoint(loop);
							}
						}
					}
				}
			}
		}
		// Merge clusters sharing points
		List<Cluster> toRemove = new ArrayList<>();
		// After the scan over a cluster, clusterToMerge holds the last other cluster found sharing
		// a point, and only that one is merged in.
		boolean toMerge = false;
		Cluster clusterToMerge = null;
		for (Cluster loop : clusters) {
			for (CloudPoint loopLoop : loop.getPoints()) {
				for (Cluster loopLoopLoop : clusters) {
					if (loop != loopLoopLoop && loopLoopLoop.isInCluster(loopLoop)) {
						toMerge = true;
						clusterToMerge = loopLoopLoop;
						break;
					}
				}
			}
			if (toMerge) {
				for (CloudPoint loopLoop : clusterToMerge.getPoints()) {
					if (!loop.isInCluster(loopLoop)) {
						loop.addPoint(loopLoop);
					}
				}
				if (!toRemove.contains(loop)) {
					toRemove.add(clusterToMerge);
				}
				toMerge = false;
				clusterToMerge = null;
			}
		}
		
		// Removal happens after the loop because removing from clusters while iterating it would
		// throw ConcurrentModificationException.
		for (Cluster loop : toRemove) {
			clusters.remove(loop);
		}
	}

	/**
	 * <pre>
	 * Method searching for neighbors of a given point
	 * </pre>
	 * @param point
	 * @return  CloudPoint array
	 */
	private CloudPoint[] neighborsOf (CloudPoint point) {
		List<CloudPoint> neighbors = new ArrayList<>();
		neighbors.add(point);
		for (CloudPoint loop : points) {
			// The skip is by identity, so a separate point with equal coordinates still counts as
			// a neighbour.
			if (loop == point)
				continue;
			// A point whose distance cannot be computed is left out and no error is reported.
			try {
				if (CoordinateUtils.distance3D(loop.getCoordinate(), point.getCoordinate()) <= epsilon) {
					neighbors.add(loop);
				}
			} catch(Exception e) {}
		}
		CloudPoint[] finalPointArray = new CloudPoint[neighbors.size()];
		for (int i = 0; i < neighbors.size(); i++) {
			finalPointArray[i] = neighbors.get(i);
		}
		return finalPointArray;
	}
	
	/**
	 * <pre>
	 * Method that returns true if the given point is contained in a cluster
	 * </pre>
	 * @param point
	 * @return
	 */
	private boolean isClustered(CloudPoint point) {
		for (Cluster cluster : clusters) {
			if (cluster.isInCluster(point)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * <pre>
	 * Method that returns true if any of the given points is contained in a cluster
	 * </pre>
	 * @param neighbours
	 * @return
	 */
	private boolean anyInCluster(CloudPoint[] neighbours) {
		for (CloudPoint points : neighbours) {
			for (Cluster cluster : clusters) {
				if (cluster.isInCluster(points)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * <pre>
	 * Method that returns the cluster containing the neighbors of the query point
	 * </pre>
	 * @param neighbours
	 * @return
	 */
	private Cluster findCluster(CloudPoint[] neighbours) {
		// The break leaves only the inner loop, so the result is the cluster holding the last
		// clustered neighbour, or null if none is clustered.
		Cluster ret = null;
		for (CloudPoint points : neighbours) {
			for (Cluster cluster : clusters) {
				if (cluster.isInCluster(points)) {
					ret = cluster;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * <pre>
	 * Method that returns the clusters that have been found by applying DBSCAN algorithm
	 * </pre>
	 * @return
	 */
	public List<Cluster> getClusters() {
		return clusters;
	}
	/**
	 * <pre>
	 * Method that returns a specific cluster
	 * </pre>
	 * @param i
	 * @return
	 */
	public Cluster getCluster(int i) {
		return clusters.get(i);
	}
	/**
	 * <pre>
	 * Method that returns the number of the clusters found
	 * </pre>
	 * @return
	 */
	public int getNumberOfClusters() {
		return clusters.size();
	}
	
	/**
	 * <pre>
	 * Method that sort the clusters from biggest to smallest
	 * </pre>
	 * @return
	 */
	public List<Cluster> getClustersBySize() {
		List<Cluster> toSort = new ArrayList<>();
		toSort.addAll(clusters);
		List<Cluster> ret = new ArrayList<>();
		while (toSort.size() > 0) {
			Cluster max = null;
			for (Cluster loop : toSort) {
				// The strict comparison keeps the earlier cluster on ties, so equal sizes keep
				// their original order.
				if (max == null || loop.getNumPoints() > max.getNumPoints()) {
					max = loop;
				}
			}
			ret.add(max);
			toSort.remove(max);
		}
		return ret;
	}

	/**
	 * <pre>
	 * Method that merges the clusters which are within a given mergeDist
	 * </pre>
	 * @param mergeDist
	 * @return
	 */
	public List<Cluster> mergeClusters(double mergeDist) {
		// Leaves clusters unchanged and returns new clusters. Each cluster j is tested against the
		// growing point list, and passes repeat until nothing joins. Only distances strictly below
		// mergeDist merge.
		List<Cluster> merge = new ArrayList<>();
		boolean[] visited = new boolean[clusters.size()];
		Arrays.fill(visited, false);
		for (int i = 0; i < clusters.size(); i++) {
			if (visited[i]) {
				continue;
			}
			visited[i] = true;
			boolean haveChanged = true;

			// Initializing cluster
			List<CloudPoint> cluster = new ArrayList<>();
			cluster.addAll(clusters.get(i).getPoints());

			while (haveChanged) {
				haveChanged = false;
				for (int j = 0; j < clusters.size(); j++) {
					if (!visited[j]) {
						if (Points3D.distance(cluster, clusters.get(j).getPoints()) < mergeDist) {
							cluster.addAll(clusters.get(j).getPoints());
							visited[j] = true;
							haveChanged = true;
						}
					}
				}
			}

			merge.add(new Cluster(cluster));
		}

		return merge;
	}
}
