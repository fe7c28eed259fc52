/*
 * Builds ToolAction objects whose label, tool tip, icon and mnemonic come from language settings
 * under the given key, with the caller's values as fallbacks. The shorter create overloads fill in
 * defaults and all end in the Icon overload, which does the lookups. The String-icon overload
 * resolves an icon name first, so a key's ".icon" setting is read twice on that path.
 */
package com.torvibex.tool.action;

import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import javax.swing.Icon;

/**
 * Creates tool actions from language keys: the label is the language text <key>.name, the tool
 * tip <key>.tooltip, the icon (an image resource name) <key>.icon and the keystroke
 * <key>.mnemonic; the given values are the defaults.
 */
public final class ToolActionFactory {

	/* An action whose label defaults to its key. */
	public static ToolAction create(String command, String key, ToolAction.Listener listener) {
		// The key also serves as the label default, so a missing "<key>.name" setting shows the
		// raw key.
		return create(command, key, key, null, (String)null, listener);
	}

	public static ToolAction create(String command, String key, String label, String toolTip,
		ToolAction.Listener listener) {
		return create(command, key, label, toolTip, (String)null, listener);
	}

	/* An action with the name of a default icon resource. */
	public static ToolAction create(String command, String key, String label, String toolTip, String iconName,
		ToolAction.Listener listener) {
		String name = Settings.getLanguage(key + ".icon", iconName);
		return create(command, key, label, toolTip, (name == null) ? null : loadIcon(name), listener);
	}

	/* An action with a default icon. */
	public static ToolAction create(String command, String key, String label, String toolTip, Icon icon,
		ToolAction.Listener listener) {
		String iconName = Settings.getLanguage(key + ".icon");
		// A "<key>.icon" setting beats the icon passed in; the argument is used only when that
		// setting is absent or its load gives null.
		Icon keyIcon = (iconName == null) ? null : loadIcon(iconName);
		return new ToolAction(command,
			Settings.getLanguage(key + ".name", label),
			Settings.getLanguage(key + ".tooltip", toolTip),
			(keyIcon != null) ? keyIcon : icon,
			Settings.getLanguage(key + ".mnemonic"),
			listener);
	}

	/* Load an icon resource, or null. */
	public static Icon loadIcon(String name) {
		return Resources.getImageIcon(name);
	}

	private ToolActionFactory() {
	}
}
