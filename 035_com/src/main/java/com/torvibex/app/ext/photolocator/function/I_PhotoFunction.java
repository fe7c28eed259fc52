/*
 * Contract for photo functions: refresh the enabled state, add controls to a popup or toolbar, and
 * report a name.
 */
package com.torvibex.app.ext.photolocator.function;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public interface I_PhotoFunction {
	public  void updateEnabled();
	public void addToPopup( JPopupMenu popup);
	public void addToToolbar( JToolBar toolbar, boolean large);
	
	/** Name of this function. */
	public String getName();
}
