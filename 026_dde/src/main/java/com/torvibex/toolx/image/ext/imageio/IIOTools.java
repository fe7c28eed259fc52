/*
 * Bridges Java image IO rasters and the program's sample rasters. A reader is created on an image
 * input stream by taking the first ImageIO reader that claims it. getSampleModel and getColorModel
 * describe a decoded raster, and toSampleRaster copies its samples one by one into an
 * ImageSampleRaster. toRasterImage goes the other way, building a BufferedImage that holds raw
 * sample values. IIOReader uses the reader, model and copy helpers for its images.
 */
package com.torvibex.toolx.image.ext.imageio;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.raster.RasterCursor;

import java.awt.Dimension;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Conversions between the images of the Java image IO and the standard images: the sample and
 * color models of a Java raster, and the samples of both kinds of raster.
 */
public final class IIOTools {

	/**
	 * Read the samples of one band of an image of a file, row by row.
	 *
	 * @param imageIndex index of the image in the file
	 * @param band index of the band
	 * @param size receives the width and height of the image
	 * @return the samples as ints
	 */
	public static int[] readBandSamplesAsInt32(String fileName, int imageIndex, int band, Dimension size)
		throws Exception {
		// The whole image is decoded even though only one band is returned.
		Raster raster = readImage(fileName, imageIndex).getRaster();
		// size is filled as an output parameter before the samples are returned.
		size.setSize(raster.getWidth(), raster.getHeight());
		// Passing null lets getSamples allocate the array, width * height ints in row order.
		return raster.getSamples(0, 0, raster.getWidth(), raster.getHeight(), band, (int[]) null);
	}

	/* Read an image of a file with the first Java image reader that knows the file */
	static BufferedImage readImage(String fileName, int imageIndex) throws Exception {
		// try-with-resources closes the stream, and the finally disposes the reader even when read
		// throws.
		try (ImageInputStream input = ImageIO.createImageInputStream(new File(fileName))) {
			ImageReader reader = createReader(input, fileName);
			try {
				return reader.read(imageIndex);
			}
			finally {
				reader.dispose();
			}
		}
	}

	/* A Java image reader set on the input; throws if no reader knows the input */
	static ImageReader createReader(ImageInputStream input, String name) {
		// ImageIO.createImageInputStream returns null when it cannot make a stream, so a null
		// input is treated as having no reader.
		Iterator<ImageReader> readers = (input == null) ? null : ImageIO.getImageReaders(input);
		if (readers == null || !readers.hasNext()) {
			throw new RuntimeException("IIOTools : No image reader for '" + name + "'");
		}
		// Only the first matching reader is tried.
		ImageReader reader = readers.next();
		reader.setInput(input);
		return reader;
	}

	/**
	 * The sample model of a Java raster: one sample per band, floating point samples in a float
	 * or double buffer and all others in a byte buffer.
	 */
	public static ImageSampleModel getSampleModel(Raster raster) {
		// Only the sample size of band 0 is read, so all bands are taken to share it.
		int bits = raster.getSampleModel().getSampleSize(0);
		int type;
		switch (raster.getDataBuffer().getDataType()) {
		case DataBuffer.TYPE_FLOAT: type = 108; break;
		case DataBuffer.TYPE_DOUBLE: type = 109; break;
		case DataBuffer.TYPE_SHORT: type = 104; break;
		// Other buffers are chosen by bit size: 1 bit gives 101, up to 8 bits 102, up to 16 bits
		// 105 and more 106, so an 8-bit three-band byte raster gets 102 with 3 samples per pixel.
		default: type = (bits == 1) ? 101 : (bits <= 8) ? 102 : (bits <= 16) ? 105 : 106;
		}
		return new ImageSampleModel(raster.getNumBands(), 1, type, (type == 108) ? 4 : (type == 109) ? 5 : 0, false);
	}

	/**
	 * The color model of a Java image: an index band with the color table of an indexed image,
	 * red, green, blue (and alpha) bands of an RGB image, otherwise a gray (and alpha) band.
	 */
	public static ImageColorModel getColorModel(ColorModel model, int bands, Double missingValue) {
		if (model instanceof IndexColorModel) {
			IndexColorModel indexModel = (IndexColorModel) model;
			int[] table = new int[indexModel.getMapSize()];
			// getRGBs fills the table with one packed ARGB int per map entry.
			indexModel.getRGBs(table);
			return new ImageColorModel(new String[] { "Index" }, table, null, missingValue, false);
		}
		String[] names = new String[bands];
		// RGB band names need at least three bands and an RGB color space; a null model falls to
		// the gray branch.
		boolean rgb = bands >= 3 && model != null && model.getColorSpace().getType() == ColorSpace.TYPE_RGB;
		for (int i = 0; i < bands; i++) {
			names[i] = "Band" + i;
		}
		if (rgb) {
			names[0] = "Red";
			names[1] = "Green";
			names[2] = "Blue";
			// Bands past the fourth keep their BandN names.
			if (bands == 4) names[3] = "Alpha";
		}
		else {
			// Without RGB, band 0 is Gray and band 1 is Alpha only for two bands; any further
			// bands keep BandN names, so a non-RGB three-band image gives Gray, Band1, Band2.
			names[0] = "Gray";
			if (bands == 2) names[1] = "Alpha";
		}
		return new ImageColorModel(names, null, null, missingValue, false);
	}

	/**
	 * Copy a width by height block of a Java raster, from (x, y), into a new sample raster.
	 */
	public static ImageSampleRaster toSampleRaster(Raster source, int x, int y, int width, int height,
		ImageSampleModel sampleModel, ImageColorModel colorModel) {
		// The target is width by height pixels and starts at (0, 0) whatever x and y are.
		ImageSampleRaster target = sampleModel.createRaster(width, height, colorModel);
		RasterCursor cursor = target.createCursor();
		double[] row = new double[width];
		for (int band = 0; band < sampleModel.getSamplesPerPixel(); band++) {
			for (int j = 0; j < height; j++) {
				// Source coordinates add the raster's minimum because a raster need not start at
				// (0, 0): minX 100 and x 5 read from column 105.
				source.getSamples(source.getMinX() + x, source.getMinY() + y + j, width, 1, band, row);
				// The cursor is placed at the start of each row because bands are copied one plane
				// at a time.
				cursor.setPosition(0, j);
				for (int i = 0; i < width; i++) {
					target.setFloat8(cursor, band, row[i]);
					cursor.next();
				}
			}
		}
		return target;
	}

	/**
	 * Create a Java image holding the samples of a raster as they are (not as colors), for the
	 * writers of raster formats: a gray (one or two bands) or RGB (three or four bands) image
	 * with the data type of the samples.
	 */
	public static BufferedImage toRasterImage(ImageSampleRaster raster) {
		ImageSampleModel sampleModel = raster.getSampleModel();
		int bands = sampleModel.getSamplesPerPixel();
		if (bands > 4) {
			// More than four bands cannot fit a gray or RGB color model with optional alpha.
			throw new RuntimeException("IIOTools : Unable to store " + bands + " bands in an image");
		}
		int dataType;
		switch (sampleModel.getSampleDataType()) {
		case 104: dataType = DataBuffer.TYPE_SHORT; break;
		case 105: dataType = DataBuffer.TYPE_USHORT; break;
		case 106: case 107: dataType = DataBuffer.TYPE_INT; break;
		case 108: dataType = DataBuffer.TYPE_FLOAT; break;
		case 109: dataType = DataBuffer.TYPE_DOUBLE; break;
		// Every sample type not listed uses a byte buffer.
		default: dataType = DataBuffer.TYPE_BYTE;
		}
		// Two or four bands make the last band alpha: 2 is gray plus alpha, and 4 is RGB plus
		// alpha.
		boolean alpha = (bands == 2 || bands == 4);
		ComponentColorModel model = new ComponentColorModel(
			ColorSpace.getInstance(bands >= 3 ? ColorSpace.CS_sRGB : ColorSpace.CS_GRAY), alpha, false,
			alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, dataType);
		int width = raster.getWidth();
		int height = raster.getHeight();
		WritableRaster target = model.createCompatibleWritableRaster(width, height);
		// The cursor advances once per pixel, after all of that pixel's bands, so it walks the
		// raster in row-major order from its first pixel.
		RasterCursor cursor = raster.createCursor();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				for (int band = 0; band < bands; band++) {
					// Samples are set as doubles and stored in the raster's data type, not
					// converted through colors.
					target.setSample(x, y, band, raster.getFloat8(cursor, band));
				}
				cursor.next();
			}
		}
		// The alpha is not premultiplied, and no properties are attached.
		return new BufferedImage(model, target, false, null);
	}

	// Inhibit instantiation.
	private IIOTools() {
	}
}
