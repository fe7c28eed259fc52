/*
 * Opens an image file through the reader that ImageReadManager finds for its name, and presents
 * the reader's first image as a multi-resolution image. When that image is itself a
 * StandardImageMR, every level query and grab is passed to it. Otherwise the image counts as a
 * single level 0, sized and modelled like the image itself. The resource name and geographic
 * transform are taken from the file at construction, and close releases the image and then the
 * reader, only once.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * The first image of an image file with its zoom levels. A file image without levels is shown as
 * a single level. The file name is the resource name of the image.
 */
public final class FileImageMR extends StandardImageMR {

	private String fileName;
	private I_ImageReader reader;
	private StandardImage image;

	/* Opens the file; throws if no reader knows it */
	public FileImageMR(String fileName) throws Exception {
		// The reader is looked up and stored in one step. open must run before getImage(0), which
		// reads the first image of the opened file, and the geographic transform is only known
		// after that.
		if ((reader = ImageReadManager.read(fileName)) == null)
			throw new RuntimeException("FileImageMR : No image reader for '" + fileName + "'");
		reader.open(fileName);
		image = reader.getImage(0);
		this.fileName = fileName;
		setResourceName(fileName);
		setGeoTransform(image.getGeoTransform());
	}

	public final String getFileName() {
		return fileName;
	}

	public final I_ImageReader getImageReader() {
		return reader;
	}

	/* The multi-resolution image, or null when the file has one level */
	private StandardImageMR levels() {
		return (image instanceof StandardImageMR) ? (StandardImageMR) image : null;
	}

	@Override
	public final int getLevelCount() {
		return (levels() == null) ? 1 : levels().getLevelCount();
	}

	@Override
	public final Point2D.Double getImageSize(int level) {
		// With levels, each level has its own size; a single image has one size for level 0.
		if (levels() != null) return levels().getImageSize(level);
		return new Point2D.Double(image.getWidth(), image.getHeight());
	}

	@Override
	public final AffineTransform getLevelTransform(int level) {
		// For a single image, the level transform comes from the base class, not from the image.
		return (levels() == null) ? super.getLevelTransform(level) : levels().getLevelTransform(level);
	}

	@Override
	public final ImageSampleModel getLevelSampleModel(int level) {
		return (levels() == null) ? image.getSampleModel() : levels().getLevelSampleModel(level);
	}

	@Override
	public final ImageColorModel getLevelColorModel(int level) {
		return (levels() == null) ? image.getColorModel() : levels().getLevelColorModel(level);
	}

	@Override
	public final ImageSampleRaster grabLevel(int level, int x0, int y0, int width, int height) throws Exception {
		if (levels() != null) return levels().grabLevel(level, x0, y0, width, height);
		// Without levels only level 0 exists, so any other level fails here instead of grabbing
		// from the single image.
		if (level != 0) throw new RuntimeException("FileImageMR : Image '" + fileName + "' has no level " + level);
		return image.grab(x0, y0, width, height);
	}

	/* Closes the image and its reader; later calls do nothing */
	@Override
	public final void close(boolean forceClose) {
		// A null reader marks a closed image, so a second close returns at once. The reader is
		// cleared only after both closes, even when closing the reader failed and was reported.
		if (reader == null) return;
		image.close(forceClose);
		try {
			reader.close();
		}
		catch (Exception e) {
			Message.printError("FileImageMR", e, "Error while closing the image reader of '" + fileName + "'");
		}
		reader = null;
	}
}
