/*
 * Tracks a pixel position and its row-major index. setPosition computes the index, and next
 * increments it, wrapping x to 0 at the row end. With width 4, (3,0) index 3 becomes (0,1) index
 * 4. next never checks the height.
 */
package com.torvibex.tool.image.raster;

/**
 * A pixel position in a raster. {@code next} moves to the next pixel, wrapping to the start
 * of the next row.
 */
public final class RasterCursor {

	private int width;
	private int height;
	private int x;
	private int y;
	private int index;

	public RasterCursor(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.index = y * width + x;
	}

	public void next() {
		index++;
		if (++x >= width) {
			x = 0;
			y++;
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/* Row-major index of the pixel, y * width + x */
	public int getIndex() {
		return index;
	}
}
