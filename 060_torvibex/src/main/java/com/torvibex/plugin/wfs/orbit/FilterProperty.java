/*
 * Serialises one of three property conditions, null, less-or-equal or greater-or-equal, as the
 * matching OGC comparison element. The constructor rejects any other condition. As a result, toXML
 * only ever sees a condition that equals one of the three constants, ignoring case.
 */
package com.torvibex.plugin.wfs.orbit;

import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.tool.Strings;

public final class FilterProperty extends Filter
{
	public static final String CON_IsNull = "IsNull";
	public static final String CON_IsLessThanOrEqual = "IsLessThanOrEqual";
	public static final String CON_IsGreaterThanOrEqual = "IsGreaterThanOrEqual";

	private String propertyName, condition, value;

	public FilterProperty(String propertyName, String condition, String value)
	{
		// Matching ignores case, so a condition such as "isnull" is accepted and stored exactly as
		// given.
		if (Strings.equalsIgnoreCase(condition, CON_IsNull) || Strings.equalsIgnoreCase(condition, CON_IsLessThanOrEqual) || Strings.equalsIgnoreCase(condition, CON_IsGreaterThanOrEqual))
		{
			this.propertyName = propertyName;
			this.condition = condition;
			this.value = value;
		}
		else
			throw new IllegalArgumentException("FilterProperty : Invalid property filter condition '" + condition + "'");
	}

	@Override
	public final String toXML(String servertypeId, CRSPreferences crsPreferences)
	{
		// IsNull writes no Literal, so value is not used for that condition; the other two put it
		// inside ogc:Literal.
		if (Strings.equalsIgnoreCase(condition, CON_IsNull))
			return "<ogc:PropertyIsNull><ogc:PropertyName>" + propertyName + "</ogc:PropertyName></ogc:PropertyIsNull>";
		else
			if (Strings.equalsIgnoreCase(condition, CON_IsLessThanOrEqual))
				return "<ogc:PropertyIsLessThanOrEqualTo><ogc:PropertyName>" + propertyName + "</ogc:PropertyName><ogc:Literal>" + value + "</ogc:Literal></ogc:PropertyIsLessThanOrEqualTo>";
			else
				if (Strings.equalsIgnoreCase(condition, CON_IsGreaterThanOrEqual))
					return "<ogc:PropertyIsGreaterThanOrEqualTo><ogc:PropertyName>" + propertyName + "</ogc:PropertyName><ogc:Literal>" + value + "</ogc:Literal></ogc:PropertyIsGreaterThanOrEqualTo>";
				else
					throw new RuntimeException("FilterProperty : Invalid property filter condition '" + condition + "'");

	}
}
