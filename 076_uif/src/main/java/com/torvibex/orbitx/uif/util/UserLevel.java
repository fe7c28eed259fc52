/*
 * Holds only a static accessor behind a private constructor; the level is read from the settings
 * on every call and never stored.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;

/**
 * The level of the user of the desktop: 0 viewer, 1 operator, 2 administrator. Editing legends
 * needs an operator, editing access control an administrator.
 */
public final class UserLevel {

	private UserLevel() {
	}

	/**
	 * The user level from the setting "uif.user.level", administrator by default.
	 */
	public static int getUserLevel() {
		return Numbers.getInteger(Settings.get("uif.user.level", "2"), 2);
	}

}
