/*
 * A TaskEngine that runs tasks on a fixed pool of daemon threads named name-1, name-2 and so on.
 * runBackground hands each task to the pool and counts a latch down as each one ends; run waits on
 * that latch. runLogged is also used by TaskManager and TaskQueue, so a failing task is logged and
 * the other tasks go on.
 */
package com.torvibex.tool.task;

import com.torvibex.tool.message.Message;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Multi-threaded task engine with a fixed number of daemon threads.
 */
public final class MTEngine extends TaskEngine {

	private String name;
	private ExecutorService executor;

	public MTEngine(final String name, int threadCount) {
		this.name = name;
		final AtomicInteger count = new AtomicInteger();
		// At least one thread, even for a count of 0 or less. Daemon threads do not keep the JVM
		// alive.
		this.executor = Executors.newFixedThreadPool(Math.max(1, threadCount), r -> {
			Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		});
	}

	/** Run a task, logging its error. */
	static void runLogged(String name, Runnable task) {
		try {
			task.run();
		}
		catch (Exception e) {
			Message.printError("TaskEngine", e, "Error in task of '" + name + "'");
		}
	}

	public void run(List<? extends Runnable> tasks) {
		TaskManager.await(runBackground(tasks));
	}

	public CountDownLatch runBackground(List<? extends Runnable> tasks) {
		final CountDownLatch latch = new CountDownLatch(tasks.size());
		for (final Runnable task : tasks) {
			executor.execute(() -> {
				try {
					runLogged(name, task);
				}
				finally {
					// The countDown is in finally, so the latch reaches zero even if a task throws
					// an Error; otherwise run would wait forever.
					latch.countDown();
				}
			});
		}
		return latch;
	}

	/** Start one task. */
	public void runBackground(final Runnable task) {
		executor.execute(() -> runLogged(name, task));
	}

	public void close() {
		// Tasks already queued still run, and later execute calls are rejected.
		executor.shutdown();
	}

}
