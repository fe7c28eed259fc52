package com.torvibex.app.framework.workspace;

import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;

/**
 * Different WorkspaceElements used to put actions in the interface in a location that is defined.
 * 
 */
public class WorkspaceElement extends UIFWorkspaceElement {

	/**
	 * This element corresponds to the entire sidebar (left-hand panel).
	 */
	public static final String SIDEBAR = "torvibex_tool";

	/**
	 * This element corresponds to the library panel in sidebar (left-hand
	 * panel).
	 */
	public static final String SIDEBAR_LIBRARY = "torvibex_library";

	/**
	 * This element corresponds to the extension panel in sidebar (left-hand
	 * panel).
	 */
	public static final String SIDEBAR_EXTENSIONS = "torvibex_extension";

	/**
	 * This element corresponds to the tools in the sidebar (left-hand panel).
	 */
	public static final String SIDEBAR_TOOLS = "torvibex_tools";

	/**
	 * This element corresponds to the measure panel in sidebar (left-hand
	 * panel).
	 */
	public static final String SIDEBAR_MEASURE = "torvibex_measure";

	/**
	 * This element corresponds to the annotation panel in sidebar (left-hand
	 * panel).
	 */
	public static final String SIDEBAR_ANNOTATION = "torvibex_annotation";

	/**
	 * This element corresponds to the preference panel in sidebar (left-hand panel).
	 */
	public static final String PREFERENCES = "torvibex_preferences";
	
	/**
	 * This element lists all the tabs.
	 */
	public static final String TABS = "torvibex_tabs";
	
	/**
	 * Main toolbar of the display layout.
	 */
	public static final String MAIN_TOOLBAR = "torvibex_main_toolbar";
}
