/*
 * Stores raster samples in an int array, either packed with all bands of a pixel in one int, or
 * with one int per sample. The constructor derives packing, band count, bit width and mask from
 * the sample model once, and read and write choose the layout from them. The three-argument
 * constructor builds the 4-band 8-bit ARGB layout that the operations and BufferedImages use.
 */
package com.torvibex.tool.image.raster;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardModels;

/**
 * A raster holding its samples in an int buffer. A packed model keeps all samples of a pixel in
 * one int, the first band in the highest bits (so an ARGB pixel is 0xAARRGGBB); otherwise each
 * sample takes one int.
 */
public final class IntPackedRaster extends ImageSampleRaster {

	private int[] buffer;
	private boolean packed;
	private int bands;
	private int bits;
	private long mask;

	/**
	 * Create a packed ARGB raster.
	 *
	 * @param buffer ARGB pixels, {@code null} to allocate them
	 */
	public IntPackedRaster(int width, int height, int[] buffer) {
		this(StandardModels.SM_4BAND_8BIT_PACKED, StandardModels.CM_ARGB, width, height, buffer);
	}

	public IntPackedRaster(ImageSampleModel sampleModel, ImageColorModel colorModel, int width,
		int height, int[] buffer) {
		super(sampleModel, colorModel, width, height);
		packed = sampleModel.isPacked();
		bands = sampleModel.getSamplesPerPixel();
		// bits is capped at 32 so the long mask covers at most an int; for 8 bits the mask is
		// 0xFF.
		bits = Math.min(32, sampleModel.getBitsPerSample());
		mask = (1L << bits) - 1;
		this.buffer = buffer != null ? buffer : new int[width * height * (packed ? 1 : bands)];
	}

	public Object getBuffer() {
		return buffer;
	}

	public int[] getIntBuffer() {
		return buffer;
	}

	protected double read(RasterCursor cursor, int band) {
		if (!packed) {
			int v = buffer[cursor.getIndex() * bands + band];
			switch (sampleModel.getSampleDataType()) {
			case 107: return v & 0xFFFFFFFFL;
			case 108: return Float.intBitsToFloat(v);
			case 101: case 102: case 105: return v & mask;
			default: return v;
			}
		}
		// Bands sit from the top bits down: with 4 bands of 8 bits, band 0 shifts by 24 and band 3
		// by 0.
		int shift = bits * (bands - 1 - band);
		return (buffer[cursor.getIndex()] >>> shift) & mask;
	}

	protected void write(RasterCursor cursor, int band, double value) {
		value = toSampleRange(value);
		if (!packed) {
			int p = cursor.getIndex() * bands + band;
			buffer[p] = sampleModel.getSampleDataType() == 108 ? Float.floatToRawIntBits((float) value)
				: (int) (long) value;
			return;
		}
		int shift = bits * (bands - 1 - band);
		int p = cursor.getIndex();
		long m = mask << shift;
		// Clears the band's field, then ORs in the value masked to its width, so the other bands
		// stay untouched.
		buffer[p] = (int) ((buffer[p] & ~m) | ((((long) value) & mask) << shift));
	}
}
