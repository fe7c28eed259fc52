/*
 * Keeps raster samples as floats, band-interleaved, with one float per sample at index × bands +
 * band.
 */
package com.torvibex.tool.image.raster;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;

/**
 * A raster holding its samples in a float buffer, one float per sample.
 */
public final class FloatRaster extends ImageSampleRaster {

	private float[] buffer;
	private int bands;

	public FloatRaster(ImageSampleModel sampleModel, ImageColorModel colorModel, int width, int height,
		float[] buffer) {
		super(sampleModel, colorModel, width, height);
		bands = sampleModel.getSamplesPerPixel();
		// A buffer from the caller is used as it is and must hold at least width × height × bands
		// values. Both getters return that same array.
		this.buffer = buffer != null ? buffer : new float[width * height * bands];
	}

	public Object getBuffer() {
		return buffer;
	}

	public float[] getFloatBuffer() {
		return buffer;
	}

	protected double read(RasterCursor cursor, int band) {
		return buffer[cursor.getIndex() * bands + band];
	}

	protected void write(RasterCursor cursor, int band, double value) {
		// Values go through toSampleRange and are then narrowed to float, so any precision beyond
		// float is lost; reads widen them back to double.
		buffer[cursor.getIndex() * bands + band] = (float) toSampleRange(value);
	}
}
