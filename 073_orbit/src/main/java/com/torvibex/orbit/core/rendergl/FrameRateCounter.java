package com.torvibex.orbit.core.rendergl;

/**
 * Counter keeping the times of the last 256 frames, to evaluate
 * the recent frame rate.
 */
public final class FrameRateCounter
{
	/**
	 * This is a ring buffer: writeIndex wraps at 256, so only the last 256 frame times are kept,
	 * while frameCount keeps growing.
	 */
	private double[] frameTimes;
	private int writeIndex;
	private int frameCount;
	
	/**
	 * Constructs a frame rate counter.
	 */
	public FrameRateCounter()
	{
		this.frameTimes = new double[256];
		for (int i=0; i<this.frameTimes.length; i++)
		{
			this.frameTimes[i] = 0.0;
		}
		this.writeIndex = 0;
		this.frameCount = 0;
	}
	
	/**
	 * Adds a new frame to this counter.
	 * @param renderTime Render time for this frame
	 */
	public final void addFrame(double renderTime) {
		this.frameTimes[this.writeIndex++] = renderTime;
		if (this.writeIndex >= this.frameTimes.length) this.writeIndex = 0;
		this.frameCount++;
	}
	
	/**
	 * Gets the total number of frames added to this counter.
	 * @return Frame count
	 */
	public final int getFrameCount()
	{
		return this.frameCount;
	}
	
	/**
	 * Gets the average frame rate of the frames recorded within the given duration before the current time.
	 * Returns 0 if fewer than 10 frames are in that range.
	 * @param currentTime Current time value
	 * @param duration Duration of the range to consider
	 * @return Estimated frame rate
	 */
	public final double getFrameRate(double currentTime, double duration)
	{
		// Only frames with times at or after currentTime-duration are counted. The rate is
		// measured from the oldest such frame up to currentTime. Example: currentTime 10, duration
		// 2, and 20 frames from 8.0 to 9.9 give 20/(10-8.0) = 10.
		double ct = currentTime-duration;
		double ft;
		int count = 0;
		double minTime = 0.0;
		for (int i=0; i<this.frameTimes.length; i++)
		{
			ft = this.frameTimes[i];
			if (ft >= ct)
			{
				if (count == 0) minTime = ft;
				count++;
				if (ft < minTime) minTime = ft;
			}
		}
		// Fewer than 10 frames is treated as too few for an estimate. The check at the next step
		// avoids division by zero or a negative rate.
		if (count < 10) return 0.0;
		if (currentTime <= minTime) return 0.0;
		return ((double)count)/(currentTime-minTime);
	}
}
