/*
 * An integer user level with a comparison and a display name; constants are predefined for
 * operator and administrator.
 */
package com.torvibex.app.edl.util;

/**
 * The level of the user of a module (the codes of the application: 0 hidden, 10 user, 20
 * operator, 30 administrator).
 */
public class UserLevel {

	public static final UserLevel OPERATOR = new UserLevel(20);

	public static final UserLevel ADMINISTRATOR = new UserLevel(30);

	private static final String[] NAMES = { "hidden", "user", "operator", "administrator" };

	private final int level;

	public UserLevel(int level) {
		this.level = level;
	}

	/**
	 * True when this level is the given one or higher.
	 */
	public boolean atLeast(UserLevel other) {
		// A plain numeric comparison: 25 is at least OPERATOR (20) but not ADMINISTRATOR (30).
		return level >= other.level;
	}

	public String getName() {
		// Only 0, 10, 20 and 30 get names, so 20 gives "operator", while 25, 40 or -10 give their
		// digits.
		return (level >= 0 && level % 10 == 0 && level / 10 < NAMES.length) ? NAMES[level / 10] : String.valueOf(level);
	}
}
