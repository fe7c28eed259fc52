package com.torvibex.toolx.math.problem;

/**
 * An observation of a parameter problem: a value that the parameters predict, and the value
 * that was observed.
 */
public interface ObservationEquation
{
	/**
	 * Returns the value that the specified parameter values predict for the observation.
	 */
	double getPredictedValue(ParameterValues parameters);

	/**
	 * Returns the observed value.
	 */
	double getTargetValue();
}
