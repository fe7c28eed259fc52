/*
 * Builds java.awt BufferedImages whose rasters wrap pixel arrays supplied by the caller, picking a
 * color model and band offsets for each pixel layout. create instead grabs a whole StandardImage
 * and converts it through BufferedImages. The data buffers hold the given arrays directly. Each
 * array needs at least width * height entries, times the bytes per pixel for interleaved bytes,
 * and pixels drawn on the image land in that array.
 */
package com.torvibex.tool.image;

import com.torvibex.tool.image.raster.BufferedImages;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Creates buffered images on top of existing pixel arrays (the image shares the array, so drawing
 * on the image changes the array), and buffered images from standard images.
 */
public final class BufferedImageFactory {

	/**
	 * Convert a complete standard image into a buffered image.
	 */
	public static BufferedImage create(StandardImage image) throws Exception {
		// Grabs the full width by height area, starting at the origin.
		return BufferedImages.create(image.grab(0, 0, image.getWidth(), image.getHeight()), false);
	}

	/**
	 * Create an image on ARGB ints (0xAARRGGBB).
	 *
	 * @param premultiplied {@code true} if the colors are premultiplied by alpha
	 */
	public static BufferedImage createARGBInt(int width, int height, int[] pixels, boolean premultiplied) {
		// The masks put alpha in the top byte, then red, green and blue, matching 0xAARRGGBB; for
		// example, 0x80FF0000 is red at about half opacity.
		DirectColorModel cm = new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 32,
			0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000, premultiplied, DataBuffer.TYPE_INT);
		return createInt(cm, width, height, pixels, premultiplied);
	}

	/**
	 * Create an image on RGB ints (0x00RRGGBB); the flag only applies to images with alpha.
	 */
	public static BufferedImage createRGBInt(int width, int height, int[] pixels, boolean premultiplied) {
		// There is no alpha mask, so the top byte of each int is ignored, and the premultiplied
		// argument is replaced by false.
		return createInt(new DirectColorModel(24, 0x00FF0000, 0x0000FF00, 0x000000FF), width, height,
			pixels, false);
	}

	/* Image on red, green, blue bytes */
	public static BufferedImage createRGBByte(int width, int height, byte[] pixels, boolean premultiplied) {
		// Offsets {0, 1, 2} put red in byte 0 of each 3-byte pixel. The premultiplied argument is
		// dropped because there is no alpha band.
		return createByte(width, height, pixels, new int[] { 0, 1, 2 }, false, false);
	}

	/* Image on blue, green, red bytes */
	public static BufferedImage createBGRByte(int width, int height, byte[] pixels, boolean premultiplied) {
		// The offsets are reversed, so blue comes first in memory and red is byte 2.
		return createByte(width, height, pixels, new int[] { 2, 1, 0 }, false, false);
	}

	/* Image on red, green, blue, alpha bytes */
	public static BufferedImage createRGBAByte(int width, int height, byte[] pixels, boolean premultiplied) {
		return createByte(width, height, pixels, new int[] { 0, 1, 2, 3 }, true, premultiplied);
	}

	/* Image on alpha, blue, green, red bytes */
	public static BufferedImage createABGRByte(int width, int height, byte[] pixels, boolean premultiplied) {
		// The offsets give the positions of red, green, blue and alpha in that order, so alpha is
		// byte 0 and red is byte 3.
		return createByte(width, height, pixels, new int[] { 3, 2, 1, 0 }, true, premultiplied);
	}

	/* Image on gray bytes */
	public static BufferedImage createGrayByte(int width, int height, byte[] pixels, boolean premultiplied) {
		ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false, false,
			Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		// One byte per pixel with a scanline stride equal to the width, so rows follow each other
		// with no padding.
		WritableRaster raster = Raster.createInterleavedRaster(new DataBufferByte(pixels, width * height),
			width, height, width, 1, new int[] { 0 }, null);
		// The gray model is opaque, so the premultiplied argument is not used.
		return new BufferedImage(cm, raster, false, null);
	}

	private static BufferedImage createInt(DirectColorModel cm, int width, int height, int[] pixels,
		boolean premultiplied) {
		// The raster takes its bit masks from the color model, so the raster layout and the color
		// interpretation agree; the scanline stride is width ints.
		WritableRaster raster = Raster.createPackedRaster(new DataBufferInt(pixels, width * height),
			width, height, width, cm.getMasks(), null);
		// The flag given to the image is the same one the ARGB color model was built with; the RGB
		// form always passes false.
		return new BufferedImage(cm, raster, premultiplied, null);
	}

	/* Image on interleaved bytes; the offsets give the byte of red, green, blue (and alpha) */
	private static BufferedImage createByte(int width, int height, byte[] pixels, int[] offsets,
		boolean alpha, boolean premultiplied) {
		// Transparency follows the alpha flag: TRANSLUCENT when there is an alpha band, otherwise
		// OPAQUE.
		ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), alpha,
			premultiplied, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		// Each pixel takes offsets.length bytes and each row takes width * offsets.length bytes.
		// For example, a 4 by 2 RGBA image needs 32 bytes with a row stride of 16.
		WritableRaster raster = Raster.createInterleavedRaster(
			new DataBufferByte(pixels, width * height * offsets.length), width, height,
			width * offsets.length, offsets.length, offsets, null);
		return new BufferedImage(cm, raster, premultiplied, null);
	}

	private BufferedImageFactory() {
	}
}
