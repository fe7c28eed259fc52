/*
 * Brightens or darkens the colors of each source raster through a lookup table of gamma-corrected
 * component values. process turns every source into ARGB ints through BufferedImages.toARGB, maps
 * red, green and blue through the table while keeping alpha, and wraps the result in a new packed
 * raster of the source's size. The gamma comes only from the constructor; setParameters leaves it
 * unchanged.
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
 * Applies a gamma correction to the red, green and blue components: c' = 255 (c / 255)^(1/gamma).
 * The results are packed ARGB rasters.
 */
public final class GammaCorrectionOperation implements RasterOperation {

	private float gamma;

	public GammaCorrectionOperation(float gamma) {
		this.gamma = gamma;
	}

	@Override
	public void setParameters(DataKey parameters) throws Exception {
		// Set up by the constructor
	}

	@Override
	public ImageSampleRaster[] process(int x, int y, int width, int height, ImageSampleRaster[] sources,
		SpecialSamples specialSamples, List<ImageSampleRaster> processingTracer) throws Exception {
		// The 256-entry table is rebuilt on every call. For gamma 2.2, entry 128 is round(255 ×
		// 0.502^0.4545) = round(186.4) = 186, and gamma 1 gives the identity.
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			table[i] = (int) Math.round(255.0 * Math.pow(i / 255.0, 1.0 / gamma));
		}
		ImageSampleRaster[] targets = new ImageSampleRaster[sources.length];
		for (int i = 0; i < sources.length; i++) {
			int[] argb = BufferedImages.toARGB(sources[i], null,
				specialSamples != null ? specialSamples : sources[i].getColorModel().getSpecialSamples());
			for (int k = 0; k < argb.length; k++) {
				int c = argb[k];
				// Each 8-bit component is taken out, looked up and shifted back to its own place,
				// so components never mix.
				argb[k] = (c & 0xFF000000) | (table[(c >> 16) & 0xFF] << 16) | (table[(c >> 8) & 0xFF] << 8)
					| table[c & 0xFF];
			}
			targets[i] = new IntPackedRaster(sources[i].getWidth(), sources[i].getHeight(), argb);
			processingTracer.add(targets[i]);
		}
		return targets;
	}
}
