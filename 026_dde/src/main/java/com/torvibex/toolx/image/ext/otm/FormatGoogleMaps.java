/*
 * Offers the GoogleMaps format in the otm editor: a single URL definition whose default template
 * fills in column, row and level. getDefinitions writes it with the fixed Web Mercator extent and
 * CRS 3857, so no extent definitions are asked for.
 */
package com.torvibex.toolx.image.ext.otm;

import java.util.ArrayList;

/**
 * Google Maps tile maps: Web Mercator tiles addressed by zoom level, column and row.
 */
public final class FormatGoogleMaps {

	/* The URL template */
	public static OTMConfigDefinition[] getConfigDefinitions() {
		return new OTMConfigDefinition[] {
			new OTMConfigDefinition("URL", OTMConfigDefinition.TYPE_TEXT, "https://mt0.google.com/vt/lyrs=m&x=<TileX>&y=<TileY>&z=<Level>", true) };
	}

	/* The otm lines of the tile map */
	public static String[] getDefinitions(ArrayList<OTMConfigDefinition> definitions) {
		return FormatGeneric.createLines(definitions, "GoogleMaps", FormatGeneric.getValue(definitions, "URL", ""),
			FormatGeneric.MERCATOR_EXTENT, "3857");
	}

	private FormatGoogleMaps() {
	}
}
