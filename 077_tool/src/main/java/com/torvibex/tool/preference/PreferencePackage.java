/*
 * Stores preference values as text in a Properties chained to a second Properties of defaults, so
 * a lookup that finds no value falls back to the default. The typed getters read that text and
 * parse it, returning the caller's default when the value is missing or does not parse. Colors are
 * stored as "r,g,b,a" text.
 */
package com.torvibex.tool.preference;

import java.awt.Color;
import java.util.Properties;

/**
 * A named package of preference values. Values are kept as text; a value that was never put
 * falls back to the default put with putDefault. Colors are kept as "r,g,b,a".
 */
public final class PreferencePackage {

	private final PreferencePackage parent;
	private final String name;
	private final Properties defaults = new Properties();
	/**
	 * getProperty consults defaults when a key is absent from values, while setProperty and remove
	 * change values only.
	 */
	private final Properties values = new Properties(defaults);

	PreferencePackage(PreferencePackage parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	private static String toText(Object value) {
		if (value instanceof Color) {
			Color c = (Color)value;
			// Example: opaque red becomes "255,0,0,255". Other values go through String.valueOf,
			// so numbers and booleans read back through the typed getters.
			return c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha();
		}
		return String.valueOf(value);
	}

	/* Set a value (a null value removes it). */
	public synchronized void put(String key, Object value) {
		if (value == null) {
			// Removing the value makes the default for the key, if there is one, visible again.
			values.remove(key);
		}
		else {
			values.setProperty(key, toText(value));
		}
	}

	/* Set the default of a value. */
	public synchronized void putDefault(String key, Object value) {
		if (value == null) {
			defaults.remove(key);
		}
		else {
			defaults.setProperty(key, toText(value));
		}
	}

	/* Return a value, or null. */
	public synchronized String getValue(String key) {
		return values.getProperty(key);
	}

	/* Return a value, or the given default. */
	public synchronized String getValue(String key, String defaultValue) {
		// The given default applies only when there is neither a value nor a default set with
		// putDefault.
		return values.getProperty(key, defaultValue);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getValue(key);
		// Only "true", in any case, counts as true. Any other text, such as "yes", gives false
		// rather than the default.
		return (value == null) ? defaultValue : value.trim().equalsIgnoreCase("true");
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		try {
			String value = getValue(key);
			// Text that does not parse, such as "1.5", returns the default instead of throwing.
			return (value == null) ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public double getDouble(String key) {
		return getDouble(key, 0.0);
	}

	public double getDouble(String key, double defaultValue) {
		try {
			String value = getValue(key);
			return (value == null) ? defaultValue : Double.parseDouble(value.trim());
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public Color getColor(String key) {
		return getColor(key, null);
	}

	public Color getColor(String key, Color defaultValue) {
		String value = getValue(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// At least three numbers are needed, and alpha is 255 when absent, so "10,20,30" is
			// opaque. A short text, a non-number or an out-of-range component throws a
			// RuntimeException inside the try, and the default is returned.
			String[] parts = value.split(",");
			return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()), parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 255);
		}
		catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/* Return a copy of all values (defaults included). */
	public synchronized Properties getProperties() {
		Properties result = new Properties();
		getProperties(result);
		return result;
	}

	/* Copy all values (defaults included) into the properties. */
	public synchronized void getProperties(Properties target) {
		// stringPropertyNames includes the keys of defaults, so the copy holds the defaults as
		// plain values.
		for (String key : values.stringPropertyNames()) {
			target.setProperty(key, values.getProperty(key));
		}
	}

	/* Set all the given values (defaults of the properties included). */
	public synchronized void setProperties(Properties source) {
		// Keys inherited from the source's own defaults are copied too. They go into values, so
		// they take precedence over any defaults set here.
		for (String key : source.stringPropertyNames()) {
			values.setProperty(key, source.getProperty(key));
		}
	}
}
