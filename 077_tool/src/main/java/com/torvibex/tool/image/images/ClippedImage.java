/*
 * Maps a window rectangle onto a source image. Grab requests are shifted by the window origin,
 * while the models and close go straight to the source and the geo transform is a shifted copy of
 * the source's. A request wholly inside the source is passed through, so the caller gets the
 * source's raster. Otherwise a new raster of the window's model is made, and only the overlapping
 * part is grabbed and copied in at its offset.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.raster.RasterTools;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * A rectangular window on a source image. Pixel (0,0) is source pixel (bounds.x, bounds.y). Parts
 * of the window outside the source are left blank (zero samples).
 */
public class ClippedImage implements StandardImage {

	private StandardImage source;
	private Rectangle bounds;

	public ClippedImage(StandardImage source, Rectangle bounds) {
		this.source = source;
		// The rectangle is copied, so later changes to the caller's rectangle don't move the
		// window.
		this.bounds = new Rectangle(bounds);
	}

	@Override
	public final int getWidth() {
		return bounds.width;
	}

	@Override
	public final int getHeight() {
		return bounds.height;
	}

	@Override
	public final ImageSampleModel getSampleModel() {
		return source.getSampleModel();
	}

	@Override
	public final ImageColorModel getColorModel() {
		return source.getColorModel();
	}

	/* The source transform moved to the window corner */
	@Override
	public final AffineTransform getGeoTransform() {
		AffineTransform geoTransform = source.getGeoTransform();
		if (geoTransform == null) return null;
		// Copying leaves the source's own transform unchanged, and translate moves the origin so
		// that window pixel (0, 0) maps where source pixel (bounds.x, bounds.y) did.
		geoTransform = new AffineTransform(geoTransform);
		geoTransform.translate(bounds.x, bounds.y);
		return geoTransform;
	}

	@Override
	public final ImageSampleRaster grab(int x, int y, int width, int height) throws Exception {
		// Example: bounds (10, 20, 100, 50) on a 50 by 60 source. grab(0, 0, 100, 50) gives
		// request (10, 20, 100, 50) and inside (10, 20, 40, 40), which is copied to the target at
		// offset (0, 0).
		Rectangle request = new Rectangle(bounds.x + x, bounds.y + y, width, height);
		Rectangle inside = request.intersection(new Rectangle(0, 0, source.getWidth(), source.getHeight()));
		// Fully inside the source: grab it directly
		if (inside.equals(request)) return source.grab(request.x, request.y, width, height);
		ImageSampleRaster target = getSampleModel().createRaster(width, height, getColorModel());
		if (inside.isEmpty()) return target;
		ImageSampleRaster part = source.grab(inside.x, inside.y, inside.width, inside.height);
		RasterCursor partCursor = part.createCursor();
		partCursor.setPosition(0, 0);
		RasterCursor targetCursor = target.createCursor();
		targetCursor.setPosition(inside.x - request.x, inside.y - request.y);
		RasterTools.copyPixels(part, partCursor, target, targetCursor, inside.width, inside.height);
		// The temporary part raster is released once it has been copied.
		part.close();
		return target;
	}

	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		return BufferedImageFactory.create(this);
	}

	/* Closes the source image */
	@Override
	public final void close(boolean forceClose) {
		source.close(forceClose);
	}
}
