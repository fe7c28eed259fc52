/*
 * Maps task progress onto a progress bar running from 0 to 100. newTask records the value range,
 * and positionWithMessage turns a value into a clamped percentage that is pushed only when it
 * changes or a message comes with it. The finish methods clear the bar. Every bar update goes
 * through run, which calls it directly on the event dispatch thread and queues it from any other
 * thread. The stop and cancel flags are volatile so a worker thread sees requests made from the
 * UI, and position returns the cancel flag.
 */
package com.torvibex.orbitx.uif.util.progress;

import com.torvibex.tool.progress.ProgressMonitor;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress monitor showing the progress of a task on a progress bar, in percent, with the task
 * name or message as its text. It may be called from any thread; the bar is updated on the event
 * dispatch thread.
 */
public class DefaultProgressMonitor implements ProgressMonitor {

	private final JProgressBar progressBar;
	private String taskName;
	private double minimum;
	/**
	 * With the default range of 0 to 1, a position of 0.25 before any newTask shows 25%.
	 */
	private double maximum = 1.0;
	/** The last percentage shown, -1 when none */
	private int percent = -1;
	private volatile boolean stopRequested;
	private volatile boolean cancelRequested;

	/**
	 * Creates a monitor for a progress bar running from 0 to 100.
	 */
	public DefaultProgressMonitor(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * Package visible so ToolProgressBar routes its own bar updates the same way.
	 */
	static void run(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) runnable.run();
		else SwingUtilities.invokeLater(runnable);
	}

	@Override
	public void newTask(String taskName, double minProgressValue, double maxProgressValue) {
		this.taskName = taskName;
		minimum = minProgressValue;
		maximum = maxProgressValue;
		// Resetting to -1 makes the first position of the new task always update, even at the last
		// task's percentage.
		percent = -1;
		run(() -> {
			progressBar.setIndeterminate(false);
			progressBar.setValue(0);
			progressBar.setString(taskName == null ? "" : taskName);
		});
	}

	@Override
	public void newIndeterminateTask(String taskName) {
		this.taskName = taskName;
		percent = -1;
		run(() -> {
			progressBar.setIndeterminate(true);
			progressBar.setString(taskName == null ? "" : taskName);
		});
	}

	@Override
	public void finishTask() {
		finishTaskWithMessage(null);
	}

	@Override
	public void finishTaskWithMessage(String message) {
		taskName = null;
		percent = -1;
		run(() -> {
			progressBar.setIndeterminate(false);
			progressBar.setValue(0);
			progressBar.setString(message == null ? "" : message);
		});
	}

	@Override
	public void setMessage(String message) {
		run(() -> progressBar.setString(message == null ? "" : message));
	}

	@Override
	public boolean position(double currentProgressValue) {
		return positionWithMessage(currentProgressValue, null);
	}

	@Override
	public boolean positionWithMessage(double currentProgressValue, String message) {
		double range = maximum - minimum;
		// A range of 10 to 30 and a value of 15 give floor(100 * 5 / 20) = 25; a range that is
		// empty or reversed shows 100.
		int newPercent = range <= 0 ? 100 : (int) Math.floor(100.0 * (currentProgressValue - minimum) / range);
		// A value of 40 in that range would give 150 and is clamped to 100; values below the
		// minimum show 0.
		newPercent = Math.max(0, Math.min(100, newPercent));
		if (newPercent != percent || message != null) {
			percent = newPercent;
			final int value = newPercent;
			// With task "Import" the text reads "Import 25%"; without a task name it reads "25%".
			final String text = message != null ? message : (taskName == null ? "" : taskName + " ") + value + "%";
			run(() -> {
				progressBar.setIndeterminate(false);
				progressBar.setValue(value);
				progressBar.setString(text);
			});
		}
		// Only the cancel request is returned; a stop request must be read through shouldStop.
		return cancelRequested;
	}

	/**
	 * Shows a progress in percent.
	 */
	public void setProgress(int percent) {
		// No clamping here; storing the value makes a following position at the same percentage
		// skip its update.
		this.percent = percent;
		run(() -> {
			progressBar.setIndeterminate(false);
			progressBar.setValue(percent);
			progressBar.setString(percent + "%");
		});
	}

	@Override
	public void requestStop() { stopRequested = true; }

	@Override
	public void resetStop() { stopRequested = false; }

	@Override
	public boolean shouldStop() { return stopRequested; }

	@Override
	public void requestCancel() { cancelRequested = true; }

	@Override
	public void resetCancel() { cancelRequested = false; }

	@Override
	public boolean shouldCancel() { return cancelRequested; }

}
