/*
 * Holds the Function callback type. The private constructor prevents instances.
 */
package com.torvibex.toolx.math;

/**
 * Interpolation of functions of one variable.
 */
public final class Interpolation
{
	private Interpolation()
	{
	}

	/**
	 * A function of one variable.
	 */
	public interface Function
	{
		/**
		 * Returns the function value at the specified position.
		 */
		double getFunctionValue(double x);
	}
}
