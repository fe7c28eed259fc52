/*
 * Decodes PNG bytes with ImageIO as soon as the loader is built, so the loader counts as loaded
 * from construction on. The constructor also writes the decoded width and height into the bounds
 * rectangle it was given. load hands back a promise of this loader that is made once.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.update.ViewUpdateProvider;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/**
 * Loader of a PNG image held in a byte array. The image is decoded at once, and the bounds get
 * its size.
 */
public class ImageLoaderPNG extends ImageLoader {

	private BufferedImage image;
	private APromise<ImageLoader> promise;

	/**
	 * @param updater provider of view updates; the image is decoded at once, so no update is
	 *                requested for it
	 */
	public ImageLoaderPNG(byte[] buffer, int offset, int length, Rectangle bounds, ViewUpdateProvider updater) {
		super(bounds);
		try {
			image = ImageIO.read(new ByteArrayInputStream(buffer, offset, length));
		}
		catch (Exception e) {
			throw new RuntimeException("ImageLoaderPNG : Unable to decode the image", e);
		}
		// ImageIO.read returns null rather than throwing when no installed reader recognizes the
		// data, so that case gets its own error.
		if (image == null) {
			throw new RuntimeException("ImageLoaderPNG : Unable to decode the image");
		}
		bounds.setSize(image.getWidth(), image.getHeight());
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
		image = null;
	}
}
