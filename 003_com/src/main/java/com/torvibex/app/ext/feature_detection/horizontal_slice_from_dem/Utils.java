/*
 * Provides small static helpers for slice generation: printing that depends on a verbose flag, a
 * check that a path is an existing directory, the corner list of a bounds rectangle, and deletion
 * of a folder.
 */
package com.torvibex.app.ext.feature_detection.horizontal_slice_from_dem;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.io.File;

public class Utils {

	protected static void print(boolean verbose, String string) {
		if (verbose) {
			System.out.println(string);
		}
	}

	protected static boolean demPathIsDirectory(String demPath) {
		File demPathFile = new File(demPath);
		if (!demPathFile.exists())
			return false;
		if (demPathFile.isDirectory())
			return true;
		return false;
	}

	/**
	 * The corners are listed in order around the rectangle, so consecutive entries trace its
	 * outline as a polygon ring.
	 */
	protected static Coordinate[] getCoordsBounds(SpatialBounds bounds) {
		Coord2dDouble[] coords = { new Coord2dDouble(bounds.getMinX(), bounds.getMinY()),
				new Coord2dDouble(bounds.getMaxX(), bounds.getMinY()),
				new Coord2dDouble(bounds.getMaxX(), bounds.getMaxY()),
				new Coord2dDouble(bounds.getMinX(), bounds.getMaxY()) };
		return coords;
	}
	
	/**
	 * Deletes only the direct children and then the folder itself; a subfolder that is not empty
	 * cannot be removed by File.delete, so it would remain.
	 */
	protected static void delete(String path) {
		File fileToDelete = new File(path);
		if (fileToDelete.isDirectory()) {
			for (File file: fileToDelete.listFiles()) {
				file.delete();
			}
		}
		fileToDelete.delete();
	}

}
