/*
 * Runs a task list by sharing one atomic index among the calling thread and up to processor count
 * minus one helper threads. Each worker takes the next unclaimed index until the list is used up,
 * so faster workers take more tasks. The caller then waits on a latch for the helpers. Every task
 * runs through MTEngine.runLogged, so a failing task is logged and the rest go on.
 */
package com.torvibex.tool.task;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs lists of tasks in parallel, one thread per processor. The calling thread works on the list
 * too, and the helper threads come from a pool that grows as needed, so a task may itself run a
 * task list without waiting for free threads.
 */
public final class TaskManager {

	private static final AtomicInteger threadCount = new AtomicInteger();
	/**
	 * A cached pool reuses idle threads and makes new ones when all are busy, so a nested run call
	 * never waits for a free thread.
	 */
	private static final ExecutorService helpers = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "TaskManager-" + threadCount.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	});

	private TaskManager() {}

	/** Number of tasks run at the same time. */
	public static int getParallelThreadCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** Run the tasks in parallel and wait until all are done. */
	public static void run(String name, List<? extends Runnable> tasks) {
		run(name, tasks, false);
	}

	/** Run the tasks and wait until all are done; in order on the calling thread when singleThread. */
	public static void run(final String name, final List<? extends Runnable> tasks, boolean singleThread) {
		int workers = Math.min(getParallelThreadCount(), tasks.size());
		// An empty or one-task list, or a machine with one processor, runs on the calling thread
		// in list order.
		if (singleThread || workers <= 1) {
			for (Runnable task : tasks)
				MTEngine.runLogged(name, task);
			return;
		}
		final AtomicInteger next = new AtomicInteger();
		// The latch counts only the helpers; the caller's own share is done when its worker.run
		// returns.
		final CountDownLatch done = new CountDownLatch(workers - 1);
		Runnable worker = () -> {
			int i;
			// getAndIncrement gives each index to exactly one worker.
			while ((i = next.getAndIncrement()) < tasks.size())
				MTEngine.runLogged(name, tasks.get(i));
		};
		for (int w = 1; w < workers; w++) {
			helpers.execute(() -> {
				try {
					worker.run();
				}
				finally {
					done.countDown();
				}
			});
		}
		// The caller works as well: with 4 processors and 10 tasks, 3 helpers and the caller share
		// the 10 tasks.
		worker.run();
		// Returns only after every helper has stopped, which happens only once all indices are
		// claimed and their tasks have ended.
		await(done);
	}

	/** An engine of its own for a job, to give back with release. */
	public static TaskEngine request(String name) {
		// Each call makes a new thread pool, which must be shut down through release.
		return new MTEngine(name, getParallelThreadCount());
	}

	public static void release(TaskEngine engine) {
		engine.close();
	}

	static void await(CountDownLatch latch) {
		try {
			latch.await();
		}
		catch (InterruptedException e) {
			// The interrupt flag is restored before the unchecked exception is thrown, so callers
			// further up can still see it.
			Thread.currentThread().interrupt();
			throw new RuntimeException("TaskManager : Interrupted while waiting for tasks", e);
		}
	}

}
