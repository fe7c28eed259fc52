/*
 * Base type for filters that render themselves as OGC filter XML.
 */
package com.torvibex.plugin.wfs.orbit;

import com.torvibex.plugin.wsc.util.CRSPreferences;

public abstract class Filter
{
	public abstract String toXML(String servertypeId, CRSPreferences crsPreferences);
}
