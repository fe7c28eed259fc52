/*
 * Holds a width by height block of samples and sends every typed accessor through two abstract
 * steps, read and write, which subclasses implement on their own buffer. The int, float and double
 * getters and setters all convert through double, so each access is read or write plus a cast.
 * getSample and setSample add special-sample typing on top of that, getPixel and setPixel repeat
 * them over the bands, and copyPixel moves raw doubles between two rasters. toSampleRange gives
 * subclasses the round-and-clamp rule for integer sample types. The size and models are fixed by
 * the constructor and have no setters here.
 */
package com.torvibex.tool.image;

import com.torvibex.tool.image.raster.BufferedImages;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.awt.image.BufferedImage;

/**
 * A width by height block of image samples held in a buffer, as described by a sample model
 * and a color model. Samples are addressed with a {@link RasterCursor}.
 */
public abstract class ImageSampleRaster {

	protected ImageSampleModel sampleModel;
	protected ImageColorModel colorModel;
	protected int width;
	protected int height;

	protected ImageSampleRaster(ImageSampleModel sampleModel, ImageColorModel colorModel,
		int width, int height) {
		this.sampleModel = sampleModel;
		this.colorModel = colorModel;
		this.width = width;
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final ImageSampleModel getSampleModel() {
		return sampleModel;
	}

	public final ImageColorModel getColorModel() {
		return colorModel;
	}

	/** The buffer holding the samples (byte[], int[], float[] or double[]). */
	public abstract Object getBuffer();

	/** Read a sample as a double. */
	protected abstract double read(RasterCursor cursor, int band);

	/** Write a sample from a double, rounded and clamped to the sample type. */
	protected abstract void write(RasterCursor cursor, int band, double value);

	/* Create a cursor at (0, 0) */
	public RasterCursor createCursor() {
		// The cursor gets only this raster's width and height, so it fits rasters of this size.
		return new RasterCursor(width, height);
	}

	/* Round and clamp a value to the range of an integer sample type */
	protected final double toSampleRange(double value) {
		// Floating point samples pass through unchanged, NaN included.
		if (sampleModel.isFloatingPoint()) {
			return value;
		}
		// NaN must be caught here, because comparisons with NaN are false and NaN would otherwise
		// pass the clamp below unchanged.
		if (Double.isNaN(value)) {
			return 0.0;
		}
		// Math.rint rounds half to even before clamping to the sample model's range. With a range
		// of 0 to 255, 300.6 gives 301 and then 255, -2.4 gives -2 and then 0, and 2.5 gives 2.
		value = Math.rint(value);
		double min = sampleModel.getMinimumSample();
		double max = sampleModel.getMaximumSample();
		return value < min ? min : (value > max ? max : value);
	}

	public final int getInt1(RasterCursor cursor, int band) {
		return (int) read(cursor, band);
	}

	public final int getInt2(RasterCursor cursor, int band) {
		return (int) read(cursor, band);
	}

	public final int getInt4(RasterCursor cursor, int band) {
		// Casting to long first keeps the low 32 bits of a value beyond the int range instead of
		// saturating, so 4294967295.0 becomes -1 rather than Integer.MAX_VALUE.
		return (int) (long) read(cursor, band);
	}

	public final float getFloat4(RasterCursor cursor, int band) {
		return (float) read(cursor, band);
	}

	public final double getFloat8(RasterCursor cursor, int band) {
		return read(cursor, band);
	}

	public final void setInt1(RasterCursor cursor, int band, int value) {
		// Int and float values widen to double without loss, so write is the only place the value
		// is rounded or clamped.
		write(cursor, band, value);
	}

	public final void setInt2(RasterCursor cursor, int band, int value) {
		write(cursor, band, value);
	}

	public final void setInt4(RasterCursor cursor, int band, int value) {
		write(cursor, band, value);
	}

	public final void setFloat4(RasterCursor cursor, int band, float value) {
		write(cursor, band, value);
	}

	public final void setFloat8(RasterCursor cursor, int band, double value) {
		write(cursor, band, value);
	}

	/**
	 * Read a sample into the sample value; its type is set from the special samples (normal if
	 * {@code null}).
	 */
	public final void getSample(RasterCursor cursor, int band, SampleValue sample,
		SpecialSamples specialSamples) {
		double value = read(cursor, band);
		// The raw number is stored before the type is decided, so a background or missing sample
		// still carries its stored value.
		sample.setValue(value);
		// Without special samples, every value is typed as normal, including one that equals a
		// special sample.
		sample.setType(specialSamples == null ? SampleValue.NORMAL : specialSamples.getType(value));
	}

	/**
	 * Write a sample value; a background or missing sample is written as the matching special
	 * sample, when defined.
	 */
	public final void setSample(RasterCursor cursor, int band, SampleValue sample,
		SpecialSamples specialSamples) {
		// With special samples, the stored number comes from toStoredValue, so the sample's type
		// can change what is written. Without them, only the plain value is written and the type
		// is ignored.
		write(cursor, band, specialSamples == null ? sample.getValue() : specialSamples.toStoredValue(sample));
	}

	/* Read the samples of all bands of a pixel */
	public final void getPixel(RasterCursor cursor, SampleValue[] samples, SpecialSamples specialSamples) {
		// The band count is limited by both the array length and the samples per pixel. A
		// two-entry array on a three-band raster reads bands 0 and 1, and array entries beyond the
		// band count are left untouched.
		int n = Math.min(samples.length, sampleModel.getSamplesPerPixel());
		for (int band = 0; band < n; band++) {
			getSample(cursor, band, samples[band], specialSamples);
		}
	}

	/* Write the samples of all bands of a pixel */
	public final void setPixel(RasterCursor cursor, SampleValue[] samples, SpecialSamples specialSamples) {
		int n = Math.min(samples.length, sampleModel.getSamplesPerPixel());
		for (int band = 0; band < n; band++) {
			setSample(cursor, band, samples[band], specialSamples);
		}
	}

	/**
	 * Copy the pixel of this raster at the cursor to the target raster at the target cursor.
	 */
	public final void copyPixel(RasterCursor cursor, ImageSampleRaster target, RasterCursor targetCursor) {
		// Only the bands both rasters have are copied. Values go through the target's write, so an
		// integer target rounds and clamps them, and no special-sample mapping takes place.
		int n = Math.min(sampleModel.getSamplesPerPixel(), target.sampleModel.getSamplesPerPixel());
		for (int band = 0; band < n; band++) {
			target.write(targetCursor, band, read(cursor, band));
		}
	}

	/** Convert the raster into a buffered image through its color model. */
	public final BufferedImage asBufferedImage() {
		return BufferedImages.create(this);
	}

	/** Release the raster buffer. */
	public void close() {
	}

	public String toString() {
		return "[" + getClass().getSimpleName() + ":" + width + "x" + height + "," + sampleModel + "]";
	}
}
