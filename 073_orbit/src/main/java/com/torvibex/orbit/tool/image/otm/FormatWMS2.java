/*
 * Builds the settings and otm lines of a WMS tile map. getConfigDefinitions lists the editable
 * settings with their defaults. getDefinitions reads the filled list back through getValue and
 * assembles one GetMap URL, leaving the bounding box and size as placeholders. It then adds lines
 * for tile size, level count, extent and CRS, and absent settings fall back to the same defaults.
 */
package com.torvibex.orbit.tool.image.otm;

import com.torvibex.tool.Numbers;
import com.torvibex.toolx.image.ext.otm.FormatGeneric;
import com.torvibex.toolx.image.ext.otm.OTMConfigDefinition;

import java.util.ArrayList;

/**
 * Web Map Service (WMS) tile maps: each tile is a GetMap request of the tile's bounding box. The
 * URL template holds the placeholders &lt;MinX&gt;, &lt;MinY&gt;, &lt;MaxX&gt; and &lt;MaxY&gt;
 * for the box and &lt;TileSize&gt; for its width and height in pixels.
 */
public final class FormatWMS2 {

	/* The service URL, the layers and styles, the WMS version, the CRS and the extent */
	public static OTMConfigDefinition[] getConfigDefinitions() {
		// The extent defaults take MERCATOR_EXTENT in the order MinX, MinY, MaxX, MaxY, the same
		// index order that getDefinitions uses for its fallback.
		return new OTMConfigDefinition[] {
			new OTMConfigDefinition("URL", OTMConfigDefinition.TYPE_TEXT, "", true),
			new OTMConfigDefinition("Layers", OTMConfigDefinition.TYPE_TEXT, "", true),
			new OTMConfigDefinition("Styles", OTMConfigDefinition.TYPE_TEXT, "", true),
			new OTMConfigDefinition("Version", OTMConfigDefinition.TYPE_TEXT, "1.1.1", true),
			new OTMConfigDefinition("CRS", OTMConfigDefinition.TYPE_TEXT, "3857", true),
			new OTMConfigDefinition("MinX", OTMConfigDefinition.TYPE_DECIMAL, FormatGeneric.MERCATOR_EXTENT[0], true),
			new OTMConfigDefinition("MinY", OTMConfigDefinition.TYPE_DECIMAL, FormatGeneric.MERCATOR_EXTENT[1], true),
			new OTMConfigDefinition("MaxX", OTMConfigDefinition.TYPE_DECIMAL, FormatGeneric.MERCATOR_EXTENT[2], true),
			new OTMConfigDefinition("MaxY", OTMConfigDefinition.TYPE_DECIMAL, FormatGeneric.MERCATOR_EXTENT[3], true) };
	}

	/* The otm lines of the tile map */
	public static String[] getDefinitions(ArrayList<OTMConfigDefinition> definitions) {
		String url = getValue(definitions, "URL", "");
		String version = getValue(definitions, "Version", "1.1.1");
		String crs = getValue(definitions, "CRS", "3857");
		String imageFormat = getValue(definitions, "ImageFormat", "png");
		// WMS 1.3.0 names the CRS parameter CRS, earlier versions SRS
		String request = url + (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&"))
			+ "SERVICE=WMS&VERSION=" + version + "&REQUEST=GetMap&LAYERS=" + getValue(definitions, "Layers", "")
			+ "&STYLES=" + getValue(definitions, "Styles", "") + (version.startsWith("1.3") ? "&CRS=" : "&SRS=") + "EPSG:" + crs
			+ "&BBOX=<MinX>,<MinY>,<MaxX>,<MaxY>&WIDTH=<TileSize>&HEIGHT=<TileSize>&FORMAT=image/" + (imageFormat.equals("jpg") ? "jpeg" : imageFormat);
		String[] names = { "MinX", "MinY", "MaxX", "MaxY" };
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("Format=WMS");
		lines.add("URL=" + request);
		lines.add("ImageFormat=" + imageFormat);
		// ImageFormat, TileSize and LevelCount are not among getConfigDefinitions' entries. They
		// come from the list only when it holds them, and otherwise default to 'png', '256' and
		// '20'.
		lines.add("TileSize=" + getValue(definitions, "TileSize", "256"));
		lines.add("LevelCount=" + getValue(definitions, "LevelCount", "20"));
		for (int i = 0; i < 4; i++) {
			// Each extent value is read as text and converted by Numbers.getDouble, with the
			// matching MERCATOR_EXTENT entry as its default.
			lines.add(names[i] + "=" + Numbers.getDouble(getValue(definitions, names[i], null), FormatGeneric.MERCATOR_EXTENT[i]));
		}
		lines.add("CRS=" + crs);
		return lines.toArray(new String[0]);
	}

	/* The text of the value of the named definition, else the default value */
	private static String getValue(ArrayList<OTMConfigDefinition> definitions, String name, String defaultValue) {
		for (OTMConfigDefinition definition : definitions) {
			// Names match ignoring case, the first match wins, and its value text is trimmed.
			if (definition.getName().equalsIgnoreCase(name)) return definition.getValueText().trim();
		}
		return defaultValue;
	}

	private FormatWMS2() {
	}
}
