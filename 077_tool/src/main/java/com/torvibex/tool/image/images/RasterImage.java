/*
 * Holds one in-memory sample raster, with its color model and geographic transform, as a standard
 * image, and adds static helpers around it. grab copies the requested block into a new raster of
 * the same sample model through two raster cursors. createImage wraps a double array in a one-band
 * DoubleRaster. writeImage saves an image, with its transform, through ImageWriteManager and a
 * georeference file. readDoubleImage pulls one band of any standard image back into a double
 * array, row by row.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.raster.DoubleRaster;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.raster.RasterTools;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.GeoreferenceFile;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * An image held in memory by one sample raster. Grabs return copies, so the raster itself is
 * never handed out by grab.
 */
public final class RasterImage implements StandardImage {

	private ImageSampleRaster raster;
	private ImageColorModel colorModel;
	private AffineTransform geoTransform;

	public RasterImage(ImageSampleRaster raster, ImageColorModel colorModel, AffineTransform geoTransform) {
		this.raster = raster;
		this.colorModel = colorModel;
		this.geoTransform = geoTransform;
	}

	/* The raster holding the pixels */
	public final ImageSampleRaster getRaster() {
		return raster;
	}

	@Override
	public final int getWidth() {
		return raster.getWidth();
	}

	@Override
	public final int getHeight() {
		return raster.getHeight();
	}

	@Override
	public final ImageSampleModel getSampleModel() {
		return raster.getSampleModel();
	}

	@Override
	public final ImageColorModel getColorModel() {
		return colorModel;
	}

	@Override
	public final AffineTransform getGeoTransform() {
		return geoTransform;
	}

	@Override
	public final ImageSampleRaster grab(int x, int y, int width, int height) throws Exception {
		// The copy gets the stored color model, not the raster's own, and the block at (x, y) goes
		// to (0, 0) of the new raster.
		ImageSampleRaster target = getSampleModel().createRaster(width, height, colorModel);
		RasterCursor sourceCursor = raster.createCursor();
		sourceCursor.setPosition(x, y);
		RasterCursor targetCursor = target.createCursor();
		targetCursor.setPosition(0, 0);
		RasterTools.copyPixels(raster, sourceCursor, target, targetCursor, width, height);
		return target;
	}

	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		return BufferedImageFactory.create(this);
	}

	/* The raster belongs to the creator of the image, who closes it */
	@Override
	public final void close(boolean forceClose) {
		// Dropping the reference does not close the raster; after this call getRaster returns
		// null.
		raster = null;
	}

	/**
	 * Create a single-band float64 image on the samples (row by row, width by height), with the
	 * invalid value as missing sample.
	 */
	public static RasterImage createImage(double[] samples, int width, int height, double invalidValue,
		AffineTransform geoTransform) {
		ImageSampleModel sampleModel = new ImageSampleModel(1, 1, 109, 5, false);
		ImageColorModel colorModel = new ImageColorModel(new String[] {"Gray"}, null, null, invalidValue, false);
		return new RasterImage(new DoubleRaster(sampleModel, colorModel, width, height, samples), colorModel,
			geoTransform);
	}

	/**
	 * Write the image to a file, with its georeference file when the image has a geographic
	 * transform.
	 */
	public static WriteStatus writeImage(RasterImage image, String fileName) throws Exception {
		Properties properties = new Properties();
		AffineTransform geoTransform = image.getGeoTransform();
		// With a null transform, neither the writer properties nor a georeference file carry one.
		if (geoTransform != null) ImageWriteManager.setTransform(properties, geoTransform);
		WriteStatus status = ImageWriteManager.write(fileName, image, properties, null);
		// Written only after write returns, so a write that throws leaves no georeference file
		// from this call.
		if (geoTransform != null) GeoreferenceFile.write(fileName, geoTransform);
		return status;
	}

	/**
	 * Read one band of an image into an array of doubles, row by row.
	 */
	public static double[] readDoubleImage(StandardImage image, int band) throws Exception {
		int width = image.getWidth();
		int height = image.getHeight();
		double[] samples = new double[width * height];
		// One SampleValue is reused for every sample, so no object is created per pixel.
		SampleValue value = SampleValue.create(0.0);
		int k = 0;
		// One row at a time, so large images need no full-size raster
		for (int y = 0; y < height; y++) {
			ImageSampleRaster row = image.grab(0, y, width, 1);
			// Special samples are taken from each grabbed row's own color model.
			SpecialSamples specialSamples = row.getColorModel().getSpecialSamples();
			RasterCursor cursor = row.createCursor();
			cursor.setPosition(0, 0);
			for (int x = 0; x < width; x++) {
				row.getSample(cursor, band, value, specialSamples);
				// k runs row by row, so the sample at (x, y) lands at index y * width + x.
				samples[k++] = value.getValue();
				cursor.next();
			}
			// Each row raster is closed before the next grab, so at most one row is open at a
			// time.
			row.close();
		}
		return samples;
	}
}
