/*
 * Base for images kept as a flat row-major buffer. It stores only the type code and the size,
 * while subclasses hold the buffer and build the buffered image view.
 */
package com.torvibex.tool.image.buffer;

import java.awt.image.BufferedImage;

/**
 * An image held in a plain memory buffer, one buffer element per pixel, row by row. The type
 * code tells how the pixels are stored.
 */
public abstract class BufferImage {

	private int type;
	private int width;
	private int height;

	protected BufferImage(int type, int width, int height) {
		this.type = type;
		this.width = width;
		this.height = height;
	}

	public final int getType() {
		return type;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/* Index of pixel (x,y) in the buffer */
	public final int getBufferIndex(int x, int y) {
		// With width 100, pixel (3, 2) is at index 203. x is not range-checked, so x = 100, y = 0
		// gives the index of (0, 1).
		return y * width + x;
	}

	/* A buffered image sharing the buffer, so drawing on it changes this image */
	public abstract BufferedImage asBufferedImage();
}
