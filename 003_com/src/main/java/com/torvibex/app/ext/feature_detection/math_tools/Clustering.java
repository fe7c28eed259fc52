package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-linkage grouping: a point joins a cluster when it lies within the limit of any member, so
 * clusters can form long chains. Each growth pass compares every remaining point with every
 * member.
 */
public class Clustering {
	
	/**
	 * <pre>
	 * Returns a list of clusters from the given list of points.
	 * Two points a and b are in the same cluster if the 2D distance between them is at most a given limit.
	 * A limit is also specified about the size of the cluster (i.e. we don't make clusters with only one element).
	 * </pre>
	 * @param list - List of points
	 * @param limit - limit distance for two points to be in the same cluster
	 * @param minSizeCluster - Min cluster size
	 * @return
	 */
	public static List<List<Coord3dDouble>> getClusters2D(
			List<Coord3dDouble> list, double limit, int minSizeCluster) {
		// Works on a copy, so the caller's list is left unchanged. It holds the points not yet
		// assigned to a cluster.
		List<Coord3dDouble> toClean = new ArrayList<Coord3dDouble>(list);
		List<List<Coord3dDouble>> listOfCluster = new ArrayList<List<Coord3dDouble>>();
		List<Coord3dDouble> cluster;
		// A clustering process
		while (!toClean.isEmpty()) {
			// Initializing cluster
			cluster = new ArrayList<Coord3dDouble>();
			// Each new cluster is seeded with the first remaining point, so clusters come out in
			// input order.
			cluster.add(toClean.get(0));
			toClean.remove(0);
			boolean haveChanged = true;
			// Repeats until a pass adds nothing. With limit 1, points at x = 0, 0.9 and 1.8 all
			// end up together, even though the two ends are 1.8 apart.
			while (haveChanged) {
				haveChanged = false;
				List<Coord3dDouble> toAdd = new ArrayList<Coord3dDouble>();
				for (Coord3dDouble loop : toClean) {
					scan:{
						for (Coord3dDouble loopToAdd : cluster) {
							if (CoordinateUtils.distance2D(loopToAdd, loop) <= limit) {
								toAdd.add(loop);
								break scan;
							}
						}
					}
				}
				if (!toAdd.isEmpty()) {
					haveChanged = true;
					cluster.addAll(toAdd);
					toClean.removeAll(toAdd);
				}
			}
			// Smaller groups are dropped, and their points appear in no returned cluster. A
			// minSizeCluster of 1 or less keeps every group.
			if (cluster.size() >= minSizeCluster) {
				listOfCluster.add(cluster);
			}
		}
		return listOfCluster;
	}
	
	/**
	 * <pre>
	 * Returns a list of clusters from the given list of points.
	 * Two points a and b are in the same cluster if the 2D distance between them is at most a given limit.
	 * A limit is also specified about the size of the cluster (i.e. we don't make clusters with only one element).
	 * </pre>
	 * @param points - List of points
	 * @param limit - limit distance for two points to be in the same cluster
	 * @param minSizeCluster - Min cluster size
	 * @param progressMonitor to cancel this operation
	 * @return
	 */
	public static List<List<CloudPoint>> getClustersPoints2D(
			List<CloudPoint> points, double limit, int minSizeCluster, ProgressMonitor progressMonitor) {
		List<CloudPoint> toClean = new ArrayList<CloudPoint>(points);
		List<List<CloudPoint>> listOfCluster = new ArrayList<List<CloudPoint>>();
		List<CloudPoint> cluster;
		// A clustering process
		while (!toClean.isEmpty()) {
			// Check to cancel
			if (progressMonitor != null) {
				// Cancellation is checked only between clusters. The clusters finished so far are
				// returned.
				if (progressMonitor.shouldCancel() || progressMonitor.shouldStop())
					return listOfCluster;
			}
			// Initializing cluster
			cluster = new ArrayList<CloudPoint>();
			cluster.add(toClean.get(0));
			toClean.remove(0);
			boolean haveChanged = true;
			while (haveChanged) {
				haveChanged = false;
				List<CloudPoint> toAdd = new ArrayList<CloudPoint>();
				for (CloudPoint loop : toClean) {
					scan:{
						for (CloudPoint loopAdd : cluster) {
							if (CoordinateUtils.distance2D(
									loopAdd.getCoordinate(),
									loop.getCoordinate()) <= limit) {
								toAdd.add(loop);
								break scan;
							}
						}
					}
				}
				if (!toAdd.isEmpty()) {
					haveChanged = true;
					cluster.addAll(toAdd);
					toClean.removeAll(toAdd);
				}
			}
			if (cluster.size() >= minSizeCluster) {
				listOfCluster.add(cluster);
			}
		}
		return listOfCluster;
	}
	
	/**
	 * <pre>
	 * Returns a list of clusters from the given list of points.
	 * Two points a and b are in the same cluster if the 3D distance between them is at most a given limit.
	 * A limit is also specified about the size of the cluster (i.e. we don't make clusters with only one element).
	 * </pre>
	 * @param list - List of points
	 * @param limit - limit distance for two points to be in the same cluster
	 * @param minSizeCluster - Min cluster size
	 * @return
	 */
	
	public static List<List<Coord3dDouble>> getClusters3DSAVE(
			List<Coord3dDouble> list, double limit, int minSizeCluster) {
		// A null input gives null, while an empty list gives an empty result.
		if (list == null)
			return null;
		List<Coord3dDouble> toClean = new ArrayList<Coord3dDouble>(list);
		List<List<Coord3dDouble>> listOfCluster = new ArrayList<List<Coord3dDouble>>();
		List<Coord3dDouble> cluster;
		// A clustering process
		while (!toClean.isEmpty()) {
			cluster = new ArrayList<Coord3dDouble>();
			cluster.add(toClean.get(0));
			toClean.remove(0);
			boolean haveChanged = true;
			while (haveChanged) {
				haveChanged = false;
				List<Coord3dDouble> toAdd = new ArrayList<Coord3dDouble>();
				for (Coord3dDouble loop : toClean) {
					scan:{
						for (Coord3dDouble loopAdd : cluster) {
							if (CoordinateUtils.distance3D(loopAdd, loop) <= limit) {
								toAdd.add(loop);
								break scan;
							}
						}
					}
				}
				if (!toAdd.isEmpty()) {
					haveChanged = true;
					cluster.addAll(toAdd);
					toClean.removeAll(toAdd);
				}
			}
			if (cluster.size() >= minSizeCluster) {
				listOfCluster.add(cluster);
			}
		}
		return listOfCluster;
	}
	
	/**
	 * <pre>
	 * Returns a list of clusters from the given list of points.
	 * Two points a and b are in the same cluster if the 3D distance between them is at most a given limit.
	 * A limit is also specified about the size of the cluster (i.e. we don't make clusters with only one element).
	 * </pre>
	 * @param list - List of points
	 * @param limit - limit distance for two points to be in the same cluster
	 * @param minSizeCluster - Min cluster size
	 * @param pm to cancel this operation
	 * @return
	 */
	
	public static List<List<Coord3dDouble>> getClusters3D(
			List<Coord3dDouble> list, double limit, int minSizeCluster, ProgressMonitor pm) {
		if (list == null)
			return null;
		List<Coord3dDouble> toClean = new ArrayList<Coord3dDouble>(list);
		List<List<Coord3dDouble>> listOfCluster = new ArrayList<List<Coord3dDouble>>();
		List<Coord3dDouble> cluster;
		// A clustering process
		while (!toClean.isEmpty()) {
			// For cancelling processings
			if (pm != null) {
				if (pm.shouldCancel() || pm.shouldStop()) 
					return listOfCluster;
			}
			cluster = new ArrayList<Coord3dDouble>();
			cluster.add(toClean.get(0));
			toClean.remove(0);
			boolean haveChanged = true;
			while (haveChanged) {
				// For cancelling processings: the current cluster is still kept
				if (pm != null) {
					// Stops growing the current cluster. It still goes through the size filter,
					// and the check at the next outer turn then returns.
					if (pm.shouldCancel() || pm.shouldStop())
						break;
				}
				haveChanged = false;
				List<Coord3dDouble> toAdd = new ArrayList<Coord3dDouble>();
				for (Coord3dDouble loop : toClean) {
					scan:{
						for (Coord3dDouble loopAdd : cluster) {
							if (CoordinateUtils.distance3D(loopAdd, loop) <= limit) {
								toAdd.add(loop);
								break scan;
							}
						}
					}
				}
				if (!toAdd.isEmpty()) {
					haveChanged = true;
					cluster.addAll(toAdd);
					toClean.removeAll(toAdd);
				}
			}
			if (cluster.size() >= minSizeCluster) {
				listOfCluster.add(cluster);
			}
		}
		return listOfCluster;
	}
	
	/**
	 * Returns the cluster of points surrounding the queryPoint according nearest neighbors organization
	 * @param toClusterize
	 * @param queryPoint
	 * @param neighborDist
	 * @param minClusterSize
	 * @return
	 */
	public static List<Coord3dDouble> getClusters(List<Coord3dDouble> toClusterize, Coord3dDouble queryPoint,
			double neighborDist, int minClusterSize) {
		// The query point is only the seed and need not be in the list.
		List<Coord3dDouble> toClean = new ArrayList<Coord3dDouble>(toClusterize);
		List<Coord3dDouble> cluster;
		// A clustering process
		// Initializing ClusterNew with queryPoint
		cluster = new ArrayList<Coord3dDouble>();
		cluster.add(queryPoint);
		boolean haveChanged = true;
		// While queryCluster is changed
		while (haveChanged) {
			haveChanged = false;
			List<Coord3dDouble> toAdd = new ArrayList<Coord3dDouble>();
			for (Coord3dDouble loop : toClean) {
				scan:{
					for (Coord3dDouble loopAdd : cluster) {
						if (CoordinateUtils.distance2D(loopAdd, loop) <= neighborDist) {
							toAdd.add(loop);
							break scan;
						}
					}
				}
			}
			// Growth continues only while a pass adds at least minClusterSize points. A smaller
			// batch ends the search and is not added.
			if (!toAdd.isEmpty() && toAdd.size() >= minClusterSize) {
				haveChanged = true;
				cluster.addAll(toAdd);
				toClean.removeAll(toAdd);
			}
		}
		// The query point is taken out, so the result holds only neighbours and may be empty.
		cluster.remove(queryPoint);
		return cluster;
	}
}
