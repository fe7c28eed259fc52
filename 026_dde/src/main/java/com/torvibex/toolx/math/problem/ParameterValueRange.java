/*
 * Defines an evenly spaced grid of values for one parameter index, which
 * ProblemSolver.findOneByOne walks through.
 */
package com.torvibex.toolx.math.problem;

/**
 * A range of values to search for one parameter of a problem, in a number of even steps.
 */
public final class ParameterValueRange
{
	private int    index;
	private double minimum;
	private double maximum;
	private int    stepCount;

	/**
	 * Creates a range.
	 *
	 * @param problem The problem.
	 * @param index The parameter index.
	 * @param minimum The first value.
	 * @param maximum The last value.
	 * @param stepCount The number of values tried, from minimum to maximum.
	 */
	public ParameterValueRange(ParameterProblem problem, int index, double minimum, double maximum, int stepCount)
	{
		this.index     = index;
		this.minimum   = minimum;
		this.maximum   = maximum;
		this.stepCount = stepCount;
	}

	/** Returns the parameter index. */
	final int getIndex()
	{
		return index;
	}

	/** Returns the number of values tried. */
	final int getStepCount()
	{
		return stepCount;
	}

	/** Returns the value of the specified step. */
	final double getValue(int step)
	{
		// Example: minimum 0, maximum 10 and 5 steps give 0, 2.5, 5, 7.5 and 10. A count of 1 or
		// less gives only the minimum, and a count of 0 makes findOneByOne try nothing.
		return (stepCount <= 1) ? minimum : minimum + (maximum - minimum) * step / (stepCount - 1);
	}
}
