/*
 * Converts each source raster to ARGB ints through BufferedImages, then changes every pixel's
 * saturation, contrast and brightness, in that order. The ints are wrapped in a new
 * IntPackedRaster of the source size. Alpha is carried over unchanged, and every result is also
 * added to the processing tracer.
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
 * Adjusts the brightness, saturation and contrast of the colors. Each adjustment is an offset
 * from -0.5 to 0.5, 0 being no change: brightness adds up to half the component range, saturation
 * and contrast scale the distance to the gray value and to mid gray by 1 + 2 * adjustment. The
 * results are packed ARGB rasters.
 */
public final class ColorEnhancementOperation implements RasterOperation {

	private float brightness;
	private float saturation;
	private float contrast;

	public ColorEnhancementOperation(float brightness, float saturation, float contrast) {
		this.brightness = brightness;
		this.saturation = saturation;
		this.contrast = contrast;
	}

	@Override
	public void setParameters(DataKey parameters) throws Exception {
		// Set up by the constructor
	}

	@Override
	public ImageSampleRaster[] process(int x, int y, int width, int height, ImageSampleRaster[] sources,
		SpecialSamples specialSamples, List<ImageSampleRaster> processingTracer) throws Exception {
		// Brightness 0.1 gives an offset of 25.5, and saturation 0.25 gives a scale of 1.5. An
		// adjustment of -0.5 gives scale 0, which collapses components to gray, or to mid gray for
		// contrast.
		double offset = brightness * 255.0;
		double saturationScale = 1.0 + 2.0 * saturation;
		double contrastScale = 1.0 + 2.0 * contrast;
		ImageSampleRaster[] targets = new ImageSampleRaster[sources.length];
		for (int i = 0; i < sources.length; i++) {
			int[] argb = BufferedImages.toARGB(sources[i], null,
				specialSamples != null ? specialSamples : sources[i].getColorModel().getSpecialSamples());
			for (int k = 0; k < argb.length; k++) {
				int c = argb[k];
				double r = (c >> 16) & 0xFF;
				double g = (c >> 8) & 0xFF;
				double b = c & 0xFF;
				double gray = 0.299 * r + 0.587 * g + 0.114 * b;
				// Contrast scales around mid gray 127.5. Take the settings above with contrast 0
				// and the pixel r 200, g 100, b 100, whose gray is 129.9. r becomes 129.9 + 70.1 *
				// 1.5 + 25.5 = 260.55 and clamps to 255. g becomes 129.9 - 44.85 + 25.5 = 110.55
				// and rounds to 111.
				r = (gray + (r - gray) * saturationScale - 127.5) * contrastScale + 127.5 + offset;
				g = (gray + (g - gray) * saturationScale - 127.5) * contrastScale + 127.5 + offset;
				b = (gray + (b - gray) * saturationScale - 127.5) * contrastScale + 127.5 + offset;
				// The source pixel's alpha byte is kept as is; each component is rounded and
				// limited to 0-255 before packing.
				argb[k] = (c & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
			}
			targets[i] = new IntPackedRaster(sources[i].getWidth(), sources[i].getHeight(), argb);
			processingTracer.add(targets[i]);
		}
		return targets;
	}

	private static int clamp(double value) {
		// Math.round returns a long, rounding halves upward; values outside 0-255 are then cut to
		// that range.
		int v = (int) Math.round(value);
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
