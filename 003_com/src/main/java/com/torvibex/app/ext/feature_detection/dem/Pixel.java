/*
 * Accumulates the Z values of the points that fall in one raster cell, then reduces them to a cell
 * height or marks the cell invalid. calculateValue must run first: it picks highest, lowest,
 * median or mean, and it stores the missing-sample value that setInvalid writes.
 * checkNonHorizontal and checkCarRoof can afterwards only turn a valid cell invalid. isInvalid and
 * getHeight expose the result.
 */
package com.torvibex.app.ext.feature_detection.dem;

import java.util.Arrays;

/**
 * One DEM raster cell: collects the Z values of the cloud points that fall in it and gives the
 * cell height chosen by the CreateDEM VALUE_OF_INTEREST constants.
 */
public class Pixel {

	/**
	 * The array starts at 4 slots and doubles when full; only the first count entries are
	 * meaningful.
	 */
	private double[] heights = new double[4];
	private int count = 0;
	private double height;
	private double invalidValue;
	private boolean invalid = true;

	/**
	 * Adds the Z value of one point.
	 */
	protected void update(double z) {
		if (count == heights.length) {
			heights = Arrays.copyOf(heights, count * 2);
		}
		heights[count++] = z;
	}

	/**
	 * Sets the height from the collected values; with fewer than pixelMinPts values (or none) the
	 * pixel is invalid and its height is missingSampleValue.
	 */
	protected void calculateValue(int valueOfInterest, Integer pixelMinPts, double missingSampleValue) {
		// Stored first because setInvalid writes invalidValue as the height.
		invalidValue = missingSampleValue;
		// A null pixelMinPts means only an empty cell is invalid; e.g. with a minimum of 3, a cell
		// with 2 points is rejected.
		if (count == 0 || (pixelMinPts != null && count < pixelMinPts)) {
			setInvalid();
			return;
		}
		invalid = false;
		if (valueOfInterest == CreateDEM.VALUE_OF_INTEREST_HIGHEST) {
			height = getMax();
		} else if (valueOfInterest == CreateDEM.VALUE_OF_INTEREST_LOWEST) {
			height = getMin();
		} else if (valueOfInterest == CreateDEM.VALUE_OF_INTEREST_MEDIAN) {
			double[] sorted = Arrays.copyOf(heights, count);
			Arrays.sort(sorted);
			// With an even count the two middle values are averaged, e.g. 1, 2, 3, 5 gives 2.5;
			// with an odd count the middle value is taken.
			height = count % 2 == 1 ? sorted[count / 2] : 0.5 * (sorted[count / 2 - 1] + sorted[count / 2]);
		} else {
			// Any valueOfInterest other than the three above falls back to the mean.
			double sum = 0;
			for (int i = 0; i < count; i++) {
				sum += heights[i];
			}
			height = sum / count;
		}
	}

	/**
	 * A pixel whose points spread over more than noiseThickness in Z lies on a non-horizontal
	 * surface (wall, vegetation...) and is made invalid.
	 */
	protected void checkNonHorizontal(double noiseThickness, double invalidValue) {
		this.invalidValue = invalidValue;
		// The test uses the spread of all collected values, not the chosen height; e.g. values 0.0
		// and 0.3 with a thickness of 0.1 make the cell invalid. Checking !invalid first also
		// means getMin and getMax always see at least one value.
		if (!invalid && getMax() - getMin() > noiseThickness) {
			setInvalid();
		}
	}

	/**
	 * A pixel higher than the lowest of its neighbour heights by more than verticalNeighborhood
	 * lies on an object above the ground (car roof...) and is made invalid.
	 */
	protected void checkCarRoof(double[] neighborHeights, double verticalNeighborhood, double invalidValue) {
		this.invalidValue = invalidValue;
		if (invalid || neighborHeights.length == 0) {
			return;
		}
		double lowest = neighborHeights[0];
		for (double h : neighborHeights) {
			lowest = Math.min(lowest, h);
		}
		// Only the lowest neighbour counts, e.g. height 1.6 with neighbours 0.1 and 0.2 and a
		// limit of 0.5 gives 1.5 > 0.5, so the cell becomes invalid.
		if (height - lowest > verticalNeighborhood) {
			setInvalid();
		}
	}

	protected boolean isInvalid() {
		return invalid;
	}

	protected double getHeight() {
		return height;
	}

	private void setInvalid() {
		invalid = true;
		height = invalidValue;
	}

	private double getMin() {
		double min = Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			min = Math.min(min, heights[i]);
		}
		return min;
	}

	private double getMax() {
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			max = Math.max(max, heights[i]);
		}
		return max;
	}
}
