package com.torvibex.tool.image.images;

import com.torvibex.tool.image.StandardImage;

/**
 * An image whose pixels can be read directly as packed 32-bit ARGB ints.
 */
public interface RawIntARGBImage extends StandardImage {

	/* Reads a width by height block at (x,y) into data, row by row */
	public void grabIntARGB(int x, int y, int width, int height, int[] data) throws Exception;
}
