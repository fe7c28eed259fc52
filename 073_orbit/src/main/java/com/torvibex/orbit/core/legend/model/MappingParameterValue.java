/*
 * Holds one named parameter value whose name is fixed at construction and whose value, possibly
 * null, can be replaced.
 */
package com.torvibex.orbit.core.legend.model;

/**
 * A mapping function parameter value.
 */
public final class MappingParameterValue
{
	//The parameter name
	private String name;

	//The parameter value
	private Object value;

	public MappingParameterValue(String name,Object value)
	{
		// A null name is rejected because the list lookup calls equalsIgnoreCase on every entry's
		// name.
		if (name==null) throw new IllegalArgumentException("MappingParameterValue : The parameter name is null");

		this.name=name;
		this.value=value;
	}
	/**
	 * Copies only the references, so a mutable value object stays shared with the source.
	 */
	public MappingParameterValue(MappingParameterValue otherValue)
	{
		this.name=otherValue.name;
		this.value=otherValue.value;
	}

	public final String getName()
	{
		return name;
	}
	public final Object getValue()
	{
		return value;
	}
	public final void setValue(Object value)
	{
		this.value=value;
	}
}
