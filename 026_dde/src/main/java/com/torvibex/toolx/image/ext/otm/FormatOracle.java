/*
 * Builds otm lines for the Oracle format from seven edited values. The server URL, data source and
 * map cache go into a gettile query, and the four extent values, which start at 0.0, become the
 * extent. No CRS line is written, and the row uses the <TileYi> placeholder, so rows count from
 * the bottom of the extent.
 */
package com.torvibex.toolx.image.ext.otm;

import java.util.ArrayList;

/**
 * Oracle Maps (MapViewer) tile maps: the tiles of a map cache of a data source, fetched with
 * "gettile" requests from the map cache server. Tile rows are counted from the bottom of the
 * extent of the map cache.
 */
public final class FormatOracle {

	/* The map cache server URL, the data source, the map cache and the extent of the map cache */
	public static OTMConfigDefinition[] getConfigDefinitions() {
		return new OTMConfigDefinition[] {
			new OTMConfigDefinition("URL", OTMConfigDefinition.TYPE_TEXT, "", true),
			new OTMConfigDefinition("DataSource", OTMConfigDefinition.TYPE_TEXT, "", true),
			new OTMConfigDefinition("MapCache", OTMConfigDefinition.TYPE_TEXT, "", true),
			new OTMConfigDefinition("MinX", OTMConfigDefinition.TYPE_DECIMAL, 0.0, true),
			new OTMConfigDefinition("MinY", OTMConfigDefinition.TYPE_DECIMAL, 0.0, true),
			new OTMConfigDefinition("MaxX", OTMConfigDefinition.TYPE_DECIMAL, 0.0, true),
			new OTMConfigDefinition("MaxY", OTMConfigDefinition.TYPE_DECIMAL, 0.0, true) };
	}

	/* The otm lines of the tile map */
	public static String[] getDefinitions(ArrayList<OTMConfigDefinition> definitions) {
		String format = FormatGeneric.getValue(definitions, "ImageFormat", "png");
		// For URL U, data source D, map cache M and png tiles the template is
		// U?request=gettile&format=PNG&zoomlevel=<Level>&mapcache=D.M&mx=<TileX>&my=<TileYi>. The
		// image format is upper-cased only here; the ImageFormat line keeps it as entered.
		return FormatGeneric.createLines(definitions, "Oracle", FormatGeneric.getValue(definitions, "URL", "")
			+ "?request=gettile&format=" + format.toUpperCase() + "&zoomlevel=<Level>&mapcache="
			+ FormatGeneric.getValue(definitions, "DataSource", "") + "." + FormatGeneric.getValue(definitions, "MapCache", "")
			+ "&mx=<TileX>&my=<TileYi>", FormatGeneric.getExtent(definitions), null);
	}

	private FormatOracle() {
	}
}
