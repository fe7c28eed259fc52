/*
 * Declares the favorites actions on the selected location; BrowserSidePanel returns its tree tool
 * bar as this.
 */
package com.torvibex.orbitx.uif.resourcebrowser.browser;

import com.torvibex.tool.action.ToolAction;

/**
 * The actions of a resource browser on the selected location (the tree tool bar).
 */
public interface I_ResourceLocationActions {

	public ToolAction getAddToFavorites();

	public ToolAction getRemoveFromFavorites();

}
