/*
 * Names the settings files and builds their full paths. Most getters join the USERDATAPATH token,
 * a "settings" folder and a file name, then pass the result to Settings.replaceMetaMappings, so
 * the real folder depends on the meta mapping set for that token before the call. The one
 * exception takes a root folder from the caller and returns the joined path as it stands, with no
 * token expansion. Each getter builds a fresh string, and none of them checks whether the file
 * exists.
 */
package com.torvibex.tool.setting;

public final class SettingsUtil {
	/**
	 * File names only, without folders; the getters below add the folder part.
	 */
	public static final String CONFIG_PREFERENCES = "preferences.ini";
	public static final String CONFIG_CRS = "crs.ini";
	public static final String CONFIG_EOS = "eos.ini";
	public static final String CONFIG_WMS = "wms.ini";
	public static final String CONFIG_OGC = "ogc.ini";
	public static final String CONFIG_RECENT = "recent.ini";
	public static final String CONFIG_FAVORITES = "favorites.ini";
	public static final String CONFIG_WINDOW = "window.ini";
	public static final String CONFIG_TAGS_SYSTEM = "tags.ini";
	public static final String CONFIG_TAGS_RESOURCE = "tags_resource.ini";
	public static final String CONFIG_TAGS_OBJECT = "tags_object.ini";
	public static final String CONFIG_STARTUP = "startup.ini";
	public static final String CONFIG_METADATA = "metadata.ini";
	public static final String CONFIG_IMAGE_ANNOTATIONS = "image_annotations.ini";

	/**
	 * Fixed comment texts that sit beside the config file names; this class does not use them
	 * itself.
	 */
	public static final String COMMENT_TAGS = "Orbit Tags";
	public static final String COMMENT_STARTUP = "Orbit Startup";
	public static final String COMMENT_METADATA = "Orbit Metadata";
	public static final String COMMENT_IMAGE_ANNOTATIONS = "Orbit Image Annotations";

	/**
	 * For example, if USERDATAPATH maps to /home/u/app, this returns
	 * /home/u/app/settings/preferences.ini. If no mapping is set, the result depends on what
	 * MetaMappings.process does with an unknown token.
	 */
	public static String getPreferencesLocation() {
		String filename = CONFIG_PREFERENCES;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getCRSLocation() {
		String filename = CONFIG_CRS;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getEOSLocation() {
		String filename = CONFIG_EOS;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getWMSLocation() {
		String filename = CONFIG_WMS;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getOGCLocation() {
		String filename = CONFIG_OGC;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getRecentLocation() {
		String filename = CONFIG_RECENT;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getFavoritesLocation() {
		String filename = CONFIG_FAVORITES;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getWindowLocation() {
		String filename = CONFIG_WINDOW;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	/**
	 * Uses the "tags.ini" file, which is kept apart from the resource and object tag files below.
	 */
	public static String getSystemTagsLocation() {
		String filename = CONFIG_TAGS_SYSTEM;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getResourceTagsLocation() {
		String filename = CONFIG_TAGS_RESOURCE;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getObjectTagsLocation() {
		String filename = CONFIG_TAGS_OBJECT; 
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	/**
	 * Builds the same kind of path as the other getters; compare the overload below, which skips
	 * token expansion.
	 */
	public static String getStartupLocation() {
		String filename = CONFIG_STARTUP;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	/**
	 * Joins rootFolder directly and skips replaceMetaMappings, so any token inside rootFolder
	 * stays unexpanded. A null rootFolder gives the text "null/settings/startup.ini".
	 */
	public static String getStartupLocation(String rootFolder) {
		String filename = CONFIG_STARTUP;
		String config = rootFolder + "/settings/" + filename;
		return config;
	}

	public static String getMetadataLocation() {
		String filename = CONFIG_METADATA;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}

	public static String getImageAnnotationsLocation() {
		String filename = CONFIG_IMAGE_ANNOTATIONS;
		final String USERDATAPATH = "<USERDATAPATH>";
		String config = USERDATAPATH + "/settings/" + filename;
		return Settings.replaceMetaMappings(config);
	}
	
}
