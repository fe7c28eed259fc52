/*
 * Thins a point list to one point per cube of side cellSize, with the grid anchored at the first
 * point. For each cell it keeps the first point met in list order. The result follows the
 * TreeMap's cell key order rather than input order. A size of zero or less throws an exception,
 * and a list with fewer than two points is returned as the same object.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;

import java.util.ArrayList;
import java.util.TreeMap;

public final class DensityFilter {
	public static ArrayList<OPoint3D> filter(ArrayList<OPoint3D> points, double cellSize) {
		if (cellSize <= 0) {
			throw new IllegalArgumentException("DensityFilter : Invalid filter distance " + cellSize);
		}

		if (points.size() < 2) {
			return points;
		}

		OPoint3D p = points.get(0);
		Grid3D grid = new Grid3D(p.getX(), p.getY(), p.getZ(), cellSize, cellSize, cellSize);
		GridPoint3D cell = new GridPoint3D();
		TreeMap<GridPoint3D, OPoint3D> map = new TreeMap<>();

		// keep the first point of every grid cell
		for (int i = 0; i < points.size(); i ++) {
			p = points.get(i);
			cell.x = grid.getTileIndexX(p.getX());
			cell.y = grid.getTileIndexY(p.getY());
			cell.z = grid.getTileIndexZ(p.getZ());
			// The lookup key is reused, so a copy is stored for each new cell.
			if (map.get(cell) == null) {
				map.put(cell.copy(), p);
			}
		}

		return new ArrayList<OPoint3D>(map.values());
	}
}
