/*
 * Writes images through the standard javax.imageio writers, choosing the writer by a lower-case
 * format suffix taken from the "type" property or else the file extension. Every public entry
 * point turns its image into a BufferedImage and its target into an OutputStream, then passes both
 * to the private write. That method flattens alpha or 2 bit pixels for JPEG and BMP, sets the JPEG
 * quality and encodes with the first writer found. Nothing is kept between calls.
 */
package com.torvibex.toolx.image.ext.imageio;

import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.WriteOptionsEditor;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.FileOutput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.toolx.image.ext.standard.JPEGWriteOptionsEditor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writer of the image files that the Java image IO writes (JPEG, PNG, BMP, GIF and TIFF). Images
 * of 8 bit samples are written as pictures; other samples are written as they are, which TIFF
 * (and PNG for 16 bit gray) supports. The "type" property names the format; JPEG takes its
 * quality from the "JPEGQuality" or "quality" property.
 */
public final class IIOWriter implements I_ImageWriter {

	/**
	 * Each extension has its own entry, so jpg and jpeg, and tif and tiff, are each offered as
	 * writable suffixes.
	 */
	private static final ImageFormat[] FORMATS = {
		new ImageFormat("JPEG Image", "jpg", false, false),
		new ImageFormat("JPEG Image", "jpeg", false, false),
		new ImageFormat("PNG Image", "png", false, false),
		new ImageFormat("BMP Image", "bmp", false, false),
		new ImageFormat("GIF Image", "gif", false, false),
		new ImageFormat("TIFF Image", "tif", false, true),
		new ImageFormat("TIFF Image", "tiff", false, true) };

	public ImageFormat[] getFormats() {
		return FORMATS;
	}

	public WriteStatus write(String fileName, BufferedImage image, Properties properties, ProgressMonitor monitor)
		throws Exception {
		// Try-with-resources closes the buffered stream whether the encode succeeds, throws or
		// returns a non-zero status.
		try (OutputStream stream = new BufferedOutputStream(FileSystem.openOutputStream(fileName))) {
			return write(stream, image, getType(properties, fileName), properties);
		}
	}

	public WriteStatus write(String fileName, StandardImage image, Properties properties, ProgressMonitor monitor)
		throws Exception {
		// The type is resolved before the file is opened, so a missing type throws before the file
		// is created or truncated.
		String type = getType(properties, fileName);
		try (OutputStream stream = new BufferedOutputStream(FileSystem.openOutputStream(fileName))) {
			return write(stream, toBufferedImage(image), type, properties);
		}
	}

	public WriteStatus writeFileOutput(FileOutput fileOutput, StandardImage image, Properties properties,
		ProgressMonitor monitor) throws Exception {
		// The whole encoded image is held in memory and handed to the file output in one
		// writeBytes call. Unless the property gives a type, it comes from the extension of the
		// output's description.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		WriteStatus status = write(stream, toBufferedImage(image), getType(properties, fileOutput.getDescription()),
			properties);
		fileOutput.writeBytes(stream.toByteArray(), 0, stream.size());
		return status;
	}

	public boolean canWriteStream(String type) {
		// A null type is refused here rather than passed to ImageIO. Any suffix that ImageIO has
		// at least one writer for counts.
		return type != null && ImageIO.getImageWritersBySuffix(type).hasNext();
	}

	public WriteStatus writeStream(OutputStream stream, StandardImage image, Properties properties,
		ProgressMonitor monitor) throws Exception {
		// There is no file name here, so the type must come from the "type" property; otherwise
		// getType throws.
		return write(stream, toBufferedImage(image), getType(properties, null), properties);
	}

	public void printPropertyInfo(String extension) {
		Message.print("IIOWriter", "Write properties of '" + extension + "' images:");
		Message.print("IIOWriter", "  type=<extension> : the image format");
		if (isJPEG(extension)) {
			Message.print("IIOWriter", "  quality=<0-100> : the JPEG quality");
		}
	}

	public WriteOptionsEditor getWriteOptionsEditor(String extension) {
		// Only JPEG has editable options; every other extension gets null.
		return isJPEG(extension) ? new JPEGWriteOptionsEditor(true) : null;
	}

	/* The "type" property, else the extension of the file name */
	private static String getType(Properties properties, String fileName) {
		// The property wins over the extension. For example, "photo.JPG" with no property gives
		// "jpg", and with type=png it gives "png".
		String type = (properties == null) ? null : properties.getProperty(ImageWriteManager.WRITE_TYPE);
		if (type == null && fileName != null && fileName.lastIndexOf('.') >= 0) {
			type = fileName.substring(fileName.lastIndexOf('.') + 1);
		}
		if (type == null) {
			throw new RuntimeException("IIOWriter : No image type given");
		}
		// Lower-casing lets the ImageIO suffix lookup, isJPEG and the "bmp" checks match however
		// the name was written.
		return type.toLowerCase();
	}

	private static boolean isJPEG(String type) {
		return "jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type);
	}

	/* Pictures as their colors, other images as their samples */
	private static BufferedImage toBufferedImage(StandardImage image) throws Exception {
		// Sample data types up to 102 go through asBufferedImage. Larger ones are grabbed whole as
		// a raster and converted by IIOTools, so their samples reach the writer unchanged.
		if (image.getSampleModel().getSampleDataType() <= 102) {
			return image.asBufferedImage();
		}
		return IIOTools.toRasterImage(image.grab(0, 0, image.getWidth(), image.getHeight()));
	}

	private static WriteStatus write(OutputStream stream, BufferedImage image, String type, Properties properties)
		throws Exception {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix(type);
		if (!writers.hasNext()) {
			// An unknown type is reported through the returned status and its message rather than
			// thrown.
			return new WriteStatus(2, "No image writer for type '" + type + "'");
		}
		// JPEG and BMP have no alpha, BMP no 2 bit pixels: the image is drawn on black
		if ((isJPEG(type) || type.equals("bmp")) && image.getColorModel().hasAlpha()
			|| type.equals("bmp") && image.getColorModel().getPixelSize() == 2) {
			// This is reached for JPEG or BMP images with alpha, or for BMP images of 2 bit
			// pixels, since && binds tighter than ||. The TYPE_INT_RGB copy has no alpha channel
			// and starts with all pixels zero, so transparent areas are blended onto that.
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = rgb.createGraphics();
			graphics.drawImage(image, 0, 0, null);
			graphics.dispose();
			image = rgb;
		}
		// Only the first writer registered for the suffix is used.
		ImageWriter writer = writers.next();
		try (ImageOutputStream output = ImageIO.createImageOutputStream(stream)) {
			writer.setOutput(output);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (isJPEG(type)) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				// A null properties object is replaced by an empty one so getQuality falls back to
				// its default. The 0 to 100 quality is scaled to the 0 to 1 range that
				// ImageWriteParam expects; for example, 80 becomes 0.8.
				param.setCompressionQuality(JPEGWriteOptionsEditor.getQuality(properties == null ? new Properties()
					: properties) / 100f);
			}
			writer.write(null, new IIOImage(image, null, null), param);
		}
		finally {
			// dispose runs after the image output stream has been closed, and also when encoding
			// throws.
			writer.dispose();
		}
		return new WriteStatus(0);
	}
}
