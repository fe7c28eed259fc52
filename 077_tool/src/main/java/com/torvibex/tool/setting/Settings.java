/*
 * Gives static access to application settings and translated language texts, which are stored in
 * the runtime property sets of ResourceManager and read through its global lookups. It also holds
 * one shared MetaMappings instance that expands placeholder tokens in paths. A debug flag changes
 * what language lookups return. getLanguage can also append each requested key to a dump file when
 * the matching setting is switched on.
 */
package com.torvibex.tool.setting;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.TrackedFileOutputStream;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resources.ResourceManager;

import java.io.DataOutputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 *
 * Settings is a utility class for application settings, backed by the
 * runtime properties of the resource manager.
 *
 */
public final class Settings {
	/**
	 * Shared by every caller in the process, so a mapping set anywhere affects all later calls to
	 * replaceMetaMappings.
	 */
	private static MetaMappings metaMappings = new MetaMappings(null);
	/**
	 * When true, getLanguage wraps non-resource texts in braces so untranslated or missing keys
	 * stand out.
	 */
	private static boolean debugLanguageSettings = false;
	
	/**
	 * Property keys for debug switches; they are public and not final, so callers can reassign
	 * them.
	 */
	public static String DEBUG_MAARTEN = "system.debug.xyz";
	public static String DEBUG_MAARTEN2 = "system.debug.xyz2";
	public static String DEBUG_KAREN = "system.debug.qrs";
	
	/**
	 * Writes into the runtime property set, so the value is seen by later get calls that read
	 * through ResourceManager's global lookup.
	 */
	public static void add(String key, String val) {
		ResourceManager.getRuntimeProperties().setProperty(key, val);
	}
	
	/**
	 * Copies each entry, including defaults reachable through propertyNames, by way of the
	 * single-key add.
	 */
	public static void add(Properties newValues) {
		for (Enumeration keys=newValues.propertyNames(); keys.hasMoreElements();) {
			String key = (String)keys.nextElement();
			Settings.add(key, newValues.getProperty(key));
		}
	}
	
	public static void addLanguage(String key, String val) {
		ResourceManager.getRuntimeLanguageProperties().setProperty(key, val);
	}
	
	public static void addLanguage(Properties newValues) {
		for (Enumeration keys=newValues.propertyNames(); keys.hasMoreElements();) {
			String key = (String)keys.nextElement();
			Settings.addLanguage(key, newValues.getProperty(key));
		}
	}
	
	public static String get(String key, String defaultValue) {
		return ResourceManager.getGlobalProperty(key, defaultValue);
	}

	public static String get(String key) {
		return get(key, null);
	}
	
	/**
	 * Looks up a language text and replaces each numbered placeholder {i} with values[i]. For
	 * example, "Open {0}" with values {"a.txt"} gives "Open a.txt". A null entry in values leaves
	 * its placeholder in place.
	 */
	public static String getLanguage(String key, String defaultValue, String[] values) {
	
		//language-dump
		boolean ldump = Numbers.getBoolean(Settings.get("system.languagedump"), false);
		// With the default empty prefix, every key matches startsWith, so every requested key is
		// dumped.
		String ldumpP = Settings.get("system.languagedump.prefix", "");
		
		//we append all requested language items to a file
		if (ldump) {
			if (key.startsWith(ldumpP)) {
				try {
					// Derives the dump file name from the prefix, so each prefix gets its own
					// file.
					String filename = Settings.replaceMetaMappings("<SYSTEMPATH>/languagedump_" + ldumpP + ".txt");
					if (!(new File(filename)).exists()) {
						Message.printDebug("Settings", "Created languagedump file : '" + filename + "'");
						(new File(filename)).createNewFile();
					}
					// Opens the stream in append mode, so every lookup adds one tab-separated key
					// and default line. Any exception while writing is caught and the lookup
					// carries on.
					TrackedFileOutputStream fos = new TrackedFileOutputStream(filename, true);
					DataOutputStream dos = new DataOutputStream(fos);
					dos.writeBytes(key + "\t" + defaultValue + "\n");
					dos.flush();
					dos.close();
				} catch (Exception ex) {
				}
			}
		}
		
		// Keys for icons, images, coordinates and cursors are resource values, so they must not be
		// wrapped in braces in debug mode.
		boolean resource = (key.endsWith(".icon") || key.endsWith(".image") || key.endsWith(".x") || key.endsWith(".y") || key.endsWith(".cursor")) ? true : false;
		if (debugLanguageSettings && !resource)
			return "{" + ResourceManager.getGlobalLProperty(key, "?" + key + "?") + "}";
		
		//process parameters
		String res = ResourceManager.getGlobalLProperty(key, defaultValue);
		// Placeholders are replaced only when a text was found (or a default was given) and values
		// were passed.
		if (res != null && values != null)
			for (int i=0; i<values.length; i++)
				if (values[i] != null)
					res = res.replace("{" + i + "}", values[i]);
		
		return res;
	}

	public static String getLanguage(String key, String defaultValue) {
		return getLanguage(key, defaultValue, null);
	}

	public static String getLanguage(String key) {
		return getLanguage(key, null);
	}
	
	public static MetaMappings getMetaMappings() {
		return metaMappings;
	}

	public static void setMetaMapping(String key, String value) {
		metaMappings.set(key, value);
	}

	public static void clearMetaMapping(String key) {
		metaMappings.clear(key);
	}

	public static String getMetaMapping(String key, String defaultValue) {
		return metaMappings.get(key, defaultValue);
	}

	public static String getMetaMapping(String key) {
		return metaMappings.get(key, null);
	}

	public static String replaceMetaMapping(String target, String src, String replacement) {
		return MetaMappings.replace(target, src, replacement);
	}

	/**
	 * A null target returns null at once instead of being passed to the shared mappings.
	 */
	public static String replaceMetaMappings(String target) {
		if (target == null) {
			return null;
		}
		return metaMappings.process(target);
	}
	
	public static boolean getDebugLanguageSettings () {
		return debugLanguageSettings;
	}

	public static void setDebugLanguageSettings(boolean debugLanguageSettings) {
		Settings.debugLanguageSettings = debugLanguageSettings;
	}
	
	public static boolean isDebug() {
		// Compares case-insensitively, so "TRUE" and "True" also turn debug on. Any other value
		// counts as off.
		return Settings.get("system.debug", "false").equalsIgnoreCase("true");
	}	

	public static void setDebug(boolean value) {
		// Stores the boolean as the text "true" or "false", which is the form isDebug reads back.
		Settings.add("system.debug", value + "");
	}

	private Settings() {		
	}
	
}
