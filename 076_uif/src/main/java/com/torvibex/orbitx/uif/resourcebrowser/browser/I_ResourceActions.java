/*
 * Declares the tool-bar actions a resource browser offers on the selected resources, plus
 * setComponents to update which are enabled. BrowserSidePanel returns its table tool bar as this.
 */
package com.torvibex.orbitx.uif.resourcebrowser.browser;

import com.torvibex.tool.action.ToolAction;

/**
 * The actions of a resource browser on the selected resources (the table tool bar).
 */
public interface I_ResourceActions {

	public ToolAction getAddToWorkspace();

	public ToolAction getRemoveFromWorkspace();

	public ToolAction getAddToFavorites();

	public ToolAction getRemoveFromFavorites();

	public ToolAction getRemoveFromRecents();

	/** Enables the actions that apply to the current selection */
	public void setComponents();

}
