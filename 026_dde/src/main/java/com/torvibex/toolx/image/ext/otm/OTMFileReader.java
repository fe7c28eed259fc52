/*
 * Exposes a tile map as a tiled image set. A FormatGeneric, read from an otm file or passed in
 * directly, supplies the sizes, the transform and the tiles. Each zoom level is wrapped in an
 * inner Level whose image index runs from the finest zoom down. FormatGeneric.readTile downloads
 * the tile bytes, OIFTileReader.createTileData packs them, and the same OIF tile code later
 * measures and decodes them. open or openFile must come first, since nearly every other method
 * reads format.
 */
package com.torvibex.toolx.image.ext.otm;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.StandardModels;
import com.torvibex.tool.image.tile.TileData;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.promise.APromise;
import com.torvibex.toolx.image.ext.oif.model.FileRecord;
import com.torvibex.toolx.image.ext.oif.tile.OIFTileReader;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * The tiled image set of an otm file (a tile map, see {@link FormatGeneric}): one RGB tiled image
 * per zoom level, the finest first, whose tiles are fetched over HTTP.
 */
public final class OTMFileReader implements TiledImageSet {

	/**
	 * The name the set was opened with; for a tile map not read from a file, it is the name the
	 * caller passed.
	 */
	private String fileName;
	/**
	 * Null before open and after closeFile; isFileReady reports this.
	 */
	private FormatGeneric format;

	/* The names of the tile map formats */
	public static String[] getFormats() {
		// The Format= names that the Format classes write, in the order the editor offers them.
		return new String[] { "GoogleMaps", "VirtualEarth", "OpenStreetMap", "TileMapService", "Oracle", "Generic" };
	}

	/* The formats of the tile pictures */
	public static String[] getImageFormats() {
		return new String[] { "png", "jpg" };
	}

	/* The definitions all formats share: the format, the tile image format and size and the number of levels */
	public static OTMConfigDefinition[] getConfigDefinitions(String format) {
		// Format is shown but cannot be edited; the defaults match the ones FormatGeneric.read
		// applies when a line is absent.
		return new OTMConfigDefinition[] {
			new OTMConfigDefinition("Format", OTMConfigDefinition.TYPE_TEXT, format, false),
			new OTMConfigDefinition("ImageFormat", OTMConfigDefinition.TYPE_IMAGE_FORMAT, "png", true),
			new OTMConfigDefinition("TileSize", OTMConfigDefinition.TYPE_INTEGER, 256, true),
			new OTMConfigDefinition("LevelCount", OTMConfigDefinition.TYPE_INTEGER, 20, true) };
	}

	public void openFile(String fileName) throws Exception {
		// Reads all lines of the file at once; FormatGeneric.read throws when there is no URL
		// line.
		open(fileName, FormatGeneric.read(FileSystem.readWholeTextFile(fileName)));
	}

	/* Open a tile map that is not read from a file */
	public void open(String name, FormatGeneric format) {
		this.fileName = name;
		this.format = format;
	}

	public APromise<TiledImageSet> openFileAsync(String fileName) throws Exception {
		// Opens synchronously here; the returned promise already holds this set.
		openFile(fileName);
		return APromise.promise((TiledImageSet) this);
	}

	public void closeFile() {
		format = null;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isFileReady() {
		return format != null;
	}

	public FormatGeneric getFormat() {
		return format;
	}

	public int getVersion() {
		return 1;
	}

	public boolean isMultiResolution() {
		// A single level gives a plain image; two or more make a multi-resolution image.
		return format.getLevelCount() > 1;
	}

	public int getSamplesPerPixel() {
		return 3;
	}

	public int getSampleDataType() {
		return 102;
	}

	public ImageSampleModel getSampleModel() {
		return StandardModels.SM_3BAND_8BIT;
	}

	public ImageColorModel getColorModel() {
		return StandardModels.CM_RGB;
	}

	public Double getRasterBackground() {
		return null;
	}

	public Double getRasterMissingValue() {
		return null;
	}

	public double[] getMinMaxRasterSample() {
		return null;
	}

	public boolean hasTransparentColor() {
		return false;
	}

	public int getTransparentColor() {
		return 0;
	}

	public int getTransparentColorMargin() {
		return 0;
	}

	public boolean hasAlphaChannel() {
		return false;
	}

	public String getCRS() {
		return format.getCRS();
	}

	public Rectangle2D getSpatialBounds() {
		// The bounds of the finest level's pixel grid in world units. With the derived transform
		// they can reach slightly past maxX and below minY, because widths and heights are rounded
		// up to whole pixels.
		int zoom = format.getLevelCount() - 1;
		return format.getGeoReference().createTransformedShape(
			new Rectangle(0, 0, format.getWidth(zoom), format.getHeight(zoom))).getBounds2D();
	}

	public int getTiledImageCount() {
		return format.getLevelCount();
	}

	public TiledImage getTiledImage(int tiledImageIndex) {
		// Image index i maps to zoom levelCount - 1 - i; indices out of range give null.
		return (tiledImageIndex < 0 || tiledImageIndex >= format.getLevelCount()) ? null : new Level(tiledImageIndex);
	}

	public int getTileHeaderDataSize(TileData tileData, int imageIndex) {
		return 0;
	}

	public int getTileDataSize(TileData tileData, int dataOffset) {
		// Tile lengths and content types are read from the tile data that readTileData packs with
		// OIFTileReader.
		return OIFTileReader.getTileLength(tileData, dataOffset);
	}

	public String getTileContentType(TileData tileData, int dataOffset) {
		return OIFTileReader.getContentType(tileData, dataOffset);
	}

	public ImageLoader[] decodeTileData(int versionNumber, int imageWidth, int imageHeight, int tileWidth,
		int tileHeight, TileData tileData, int firstTile, int tileCount) {
		// Decodes tiles with the PNG compression code and three samples per pixel, matching the
		// RGB sample and color models above.
		return OIFTileReader.decodeTiles(tileData, imageWidth, imageHeight, tileWidth, tileHeight, firstTile, tileCount,
			FileRecord.COMPRESSION_PNG, 3);
	}

	/**
	 * A zoom level of the tile map (image index 0 is the finest zoom level).
	 */
	private final class Level implements TiledImage {

		private int index;
		/**
		 * The zoom of FormatGeneric, reversed from index: with 20 levels, index 0 is zoom 19 and
		 * index 3 is zoom 16.
		 */
		private int zoom;

		Level(int index) {
			this.index = index;
			this.zoom = format.getLevelCount() - 1 - index;
		}

		public int getImageIndex() {
			return index;
		}

		public int getWidth() {
			return format.getWidth(zoom);
		}

		public int getHeight() {
			return format.getHeight(zoom);
		}

		public int getTileWidth() {
			return format.getTileSize();
		}

		public int getTileHeight() {
			return format.getTileSize();
		}

		public int getTileCountX() {
			return format.getTileCountX(zoom);
		}

		public int getTileCountY() {
			return format.getTileCountY(zoom);
		}

		public AffineTransform getGeoTransform() {
			// getGeoReference returns a copy, so scaling it here leaves the format's finest-level
			// transform unchanged; index 3 makes each pixel 8 times larger.
			AffineTransform transform = format.getGeoReference();
			transform.scale(getPixelSizeScale(), getPixelSizeScale());
			return transform;
		}

		public Point2D.Double getTileGridOffset() {
			return new Point2D.Double(0.0, 0.0);
		}

		public double getPixelSizeScale() {
			// Each coarser level doubles the pixel size: 1, 2, 4 and so on.
			return Math.pow(2.0, index);
		}

		public Rectangle getTileBounds(int tileX, int tileY) {
			return OIFTileReader.getTileBounds(tileX, tileY, getWidth(), getHeight(), getTileWidth(), getTileHeight());
		}

		public boolean isTileAvailable(int tileX, int tileY) {
			// Checks only the grid bounds; whether the server holds the tile is known only once it
			// is fetched.
			return tileX >= 0 && tileY >= 0 && tileX < getTileCountX() && tileY < getTileCountY();
		}

		/* Fetches the tiles; a tile the server does not have is empty */
		public TileData readTileData(int tileX, int tileY, int tileCount) throws Exception {
			byte[][] tiles = new byte[tileCount][];
			// Reads tileCount tiles along row tileY, starting at column tileX, with one download
			// or cache read each.
			for (int i = 0; i < tileCount; i++) {
				tiles[i] = format.readTile(zoom, tileX + i, tileY);
				if (tiles[i] == null) {
					// An empty array keeps the place of a missing tile so the following tiles keep
					// their indices.
					tiles[i] = new byte[0];
				}
			}
			return OIFTileReader.createTileData(index, tileX, tileY, tiles);
		}

		public boolean readTileMetaData(FileContents contents) {
			return true;
		}

		/* The tiles come over HTTP, not from file parts: they are fetched once the contents are loaded */
		public TileData readTileData2(int tileX, int tileY, int tileCount, FileContents contents) throws Exception {
			// Returns null until the contents are available; the tiles themselves never come from
			// contents.
			return contents.isAvailable() ? readTileData(tileX, tileY, tileCount) : null;
		}

		public APromise<TileData> readTileDataAsync(int tileX, int tileY, int tileCount) throws Exception {
			// Downloads happen on the calling thread before the promise is created.
			return APromise.promise(readTileData(tileX, tileY, tileCount));
		}

		/* A tile map has no tile information */
		public APromise<Object> readTileInfoAsync(int tileX, int tileY) {
			return APromise.promise(null);
		}

		/* The tiles are pictures, without raster samples */
		public double[] getMinMaxRasterSample(TileData tileData, int bandIndex) {
			return null;
		}
	}
}
