package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.app.ext.feature_detection.rutting.GridMap.GridCell;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups grid cells that have detected angles into RuttingCluster objects. It starts from the
 * steepest cells and widens the angle range pass by pass.
 */
public class Clustering {

	/**
	 * Groups rutting cells into clusters using a distance-based clustering algorithm.
	 * The clustering extracts Rutting areas where the cells have the largest angles.
	 * 
	 * @param maps - The list of {@link GridMap} objects where the rutting cells are saved.
	 * @param clusters - The list of {@link RuttingCluster} objects where the resulting clusters are saved.
	 * @param detector - The current {@link RuttingDetector} instance.
	 */
	protected static void clusterRuttingAreas(List<GridMap> maps, List<RuttingCluster> clusters, RuttingDetector detector) {
		
		// Handle empty input
		if (maps.isEmpty()) {
			return;
		}
		if(!detector.params._getClusters) {
			Message.print(RuttingDetector.MODULE, "Clustering is disabled by detection parameters.");
			return;
		}
		Message.print(RuttingDetector.MODULE, "Clustering rutting areas...");
		
		// Collect all valid Rutting angles
		List<Double> angles = new ArrayList<>();		
		// Border cells are included here, so they widen the min/max range even though the passes
		// below never cluster them.
		for(GridMap map : maps) {
			for(int y = 0; y < map.grid.length; y++) {
				for(int x = 0; x < map.grid[y].length; x++) {
					GridCell cell = map.grid[y][x];
					Double angle = cell.getAngle();
					if(angle != null) {
						angles.add(angle);
					}
				}
			}
		}

		// Determine angle thresholds for progressive clustering
		double[] anglesArray = toDoubleArray(angles);
		double maxAngle = Statistics.getMax(anglesArray);
		double minAngle = Statistics.getMin(anglesArray);
		double minAngleParam = detector.params._rutting_minAngle;

		// Progressively lower angle threshold to cluster areas with decreasing angles
		for(double i = 0.9; i >= 0; i -= 0.1) {

			List<GridCell> cellsParams = new ArrayList<>();
			// Example: with minAngle 2 and maxAngle 12, pass 0.9 keeps cells above 11 and pass 0.5
			// keeps cells above 7. The threshold never drops below the configured minimum.
			// Reaching that minimum sets i to 0, so that pass is the last one.
			double newMinAngle = minAngle+i*(maxAngle-minAngle);
			if(newMinAngle <= minAngleParam) {
				newMinAngle = minAngleParam;
				i = 0;
			}
			
			// Extract detected cells above current angle threshold
			for(GridMap gridMap : maps) {
				for(GridCell cell : gridMap.getListOfCells()) {
					if(cell.isNull() || cell.isBorder())
						continue;
					// The test is strict: a cell exactly at the threshold waits for a lower pass.
					// Cells picked in earlier passes match again here, and assignCellsToClusters
					// drops those already in a cluster.
					if(cell.getAngle() > newMinAngle) {
						cellsParams.add(cell);
					}
				}
			}
			// This uses continue rather than break, since a lower threshold may still select
			// cells.
			if(cellsParams.isEmpty())
				continue;

			// Cluster valid cells
			double maxDist = detector.params._clustering_minDistance*detector.params._gridCellSize;
			int minCell = detector.params._clustering_minNumCells;
			// New clusters for leftover cells are only opened during the first, high-threshold
			// passes; later passes can only grow existing clusters. While no cluster exists yet,
			// any pass builds clusters with minCell regardless of this flag.
			assignCellsToClusters(cellsParams, clusters, maxDist, minCell, i>0.6);
		}		
	}
	
	/**
	 * Assigns cells to new or existing clusters. If clusters are empty new clusters
	 * will be created from cells based on distance. Otherwise, if previous clusters 
	 * exist the cells will be added to the best clusters or new clusters will be
	 * created for each non assigned cell.
	 * 
	 * @param newCells - The list of new cells to be clustered.
	 * @param clusters - The list of existing {@link RuttingCluster} objects. Could be empty.
	 * @param maxDistance - The maximum distance threshold for clustering.
	 * @param minNum - The minimum size for clusters. Clusters with less cells that this value will not be created.
	 * @param createNewCluster - If true will always create a new cluster for non assigned cells, else will discard non assigned cells.
	 */
	private static void assignCellsToClusters(List<GridCell> newCells, List<RuttingCluster> clusters,
			double maxDistance, int minNum, boolean createNewCluster) {
		
		// If no previous clusters are available:
		// --------------------------------------
		if(clusters.isEmpty()) {
			
			// Create new clusters based on cell distances
			List<RuttingCluster> newClusters = buildClusters(newCells, maxDistance, minNum);
			// Only this path applies minNum; clusters built from leftover cells further down
			// accept single cells.
			for(RuttingCluster cluster : newClusters)
				clusters.add(cluster);
		
			// Return early
			return;
		}

		// Remove cells already inside existing clusters
		List<GridCell> cellsParams = new ArrayList<>(newCells);
		List<GridCell> cells = new ArrayList<>();
		for(GridCell cell : cellsParams) {
			boolean contained = false;
			for(RuttingCluster cluster : clusters) {
				// The cluster bounds are a cheap prefilter and the 0.05 box narrows the
				// candidates. Only exact 2D equality of cell centres counts as already contained.
				if(cluster.getBounds().contains2D(cell.getCenterCoordinate())) {
					SpatialBounds bounds = SpatialBounds.fromCoordinate(cell.getCenterCoordinate(), 0.05, 0.05, 0.05);
					for(GridCell cell2 : cluster.getCells()) {
						if(bounds.contains2D(cell2.getCenterCoordinate())) {
							if(cell2.getCenterCoordinate().isEqual2D(cell.getCenterCoordinate()))
								contained = true;
						}
					}
				}
			}
			if(!contained) {
				cells.add(cell);
			}
		}	
		
		// Merge to nearest existing cluster within max distance
		for(RuttingCluster cluster : clusters) {
			List<GridCell> toRemove = new ArrayList<>();
			for(GridCell cell : cells) {
				double dist = minDistance(cell, cluster);
				if(dist >= 0 && dist <= maxDistance) {
					cluster.addCell(cell);
					toRemove.add(cell);
				}
			}
			if(!toRemove.isEmpty())
				cells.removeAll(toRemove);
		}
		
		// Merge clusters that are now adjacent
		mergeClusters(clusters, maxDistance);
		
		// If createNewCluster = true:
		// ---------------------------
		// Create new clusters from the remaining cells
		if(createNewCluster) {			
			// With minNum 1, even a single leftover cell becomes a cluster here.
			List<RuttingCluster> results = buildClusters(cells, maxDistance, 1);
			for(RuttingCluster cluster : results)
				clusters.add(cluster);			
		}

	}

	/**
	 * Computes the minimum distance between a cell and a cluster.
	 * 
	 * @param cell - The {@link GridCell} object to test.
	 * @param cluster - The {@link RuttingCluster} object to used to test the distance with.
	 * @return - The minimum distance, or -1 if the cluster has no cells.
	 */
	private static double minDistance(GridCell cell, RuttingCluster cluster) {
		// -1 marks that no cell was seen, so callers must check dist >= 0 before comparing.
		double min = -1;
		Coord2dDouble p1 = cell.getCenterCoordinate();
		for(GridCell newCell : cluster.getCells()) {
			Coord2dDouble p2 = newCell.getCenterCoordinate();
			double dist = CoordinateUtils.distance2D(p1, p2);
			if(min <0 || dist < min)
				min = dist;
		}
		return min;
	}

	/**
	 * Creates new clusters from a list of provided cells based on adjacency using a simple flood-fill
	 * algorithm. The method builds clusters by grouping cells that are within a specified distance
	 * threshold and retains only those that meet the minimum cell count requirement.
	 * 
	 * @param cells - A {@link List} of {@link GridCell} objects to be clustered.
	 * @param maxDistance - The maximum distance allowed for cells to be considered part of the same cluster.
	 * @param minNum - The minimum number of cells required for a valid cluster.
	 * @return - A {@link List} of newly formed {@link RuttingCluster} objects.
	 */
	private static List<RuttingCluster> buildClusters(List<GridCell> cells, double maxDistance, int minNum){
		
		// Make a copy of the input cell list
		List<GridCell> remaining = new ArrayList<>(cells);
		List<RuttingCluster> clusters = new ArrayList<>();
		
		// Keep building clusters until all cells are assigned
		while(!remaining.isEmpty()) {
			
			// Start a new cluster with the first remaining cell
			List<GridCell> currentCluster = new ArrayList<>();
			// Flood fill: a cell joins if it is within maxDistance of any member. A chain of close
			// cells therefore forms one cluster even if its ends are far apart. Growth repeats
			// until a round adds nothing.
			currentCluster.add(remaining.get(0));
			remaining.remove(0);
			
			// Try to expand the cluster by attaching nearby cells
			boolean expanded = true;
			while(expanded) {
				expanded = false;
				List<GridCell> toAdd = new ArrayList<>();
				
				// Check distances between remaining cells and those in the current cluster
				for(GridCell cell : remaining) {
					for(GridCell clusterCell : currentCluster) {
						if(CoordinateUtils.distance2D(clusterCell.getCenterCoordinate(), cell.getCenterCoordinate()) <= maxDistance) {
							// Cell is close enough, add it to current cluster
							toAdd.add(cell);
							// Stopping at the first close member queues each cell only once per
							// round.
							break;
						}
					}
				}
				
				if(!toAdd.isEmpty()) {
					expanded = true;
					currentCluster.addAll(toAdd);
					remaining.removeAll(toAdd);
				}
			}
			
			// Keep the cluster only if it contains enough cells
			if(currentCluster.size() >= minNum)
				clusters.add(new RuttingCluster(currentCluster));
		}
		return clusters;
	}

	/**
	 * Merges clusters that are close to each other based on a distance threshold.
	 * The method compares clusters in pairs and merges them if the minimum distance
	 * between their cells is less than or equal to the specified threshold.
	 * 
	 * @param clusters - A {@link List} of {@link RuttingCluster} objects to be merged.
	 * @param maxDistance - The maximum distance allowed between clusters for merging.
	 */
	private static void mergeClusters(List<RuttingCluster> clusters, double maxDistance) {
		
		// Indices refer to the list as it is now; clusters are only removed after both loops
		// finish.
		boolean[] isRemove = new boolean[clusters.size()];
		Arrays.fill(isRemove, false);
		
		// Compare all cluster pairs
		for(int i = 0; i < clusters.size(); i++) {
			for(int j = i+1; j < clusters.size(); j++) {
				
				// A cluster already absorbed into an earlier one neither absorbs others nor is
				// absorbed again.
				if(isRemove[i] || isRemove[j])
					continue;
				
				RuttingCluster c1 = clusters.get(i);
				RuttingCluster c2 = clusters.get(j);
				
				double min = -1;
				
				// Find the minimum distance between cells of the two clusters
				for(GridCell cell1 : c1.getCells()) {
					for(GridCell cell2 : c2.getCells()) {
						double dist = CoordinateUtils.distance2D(cell1.getCenterCoordinate(), cell2.getCenterCoordinate());
						if(min < 0 || dist < min)
							min = dist;
					}
				}
								
				// Merge clusters if their minimum distance is below the threshold
				if(min <= maxDistance) {
					c1.addCluster(c2);
					isRemove[j] = true;
				}
			}
		}
		
		// Remove clusters that were merged into another cluster
		List<RuttingCluster> toRemove = new ArrayList<>();
		for(int i = 0; i < isRemove.length; i++) {
			if(isRemove[i]) {
				toRemove.add(clusters.get(i));
			}
		}
		clusters.removeAll(toRemove);
	}  
    
    /**
     * Converts a List of Double values to a primitive double[] array.
     *
     * @param list - The List containing Double values to convert.
     * @return - A primitive double[] array containing the same values.
     */
    private static double[] toDoubleArray(List<Double> list) {
        
        double[] values = new double[list.size()];
        for (int i=0; i<list.size(); i++) {
            // Unboxing is fine here because the list only holds non-null angles.
            values[i] = list.get(i);
        }
        return values;
    }

}
