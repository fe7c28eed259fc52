package com.torvibex.app.framework.workspace;

import com.torvibex.app.framework.AppExtension;

import javax.swing.JComponent;

/**
 * GUI for the preference panels of this application.
 * 
 */
public interface PreferencePanel {

	/**
	 * Add a preference panel for an extension.
	 * 
	 * @param pluginPanel
	 */
	public void addPanel(PluginPanel pluginPanel);

	/**
	 * Add a system preference panel.
	 * 
	 * @param pluginPanel
	 */
	public void addSystemPanel(PluginPanel pluginPanel);

	/**
	 * Remove a preference panel.
	 * 
	 * @param pluginPanel
	 */
	public void removePanel(PluginPanel pluginPanel);

	/**
	 * Remove all panels associated to an extension.
	 * 
	 * @param extension
	 */
	public void removeAll(AppExtension extension);

	/**
	 * Activate a preference panel.
	 * 
	 * @param pluginPanel
	 */
	public void showPanel(PluginPanel pluginPanel);

	/**
	 * Returns the plugin panel that contains the given JComponent.
	 * 
	 * @param component
	 * @return
	 */
	public PluginPanel findPanelByComponent(JComponent component);

}
