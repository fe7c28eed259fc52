/*
 * Contract for one photo function: it places its actions in the photo list's popup menu and in a
 * tool bar, and updateEnabled re-evaluates them for the selected photo.
 */
package com.torvibex.app.gps_photography.function;

import com.torvibex.tool.ui.component.OToolBar;

import javax.swing.JPopupMenu;

/**
 * A function on the photos of a photo browser: its actions in the popup menu of the photo list
 * and in a tool bar, enabled for the current selection.
 */
public interface I_PhotoFunction {

	/**
	 * Recomputes whether the actions can run for the selected photo.
	 */
	public void updateEnabled();

	public void addToPopup(JPopupMenu popup);

	public void addToToolbar(OToolBar toolbar, boolean large);

	/** Name of this function. */
	public String getName();
}
