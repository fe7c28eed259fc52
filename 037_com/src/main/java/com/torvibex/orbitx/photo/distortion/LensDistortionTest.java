/*
 * Builds a lens with fixed parameters and draws a red 100-pixel grid on a white image of the
 * lens's size. It then distorts that image and corrects the result with the same lens, and writes
 * all three images to disk. Distortion and correction both work by inverse lookup: each output
 * pixel takes its colour from the input pixel that the lens maps it to, so the output has no
 * holes. Start.init must run before anything else, and Start.exit ends the run.
 */
package com.torvibex.orbitx.photo.distortion;

import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Testing.
 */
public final class LensDistortionTest {

	/**
	 * Create a white image with lens' w*h.
	 * @param l Lens
	 */
	private static BufferedImage createBlankImage(final LensDistortion l) {
		final BufferedImage i = new BufferedImage(l.getImageWidth(), l.getImageHeight(), BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = i.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, l.getImageWidth(), l.getImageHeight());
		g.dispose();
		return i;
	}

	/**
	 * Distort an image.
	 * @param l Lens to use
	 * @param source Source image
	 * @param destination Destination image
	 */
	private static void distortImage(final LensDistortion l, final BufferedImage source, final BufferedImage destination) {
		final Point2D.Double d = new Point2D.Double();
		final Point2D.Double d2 = new Point2D.Double();
		for(int y = 0; y < destination.getHeight(); y++) {
			for(int x = 0; x < destination.getWidth(); x++) {
				d.x = x;
				d.y = y;
				// The mapping goes from output to input: the ideal position (x, y) is sent through
				// the lens to find which source pixel lands there.
				l.idealToDistorted(d, d2);
				// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
				// pixel, so 12.6 reads column 13.
				final int xDistorted = (int)(d2.x + 0.5);
				final int yDistorted = (int)(d2.y + 0.5);
				int pixel;
				// Positions that fall outside the source are filled with white, which matches the
				// blank background.
				if(xDistorted < 0 || xDistorted >= source.getWidth() || yDistorted < 0 || yDistorted >= source.getHeight()) {
					pixel = 0xFFFFFFFF;
				}
				else {
					pixel = source.getRGB(xDistorted, yDistorted);
				}
				destination.setRGB(x, y, pixel);
			}
		}
	}

	/**
	 * Correct a distorted image.
	 * @param l Lens to use
	 * @param source Source image
	 * @param destination Destination image
	 */
	private static void undistortImage(final LensDistortion l, final BufferedImage source, final BufferedImage destination) {
		final Point2D.Double d = new Point2D.Double();
		final Point2D.Double d2 = new Point2D.Double();
		for(int y = 0; y < destination.getHeight(); y++) {
			for(int x = 0; x < destination.getWidth(); x++) {
				int pixel;
				d.x = x;
				d.y = y;
				// distortedToIdeal runs up to 15 iterations for each pixel and may print a
				// warning, so this pass costs far more than distortImage.
				l.distortedToIdeal(d, d2);
				final int xIdeal = (int)(d2.x + 0.5);
				final int yIdeal = (int)(d2.y + 0.5);
				if(xIdeal < 0 || xIdeal >= source.getWidth() || yIdeal < 0 || yIdeal >= source.getHeight()) {
					pixel = 0xFFFFFFFF;
				}
				else {
					pixel = source.getRGB(xIdeal, yIdeal);
				}
				destination.setRGB(x, y, pixel);
			}
		}
	}

	/**
	 * The private constructor stops instantiation, since every member is static.
	 */
	@SuppressWarnings("EmptyMethod") private LensDistortionTest() {
	}

	/**
	 * @param args Arguments
	 */
	public static void main(final String[] args) throws Exception {
		Start.init(args);

		Message.print("LensDistortionTest", "Creating lens distortion");
		final LensDistortion l = new LensDistortion(6000, 4000, 2980.2797435897437, 1996.6964102564104, 3.9e-06, 3.9e-06, new double[] { 0.0002828314, -7.641684e-07, 0.0 }, new double[] { -2.061983e-05, -8.36118e-06, 0.0 });
		// Each offset from getDistortion is multiplied by 4 so the bending shows clearly. Both
		// passes use this same scaled lens, so the corrected image should come out close to the
		// original.
		l.setScale(4.0);

		Message.print("LensDistortionTest", "Creating test image");
		BufferedImage bi = new BufferedImage(l.getImageWidth(), l.getImageHeight(), BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, l.getImageWidth(), l.getImageHeight());
		g.setStroke(new BasicStroke(3));
		g.setColor(Color.RED);
		g.drawRect(0, 0, l.getImageWidth(), l.getImageHeight());

		// Draw lines
		for(int x = 0; x < l.getImageWidth(); x += 100) {
			g.drawLine(x, 0, x, l.getImageHeight());
		}
		for(int y = 0; y < l.getImageHeight(); y += 100) {
			g.drawLine(0, y, l.getImageWidth(), y);
		}
		g.dispose();

		// These are the same image object, not a copy; the original is never written to, so the
		// alias is harmless.
		final BufferedImage biOriginal = bi;
		final BufferedImage biDistorted = createBlankImage(l);
		final BufferedImage biCorrected = createBlankImage(l);

		Message.print("LensDistortionTest", "Creating distorted image");
		distortImage(l, biOriginal, biDistorted);

		Message.print("LensDistortionTest", "Creating corrected image");
		undistortImage(l, biDistorted, biCorrected);

		Message.print("LensDistortionTest", "Saving test images");
		ImageWriteManager.write("E:/calibration_1original.bmp", biOriginal);
		ImageWriteManager.write("E:/calibration_2distorted.bmp", biDistorted);
		ImageWriteManager.write("E:/calibration_3corrected.bmp", biCorrected);

		Message.print("LensDistortionTest", "Done");
		Start.exit(0);
	}

}
