/*
 * RangeTask calls this once per part, possibly on several threads at once, each with a separate
 * range.
 */
package com.torvibex.tool.task;

/**
 * Runs the work for a part [start, end) of an index range.
 */
public interface RangeTaskRunner {

	public void runTask(int start, int end);

}
