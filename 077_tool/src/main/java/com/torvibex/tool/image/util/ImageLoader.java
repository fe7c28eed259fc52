/*
 * Base for loaders that deliver an image through a promise from load, along with bounds and an int
 * state kept for the caller; subclasses decide how loading happens and what getImage returns.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Holds an image that is (being) loaded, with its bounds and a state that its user keeps.
 */
public abstract class ImageLoader {

	private Rectangle bounds;
	private int state;

	/**
	 * @param bounds bounds of the image (for example of a tile in a tiled image)
	 */
	protected ImageLoader(Rectangle bounds) {
		// Kept by reference: subclasses that resize these bounds change the Rectangle the caller
		// passed in.
		this.bounds = bounds;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Test if the image is loaded. */
	public abstract boolean isLoaded();

	/** Load the image; the promise gives this loader once it is loaded. */
	public abstract APromise<ImageLoader> load();

	/** The loaded image (a java.awt.Image for picture loaders). */
	public abstract Object getImage();

	/** The loaded image as a buffered image, {@code null} if it has no picture. */
	public abstract BufferedImage getBufferedImage();

	/** Release the image. */
	public abstract void close();
}
