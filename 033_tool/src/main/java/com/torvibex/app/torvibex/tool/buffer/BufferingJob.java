/*
 * Holds what a background buffering job carries: the thread running it, the listener told when it
 * is ready, the resulting buffer paths, and its success and reason, which are set through the
 * setters. Subclasses also report how many rings they make.
 */
package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.spath.SPath;

/**
 * Base of the background jobs that create buffer shapes. A job keeps its thread, the listener told
 * when it is ready, the resulting paths and its outcome.
 */
public abstract class BufferingJob {

	/**
	 * The thread that runs the job.
	 */
	protected Thread thread;

	/**
	 * The listener told when the job is ready.
	 */
	protected Listener listener;

	/**
	 * The buffer paths, set when the job has run.
	 */
	protected SPath[] results;

	/**
	 * Success starts false and the reason null until they are set.
	 */
	private boolean success;
	private String reason;

	/**
	 * @return the number of buffer rings of this job
	 */
	public abstract int getNumberOfRings();

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * Told when a buffering job has finished, with its outcome.
	 */
	public static interface Listener {
		public void ready(boolean success, String reason);
	}
}
