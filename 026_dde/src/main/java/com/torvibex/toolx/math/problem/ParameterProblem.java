/*
 * Pairs the parameter array with the observation equations, keeping both arrays as given. The
 * order of the parameters fixes the indexes used by ParameterValues, ParameterValueRange and
 * ProblemSolver. getObservationError gives the RMS misfit that the one-by-one search minimizes.
 */
package com.torvibex.toolx.math.problem;

import java.util.ArrayList;

/**
 * A problem of finding parameter values for which the observation equations predict their
 * observed values as closely as possible.
 */
public final class ParameterProblem
{
	private Parameter[]           parameters;
	private ObservationEquation[] equations;

	/**
	 * Creates a problem.
	 *
	 * @param parameters The parameters; their order gives the parameter indexes.
	 * @param equations The observation equations.
	 */
	public ParameterProblem(Parameter[] parameters, ObservationEquation[] equations)
	{
		this.parameters = parameters;
		this.equations  = equations;
	}

	/** Returns the parameters. */
	final Parameter[] getParameters()
	{
		return parameters;
	}

	/** Returns the observation equations. */
	final ObservationEquation[] getEquations()
	{
		return equations;
	}

	/**
	 * Returns the index of a parameter.
	 *
	 * @throws IllegalArgumentException If the parameter is not part of the problem.
	 */
	final int getParameterIndex(Parameter parameter)
	{
		// This is a linear scan by reference identity, so a Parameter equal in content but a
		// different object is not found.
		for (int i = 0; i < parameters.length; i++)
			if (parameters[i] == parameter)
				return i;
		throw new IllegalArgumentException("ParameterProblem : Unknown parameter " + parameter);
	}

	/**
	 * Returns the indexes of the specified parameters.
	 */
	public final int[] getParameterIndexes(ArrayList<Parameter> list)
	{
		int[] indexes = new int[list.size()];
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = getParameterIndex(list.get(i));
		return indexes;
	}

	/**
	 * Returns the root mean square of the differences between the predicted and the observed
	 * values, for the specified parameter values.
	 */
	public final double getObservationError(ParameterValues values)
	{
		// With no equations the error is 0 instead of a division by zero.
		if (equations.length == 0)
			return 0.0;
		double sum = 0.0;
		for (ObservationEquation equation : equations)
		{
			double d = equation.getPredictedValue(values) - equation.getTargetValue();
			sum += d * d;
		}
		// Example: residuals 3 and -4 give sqrt((9 + 16) / 2), about 3.54.
		return Math.sqrt(sum / equations.length);
	}
}
