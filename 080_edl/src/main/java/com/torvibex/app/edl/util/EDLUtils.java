package com.torvibex.app.edl.util;

/**
 * Helpers on module settings.
 */
public final class EDLUtils {

	private EDLUtils() {
	}

	/**
	 * The nested maps with the name in a map; none when the map is null.
	 */
	public static DataObjectMap[] getDataObjectMaps(DataObjectMap map, String name) {
		return map == null ? new DataObjectMap[0] : map.getDataObjectMaps(name);
	}
}
