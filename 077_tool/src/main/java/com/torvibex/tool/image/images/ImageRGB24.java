/*
 * Presents a source image as three-byte RGB pixels. grab reads the source block as ARGB ints
 * through ImageARGB32 and repacks them with createRaster. WrapperBufferedImage and WrapperIntArray
 * also use createRaster to build RGB rasters from int arrays. Size and geographic transform come
 * from the source, and close is passed on to it.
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
 * A source image seen as a 24-bit RGB image, three bytes per pixel. Alpha is dropped.
 */
public final class ImageRGB24 implements StandardImage {

	private StandardImage source;

	private ImageRGB24(StandardImage source) {
		this.source = source;
	}

	/* The RGB view of an image */
	public static ImageRGB24 create(StandardImage source) {
		return new ImageRGB24(source);
	}

	/**
	 * Create an RGB raster from packed (A)RGB ints: width by height pixels starting at offset,
	 * scan ints per row.
	 */
	static ImageSampleRaster createRaster(int[] rgb, int offset, int scan, int width, int height) {
		// The three-band raster's buffer is read as a byte array, filled pixel by pixel in R, G, B
		// order, with width * height * 3 bytes in all.
		ImageSampleRaster raster = StandardModels.SM_3BAND_8BIT.createRaster(width, height, StandardModels.CM_RGB);
		byte[] bytes = (byte[]) raster.getBuffer();
		int k = 0;
		for (int y = 0; y < height; y++) {
			// Each row starts scan ints after the previous one, so a block inside a wider array
			// can be read. Offset 32 with scan 10 starts at column 2 of row 3 in a 10-wide array.
			for (int i = offset + y * scan, end = i + width; i < end; i++) {
				// The byte cast keeps only the low 8 bits of each shift, so the alpha byte never
				// reaches the raster.
				bytes[k++] = (byte) (rgb[i] >> 16);
				bytes[k++] = (byte) (rgb[i] >> 8);
				bytes[k++] = (byte) rgb[i];
			}
		}
		return raster;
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
		return StandardModels.SM_3BAND_8BIT;
	}

	@Override
	public final ImageColorModel getColorModel() {
		return StandardModels.CM_RGB;
	}

	@Override
	public final AffineTransform getGeoTransform() {
		return source.getGeoTransform();
	}

	@Override
	public final ImageSampleRaster grab(int x, int y, int width, int height) throws Exception {
		// One int per block pixel, row by row, so the scan passed to createRaster equals width.
		int[] argb = new int[width * height];
		ImageARGB32.create(source).grabIntARGB(x, y, width, height, argb);
		return createRaster(argb, 0, width, width, height);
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
