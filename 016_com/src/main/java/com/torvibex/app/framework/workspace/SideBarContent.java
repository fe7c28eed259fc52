package com.torvibex.app.framework.workspace;

import com.torvibex.tool.setting.Settings;

/**
 * List of the predefined components for the sidebar. These components are used
 * to find where they should be organised in the sidebar.
 * 
 */
public final class SideBarContent {

	/**
	 * Resources of the library component.
	 */
	public static final String LIBRARY_RESOURCES = "LIBRARY_RESOURCES";

	/**
	 * Legends of the library component.
	 */
	public static final String LIBRARY_LEGENDS = "LIBRARY_LEGENDS";

	/**
	 * Media of the library component.
	 */
	public static final String LIBRARY_MEDIA = "LIBRARY_MEDIA";

	/**
	 * Templates of the library component.
	 */
	public static final String LIBRARY_TEMPLATES = "LIBRARY_TEMPLATES";

	// Media panel types
	public static final String MEDIA_TYPE_PHOTOS = Settings.getLanguage("torvibex.library.sidepanel.media.photos", "Photos");
	/**
	 * Like the photos label, these are looked up once when the class loads, falling back to the
	 * English text given. Unlike the LIBRARY_ keys, they are display text.
	 */
	public static final String MEDIA_TYPE_LINKS = Settings.getLanguage("torvibex.library.sidepanel.media.links", "Links");
	public static final String MEDIA_TYPE_DOCUMENTS = Settings.getLanguage("torvibex.library.sidepanel.media.documents", "Documents");
}
