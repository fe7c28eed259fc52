/*
 * Builds tile maps for the generic tile reader from WMTS capabilities, and produces the settings
 * and text lines for tile maps defined by hand. create picks a tile matrix set for a layer and
 * derives the level count, pixel size and extent from its first matrix. It then picks a picture
 * format and URL template and returns a FormatWMTS. That instance maps each zoom level to a matrix
 * identifier and returns no tile for the padding levels above the first matrix; FormatGeneric does
 * the rest.
 */
package com.torvibex.plugin.wmts.orbit;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.plugin.wmts.model.WMTSCapabilities;
import com.torvibex.plugin.wmts.model.WMTSLayer;
import com.torvibex.plugin.wmts.model.WMTSResourceURL;
import com.torvibex.plugin.wmts.model.WMTSTileMatrix;
import com.torvibex.plugin.wmts.model.WMTSTileMatrixSet;
import com.torvibex.plugin.wmts.model.WMTSTileMatrixSetLink;
import com.torvibex.plugin.wsc.model.WSCOperation;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.image.ext.otm.FormatGeneric;
import com.torvibex.toolx.image.ext.otm.OTMConfigDefinition;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Web Map Tile Service (WMTS) tile maps: the tile matrices of a tile matrix set of a layer are the
 * zoom levels, each one halving the pixel size of the one before. The URL template holds
 * &lt;TileMatrix&gt; for the identifier of the matrix of a level, &lt;TileX&gt; for the tile
 * column and &lt;TileY&gt; for the tile row. When the first matrix is more than one tile wide or
 * high, the levels above it have no tiles.
 */
public final class FormatWMTS extends FormatGeneric {

	/* Meters per degree on the equator, for the pixel sizes of the scale denominators of geographic CRSs */
	private static final double METERS_PER_DEGREE = 6378137.0 * Math.PI / 180.0;

	/* The identifiers of the tile matrices, the coarsest first */
	private String[] matrices;

	/* The number of levels above the first tile matrix */
	private int emptyLevels;

	private FormatWMTS(String url, String imageFormat, int tileSize, String[] matrices, int emptyLevels, double[] extent,
		String crs) {
		// The level count is the padding levels plus one per matrix: two padding levels and 18
		// matrices make 20 levels.
		super(url, imageFormat, tileSize, emptyLevels + matrices.length, extent, crs);
		this.matrices = matrices;
		this.emptyLevels = emptyLevels;
	}

	@Override
	public String getTileURL(int zoom, int tileX, int tileY) {
		// Level zoom takes matrix zoom - emptyLevels, so with two padding levels zoom 2 takes the
		// first identifier; zoom must be at least emptyLevels.
		return super.getTileURL(zoom, tileX, tileY).replace("<TileMatrix>", matrices[zoom - emptyLevels]);
	}

	/* A level above the first tile matrix has no tiles */
	@Override
	public byte[] readTile(int zoom, int tileX, int tileY) throws Exception {
		// Padding levels return null without any request.
		return (zoom < emptyLevels) ? null : super.readTile(zoom, tileX, tileY);
	}

	/**
	 * The tile map of a layer, in the tile matrix set of the layer in the CRS, else in the first
	 * one whose CRS is known.
	 *
	 * @param crs TorviBex code of the preferred CRS, null for none
	 * @param size set to the size in pixels of the finest level
	 * @param bounds set to the extent of the tile map
	 * @return the tile map, null if the layer has no tile matrix set or tile URL that can be used
	 */
	public static FormatGeneric create(WMTSCapabilities capabilities, WMTSLayer layer, String crs,
		CRSPreferences preferences, Point size, OBounds2D bounds) {
		// The set in the requested CRS is tried first and any set in a known CRS second; a null
		// crs makes both searches the same.
		WMTSTileMatrixSet set = findTileMatrixSet(capabilities, layer, crs);
		if (set == null) {
			set = findTileMatrixSet(capabilities, layer, null);
		}
		if (set == null || set.getMatrixes().isEmpty()) {
			Message.print("FormatWMTS", "Layer '" + layer.getIdentifier() + "' has no tile matrix set in a known CRS");
			return null;
		}
		String code = CRSUtil.parseOrbitCRS(set.getSupportedCRS());
		ArrayList<WMTSTileMatrix> list = set.getMatrixes();
		String[] matrices = new String[list.size()];
		for (int i = 0; i < matrices.length; i++) {
			matrices[i] = list.get(i).getIdentifier();
		}

		// The extent of the first matrix, made as large as the power of two tiles it needs
		WMTSTileMatrix first = list.get(0);
		CRS system = CRSFactory.findCRS(code);
		// 0.00028 m is the standard WMTS rendering pixel size. Scale denominator 1,000,000 gives
		// 280 m per pixel in a projected CRS, or 280 / 111319.49 ≈ 0.00252 degrees in a geographic
		// one; an unknown CRS counts as projected.
		double pixelSize = first.getScaleDenominator() * 0.00028 / ((system != null && system.isGeoGraphic()) ? METERS_PER_DEGREE : 1.0);
		int tileSize = first.getTileWidth();
		int tiles = Math.max(first.getMatrixWidth(), first.getMatrixHeight());
		int emptyLevels = 0;
		// emptyLevels is the smallest e with 2^e ≥ tiles: a 3 by 2 matrix gives tiles 3 and e = 2,
		// and a 1 by 1 matrix gives 0.
		while ((1 << emptyLevels) < tiles) {
			emptyLevels++;
		}
		double width = first.getMatrixWidth() * tileSize * pixelSize;
		double height = first.getMatrixHeight() * first.getTileHeight() * pixelSize;
		// Example: 3 by 2 tiles of 256 px at 280 m give width 215040 and height 143360; side is 4
		// × 256 × 280 = 286720 and replaces width, the larger side, while height keeps its value.
		double side = (1 << emptyLevels) * tileSize * pixelSize;
		if (width >= height) {
			width = side;
		} else {
			height = side;
		}
		// The corner is read in the set's CRS with the axis preferences; without it the extent
		// can't be placed.
		Point2D.Double corner = first.getTopLeftCorner(code, preferences);
		if (corner == null) {
			Message.print("FormatWMTS", "Tile matrix '" + first.getIdentifier() + "' has no top left corner");
			return null;
		}
		// The extent runs right and down from the top left corner.
		double[] extent = { corner.x, corner.y - height, corner.x + width, corner.y };

		// The picture format: PNG if the layer has it
		String mimeType = "image/png";
		String[] formats = layer.getFormats();
		// PNG is kept when it is listed or the layer lists no format; otherwise the first listed
		// format is used.
		if (formats.length > 0 && !Strings.listContains(formats, mimeType)) {
			mimeType = formats[0];
		}
		String url = getTileURLTemplate(capabilities, layer, set.getIdentifier(), mimeType);
		if (url == null) {
			Message.print("FormatWMTS", "Layer '" + layer.getIdentifier() + "' has no tile URL");
			return null;
		}
		// Any MIME type containing "jp", such as image/jpeg, is labelled jpg, and every other type
		// png.
		FormatWMTS format = new FormatWMTS(url, mimeType.contains("jp") ? "jpg" : "png", tileSize, matrices, emptyLevels,
			extent, code);
		// size and bounds are output arguments, set only when a tile map is returned; the finest
		// level is the last one.
		size.setLocation(format.getWidth(format.getLevelCount() - 1), format.getHeight(format.getLevelCount() - 1));
		bounds.clear();
		bounds.addExtent(extent[0], extent[1], extent[2], extent[3]);
		Message.print("FormatWMTS", "Layer '" + layer.getIdentifier() + "' in tile matrix set '" + set.getIdentifier()
			+ "' (CRS " + code + ", " + matrices.length + " matrices) from '" + url + "'");
		return format;
	}

	/* The tile matrix set of the layer in the CRS (any known CRS if null) */
	private static WMTSTileMatrixSet findTileMatrixSet(WMTSCapabilities capabilities, WMTSLayer layer, String crs) {
		// Links are tried in the layer's order and the first matching set wins; a set whose CRS
		// can't be parsed is never returned.
		for (WMTSTileMatrixSetLink link : layer.getTileMatrixSetLinks()) {
			for (WMTSTileMatrixSet set : capabilities.getContents().getTileMatrixSets()) {
				String code = CRSUtil.parseOrbitCRS(set.getSupportedCRS());
				if (Strings.equals(set.getIdentifier(), link.getTileMatrixSetIdentifier()) && code != null
					&& (crs == null || code.equals(crs))) {
					return set;
				}
			}
		}
		return null;
	}

	/* The template of the tile resource URL of the layer, else the GetTile request of the service */
	private static String getTileURLTemplate(WMTSCapabilities capabilities, WMTSLayer layer, String set, String mimeType) {
		String style = (layer.getDefaultStyle() != null) ? layer.getDefaultStyle().getIdentifier() : "default";
		for (WMTSResourceURL resource : layer.getResourceURLs()) {
			// Only a tile resource in exactly the chosen MIME type is used. {TileMatrixSet} and
			// {Style} are filled now, and the other placeholders become the ones later filled per
			// tile.
			if ("tile".equalsIgnoreCase(resource.getResourceType()) && mimeType.equals(resource.getFormat())) {
				return resource.getTemplate().replace("{TileMatrixSet}", set).replace("{TileMatrix}", "<TileMatrix>")
					.replace("{TileRow}", "<TileY>").replace("{TileCol}", "<TileX>").replace("{Style}", style);
			}
		}
		WSCOperation operation = capabilities.getOperationsMetadata().findOperation("GetTile");
		// The first GET URL of the GetTile operation is the fallback; a missing operation or URL
		// gives null.
		String[] urls = (operation == null) ? new String[0] : operation.getDCP().getHTTP().listGetURLs();
		if (urls.length == 0 || urls[0] == null) {
			return null;
		}
		return createRequest(urls[0], layer.getIdentifier(), style, set, "<TileMatrix>", mimeType);
	}

	/* A GetTile request (key-value pairs), its placeholders left as they are */
	private static String createRequest(String url, String layer, String style, String set, String matrix,
		String mimeType) {
		// The separator depends on the URL: no '?' adds '?', a trailing '?' or '&' adds nothing,
		// and anything else adds '&'.
		return url + (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&"))
			+ "SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=" + layer + "&STYLE=" + style + "&TILEMATRIXSET=" + set
			+ "&TILEMATRIX=" + matrix + "&TILEROW=<TileY>&TILECOL=<TileX>&FORMAT=" + mimeType;
	}

	/* The service URL, the layer and style, the tile matrix set (whose matrices are named by level) and the extent */
	public static OTMConfigDefinition[] getConfigDefinitions() {
		// Each entry gives a setting name, its type and its default; the extent defaults come from
		// MERCATOR_EXTENT.
		return new OTMConfigDefinition[] {
			new OTMConfigDefinition("URL", OTMConfigDefinition.TYPE_TEXT, "", true),
			new OTMConfigDefinition("Layer", OTMConfigDefinition.TYPE_TEXT, "", true),
			new OTMConfigDefinition("Style", OTMConfigDefinition.TYPE_TEXT, "default", true),
			new OTMConfigDefinition("TileMatrixSet", OTMConfigDefinition.TYPE_TEXT, "GoogleMapsCompatible", true),
			new OTMConfigDefinition("CRS", OTMConfigDefinition.TYPE_TEXT, "3857", true),
			new OTMConfigDefinition("MinX", OTMConfigDefinition.TYPE_DECIMAL, MERCATOR_EXTENT[0], true),
			new OTMConfigDefinition("MinY", OTMConfigDefinition.TYPE_DECIMAL, MERCATOR_EXTENT[1], true),
			new OTMConfigDefinition("MaxX", OTMConfigDefinition.TYPE_DECIMAL, MERCATOR_EXTENT[2], true),
			new OTMConfigDefinition("MaxY", OTMConfigDefinition.TYPE_DECIMAL, MERCATOR_EXTENT[3], true) };
	}

	/* The otm lines of the tile map: GetTile requests whose tile matrix is the level */
	public static String[] getDefinitions(ArrayList<OTMConfigDefinition> definitions) {
		String imageFormat = getValue(definitions, "ImageFormat", "png");
		// "<Level>" is passed as the tile matrix, so a hand-made map expects matrices named by
		// level number; ImageFormat jpg becomes image/jpeg and any other value becomes image/ plus
		// that value.
		String url = createRequest(getValue(definitions, "URL", ""), getValue(definitions, "Layer", ""),
			getValue(definitions, "Style", "default"), getValue(definitions, "TileMatrixSet", ""), "<Level>",
			"image/" + (imageFormat.equals("jpg") ? "jpeg" : imageFormat));
		String[] names = { "MinX", "MinY", "MaxX", "MaxY" };
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("Format=WMTS");
		lines.add("URL=" + url);
		lines.add("ImageFormat=" + imageFormat);
		lines.add("TileSize=" + getValue(definitions, "TileSize", "256"));
		lines.add("LevelCount=" + getValue(definitions, "LevelCount", "20"));
		for (int i = 0; i < 4; i++) {
			// Each bound is read as a number, with the matching MERCATOR_EXTENT entry given as its
			// default.
			lines.add(names[i] + "=" + Numbers.getDouble(getValue(definitions, names[i], null), MERCATOR_EXTENT[i]));
		}
		lines.add("CRS=" + getValue(definitions, "CRS", "3857"));
		return lines.toArray(new String[0]);
	}

	/* The text of the value of the named definition, else the default value */
	private static String getValue(ArrayList<OTMConfigDefinition> definitions, String name, String defaultValue) {
		for (OTMConfigDefinition definition : definitions) {
			// The first definition whose name matches ignoring case wins, and its text is trimmed
			// even if that leaves it empty.
			if (definition.getName().equalsIgnoreCase(name)) return definition.getValueText().trim();
		}
		return defaultValue;
	}
}
