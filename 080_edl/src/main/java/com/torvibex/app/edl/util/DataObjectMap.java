/*
 * A read-only view over a DataKey tree. String values and nested maps are looked up by child name,
 * and each nested map wraps the child key itself, so every lookup reads the key's current
 * contents.
 */
package com.torvibex.app.edl.util;

import com.torvibex.tool.datakey.DataKey;

/**
 * Named settings of a module, read from its data key: values by name and nested maps.
 */
public class DataObjectMap {

	private final DataKey dataKey;

	public DataObjectMap(DataKey dataKey) {
		this.dataKey = dataKey;
	}

	/**
	 * The value of the named entry, or null.
	 */
	public String getString(String name) {
		return getString(name, null);
	}

	/**
	 * The value of the named entry, or the default when there is none.
	 */
	public String getString(String name, String defaultValue) {
		return dataKey.getChildValue(name, defaultValue);
	}

	/**
	 * The named nested map, or null when there is none.
	 */
	public DataObjectMap getDataObjectMap(String name) {
		DataKey child = dataKey.getChild(name);
		// A missing child gives null, not an empty map; EDLUtils.getDataObjectMaps accepts that
		// null.
		return child == null ? null : new DataObjectMap(child);
	}

	/**
	 * All nested maps with the name, in order.
	 */
	public DataObjectMap[] getDataObjectMaps(String name) {
		DataKey[] children = dataKey.getChildren(name);
		// One map per child key, in the order getChildren returns them; no match gives an empty
		// array.
		DataObjectMap[] maps = new DataObjectMap[children.length];
		for (int i = 0; i < children.length; i++) {
			maps[i] = new DataObjectMap(children[i]);
		}
		return maps;
	}
}
