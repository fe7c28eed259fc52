/*
 * Builds an equal-width histogram in two passes over one band. The first pass finds the smallest
 * and largest normal, finite sample, and the second counts each such sample into its bin. Both
 * passes use scan, which reads the image in strips of up to 256 rows and sends each value either
 * to a min/max pair or to a histogram.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;

/**
 * Histogram of the normal samples of an image band over bins of equal width between the smallest
 * and the largest sample. Bin k covers [getSampleValue0(k), getSampleValue1(k)); the last bin
 * includes the largest sample.
 */
public final class FloatHistogram {

	private long[] counts;
	private double min;
	private double binWidth;

	/**
	 * Count the samples of an image band.
	 *
	 * @param binCount number of bins
	 * @param specialSamples samples not counted
	 */
	public FloatHistogram(int binCount, StandardImage image, int band, SpecialSamples specialSamples) throws Exception {
		counts = new long[binCount];
		// With no normal sample, counts stay zero and min and binWidth stay 0, so every bin then
		// reports the range [0, 0).
		double[] minMax = getMinMaxSampleValue(image, band, specialSamples);
		if (minMax == null) {
			return;
		}
		min = minMax[0];
		// Example: min 0, max 10 and 4 bins give a width of 2.5; equal min and max give a width of
		// 0, and add then puts every sample in bin 0.
		binWidth = (minMax[1] - minMax[0]) / binCount;
		scan(image, band, specialSamples, null, this);
	}

	/**
	 * Return the smallest and largest normal sample of an image band, {@code null} if it has none.
	 */
	public static double[] getMinMaxSampleValue(StandardImage image, int band, SpecialSamples specialSamples) throws Exception {
		double[] minMax = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE };
		scan(image, band, specialSamples, minMax, null);
		// Starting from the largest positive and negative doubles, any counted sample makes min <=
		// max; a single sample is returned as both bounds.
		return minMax[0] > minMax[1] ? null : minMax;
	}

	/* Read the normal finite samples into the min/max pair, or into the bins of the histogram */
	private static void scan(StandardImage image, int band, SpecialSamples specialSamples, double[] minMax,
		FloatHistogram histogram) throws Exception {
		int width = image.getWidth();
		int height = image.getHeight();
		SampleValue sample = SampleValue.create(0.0);
		for (int y0 = 0; y0 < height; y0 += 256) {
			int rows = Math.min(256, height - y0);
			ImageSampleRaster raster = image.grab(0, y0, width, rows);
			RasterCursor cursor = raster.createCursor();
			for (int y = 0; y < rows; y++) {
				cursor.setPosition(0, y);
				for (int x = 0; x < width; x++) {
					raster.getSample(cursor, band, sample, specialSamples);
					double v = sample.getValue();
					if (sample.isNormal() && !Double.isNaN(v) && !Double.isInfinite(v)) {
						if (histogram != null) {
							histogram.add(v);
						}
						else {
							minMax[0] = Math.min(minMax[0], v);
							minMax[1] = Math.max(minMax[1], v);
						}
					}
					cursor.next();
				}
			}
			raster.close();
		}
	}

	private void add(double value) {
		// Division truncates: with min 0 and width 2.5, value 7.4 goes to bin 2, and value 10
		// gives bin 4, which the clamp below moves into the last bin.
		int bin = binWidth > 0.0 ? (int) ((value - min) / binWidth) : 0;
		counts[bin < 0 ? 0 : (bin >= counts.length ? counts.length - 1 : bin)]++;
	}

	public int getSize() {
		return counts.length;
	}

	public long getInstanceCount(int bin) {
		return counts[bin];
	}

	/* Lower bound of a bin */
	public double getSampleValue0(int bin) {
		return min + bin * binWidth;
	}

	/* Upper bound of a bin */
	public double getSampleValue1(int bin) {
		return min + (bin + 1) * binWidth;
	}
}
