/*
 * Pairs a thumbnail, which may be null, with a last-access time set at creation and on each touch,
 * so that entries can be ordered by recent use.
 */
package com.torvibex.tool.image.cache;

import com.torvibex.tool.Times;

import java.awt.image.BufferedImage;

/**
 * A cached thumbnail (possibly null) with the time it was last asked for.
 */
final class ThumbnailImage {

	private BufferedImage image;
	private double lastAccessTime;

	ThumbnailImage(BufferedImage image) {
		this.image = image;
		this.lastAccessTime = Times.currentTime();
	}

	final BufferedImage getImage() {
		return image;
	}

	/* Time of the last access, in seconds (Times.currentTime) */
	final double getLastAccessTime() {
		return lastAccessTime;
	}

	/* Marks the thumbnail as accessed now */
	final void touch() {
		lastAccessTime = Times.currentTime();
	}
}
