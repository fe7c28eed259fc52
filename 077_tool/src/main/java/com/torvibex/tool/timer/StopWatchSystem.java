package com.torvibex.tool.timer;

/**
 * This final class implements the stop watcher by using System to store and
 * retrieve the times. For more information view the getInstance() method of
 * StopWatch
 * 
 * @see com.torvibex.tool.timer.StopWatch
 */
final class StopWatchSystem extends StopWatch {

	/**
	 * The time elapsed from the beginning of the timing to when the stop is
	 * called.
	 */
	private long durationNanos;

	/** The time elapsed between 2 lap. */
	private long lapDurationNanos;

	/** The time at which the last lap is called. */
	private long lapNanos = -1;

	/** The time at which the timing is started. */
	private long startNanos;

	/*
	 * 
	 * @see com.torvibex.tool.timer.StopWatch#start()
	 */
	@Override
	public final void start() {
		// A nanoTime reading means nothing alone; only differences between two readings are used.
		startNanos = System.nanoTime();
	}

	/*
	 * 
	 * @see com.torvibex.tool.timer.StopWatch#lap()
	 */
	@Override
	public final void lap() {
		// lapNanos starts at -1, so the first lap is measured from start().
		long lastNanos = (lapNanos < 0) ? startNanos : lapNanos;
		lapNanos = System.nanoTime();
		lapDurationNanos = lapNanos - lastNanos;
	}

	/*
	 * 
	 * @see com.torvibex.tool.timer.StopWatch#stop()
	 */
	@Override
	public final void stop() {
		// startNanos is not reset, so calling stop() again measures from the same start.
		durationNanos = System.nanoTime() - startNanos;
	}

	/*
	 * 
	 * @see com.torvibex.tool.timer.StopWatch#getDuration()
	 */
	@Override
	public final double getDuration() {
		// Converts nanoseconds to milliseconds: 2,500,000 ns gives 2.5.
		return 1e-6 * durationNanos;
	}

	/*
	 * 
	 * @see com.torvibex.tool.timer.StopWatch#getLapDuration()
	 */
	@Override
	public final double getLapDuration() {
		return 1e-6 * lapDurationNanos;
	}
}
