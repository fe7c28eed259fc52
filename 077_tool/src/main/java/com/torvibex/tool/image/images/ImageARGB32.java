/*
 * Presents any source image as packed 32-bit ARGB pixels. grabIntARGB grabs a block from the
 * source, turns it into a buffered image through BufferedImages and reads the block back with
 * getRGB, so the conversion follows the source's own color model. grab builds a raster of the
 * packed four-band model and fills its int buffer the same way. Size and geographic transform come
 * from the source, and close is passed on to it.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardModels;
import com.torvibex.tool.image.raster.BufferedImages;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * A source image seen as a 32-bit ARGB image, one packed int per pixel. The source pixels are
 * converted through their own color model.
 */
public final class ImageARGB32 implements RawIntARGBImage {

	private StandardImage source;

	private ImageARGB32(StandardImage source) {
		this.source = source;
	}

	/* The ARGB view of an image */
	public static RawIntARGBImage create(StandardImage source) {
		return new ImageARGB32(source);
	}

	@Override
	public final void grabIntARGB(int x, int y, int width, int height, int[] data) throws Exception {
		// The intermediate raster is needed only for the conversion and is closed once its pixels
		// are in data.
		ImageSampleRaster raster = source.grab(x, y, width, height);
		// data must hold at least width * height ints, because getRGB writes row j of the block at
		// index j * width; a 3 by 2 block fills indices 0 to 5.
		BufferedImages.create(raster).getRGB(0, 0, width, height, data, 0, width);
		raster.close();
	}

	@Override
	public final int getWidth() {
		return source.getWidth();
	}

	@Override
	public final int getHeight() {
		return source.getHeight();
	}

	@Override
	public final ImageSampleModel getSampleModel() {
		return StandardModels.SM_4BAND_8BIT_PACKED;
	}

	@Override
	public final ImageColorModel getColorModel() {
		return StandardModels.CM_ARGB;
	}

	@Override
	public final AffineTransform getGeoTransform() {
		return source.getGeoTransform();
	}

	@Override
	public final ImageSampleRaster grab(int x, int y, int width, int height) throws Exception {
		ImageSampleRaster raster = getSampleModel().createRaster(width, height, getColorModel());
		// The packed model's buffer is read as an int array with one ARGB int per pixel, so
		// grabIntARGB fills the raster in place.
		grabIntARGB(x, y, width, height, (int[]) raster.getBuffer());
		return raster;
	}

	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		return BufferedImageFactory.create(this);
	}

	@Override
	public final void close(boolean forceClose) {
		source.close(forceClose);
	}
}
