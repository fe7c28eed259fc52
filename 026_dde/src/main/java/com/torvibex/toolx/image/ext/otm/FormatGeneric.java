/*
 * Describes a tile map and fetches its tiles. read parses the Name=Value lines of an otm file into
 * an instance, and the pixel size, level sizes and geo transform all follow from its extent, tile
 * size and level count. readTile fills the URL template through getTileURL, then downloads the
 * tile or takes it from a disk cache. The static helpers work in the other direction: they turn
 * edited OTMConfigDefinition lists into otm lines, and the other Format classes reuse getValue,
 * getExtent and createLines for this. Zoom 0 is the coarsest level and levelCount - 1 the finest.
 */
package com.torvibex.toolx.image.ext.otm;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tile map: tiles of a square pixel size fetched over HTTP from a URL template. At zoom level 0
 * one tile covers the larger side of the extent; each next zoom level halves the pixel size. The
 * URL template holds the placeholders &lt;Level&gt; (the zoom level), &lt;TileX&gt; and
 * &lt;TileY&gt; (column and row from the top left), &lt;TileXi&gt; and &lt;TileYi&gt; (counted
 * from the right and the bottom), &lt;QuadKey&gt; (the quad key of the tile), &lt;MinX&gt;,
 * &lt;MinY&gt;, &lt;MaxX&gt; and &lt;MaxY&gt; (the box of the tile) and &lt;TileSize&gt;.
 * <p>
 * An otm file holds "Name=Value" lines: Format, URL (the template), ImageFormat, TileSize,
 * LevelCount, MinX, MinY, MaxX, MaxY (the extent) and optionally CRS. The generic format builds
 * the template from a base URL and three tile placeholders as path ("URL/a/b/c.format").
 */
public class FormatGeneric {

	/** The extent of the Web Mercator (EPSG 3857) world. */
	public static final double[] MERCATOR_EXTENT = {
		-20037508.342789244, -20037508.342789244, 20037508.342789244, 20037508.342789244 };

	/**
	 * The template with its placeholders, which getTileURL replaces for each tile.
	 */
	private String url;
	private String imageFormat;
	/**
	 * Side of a square tile in pixels, used both for the pixel size and for the tile counts.
	 */
	private int tileSize;
	private int levelCount;
	/**
	 * minX, minY, maxX, maxY in world units; all level sizes come from it, and so does the geo
	 * transform unless geoReference is set.
	 */
	private double[] extent;
	private String crs;
	/**
	 * When set, this replaces the transform derived from the extent; the pixel sizes and level
	 * sizes still come from the extent.
	 */
	private AffineTransform geoReference;
	/**
	 * Null turns off the disk cache in readTile.
	 */
	private String diskCacheName;

	/**
	 * @param url URL template
	 * @param imageFormat format of the tiles (png, jpg)
	 * @param levelCount number of zoom levels
	 * @param extent minimum x, minimum y, maximum x and maximum y of the map
	 * @param crs code of the CRS of the extent, {@code null} if unknown
	 */
	public FormatGeneric(String url, String imageFormat, int tileSize, int levelCount, double[] extent, String crs) {
		this.url = url;
		this.imageFormat = imageFormat;
		this.tileSize = tileSize;
		this.levelCount = levelCount;
		this.extent = extent;
		this.crs = crs;
	}

	public String getURL() {
		return url;
	}

	public String getImageFormat() {
		return imageFormat;
	}

	public int getTileSize() {
		return tileSize;
	}

	public int getLevelCount() {
		return levelCount;
	}

	public String getCRS() {
		return crs;
	}

	/* Name of the directory (below the temporary directory) where fetched tiles are kept, null for none */
	public String getDiskCacheName() {
		return diskCacheName;
	}

	public void setDiskCacheName(String diskCacheName) {
		this.diskCacheName = diskCacheName;
	}

	/* Set the transform of the pixels of the finest zoom level, replacing the one of the extent */
	public void setGeoReference(AffineTransform geoReference) {
		this.geoReference = geoReference;
	}

	/* The transform of the pixels of the finest zoom level to world coordinates */
	public AffineTransform getGeoReference() {
		if (geoReference != null) {
			// Returns a copy because callers such as the zoom levels of OTMFileReader scale the
			// returned transform in place and must not change the stored one.
			return new AffineTransform(geoReference);
		}
		// Uses the pixels of the finest level, with the origin at the top left corner (minX,
		// maxY); y runs down from maxY, hence the negative y scale.
		double pixelSize = getPixelSize(levelCount - 1);
		return new AffineTransform(pixelSize, 0.0, 0.0, -pixelSize, extent[0], extent[3]);
	}

	private double getPixelSize(int zoom) {
		// The larger side spread over one tile at zoom 0, halved at each level: for the Web
		// Mercator extent and 256-pixel tiles, zoom 0 gives 40075016.69 / 256 = 156543.03 units
		// per pixel and zoom 1 half that.
		return Math.max(extent[2] - extent[0], extent[3] - extent[1]) / tileSize / Math.pow(2.0, zoom);
	}

	/* Width in pixels of the map at a zoom level */
	public int getWidth(int zoom) {
		// Rounds up so that a partial pixel still counts, after first taking off 1e-6 so that a
		// ratio that should be whole but comes out as 256.0000001 gives 256, not 257; the result
		// is never less than 1. The larger side always gives tileSize * 2^zoom, for example 512 at
		// zoom 1 with 256-pixel tiles.
		return Math.max(1, (int) Math.ceil((extent[2] - extent[0]) / getPixelSize(zoom) - 1e-6));
	}

	/* Height in pixels of the map at a zoom level */
	public int getHeight(int zoom) {
		return Math.max(1, (int) Math.ceil((extent[3] - extent[1]) / getPixelSize(zoom) - 1e-6));
	}

	public int getTileCountX(int zoom) {
		// Ceiling division: a width of 300 with 256-pixel tiles needs 2 columns.
		return (getWidth(zoom) + tileSize - 1) / tileSize;
	}

	public int getTileCountY(int zoom) {
		return (getHeight(zoom) + tileSize - 1) / tileSize;
	}

	/* The URL of a tile */
	public String getTileURL(int zoom, int tileX, int tileY) {
		// Adds one quad key digit per level, from the highest bit down: the bit of tileX adds 1
		// and the bit of tileY adds 2. For zoom 2, tileX 3 and tileY 1 the digits are 1 and 3,
		// giving "13"; zoom 0 gives an empty key.
		StringBuilder quadKey = new StringBuilder();
		for (int i = zoom; i > 0; i--) {
			int mask = 1 << (i - 1);
			quadKey.append((char) ('0' + ((tileX & mask) != 0 ? 1 : 0) + ((tileY & mask) != 0 ? 2 : 0)));
		}
		// The box of the tile: its lower left and upper right corners in pixels of the finest level
		double scale = tileSize * Math.pow(2.0, levelCount - 1 - zoom);
		// Row tileY + 1 is the lower edge because pixel rows grow downward, so after the transform
		// the first point holds the minimum y and the second the maximum y.
		double[] box = { tileX * scale, (tileY + 1) * scale, (tileX + 1) * scale, tileY * scale };
		// Transforms both corner points in place in the same array.
		getGeoReference().transform(box, 0, box, 0, 2);
		// Writes coordinates with Double.toString, so large values appear in exponent form, such
		// as 2.0037508342789244E7. The reversed indices count from the far edge: with 4 columns,
		// tileX 0 gives <TileXi> 3.
		return url.replace("<MinX>", "" + box[0]).replace("<MinY>", "" + box[1]).replace("<MaxX>", "" + box[2])
			.replace("<MaxY>", "" + box[3]).replace("<TileSize>", "" + tileSize)
			.replace("<Level>", "" + zoom).replace("<TileXi>", "" + (getTileCountX(zoom) - 1 - tileX))
			.replace("<TileYi>", "" + (getTileCountY(zoom) - 1 - tileY)).replace("<TileX>", "" + tileX)
			.replace("<TileY>", "" + tileY).replace("<QuadKey>", quadKey);
	}

	/**
	 * Fetch a tile (from the disk cache if it has it).
	 *
	 * @return the tile picture, {@code null} if the server has no tile
	 */
	public byte[] readTile(int zoom, int tileX, int tileY) throws Exception {
		// The cache file is tmpdir/otm_cache/<name>/<zoom>/<x>_<y>; a tile found there is returned
		// without any network access.
		File cache = (diskCacheName == null) ? null : new File(System.getProperty("java.io.tmpdir"),
			"otm_cache/" + diskCacheName + "/" + zoom + "/" + tileX + "_" + tileY);
		if (cache != null && cache.isFile()) {
			return Files.readAllBytes(cache.toPath());
		}
		String tileURL = getTileURL(zoom, tileX, tileY);
		ByteArrayOutputStream tile = new ByteArrayOutputStream();
		URLDownloader downloader = new URLDownloader();
		downloader.setLog(false);
		// The first status line carries the HTTP response code; a missing status or any code other
		// than 200 counts as no tile.
		List<String> status = downloader.download(tileURL, tile, null).get(null);
		if (status == null || status.isEmpty() || URLDownloader.getResponseCodeFromFirstLine(status.get(0)) != 200) {
			Message.print("FormatGeneric", "No tile at '" + tileURL + "' (" + status + ")");
			return null;
		}
		// Caches only successful downloads, so a missing tile is requested again on the next read;
		// mkdirs creates the level directory on first use.
		if (cache != null) {
			cache.getParentFile().mkdirs();
			Files.write(cache.toPath(), tile.toByteArray());
		}
		return tile.toByteArray();
	}

	/* The URL, the three tile placeholders and the extent */
	public static OTMConfigDefinition[] getConfigDefinitions() {
		// The extent defaults to the Web Mercator world, and the tile placeholders default to
		// level, column and row.
		return new OTMConfigDefinition[] {
			new OTMConfigDefinition("URL", OTMConfigDefinition.TYPE_TEXT, "", true),
			new OTMConfigDefinition("Tile", OTMConfigDefinition.TYPE_TILES, new String[] { "<Level>", "<TileX>", "<TileY>" }, true),
			new OTMConfigDefinition("MinX", OTMConfigDefinition.TYPE_DECIMAL, MERCATOR_EXTENT[0], true),
			new OTMConfigDefinition("MinY", OTMConfigDefinition.TYPE_DECIMAL, MERCATOR_EXTENT[1], true),
			new OTMConfigDefinition("MaxX", OTMConfigDefinition.TYPE_DECIMAL, MERCATOR_EXTENT[2], true),
			new OTMConfigDefinition("MaxY", OTMConfigDefinition.TYPE_DECIMAL, MERCATOR_EXTENT[3], true) };
	}

	/* The otm lines of the generic format: URL/a/b/c.format */
	public static String[] getDefinitions(ArrayList<OTMConfigDefinition> definitions) {
		// Drops trailing slashes so the template gets a single separator: "U/" with the default
		// placeholders and png gives "U/<Level>/<TileX>/<TileY>.png". The Generic format writes no
		// CRS line.
		String url = getValue(definitions, "URL", "");
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return createLines(definitions, "Generic",
			url + "/" + getValue(definitions, "Tile", "<Level>/<TileX>/<TileY>") + "." + getValue(definitions, "ImageFormat", "png"),
			getExtent(definitions), null);
	}

	/* The text of the value of the named definition, else the default value */
	static String getValue(ArrayList<OTMConfigDefinition> definitions, String name, String defaultValue) {
		// Names match ignoring case and the first match wins; the value text is trimmed, and
		// String[] tile placeholders come back joined by '/'.
		for (OTMConfigDefinition definition : definitions) {
			if (definition.getName().equalsIgnoreCase(name)) {
				return definition.getValueText().trim();
			}
		}
		return defaultValue;
	}

	/* The extent of the MinX, MinY, MaxX and MaxY definitions */
	static double[] getExtent(ArrayList<OTMConfigDefinition> definitions) {
		String[] names = { "MinX", "MinY", "MaxX", "MaxY" };
		double[] extent = new double[4];
		for (int i = 0; i < 4; i++) {
			// An absent definition gives a null text, which goes to Numbers.getDouble with the
			// matching Web Mercator value as its default.
			extent[i] = Numbers.getDouble(getValue(definitions, names[i], null), MERCATOR_EXTENT[i]);
		}
		return extent;
	}

	/* The lines of an otm file */
	static String[] createLines(ArrayList<OTMConfigDefinition> definitions, String format, String url, double[] extent,
		String crs) {
		ArrayList<String> lines = new ArrayList<String>();
		// Writes the lines every format shares; values that are not passed in fall back to png,
		// 256-pixel tiles and 20 levels, the same defaults that read applies.
		lines.add("Format=" + format);
		lines.add("URL=" + url);
		lines.add("ImageFormat=" + getValue(definitions, "ImageFormat", "png"));
		lines.add("TileSize=" + getValue(definitions, "TileSize", "256"));
		lines.add("LevelCount=" + getValue(definitions, "LevelCount", "20"));
		lines.add("MinX=" + extent[0]);
		lines.add("MinY=" + extent[1]);
		lines.add("MaxX=" + extent[2]);
		lines.add("MaxY=" + extent[3]);
		// Formats without a fixed CRS pass null and get no CRS line.
		if (crs != null) {
			lines.add("CRS=" + crs);
		}
		return lines.toArray(new String[0]);
	}

	/**
	 * Read the tile map of the lines of an otm file.
	 */
	public static FormatGeneric read(List<String> lines) {
		Map<String, String> values = new HashMap<String, String>();
		for (String line : lines) {
			int i = line.indexOf('=');
			// Ignores lines that start with '#', that have no '=' or that start with '='. Names
			// are lower-cased so any case matches, and a repeated name keeps its last value.
			if (i > 0 && !line.startsWith("#")) {
				values.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
			}
		}
		// Only the URL is required; every other value has a default.
		if (values.get("url") == null) {
			throw new RuntimeException("FormatGeneric : The tile map has no URL");
		}
		double[] extent = new double[4];
		String[] names = { "minx", "miny", "maxx", "maxy" };
		for (int i = 0; i < 4; i++) {
			extent[i] = Numbers.getDouble(values.get(names[i]), MERCATOR_EXTENT[i]);
		}
		// Keeps the level count at 1 or more so that levelCount - 1 is always a valid finest zoom.
		return new FormatGeneric(values.get("url"), values.getOrDefault("imageformat", "png"),
			Numbers.getInteger(values.get("tilesize"), 256), Math.max(1, Numbers.getInteger(values.get("levelcount"), 20)),
			extent, values.get("crs"));
	}
}
