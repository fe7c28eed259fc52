/*
 * Immutable holder of the program-wide properties, language, language texts and image path; it is
 * filled once by its creator and then passed around whole, with the array and properties stored as
 * given.
 */
package com.torvibex.tool.resources;

import java.util.Properties;

/**
 * The runtime settings of the program: the properties of the configuration file and the command
 * line, the language and its texts, and the image path.
 */
final class RuntimeResources {

	private final Properties properties;
	private final String language;
	private final Properties languageProperties;
	private final String[] imagePath;

	RuntimeResources(Properties properties, String language, Properties languageProperties, String[] imagePath) {
		this.properties = properties;
		this.language = language;
		this.languageProperties = languageProperties;
		this.imagePath = imagePath;
	}

	Properties getProperties() {
		return properties;
	}

	String getLanguage() {
		return language;
	}

	Properties getLanguageProperties() {
		return languageProperties;
	}
}
