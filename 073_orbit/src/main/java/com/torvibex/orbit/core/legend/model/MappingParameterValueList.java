/*
 * Keeps an ordered, growable list of named parameter values and looks them up by name regardless
 * of case; a failed lookup yields null, or the caller's default.
 */
package com.torvibex.orbit.core.legend.model;

import java.util.ArrayList;

/**
 * A list of mapping function parameter.
 */
public final class MappingParameterValueList
{
	//The list of parameter values
	private ArrayList<MappingParameterValue> values;

	public MappingParameterValueList()
	{
		values=new ArrayList<MappingParameterValue>();
	}
	public MappingParameterValueList(MappingParameterValueList otherValues)
	{
		values=new ArrayList<MappingParameterValue>(otherValues.size());

		// New entries are built from the source's entries, so a later setValue on one list's entry
		// leaves the other list unchanged.
		for (int i=0;i<otherValues.size();i++)
		{
			values.add(new MappingParameterValue(otherValues.get(i)));
		}
	}

	public final int size()
	{
		return values.size();
	}
	public final MappingParameterValue get(int index)
	{
		return values.get(index);
	}

	public final void add(MappingParameterValue value)
	{
		// Null entries are dropped, which keeps find from calling getName on null.
		if (value!=null)
		{
			values.add(value);
		}
	}
	public final void remove(MappingParameterValue value)
	{
		if (value!=null)
		{
			values.remove(value);
		}
	}
	public final void clear()
	{
		values.clear();
	}

	public final MappingParameterValue find(String name)
	{
		MappingParameterValue value;

		for (int i=0;i<values.size();i++)
		{
			value=values.get(i);

			// The first match wins, so with 'Size' added before 'SIZE', find("size") returns
			// 'Size'.
			if (value.getName().equalsIgnoreCase(name)) return value;
		}

		return null;
	}
	public final Object findValue(String name,Object defaultValue)
	{
		MappingParameterValue value;

		value=find(name);
		if (value==null) return defaultValue;

		return value.getValue();
	}
}
