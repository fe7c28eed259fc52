package com.torvibex.app.framework.workspace;

/**
 * Listener for the sidebar area.
 * 
 */
public interface SideBarAreaListener {

	/**
	 * Change the visible panel.
	 * 
	 * @param area
	 * @param pluginPanel
	 * @param open
	 *            Open or close the visible panel.
	 */
	public void changedVisiblePanel(SideBarArea area, PluginPanel pluginPanel, boolean open);
}
