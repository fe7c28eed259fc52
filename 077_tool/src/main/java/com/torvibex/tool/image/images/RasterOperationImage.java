/*
 * Computes its pixels on demand. Each grab takes the same block from every source, runs the raster
 * operation on those rasters and returns the first raster it produces. That raster is converted
 * sample by sample to the target sample model when its storage differs. The constructor wraps any
 * source whose size differs from the image in a ClippedImage over (0, 0, width, height), so that
 * all blocks line up. Every raster made along the way is closed before the result is returned, but
 * the sources themselves are never closed by this class.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.RasterOperation;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * An image computed by a raster operation from the same block of each source image. The first
 * raster the operation returns is the result; it is converted to the target sample model when it
 * has another one. Sources of another size are clipped (or padded blank) to the image size.
 */
public final class RasterOperationImage implements StandardImage {

	private int width;
	private int height;
	private StandardImage[] sources;
	private RasterOperation operation;
	private ImageSampleModel sampleModel;
	private ImageColorModel colorModel;
	private AffineTransform geoTransform;

	public RasterOperationImage(int width, int height, StandardImage[] sources, RasterOperation operation,
		ImageSampleModel sampleModel, ImageColorModel colorModel, AffineTransform geoTransform) {
		this.width = width;
		this.height = height;
		this.sources = new StandardImage[sources.length];
		for (int i = 0; i < sources.length; i++) {
			// Sources already of the image size are used as they are. A 120 by 80 source in a 100
			// by 100 image is wrapped, so a block at (90, 90) is asked of every source at the same
			// place.
			this.sources[i] = (sources[i].getWidth() == width && sources[i].getHeight() == height) ? sources[i] :
				new ClippedImage(sources[i], new Rectangle(0, 0, width, height));
		}
		this.operation = operation;
		this.sampleModel = sampleModel;
		this.colorModel = colorModel;
		this.geoTransform = geoTransform;
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final ImageSampleModel getSampleModel() {
		return sampleModel;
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
		ImageSampleRaster[] rasters = new ImageSampleRaster[sources.length];
		// Here width and height are the block size; these parameters hide the image-size fields.
		for (int i = 0; i < sources.length; i++) rasters[i] = sources[i].grab(x, y, width, height);
		ArrayList<ImageSampleRaster> tracer = new ArrayList<ImageSampleRaster>();
		// No special samples are passed, so the operation falls back to each raster's color model.
		// Only element 0 of its output is used.
		ImageSampleRaster result = operation.process(x, y, width, height, rasters, null, tracer)[0];
		ImageSampleRaster target = sameModel(result.getSampleModel()) ? result : convert(result);
		// Release the sources and the intermediate rasters once each, but not the one handed back
		Set<ImageSampleRaster> used = Collections.newSetFromMap(new IdentityHashMap<ImageSampleRaster, Boolean>());
		used.addAll(Arrays.asList(rasters));
		used.addAll(tracer);
		used.add(result);
		// Removing target keeps the returned raster open. When convert made a new raster, result
		// itself is closed here.
		used.remove(target);
		for (ImageSampleRaster raster : used) raster.close();
		return target;
	}

	/* Does the model store samples as the target model does? */
	private boolean sameModel(ImageSampleModel model) {
		// Only the storage layout is compared, not the color model. On a match, result is returned
		// as is, with the color model the operation gave it.
		return model.getSamplesPerPixel() == sampleModel.getSamplesPerPixel() &&
			model.getSampleDataType() == sampleModel.getSampleDataType() &&
			model.getBufferDataType() == sampleModel.getBufferDataType() &&
			model.isPacked() == sampleModel.isPacked();
	}

	/* Copies the samples of the raster into a raster of the target model */
	private ImageSampleRaster convert(ImageSampleRaster raster) {
		int w = raster.getWidth();
		int h = raster.getHeight();
		// Only bands that both models have are copied. A 4-band result converted to a 3-band model
		// loses its fourth band, and a 1-band result written into 3 bands leaves bands 1 and 2
		// untouched by this loop.
		int bands = Math.min(sampleModel.getSamplesPerPixel(), raster.getSampleModel().getSamplesPerPixel());
		ImageSampleRaster target = sampleModel.createRaster(w, h, colorModel);
		SpecialSamples sourceSpecials = raster.getColorModel().getSpecialSamples();
		SpecialSamples targetSpecials = colorModel.getSpecialSamples();
		RasterCursor sourceCursor = raster.createCursor();
		RasterCursor targetCursor = target.createCursor();
		SampleValue value = SampleValue.create(0.0);
		for (int y = 0; y < h; y++) {
			// Both cursors are set at each row start, so the walk does not depend on how next
			// moves past a row end.
			sourceCursor.setPosition(0, y);
			targetCursor.setPosition(0, y);
			for (int x = 0; x < w; x++) {
				for (int b = 0; b < bands; b++) {
					raster.getSample(sourceCursor, b, value, sourceSpecials);
					// Each side uses its own special samples, so special values are read in the
					// source's terms and written in the target's.
					target.setSample(targetCursor, b, value, targetSpecials);
				}
				sourceCursor.next();
				targetCursor.next();
			}
		}
		return target;
	}

	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		return BufferedImageFactory.create(this);
	}

	/* The sources belong to the creator of the image, who closes them */
	@Override
	public final void close(boolean forceClose) {
		sources = null;
	}
}
