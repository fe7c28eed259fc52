package com.torvibex.tool.image;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * The central image abstraction: a width by height grid of pixels, described by a
 * sample model and a color model, that is read in rectangular pieces with grab.
 */
public interface StandardImage {

	/** Width of the image in pixels. */
	public int getWidth();

	/** Height of the image in pixels. */
	public int getHeight();

	/** Sample model of the pixels. */
	public ImageSampleModel getSampleModel();

	/** Color model of the pixels. */
	public ImageColorModel getColorModel();

	/** Transform from pixel coordinates to world coordinates, {@code null} if not georeferenced. */
	public AffineTransform getGeoTransform();

	/** Read a width by height piece of the image starting at pixel (x, y). */
	public ImageSampleRaster grab(int x, int y, int width, int height) throws Exception;

	/** Convert the complete image into a buffered image. */
	public BufferedImage asBufferedImage() throws Exception;

	/** Release the image; the flag asks to close the underlying sources too. */
	public void close(boolean flag);
}
