/*
 * Holds one decoded query parameter, created within this package, and splits its value on ','
 * every time the values are asked for.
 */
package com.torvibex.tool.http.query;

import java.util.ArrayList;

/**
 * A parameter of an HTTP query: its name and its raw (URL decoded) value, which may be a list of
 * values separated by ','.
 */
public final class Parameter {

	private final String name;
	private final String rawValue;

	Parameter(String name, String rawValue) {
		this.name = name;
		this.rawValue = rawValue;
	}

	public String getName() {
		return name;
	}

	public String getRawValue() {
		return rawValue;
	}

	/* The values of the ','-separated list */
	public String[] getValues() {
		ArrayList<String> values = new ArrayList<String>();
		int start = 0;
		// Every comma ends one value, so "a,,b" gives a, "", b, "a," gives a and "", and "" gives
		// one empty value; the result is never an empty array.
		while (true) {
			int comma = rawValue.indexOf(',', start);
			values.add(rawValue.substring(start, comma < 0 ? rawValue.length() : comma));
			if (comma < 0)
				return values.toArray(new String[0]);
			start = comma + 1;
		}
	}

	/* The value at an index of the ','-separated list */
	public String getValue(int index) {
		return getValues()[index];
	}

	public String toString() {
		return name + "=" + rawValue;
	}

}
