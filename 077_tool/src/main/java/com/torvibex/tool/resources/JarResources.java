/*
 * Holds what was read from one module's runtime files; it is built once and only read afterwards.
 * The fields are final, and the list and Properties objects are kept exactly as passed in. The
 * listed file names are relative to resourcesRoot, and addMatchingFiles joins the two so the
 * results can be opened as resource names.
 */
package com.torvibex.tool.resources;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.resource.ResourceLoader;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The runtime files read from one module: its file list, version, settings, language texts and
 * extension declarations.
 */
final class JarResources {

	private final String name;
	private final ResourceLoader loader;
	/**
	 * Prefix put in front of each listed file to form a full resource name.
	 */
	private final String resourcesRoot;
	/**
	 * File names relative to resourcesRoot.
	 */
	private final ArrayList<String> files;
	private final Properties versionProperties;
	private final Properties settingsProperties;
	private final String language;
	private final Properties languageProperties;
	private final Properties englishProperties;
	private final DataKey[] dataKeys;

	JarResources(String name, ResourceLoader loader, String resourcesRoot, ArrayList<String> files,
		Properties versionProperties, Properties settingsProperties, String language,
		Properties languageProperties, Properties englishProperties, DataKey[] dataKeys) {
		this.name = name;
		this.loader = loader;
		this.resourcesRoot = resourcesRoot;
		this.files = files;
		this.versionProperties = versionProperties;
		this.settingsProperties = settingsProperties;
		this.language = language;
		this.languageProperties = languageProperties;
		this.englishProperties = englishProperties;
		this.dataKeys = dataKeys;
	}

	String getName() {
		return name;
	}

	ResourceLoader getLoader() {
		return loader;
	}

	Properties getVersionProperties() {
		return versionProperties;
	}

	Properties getSettingsProperties() {
		return settingsProperties;
	}

	Properties getLanguageProperties() {
		return languageProperties;
	}

	Properties getEnglishProperties() {
		return englishProperties;
	}

	/* The extension declarations (extensions.ini), or null. */
	DataKey[] getDataKeys() {
		return dataKeys;
	}

	/* Add the resource paths of the listed files that end with the extension. */
	void addMatchingFiles(String extension, ArrayList<String> result) {
		// Matching is a plain suffix test, and results are appended in list order with no
		// duplicate check. For example, root "r/" with file "x.png" and extension ".png" adds
		// "r/x.png".
		for (String file : files) {
			if (file.endsWith(extension)) {
				result.add(resourcesRoot + file);
			}
		}
	}
}
