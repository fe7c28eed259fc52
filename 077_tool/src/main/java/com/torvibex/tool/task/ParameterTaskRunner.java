/*
 * Implemented by code whose work takes its input as a parameter array; ParameterTask.runTask calls
 * it.
 */
package com.torvibex.tool.task;

/**
 * Runs the work of parameter tasks: one runner serves many tasks, each with its own parameters.
 */
public interface ParameterTaskRunner {

	public void runTask(Object... parameters);

}
