/*
 * Holds one feature's data in package-private fields that DataKeyToGeoJSON reads directly. The
 * list and map references are stored as given, so changes the caller makes later appear in the
 * output.
 */
package com.torvibex.tool.datakey;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * One feature for DataKeyToGeoJSON: its geometry type ("Point", "LineString" or "Polygon", or
 * null for none), its positions as GeoJSON texts such as "[x, y, z]", and its properties.
 */
public final class GeoJSONObject {

	final String type;
	final ArrayList<String> geometries;
	final TreeMap<String, String> properties;

	public GeoJSONObject(String type, ArrayList<String> geometries, TreeMap<String, String> properties) {
		this.type = type;
		this.geometries = geometries;
		this.properties = properties;
	}

}
