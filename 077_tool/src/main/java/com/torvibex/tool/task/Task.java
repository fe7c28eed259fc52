/*
 * The default run forwards to runTask, so a Task can be passed wherever a Runnable is executed.
 */
package com.torvibex.tool.task;

/**
 * A unit of work run by the task engines. A task is also a Runnable, so task lists can be held as
 * Runnable lists.
 */
public interface Task extends Runnable {

	public void runTask();

	public default void run() {
		runTask();
	}

}
