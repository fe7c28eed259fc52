/*
 * Keeps a registry of image reader class names and creates fresh reader instances on every query,
 * so no state from an earlier open carries over between calls. read picks the first reader in
 * registration order whose format accepts the file name. readBufferedImage and readRasterInt16
 * open that reader, take image 0 and close the reader in a finally block. getAllReaders calls
 * ExtensionManager.initialize before it reads the list.
 */
package com.torvibex.tool.image;

import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Manager of the image readers available to the application. Extensions register their
 * {@code I_ImageReader} classes by name; the manager picks the reader for a file from the file
 * formats of the readers.
 */
public final class ImageReadManager {

	// The class names of the registered image readers, locked on itself.
	private static ArrayList<String> factoryClassNames = new ArrayList<String>();

	/**
	 * Register an image reader class by its fully qualified name. Adding a name twice has no
	 * effect.
	 */
	public static void addFactory(String className) {
		// A null name is ignored rather than stored.
		if (className == null) {
			return;
		}
		synchronized (factoryClassNames) {
			// The check and the add happen under one lock, so two threads cannot both add the same
			// name.
			if (!factoryClassNames.contains(className)) {
				factoryClassNames.add(className);
			}
		}
	}

	/**
	 * Remove a registered image reader class.
	 */
	public static void removeFactory(String className) {
		synchronized (factoryClassNames) {
			// Removing a name that was never registered does nothing.
			factoryClassNames.remove(className);
		}
	}

	/**
	 * Return new instances of all registered image readers, in registration order. Classes that
	 * cannot be instantiated are logged and skipped.
	 */
	public static I_ImageReader[] getAllReaders() {
		// Runs on every call, before the list is read under the lock.
		ExtensionManager.initialize();
		ArrayList<I_ImageReader> readers = new ArrayList<I_ImageReader>();
		synchronized (factoryClassNames) {
			for (String className : factoryClassNames) {
				try {
					// Each call builds a new instance through the no-argument constructor. A class
					// that is missing, has no such accessible constructor, or is not an
					// I_ImageReader is reported and left out, so the other readers are still
					// returned.
					readers.add((I_ImageReader) Class.forName(className).getDeclaredConstructor().newInstance());
				}
				catch (Exception e) {
					Message.printError("ImageReadManager", e, "Error while loading class '" + className + "'");
				}
			}
		}
		return readers.toArray(new I_ImageReader[0]);
	}

	/**
	 * Return the formats of all registered image readers.
	 */
	public static ImageFormat[] getAllFormats() {
		ArrayList<ImageFormat> formats = new ArrayList<ImageFormat>();
		// Every reader is instantiated just to ask for its formats; formats from different readers
		// may repeat.
		for (I_ImageReader reader : getAllReaders()) {
			for (ImageFormat format : reader.getFormats()) {
				formats.add(format);
			}
		}
		return formats.toArray(new ImageFormat[0]);
	}

	/**
	 * Return a new reader for the file name, the first registered reader with a format accepting
	 * the name. The reader is not opened yet.
	 *
	 * @return image reader, {@code null} if no reader accepts the name
	 */
	public static I_ImageReader read(String fileName) {
		if (fileName == null) {
			return null;
		}
		// When two readers accept the same extension, the one registered first wins; the other new
		// instances are discarded.
		for (I_ImageReader reader : getAllReaders()) {
			for (ImageFormat format : reader.getFormats()) {
				if (format.acceptsFile(fileName)) {
					return reader;
				}
			}
		}
		return null;
	}

	/**
	 * Read the first image of a file as a buffered image. Files no registered reader accepts are
	 * read with the Java image IO readers.
	 */
	public static BufferedImage readBufferedImage(String fileName) throws Exception {
		I_ImageReader reader = read(fileName);
		if (reader == null) {
			// ImageIO.read returns null when no installed ImageIO reader understands the file, and
			// that null is turned into an exception here.
			BufferedImage image = ImageIO.read(new File(fileName));
			if (image == null) {
				throw new RuntimeException("ImageReadManager : Unable to read image '" + fileName + "'");
			}
			return image;
		}
		// The reader is opened before the try, so a failed open does not call close.
		reader.open(fileName);
		try {
			StandardImage image = reader.getImage(0);
			BufferedImage bufferedImage = image.asBufferedImage();
			// The image is closed after conversion; if asBufferedImage throws, only the reader
			// gets closed, by the finally block.
			image.close(false);
			return bufferedImage;
		}
		finally {
			reader.close();
		}
	}

	/**
	 * Read band 0 of the first image of a file as 16 bit samples, row by row.
	 */
	public static int[] readRasterInt16(String fileName) throws Exception {
		I_ImageReader reader = read(fileName);
		if (reader == null) {
			throw new RuntimeException("ImageReadManager : No image reader for '" + fileName + "'");
		}
		reader.open(fileName);
		try {
			StandardImage image = reader.getImage(0);
			int width = image.getWidth();
			int height = image.getHeight();
			// One int per pixel in row-major order: the sample at (x, y) goes to index y * width +
			// x.
			int[] samples = new int[width * height];
			ImageSampleRaster raster = image.grab(0, 0, width, height);
			RasterCursor cursor = raster.createCursor();
			int k = 0;
			for (int y = 0; y < height; y++) {
				// The cursor is moved to the start of each row rather than relying on next() to
				// wrap around to the next row.
				cursor.setPosition(0, y);
				for (int x = 0; x < width; x++) {
					samples[k++] = raster.getInt2(cursor, 0);
					cursor.next();
				}
			}
			// The raster and the image are closed only when every row was read; an exception skips
			// these calls, and only the reader is closed, by the finally block.
			raster.close();
			image.close(false);
			return samples;
		}
		finally {
			reader.close();
		}
	}

	// Inhibit instantiation.
	private ImageReadManager() {
	}
}
