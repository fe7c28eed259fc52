/*
 * Implements the offline "installer" license type, which adds no checks of its own. It returns the
 * license's configuration value unchanged and reports no failure, no local bind identifiers and no
 * timer timestamps. Its timer and close hooks do nothing.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseType;

/**
 * License type for an installer.
 */
final class TypeInstaller implements LicenseType {
	@Override
	public final boolean isOnline() {
		return (false);
	}

	@Override
	public final String[] getLocalBindIdentifiers() {
		return (new String[0]);
	}

	@Override
	public final String getName() {
		return ("installer");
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
		// The stored configuration is passed through as is, with no decoding here.
		return (license.getConfigurationValue());
	}

	@Override
	public final LicenseFailure getLicenseFailure(final License license) {
		// Returning null always means no failure for this type.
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
		return ("[TypeInstaller]");
	}
}
