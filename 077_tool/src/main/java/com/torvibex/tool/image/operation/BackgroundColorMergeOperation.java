/*
 * Blends every normal sample of each source raster with a per-band background value into a new
 * raster that has the source's own sample and color models. Results are returned in source order,
 * and each is also added to the processing tracer, so a caller such as RasterOperationImage can
 * close them.
 */
package com.torvibex.tool.image.operation;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.RasterOperation;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.util.List;

/**
 * Pulls the samples toward background sample values: s' = alpha * s + (1 - alpha) * background,
 * per band. Special samples are kept. The results have the sample and color models of the
 * sources.
 */
public final class BackgroundColorMergeOperation implements RasterOperation {

	private double alpha;
	private SampleValue[] values;

	/**
	 * @param alpha weight of the source samples, 1 keeps them and 0 gives the background
	 * @param values background sample per band
	 */
	public BackgroundColorMergeOperation(double alpha, SampleValue[] values) {
		this.alpha = alpha;
		this.values = values;
	}

	@Override
	public void setParameters(DataKey parameters) throws Exception {
		// Set up by the constructor
	}

	@Override
	public ImageSampleRaster[] process(int x, int y, int width, int height, ImageSampleRaster[] sources,
		SpecialSamples specialSamples, List<ImageSampleRaster> processingTracer) throws Exception {
		ImageSampleRaster[] targets = new ImageSampleRaster[sources.length];
		for (int i = 0; i < sources.length; i++) {
			ImageSampleRaster source = sources[i];
			// Special samples given by the caller take precedence over those of the source's color
			// model.
			SpecialSamples specials = specialSamples != null ? specialSamples : source.getColorModel().getSpecialSamples();
			int w = source.getWidth();
			int h = source.getHeight();
			int bands = source.getSampleModel().getSamplesPerPixel();
			// A new raster per source leaves the source unchanged.
			ImageSampleRaster target = source.getSampleModel().createRaster(w, h, source.getColorModel());
			RasterCursor sourceCursor = source.createCursor();
			RasterCursor targetCursor = target.createCursor();
			SampleValue sample = SampleValue.create(0.0);
			for (int j = 0; j < h; j++) {
				sourceCursor.setPosition(0, j);
				targetCursor.setPosition(0, j);
				for (int k = 0; k < w; k++) {
					for (int b = 0; b < bands; b++) {
						source.getSample(sourceCursor, b, sample, specials);
						// Special samples and bands beyond the background array are copied
						// unchanged. With alpha 0.25, sample 200 and background 255, the blend is
						// 0.25 * 200 + 0.75 * 255 = 241.25 before the target stores it.
						if (sample.isNormal() && b < values.length) {
							sample.setValue(alpha * sample.getValue() + (1.0 - alpha) * values[b].getValue());
						}
						target.setSample(targetCursor, b, sample, specials);
					}
					sourceCursor.next();
					targetCursor.next();
				}
			}
			targets[i] = target;
			// Each target is both listed in the tracer and returned, so a caller that closes
			// tracer rasters must not close the returned one again; RasterOperationImage avoids
			// this with its identity set.
			processingTracer.add(target);
		}
		return targets;
	}
}
