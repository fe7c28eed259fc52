package com.torvibex.orbit.core.filter;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;

/** <code>FilterFactory</code> creates <code>ObjectFilter</code>s for given
  * parameters.
  *
  * @see ObjectFilter
  */

public final class FilterFactory
{
	/** Creates a new filter instance according to the specified filter
	  * structure. If the filter's class name does not contain a '.', the
	  * name is used for creating an instance in the package
	  * "com.torvibex.orbit.core.filter.ext", otherwise the class name is
	  * directly used and must refer to a class which implements the
	  * <code>ObjectFilter</code> interface. The filter's property values
	  * are set as specified in the filter key.
	  *
	  * @param filter Structure describing a filter
	  * @return Filter instance created for the specified class name
	  * @throws Exception if an error occurs while creating or initializing
	  *         the filter instance
	  */

	public static ObjectFilter createFilter(DataKey filter) throws Exception
	{
		String filterClass;

		// Insert class name prefix if required

		filterClass=filter.getValue();
		// A name without a dot is taken as a simple class name in the ext package, e.g.
		// "AreaFilter" becomes "com.torvibex.orbit.core.filter.ext.AreaFilter"; any name
		// containing a dot is used as given. A null value throws NullPointerException here.
		if(filterClass.indexOf('.')<0) filterClass="com.torvibex.orbit.core.filter.ext."+filterClass;

		// Create instance

		return (ObjectFilter)DataKeyReader.create(filter,filterClass);
	}

	private FilterFactory()
	{
	}
}
