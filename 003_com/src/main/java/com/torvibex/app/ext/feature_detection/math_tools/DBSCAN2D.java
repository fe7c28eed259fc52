package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBSCAN2D {
	
	public List<ClusterNew> clusters;
	
	private List<Coordinate> coordinates;
	
	private double epsilon;
	private int minPoints;
	
	/**
	 * Replaced by the constructor argument. Only CM_2D, CM_2DM, CM_3D and CM_3DM are recognised by
	 * is2D and is3D.
	 */
	private CoordinateModel model = CoordinateModel.CM_3D;
	
	public DBSCAN2D(CoordinateModel model) {
		this.model = model;
	}
	
	public boolean is3D() {
		if (model == CoordinateModel.CM_3D || model == CoordinateModel.CM_3DM)
			return true;
		return false;
	}
	
	public boolean is2D() {
		if (model == CoordinateModel.CM_2D || model == CoordinateModel.CM_2DM)
			return true;
		return false;
	}
	
	public void cluster (List<Coordinate> inputPoints, int E, double MinPts) {
		minPoints = E;
		epsilon = MinPts;
		// Copies the input, so the caller's list is not changed.
		coordinates = new ArrayList<Coordinate>();
		for (Coordinate coordinate : inputPoints) {
			coordinates.add(coordinate);
		}
		clusters = new ArrayList<>();
		for (Coordinate coordinate : coordinates) {
				// The point counts itself, so with minPoints 3 it needs two other points within
				// epsilon. The test below is inclusive.
				Coordinate[] neighbours = neighborsOf(coordinate);
				// If there are enough neighbours
				if (neighbours.length >= minPoints) {
					// If none of the neighbours is clustered yet, create a new cluster
					if (!anyInCluster(neighbours)) {
						ClusterNew newCluster = new ClusterNew(model, Arrays.asList(neighbours));
						clusters.add(newCluster);
					}
					// Otherwise,merge with the existing cluster
					else {
						// Neighbours go into one existing cluster only, the one returned by
						// findCluster.
						ClusterNew cluster = findCluster(neighbours);
						for (Coordinate loop : neighbours) {
							if (!cluster.isInCluster(loop)) {
								cluster.addPoint(loop);
							}
						}
					}
				}
		}
		// Merge clusters sharing points
		List<ClusterNew> toRemove = new ArrayList<>();
		boolean toMerge = false;
		ClusterNew clusterToMerge = null;
		// Each cluster absorbs the last other cluster found sharing a coordinate. Absorbed
		// clusters are removed only after the loop, because removing while iterating would throw
		// ConcurrentModificationException.
		for (ClusterNew cluster : clusters) {
			for (Coordinate coordinate : cluster.getCoordinates()) {
				for (ClusterNew clusterLoop : clusters) {
					if (cluster != clusterLoop && clusterLoop.isInCluster(coordinate)) {
						toMerge = true;
						clusterToMerge = clusterLoop;
						break;
					}
				}
			}
			if (toMerge) {
				for (Coordinate coordinate : clusterToMerge.getCoordinates()) {
					if (!cluster.isInCluster(coordinate)) {
						cluster.addPoint(coordinate);
					}
				}
				if (!toRemove.contains(cluster)) {
					toRemove.add(clusterToMerge);
				}
				toMerge = false;
				clusterToMerge = null;
			}
		}
		
		for (ClusterNew loop : toRemove) {
			clusters.remove(loop);
		}
	}

	/**
	 * <pre>
	 * Method searching for neighbors of a given point
	 * </pre>
	 * @param coordinate
	 * @return  Coordinate array
	 */
	private Coordinate[] neighborsOf (Coordinate coordinate) {
		List<Coordinate> neighbors = new ArrayList<>();
		neighbors.add(coordinate);
		// Points equal to the query under the model's equality are skipped, so duplicates do not
		// count toward minPoints. With a model neither 2D nor 3D, only the point itself is
		// returned.
		for (Coordinate coord : coordinates) {
			// If this DBSCAN2D is 2D and the tested point is the same as "coordinate"
			if (is2D() && coord.isEqual2D(coordinate))
				continue;
			// If this DBSCAN2D is 3D and the tested point is the same as "coordinate"
			if (is3D() && coord.isEqual3D(coordinate))
				continue;
			// Tests on 3D distance
			if (is3D() && CoordinateUtils.distance3D(coord, coordinate) <= epsilon) {
				neighbors.add(coord);
			}
			// Tests on 2D distance
			else if (is2D() && CoordinateUtils.distance2D(coord, coordinate) <= epsilon) {
				neighbors.add(coord);
			}
		}
		Coordinate[] finalPointArray = new Coordinate[neighbors.size()];
		for (int i = 0; i < neighbors.size(); i++) {
			finalPointArray[i] = neighbors.get(i);
		}
		return finalPointArray;
	}
	
	/**
	 * <pre>
	 * Method that returns true if any of the given points is contained in a cluster
	 * </pre>
	 * @param neighbours
	 * @return
	 */
	private boolean anyInCluster(Coordinate[] neighbours) {
		for (Coordinate coordinate : neighbours) {
			for (ClusterNew cluster : clusters) {
				if (cluster.isInCluster(coordinate)) {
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
	private ClusterNew findCluster(Coordinate[] neighbours) {
		// The break leaves only the inner loop, so the cluster of the last clustered neighbour
		// wins. The result is null if no neighbour is clustered.
		ClusterNew ret = null;
		for (Coordinate coordinate : neighbours) {
			for (ClusterNew cluster : clusters) {
				if (cluster.isInCluster(coordinate)) {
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
	public List<ClusterNew> getClusters() {
		return clusters;
	}
	/**
	 * <pre>
	 * Method that returns a specific cluster
	 * </pre>
	 * @param i
	 * @return
	 */
	public ClusterNew getCluster(int i) {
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
	public List<ClusterNew> getClustersBySize() {
		List<ClusterNew> toSort = new ArrayList<>();
		toSort.addAll(clusters);
		List<ClusterNew> ret = new ArrayList<>();
		while (toSort.size() > 0) {
			ClusterNew max = null;
			for (ClusterNew loop : toSort) {
				// The strict comparison keeps the earlier cluster on ties.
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
	public List<ClusterNew> mergeClusters(double mergeDist) {
		// Leaves clusters unchanged. A cluster joins the growing list when Points3D.distance with
		// this model is strictly below mergeDist, and passes repeat until nothing joins.
		List<ClusterNew> merge = new ArrayList<>();
		boolean[] visited = new boolean[clusters.size()];
		Arrays.fill(visited, false);
		for (int i = 0; i < clusters.size(); i++) {
			if (visited[i]) {
				continue;
			}
			visited[i] = true;
			boolean haveChanged = true;

			// Initializing cluster
			List<Coordinate> cluster = new ArrayList<>();
			cluster.addAll(clusters.get(i).getCoordinates());

			while (haveChanged) {
				haveChanged = false;
				for (int j = 0; j < clusters.size(); j++) {
					if (!visited[j]) {
						if (Points3D.distance(cluster, clusters.get(j).getCoordinates(), this.model) < mergeDist) {
							cluster.addAll(clusters.get(j).getCoordinates());
							visited[j] = true;
							haveChanged = true;
						}
					}
				}
			}

			merge.add(new ClusterNew(model, cluster));
		}

		return merge;
	}
}
