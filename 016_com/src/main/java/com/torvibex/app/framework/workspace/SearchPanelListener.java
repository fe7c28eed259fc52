package com.torvibex.app.framework.workspace;

import javax.swing.JComponent;

/**
 * Listener for the panel that contains the search component.
 * 
 */
public interface SearchPanelListener {

	/**
	 * Change the current panel.
	 * 
	 * @param oldComponent
	 * @param newComponent
	 */
	public void changedSearchPanel(JComponent oldComponent, JComponent newComponent);
}
