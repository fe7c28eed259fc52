/*
 * Static helpers on AWT images built on Java2D drawing and ImageIO. Conversion, resizing,
 * rotation, cropping and gray conversion all draw the source onto a newly made BufferedImage
 * through a Graphics2D. The size lookup, decoding and JPEG encoding go through ImageIO readers and
 * writers. The converters return their input unchanged when it already has the wanted form, so
 * callers cannot count on getting a copy.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageInfo;
import com.torvibex.tool.image.ImageReadManager;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Helpers for AWT images: conversion, resizing, rotation, cropping and JPEG coding.
 */
public final class ImageUtil {

	/** Images of more pixels than this have a large memory footprint. */
	private static final long LARGE_IMAGE_PIXELS = 4096L * 4096L;

	/**
	 * Return an image as a buffered image; a buffered image is returned as it is, another image
	 * is drawn on an ARGB image once it is loaded.
	 */
	public static BufferedImage toBufferedImage(Image image) {
		// A null image is returned as null, and a buffered image is returned whatever its alpha,
		// unlike the two-argument form.
		if (image == null || image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		return toBufferedImage(image, true);
	}

	/**
	 * Return an image as a buffered image with (ARGB) or without (RGB) alpha; a buffered image
	 * of that kind is returned as it is.
	 */
	public static BufferedImage toBufferedImage(Image image, boolean alpha) {
		if (image == null) {
			return null;
		}
		if (image instanceof BufferedImage && ((BufferedImage) image).getColorModel().hasAlpha() == alpha) {
			return (BufferedImage) image;
		}
		Tracker.trackImage(image);
		// The target is always INT_ARGB or INT_RGB, so a buffered image is converted only when its
		// alpha kind differs. Drawing an alpha image onto the RGB target blends its transparent
		// pixels over the black of the new image.
		BufferedImage target = new BufferedImage(image.getWidth(null), image.getHeight(null),
			alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return target;
	}

	/**
	 * Return the size of an image file without reading its pixels, {@code null} if it cannot be
	 * read.
	 */
	public static Dimension getImageSize(String fileName) throws Exception {
		// The program's own reader registry is tried first; ImageIO gets a try only when that
		// registry has no reader for the file.
		I_ImageReader reader = ImageReadManager.read(fileName);
		if (reader != null) {
			// The reader is opened before the try and closed in finally, so it is closed even when
			// the info of image 0 cannot be read.
			reader.open(fileName);
			try {
				ImageInfo info = reader.getImageInfo(0);
				return new Dimension(info.getWidth(), info.getHeight());
			}
			finally {
				reader.close();
			}
		}
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(fileName))) {
			// createImageInputStream gives null when no stream provider fits the file, and there
			// may also be no reader that recognizes the data; both cases yield null.
			if (in == null) {
				return null;
			}
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				return null;
			}
			ImageReader imageReader = readers.next();
			try {
				imageReader.setInput(in);
				return new Dimension(imageReader.getWidth(0), imageReader.getHeight(0));
			}
			finally {
				imageReader.dispose();
			}
		}
	}

	/**
	 * Test if the first image of an open reader takes much memory; {@code false} if the reader
	 * cannot tell.
	 */
	public static boolean hasLargeMemoryFootprint(I_ImageReader reader) {
		try {
			ImageInfo info = reader.getImageInfo(0);
			// The product is taken in long so large sizes do not overflow int. For example, 50000
			// by 50000 gives 2,500,000,000 pixels, above the limit of 4096 * 4096 = 16,777,216.
			// Any error while reading the info counts as small.
			return (long) info.getWidth() * info.getHeight() > LARGE_IMAGE_PIXELS;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Resize an image, smoothly.
	 *
	 * @param keepAspect {@code true} to fit the image inside the size keeping its proportions
	 */
	public static BufferedImage resize(BufferedImage image, int width, int height, boolean keepAspect) {
		// TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so such images are
		// resized into INT_ARGB.
		return resize(image, image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB
			: image.getType(), width, height, keepAspect);
	}

	/**
	 * Resize an image into an image of the type, smoothly.
	 *
	 * @param keepAspect {@code true} to fit the image inside the size keeping its proportions
	 */
	public static BufferedImage resize(BufferedImage image, int type, int width, int height, boolean keepAspect) {
		if (keepAspect) {
			// With keepAspect the smaller ratio wins: 400x200 into 100x100 uses 0.25 and gives
			// 100x50. Each side is kept at least 1, so 1000x1 into 100x100 gives 100x1 rather than
			// 100x0.
			double scale = Math.min(width / (double) image.getWidth(), height / (double) image.getHeight());
			width = Math.max(1, (int) Math.round(image.getWidth() * scale));
			height = Math.max(1, (int) Math.round(image.getHeight() * scale));
		}
		BufferedImage target = new BufferedImage(width, height,
			type == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : type);
		Graphics2D g = target.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return target;
	}

	/**
	 * Resize ARGB pixels (nearest pixel).
	 */
	public static void resize(int[] source, int sourceWidth, int sourceHeight, int[] target, int targetWidth,
		int targetHeight) {
		for (int y = 0; y < targetHeight; y++) {
			// Each target pixel reads the source pixel under its centre; 4 source columns into 2
			// target columns read columns 1 and 3. Because (x + 0.5) / targetWidth stays below 1,
			// the indices stay inside the source. Both arrays are read as rows with no padding.
			int sy = (int) ((y + 0.5) * sourceHeight / targetHeight);
			for (int x = 0; x < targetWidth; x++) {
				int sx = (int) ((x + 0.5) * sourceWidth / targetWidth);
				target[y * targetWidth + x] = source[sy * sourceWidth + sx];
			}
		}
	}

	/**
	 * Rotate an image clockwise by the angle in degrees; the result holds the whole rotated image.
	 */
	public static BufferedImage rotate(BufferedImage image, int degrees) {
		double angle = Math.toRadians(degrees);
		double sin = Math.abs(Math.sin(angle));
		double cos = Math.abs(Math.cos(angle));
		int w = image.getWidth();
		int h = image.getHeight();
		// The target is the bounding box of the rotated image; 100x50 turned by 90 degrees gives
		// 50x100.
		int width = (int) Math.round(w * cos + h * sin);
		int height = (int) Math.round(w * sin + h * cos);
		BufferedImage target = new BufferedImage(width, height,
			image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
		Graphics2D g = target.createGraphics();
		// Read the steps from the last one back: the image centre is moved to the origin, rotated
		// there, then moved to the target centre. This leaves the rotated image centred in its
		// bounding box.
		AffineTransform transform = AffineTransform.getTranslateInstance(width / 2.0, height / 2.0);
		transform.rotate(angle);
		transform.translate(-w / 2.0, -h / 2.0);
		g.drawImage(image, transform, null);
		g.dispose();
		return target;
	}

	/**
	 * Return a part of an image as a new image.
	 *
	 * @param clip {@code true} to limit the part to the image
	 */
	public static BufferedImage crop(BufferedImage image, int x, int y, int width, int height, boolean clip) {
		if (clip) {
			// Clipping trims only the right and bottom edges. Without it, the parts of the area
			// beyond the image stay fully transparent in the ARGB result.
			width = Math.min(width, image.getWidth() - x);
			height = Math.min(height, image.getHeight() - y);
		}
		BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = target.createGraphics();
		g.drawImage(image, -x, -y, null);
		g.dispose();
		return target;
	}

	/**
	 * Return an image in gray, keeping its alpha.
	 */
	public static BufferedImage toGrayscale(Image image) {
		BufferedImage source = toBufferedImage(image, true);
		int w = source.getWidth();
		int h = source.getHeight();
		int[] argb = source.getRGB(0, 0, w, h, null, 0, w);
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			// Gray is the weighted sum 0.299 R + 0.587 G + 0.114 B. Opaque pure red 0xFFFF0000
			// gives 76 and becomes 0xFF4C4C4C; the mask keeps the alpha bits.
			int g = (int) Math.round(0.299 * ((c >> 16) & 0xFF) + 0.587 * ((c >> 8) & 0xFF) + 0.114 * (c & 0xFF));
			argb[i] = (c & 0xFF000000) | (g << 16) | (g << 8) | g;
		}
		BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		target.setRGB(0, 0, w, h, argb, 0, w);
		return target;
	}

	/**
	 * Decode an image (any format the Java image readers know), {@code null} if it cannot be
	 * decoded.
	 *
	 * @param contentType content type of the data (the format is recognized from the data)
	 */
	public static BufferedImage decodeImage(String contentType, byte[] data, int offset, int length) throws Exception {
		// ImageIO picks the reader from the bytes themselves, and returns null rather than an
		// error when none fits.
		return ImageIO.read(new ByteArrayInputStream(data, offset, length));
	}

	/* Decode a JPEG image from a stream */
	public static BufferedImage decodeJPEG(InputStream stream) throws Exception {
		// Any format ImageIO recognizes is decoded here; unlike decodeImage, a null result becomes
		// an exception.
		BufferedImage image = ImageIO.read(stream);
		if (image == null) {
			throw new RuntimeException("ImageUtil : Unable to decode the JPEG image");
		}
		return image;
	}

	/* Decode a JPEG image from bytes */
	public static BufferedImage decodeJPEG(byte[] data, int offset, int length) throws Exception {
		return decodeJPEG(new ByteArrayInputStream(data, offset, length));
	}

	/* Decode a JPEG image from a file or a URL */
	public static BufferedImage decodeJPEG(String fileOrURL) throws Exception {
		// A string containing "://" is opened as a URL, anything else as a file path. The try
		// closes the stream whether or not decoding succeeds.
		try (InputStream in = fileOrURL.contains("://") ? new URL(fileOrURL).openStream()
			: new java.io.FileInputStream(fileOrURL)) {
			return decodeJPEG(in);
		}
	}

	/**
	 * Encode an image as JPEG.
	 *
	 * @param quality compression quality, 0 to 1
	 */
	public static void encodeJPEG(BufferedImage image, float quality, OutputStream stream) throws Exception {
		// JPEG holds no alpha channel, so an image with alpha is first flattened into an RGB copy.
		if (image.getColorModel().hasAlpha()) {
			image = toBufferedImage(image, false);
		}
		// next throws NoSuchElementException when no JPEG writer is installed. The writer is
		// disposed in finally, and the try closes the ImageIO stream.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
			writer.setOutput(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// setCompressionQuality rejects values outside 0 to 1, so the quality is clamped
			// first.
			param.setCompressionQuality(Math.max(0f, Math.min(1f, quality)));
			writer.write(null, new IIOImage(image, null, null), param);
		}
		finally {
			writer.dispose();
		}
	}

	private ImageUtil() {
	}
}
