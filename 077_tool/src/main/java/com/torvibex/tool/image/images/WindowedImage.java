/*
 * Adds no behaviour to ClippedImage; constructing one only passes the source and window bounds to
 * it.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.StandardImage;

import java.awt.Rectangle;

/**
 * A rectangular window on a source image, with the geographic transform of the window: the same
 * as a ClippedImage.
 */
public final class WindowedImage extends ClippedImage {

	public WindowedImage(StandardImage source, Rectangle bounds) {
		super(source, bounds);
	}
}
