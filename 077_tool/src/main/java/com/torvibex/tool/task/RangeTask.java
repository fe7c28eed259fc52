/*
 * Splits an index range into contiguous parts of near-equal size, at most one per processor. Each
 * part is wrapped in a RangeTask, and the parts run through TaskManager, which returns only when
 * all of them are done.
 */
package com.torvibex.tool.task;

import java.util.ArrayList;

/**
 * Task for one part of an index range. run splits a range into one part per parallel thread and
 * runs the parts in parallel.
 */
public final class RangeTask implements Task {

	private RangeTaskRunner runner;
	private int start;
	private int end;

	private RangeTask(RangeTaskRunner runner, int start, int end) {
		this.runner = runner;
		this.start = start;
		this.end = end;
	}

	public void runTask() {
		runner.runTask(start, end);
	}

	/** Run [start, end) in parallel parts and wait until all are done. */
	public static void run(String name, int start, int end, RangeTaskRunner runner) {
		// There are never more parts than indices, and always at least one: a range of 2 on 8
		// processors gives 2 parts, and an empty range gives one empty part.
		int count = Math.max(1, Math.min(TaskManager.getParallelThreadCount(), end - start));
		ArrayList<RangeTask> tasks = new ArrayList<RangeTask>(count);
		for (int i = 0; i < count; i++) {
			// Example: 0..10 in 3 parts gives [0,3), [3,6), [6,10).
			int s = start + (int) ((long) (end - start) * i / count);
			// The long product keeps large ranges from overflowing. Each part starts where the one
			// before ended, so the parts neither overlap nor leave gaps.
			int e = start + (int) ((long) (end - start) * (i + 1) / count);
			tasks.add(new RangeTask(runner, s, e));
		}
		TaskManager.run(name, tasks);
	}

}
