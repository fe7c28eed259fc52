/*
 * Wraps an image already in memory: it counts as loaded from the start, and load always returns
 * the one promise made from this loader in the constructor.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Loader of an image that is already in memory.
 */
public class ImageLoaderBufferedImage extends ImageLoader {

	private BufferedImage image;
	private APromise<ImageLoader> promise;

	public ImageLoaderBufferedImage(BufferedImage image, Rectangle bounds) {
		super(bounds);
		this.image = image;
		promise = APromise.promise(this);
	}

	public boolean isLoaded() {
		return true;
	}

	public APromise<ImageLoader> load() {
		return promise;
	}

	public Object getImage() {
		return image;
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	public void close() {
		// After close, both image getters return null while isLoaded still returns true.
		image = null;
	}
}
