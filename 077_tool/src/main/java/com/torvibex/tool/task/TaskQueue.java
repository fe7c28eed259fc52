/*
 * Runs added tasks one at a time, in order, on one daemon thread named after the queue. add
 * returns at once, and a failing task is logged without stopping the tasks after it.
 */
package com.torvibex.tool.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after the other, in the order they are added, on a background thread.
 */
public final class TaskQueue {

	private String name;
	private ExecutorService executor;

	public TaskQueue(final String name) {
		this.name = name;
		this.executor = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, name);
			thread.setDaemon(true);
			return thread;
		});
	}

	public void add(final Task task) {
		executor.execute(() -> MTEngine.runLogged(name, task));
	}

}
