/*
 * Contract between a long-running task and the display of its progress. The task starts a task,
 * reports positions and messages, and polls the stop and cancel flags, which another party sets
 * with the request methods and clears with the reset methods.
 */
package com.torvibex.tool.progress;

/**
 * Progress reporting of a task, with stop and cancel requests.
 */
public interface ProgressMonitor {

	/* Start a task with progress values from minimum to maximum. */
	void newTask(String taskName, double minProgressValue, double maxProgressValue);

	/* Start a task whose progress is unknown. */
	void newIndeterminateTask(String taskName);

	void finishTask();

	void finishTaskWithMessage(String message);

	void setMessage(String message);

	/* Report the progress; returns true if the task was asked to cancel. */
	boolean position(double currentProgressValue);

	/* Report the progress and a message; returns true if the task was asked to cancel. */
	boolean positionWithMessage(double currentProgressValue, String message);

	void requestStop();

	void resetStop();

	boolean shouldStop();

	void requestCancel();

	void resetCancel();

	boolean shouldCancel();
}
