/*
 * Parses a command line once, in the constructor, into parallel name and value lists kept in
 * first-seen order; lookups match names ignoring case. A repeated name keeps its first position
 * and takes the later value. The static methods pass "key=value" text to and from PropertyLine.
 */
package com.torvibex.tool.argument;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Command-line arguments of the form "-name value", "-name:value" or "-name" (a name without a value). Names
 * are looked up ignoring case; a token that starts with '-' followed by a digit or '.' is a value.
 */
public final class Arguments {

	private final String[] args;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	public Arguments() {
		this(new String[0]);
	}

	public Arguments(String[] args) {
		this.args = (args == null) ? new String[0] : args;
		for (int i = 0; i < this.args.length; i++) {
			int colon = this.args[i].indexOf(':');
			// colon > 1 needs at least one name character before the colon, so "-a:b:c" gives a
			// the value "b:c", while "-:x" falls through and becomes the name ":x".
			if (isName(this.args[i]) && colon > 1) {
				set(this.args[i].substring(1, colon), this.args[i].substring(colon + 1));
			}
			else if (isName(this.args[i])) {
				String value = null;
				// The next token becomes the value only if it is not a name itself, so "-v -5"
				// gives v the value "-5" while "-v -x" leaves v without a value.
				if (i + 1 < this.args.length && !isName(this.args[i + 1])) {
					value = this.args[i + 1];
				}
				set(this.args[i].substring(1), value);
				if (value != null) {
					// Skips the value just consumed; other tokens that are not names and follow no
					// name are dropped.
					i++;
				}
			}
		}
	}

	private static boolean isName(String token) {
		// A '-' followed by a digit or '.' starts a number such as "-0.5" or "-.5", not a name,
		// and a lone "-" is not a name either.
		return token != null && token.length() > 1 && token.charAt(0) == '-'
			&& !Character.isDigit(token.charAt(1)) && token.charAt(1) != '.';
	}

	private int indexOf(String name) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/* Return true if the argument is given (with or without a value). */
	public boolean has(String name) {
		return indexOf(name) >= 0;
	}

	/* Return the value of an argument, or null if it is missing or has no value. */
	public String getValue(String name) {
		return getValue(name, null);
	}

	/* Return the value of an argument, or the default if it is missing or has no value. */
	public String getValue(String name, String defaultValue) {
		int index = indexOf(name);
		// A name given without a value is stored with null, so has returns true for it while this
		// method returns the default.
		if (index < 0 || values.get(index) == null) {
			return defaultValue;
		}
		return values.get(index);
	}

	/* Set (or replace) the value of an argument. */
	public void set(String name, String value) {
		int index = indexOf(name);
		if (index < 0) {
			names.add(name);
			values.add(value);
		}
		else {
			values.set(index, value);
		}
	}

	/* Return the argument names, in command-line order. */
	public String[] getNames() {
		return names.toArray(new String[0]);
	}

	/* Return the raw command-line arguments. */
	public String[] getArgs() {
		return args;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append('-').append(names.get(i));
			if (values.get(i) != null) {
				sb.append(' ').append(values.get(i));
			}
		}
		return sb.toString();
	}

	/* Parse "key=value;key=value" text; both separator strings may hold several characters. */
	public static Properties getProperties(String text, String separators, String valueMarkers) {
		return PropertyLine.read(text, valueMarkers, separators);
	}

	/* Parse "key=value;key=value" text. */
	public static Properties getProperties(String text) {
		return getProperties(text, ";", "=");
	}

	/* Write properties as "key=value;key=value" text. */
	public static String listProperties(Properties properties, char valueMarker, char separator) {
		return PropertyLine.write(properties, "" + valueMarker, "" + separator);
	}
}
