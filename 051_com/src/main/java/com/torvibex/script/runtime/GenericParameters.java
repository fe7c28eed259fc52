package com.torvibex.script.runtime;

/**
 * Generic parameters are specified
 * using class declarations like Xxx<T, U, ...>
 * with Xxx class name and T, U, ... parameters list.
 * Each parameter name is associated with a code.
 */
public final class GenericParameters
{
	// internal model
	private String[] codes;
	/**
	 * parameterNames[i] is paired with codes[i]; setCodes keeps both arrays the same length.
	 */
	private String[] parameterNames;

		
	public GenericParameters(String[] parameterCodes, String[] parameterNames)
	{
		this.codes = parameterCodes;
		this.parameterNames = parameterNames;
	}
	

	public GenericParameters(String[] parameterNames)
	{
		// Every code starts as null until setCodes supplies values.
		this(new String[parameterNames.length], parameterNames);
	}
	

	public GenericParameters()
	{
		this(new String[0]);
	}
	

	/**
	 * Return the number of parameters.
	 * Example "Class<T,U,V>" has three parameters.
	 */
	public final int getParameterCount()
	{
		return parameterNames.length;
	}
	

	/**
	 * Set the code value of each parameter.
	 */
	public final void setCodes(String[] codes)
	{
		if (codes.length != parameterNames.length)
			throw new RuntimeException(
					"GenericParameters : Expected " +
					parameterNames.length +
					" codes, not " +
					codes.length);
		this.codes = codes;
	}
	

	/**
	 * Return the parameter name of a given code,
	 * or null if the code is unknown.
	 */
	public final String findCode(String code)
	{
		// Linear search. When codes are duplicated, the lowest index wins.
		for (int i=0; i<codes.length; i++)
			if (codes[i].equals(code))
				return parameterNames[i];
		return null;
	}

} // end of GenericParameters
