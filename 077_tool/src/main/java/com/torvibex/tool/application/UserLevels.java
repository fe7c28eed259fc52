/*
 * Converts a level name or number to an int. A name gives its position times ten, so "Operator"
 * gives 20. Other integer text is returned unchanged. Null, blank or unparsable text gives 10.
 */
package com.torvibex.tool.application;

/**
 * Parses user levels: hidden 0, user 10, operator 20, administrator 30.
 */
public final class UserLevels {

	private static final String[] NAMES = { "hidden", "user", "operator", "administrator" };

	/*
	 * Return the level named by the string (a level name, any case, or its number); user when
	 * the string is empty or unknown.
	 */
	public static int parse(String levelStr) {

		if (levelStr != null) {
			String level = levelStr.trim();
			for (int i = 0; i < NAMES.length; i++) {
				if (NAMES[i].equalsIgnoreCase(level)) {
					return i * 10;
				}
			}
			try {
				return Integer.parseInt(level);
			}
			catch (NumberFormatException e) {
				// Not a number: the default level
			}
		}
		return 10;
	}

	private UserLevels() {
	}
}
