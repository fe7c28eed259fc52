/*
 * Keeps raster samples as doubles, band-interleaved: the sample of a pixel and band lives at index
 * × bands + band.
 */
package com.torvibex.tool.image.raster;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;

/**
 * A raster holding its samples in a double buffer, one double per sample.
 */
public final class DoubleRaster extends ImageSampleRaster {

	private double[] buffer;
	private int bands;

	public DoubleRaster(ImageSampleModel sampleModel, ImageColorModel colorModel, int width, int height,
		double[] buffer) {
		super(sampleModel, colorModel, width, height);
		bands = sampleModel.getSamplesPerPixel();
		// A buffer from the caller is used as it is and must hold at least width × height × bands
		// values. getBuffer and getDoubleBuffer return that same array.
		this.buffer = buffer != null ? buffer : new double[width * height * bands];
	}

	public Object getBuffer() {
		return buffer;
	}

	public double[] getDoubleBuffer() {
		return buffer;
	}

	protected double read(RasterCursor cursor, int band) {
		return buffer[cursor.getIndex() * bands + band];
	}

	protected void write(RasterCursor cursor, int band, double value) {
		// Writes pass through toSampleRange; reads return the stored double unchanged.
		buffer[cursor.getIndex() * bands + band] = toSampleRange(value);
	}
}
