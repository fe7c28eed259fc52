/*
 * Holds a mutable name-to-value map that callers fill and read directly.
 */
package com.torvibex.orbitx.geocode.model;

import java.util.HashMap;
import java.util.Map;

public final class LookupResults
{
	public final Map<String, Object> getLookupProperties()
	{
		return _lookupProperties;
	}

	private HashMap<String, Object> _lookupProperties = 
		new HashMap<String, Object>();
}
