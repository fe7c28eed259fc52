package com.torvibex.app.framework.workspace;

import com.torvibex.app.framework.AppExtension;

import javax.swing.JComponent;

/**
 * The tab area is a JTabbedPanel that contains the plug-ins.
 * 
 */
public interface TabArea {
	/**
	 * Intern tab to differentiate it from the other tabs. This corresponds to
	 * the name of the plugin extension.
	 */
	public static final String INTERN_OBJECT_INSPECTOR = "object_inspector";

	/**
	 * Like INTERN_OBJECT_INSPECTOR, these are set as a panel's intern name. DefaultTabArea
	 * compares them case-sensitively with the comma-separated entries of client.display_order.tabs
	 * to order the tabs.
	 */
	public static final String INTERN_TASK_MANAGER = "task_manager";
	public static final String INTERN_SLICE_VIEW = "slice_view";
	public static final String INTERN_QUERY_SEARCH = "query_search";
	public static final String INTERN_CLOUD3DM_UPLOAD = "cloud3dm_upload";
	/**
	 * This concerns intern names only; a panel label of "ContextShare" in any case is the one
	 * title DefaultTabArea leaves as given.
	 */
	public static final String INTERN_CONTEXTSHARE_UPLOAD = "contextshare_upload";
	public static final String INTERN_ORBIT_MAP = "orbit_map";

	/**
	 * Add a tab to the tab area panel.
	 * 
	 * @param tab
	 */
	public void addPanel(final PluginPanel tab);

	/**
	 * Remove a tab from the tab area panel.
	 * 
	 * @param tab
	 */
	public void removePanel(final PluginPanel tab);

	/**
	 * Remove panels (tabs) belonging to an extension.
	 * 
	 * @param extension
	 */
	public void removeAll(AppExtension extension);

	/**
	 * Set the active panel.
	 * 
	 * @param panel
	 */
	public void showPanel(PluginPanel panel);

	/**
	 * True if the panel is active.
	 * 
	 * @param panel
	 * @return
	 */
	public boolean isShowingPanel(PluginPanel panel);

	/**
	 * Returns the tab that holds the given component.
	 * 
	 * @param component
	 * @return
	 */
	public PluginPanel findPanelByComponent(JComponent component);

	/**
	 * Add a tab area listener.
	 * 
	 * @param listener
	 */
	public void addListener(DefaultTabArea.ITabAreaListener listener);

	/**
	 * Enable or disable the tabs.
	 * 
	 * @param enabled
	 */
	public void setEnabledTabs(boolean enabled);

	/**
	 * Reattach the detached tabs.
	 */
	public void reattachAllTabs();
}
