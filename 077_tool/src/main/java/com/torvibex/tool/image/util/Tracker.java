/*
 * Blocks until an AWT Image has finished loading and knows its size, waiting on a MediaTracker up
 * to 10 times. Null images and BufferedImages return at once, since they have nothing to wait for.
 * If no wait ends with a width and height of at least zero, a RuntimeException reports the last
 * values seen.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.message.Message;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.image.BufferedImage;

public final class Tracker {
	
	public static void trackImage(final Image image) {
		if (image == null) {
			return;
		}
		if (image instanceof BufferedImage) {
			return;
		}
		boolean good = false;
		final MediaTracker tracker = new
			MediaTracker(
				new Panel());
		tracker.addImage(
			image, 0);
		for (int i = 0; i < 10; i++) {
			try {
				// A failed or interrupted wait is logged and counts as one of the 10 tries instead
				// of ending the method.
				tracker.waitForID(0);
			}
			catch (Exception e) {
				Message.printError("Tracker", "Error while waiting for image");
			}
			if (tracker.isErrorID(0)) {
				
			}
			if (tracker.checkID(0)) {
				final int width =
					image.getWidth(null);
				final int height =
					image.getHeight(null);
				// AWT reports -1 for a size that is not yet known, so a non-negative pair marks a
				// loaded image.
				if (width >= 0 && height >= 0) {
					good = true;
					tracker.removeImage(
						image, 0);
					break;
				}
			}
		}
		if (!good) {
			final int width =
				image.getWidth(null);
			final int height =
				image.getHeight(null);
			throw new RuntimeException(
				"Tracker : Unable to load image (" + width + "," + height + ") after " + 10 + " tries");
		}
	}
	
	private Tracker() {
	}
	
}
