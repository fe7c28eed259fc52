/*
 * Implements the "connect" online license type, which hands the entitlement decision to a
 * BeLicUsage created on demand. The first getLicenseString call checks the installer
 * configuration. It then creates the usage, stores it in the license's type properties under
 * "BE_USAGE", and returns the re-encoded configuration cached in the usage's lastMessage.
 * getLicenseFailure and timerEvent only read that stored usage, so before it exists they report
 * failure 118 or do nothing. close stops the usage and clears the map, so the next
 * getLicenseString validates again.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.Versions;
import com.torvibex.tool.license.LicenseDecoder;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTag;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseType;

import java.util.HashMap;

/**
 * License type for connect.
 */
final class TypeConnect implements LicenseType {
	@Override
	public final boolean isOnline() {
		return true;
	}

	@Override
	public final String[] getLocalBindIdentifiers() {
		return new String[0];
	}

	@Override
	public final String getName() {
		return "connect";
	}

	@Override
	public final long[] getTimerEventTimestamps(final License license) {
		return null;
	}

	@Override
	public final String getLicenseString(final License license) {
		BeLicManager manager;

		manager = BeLicManager.getInstance();
		// On a requested shutdown nothing is validated or created and the caller gets no license
		// string.
		if (manager.isShutdownRequested()) {
			return null;
		}

		final HashMap map = license.getTypeProperties();
		BeLicUsage usage;

		// A usage stored by an earlier call skips validation, so only the first call after
		// creation or after close runs validateLicense.
		usage = (BeLicUsage) map.get("BE_USAGE");
		if (usage == null) {
			final LicenseFailure failure;

			// validateLicense stores the usage before testing isUsable, so an unentitled usage
			// also stays in the map and later calls return its lastMessage without validating
			// again.
			failure = validateLicense(license, map);
			if (failure != null) {
				Message.print("TypeConnect", "Failure when requesting license string: " + failure);
				return null;
			}

			// Check.
			usage = (BeLicUsage) map.get("BE_USAGE");
		}

		if (usage != null) {
			// The refresh runs on every call that finds a usage, as in timerEvent, before the
			// cached string is returned.
			usage.refreshWindowHandle();
		}

		if (usage != null) {
			return usage.lastMessage;
		}

		return null;
	}

	@Override
	public final LicenseFailure getLicenseFailure(final License license) {
		BeLicManager manager;

		manager = BeLicManager.getInstance();
		if (manager.isShutdownRequested()) {
			// Shutdown reports code 118, the same code returned when no usage has been created
			// yet.
			return new LicenseFailure(118, "Got shutdown event");
		}

		final HashMap map = license.getTypeProperties();
		final BeLicUsage usage = (BeLicUsage) map.get("BE_USAGE");
		if (usage == null) {
			// No usage means getLicenseString has not created one yet, or close has cleared it.
			return new LicenseFailure(118, null);
		}
		if (usage.isUsable()) {
			return null;
		}
		return new LicenseFailure(117, "The user is not entitled to run this product");
	}

	@Override
	public final void timerEvent(final License license) {
		final HashMap map = license.getTypeProperties();
		final BeLicUsage usage;

		usage = (BeLicUsage) map.get("BE_USAGE");
		if (usage != null) {
			usage.refreshWindowHandle();
		}
	}

	/**
	 * Stops the license usage and clears the type properties.
	 *
	 * @param license The license for this type.
	 */
	@Override
	public final void close(final License license) {
		final HashMap map = license.getTypeProperties();
		final BeLicUsage usage;

		usage = (BeLicUsage) map.get("BE_USAGE");
		if (usage != null) {
			try {
				// A failure in stop is only logged, so map.clear below still runs.
				usage.stop();
			} catch (final Exception exception) {
				Message.printError("TypeConnect", exception, "Error while stopping license usage");
			}
		}

		// Dropping the usage makes the next getLicenseString validate and create a new one.
		map.clear();
	}

	/**
	 * Validates the installer configuration and creates the license usage, which is stored in the type properties.
	 *
	 * @param license   The license for this type.
	 * @param typeProps Properties of the type.
	 * @return The failure, or <code>null</code> if the license usage was created and is usable.
	 */
	private static LicenseFailure validateLicense(final License license, final HashMap typeProps) {
		final BeLicUsage usage;
		final String productId;
		final int productNumber;
		boolean checkAccess;
		LicenseFailure failure;

		failure = null;
		checkAccess = false;
		productId = license.getProductId();
		// A product id that is not a plain integer makes parseInt throw NumberFormatException,
		// which propagates out of getLicenseString.
		productNumber = Integer.parseInt(productId);
		// Only these product numbers set checkAccess, which is passed to BeLicUsage and turns a
		// missing entitlement into a process exit; for example "3114" gives true and "3113" gives
		// false.
		if ((productNumber == 3112) || (productNumber == 3114) || (productNumber == 3116) || (productNumber == 3117) || (productNumber == 3118) || (productNumber == 3119) || (productNumber == 3120) || (productNumber == 3121)) {
			checkAccess = true;
		}

		Message.print("TypeConnect", "Validating connect license for product '" + productId + "' (server product? " + checkAccess + ") version '" + Versions.BENTLEY_VERSION + "'");

		license.getTypeName();

		// Check the installer configuration.
		final String configuration;

		// The checks run in order and the first failing one sets the result: empty configuration,
		// undecodable key, missing product tag, product mismatch, missing type tag, shutdown.
		configuration = LicenseTypes.stripType(license.getInstallerConfiguration());
		if (configuration.length() == 0) {
			failure = new LicenseFailure(102, "no installer configuration");
		} else {
			final LicenseKey key;
			final LicenseTag tag1, tag2;

			key = LicenseDecoder.decode(configuration);
			if (key == null) {
				failure = new LicenseFailure(102, "invalid installer configuration");
			} else {
				tag1 = key.findTag(LicenseTags.V2_PRODUCT_ID);
				if (tag1 == null) {
					failure = new LicenseFailure(102, "no product in configuration");
				} else if (tag1.getValue().equals(productId) == false) {
					failure = new LicenseFailure(106, "product mismatch");
				} else {
					tag2 = key.findTag(LicenseTags.V2_TYPE);
					if (tag2 == null) {
						failure = new LicenseFailure(102, "no type in configuration");
					} else {
						final BeLicManager manager2;

						manager2 = BeLicManager.getInstance();
						if (manager2.isShutdownRequested()) {
							failure = new LicenseFailure(118, "Got shutdown event");
						} else {
							// The usage is created only after every configuration check has
							// passed, and it is stored before its usability is tested.
							usage = new BeLicUsage(manager2, productNumber, Versions.BENTLEY_VERSION, null, null, checkAccess);
							typeProps.put("BE_USAGE", usage);

							if (usage.isUsable() == false) {
								// A server product without a license stops the application.
								if (checkAccess == true) {
									Message.print("TypeConnect", "No valid license found, shutting down the server");
									Start.exit(1);
								}

								failure = new LicenseFailure(117, "no entitlement");
							} else {
								String value;

								// The type tag becomes "f" when the usage is usable and granted,
								// and "t" when it is usable but not granted.
								value = "f";
								if (usage.isGranted() == false) {
									value = "t";
								}

								// Update the license configuration with the entitlement and the release version.
								tag2.setValue(value);
								key.addTag(new LicenseTag(LicenseTags.V2_RELEASE_VERSION.getName(), Versions.CURRENT_VERSION));

								// The encoded key is cached on the usage, so getLicenseString
								// returns it on this call and on every later call until close.
								usage.lastMessage = LicenseEncoder.encodeKey(key);
								failure = null;
							}
						}
					}
				}
			}
		}

		return failure;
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
		return ("[TypeConnect]");
	}
}
