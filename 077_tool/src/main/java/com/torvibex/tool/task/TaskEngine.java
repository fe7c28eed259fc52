package com.torvibex.tool.task;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Engine that runs tasks (Task or other Runnable) on its threads. An error in a task is logged
 * and does not stop the other tasks.
 */
public abstract class TaskEngine {

	/** Run the tasks and wait until all are done. */
	public abstract void run(List<? extends Runnable> tasks);

	/** Start the tasks; the latch is counted down as each one ends. */
	public abstract CountDownLatch runBackground(List<? extends Runnable> tasks);

	/** Stop the threads once the started tasks are done. */
	public abstract void close();

}
