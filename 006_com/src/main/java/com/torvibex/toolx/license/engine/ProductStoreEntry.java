/*
 * Holds one installer license found by ProductStore: the property key it was read under, the full
 * configuration text with its type prefix, and the decoded key. Fields are set only in the
 * constructor. The product, module, license ID and version accessors store nothing themselves;
 * they read the key's tags through LicenseTags on every call, so each returns null when its tag is
 * absent.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;

/**
 * This class holds information about a product, read from
 * its installer license. Entries are created by the ProductStore.
 */
public class ProductStoreEntry {

	/**
	 * This is the property name in the source file, not a product ID.
	 */
	private String configurationStoreId;
	/**
	 * The raw value as read from the file, with its type: prefix still attached.
	 */
	private String installerLicenseConfig;
	private LicenseKey installerLicense;

	/**
	 * ProductStore passes only keys that decoded successfully and are tagged as installer
	 * licenses.
	 */
	public ProductStoreEntry( String configurationStoreId , String config , LicenseKey installerLicense ) {
		this.configurationStoreId = configurationStoreId;
		this.installerLicenseConfig = config;
		this.installerLicense = installerLicense;
	}

	/**
	 * Returns the property key under which this license is read from the properties files
	 */
	public String getConfigurationStoreId() {
		return configurationStoreId;
	}

	/**
	 * Returns the product id value. May be null if the installed
	 * installer licence does not contains a product id.
	 *
	 * @return null or a non-null string.
	 */
	public String getProductId() {
		return LicenseTags.getProductId(installerLicense);
	}

	/**
	 * Returns the product name. May be null
	 * if the installed installer licence does not
	 * contains a product name.
	 *
	 * @return null or a non-null string.
	 */
	public String getName() {
		return LicenseTags.getProductName(installerLicense);
	}

	/**
	 * Returns the license ID associated with the installer license.
	 */
	public String getLicenseRequestLicenseId() {
		return LicenseTags.getLicenseId(installerLicense);
	}

	/**
	 * Returns the list of module ids. May be null, if the installed
	 * installer license does not contain a list of modules.
	 *
	 * @return null or a non-null array.
	 */
	public String[] getModuleIdList() {
		return LicenseTags.getModuleIdList(installerLicense);
	}

	/**
	 * Checks if the given non-null array of moduleIDs are included in the list of moduleIDs
	 * of the contained installer license.
	 *
	 * @return false, if either this entry is an invalid installer license or one of the queries IDs
	 * is not included in this installer licenses modules.
	 */
	public boolean hasModuleIdList( String[] moduleIds ) {
		// Uses the same LicenseTags check as ProductStore.findLicenseForModules, so the two always
		// agree on which modules match.
		return LicenseTags.hasModuleIdList(installerLicense,moduleIds);
	}

	/**
	 * Returns the version string. May be null if the installed
	 * installer licence does not contains a product version.
	 *
	 * @return null or a non-null string.
	 */
	public String getReleaseVersion() {
		return LicenseTags.getReleaseVersion(installerLicense);
	}

	/**
	 * Returns the stored key itself rather than a copy.
	 */
	public LicenseKey getInstallerLicense() {
		return installerLicense;
	}

	/**
	 * This is the undecoded text that LicenseTypes.stripType and LicenseDecoder turned into the
	 * key.
	 */
	public String getInstallerLicenseConfig() {
		return installerLicenseConfig;
	}

}
