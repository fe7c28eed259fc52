/*
 * Wraps a source image and replaces only its geographic transform, which is given at construction.
 * Sizes, models, levels and pixels all come from the source. A multi-resolution source answers
 * every level call itself, while any other source is level 0, and grabs of another level throw.
 * Closing this image closes the source.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * An image with another geographic transform than its source. The zoom levels of a
 * multi-resolution source are kept; any other source is shown as a single level.
 */
public final class GeoTransformImage extends StandardImageMR {

	private StandardImage source;

	public GeoTransformImage(StandardImage source, AffineTransform geoTransform) {
		this.source = source;
		setGeoTransform(geoTransform);
	}

	/* The multi-resolution source, or null when the source has one level */
	private StandardImageMR levels() {
		// The source field is set only in the constructor, so this answer never changes for one
		// instance.
		return (source instanceof StandardImageMR) ? (StandardImageMR) source : null;
	}

	@Override
	public final int getLevelCount() {
		return (levels() == null) ? 1 : levels().getLevelCount();
	}

	@Override
	public final Point2D.Double getImageSize(int level) {
		if (levels() != null) return levels().getImageSize(level);
		return new Point2D.Double(source.getWidth(), source.getHeight());
	}

	@Override
	public final AffineTransform getLevelTransform(int level) {
		// For a single-level source, the level transform comes from the base class, not from the
		// source.
		return (levels() == null) ? super.getLevelTransform(level) : levels().getLevelTransform(level);
	}

	@Override
	public final ImageSampleModel getLevelSampleModel(int level) {
		return (levels() == null) ? source.getSampleModel() : levels().getLevelSampleModel(level);
	}

	@Override
	public final ImageColorModel getLevelColorModel(int level) {
		return (levels() == null) ? source.getColorModel() : levels().getLevelColorModel(level);
	}

	@Override
	public final ImageSampleRaster grabLevel(int level, int x0, int y0, int width, int height) throws Exception {
		if (levels() != null) return levels().grabLevel(level, x0, y0, width, height);
		if (level != 0) throw new RuntimeException("GeoTransformImage : The image has no level " + level);
		// Grabs read the source pixels unchanged; only the transform reported for them differs.
		return source.grab(x0, y0, width, height);
	}

	@Override
	public final void close(boolean forceClose) {
		// Closing is passed on, so the source is closed with this wrapper.
		source.close(forceClose);
	}
}
