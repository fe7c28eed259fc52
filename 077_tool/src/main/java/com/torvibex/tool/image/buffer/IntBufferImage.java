/*
 * Keeps an int array of packed pixels and gives access to it by position or by raw index. The
 * drawing view is built over the same array on first request and then cached. The BufferedImage
 * constructor copies the pixels with getRGB, which yields default ARGB ints, and picks the ARGB
 * type only when the source color model has alpha.
 */
package com.torvibex.tool.image.buffer;

import com.torvibex.tool.image.BufferedImageFactory;

import java.awt.image.BufferedImage;

/**
 * An image of packed int pixels: type 201 holds RGB ints, type 202 ARGB ints.
 */
public final class IntBufferImage extends BufferImage {

	/** Packed RGB ints, the alpha byte unused. */
	private static final int TYPE_RGB = 201;
	/** Packed ARGB ints. */
	private static final int TYPE_ARGB = 202;

	private int[] buffer;
	private BufferedImage image;

	public IntBufferImage(int type, int[] buffer, int width, int height) {
		super(type, width, height);
		this.buffer = buffer;
	}

	/* Copies the pixels of a buffered image: ARGB when it has alpha, otherwise RGB */
	public IntBufferImage(BufferedImage image) {
		this(image.getColorModel().hasAlpha() ? TYPE_ARGB : TYPE_RGB,
			image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()),
			image.getWidth(), image.getHeight());
	}

	public final int[] getIntBuffer() {
		return buffer;
	}

	public final int getPixelXY(int x, int y) {
		return buffer[getBufferIndex(x, y)];
	}

	public final void setPixelXY(int x, int y, int pixel) {
		buffer[getBufferIndex(x, y)] = pixel;
	}

	public final void setPixel(int index, int pixel) {
		buffer[index] = pixel;
	}

	@Override
	public final BufferedImage asBufferedImage() {
		// The view is created once, and later calls return the same object.
		if (image == null) image = (getType() == TYPE_ARGB) ?
			BufferedImageFactory.createARGBInt(getWidth(), getHeight(), buffer, false) :
			BufferedImageFactory.createRGBInt(getWidth(), getHeight(), buffer, false);
		return image;
	}
}
