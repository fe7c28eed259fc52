/*
 * Tracks steps done against a total set by newImage and logs a line through Message whenever the
 * whole percentage changes. Both methods are synchronized.
 */
package com.torvibex.tool.image;

import com.torvibex.tool.message.Message;

/**
 * Progress of writing a series of images, reported in the log each time another percent is done.
 */
public final class WriteProgress {

	private String description;
	private long total;
	private long done;
	private int percent;

	public WriteProgress() {
	}

	/**
	 * Start a series.
	 *
	 * @param description description of the work
	 * @param imageCount number of images to write
	 * @param stepsPerImage number of updates each image takes
	 */
	public synchronized void newImage(String description, int imageCount, int stepsPerImage) {
		this.description = description;
		// The product is computed as a long and kept at 1 or more, which avoids int overflow and
		// division by zero; 3 images of 10 steps give a total of 30.
		this.total = Math.max(1L, (long) imageCount * stepsPerImage);
		this.done = 0;
		this.percent = 0;
		Message.print("WriteProgress", description + " : 0%");
	}

	/* Add done steps */
	public synchronized void update(int steps) {
		done += steps;
		// The percent is capped at 100: 1 of 30 steps gives 3 and 2 of 30 give 6.
		int p = (int) Math.min(100L, done * 100L / Math.max(1L, total));
		if (p != percent) {
			percent = p;
			Message.print("WriteProgress", description + " : " + p + "%");
		}
	}
}
