/*
 * Estimates a cubic cell size at which a point cloud averages a target number of points per
 * occupied cell. The constructor spreads one to seven sample windows along the provider's point
 * stream by skipping points between them. readPoints loads each window into three float offset
 * arrays that are shared and overwritten for every window. computeCellSize halves a cube size
 * until the window's density falls to the target, then interpolates between the last two sizes.
 * The per-window sizes are averaged, with the extremes trimmed once there are five or more. The
 * provider is rewound at the end, and the result is read through getCellSize.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

public final class DensityDetector {
	private PointCloudProvider provider;
	private String crs;
	/**
	 * This is the average number of points per occupied cell that the search aims for.
	 */
	private double targetDensity;
	private ArrayList<DensityCheck> checks;
	private double cellSize;
	/**
	 * These hold the current window's coordinates relative to its first point, scaled to meters
	 * for geographic CRSs. Floats suffice because the values are small offsets rather than
	 * absolute coordinates.
	 */
	private float[] offsetsX;
	private float[] offsetsY;
	private float[] offsetsZ;
	
	public static double getCellSize(PointCloudProvider provider, String crs, ProgressMonitor monitor)
		throws Exception {

		DensityDetector detector = new DensityDetector(provider, crs, monitor);
		return detector.getCellSize();
	}
	
	public DensityDetector(PointCloudProvider provider, String crs, ProgressMonitor monitor)
		throws Exception {
		
		this.provider = provider;
		this.crs = crs;
		cellSize = 0.0;
		// A setting that is missing or not above zero falls back to 250 points per cell.
		targetDensity = Numbers.getDouble(Settings.get("pointcloud.density.detector.average.points.per.cell", "0.0"), 0.0);
		if (targetDensity <= 0.0) {
			targetDensity = 250.0;
		}
		
		Message.print("DensityDetector", "Target density is " + targetDensity + " points per cell");
		
		checks = new ArrayList<>();
		int sampleSize = Numbers.getInteger(Settings.get("pointcloud.density.detector.sample.size", "0"), 0);
		// A sample size below 1,000 falls back to 2,000,000 points per window.
		if (sampleSize < 1000) {
			sampleSize = 2000000;
		}
		
		offsetsX = new float[sampleSize];
		offsetsY = new float[sampleSize];
		offsetsZ = new float[sampleSize];
		long tileCount = provider.getPointCountEstimate();
		Message.print("DensityDetector", tileCount + " points in pointcloud");
		Message.print("DensityDetector", sampleSize + " points in check");
		// The check count is the number of whole windows that fit in the estimate, clamped to
		// 1..7. For example, 9,000,000 points with 2,000,000-point windows gives 4 checks.
		int checkCount = (int)(tileCount / offsetsX.length);
		if (checkCount > 7) {
			checkCount = 7;
		}
		else if (checkCount <= 0) {
			checkCount = 1;
		}
		
		Message.print("DensityDetector", "Running " + checkCount + " density checks");
		// The points left over are split into equal gaps: (9,000,000 - 4 * 2,000,000) / 4 =
		// 250,000. With fewer points than one window, the gap is clamped to 0.
		long skip = (tileCount - checkCount * offsetsX.length) / checkCount;
		if (skip < 0) {
			skip = 0;
		}
		
		long current = 0;
		DensityCheck check;
		
		for (int i = 0; i < checkCount; i ++) {
			if (monitor != null && monitor.shouldCancel()) {
				break;
			}
			
			long doSkip = skip;
			if (i == 0) {
				// The first gap is halved (125,000 in the example), which moves the windows away
				// from the very start of the stream.
				doSkip /= 2;
			}
			
			Message.print("DensityDetector", "Skipping " + doSkip + " points");
			if (doSkip > 0) {
				current += provider.skipPoints(doSkip);
			}
			
			Message.print("DensityDetector", "Running density check " + i);
			check = new DensityCheck();
			// current tracks the stream position, and it is kept only so the log can say where
			// each window started.
			check.count = current;
			readPoints(check, monitor);
			if (monitor != null && monitor.shouldCancel()) {
				break;
			}
			
			// A window that read no points, because the stream ended or the read was cancelled, is
			// left out of the average.
			if (check.cellCount > 0) {
				computeCellSize(check);
				checks.add(check);
			}
			
			current += check.cellCount;
		}
		
		// The provider is rewound so callers can read it again from the start; after a cancel,
		// cellSize stays 0.0.
		provider.rewind();
		
		if (monitor != null && monitor.shouldCancel()) {
			return;
		}
		
		// The sample arrays are released once every window is done.
		offsetsX = null;
		offsetsY = null;
		offsetsZ = null;
		
		Message.print("DensityDetector", "Ran all " + checkCount + " checks for target density " + targetDensity);
		
		final ArrayList<Double> cellSizes = new ArrayList<>(checks.size());
		for (DensityCheck c : checks) {
			Message.print("DensityDetector", "Cellsize at " + c.count + ": " + c.density);
		}

		for (DensityCheck c : checks) {
			cellSizes.add(c.density);
		}
		
		// drop the smallest and largest cell size when there are enough checks
		Collections.sort(cellSizes, null);
		// Below five results all are averaged; from five up, the single smallest and largest are
		// dropped. With no results, 0.0/0 makes cellSize NaN.
		if (cellSizes.size() >= 5) {
			cellSizes.remove(cellSizes.size() - 1);
			cellSizes.remove(0);
		}
		
		for (Double d : cellSizes) {
			cellSize += d;
		}
		
		cellSize /= (double)cellSizes.size();
		Message.print("DensityDetector", "Point count is " + tileCount);
		Message.print("DensityDetector", "Average of " + cellSizes.size() + " cell sizes is " + cellSize);
	}
	
	public final double getCellSize() {
		return cellSize;
	}
	
	private void readPoints(DensityCheck check, ProgressMonitor monitor)
		throws Exception {
		
		// These defaults give an origin of 0 and a scale of 1 on every axis. On this check, minX,
		// minY and maxX hold the origin's X, Y and Z, while maxY, cellWidth and cellHeight hold
		// the X, Y and Z scales.
		check.cellCount = 0;
		check.bounds = new SpatialBounds();
		check.minX = 0.0;
		check.minY = 0.0;
		check.maxX = 0.0;
		check.maxY = 1.0;
		check.cellWidth = 1.0;
		check.cellHeight = 1.0;
		
		Message.print("DensityDetector", "Reading " + offsetsX.length + " points");
		CloudPoint point;
		boolean first = true;
		// Reading stops when the arrays are full, when nextPoint returns null, or when the monitor
		// cancels.
		while (check.cellCount < offsetsX.length) {
			if (monitor != null && monitor.shouldCancel()) {
				break;
			}
			
			point = provider.nextPoint();
			if (point == null) {
				break;
			}
			
			if (first) {
				check.minX = point.getX();
				check.minY = point.getY();
				check.maxX = point.getZ();
				
				// geographic coordinates are scaled to meters around the first point
				if (crs != null && Strings.length(crs) > 0 && CRS.getCRS(crs).isGeoGraphic()) {
					// X is scaled by meters per degree of longitude and Y by meters per degree of
					// latitude at the first point; Z keeps a scale of 1.
					LocalGeoGraphicPlane plane = new LocalGeoGraphicPlane(crs, check.minX, check.minY);
					check.maxY = plane.getMeterPerDegLon();
					check.cellWidth = plane.getMeterPerDegLat();
				}
					
				first = false;											
				Message.print("DensityDetector", "Origin X = " + check.minX);
				Message.print("DensityDetector", "Origin Y = " + check.minY);
				Message.print("DensityDetector", "Origin Z = " + check.maxX);
				Message.print("DensityDetector", "Scale X = " + check.maxY);
				Message.print("DensityDetector", "Scale Y = " + check.cellWidth);
				Message.print("DensityDetector", "Scale Z = " + check.cellHeight);
			}
				
			offsetsX[check.cellCount] = (float)((point.getX() - check.minX) * check.maxY);
			offsetsY[check.cellCount] = (float)((point.getY() - check.minY) * check.cellWidth);
			offsetsZ[check.cellCount] = (float)((point.getZ() - check.maxX) * check.cellHeight);
			// The bounds are built from the offsets, so computeCellSize's starting size is in the
			// same scaled units.
			check.bounds.addXYZ(offsetsX[check.cellCount], offsetsY[check.cellCount], offsetsZ[check.cellCount]);
			check.cellCount ++;
		}
		
		if (monitor != null && monitor.shouldCancel()) {
			return;
		}
		
		Message.print("DensityDetector", "Read " + check.cellCount + " points");
		Message.print("DensityDetector", "Spatial bounds are " + check.bounds);
	}
	
	/**
	 * Counts sampled points per cell of the given grid. One GridPoint3D is reused as the lookup
	 * key and is copied only when a new cell is inserted, because the key keeps being changed
	 * afterwards.
	 */
	private void countCells(DensityCheck check, Grid3D grid, TreeMap<GridPoint3D, MInteger> cells) {
		GridPoint3D p = new GridPoint3D();
		MInteger count;
		
		for (int i = 0; i < check.cellCount; i++) {
			p.x = grid.getTileIndexX(offsetsX[i]);
			p.y = grid.getTileIndexY(offsetsY[i]);
			p.z = grid.getTileIndexZ(offsetsZ[i]);
			count = cells.get(p);
			if (count == null) {
				count = new MInteger(0);
				cells.put(p.copy(), count);
			}
			
			count.increase();
		}
	}

	/**
	 * Finds a cell size for one window and stores it in check.density. The search starts from the
	 * window's largest extent, so the first grid has only a few large cells.
	 */
	private void computeCellSize(DensityCheck check) {
		double density, previousDensity, previousCellSize;
		Grid3D grid;
		TreeMap<GridPoint3D, MInteger> cells;
		
		check.density = Math.max(check.bounds.getSizeX(), Math.max(check.bounds.getSizeY(), check.bounds.getSizeZ()));
		Message.print("DensityDetector", "Initial cell size is " + check.density);
		Message.print("DensityDetector", "Target density is " + targetDensity);
		previousCellSize = 0.0;
		previousDensity = 0.0;
		cells = new TreeMap<>();
		
		// halve the cell size until the density drops to the target
		do {
			grid = new Grid3D(0.0, 0.0, 0.0, check.density, check.density, check.density);
			cells.clear();
			countCells(check, grid, cells);
			check.index = cells.size();
			// Density is the number of sampled points divided by the number of occupied cells.
			density = (double)check.cellCount / (double)check.index;
			// While the density is above the target, the size is halved and the last size and
			// density are kept. If the first size already meets the target, those stay at 0, and
			// the interpolation line runs through the origin.
			if (density > targetDensity) {
				previousCellSize = check.density;
				previousDensity = density;
				check.density /= 2.0;
				
				Message.print("DensityDetector", "Density is " + density);
				Message.print("DensityDetector", "Trying smaller cell size " + check.density);
			}
			else {
				break;
			}
		}
		while (true);
		
		Message.print("DensityDetector", "Final density is " + density);
		Message.print("DensityDetector", "Final cell size is " + check.density);
		Message.print("DensityDetector", "Found " + check.index + " cells");
		
		// interpolate the cell size for the target density between the last two steps
		OLine2D line = OLine2D.fromXY(check.density, density, previousCellSize, previousDensity);
		Message.print("DensityDetector", "Optimal line " + line);
		double toCellSize = line.getPoint(line.getPointAtY(targetDensity)).getX();
		Message.print("DensityDetector", "Optimal density at cell size " + toCellSize);
		check.density = toCellSize;
		
		// This recount at the interpolated size only serves to log the point counts of up to five
		// of the fullest cells, read from the end of the ascending sort.
		grid = new Grid3D(0.0, 0.0, 0.0, toCellSize, toCellSize, toCellSize);
		cells.clear();
		countCells(check, grid, cells);
		
		ArrayList<Integer> cellCounts = new ArrayList<>(cells.size());
		for (MInteger count : cells.values()) {
			cellCounts.add(count.get());
		}
		
		Collections.sort(cellCounts, null);
		Message.print("DensityDetector", "Point count for largest cells:");
		int max = 5;
		max = Math.min(max, cellCounts.size());
		for (int i = 0; i < max; i ++) {
			Message.print("DensityDetector", "Point count " + cellCounts.get(cellCounts.size() - 1 - i));
		}
	}
}
