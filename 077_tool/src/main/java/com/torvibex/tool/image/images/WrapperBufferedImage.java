/*
 * Adapts a java.awt BufferedImage to the standard image interface without copying its pixels.
 * Whether the image has alpha is read once at construction, and it picks both the models and the
 * grab path. With alpha, grab fills a packed ARGB raster straight from getRGB; without it, grab
 * builds RGB bytes through ImageRGB24.createRaster. The wrapper never has a geographic transform.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardModels;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * A buffered image as a standard image: 32-bit ARGB when the image has alpha, otherwise 24-bit
 * RGB.
 */
public final class WrapperBufferedImage implements StandardImage {

	private BufferedImage image;
	private boolean alpha;

	public WrapperBufferedImage(BufferedImage image) {
		this.image = image;
		this.alpha = image.getColorModel().hasAlpha();
	}

	@Override
	public final int getWidth() {
		return image.getWidth();
	}

	@Override
	public final int getHeight() {
		return image.getHeight();
	}

	@Override
	public final ImageSampleModel getSampleModel() {
		return alpha ? StandardModels.SM_4BAND_8BIT_PACKED : StandardModels.SM_3BAND_8BIT;
	}

	@Override
	public final ImageColorModel getColorModel() {
		return alpha ? StandardModels.CM_ARGB : StandardModels.CM_RGB;
	}

	@Override
	public final AffineTransform getGeoTransform() {
		return null;
	}

	@Override
	public final ImageSampleRaster grab(int x, int y, int width, int height) throws Exception {
		if (alpha) {
			ImageSampleRaster raster = getSampleModel().createRaster(width, height, getColorModel());
			// getRGB gives default sRGB ARGB ints, written directly into the packed raster's int
			// buffer with a scan of width.
			image.getRGB(x, y, width, height, (int[]) raster.getBuffer(), 0, width);
			return raster;
		}
		int[] rgb = new int[width * height];
		image.getRGB(x, y, width, height, rgb, 0, width);
		// Without alpha, the same ints are repacked into three bytes per pixel and the alpha byte
		// is dropped.
		return ImageRGB24.createRaster(rgb, 0, width, width, height);
	}

	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		// The wrapped instance itself is returned, so changes to it show in this image.
		return image;
	}

	/* The buffered image belongs to the caller and stays as it is */
	@Override
	public final void close(boolean forceClose) {
		image = null;
	}
}
