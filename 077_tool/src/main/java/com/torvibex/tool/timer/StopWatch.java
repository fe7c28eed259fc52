package com.torvibex.tool.timer;

import com.torvibex.tool.message.Message;

/**
 * This class implements a stopwatch, which can be used to measure the duration
 * of an operation.
 * 
 * There are two ways to use this class: 1) variable returned from startTiming()
 * 2) pass in the StopWatch to the calling function and get the StopWatch
 * instance using the getInstance() method before the timing of the method
 * begins
 * 
 */
public abstract class StopWatch {
	/**
	 * This method will store the current time as 'start'.
	 */
	public abstract void start();

	/**
	 * This method will get the current time, calculate the milliseconds elapsed
	 * between the current and the preceding lap duration, and will store the
	 * current time as 'lap'.
	 */
	public abstract void lap();

	/**
	 * This method will get the current time and calculate the milliseconds
	 * elapsed between the current time and the time when <code>start()</code>
	 * was called.
	 */
	public abstract void stop();

	/**
	 * This method will get the duration of the lap in milliseconds
	 * 
	 * @return the duration
	 */
	public abstract double getLapDuration();

	/**
	 * This method will get the duration in milliseconds
	 * 
	 * @return the duration
	 */
	public abstract double getDuration();

	/**
	 * This method will return a new instance of StopWatchSystem.
	 * 
	 * @return the instance of StopWatch
	 */
	public static StopWatch getInstance() {
		// Each call gives a separate, unstarted watch; nothing is shared between callers.
		return new StopWatchSystem();
	}

	/**
	 * This method will start the timing on the stop watch.
	 * 
	 * @return the timer
	 */
	public static StopWatch startTiming() {
		StopWatch watch = getInstance();
		watch.start();
		return watch;
	}

	/**
	 * Lap the timing on the stop watch.
	 * 
	 * @param watch
	 *            the StopWatch to use for timing.
	 * @param text
	 *            text description
	 * @param obs
	 *            number of things (could be file size in bytes)
	 * @param obsType
	 *            type of obs counted (e.g., "bytes", "records")
	 */
	public static void lapTiming(StopWatch watch, String text, long obs,
		String obsType) {

		// Timing is optional: with no watch, nothing is measured or printed.
		if (watch == null) {
			return;
		}

		watch.lap();
		// getLapDuration is in milliseconds, and 0.001 turns it into seconds; for example, 2500 ms
		// gives 2.5 s.
		double seconds = 0.001 * watch.getLapDuration();
		if (seconds < 0.0) {
			return;
		}

		printProcessed(text, seconds, obs, obsType);
	}

	/**
	 * Stop the timing on the stop watch.
	 * 
	 * @param watch
	 *            the StopWatch to use for timing.
	 * @param text
	 *            text description
	 * @param obs
	 *            number of things (could be file size in bytes)
	 * @param obsType
	 *            type of obs counted (e.g., "bytes", "records")
	 */
	public static void stopTiming(StopWatch watch, String text, long obs,
		String obsType) {

		if (watch == null) {
			return;
		}

		watch.stop();
		double seconds = 0.001 * watch.getDuration();
		if (seconds < 0.0) {
			return;
		}

		printProcessed(text, seconds, obs, obsType);
	}

	/**
	 * Print the message to the log file that includes text, seconds, and
	 * observations done per second.
	 * 
	 * @param text
	 *            text description.
	 * @param seconds
	 *            number of seconds timed.
	 * @param obs
	 *            number of things (could be file size in bytes)
	 * @param obsType
	 *            type of obs counted (e.g., "bytes", "records")
	 */
	private static void printProcessed(String text, double seconds, long obs,
		String obsType) {

		String bytesPerSecond = null;
		// A rate is printed only when time has passed, which also avoids dividing by zero.
		if (seconds > 0 && obs >= 0) {
			if (obs < 0) {
				obs = 0;
			}

			long bytesPerSecondDouble = Math.round((double) obs / seconds);
			String prefix = "";

			// Set the update speed
			if (bytesPerSecondDouble > 1024) {
				bytesPerSecondDouble /= 1024;
				prefix = "K";
			}

			if (bytesPerSecondDouble > 1024) {
				bytesPerSecondDouble /= 1024;
				prefix = "M";
			}

			if (bytesPerSecondDouble > 1024) {
				bytesPerSecondDouble /= 1024;
				prefix = "G";
			}

			if (bytesPerSecondDouble > 1024) {
				bytesPerSecondDouble /= 1024;
				prefix = "T";
			}

			bytesPerSecond = " (" + bytesPerSecondDouble + prefix + obsType
				+ "/sec)";
		}

		// Elapsed time is printed as whole milliseconds, truncated.
		Message.print("StopWatch", "Processed '" + text
			+ "' in "
			+ ((long) (seconds * 1000))
			+ " ms" + ((bytesPerSecond == null) ? "" : bytesPerSecond));
	}
}
