/*
 * Renders sample rasters as ARGB pixel arrays and BufferedImages. create hands a raster already
 * laid out as 0xAARRGGBB ints straight to BufferedImageFactory and otherwise goes through toARGB.
 * toARGB picks a color-table, RGB-band or gray rendering for each raster, then replaces background
 * and missing samples with their colors. getRange gives the value range used to stretch gray
 * rasters, and toByte and clamp turn samples into 0..255 components.
 */
package com.torvibex.tool.image.raster;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Converts sample rasters into ARGB buffered images through their color model: indexed images
 * through the color table, images with red, green and blue bands per component, and other images
 * as gray from their first band. Background and missing samples get their special color.
 */
public final class BufferedImages {

	public static BufferedImage create(ImageSampleRaster raster) {
		return create(raster, false);
	}

	/**
	 * Convert a raster into a buffered image.
	 *
	 * @param copy {@code true} to never share the raster buffer with the image (a packed ARGB
	 *             raster is otherwise wrapped as it is)
	 */
	public static BufferedImage create(ImageSampleRaster raster, boolean copy) {
		int width = raster.getWidth();
		int height = raster.getHeight();
		ImageSampleModel sm = raster.getSampleModel();
		ImageColorModel cm = raster.getColorModel();
		int[] rgb = cm.getRGBIndexes();
		int alpha = cm.findBand("Alpha");
		// Packed 0xAARRGGBB pixels are already in the buffered image layout
		if (raster instanceof IntPackedRaster && sm.isPacked() && sm.getSamplesPerPixel() == 4
			&& sm.getBitsPerSample() == 8 && alpha == 0 && rgb != null && rgb[0] == 1 && rgb[1] == 2
			&& rgb[2] == 3) {
			int[] pixels = ((IntPackedRaster) raster).getIntBuffer();
			// Without copy, the image and the raster share one int array, so later writes to
			// either show in the other.
			return BufferedImageFactory.createARGBInt(width, height, copy ? pixels.clone() : pixels, false);
		}
		return BufferedImageFactory.createARGBInt(width, height, toARGB(raster, null, cm.getSpecialSamples()), false);
	}

	/**
	 * Return the ARGB colors of all pixels of the raster, row by row.
	 *
	 * @param colorTable colors of an indexed raster, {@code null} to use the color model's
	 * @param specials special samples, shown in their colors
	 */
	public static int[] toARGB(ImageSampleRaster raster, int[] colorTable, SpecialSamples specials) {
		int width = raster.getWidth();
		int height = raster.getHeight();
		ImageSampleModel sm = raster.getSampleModel();
		ImageColorModel cm = raster.getColorModel();
		int[] table = colorTable != null ? colorTable : cm.getColorTable();
		int[] rgb = cm.getRGBIndexes();
		int alpha = cm.findBand("Alpha");
		int[] argb = new int[width * height];
		RasterCursor cursor = raster.createCursor();
		SampleValue sample = SampleValue.create(0.0);
		// Gray images of wide or floating point samples are stretched over their value range
		double min = 0.0;
		// The default scale maps 0..maximum sample onto 0..255. Only gray rasters with more than
		// 16 bits, floating point or negative samples are stretched over their actual normal
		// range: range 10..60 gives scale 5.1, and value 35 becomes round(127.5) = 128. An
		// all-equal range gives scale 0, so every pixel is black; with no normal sample at all,
		// the default is kept.
		double scale = 255.0 / sm.getMaximumSample();
		if (table == null && rgb == null && (sm.getBitsPerSample() > 16 || sm.isFloatingPoint()
			|| sm.getMinimumSample() < 0)) {
			double[] range = getRange(raster, specials);
			if (range != null) {
				min = range[0];
				scale = range[1] > range[0] ? 255.0 / (range[1] - range[0]) : 0.0;
			}
		}
		int k = 0;
		for (int y = 0; y < height; y++) {
			cursor.setPosition(0, y);
			for (int x = 0; x < width; x++) {
				int color;
				if (table != null) {
					raster.getSample(cursor, 0, sample, specials);
					int index = (int) sample.getValue();
					// An index outside the table gives 0, which is fully transparent.
					color = index >= 0 && index < table.length ? table[index] : 0;
				}
				else if (rgb != null) {
					raster.getSample(cursor, rgb[0], sample, specials);
					int r = toByte(sample.getValue(), sm);
					raster.getSample(cursor, rgb[1], sample, specials);
					int g = toByte(sample.getValue(), sm);
					raster.getSample(cursor, rgb[2], sample, specials);
					int b = toByte(sample.getValue(), sm);
					int a = 255;
					if (alpha >= 0) {
						// Alpha is read with getFloat8 and scaled like the other components, so it
						// is never itself tested for special values.
						a = toByte(raster.getFloat8(cursor, alpha), sm);
					}
					color = (a << 24) | (r << 16) | (g << 8) | b;
				}
				else {
					raster.getSample(cursor, 0, sample, specials);
					int v = clamp((sample.getValue() - min) * scale);
					color = 0xFF000000 | (v << 16) | (v << 8) | v;
				}
				// The special test looks at the last sample read by getSample: the index, the blue
				// sample or band 0. Its color replaces the pixel, and a null color gives 0.
				if (!sample.isNormal()) {
					Color c = specials.getColor(sample.getValue());
					color = c == null ? 0 : c.getRGB();
				}
				argb[k++] = color;
				cursor.next();
			}
		}
		return argb;
	}

	/* Smallest and largest normal sample of band 0, null if there is none */
	private static double[] getRange(ImageSampleRaster raster, SpecialSamples specials) {
		// Costs one extra full pass over band 0. NaN and infinite values are skipped even when
		// classed as normal.
		double[] range = null;
		RasterCursor cursor = raster.createCursor();
		SampleValue sample = SampleValue.create(0.0);
		for (int y = 0; y < raster.getHeight(); y++) {
			cursor.setPosition(0, y);
			for (int x = 0; x < raster.getWidth(); x++) {
				raster.getSample(cursor, 0, sample, specials);
				double v = sample.getValue();
				if (sample.isNormal() && !Double.isNaN(v) && !Double.isInfinite(v)) {
					if (range == null) {
						range = new double[] { v, v };
					}
					else if (v < range[0]) {
						range[0] = v;
					}
					else if (v > range[1]) {
						range[1] = v;
					}
				}
				cursor.next();
			}
		}
		return range;
	}

	/* Color component of a sample: integer samples scaled from their range, others clamped */
	private static int toByte(double value, ImageSampleModel sm) {
		if (sm.isFloatingPoint()) {
			return clamp(value);
		}
		// Integer samples are scaled by 255 over the maximum sample: 32768 with maximum 65535
		// gives round(127.5) = 128. Floating point samples are taken as already in 0..255.
		return clamp(value * 255.0 / sm.getMaximumSample());
	}

	private static int clamp(double value) {
		// Rounding and then clamping keeps every result in 0..255, so shifted components never
		// spill into neighbouring bytes.
		int v = (int) Math.round(value);
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private BufferedImages() {
	}
}
