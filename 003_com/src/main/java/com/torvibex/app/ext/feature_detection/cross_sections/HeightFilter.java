package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

public class HeightFilter {
	
	/**
	 * Values of clusterToUse, also offered as choices in Params. Only these two select a cluster
	 * in filterByHeight.
	 */
	protected static int BOTTOM_CLUSTER = 0;
	protected static int TOP_CLUSTER = 1;

	private OPlane3D plane;
	
	// Bins
	private List<Double> heights;
	private List<Boolean> fullBins;
	// Cluster range to use in each bin
	private List<double[]> clusterRanges;
	
	public HeightFilter(OPlane3D plane) {
		this.plane = plane;
		heights = new ArrayList<>();
		fullBins = new ArrayList<>();
		clusterRanges = new ArrayList<>();
	}
	
	private void addBin(double position, boolean full, double[] range) {
		heights.add(position);
		fullBins.add(full);
		clusterRanges.add(range);
	}
	
	protected boolean checkCoordinate(Coord3dDouble cd) {
		cd = PlaneUtils.convertToPlaneCoordinate(plane, cd);
		// An empty filter accepts every point.
		if(heights == null || heights.isEmpty()) {
			return true;
		}
		for(int i = 0; i < heights.size(); i++) {
			// Check the bin
			if(cd.getX() < heights.get(i) || (i < heights.size() - 1 && cd.getX() > heights.get(i + 1))) {
				continue;
			}
			if(fullBins.get(i)) {
				return true;
			}
			double[] range = clusterRanges.get(i);
			// A free bin (not full and no range) rejects every point in it.
			if(range == null) {
				return false;
			}
			if(cd.getY() >= range[0] && cd.getY() <= range[1]) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Selection sort that empties the given list as it builds the result. Ties keep their list
	 * order because findMinYPoint uses a strict less-than.
	 */
	private static List<Coord3dDouble> sortByY(List<Coord3dDouble> coords) {
		List<Coord3dDouble> result = new ArrayList<>();
		while(coords.size() > 0) {
			Coord3dDouble nextCoord = findMinYPoint(coords);
			result.add(nextCoord);
			coords.remove(nextCoord);
		}
		return result;
	}
	
	private static Coord3dDouble findMinYPoint(List<Coord3dDouble> coords) {
		Coord3dDouble min = null;
		for(Coord3dDouble cd : coords) {
			if(min == null || cd.getY() < min.getY()) {
				min = cd;
			}
		}
		return min;
	}
	
	/**
	 * Builds bins of width profilePointRadius along plane X. For each bin it decides whether to
	 * accept all points, no points, or only the Y range of one cluster.
	 */
	protected static HeightFilter filterByHeight(List<CloudPoint> cloudPoints, OPlane3D plane, CrossSectionsDetector detector) {
		// All coordinates in this method are in the plane coordinate system
		double zGap = detector.params._zGap;
		int clusterPtsMin = detector.params._clusterPtsMin;
		double binStep = detector.params._profilePointRadius;
		int clusterToUse = detector.params._clusterToUse;
		List<Coord3dDouble> points = new ArrayList<>();
		SpatialBounds bounds = new SpatialBounds();
		for(CloudPoint cloudPoint : cloudPoints) {
			Coord3dDouble pcd = PlaneUtils.convertToPlaneCoordinate(plane, cloudPoint.getCoordinate());
			bounds.addCoordinate(pcd);
			points.add(pcd);
		}
		Coord3dDouble groundPt = new Coord3dDouble(5.797984553464806, 1.580090332776308, 0.02280273900591334);
		HeightFilter filter = new HeightFilter(plane);
		for(double x = bounds.getMinX(); x < bounds.getMaxX(); x += binStep) {
			List<Coord3dDouble> binPoints = new ArrayList<>();
			SpatialBounds binBounds = new SpatialBounds();
			// Build the bin
			for(Coord3dDouble pcd : points) {
				if(pcd.getX() < x || pcd.getX() > x + binStep) {
					continue;
				}
				binPoints.add(pcd);
				binBounds.addCoordinate(pcd);
			}
			// Removing the bin's points means a point lying on a shared boundary is counted only
			// in the first bin.
			points.removeAll(binPoints);
			if(binBounds.isInvalid()) {
				// No point in the bounds, then it is considered to be free
				filter.addBin(x, false, null);
				continue;
			}
			if(binBounds.getSizeY() <= zGap) {
				// The whole bin is full, with gap below zGap
				filter.addBin(x, true, null);
				continue;
			}
			// Sort the points by Y, so they can look like the profile. There more
			// accurate ways to build this profile using KdTree...
			binPoints = sortByY(binPoints);
			// Determine the gaps between points exceeding zGap
			List<Integer> gaps = new ArrayList<>();
			// binPoints is sorted by Y, so gap index i marks a vertical jump of at least zGap
			// between point i and point i + 1.
			for(int i = 0; i < binPoints.size() - 1; i++) {
				double gapAbove = binPoints.get(i + 1).getY() - binPoints.get(i).getY();
				if(gapAbove >= zGap) {
					gaps.add(i);
				}
			}
			if(gaps.isEmpty()) {
				// No gap at all, then full if enough points
				filter.addBin(x, binPoints.size() > clusterPtsMin, null);
				continue;
			}
			// A gap exists, let's cluster the points
			List<int[]> clusters = new ArrayList<>();
			int curIndex = 0;
			for(Integer gap : gaps) {
				int gapMin = curIndex;
				int gapMax = gap;
				curIndex = gap + 1;
				// The index span must exceed clusterPtsMin, so the cluster needs at least
				// clusterPtsMin + 2 points. With the default 3, that is 5 points, for example
				// indices 0 to 4.
				if(gapMax - gapMin > clusterPtsMin) {
					clusters.add(new int[] {gapMin, gapMax});
				}
			}
			if((binPoints.size() - 1) - curIndex > clusterPtsMin) {
				clusters.add(new int[] {curIndex, binPoints.size() - 1});
			}
			if(clusters.isEmpty()) {
				// No clusters, then it is a free bin
				filter.addBin(x, false, null);
				continue;
			}
			int[] clusterToUseArray = null;
			if(clusterToUse == BOTTOM_CLUSTER) {
				// Clusters are built in ascending Y order, so the first is the lowest and the last
				// is the highest.
				clusterToUseArray = clusters.get(0);
			} else if(clusterToUse == TOP_CLUSTER) {
				clusterToUseArray = clusters.get(clusters.size() - 1);
			}
			Double minClusterZ = null;
			Double maxClusterZ = null;
			// We got clusters, let's use one on them
			for(int i = clusterToUseArray[0]; i <= clusterToUseArray[1]; i++) {
				double pointClusterZ = binPoints.get(i).getY();
				if(minClusterZ == null || pointClusterZ < minClusterZ) {
					minClusterZ = pointClusterZ;
				}
				if(maxClusterZ == null || pointClusterZ > maxClusterZ) {
					maxClusterZ = pointClusterZ;
				}
			}
			// Because the points are sorted, this range runs from the cluster's first Y to its
			// last Y.
			filter.addBin(x, false, new double[] {minClusterZ, maxClusterZ});
			continue;
		}
		return filter;
	}
	
}
