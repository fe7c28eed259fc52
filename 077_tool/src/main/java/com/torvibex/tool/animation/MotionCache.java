/*
 * Records timestamped pointer positions and derives a release velocity from the oldest and newest
 * samples still inside a time window. add appends a sample and prunes old ones. getVelocity prunes
 * again against the current time, so a pointer held still longer than the window gives no
 * velocity.
 */
package com.torvibex.tool.animation;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Keeps the recent positions of a moving pointer to compute its velocity when it is released.
 */
public class MotionCache {

	/** The recorded samples: x, y and time in milliseconds */
	private ArrayList<double[]> samples = new ArrayList<double[]>();
	/** The maximum age of a sample in milliseconds */
	private double maxAge = 200;
	/** The minimum distance between two recorded positions */
	private double minimumDistance = 0;

	/** Set the maximum age in milliseconds of the samples used for the velocity */
	public void setMaxAge(double maxAge) {
		this.maxAge = maxAge;
	}

	/** Set the minimum distance a position must have from the last one to be recorded */
	public void setMinimumDistance(double minimumDistance) {
		this.minimumDistance = minimumDistance;
	}

	/** Remove all samples */
	public void clear() {
		samples.clear();
	}

	/** Record a position at the current time */
	public void add(double x, double y) {
		// Milliseconds are taken from the monotonic nano clock, so changes to the wall clock
		// cannot distort dt.
		double now = System.nanoTime() / 1e6;
		if (!samples.isEmpty()) {
			double[] last = samples.get(samples.size() - 1);
			if (Math.hypot(x - last[0], y - last[1]) < minimumDistance) {
				// Too close: only refresh the time of the last position
				last[2] = now;
				return;
			}
		}
		samples.add(new double[] { x, y, now });
		prune(now);
	}

	/**
	 * @return The velocity in units per millisecond over the samples not older than the maximum
	 * age, or null if there are less than two of them
	 */
	public Point2D.Double getVelocity() {
		prune(System.nanoTime() / 1e6);
		if (samples.size() < 2) return null;
		double[] first = samples.get(0);
		double[] last = samples.get(samples.size() - 1);
		// Example: first sample (0, 0, 1000) and last (30, -10, 1100) give dt 100 and a velocity
		// of (0.3, -0.1) per millisecond.
		double dt = last[2] - first[2];
		// Two samples with the same time stamp give dt 0; returning null avoids dividing by it.
		if (dt <= 0) return null;
		return new Point2D.Double((last[0] - first[0]) / dt, (last[1] - first[1]) / dt);
	}

	/* Drop the samples older than the maximum age */
	private void prune(double now) {
		while (!samples.isEmpty() && now - samples.get(0)[2] > maxAge) samples.remove(0);
	}
}
