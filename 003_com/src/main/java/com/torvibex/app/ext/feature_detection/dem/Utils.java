package com.torvibex.app.ext.feature_detection.dem;

import com.torvibex.app.ext.feature_detection.detection.CRSUtils;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.spath.SPath;

import java.io.File;

/**
 * Raster and file helpers of the DEM creation. Raster samples are stored row by row: the sample
 * of column col and row row is at index row * width + col.
 */
public final class Utils {

	private Utils() {
		// private constructor - utility class
	}

	/**
	 * The samples as data[row][col].
	 */
	protected static double[][] convertTo2D(double[] data, int width, int height) {
		double[][] result = new double[height][width];
		for (int row = 0; row < height; row++) {
			System.arraycopy(data, row * width, result[row], 0, width);
		}
		return result;
	}

	/**
	 * {column, row} of the sample index.
	 */
	protected static int[] pixelIndexToPos(int index, int width, int height) {
		return new int[]{index % width, index / width};
	}

	/**
	 * Adds the suffix to the file name before its extension: "dir\dem.omi" and "_3" give
	 * "dir\dem_3.omi".
	 */
	protected static String addExtension(String fileName, String suffix) {
		int dot = fileName.lastIndexOf('.');
		if (dot <= fileName.lastIndexOf(File.separatorChar) || dot <= fileName.lastIndexOf('\\')) {
			return fileName + suffix;
		}
		return fileName.substring(0, dot) + suffix + fileName.substring(dot);
	}

	protected static SPath convertSPathCRS(SPath path, String sourceCRS, String targetCRS) {
		return CRSUtils.convertSPath(path, CRSTransform.createIfNeeded(sourceCRS, targetCRS));
	}
}
