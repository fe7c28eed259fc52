/*
 * Offers the OpenStreetMap format in the otm editor: one URL definition whose default template is
 * a level/column/row path of png tiles. getDefinitions writes it unchanged with the fixed Web
 * Mercator extent and CRS 3857 and ignores any extent definitions.
 */
package com.torvibex.toolx.image.ext.otm;

import java.util.ArrayList;

/**
 * OpenStreetMap tile maps: Web Mercator tiles addressed by zoom level, column and row.
 */
public final class FormatOpenStreetMap {

	/* The URL template */
	public static OTMConfigDefinition[] getConfigDefinitions() {
		return new OTMConfigDefinition[] {
			new OTMConfigDefinition("URL", OTMConfigDefinition.TYPE_TEXT, "https://tile.openstreetmap.org/<Level>/<TileX>/<TileY>.png", true) };
	}

	/* The otm lines of the tile map */
	public static String[] getDefinitions(ArrayList<OTMConfigDefinition> definitions) {
		return FormatGeneric.createLines(definitions, "OpenStreetMap", FormatGeneric.getValue(definitions, "URL", ""),
			FormatGeneric.MERCATOR_EXTENT, "3857");
	}

	private FormatOpenStreetMap() {
	}
}
