package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * List of ParameterValue related to an operation method.
 */
public final class ParameterValueList
{
	/**
	 * Entries.
	 */
	private ArrayList<ParameterValue> values;

	/**
	 * Construct a new empty list.
	 */
	public ParameterValueList()
	{
		super();

		values = new ArrayList<>();
	}

	/**
	 * Get length.
	 *
	 * @return Length.
	 */
	public final int size()
	{
		return values.size();
	}

	/**
	 * Get an entry.
	 *
	 * @param i
	 * 		Entry to get.
	 * @return Entry.
	 */
	public final ParameterValue get(int i)
	{
		return values.get(i);
	}

	/**
	 * Add a new parameter.
	 *
	 * @param pv
	 * 		Value to add.
	 */
	public final void add(ParameterValue pv)
	{
		values.add(pv);
	}

	/**
	 * Remove a value from the list.
	 *
	 * @param pv
	 * 		Value to remove.
	 * @return True if remove.
	 */
	public final boolean remove(ParameterValue pv)
	{
		// ParameterValue does not override equals, so this finds that exact instance only and
		// removes its first occurrence.
		int i = values.indexOf(pv);
		if (i<0) return false;
		values.remove(i);
		return true;
	}

	/**
	 * Clear the list.
	 */
	public final void clear()
	{
		values.clear();
	}

	/**
	 * Find a particular parameter code.
	 *
	 * @param code
	 * 		Code to find.
	 *
	 * @return Parameter, or null if not present.
	 */
	public final ParameterValue find(int code)
	{
		//	use iterating find routine
		for (ParameterValue pv : values)
			if (pv.getParameterCode()==code)
				return pv;

		//	not present
		return null;
	}

	/**
	 * Get the standardised value of a parameter, converted by its unit if it has one.
	 */
	public final double getValue(int code)
	{
		// The code must be present. A missing code makes find return null, and the next line
		// throws NullPointerException.
		ParameterValue pv = find(code);
		if (pv.getUnit()==null)
			return pv.getParameterValue();
		else
			return pv.getUnit().toStandard(pv.getParameterValue());
	}

	/**
	 * Check that this ParameterValueList is compatible with a second.
	 *
	 * @param p2
	 * 		Second list to check.
	 * @return True if the two are compatible.
	 */
	public final boolean isCompatible(ParameterValueList p2)
	{
		if (p2.size()!=size()) return false;

		// Order matters: the same parameters in a different order are not compatible.
		for (int i=0; i<size(); i++)
			if (!p2.get(i).isCompatible(get(i)))
				return false;

		return true;
	}
}
