/*
 * Static AWT image helpers. They decode images from a byte slice, draw through an affine
 * transform, and load an image from a plain Image or an ImageLoader, passing it to Tracker. They
 * also copy pixels between BufferedImages and read out their packed pixel ints.
 */
package com.torvibex.tool;

import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.image.util.RawImageOperationUI8C;
import com.torvibex.tool.image.util.Tracker;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public final class Images {

	public static Image createFromDataBuffer(final String mimeType, final byte[] buf, final int off, final int len) {
		// The Toolkit works out the format from the bytes themselves, and the returned image may
		// still be loading asynchronously.
		return Toolkit.getDefaultToolkit().createImage(buf, off, len);
	}

	public static void drawTransformedImage(final Graphics2D g, final Image img, final AffineTransform at, final ImageObserver observer) {
		g.drawImage(img, at, observer);
	}

	public static Image loadImage(final Object src) {
		// An ImageLoader is unwrapped through getImage. Any other src must already be an Image, or
		// the cast below throws ClassCastException.
		Object ans = src;
		if (ans instanceof ImageLoader) {
			final ImageLoader holder = (ImageLoader) ans;
			ans = holder.getImage();
		}
		Tracker.trackImage((Image) ans);
		return (Image) ans;
	}

	public static Image processImageData(final Image input, final String inputFormat, final String outputFormat, final RawImageOperationUI8C eachPixelMapper, final String compressionIfARGB) {
		throw new RuntimeException("Images : Not yet implemented");
	}

	public static Image createLeftAnaglyph(final Image input, final String compressionIfARGB) {
		throw new RuntimeException("Images : Not yet implemented");
	}

	public static Image createRightAnaglyph(final Image input, final String compressionIfARGB) {
		throw new RuntimeException("Images : Not yet implemented");
	}

	public static String toDownloadURL(final BufferedImage image) {
		throw new RuntimeException("Images : Not yet implemented");
	}

	public static String toDataURL(final BufferedImage image) {
		throw new RuntimeException("Images : Not yet implemented");
	}

	public static void copyInto(final BufferedImage src, final BufferedImage dst, final int x, final int y) {
		// Copies pixel by pixel through getRGB/setRGB. dst must cover the whole target area, so a
		// 10x10 src placed at (5,5) needs dst at least 15x15, or setRGB throws.
		for (int iY = 0; iY < src.getHeight(); iY++)
			for (int iX = 0; iX < src.getWidth(); iX++)
				dst.setRGB(x + iX, y + iY, src.getRGB(iX, iY));
	}

	public static int[] getImageIntBuffer(final BufferedImage bi) {
		// Returns a new array of width*height ARGB ints in row-major order; with scansize width,
		// pixel (x, y) sits at index y*width + x.
		return bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0, bi.getWidth());
	}

        private Images() {
        }

}
