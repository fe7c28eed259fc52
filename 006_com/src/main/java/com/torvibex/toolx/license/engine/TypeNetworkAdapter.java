/*
 * Implements the offline license type whose local bind identifiers describe this machine's network
 * adapters, one string per adapter. The adapter list is fetched once into a static field shared by
 * every instance and is reused for the rest of the process. The license string is the
 * configuration value, and no failure is reported.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.message.Message;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseType;
import com.torvibex.toolx.netutil.NetworkAdapter;
import com.torvibex.toolx.netutil.NetworkUtilities;

/**
 * License type for the listing of network adapters.
 */
final class TypeNetworkAdapter implements LicenseType {
	/**
	 * List of network adapters at this site, cached during the current session.
	 */
	private static NetworkAdapter[] adapters;

	static {
		TypeNetworkAdapter.adapters = null;
	}

	@Override
	public final boolean isOnline() {
		return (false);
	}

	@Override
	public final String[] getLocalBindIdentifiers() {
		final String[] values;

		// The adapters are listed only when the static field is still null, which happens on the
		// first call in the process.
		if (TypeNetworkAdapter.adapters == null) {
			try {
				TypeNetworkAdapter.adapters = NetworkUtilities.listNetworkAdapters();
			} catch (final Exception exception) {
				Message.printError("TypeNetworkAdapter", exception, "Error while getting network adapters");
			} catch (final UnsatisfiedLinkError error) {
				// A missing native library raises UnsatisfiedLinkError, which is an Error rather
				// than an Exception, so it needs its own catch and is logged the same way.
				Message.printError("TypeNetworkAdapter", error, "Error while getting network adapters");
			}
			if (TypeNetworkAdapter.adapters == null) {
				// An empty array replaces null after a failed lookup, so the lookup is not retried
				// and the result is an empty identifier array.
				TypeNetworkAdapter.adapters = new NetworkAdapter[0];
			}
		}

		values = new String[TypeNetworkAdapter.adapters.length];
		for (int i = 0; i < values.length; i++) {
			// One identifier per adapter, in the order the listing returned them.
			values[i] = TypeNetworkAdapter.adapters[i].getAddressDescription(true);
		}

		return (values);
	}

	@Override
	public final String getName() {
		return ("networkadapter");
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
		return ("[TypeNetworkAdapter]");
	}
}
