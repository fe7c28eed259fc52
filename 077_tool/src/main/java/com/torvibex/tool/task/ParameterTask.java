/*
 * Binds one set of parameters to a runner that many tasks can share. runTask passes the array to
 * the runner as it was given.
 */
package com.torvibex.tool.task;

/**
 * Task that calls a runner with its parameters.
 */
public final class ParameterTask implements Task {

	private ParameterTaskRunner runner;
	private Object[] parameters;

	public ParameterTask(ParameterTaskRunner runner, Object... parameters) {
		this.runner = runner;
		this.parameters = parameters;
	}

	public void runTask() {
		runner.runTask(parameters);
	}

}
