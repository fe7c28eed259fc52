/*
 * Replaces every pixel whose color lies near one of the configured colors with fully transparent
 * black (0). process converts each source to ARGB ints through BufferedImages.toARGB, tests each
 * pixel with matches and wraps the result in a new packed raster of the source's size. colors and
 * margin are fixed by the constructor; setParameters leaves them unchanged.
 */
package com.torvibex.tool.image.operation;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.RasterOperation;
import com.torvibex.tool.image.raster.BufferedImages;
import com.torvibex.tool.image.raster.IntPackedRaster;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.util.List;

/**
 * Makes the pixels of some colors transparent. A pixel matches a color when each of its red,
 * green and blue components is within the margin of the color's. The results are packed ARGB
 * rasters.
 */
public final class TransparentColorOperation implements RasterOperation {

	private int[] colors;
	private int margin;

	/**
	 * @param colors RGB colors to make transparent
	 * @param margin largest component difference that still matches
	 */
	public TransparentColorOperation(int[] colors, int margin) {
		this.colors = colors;
		this.margin = margin;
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
			int[] argb = BufferedImages.toARGB(sources[i], null,
				specialSamples != null ? specialSamples : sources[i].getColorModel().getSpecialSamples());
			for (int k = 0; k < argb.length; k++) {
				if (matches(argb[k])) {
					argb[k] = 0;
				}
			}
			targets[i] = new IntPackedRaster(sources[i].getWidth(), sources[i].getHeight(), argb);
			processingTracer.add(targets[i]);
		}
		return targets;
	}

	/**
	 * Compares only red, green and blue, ignoring alpha in both values, and returns on the first
	 * color that is within the margin in all three components. With margin 10, color 0x808080
	 * matches pixel 0xFF8A7678, because the differences are 10, 10 and 8. An empty color array
	 * never matches.
	 */
	private boolean matches(int argb) {
		for (int color : colors) {
			if (Math.abs(((argb >> 16) & 0xFF) - ((color >> 16) & 0xFF)) <= margin
				&& Math.abs(((argb >> 8) & 0xFF) - ((color >> 8) & 0xFF)) <= margin
				&& Math.abs((argb & 0xFF) - (color & 0xFF)) <= margin) {
				return true;
			}
		}
		return false;
	}
}
