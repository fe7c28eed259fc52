/*
 * Builds otm lines for the TileMapService format from a single URL: it appends a
 * level/column/reversed-row path with the image format extension and writes the fixed Web Mercator
 * extent and CRS 3857. <TileYi> makes rows count from the bottom.
 */
package com.torvibex.toolx.image.ext.otm;

import java.util.ArrayList;

/**
 * Tile Map Service (TMS) tile maps: Web Mercator tiles at "URL/level/column/row.format", rows
 * counted from the bottom.
 */
public final class FormatTileMapService {

	/* The URL of the tile map (the service URL, version and layer) */
	public static OTMConfigDefinition[] getConfigDefinitions() {
		return new OTMConfigDefinition[] {
			new OTMConfigDefinition("URL", OTMConfigDefinition.TYPE_TEXT, "", true) };
	}

	/* The otm lines of the tile map */
	public static String[] getDefinitions(ArrayList<OTMConfigDefinition> definitions) {
		String url = FormatGeneric.getValue(definitions, "URL", "");
		// Removing the trailing slashes turns "U/" into "U/<Level>/<TileX>/<TileYi>.png" rather
		// than a path with a double slash.
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return FormatGeneric.createLines(definitions, "TileMapService",
			url + "/<Level>/<TileX>/<TileYi>." + FormatGeneric.getValue(definitions, "ImageFormat", "png"),
			FormatGeneric.MERCATOR_EXTENT, "3857");
	}

	private FormatTileMapService() {
	}
}
