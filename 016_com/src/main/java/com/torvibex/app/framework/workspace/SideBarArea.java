package com.torvibex.app.framework.workspace;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.tool.action.ToolAction;

/**
 * The SideBarArea is a panel that is used by the application to display
 * different panels and actions in a vertical way.
 * 
 */
public interface SideBarArea {
	/**
	 * Adds a sidebar-listener.
	 * 
	 * @param listener
	 */
	public void addListener(SideBarAreaListener listener);

	/**
	 * Removes a sidebar-listener.
	 * 
	 * @param listener
	 */
	public void removeListener(SideBarAreaListener listener);

	/**
	 * Adds a plugin panel (visual component).
	 * 
	 * @param pluginPanel
	 */
	public void addPanel(PluginPanel pluginPanel);

	/**
	 * Shows the plugin panel corresponding to the action or the panel.
	 * 
	 * @param pluginPanel
	 */
	public void showPanel(PluginPanel pluginPanel);

	/**
	 * Activate the selected panel.
	 * 
	 * @param pluginPanel
	 */
	public void activatedPanel(PluginPanel pluginPanel);

	/**
	 * Deletes a plugin panel (visual component).
	 * 
	 * @param pluginPanel
	 */
	public void removePanel(PluginPanel pluginPanel);

	/**
	 * Adds a plugin action (button).
	 * 
	 * @param action
	 */
	public void addAction(AppExtension extension, ToolAction action);

	/**
	 * Deletes a plugin action (visual component).
	 * 
	 * @param action
	 */
	public void removeAction(ToolAction action);

	/**
	 * Removes all the panels associated to an extension.
	 * 
	 * @param extension
	 */
	public void removeAll(AppExtension extension);

	/**
	 * Returns the PluginPanel that is currently displayed, or null if no
	 * PluginPanel is displayed.
	 * 
	 * @return
	 */
	public PluginPanel getVisiblePanel();

	/**
	 * Finds a displayed PluginPanel with the given intern name.
	 * 
	 * @return
	 */
	public PluginPanel findPluginPanelByInternName(String internName);

}
