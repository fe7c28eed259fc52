/*
 * Counts the normal samples of an image band into 256 bins, one per integer value, reading the
 * image in strips of up to 256 rows; counts add up across calls to addSamples.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;

/**
 * Histogram of 8 bit samples: one bin for each sample value 0 to 255.
 */
public final class Histogram {

	private long[] counts = new long[256];

	public Histogram() {
	}

	/**
	 * Count the normal samples of a band of an image; samples outside 0 to 255 are clamped.
	 */
	public void addSamples(StandardImage image, int band, SpecialSamples specialSamples) throws Exception {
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
					if (sample.isNormal()) {
						// The cast truncates toward zero: 3.9 counts as 3, -0.5 as 0, 300 clamps
						// to 255, and NaN casts to 0.
						int v = (int) sample.getValue();
						counts[v < 0 ? 0 : (v > 255 ? 255 : v)]++;
					}
					cursor.next();
				}
			}
			raster.close();
		}
	}

	public int getSize() {
		return counts.length;
	}

	public long getInstanceCount(int bin) {
		return counts[bin];
	}

	/* Sample value of a bin */
	public double getSampleValue(int bin) {
		// Bins are the sample values themselves, so bin k stands for value k.
		return bin;
	}
}
