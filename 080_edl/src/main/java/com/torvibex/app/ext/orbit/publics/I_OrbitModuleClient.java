/*
 * Lets modules reach the map client, add panels beside the map and add queries; a panel's title
 * becomes its tab label in the workspace.
 */
package com.torvibex.app.ext.orbit.publics;

import com.torvibex.app.edl.util.DataObjectMap;

import javax.swing.JComponent;

/**
 * The orbit module (the extension named "orbit") as the other modules use it.
 */
public interface I_OrbitModuleClient {

	public I_ClientManager getClientManager();

	/**
	 * Add a panel beside the map.
	 */
	public void addMapPanel(String title, JComponent component);

	/**
	 * Add queries (maps of settings) to the query list of the map.
	 */
	public void addToQueryList(DataObjectMap[] queries);

}
