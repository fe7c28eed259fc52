/*
 * Opens a file through the reader that ImageReadManager returns, keeps that reader's first image,
 * and forwards every StandardImage call to it. close releases the image first and then the reader.
 */
package com.torvibex.tool.image.images;

import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * The first image of an image file, read through the reader that ImageReadManager finds for the
 * file. The reader stays open until the image is closed.
 */
public final class FileImage implements StandardImage {

	private I_ImageReader reader;
	private StandardImage image;

	/* Opens the file; throws if no reader knows it */
	public FileImage(String fileName) throws Exception {
		// A null reader means no reader handles the file, so open is never reached.
		if ((reader = ImageReadManager.read(fileName)) == null)
			throw new RuntimeException("FileImage : No image reader for '" + fileName + "'");
		reader.open(fileName);
		image = reader.getImage(0);
	}

	/* The image as read from the file */
	public final StandardImage getImage() {
		return image;
	}

	@Override
	public final int getWidth() {
		return image.getWidth();
	}

	@Override
	public final int getHeight() {
		return image.getHeight();
	}

	@Override
	public final ImageSampleModel getSampleModel() {
		return image.getSampleModel();
	}

	@Override
	public final ImageColorModel getColorModel() {
		return image.getColorModel();
	}

	@Override
	public final AffineTransform getGeoTransform() {
		return image.getGeoTransform();
	}

	@Override
	public final ImageSampleRaster grab(int x, int y, int width, int height) throws Exception {
		return image.grab(x, y, width, height);
	}

	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		return image.asBufferedImage();
	}

	/* Closes the image and its reader; later calls do nothing */
	@Override
	public final void close(boolean forceClose) {
		if (reader == null) return;
		image.close(forceClose);
		// Errors from the reader are logged rather than thrown, so close does not fail.
		try {
			reader.close();
		}
		catch (Exception e) {
			Message.printError("FileImage", e, "Error while closing the image reader");
		}
		// Clearing the reader makes a second close return at once, even if reader.close failed.
		reader = null;
	}
}
