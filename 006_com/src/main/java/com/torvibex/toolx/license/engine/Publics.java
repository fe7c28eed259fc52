/*
 * Public entry points that forward to package-level classes. License creation and key encoding go
 * to InternalLicense, and the administrator check and warning go to TypeRegistry. Each method is a
 * single delegation and holds no state of its own.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.license.LicenseKey;
import com.torvibex.toolx.license.License;

/**
 * Central place where we can get at internal
 * classes from other parts of the library.
 *
 */
public final class Publics {

	private Publics() {}

	/**
	 * Creates a new license object based on a product manager
	 * entry, or dummy instance.
	 *
	 * @param initiator Non-null name of the application/tool that
	 * initiates this license object, e.g. "AMW"
	 * @param entry Product store entry
	 * @param typeConfig Type configuration
	 * @param dummy if TRUE will force the creation of a dummy license
	 */
	public static License createLicense( String initiator, ProductStoreEntry entry, String typeConfig, boolean dummy ) {
		// Built from an installed product entry; the overload below takes the license text
		// instead.
		return new InternalLicense(initiator,entry,typeConfig,dummy);
	}

	/**
	 * Creates a new license object based on a license string config.
	 */
	public static License createLicense( String initiator, String licenseString, String typeConfig, boolean dummy ) {
		return new InternalLicense(initiator,licenseString,typeConfig,dummy);
	}

	/**
	 * Encodes the given key into a string and prepends the given type
	 * name.
	 *
	 * @param key Non-null and non-dummy key being encoded
	 * @param typeName Type name to prepend
	 * @param secretKey The secret key
	 */
	public static String encodeLicense( LicenseKey key, String typeName, String secretKey ) {
		// The arguments reach InternalLicense.keyToString unchanged, and that method produces the
		// type-prefixed string.
		return InternalLicense.keyToString(key,typeName,secretKey);
	}

	/**
	 * Checks if the current environment offers
	 * the mean to install a MSI file currently.
	 */
	public static boolean isAdministrator() {
		// The result comes entirely from TypeRegistry.checkAdministratorRights.
		return TypeRegistry.checkAdministratorRights();
	}

	/**
	 * Shows an error message that the current environment does not
	 * offer the means to install MSI files.
	 */
	public static void showNeedAdministratorError() {
		TypeRegistry.showAdministratorWarning();
	}

}
