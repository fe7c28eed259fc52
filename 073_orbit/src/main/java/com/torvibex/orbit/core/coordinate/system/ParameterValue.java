package com.torvibex.orbit.core.coordinate.system;

/**
 * Value of a parameter.
 */
public final class ParameterValue
{
	/**
	 * Parameter code. This may or may not be present.
	 */
	private int parameterCode;

	/**
	 * Parameter value.
	 */
	private double parameterValue;

	/**
	 * Unit of the parameter. Can be <code>null</code>, where this is apparent from the nature of the parameter. In such
	 * cases, the unit is implicit.
	 */
	private Unit unit;

	/**
	 * Construct.
	 *
	 * @param parameterCode
	 *		Code.
	 * @param parameterValue
	 *		Value.
	 * @param unit
	 *		Parameter unit of measure; null if implied by parameter itself.
	 */
	public ParameterValue(int parameterCode, double parameterValue, Unit unit)
	{
		super();

		this.parameterCode = parameterCode;

		this.parameterValue = parameterValue;

		this.unit = unit;
	}

	/**
	 * Get code.
	 *
	 * @return Code.
	 */
	public final int getParameterCode()
	{
		return parameterCode;
	}

	/**
	 * Get value.
	 *
	 * @return Value.
	 */
	public final double getParameterValue()
	{
		return parameterValue;
	}

	/**
	 * Get unit, or null if not specified.
	 *
	 * @return Unit.
	 */
	public final Unit getUnit()
	{
		return unit;
	}

	/**
	 * Check that this entry is compatible with a second entry. For instance, that they have the same code, the same
	 * value, and the same units.
	 *
	 * @param p2
	 * 		Second value to check.
	 *
	 * @return True if the two entries are the same.
	 */
	public final boolean isCompatible(ParameterValue p2)
	{
		// Codes must match, including 0 when the code is absent.
		if (p2.parameterCode!=parameterCode) return false;
		// This is exact double equality. Values that differ only by rounding are incompatible, and
		// a NaN value is never compatible, even with itself.
		if (p2.parameterValue!=parameterValue) return false;
		//	units may be implicit (null)
		if (p2.unit==null || unit==null)
		{
			// If either unit is null, both must be null. An implicit unit never matches an
			// explicit one.
			if (p2.unit!=unit) return false;
		}
		else if (!p2.unit.isCompatible(unit)) return false;
		return true;
	}
}
