/*
 * Describes one unknown. ParameterProblem finds it by reference, not by name, so two objects with
 * the same name are separate parameters.
 */
package com.torvibex.toolx.math.problem;

/**
 * An unknown of a parameter problem, with the quantity and unit it is expressed in.
 */
public final class Parameter
{
	private String name;
	private String quantity;
	private String unit;

	/**
	 * Creates a parameter.
	 *
	 * @param name The parameter name.
	 * @param quantity The quantity, such as "Length" or "Angle".
	 * @param unit The unit, such as "Meter", or null.
	 */
	public Parameter(String name, String quantity, String unit)
	{
		this.name     = name;
		this.quantity = quantity;
		this.unit     = unit;
	}

	/** Returns the parameter name. */
	public final String getName()
	{
		return name;
	}

	/** Returns the name, quantity and unit. */
	public final String toString()
	{
		// Example: name "x" and quantity "Length" give "x (Length)" with a null unit, and "x
		// (Length, Meter)" with unit "Meter".
		return name + " (" + quantity + ((unit == null) ? "" : ", " + unit) + ")";
	}
}
