package com.torvibex.app.ext.orbit.publics;

import com.torvibex.orbitx.uif.selection.ObjectList;

import javax.swing.JPopupMenu;

/**
 * A module that adds its items to the popup menu of the selected objects of the map client.
 */
public interface SelectionModule {

	/**
	 * Add the items that apply to the objects of the list to the menu.
	 */
	public void addToPopup(JPopupMenu menu, ObjectList list);

}
