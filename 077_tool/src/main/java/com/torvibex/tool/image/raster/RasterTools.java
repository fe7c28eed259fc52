/*
 * Small helpers that read single samples by coordinates, fill blocks of pixels and copy blocks
 * between rasters. Each moves a RasterCursor row by row and calls the raster's own sample methods.
 */
package com.torvibex.tool.image.raster;

import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.sample.SampleValue;

/**
 * Helpers for reading, filling and copying raster samples.
 */
public final class RasterTools {

	/* Read a float sample at (x, y) */
	public static float getSampleFloat4(ImageSampleRaster raster, int band, int x, int y) {
		// A new cursor is created on every call, so reading many pixels this way allocates once
		// per pixel.
		RasterCursor cursor = raster.createCursor();
		cursor.setPosition(x, y);
		return raster.getFloat4(cursor, band);
	}

	/* Read a float sample at (x, y), or the default value outside the raster */
	public static float checkSampleFloat4(ImageSampleRaster raster, int band, int x, int y, float defaultValue) {
		if (x < 0 || y < 0 || x >= raster.getWidth() || y >= raster.getHeight()) {
			return defaultValue;
		}
		return getSampleFloat4(raster, band, x, y);
	}

	/* Set all bands of the pixels of a block to one sample value */
	public static void fillPart(ImageSampleRaster raster, int x, int y, int width, int height, SampleValue sample) {
		// Every band slot refers to the same SampleValue object.
		SampleValue[] pixel = new SampleValue[raster.getSampleModel().getSamplesPerPixel()];
		for (int i = 0; i < pixel.length; i++) {
			pixel[i] = sample;
		}
		fillPart2(raster, x, y, width, height, pixel);
	}

	/* Set the pixels of a block to a pixel value */
	public static void fillPart2(ImageSampleRaster raster, int x, int y, int width, int height, SampleValue[] pixel) {
		RasterCursor cursor = raster.createCursor();
		for (int j = 0; j < height; j++) {
			// The cursor is set again at each row because next would carry on past the block's
			// right edge instead of returning to column x.
			cursor.setPosition(x, y + j);
			for (int i = 0; i < width; i++) {
				raster.setPixel(cursor, pixel, null);
				cursor.next();
			}
		}
	}

	/**
	 * Copy a width by height block of pixels from the source raster, starting at the source
	 * cursor position, to the target raster, starting at the target cursor position.
	 */
	public static void copyPixels(ImageSampleRaster source, RasterCursor sourceCursor, ImageSampleRaster target,
		RasterCursor targetCursor, int width, int height) {
		// The block starts where both cursors stand; afterwards both cursors are left at the end
		// of the block's last row, not at their start.
		int sx = sourceCursor.getX();
		int sy = sourceCursor.getY();
		int tx = targetCursor.getX();
		int ty = targetCursor.getY();
		for (int j = 0; j < height; j++) {
			sourceCursor.setPosition(sx, sy + j);
			targetCursor.setPosition(tx, ty + j);
			for (int i = 0; i < width; i++) {
				source.copyPixel(sourceCursor, target, targetCursor);
				sourceCursor.next();
				targetCursor.next();
			}
		}
	}

	private RasterTools() {
	}
}
