/*
 * Computes the mean 8-bit gray value of an image. It reads the image one row at a time as ARGB
 * ints, turns each pixel into integer luminance, and skips pixels equal to an ignored value when
 * asked.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.StandardImage;

/**
 * Grayscale (8-bit luminance) measures of images.
 */
public final class ImageGrayscale8 {

	private ImageGrayscale8() {}

	/**
	 * The average 8-bit gray value (0-255) of an image, optionally leaving out the pixels whose
	 * gray value equals ignoredValue (a background, for example white 255).
	 * Returns 0 when no pixel counts.
	 */
	public static double getAverageSampleValue(StandardImage image, boolean ignoreValue, double ignoredValue)
		throws Exception {
		int width = image.getWidth();
		int height = image.getHeight();
		RawIntARGBImage argbImage = ImageARGB32.create(image);
		int[] row = new int[width];
		double sum = 0.0;
		// A long count keeps very large images from overflowing the pixel tally.
		long count = 0;
		for (int y = 0; y < height; y++) {
			argbImage.grabIntARGB(0, y, width, 1, row);
			for (int x = 0; x < width; x++) {
				int c = row[x];
				// Luminance weights 0.299, 0.587, 0.114
				int gray = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF) + 500) / 1000;
				if (ignoreValue && gray == ignoredValue) continue;
				sum += gray;
				count++;
			}
		}
		return (count == 0) ? 0.0 : sum / count;
	}
}
