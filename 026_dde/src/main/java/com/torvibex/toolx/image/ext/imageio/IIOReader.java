/*
 * Reads images through the Java image IO, either from a file or from the bytes of an item input,
 * and wraps each decoded BufferedImage as a StandardImage. open always closes first, then creates
 * an ImageIO reader on a new image input stream, and the image accessors need a prior open. A file
 * source also supplies a world-file transform for its images, while an item input has none because
 * its file name stays null. Region reads pick a whole subsampling step from the zoom and report
 * the zoom actually used back through the same object.
 */
package com.torvibex.toolx.image.ext.imageio;

import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageInfo;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.raster.BufferedImages;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemInputStream;
import com.torvibex.tool.mutable.MDouble;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reader of the image files that the Java image IO reads (JPEG, PNG, BMP and GIF). A file image
 * is georeferenced by its world file.
 */
public class IIOReader implements I_ImageReader {

	private static final ImageFormat[] FORMATS = {
		new ImageFormat("JPEG Image", "jpg", false, false),
		new ImageFormat("JPEG Image", "jpeg", false, false),
		new ImageFormat("PNG Image", "png", false, false),
		new ImageFormat("BMP Image", "bmp", false, false),
		new ImageFormat("GIF Image", "gif", false, false) };

	// The open file, null when reading an item input
	private String fileName;
	private ImageInputStream input;
	private ImageReader reader;

	public ImageFormat[] getFormats() {
		return FORMATS;
	}

	public void open(String fileName) throws Exception {
		// Closing first disposes any previous reader and stream before the new ones replace them.
		close();
		open(ImageIO.createImageInputStream(new File(fileName)), fileName);
		// Set only after the reader is created, and only on this path, so getGeoTransform reads a
		// world file just for file sources.
		this.fileName = fileName;
	}

	public void open(ItemInput input) throws Exception {
		close();
		// The whole item is read into memory because the image input stream is made over a byte
		// array.
		byte[] data = new ItemInputStream(input).readAllBytes();
		open(ImageIO.createImageInputStream(new ByteArrayInputStream(data)), input.getDescription());
	}

	private void open(ImageInputStream input, String name) {
		// IIOTools.createReader throws when no reader knows the input, including when the stream
		// is null.
		this.reader = IIOTools.createReader(input, name);
		this.input = input;
	}

	/* The open image reader */
	protected final ImageReader getReader() {
		return reader;
	}

	/* The transform of the images: the world file of the open file, null if none */
	protected AffineTransform getGeoTransform() throws Exception {
		// The world file is read again on every call.
		return (fileName == null) ? null : GeoreferenceFile.read(fileName);
	}

	/* The coordinate reference system of the images, null if unknown */
	protected String getCRS() throws Exception {
		// Returns null here; a subclass can override this protected method to supply a value, and
		// the same holds for getMissingValue.
		return null;
	}

	/* The missing sample value of the images, null if none */
	protected Double getMissingValue() throws Exception {
		return null;
	}

	public int getImageCount() throws Exception {
		// Passing true lets the reader search the stream to count the images when the format does
		// not state the count.
		return reader.getNumImages(true);
	}

	public ImageInfo getImageInfo(int index) throws Exception {
		return new ImageInfo(reader.getWidth(index), reader.getHeight(index), getGeoTransform(), getCRS(), null);
	}

	public StandardImage getImage(int index) throws Exception {
		return new Image(reader.read(index), getGeoTransform(), getMissingValue());
	}

	/**
	 * Read a part of an image, subsampled by the whole number of pixels nearest to the inverse of
	 * the zoom factor (no subsampling for zoom factors of 1 or more).
	 */
	public StandardImage getImage(int index, int x, int y, int width, int height, MDouble zoom) throws Exception {
		// The step is the rounded inverse of the zoom: zoom 0.3 gives 3.33 and step 3, zoom 0.4
		// gives 2.5, rounded up to 3, and a null zoom or one of 1 or more gives 1; Math.max keeps
		// the step at least 1.
		int step = (zoom == null || zoom.get() >= 1.0) ? 1 : Math.max(1, (int) Math.round(1.0 / zoom.get()));
		ImageReadParam param = reader.getDefaultReadParam();
		param.setSourceRegion(new Rectangle(x, y, width, height));
		param.setSourceSubsampling(step, step, 0, 0);
		if (zoom != null) {
			// The zoom is written back as the zoom actually used, so step 3 sets it to 0.333.
			zoom.set(1.0 / step);
		}
		AffineTransform transform = getGeoTransform();
		if (transform != null) {
			// Translating to (x, y) and then scaling by step makes pixel (0, 0) of the result map
			// to source pixel (x, y), with each result pixel spanning step source pixels.
			transform.translate(x, y);
			transform.scale(step, step);
		}
		return new Image(reader.read(index, param), transform, getMissingValue());
	}

	public void close() throws Exception {
		if (reader != null) {
			reader.dispose();
			reader = null;
		}
		if (input != null) {
			input.close();
			input = null;
		}
		fileName = null;
	}

	/**
	 * A decoded Java image as a standard image, with the sample model of its raster.
	 */
	static final class Image implements StandardImage {

		private BufferedImage image;
		private ImageSampleModel sampleModel;
		private ImageColorModel colorModel;
		private AffineTransform geoTransform;

		Image(BufferedImage image, AffineTransform geoTransform, Double missingValue) {
			this.image = image;
			// The sample model comes from the raster and gives the band count that the color model
			// needs, so it must be computed first.
			this.sampleModel = IIOTools.getSampleModel(image.getRaster());
			this.colorModel = IIOTools.getColorModel(image.getColorModel(), sampleModel.getSamplesPerPixel(),
				missingValue);
			this.geoTransform = geoTransform;
		}

		public int getWidth() {
			return image.getWidth();
		}

		public int getHeight() {
			return image.getHeight();
		}

		public ImageSampleModel getSampleModel() {
			return sampleModel;
		}

		public ImageColorModel getColorModel() {
			return colorModel;
		}

		public AffineTransform getGeoTransform() {
			return geoTransform;
		}

		public ImageSampleRaster grab(int x, int y, int width, int height) {
			return IIOTools.toSampleRaster(image.getRaster(), x, y, width, height, sampleModel, colorModel);
		}

		/* Pictures are returned as decoded, rasters through their color model */
		public BufferedImage asBufferedImage() {
			// getSampleModel gives 101 or 102 only to rasters of at most 8 bits outside short,
			// float and double buffers; such images are returned as decoded, and all others are
			// rebuilt from a full grab.
			if (sampleModel.getSampleDataType() <= 102) {
				return image;
			}
			return BufferedImages.create(grab(0, 0, getWidth(), getHeight()));
		}

		public void close(boolean forceClose) {
			// This only drops the image reference; afterwards getWidth, getHeight, grab and
			// asBufferedImage can no longer be used.
			image = null;
		}
	}
}
