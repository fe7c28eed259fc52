/*
 * Presents a caller's array of packed RGB ints as an RGB standard image, row by row with the full
 * image width as stride. Grabs copy a block into three-byte RGB rasters through
 * ImageRGB24.createRaster. The buffered image is built from the same array by
 * BufferedImageFactory. There is no geographic transform.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardModels;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * An RGB image on an array of packed RGB ints, row by row. The alpha byte of the ints is not
 * used.
 */
public final class WrapperIntArray implements StandardImage {

	private int[] pixels;
	private int width;
	private int height;

	public WrapperIntArray(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final ImageSampleModel getSampleModel() {
		return StandardModels.SM_3BAND_8BIT;
	}

	@Override
	public final ImageColorModel getColorModel() {
		return StandardModels.CM_RGB;
	}

	@Override
	public final AffineTransform getGeoTransform() {
		return null;
	}

	@Override
	public final ImageSampleRaster grab(int x, int y, int width, int height) throws Exception {
		// The block starts at index y * this.width + x, and each next row is this.width ints
		// further; in a 10-wide image, a block at (2, 3) starts at 32. The block must lie inside
		// the image for these indices to stay in the array.
		return ImageRGB24.createRaster(pixels, y * this.width + x, this.width, width, height);
	}

	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		return BufferedImageFactory.createRGBInt(width, height, pixels, false);
	}

	/* The array belongs to the caller and stays as it is */
	@Override
	public final void close(boolean forceClose) {
		pixels = null;
	}
}
