/*
 * Builds GeoJSON text by hand with a StringBuilder, one Feature per GeoJSONObject in list order,
 * and can write it to a file in one call. String values go through JSON.encode with the string
 * value type, so quoting follows the same rules as the DataKey JSON writer.
 */
package com.torvibex.tool.datakey;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

/**
 * Writes features as a GeoJSON feature collection.
 */
public final class DataKeyToGeoJSON {

	private DataKeyToGeoJSON() {
	}

	/* Write the features to a GeoJSON file (UTF-8) */
	public static void createGeoJSON(String crs, ArrayList<GeoJSONObject> objects, String fileName) throws Exception {
		Files.write(Paths.get(fileName), getGeoJSON(crs, objects).getBytes(StandardCharsets.UTF_8));
	}

	/* The features as GeoJSON text, with the CRS (an EPSG code) named */
	public static String getGeoJSON(String crs, ArrayList<GeoJSONObject> objects) {
		StringBuilder b = new StringBuilder();
		b.append("{\"type\":\"FeatureCollection\"");
		if (crs != null)
			b.append(",\"crs\":{\"type\":\"name\",\"properties\":{\"name\":").append(text("EPSG:" + crs)).append("}}");
		b.append(",\"features\":[");
		for (int i = 0; i < objects.size(); i++) {
			GeoJSONObject o = objects.get(i);
			if (i > 0)
				b.append(',');
			b.append("{\"type\":\"Feature\",\"geometry\":");
			if (o.type == null || o.geometries == null || o.geometries.isEmpty())
				b.append("null");
			else {
				b.append("{\"type\":").append(text(o.type)).append(",\"coordinates\":");
				String positions = String.join(",", o.geometries);
				// Point takes only the first position, Polygon wraps all positions in one ring,
				// and other types list them. For example, a LineString with '[0,0]' and '[1,1]'
				// gives [[0,0],[1,1]]; a missing type or empty list gives a null geometry.
				if (o.type.equals("Point"))
					b.append(o.geometries.get(0));
				else if (o.type.equals("Polygon"))
					b.append("[[").append(positions).append("]]");
				else
					b.append('[').append(positions).append(']');
				b.append('}');
			}
			b.append(",\"properties\":{");
			boolean first = true;
			// TreeMap properties come out sorted by key, and a null value is written as JSON null.
			if (o.properties != null)
				for (Map.Entry<String, String> e : o.properties.entrySet()) {
					if (!first)
						b.append(',');
					first = false;
					b.append(text(e.getKey())).append(':').append(e.getValue() == null ? "null" : text(e.getValue()));
				}
			b.append("}}");
		}
		b.append("]}");
		return b.toString();
	}

	private static String text(String s) {
		DataKey k = new DataKey("", s).setValueType(9);
		return JSON.encode(k);
	}

}
