/*
 * Collects installer licenses from properties files in the system folders and answers lookups on
 * them. loadEntries runs once. It scans the system-path folder and then the library-path folder,
 * skipping the second when both resolve to the same path. It reads every file whose name starts
 * with licenses_p or product_, strips the type prefix from each property value, decodes it, and
 * keeps only keys tagged as installer licenses. The resulting list is held in a static field and
 * shared by all the finders, each of which returns the first matching entry in scan order.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.license.LicenseDecoder;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class lists products that are installed based upon the
 * installer licenses in the "licenses_p*" and "product_*" properties
 * files of the system folders. The ProductStoreEntry holds information
 * about the product.
 * The entries are loaded once and kept in a static list.
 */
public class ProductStore {

	/**
	 * This is null until the first load. After that, the same list is returned, so files added
	 * later are never seen.
	 */
	private static List<ProductStoreEntry> entries = null;

	private ProductStore() {}

	/**
	 * Returns all found installer license entries. In case no entries were found, an array with length zero
	 * is returned.
	 *
	 * @return Array of installer license entries. May be of length zero.
	 */
	public static ProductStoreEntry[] getEntries() {
		List<ProductStoreEntry> found = loadEntries();
		// Callers get a new array, so changing it does not alter the cached list.
		return found.toArray(new ProductStoreEntry[0]);
	}

	/**
	 * Returns the first installer license key entry, that contains all the queried modules.
	 *
	 * @param moduleIds Non-null array of all required module IDs.
	 * @return null if the installer license containing this module is not installed, otherwise
	 * an installer license product store entry.
	 */
	public static ProductStoreEntry findLicenseForModules( String[] moduleIds ) {
		List<ProductStoreEntry> found = loadEntries();
		for( ProductStoreEntry entry : found ) {
			// All requested IDs must be present in a single license, and the first such entry in
			// load order is returned.
			if (LicenseTags.hasModuleIdList( entry.getInstallerLicense(), moduleIds )) return entry;
		}
		return null;
	}

	/**
	 * Returns the license key entry matching the given product ID.
	 *
	 * @param productId The product ID
	 * @return null if no license with this product id is installed, otherwise returns the matching
	 * entry
	 */
	public static ProductStoreEntry findLicenseForProduct( String productId ) {
		List<ProductStoreEntry> found = loadEntries();
		for( ProductStoreEntry entry : found ) {
			String tag = LicenseTags.getProductId(entry.getInstallerLicense());
			// Entries without a product ID tag are skipped rather than compared.
			if (tag==null) continue;
			if (tag.equals(productId)) return entry;
		}
		return null;
	}

	/**
	 * Returns the license key entry matching the given module ID.
	 *
	 * @param moduleId The module ID
	 * @return null if no installer license with this module id is installed, otherwise returns the matching
	 * entry
	 */
	public static ProductStoreEntry findLicenseForModule( String moduleId ) {
		List<ProductStoreEntry> found = loadEntries();
		for( ProductStoreEntry entry : found ) {
			if (LicenseTags.hasModuleId(entry.getInstallerLicense(),moduleId)) return entry;
		}
		return null;
	}

	private static List<ProductStoreEntry> loadEntries() {
		if (entries!=null) return entries;
		entries = new ArrayList<ProductStoreEntry>();
		List<String> paths = new ArrayList<String>();
		paths.add(Settings.replaceMetaMappings("<SYSTEMPATH>/system"));
		String last = Settings.replaceMetaMappings("<LIBPATH>/system");
		// Avoids scanning one folder twice when both mappings resolve to the same path.
		if (!paths.contains(last)) paths.add(last);
		for( String folder : paths.toArray(new String[0]) ) {
			String folder2 = Settings.replaceMetaMappings(folder);
			File folder3 = new File(folder2);
			if (folder3.isDirectory()==false) {
				Message.printWarning("ProductStore","Cannot read from '"+folder2+"'");
				continue;
			}
			String[] files = folder3.list();
			for( String file : files ) {
				boolean useIt = file.startsWith("licenses_p") || file.startsWith("product_");
				if (useIt==false) continue;
				// Loading the properties file and looking for each item
				try {
					Properties props = Resources.getProperties( new File(folder3,file).getPath() );
					// A null result is treated as an empty file, so that file contributes no
					// entries.
					if (props==null) {
                        props = new Properties();
                    }
					for( String storeName : props.stringPropertyNames() ) {
						String config = props.getProperty(storeName);
						// Values whose prefix matches no enabled type give null here.
						String rawLicense = LicenseTypes.stripType(config);
						LicenseKey licenseKey = null;
						try {
							licenseKey = LicenseDecoder.decode(rawLicense);
						} catch (IllegalArgumentException e) {
							licenseKey = null;
						}
						if (licenseKey!=null && LicenseTags.isTypeInstaller(licenseKey)) {
							entries.add( new ProductStoreEntry(storeName,config,licenseKey) );
						}
						// Else, this is not an installer license, we ignore it!
					}
				} catch (Exception e) {
					// A failing file is reported, and the scan continues with the next file.
					Message.printError("ProductStore",e,"Error loading properties file. ");
				}
			}
		}
		Message.print("ProductStore","Found "+entries.size()+" products.");
		return entries;
	}

}
