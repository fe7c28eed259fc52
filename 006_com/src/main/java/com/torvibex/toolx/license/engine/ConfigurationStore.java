package com.torvibex.toolx.license.engine;

import com.torvibex.tool.Files;
import com.torvibex.tool.Versions;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.LicenseType;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The ConfigurationStore manages license configuration settings.
 */
public final class ConfigurationStore {

	private ConfigurationStore () {
		}

	/**
	 * Determine the file path for configuration data.
	 * @param forceUsingLicenseFile if false then a heuristic is used to return the license configuration file,
	 * but if true then the licensefile setting will be used.
	 */
	private static String resolveFilePath (boolean forceUsingLicenseFile) {
		// Reads use the first file that exists: the system.licensefile setting (default
		// <SYSTEMDATAPATH>/licenses_v<version>.ini), then <LIBPATH>/system, then
		// <SYSTEMPATH>/system, which is returned even when missing. Writes pass true and always
		// use the setting path, so a read can come from a file other than the one written.
		final String version = StandardValidation.stripBuildNumber (Versions.CURRENT_VERSION);
		String licfile = "<SYSTEMDATAPATH>/licenses_v" + version + ".ini";
		String path = Settings.replaceMetaMappings (Settings.get ("system.licensefile", licfile));
		if (forceUsingLicenseFile) {
			return (path);
			}

		File f = new File (path);
		if (f.exists ()) {
			return (path);
			}

		String path2 = "<LIBPATH>/system/licenses_v" + version + ".ini";
		path2 = Settings.replaceMetaMappings (path2);
		f = new File (path2);
		if (f.exists ()) {
			return (path2);
			}

		String path3 = "<SYSTEMPATH>/system/licenses_v" + version + ".ini";
		path3 = Settings.replaceMetaMappings (path3);
		return (path3);
		}

	/**
	 * Write the license configuration file.
	 * @param path the file path to write.
	 * @param a a series of entries to write.
	 * @exception Exception if an error occurs.
	 */
	private static void writeEntries (String path, ConfigurationStoreEntry[] a)
	throws Exception {
		Properties props = new Properties ();
		for (ConfigurationStoreEntry entry : a) {
			// Each value is stored as "type:configuration". Keys are unique in Properties, so when
			// two entries share an id, the later one wins.
			props.setProperty (entry.getConfigurationStoreId (), entry.getType () + ":" + entry.getConfiguration ());
			}
		Resources.setProperties (path, props, "Lumen License Configurations");
		}

	/**
	 * Read the license configuration file.
	 * @return a list of configuration entries read from the file.
	 * @exception Exception if an error occurs.
	 */
	private static ConfigurationStoreEntry[] readEntries ()
	throws Exception {
		String path = ConfigurationStore.resolveFilePath (false);
		Message.print ("ConfigurationStore", "Reading license configuration file '" + path + "'");
		ArrayList<ConfigurationStoreEntry> array = new ArrayList<ConfigurationStoreEntry> ();
		Properties props = Resources.getProperties (path);
		// A null result is treated as an empty file and yields zero entries.
		if (props == null) {
			props = new Properties ();
			}
		for (String key : props.stringPropertyNames ()) {
			String value = props.getProperty (key);
			LicenseType type = LicenseTypes.getType (value);
			String value2 = LicenseTypes.stripType (value);
			// Entries with an unknown type or no configuration are skipped here. Because setEntry
			// and clearEntry rewrite the file from this list, such entries are dropped on their
			// next save.
			if (type == null) {
				Message.print ("ConfigurationStore", "License type is null");
				continue;
				}
			if (value2 == null) {
				Message.print ("ConfigurationStore", "License configuration is null");
				continue;
				}
			ConfigurationStoreEntry entry = new ConfigurationStoreEntry (key, type.getName (), value2);
			array.add (entry);
			}
		ConfigurationStoreEntry[] a = array.toArray (new ConfigurationStoreEntry[0]);
		Message.print ("ConfigurationStore", "Read " + a.length + " entries");
		return (a);
		}

	/**
	 * Save the license configuration file.
	 * @param a a series of entries to write.
	 * @exception Exception if an error occurs.
	 */
	private static void saveEntries (ConfigurationStoreEntry[] a)
	throws Exception {
		// First write the file
		String path = ConfigurationStore.resolveFilePath (true);
		File f = new File (path);
		File f2 = f.getParentFile ();
		// Missing parent directories are created so the first write to a new location can succeed.
		if (!f2.exists ()) {
			f2.mkdirs ();
			}

		Message.print ("ConfigurationStore", "Writing license configuration file '" + path + "'");
		ConfigurationStore.writeEntries (path, a);
		Files.setGlobalWritable (f);
		}

	/**
	 * Return the entries out of the file.
	 * @return entries from the file.
	 * @exception Exception if an error occurs.
	 */
	public static ConfigurationStoreEntry[] getEntries ()
	throws Exception {
		return (ConfigurationStore.readEntries ());
		}

	/**
	 * Return the entry from the file by configuration store id.
	 * @param configurationStoreId the configuration store id for the entry to return.
	 * @return entry from the file, or null if no entry with the given id exists.
	 * @exception Exception if an error occurs.
	 */
	public static ConfigurationStoreEntry getEntry (String configurationStoreId)
	throws Exception {
		ConfigurationStoreEntry[] a = ConfigurationStore.readEntries ();
		for (ConfigurationStoreEntry candidate : a) {
			if (candidate.getConfigurationStoreId ().equals (configurationStoreId)) {
				return (candidate);
				}
			}
		return (null);
		}

	/**
	 * Write out the entries in the specified array.
	 * @param a an array of entries to write.
	 * @exception Exception if an error occurs.
	 */
	public static void setEntries (ConfigurationStoreEntry[] a)
	throws Exception {
		ConfigurationStore.saveEntries (a);
		}

	/**
	 * Set an entry in the file, replacing the existing entry with the same id.
	 * @param e_in entry to write.
	 * @exception Exception if an error occurs.
	 */
	public static void setEntry (ConfigurationStoreEntry e_in)
	throws Exception {
		ArrayList<ConfigurationStoreEntry> array = new ArrayList<ConfigurationStoreEntry> ();
		ConfigurationStoreEntry[] a = ConfigurationStore.readEntries ();
		for (ConfigurationStoreEntry candidate : a) {
			if (!candidate.getConfigurationStoreId ().equals (e_in.getConfigurationStoreId ())) {
				// Save in the output because the configuration store id is not matched here
				array.add (candidate);
				}
			}
		// The replacement is appended after the kept entries. If no entry matched, this adds a new
		// one.
		array.add (e_in);

		// Now write the file
		ConfigurationStoreEntry[] a2 = array.toArray (new ConfigurationStoreEntry[0]);
		ConfigurationStore.saveEntries (a2);
		}

	/**
	 * Clear entry from the configuration file.
	 * @param configurationStoreId the configuration store id for the entry to be removed.
	 * @exception Exception if an error occurs.
	 */
	public static void clearEntry (String configurationStoreId)
	throws Exception {
		ArrayList<ConfigurationStoreEntry> array = new ArrayList<ConfigurationStoreEntry> ();
		ConfigurationStoreEntry[] a = ConfigurationStore.readEntries ();
		for (ConfigurationStoreEntry candidate : a) {
			// The file is rewritten even when no entry matches the id.
			if (!candidate.getConfigurationStoreId ().equals (configurationStoreId)) {
				// Save in the output because the configuration store id is not matched here
				array.add (candidate);
				}
			}

		// Now write the file
		ConfigurationStoreEntry[] a2 = array.toArray (new ConfigurationStoreEntry[0]);
		ConfigurationStore.saveEntries (a2);
		}
	}
