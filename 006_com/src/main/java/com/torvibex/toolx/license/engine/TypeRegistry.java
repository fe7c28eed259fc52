package com.torvibex.toolx.license.engine;

import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.identifier.Identifier;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseType;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * License type for checking the registry.
 */
final class TypeRegistry implements LicenseType {
	/**
	 * Set when the user has been warned about insufficient administrative priviliges, indicating this was done and prevents further warnings.
	 */
	private static boolean administratorWarned;

	static {
		TypeRegistry.administratorWarned = false;
	}

	/**************************************************************************
	 * Method that returns a system identifier present in a special registry node.
	 *
	 * @return The system identifie (a string with some length) if it exists, or <code>null</code> if not.
	 * @throws Exception On any fatal errors that might occur.
	 */
	private static String readSystemIdentifier() throws Exception {
		final Preferences pref;
		final Preferences child;
		String value;

		pref = Preferences.systemRoot();

		// The identifier is null when there is no root, no "talvarix" node, or the node check
		// fails. Other exceptions from reading propagate.
		if (pref == null) {
			return (null);
		}

		try {
			if (pref.nodeExists("talvarix") == false) {
				return (null);
			}
		} catch (final BackingStoreException exception) {
			Message.printError("TypeRegistry", exception, "Error while checking the company node in the system preferences");
			return (null);
		}

		child = pref.node("talvarix");
		value = child.get("systemidentifier", null);
		return (value);
	}

	/**************************************************************************
	 * Method that creates the system identifier. Assumes that administrator is available; <code>checkAdministratorRights()</code> must
	 * therefore have been called prior to this.
	 *
	 * @return The system identifier that was stored internally and returned.
	 */
	private static String createSystemIdentifier() {
		final Preferences pref;
		final Preferences child;
		final String value;

		try {
			pref = Preferences.systemRoot();

			// Now create the key that stores the system identifier.
			child = pref.node("talvarix");
			// The first flush stores the node itself before the value is written. The second flush
			// stores the value.
			child.flush();

			value = Identifier.createIdentifier(10);
			child.put("systemidentifier", value);
			child.flush();

			Message.print("TypeRegistry", "Created the system identifier '" + value + "'");

			return (value);
		} catch (final BackingStoreException exception) {
			Message.printError("TypeRegistry", exception, "Error while creating the system identifier");
			// Only BackingStoreException gives null; any other exception propagates to the caller.
			return (null);
		}
	}

	@Override
	public final boolean isOnline() {
		return (false);
	}

	@Override
	public final String[] getLocalBindIdentifiers() {
		try {
			final String value;
			final String identifier;

			value = TypeRegistry.readSystemIdentifier();
			// A stored identifier is always preferred. A new one is created only when none exists
			// and the rights check passes.
			if (value != null) {
				identifier = value;
			} else if (TypeRegistry.checkAdministratorRights() == false) {
				Message.printError("TypeRegistry", "Cannot create the system identifier, administrative priviliges are needed");
				identifier = null;
			} else {
				identifier = TypeRegistry.createSystemIdentifier();
			}
			if (identifier == null) {
				// At most one identifier is returned, and an empty array when none could be read
				// or created.
				return (new String[0]);
			}
			return (new String[]{identifier});
		} catch (final Exception exception) {
			// Any exception from reading or creating the identifier is rethrown unchecked.
			throw new RuntimeException("Unable to read the system identifier", exception);
		}
	}

	@Override
	public final String getName() {
		return ("registry");
	}

	@Override
	public final long[] getTimerEventTimestamps(final License license) {
		return null;
	}

	@Override
	public final void close(final License license) {
	}

	@Override
	public final String getLicenseString(final License license) {
		return (license.getConfigurationValue());
	}

	@Override
	public final LicenseFailure getLicenseFailure(final License license) {
		return (null);
	}

	@Override
	public final void timerEvent(final License license) {
	}

	@Override
	public final String getProductLatestVersion(final License license) {
		return null;
	}

	@Override
	public final Boolean getProductLatestVersionAccess(final License license) {
		return null;
	}

	@Override
	public final String toString() {
		return ("[TypeRegistry]");
	}

	/**
	 * Method that checks if the current user has administrative priviliges. This is indicated by being able to store values in the
	 * system node of the registry.
	 *
	 * @return <code>true</code> if the current user seems to have administrative priviliges, <code>false</code> if not.
	 */
	static boolean checkAdministratorRights() {
		final Preferences pref;
		final Preferences child;
		final String value;

		try {
			pref = Preferences.systemRoot();

			child = pref.node("talvarix");
			child.flush();

			// Write and remove a temporary key.
			value = Identifier.createIdentifier(20);

			child.put(value, "");
			child.flush();
			child.remove(value);
			child.flush();

			return (true);
		} catch (final Exception exception) {
			Message.printError("TypeRegistry", "Error while accessing the registry, the current user probably has no administrative rights: " + exception.getMessage());
			return (false);
		}
	}

	/**
	 * Shows the warning message for insufficient administrative rights. Does not show the same
	 * message twice, so can be called at any time and as often as needed.
	 */
	static void showAdministratorWarning() {
		final String title;
		final String message;

		Message.printError("TypeRegistry", "Restart the application and use right-click to 'run as administrator' before changing the license");
		// The log line is written on every call, but the dialog only on the first.
		if (TypeRegistry.administratorWarned) {
			return;
		}

		// The flag is set before the dialog is shown, so a dialog that fails is not tried again.
		TypeRegistry.administratorWarned = true;
		title = Settings.getLanguage("license.need.administrator.title");
		message = Settings.getLanguage("license.need.administrator.message");
		MessageDialog.showErrorDialog(LicenseManager.getDesktopContext().getLicenseParentComponent(), message, title);
	}
}
