/*
 * Exposes one level of a multi-resolution image as a plain standard image. Size, models, grabs and
 * the buffered image are all answered by the source for the fixed level; only the geographic
 * transform is computed here.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * One zoom level of a multi-resolution image as an image of its own. Its geographic transform
 * maps the level pixels, so it is the source transform followed by the level transform.
 */
public final class SingleLevelImage implements StandardImage {

	private StandardImageMR source;
	private int level;

	public SingleLevelImage(StandardImageMR source, int level) {
		this.source = source;
		this.level = level;
	}

	@Override
	public final int getWidth() {
		return source.getLevelWidth(level);
	}

	@Override
	public final int getHeight() {
		return source.getLevelHeight(level);
	}

	@Override
	public final ImageSampleModel getSampleModel() {
		return source.getLevelSampleModel(level);
	}

	@Override
	public final ImageColorModel getColorModel() {
		return source.getLevelColorModel(level);
	}

	@Override
	public final AffineTransform getGeoTransform() {
		AffineTransform geoTransform = source.getGeoTransform();
		if (geoTransform == null) return null;
		// A copy is made first, because concatenate changes a transform in place and the source's
		// own transform must stay as it is.
		geoTransform = new AffineTransform(geoTransform);
		// concatenate applies the level transform first: a level pixel maps to a base pixel, then
		// to geographic space. A level scale of 2 with a base pixel size of 0.5 gives level pixels
		// of size 1.
		geoTransform.concatenate(source.getLevelTransform(level));
		return geoTransform;
	}

	@Override
	public final ImageSampleRaster grab(int x, int y, int width, int height) throws Exception {
		return source.grabLevel(level, x, y, width, height);
	}

	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		return source.asBufferedImageLevel(level);
	}

	@Override
	public final void close(boolean forceClose) {
		// Closing one level closes the whole source, and with it every other SingleLevelImage
		// built on it.
		source.close(forceClose);
	}
}
