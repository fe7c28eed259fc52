/*
 * Keeps a range of a byte array as the samples of one tile, without decoding it. The loader is
 * always loaded, and getImage hands out the samples as an array that starts at index 0.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * Loader of raw (uncompressed) image samples, as stored in tiles of raster images. The samples
 * have no picture of their own: they are read through a raster of the image's sample model.
 */
public class ImageLoaderRaw extends ImageLoader {

	private byte[] data;
	private int offset;
	private int length;
	private APromise<ImageLoader> promise;

	/**
	 * @param data buffer holding the samples
	 * @param offset index of the first sample byte
	 * @param length number of sample bytes
	 */
	public ImageLoaderRaw(byte[] data, int offset, int length, Rectangle bounds) {
		super(bounds);
		this.data = data;
		this.offset = offset;
		this.length = length;
		promise = APromise.promise(this);
	}

	/* The sample bytes in an array of their own that starts with them */
	public byte[] getImageDataOffset0() {
		// When the range covers the whole array, the array itself is returned and shared with this
		// loader. Otherwise a new array is made on every call; for offset 16 and length 64 it
		// holds bytes 16 to 79.
		if (offset == 0 && length == data.length) {
			return data;
		}
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public boolean isLoaded() {
		return true;
	}

	public APromise<ImageLoader> load() {
		return promise;
	}

	public Object getImage() {
		return getImageDataOffset0();
	}

	public BufferedImage getBufferedImage() {
		return null;
	}

	public void close() {
		data = null;
	}
}
