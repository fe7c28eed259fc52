/*
 * Wraps one progress bar that two drivers share: the DefaultProgressMonitor given to a tool's
 * work, and the set methods for a task driven directly by name. isTask lets a set call through
 * when no task is named, when the call names none, or when the names match, so calls for another
 * task are dropped while one is shown. finishTask and resetTask clear the name and restore the 0
 * to 100 range that the monitor's percentages need.
 */
package com.torvibex.orbitx.uif.util.progress;

import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * The progress bar of a tool panel, with the monitor that the tool's work reports to. The bar can
 * also be driven directly for one named task at a time.
 */
public class ToolProgressBar {

	private final JProgressBar progressBar;
	private final DefaultProgressMonitor monitor;
	/** The task driven directly, or null */
	private String taskName;

	public ToolProgressBar() {
		progressBar = OrbitComponents.createProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		// With painted text set to an empty string, the bar shows only the text it is given and no
		// default percentage.
		progressBar.setStringPainted(true);
		progressBar.setString("");
		monitor = new DefaultProgressMonitor(progressBar);
	}

	public JComponent getComponent() {
		return progressBar;
	}

	public DefaultProgressMonitor getMonitor() {
		return monitor;
	}

	/** True when the call is about the task being shown */
	private boolean isTask(String name) {
		// While "Import" is shown, setValue("Export", 5) is ignored, but setValue(null, 5) and
		// setValue("Import", 5) apply.
		return taskName == null || name == null || taskName.equals(name);
	}

	/**
	 * Starts showing a task driven with the set methods.
	 */
	public void newTask(String name, boolean indeterminate) {
		// The name is stored at once, while the bar itself may be updated later on the event
		// dispatch thread.
		taskName = name;
		DefaultProgressMonitor.run(() -> {
			progressBar.setIndeterminate(indeterminate);
			progressBar.setValue(progressBar.getMinimum());
			progressBar.setString(name == null ? "" : name);
		});
	}

	public void setMinimum(String name, int minimum) {
		if (isTask(name)) DefaultProgressMonitor.run(() -> progressBar.setMinimum(minimum));
	}

	public void setMaximum(String name, int maximum) {
		if (isTask(name)) DefaultProgressMonitor.run(() -> progressBar.setMaximum(maximum));
	}

	public void setValue(String name, int value) {
		if (isTask(name)) DefaultProgressMonitor.run(() -> progressBar.setValue(value));
	}

	public void setString(String name, String text) {
		if (isTask(name)) DefaultProgressMonitor.run(() -> progressBar.setString(text));
	}

	/**
	 * Ends the task (null ends whatever task is shown) and clears the bar.
	 */
	public void finishTask(String name) {
		if (!isTask(name)) return;
		taskName = null;
		// The monitor clears text and value before the range reset is queued, and both run in that
		// order.
		monitor.finishTask();
		DefaultProgressMonitor.run(() -> {
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
		});
	}

	/**
	 * Clears the bar and the stop and cancel requests, ready for a new run.
	 */
	public void resetTask() {
		taskName = null;
		// Clearing both flags keeps a request from the last run from stopping the next one.
		monitor.resetCancel();
		monitor.resetStop();
		monitor.finishTask();
		DefaultProgressMonitor.run(() -> {
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
		});
	}

	/**
	 * Shows that the task has started, at 0%.
	 */
	public void setStartPosition() {
		monitor.setProgress(0);
	}

}
