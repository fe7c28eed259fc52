/*
 * Describes how samples are stored using numeric codes, and derives facts from them: bits per
 * sample, the value range of each sample type, whether samples are floating point, and white or
 * constant pixels. createRaster picks a raster class from the buffer data type alone, whatever the
 * sample data type is. readFromFile builds a model from a data key file and fills in defaults for
 * missing children. The fields are set only by the constructor.
 */
package com.torvibex.tool.image;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.image.raster.ByteRaster;
import com.torvibex.tool.image.raster.DoubleRaster;
import com.torvibex.tool.image.raster.FloatRaster;
import com.torvibex.tool.image.raster.IntPackedRaster;
import com.torvibex.tool.image.sample.SampleValue;

import java.io.File;

/**
 * Describes how the samples of an image are stored: the number of samples (bands) per pixel,
 * the sample data type and the type of the buffer that holds them.
 * <p>
 * Sample data types: 101 bit, 102 unsigned 8 bit, 103 signed 8 bit, 104 signed 16 bit,
 * 105 unsigned 16 bit, 106 signed 32 bit, 107 unsigned 32 bit, 108 float32, 109 float64.
 * Buffer data types follow {@code java.awt.image.DataBuffer}: 0 byte, 3 int, 4 float, 5 double.
 * Samples are pixel interleaved; a packed model keeps all samples of a pixel in one int, the
 * first band in the highest bits.
 */
public final class ImageSampleModel {

	private int samplesPerPixel;
	private int interleave;
	private int sampleDataType;
	private int bufferDataType;
	private boolean packed;

	/**
	 * Create a sample model.
	 *
	 * @param samplesPerPixel number of samples (bands) per pixel
	 * @param interleave pixel interleave (1 for pixel interleaved samples)
	 * @param sampleDataType sample data type (101-109)
	 * @param bufferDataType buffer data type (0 byte, 3 int, 4 float, 5 double)
	 * @param packed {@code true} if the samples of a pixel are packed in one int
	 */
	public ImageSampleModel(int samplesPerPixel, int interleave, int sampleDataType,
		int bufferDataType, boolean packed) {
		this.samplesPerPixel = samplesPerPixel;
		this.interleave = interleave;
		this.sampleDataType = sampleDataType;
		this.bufferDataType = bufferDataType;
		this.packed = packed;
	}

	public int getSamplesPerPixel() {
		return samplesPerPixel;
	}

	public int getBandCount() {
		// In this model the band count and the number of samples per pixel are the same number.
		return samplesPerPixel;
	}

	public int getSampleDataType() {
		return sampleDataType;
	}

	public int getBufferDataType() {
		return bufferDataType;
	}

	public boolean isPacked() {
		return packed;
	}

	/* Number of bits of one sample */
	public int getBitsPerSample() {
		// Codes 106, 107 and 108, and any unknown code, fall through to 32 via the default branch.
		switch (sampleDataType) {
		case 101: return 1;
		case 102: case 103: return 8;
		case 104: case 105: return 16;
		case 109: return 64;
		default: return 32;
		}
	}

	/* Smallest value a sample can hold */
	public double getMinimumSample() {
		// Unsigned and bit types start at 0. Floating types use the negative of the largest finite
		// value, because MIN_VALUE of Float and Double is the smallest positive number.
		switch (sampleDataType) {
		case 103: return Byte.MIN_VALUE;
		case 104: return Short.MIN_VALUE;
		case 106: return Integer.MIN_VALUE;
		case 108: return -Float.MAX_VALUE;
		case 109: return -Double.MAX_VALUE;
		default: return 0.0;
		}
	}

	/* Largest value a sample can hold */
	public double getMaximumSample() {
		// Unknown codes fall through to Double.MAX_VALUE.
		switch (sampleDataType) {
		case 101: return 1.0;
		case 102: return 255.0;
		case 103: return Byte.MAX_VALUE;
		case 104: return Short.MAX_VALUE;
		case 105: return 65535.0;
		case 106: return Integer.MAX_VALUE;
		// This is 2^32 - 1, written as a double because it is larger than Integer.MAX_VALUE; a
		// double holds it exactly.
		case 107: return 4294967295.0;
		case 108: return Float.MAX_VALUE;
		default: return Double.MAX_VALUE;
		}
	}

	/* True for the float32 and float64 sample types */
	public boolean isFloatingPoint() {
		return sampleDataType == 108 || sampleDataType == 109;
	}

	/**
	 * Create an empty raster for this model.
	 */
	public ImageSampleRaster createRaster(int width, int height, ImageColorModel colorModel) {
		// The sample data type is not checked here. Buffer code 3 always gives an IntPackedRaster,
		// and codes such as 1 or 2 throw IllegalArgumentException.
		switch (bufferDataType) {
		case 0:
			return new ByteRaster(this, colorModel, width, height, null);
		case 3:
			return new IntPackedRaster(this, colorModel, width, height, null);
		case 4:
			return new FloatRaster(this, colorModel, width, height, null);
		case 5:
			return new DoubleRaster(this, colorModel, width, height, null);
		default:
			throw new IllegalArgumentException("ImageSampleModel : Unsupported buffer data type " + bufferDataType);
		}
	}

	/* A white (maximum) sample; floating point samples use 1.0 */
	public SampleValue createWhiteSample() {
		// Integer types use their maximum, for example 255 for 102 and 65535 for 105. Types 108
		// and 109 use 1.0 instead of their huge maximum.
		return SampleValue.create(isFloatingPoint() ? 1.0 : getMaximumSample());
	}

	/* A pixel of white samples */
	public SampleValue[] createWhitePixel() {
		// Each band gets its own SampleValue, created by a separate call, rather than all bands
		// sharing one object.
		SampleValue[] pixel = new SampleValue[samplesPerPixel];
		for (int i = 0; i < pixel.length; i++) {
			pixel[i] = createWhiteSample();
		}
		return pixel;
	}

	/* A pixel with all samples set to the value */
	public SampleValue[] createPixel(double value) {
		SampleValue[] pixel = new SampleValue[samplesPerPixel];
		for (int i = 0; i < pixel.length; i++) {
			// The value is passed on as given, without being clamped to the range of the sample
			// type.
			pixel[i] = SampleValue.create(value);
		}
		return pixel;
	}

	/**
	 * Read a sample model from a data key file with the children SamplesPerPixel, Interleave,
	 * SampleDataType, BufferDataType and Packed.
	 */
	public static ImageSampleModel readFromFile(File file) throws Exception {
		// Only the first key in the file is used; a null or empty result throws.
		DataKey[] keys = DataKeyStore.readFile(file.getPath());
		if (keys == null || keys.length == 0) {
			throw new RuntimeException("ImageSampleModel : No sample model in '" + file + "'");
		}
		DataKey key = keys[0];
		// The second arguments serve as defaults for absent children: 1 sample, interleave 1, type
		// 102 (unsigned 8 bit), buffer 0 (byte), not packed. Packed is true only for the text
		// true, in any case.
		return new ImageSampleModel(key.getChildIntValue("SamplesPerPixel", 1),
			key.getChildIntValue("Interleave", 1), key.getChildIntValue("SampleDataType", 102),
			key.getChildIntValue("BufferDataType", 0),
			key.getChildValue("Packed", "false").trim().equalsIgnoreCase("true"));
	}

	public String toString() {
		// The interleave value is left out of the text.
		return "[ImageSampleModel:samples=" + samplesPerPixel + ",type=" + sampleDataType
			+ ",buffer=" + bufferDataType + ",packed=" + packed + "]";
	}
}
