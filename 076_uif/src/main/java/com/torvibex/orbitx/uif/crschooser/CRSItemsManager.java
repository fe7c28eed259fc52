package com.torvibex.orbitx.uif.crschooser;

import java.util.ArrayList;

/**
 * Holds a list of CRS IDs.
 */
public final class CRSItemsManager {

	private ArrayList<String> items;

	/**
	 * Builds a new CRSItemsManager
	 */
	public CRSItemsManager() {
		items = new ArrayList<String>();
	}

	/**
	 * Add an ID to the list.
	 * 
	 * @param id
	 *            ID to be added
	 */
	public final void add(String id) {
		// No null or duplicate check is done.
		items.add(id);
	}

	/**
	 * Get all available CRS.
	 * 
	 * @return List of IDs
	 */
	public final ArrayList<String> getAll() {
		// Returns the live list, so changes made by callers alter this manager's contents.
		return items;
	}

	/**
	 * Clears the list.
	 */
	public final void clear() {
		items.clear();
	}

}
