/*
 * Offers the VirtualEarth format in the otm editor: one URL definition whose default template
 * addresses each tile by the <QuadKey> that FormatGeneric.getTileURL builds. It is written with
 * the fixed Web Mercator extent and CRS 3857.
 */
package com.torvibex.toolx.image.ext.otm;

import java.util.ArrayList;

/**
 * Virtual Earth (Bing Maps) tile maps: Web Mercator tiles addressed by their quad key.
 */
public final class FormatVirtualEarth {

	/* The URL template */
	public static OTMConfigDefinition[] getConfigDefinitions() {
		return new OTMConfigDefinition[] {
			new OTMConfigDefinition("URL", OTMConfigDefinition.TYPE_TEXT, "https://ecn.t0.tiles.virtualearth.net/tiles/r<QuadKey>.png?g=1", true) };
	}

	/* The otm lines of the tile map */
	public static String[] getDefinitions(ArrayList<OTMConfigDefinition> definitions) {
		return FormatGeneric.createLines(definitions, "VirtualEarth", FormatGeneric.getValue(definitions, "URL", ""),
			FormatGeneric.MERCATOR_EXTENT, "3857");
	}

	private FormatVirtualEarth() {
	}
}
