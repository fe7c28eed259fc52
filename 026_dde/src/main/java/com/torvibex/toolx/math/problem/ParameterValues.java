/*
 * A mutable vector of values for one problem. Index access goes straight to the array. Access by
 * Parameter goes through ParameterProblem.getParameterIndex, which throws IllegalArgumentException
 * for a parameter of another problem. ProblemSolver reuses instances through set and copy so that
 * it does not allocate for each trial.
 */
package com.torvibex.toolx.math.problem;

/**
 * Values of the parameters of a problem.
 */
public final class ParameterValues
{
	private ParameterProblem problem;
	private double[]         values;

	/**
	 * Creates parameter values.
	 *
	 * @param problem The problem.
	 * @param values One value per parameter, in the order of the problem's parameters. The array
	 * is used, not copied.
	 */
	public ParameterValues(ParameterProblem problem, double[] values)
	{
		this.problem = problem;
		this.values  = values;
	}

	/** Returns the value of the parameter at the specified index. */
	public final double getValueByIndex(int index)
	{
		return values[index];
	}

	/** Sets the value of the parameter at the specified index. */
	final void setValueByIndex(int index, double value)
	{
		values[index] = value;
	}

	/** Returns the value of a parameter. */
	public final double getValue(Parameter parameter)
	{
		return values[problem.getParameterIndex(parameter)];
	}

	/** Sets the value of a parameter. */
	public final void setValue(Parameter parameter, double value)
	{
		values[problem.getParameterIndex(parameter)] = value;
	}

	/** Returns a copy of the values. */
	public final ParameterValues copy()
	{
		// The cloned array makes the copy independent: changing it leaves this object unchanged.
		return new ParameterValues(problem, values.clone());
	}

	/** Copies the specified values into these. */
	final void set(ParameterValues other)
	{
		// Copies as many values as this object holds, so the other object must have at least that
		// many.
		System.arraycopy(other.values, 0, values, 0, values.length);
	}

	/** Returns the parameter names and values. */
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		Parameter[] parameters = problem.getParameters();
		// The loop is bounded by the number of values, so the problem needs at least that many
		// parameters.
		for (int i = 0; i < values.length; i++)
			sb.append((i == 0) ? "" : ", ").append(parameters[i].getName()).append(" = ").append(values[i]);
		return sb.toString();
	}
}
