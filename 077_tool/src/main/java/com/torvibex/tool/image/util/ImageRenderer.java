/*
 * Renders an area of a standard image onto a graphics. For a multi-resolution image it picks a
 * level from the interpolation size. It then reads the area in horizontal strips and keeps every
 * n-th pixel. The render hints turn each strip into a buffered image, which is drawn through the
 * combined level and geo transforms. Every raster grabbed or made for a strip is closed before the
 * next strip is read.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.RenderHints;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.raster.RasterCursor;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Draws an area of a standard image on a graphics, rendered through render hints.
 */
public final class ImageRenderer {

	/**
	 * Draw an area of an image. The pixels are placed by the geo transform of the hints (image
	 * pixels to graphics coordinates, identity if none). With an interpolation size of n image
	 * pixels per drawn pixel, only every n-th pixel is read, from the best level of a
	 * multi-resolution image. The image is read and drawn in strips.
	 *
	 * @param x left of the area in image pixels
	 * @param y top of the area in image pixels
	 * @param hints render hints, {@code null} for the plain image
	 */
	public static void renderImage(StandardImage image, int x, int y, int width, int height, Graphics2D graphics,
		RenderHints hints) throws Exception {
		if (hints == null) {
			hints = new RenderHints(image);
		}
		int n = Math.max(1, hints.getInterpolationSize());
		AffineTransform transform = hints.getGeoTransform() == null ? new AffineTransform()
			: new AffineTransform(hints.getGeoTransform());
		// Area and step in the pixels of the level read
		int level = 0;
		int levelWidth = image.getWidth();
		int levelHeight = image.getHeight();
		StandardImageMR imageMR = image instanceof StandardImageMR ? (StandardImageMR) image : null;
		if (imageMR != null) {
			// The highest level whose pixels are at most half the interpolation size
			while (level + 1 < imageMR.getLevelCount() && (2 << level) * 2 <= n) {
				level++;
			}
			// Concatenating makes the level transform act on points before the geo transform does.
			transform.concatenate(imageMR.getLevelTransform(level));
			levelWidth = imageMR.getLevelWidth(level);
			levelHeight = imageMR.getLevelHeight(level);
		}
		int scale = 1 << level;
		// The start is rounded down and the end rounded up, so partial level pixels at the edges
		// are still drawn. For x = 10, width = 5 and scale 4, columns 2 to 3 are read.
		int x0 = x / scale;
		int y0 = y / scale;
		int x1 = Math.min(levelWidth, (x + width + scale - 1) / scale);
		int y1 = Math.min(levelHeight, (y + height + scale - 1) / scale);
		int step = Math.max(1, n / scale);
		if (x1 <= x0 || y1 <= y0) {
			return;
		}
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hints.isScalingPermitted()
			? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		// Each strip holds about 2^20 pixels of the level, and its row count is a multiple of
		// step. So every strip starts on a row that subsampling keeps, and the kept rows of
		// successive strips follow on evenly.
		int stripRows = Math.max(1, (1 << 20) / (x1 - x0) / step) * step;
		for (int sy = y0; sy < y1; sy += stripRows) {
			int rows = Math.min(stripRows, y1 - sy);
			ImageSampleRaster raster = imageMR != null ? imageMR.grabLevel(level, x0, sy, x1 - x0, rows)
				: image.grab(x0, sy, x1 - x0, rows);
			ImageSampleRaster sampled = step == 1 ? raster : subsample(raster, step);
			ArrayList<ImageSampleRaster> extraRasters = new ArrayList<ImageSampleRaster>();
			BufferedImage rendered = hints.process(image,
				new Rectangle(x0, sy, sampled.getWidth(), sampled.getHeight()), sampled, extraRasters);
			AffineTransform at = new AffineTransform(transform);
			// Sampled pixel (i, j) of the strip lands on level pixel (x0 + i*step, sy + j*step)
			// before the outer transform is applied.
			at.translate(x0, sy);
			at.scale(step, step);
			g.drawImage(rendered, at, null);
			for (ImageSampleRaster extra : extraRasters) {
				extra.close();
			}
			if (sampled != raster) {
				sampled.close();
			}
			raster.close();
		}
		g.dispose();
	}

	/* Every step-th pixel of every step-th row */
	private static ImageSampleRaster subsample(ImageSampleRaster raster, int step) {
		// Sizes are rounded up so a last partial group still gives a pixel; 5 columns at step 2
		// keep columns 0, 2 and 4.
		int width = (raster.getWidth() + step - 1) / step;
		int height = (raster.getHeight() + step - 1) / step;
		ImageSampleRaster target = raster.getSampleModel().createRaster(width, height, raster.getColorModel());
		RasterCursor cursor = raster.createCursor();
		RasterCursor targetCursor = target.createCursor();
		for (int j = 0; j < height; j++) {
			targetCursor.setPosition(0, j);
			for (int i = 0; i < width; i++) {
				cursor.setPosition(i * step, j * step);
				raster.copyPixel(cursor, target, targetCursor);
				targetCursor.next();
			}
		}
		return target;
	}

	private ImageRenderer() {
	}
}
