/*
 * Gives data types a common base: a StandardGroup built from a dataset location and a new, empty
 * list.
 */
package com.torvibex.orbit.core.datatype;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.StandardGroup;

import java.util.ArrayList;

public abstract class AbstractDataType extends StandardGroup implements DataType
{
	public AbstractDataType(DataSetLocation location)
	{
		// Each instance gets its own new list, so instances never start out sharing one.
		super(location,new ArrayList<>());
	}
}
