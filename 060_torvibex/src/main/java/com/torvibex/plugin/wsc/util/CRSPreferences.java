package com.torvibex.plugin.wsc.util;

import com.torvibex.tool.Strings;

import java.util.Properties;

/** Class to manage user preferences to compute axis order for CRS codes.
*/
public final class CRSPreferences {

	/** User properties.
	*/
	private Properties properties;

	/** Create the user preferences.
	@param properties The user properties to read from.
	*/
	public CRSPreferences(
			Properties properties) {
		// A null properties object is replaced by an empty one, so later lookups never need a null
		// check and simply find no preference.
		if(properties == null) {
			properties = new Properties();
		}
		this.properties = properties;
	}

	/** Check if a {@link CRS} code is reversed.
	@param crsCode {@link CRS} code.
	@return Flag whether the {@link CRS} is reversed based on stored user preferences, or null if no preference applies.
	*/
	public final Boolean isAxisOrderReversed(String crsCode) {
		// Check.
		if(crsCode == null) {
			return null;
		}
		if(Strings.getLength(crsCode) == 0) {
			return null;
		}

		// Find through properties.
		String value = properties.getProperty("swap_axis", null);
		if(value != null) {
			// Once "swap_axis" exists, any code not in its ';' or ',' separated list is reported
			// as not reversed; only a missing key gives null. For example, with "4326;3035",
			// "4326" gives true and "2154" gives false.
			String[] values = Strings.split(value, ";,");
			for(String v : values) {
				if(crsCode.equalsIgnoreCase(v)) {
					return true;
				}
			}
			return false;
		}
		return null;
	}
}
