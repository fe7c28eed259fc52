package com.torvibex.tool.image.util;

import com.torvibex.tool.buffers.Int8ClampedBuffer;

/**
 * An operation on the raw pixels of an image held as unsigned 8 bit clamped channels.
 */
public interface RawImageOperationUI8C {

	/**
	 * Process a block of pixels.
	 *
	 * @param rasterName name of the raster
	 * @param data pixel channels
	 * @param dataOffset index of the first channel of the image in the data
	 * @param imageWidth width of the image in pixels
	 * @param nbChannels channels per pixel
	 * @param x left of the block
	 * @param y top of the block
	 * @param width width of the block
	 * @param height height of the block
	 */
	public void processImage(String rasterName, Int8ClampedBuffer data, int dataOffset, int imageWidth,
		int nbChannels, int x, int y, int width, int height);
}
