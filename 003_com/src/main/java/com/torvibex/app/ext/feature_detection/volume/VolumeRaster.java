/*
 * Samples a surface and an optional reference onto a north-up grid over the surface's bounds. It
 * stores per-pixel height differences and sums the cut and fill volumes. The constructor does all
 * the computation, and export only reads the stored differences, so it can be called any number of
 * times.
 */
package com.torvibex.app.ext.feature_detection.volume;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Raster of the height differences between a surface (DEM or TIN) and a reference (a second
 * surface, or a fixed height), in the CRS of the surface. Each pixel whose difference is beyond
 * the threshold adds difference * pixel area to the positive (fill) or negative (cut) volume.
 */
public class VolumeRaster {

	private static final String MODULE = "VolumeRaster";
	/**
	 * Passed to Surface.create and getSurfaceHeight. A returned height equal to it marks a pixel
	 * with no value.
	 */
	private static final double INVALID = -9999;

	private final int width;
	private final int height;
	private final AffineTransform geoTransform;
	/** Height differences (surface - reference), NaN where there is no value */
	private final double[] differences;

	public VolumeRaster(I_DataSet dem, double fixedReferenceHeight, I_DataSet reference, double threshold, SPath area,
			double pixelSize, MDouble positiveVolume, MDouble negativeVolume) throws Exception {
		String crs = dem.getDataSetDescription().getCRS();
		SpatialBounds bounds = dem.getBounds();
		double minX = bounds.getMinX(), maxY = bounds.getMaxY();
		// Rounds up and never goes below one pixel. Bounds 10.3 wide with pixelSize 0.5 give
		// ceil(20.6) = 21 columns, and bounds of zero width still give 1.
		width = Math.max(1, (int) Math.ceil(bounds.getSizeX() / pixelSize));
		height = Math.max(1, (int) Math.ceil(bounds.getSizeY() / pixelSize));
		// pixel (x, y) covers [minX + x * pixelSize, minX + (x + 1) * pixelSize] from the top row down
		geoTransform = new AffineTransform(pixelSize, 0, 0, -pixelSize, minX, maxY);

		SurfaceRaster surface = Surface.create(dem, geoTransform, width, height, INVALID);
		SurfaceRaster referenceSurface = reference == null ? null
				: Surface.create(reference, geoTransform, width, height, INVALID);

		double pixelArea = pixelSize * pixelSize;
		double positive = 0, negative = 0;
		differences = new double[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = x + width * y;
				// Set to NaN first, so every early continue leaves the pixel without a value.
				differences[i] = Double.NaN;
				// Pixel centres are sampled. With minX = 100 and pixelSize 0.5, column 0 is read
				// at x = 100.25.
				double cx = minX + (x + 0.5) * pixelSize;
				double cy = maxY - (y + 0.5) * pixelSize;
				if (area != null && !area.contains(cx, cy))
					continue;
				CRSCoordinate c = new CRSCoordinate(crs, new Coord3dDouble(cx, cy, 0));
				double h = surface.getSurfaceHeight(c, INVALID);
				if (h == INVALID)
					continue;
				double ref = fixedReferenceHeight;
				// With a reference surface, fixedReferenceHeight is ignored, and pixels the
				// reference does not cover are skipped.
				if (referenceSurface != null) {
					ref = referenceSurface.getSurfaceHeight(c, INVALID);
					if (ref == INVALID)
						continue;
				}
				double d = h - ref;
				differences[i] = d;
				// Differences within ±threshold are stored but add no volume. With threshold 0.05
				// and pixelSize 0.5, d = 0.2 adds 0.05 to fill, and d = -0.2 adds -0.05, so the
				// cut total is negative.
				if (d > threshold)
					positive += d * pixelArea;
				else if (d < -threshold)
					negative += d * pixelArea;
			}
		}
		// Set only after the whole grid is done, so an exception during sampling leaves both
		// outputs untouched.
		positiveVolume.set(positive);
		negativeVolume.set(negative);
	}

	/**
	 * Writes the raster of height differences as a colour image (cut colour below, fill colour
	 * above zero, transparent without a value) to the raster and image paths, both georeferenced.
	 * No TIN is written to tinPath yet.
	 */
	public void export(Color colorCut, Color colorFill, String rasterPath, String imagePath, String tinPath) throws Exception {
		double maxAbs = 0;
		for (double d : differences)
			if (!Double.isNaN(d))
				maxAbs = Math.max(maxAbs, Math.abs(d));
		BufferedImage raster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double d = differences[x + width * y];
				if (Double.isNaN(d))
					continue;
				Color c = d < 0 ? colorCut : colorFill;
				// Opacity runs from 64 at zero to 255 at maxAbs. With maxAbs 2, d = -1 gives
				// round(159.5) = 160. If maxAbs is 0, every stored pixel is opaque and no division
				// happens.
				int alpha = maxAbs == 0 ? 255 : (int) Math.round(64 + 191 * Math.abs(d) / maxAbs);
				// The mask drops the colour's own alpha. Pixels never set keep zero ARGB, which is
				// transparent.
				raster.setRGB(x, y, (alpha << 24) | (c.getRGB() & 0xFFFFFF));
			}
		}
		ImageWriteManager.write(rasterPath, raster);
		GeoreferenceFile.write(rasterPath, geoTransform);
		ImageWriteManager.write(imagePath, raster);
		GeoreferenceFile.write(imagePath, geoTransform);
		Message.print(MODULE, "Volume raster written: " + rasterPath + ", " + imagePath);
	}
}
