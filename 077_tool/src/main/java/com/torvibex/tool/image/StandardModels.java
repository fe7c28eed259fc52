/*
 * Provides shared sample and color model instances for common pixel layouts. The sample models are
 * built from numeric arguments whose meaning is defined by ImageSampleModel. The color models only
 * name their bands, with the remaining constructor arguments null and false.
 */
package com.torvibex.tool.image;

/**
 * Frequently used sample and color models.
 */
public final class StandardModels {

	/** One bit sample per pixel, kept in the lowest bit of an int. */
	public static final ImageSampleModel SM_BIT = new ImageSampleModel(1, 1, 101, 3, true);
	/** Three unsigned 8 bit samples per pixel in a byte buffer. */
	public static final ImageSampleModel SM_3BAND_8BIT = new ImageSampleModel(3, 1, 102, 0, false);
	/** Four unsigned 8 bit samples packed in one int per pixel (0xAARRGGBB). */
	public static final ImageSampleModel SM_4BAND_8BIT_PACKED = new ImageSampleModel(4, 1, 102, 3, true);
	/** One float32 sample per pixel. */
	public static final ImageSampleModel SM_RASTER_FLOAT = new ImageSampleModel(1, 1, 108, 4, false);

	/** A single gray band. */
	public static final ImageColorModel CM_GRAY = new ImageColorModel(new String[] { "Gray" }, null, null, null, false);
	/** Red, green and blue bands. */
	public static final ImageColorModel CM_RGB = new ImageColorModel(new String[] { "Red", "Green", "Blue" }, null, null, null, false);
	/** Alpha, red, green and blue bands. */
	public static final ImageColorModel CM_ARGB = new ImageColorModel(new String[] { "Alpha", "Red", "Green", "Blue" }, null, null, null, false);
	/** A single index band into a color table. */
	public static final ImageColorModel CM_INDEXED = new ImageColorModel(new String[] { "Index" }, null, null, null, false);

	/**
	 * The private constructor means the class is used only through its constants.
	 */
	private StandardModels() {
	}
}
