/*
 * Reads OIF and OMI tiled image files, from disk or from a byte array in memory, and presents each
 * resolution level as a tiled image; openFile or openData must run first, because nearly every
 * getter and every Level reads the shared record. A level's readTileData reads a run of tiles
 * along one row and packs them with createTileData into a buffer whose header holds the first
 * tile's column and row plus each tile's length. decodeTiles walks those lengths to find each
 * tile's bytes and picks a picture loader or a raw-sample loader by compression. readPixels
 * combines the two to fill a pixel block, and LevelImage wraps any such set as a multi-resolution
 * image.
 */
package com.torvibex.toolx.image.ext.oif.tile;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.ByteRaster;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.raster.RasterTools;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.tile.TileData;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.image.util.ImageLoaderJPG;
import com.torvibex.tool.image.util.ImageLoaderPNG;
import com.torvibex.tool.image.util.ImageLoaderRaw;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.promise.APromise;
import com.torvibex.toolx.image.ext.oif.model.FileRecord;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.Inflater;

/**
 * The tiled image set of an OIF image file (see {@link FileRecord} for the layout): one tiled
 * image per level, level 0 being the full resolution image.
 */
public final class OIFTileReader implements TiledImageSet {

	/**
	 * Used for releasing the file, for naming requested file parts and in error messages;
	 * closeFile does not clear it.
	 */
	private String fileName;
	private long fileLength;
	/**
	 * Reads a byte range of the open content, either from the file system on each request or as a
	 * copy out of the in-memory array.
	 */
	private FileRecord.PartReader file;
	private FileRecord record;
	/**
	 * Taken from the record on open; the setters can override these three afterwards.
	 */
	private boolean hasTransparentColor;
	private int transparentColor;
	private int transparentColorMargin;

	/**
	 * The type of an OIF file by its extension: "OIF" for .oif files, otherwise "OMI".
	 */
	public static String getType(String fileName) {
		// The comparison ignores case, so "map.OIF" gives "OIF", while ".omi", any other extension
		// or no extension gives "OMI".
		return fileName.toLowerCase().endsWith(".oif") ? "OIF" : "OMI";
	}

	public void openFile(String fileName) throws Exception {
		FileRecord record = FileRecord.openFile(fileName, getType(fileName));
		if (record == null) {
			throw new RuntimeException("OIFTileReader : '" + fileName + "' is no " + getType(fileName) + " image file");
		}
		// Tile bytes are not loaded here: each readPart call reads only the requested range from
		// the file.
		open(fileName, FileSystem.getFileLength(fileName),
			(offset, length) -> FileSystem.readFilePart(fileName, offset, length), record);
	}

	/**
	 * Open the content of an OIF file held in memory.
	 *
	 * @param name name of the content (its extension gives the type)
	 */
	public void openData(String name, byte[] data) throws Exception {
		// The casts to int hold because the content is an array, so offsets never exceed its
		// length range.
		FileRecord.PartReader part = (offset, length) -> Arrays.copyOfRange(data, (int) offset, (int) offset + length);
		FileRecord record = FileRecord.read(part, data.length, getType(name));
		if (record == null) {
			throw new RuntimeException("OIFTileReader : '" + name + "' is no " + getType(name) + " image");
		}
		open(name, data.length, part, record);
	}

	/* The licence type of the file must be open for the running product */
	private void open(String fileName, long fileLength, FileRecord.PartReader file, FileRecord record) {
		// Runs before any field is assigned, so if it throws, the reader keeps the file it had
		// open before.
		Resources.isOpenAllowed(fileName, record.getLicenseType(), true);
		this.fileName = fileName;
		this.fileLength = fileLength;
		this.file = file;
		this.record = record;
		this.hasTransparentColor = record.getTransparentColor() != null;
		// With no transparent color in the record the color is 0 and the flag is false; the margin
		// is reset to 0 on every open.
		this.transparentColor = hasTransparentColor ? record.getTransparentColor().intValue() : 0;
		this.transparentColorMargin = 0;
	}

	public APromise<TiledImageSet> openFileAsync(String fileName) throws Exception {
		openFile(fileName);
		return APromise.promise((TiledImageSet) this);
	}

	public void closeFile() throws Exception {
		if (fileName != null) {
			FileSystem.releaseFile(fileName);
		}
		// Clearing the record makes isFileReady false; any later getter that reads the record will
		// then fail.
		record = null;
		file = null;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isFileReady() {
		return record != null;
	}

	/* The record of the open file */
	public FileRecord getRecord() {
		return record;
	}

	public int getVersion() {
		return record.getVersion();
	}

	public boolean isMultiResolution() {
		// A file with a single level counts as single resolution.
		return record.getLevelCount() > 1;
	}

	public int getSamplesPerPixel() {
		return record.getSampleModel().getSamplesPerPixel();
	}

	public int getSampleDataType() {
		return record.getSampleModel().getSampleDataType();
	}

	public ImageSampleModel getSampleModel() {
		return record.getSampleModel();
	}

	public ImageColorModel getColorModel() {
		return record.getColorModel();
	}

	public Double getRasterBackground() {
		return record.getBackground();
	}

	public Double getRasterMissingValue() {
		return record.getMissingValue();
	}

	public double[] getMinMaxRasterSample() {
		return record.getMinMaxSample();
	}

	public boolean hasTransparentColor() {
		return hasTransparentColor;
	}

	public void setHasTransparentColor(boolean hasTransparentColor) {
		this.hasTransparentColor = hasTransparentColor;
	}

	public int getTransparentColor() {
		return transparentColor;
	}

	public void setTransparentColor(int transparentColor) {
		this.transparentColor = transparentColor;
	}

	public int getTransparentColorMargin() {
		return transparentColorMargin;
	}

	public void setTransparentColorMargin(int transparentColorMargin) {
		this.transparentColorMargin = transparentColorMargin;
	}

	public boolean hasAlphaChannel() {
		// findBand gives a negative index when no band is named "Alpha".
		return record.getColorModel().findBand("Alpha") >= 0;
	}

	/* The CRS of an image file is kept in its resource descriptor, not in the file */
	public String getCRS() {
		return null;
	}

	public Rectangle2D getSpatialBounds() {
		AffineTransform transform = record.getGeoTransform();
		if (transform == null) {
			return null;
		}
		// Maps the full-resolution pixel rectangle through the geo transform and takes its
		// enclosing box, so a rotated transform gives a box larger than the image.
		return transform.createTransformedShape(
			new Rectangle(0, 0, record.getLevelWidth(0), record.getLevelHeight(0))).getBounds2D();
	}

	public int getTiledImageCount() {
		return record.getLevelCount();
	}

	public TiledImage getTiledImage(int tiledImageIndex) {
		// Out-of-range indexes give null; each call makes a new Level that reads everything
		// through this reader's record.
		return (tiledImageIndex < 0 || tiledImageIndex >= record.getLevelCount()) ? null : new Level(tiledImageIndex);
	}

	/* Tiles are stored without a header */
	public int getTileHeaderDataSize(TileData tileData, int imageIndex) {
		return 0;
	}

	public int getTileDataSize(TileData tileData, int dataOffset) {
		return getTileLength(tileData, dataOffset);
	}

	public String getTileContentType(TileData tileData, int dataOffset) {
		return getContentType(tileData, dataOffset);
	}

	public ImageLoader[] decodeTileData(int versionNumber, int imageWidth, int imageHeight, int tileWidth,
		int tileHeight, TileData tileData, int firstTile, int tileCount) {
		ImageSampleModel sampleModel = record.getSampleModel();
		// Bytes per pixel are samples per pixel times bytes per sample, counting at least one byte
		// per sample: 3 samples of 8 bits give 3, 2 samples of 16 bits give 4, 1-bit samples give
		// 1.
		return decodeTiles(tileData, imageWidth, imageHeight, tileWidth, tileHeight, firstTile, tileCount,
			record.getCompression(), sampleModel.getSamplesPerPixel() * Math.max(1, sampleModel.getBitsPerSample() / 8));
	}

	/**
	 * A level of the file as a tiled image.
	 */
	private final class Level implements TiledImage {

		/**
		 * Level index; level n has pixels 2^n times the size of level 0 pixels.
		 */
		private int level;

		Level(int level) {
			this.level = level;
		}

		public int getImageIndex() {
			return level;
		}

		public int getWidth() {
			return record.getLevelWidth(level);
		}

		public int getHeight() {
			return record.getLevelHeight(level);
		}

		public int getTileWidth() {
			return record.getTileWidth();
		}

		public int getTileHeight() {
			return record.getTileHeight();
		}

		public int getTileCountX() {
			return record.getTileCountX(level);
		}

		public int getTileCountY() {
			return record.getTileCountY(level);
		}

		public AffineTransform getGeoTransform() {
			AffineTransform transform = record.getGeoTransform();
			if (transform != null) {
				// Scales the record's transform by the level factor, so at level 2 one pixel spans
				// 4 by 4 full-resolution pixels.
				transform.scale(getPixelSizeScale(), getPixelSizeScale());
			}
			return transform;
		}

		public Point2D.Double getTileGridOffset() {
			return new Point2D.Double(0.0, 0.0);
		}

		public double getPixelSizeScale() {
			return 1 << level;
		}

		public Rectangle getTileBounds(int tileX, int tileY) {
			return OIFTileReader.getTileBounds(tileX, tileY, getWidth(), getHeight(), getTileWidth(), getTileHeight());
		}

		public boolean isTileAvailable(int tileX, int tileY) {
			// A tile is available only inside the level's tile grid and when its stored length is
			// above zero.
			return tileX >= 0 && tileY >= 0 && tileX < getTileCountX() && tileY < getTileCountY()
				&& record.getTileLength(level, tileX, tileY) > 0;
		}

		public TileData readTileData(int tileX, int tileY, int tileCount) throws Exception {
			byte[][] tiles = new byte[tileCount][];
			for (int i = 0; i < tileCount; i++) {
				// Reads tileCount consecutive columns starting at tileX in row tileY; empty tiles
				// become zero-length arrays, so their length 0 is kept in the header.
				int length = record.getTileLength(level, tileX + i, tileY);
				tiles[i] = (length == 0) ? new byte[0] : file.readPart(record.getTileOffset(level, tileX + i, tileY), length);
			}
			return createTileData(level, tileX, tileY, tiles);
		}

		/* The tile index is read with the file */
		public boolean readTileMetaData(FileContents contents) {
			return true;
		}

		/* Requests the tile parts while the contents are not loaded (and returns null), then reads them */
		public TileData readTileData2(int tileX, int tileY, int tileCount, FileContents contents) {
			byte[][] tiles = new byte[tileCount][];
			for (int i = 0; i < tileCount; i++) {
				long offset = record.getTileOffset(level, tileX + i, tileY);
				int length = record.getTileLength(level, tileX + i, tileY);
				if (!contents.isAvailable()) {
					if (length > 0) {
						contents.requestFilePart(fileName, fileLength, offset, length);
					}
				}
				else {
					tiles[i] = (length == 0) ? new byte[0] : contents.readFilePart(fileName, offset, length);
				}
			}
			return contents.isAvailable() ? createTileData(level, tileX, tileY, tiles) : null;
		}

		public APromise<TileData> readTileDataAsync(int tileX, int tileY, int tileCount) throws Exception {
			// The read is done synchronously and its result is wrapped in an already-resolved
			// promise.
			return APromise.promise(readTileData(tileX, tileY, tileCount));
		}

		/* The file holds no tile information */
		public APromise<Object> readTileInfoAsync(int tileX, int tileY) {
			return APromise.promise(null);
		}

		/* The range of the normal samples of the raw tiles, null if there is none */
		public double[] getMinMaxRasterSample(TileData tileData, int bandIndex) {
			// Only raw loaders (uncompressed or deflated tiles) are scanned; JPEG and PNG tiles
			// and empty tiles add nothing to the range.
			ImageLoader[] loaders = decodeTileData(getVersion(), getWidth(), getHeight(), getTileWidth(),
				getTileHeight(), tileData, 0, tileData.getTileCount());
			SpecialSamples specials = getColorModel().getSpecialSamples();
			double[] range = null;
			for (ImageLoader loader : loaders) {
				if (loader instanceof ImageLoaderRaw) {
					Rectangle bounds = loader.getBounds();
					ByteRaster raster = new ByteRaster(getSampleModel(), getColorModel(), bounds.width, bounds.height,
						((ImageLoaderRaw) loader).getImageDataOffset0());
					RasterCursor cursor = raster.createCursor();
					// Visits every pixel of the clipped tile once, moving the cursor after each
					// value.
					for (int i = bounds.width * bounds.height; i > 0; i--, cursor.next()) {
						double value = raster.getFloat8(cursor, bandIndex);
						// Special samples and NaN are skipped; the first normal value starts the
						// range at {value, value}, and later values widen it.
						if (specials.getType(value) == SampleValue.NORMAL && !Double.isNaN(value)) {
							range = (range == null) ? new double[] { value, value }
								: new double[] { Math.min(range[0], value), Math.max(range[1], value) };
						}
					}
				}
			}
			return range;
		}
	}

	//
	// Tile data of OIF and other tiled images
	//

	/* The bounds of a tile, clipped to the image */
	public static Rectangle getTileBounds(int tileX, int tileY, int imageWidth, int imageHeight, int tileWidth,
		int tileHeight) {
		// Edge tiles are clipped: tile column 3, 256 wide, in a 900-wide image starts at x 768 and
		// is min(256, 132) = 132 wide.
		int x = tileX * tileWidth;
		int y = tileY * tileHeight;
		return new Rectangle(x, y, Math.min(tileWidth, imageWidth - x), Math.min(tileHeight, imageHeight - y));
	}

	/**
	 * Create the data of a run of tiles along a row: the tiles one after the other, with as header
	 * data the column and row of the first tile and the length of each tile (ints). An empty tile
	 * has no data.
	 */
	public static TileData createTileData(int imageIndex, int tileX, int tileY, byte[][] tiles) {
		// Two ints for the first tile's column and row, then one length per tile: 3 tiles make a
		// 20-byte header.
		ByteBuffer header = ByteBuffer.allocate(4 * (2 + tiles.length));
		header.putInt(tileX).putInt(tileY);
		int size = 0;
		for (byte[] tile : tiles) {
			header.putInt(tile.length);
			size += tile.length;
		}
		ByteBuffer data = ByteBuffer.allocate(size);
		// Tiles are concatenated in order, so a tile's offset is the sum of the lengths before it.
		for (byte[] tile : tiles) {
			data.put(tile);
		}
		return new TileData(imageIndex, tileX, tileY, tiles.length, header.array(), data.array());
	}

	/* The length of the tile that starts at the data offset, 0 if none does */
	public static int getTileLength(TileData tileData, int dataOffset) {
		ByteBuffer header = ByteBuffer.wrap(tileData.getHeaderData());
		// Offsets are summed from the lengths; an empty tile shares its offset with the next tile,
		// so the check needs length > 0. With lengths 100, 0, 50 and offset 100, the empty second
		// tile is passed over and 50 is returned.
		for (int i = 0, offset = 0; i < tileData.getTileCount(); i++) {
			int length = header.getInt(4 * (2 + i));
			if (offset == dataOffset && length > 0) {
				return length;
			}
			offset += length;
		}
		return 0;
	}

	/* The content type of the picture tile at the data offset, null if it is no JPEG or PNG picture */
	public static String getContentType(TileData tileData, int dataOffset) {
		byte[] data = tileData.getTileData();
		// Checks the bytes from the offset to the end of the buffer, which are the start of the
		// tile at that offset.
		return getContentType(data, dataOffset, data.length - dataOffset);
	}

	private static String getContentType(byte[] data, int offset, int length) {
		if (length >= 4) {
			// Matches the JPEG start-of-image marker FF D8 or the start of the PNG signature; at
			// least 4 bytes are needed even for the JPEG test.
			if ((data[offset] & 0xFF) == 0xFF && (data[offset + 1] & 0xFF) == 0xD8) {
				return "image/jpeg";
			}
			if ((data[offset] & 0xFF) == 0x89 && data[offset + 1] == 'P' && data[offset + 2] == 'N'
				&& data[offset + 3] == 'G') {
				return "image/png";
			}
		}
		return null;
	}

	/**
	 * Decode tiles of tile data made by {@link #createTileData}: pictures (JPEG, PNG) to picture
	 * loaders, sample tiles (raw or deflated) to raw loaders. Tiles without data give {@code null}.
	 *
	 * @param compression compression of the tiles (FileRecord.COMPRESSION_*)
	 * @param pixelBytes bytes of a pixel of a sample tile
	 */
	public static ImageLoader[] decodeTiles(TileData tileData, int imageWidth, int imageHeight, int tileWidth,
		int tileHeight, int firstTile, int tileCount, int compression, int pixelBytes) {
		ByteBuffer header = ByteBuffer.wrap(tileData.getHeaderData());
		// The tile position comes from the header written by createTileData.
		int tileX = header.getInt(0);
		int tileY = header.getInt(4);
		byte[] data = tileData.getTileData();
		ImageLoader[] loaders = new ImageLoader[tileCount];
		int offset = 0;
		// Starts at 0 even when firstTile is larger, because offsets build up from the first tile;
		// stops after the requested run or the stored count, whichever comes first.
		for (int i = 0; i < firstTile + tileCount && i < tileData.getTileCount(); i++) {
			int length = header.getInt(4 * (2 + i));
			if (i >= firstTile && length > 0) {
				Rectangle bounds = getTileBounds(tileX + i, tileY, imageWidth, imageHeight, tileWidth, tileHeight);
				try {
					// Loaders are indexed from firstTile; slots stay null for empty tiles, for
					// tiles past the stored count and for failed decodes.
					loaders[i - firstTile] = decodeTile(data, offset, length, bounds, compression, pixelBytes);
				}
				catch (Exception e) {
					// A failed tile is logged and left null, so callers treat it like a tile
					// without data.
					Message.printError("OIFTileReader", e, "Unable to decode tile (" + (tileX + i) + "," + tileY + ")");
				}
			}
			offset += length;
		}
		return loaders;
	}

	private static ImageLoader decodeTile(byte[] data, int offset, int length, Rectangle bounds, int compression,
		int pixelBytes) throws Exception {
		switch (compression) {
		case FileRecord.COMPRESSION_JPEG:
		case FileRecord.COMPRESSION_PNG:
			// Both picture compressions check the content: a PNG signature selects the PNG loader,
			// and anything else goes to the JPEG loader.
			return "image/png".equals(getContentType(data, offset, length))
				? new ImageLoaderPNG(data, offset, length, bounds, null) : new ImageLoaderJPG(data, offset, length, bounds, null);
		case FileRecord.COMPRESSION_DEFLATE:
			// Sized for the full clipped tile: a 256 by 100 tile at 3 bytes per pixel needs 76800
			// bytes.
			byte[] samples = new byte[bounds.width * bounds.height * pixelBytes];
			Inflater inflater = new Inflater();
			inflater.setInput(data, offset, length);
			int n = 0;
			// Stops when the buffer is full, the stream ends, or no progress is possible without
			// more input or a dictionary; bytes not produced stay 0.
			while (n < samples.length && !inflater.finished()) {
				int count = inflater.inflate(samples, n, samples.length - n);
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				n += count;
			}
			inflater.end();
			return new ImageLoaderRaw(samples, 0, samples.length, bounds);
		default:
			// Uncompressed tiles are handed to the loader as a range of the tile buffer.
			return new ImageLoaderRaw(data, offset, length, bounds);
		}
	}

	/**
	 * Read a block of pixels of a level of a tiled image set into a raster of the set's sample
	 * model. Pixels of tiles without data keep the background sample (else the missing sample,
	 * else 0).
	 */
	public static ImageSampleRaster readPixels(TiledImageSet set, int level, int x, int y, int width, int height)
		throws Exception {
		TiledImage image = set.getTiledImage(level);
		ImageSampleModel sampleModel = set.getSampleModel();
		ImageColorModel colorModel = set.getColorModel();
		ImageSampleRaster target = sampleModel.createRaster(width, height, colorModel);
		// The background is preferred over the missing value; with neither, the raster keeps what
		// createRaster gave it.
		Double fill = (set.getRasterBackground() != null) ? set.getRasterBackground() : set.getRasterMissingValue();
		if (fill != null) {
			RasterTools.fillPart(target, 0, 0, width, height, SampleValue.create(fill.doubleValue()));
		}
		Rectangle region = new Rectangle(x, y, width, height);
		int tileWidth = image.getTileWidth();
		int tileHeight = image.getTileHeight();
		int tileX0 = x / tileWidth;
		// Counts the tile columns the block touches: x 300, width 500, tile width 256 give first
		// column 1 and last column 799/256 = 3, so 3 tiles.
		int tileCount = (x + width - 1) / tileWidth - tileX0 + 1;
		for (int tileY = y / tileHeight; tileY <= (y + height - 1) / tileHeight; tileY++) {
			// One row of tiles is read and decoded per tile row.
			TileData data = image.readTileData(tileX0, tileY, tileCount);
			ImageLoader[] loaders = set.decodeTileData(set.getVersion(), image.getWidth(), image.getHeight(), tileWidth,
				tileHeight, data, 0, tileCount);
			for (int i = 0; i < tileCount; i++) {
				if (loaders[i] == null) {
					continue;
				}
				Rectangle bounds = image.getTileBounds(tileX0 + i, tileY);
				// The overlap of tile and block is placed in tile coordinates for the source and
				// in block coordinates for the target.
				Rectangle part = bounds.intersection(region);
				if (loaders[i] instanceof ImageLoaderRaw) {
					// The raw loader's bytes are read as samples of the set's sample model, sized
					// to the clipped tile.
					ByteRaster tile = new ByteRaster(sampleModel, colorModel, bounds.width, bounds.height,
						((ImageLoaderRaw) loaders[i]).getImageDataOffset0());
					RasterCursor source = tile.createCursor();
					source.setPosition(part.x - bounds.x, part.y - bounds.y);
					RasterCursor cursor = target.createCursor();
					cursor.setPosition(part.x - x, part.y - y);
					RasterTools.copyPixels(tile, source, target, cursor, part.width, part.height);
				}
				else {
					// Picture tiles are loaded synchronously, waiting for the decoded image before
					// copying.
					copyPicture(loaders[i].load().waitFor().getBufferedImage(), part.x - bounds.x, part.y - bounds.y,
						target, part.x - x, part.y - y, part.width, part.height);
				}
				loaders[i].close();
			}
		}
		return target;
	}

	/* Copy a block of a picture into a raster: a gray picture to all bands, else by band name */
	private static void copyPicture(BufferedImage picture, int px, int py, ImageSampleRaster target, int tx, int ty,
		int width, int height) {
		String[] names = target.getColorModel().getBandNames();
		// A picture with one band is gray, and its sample goes to every target band.
		boolean gray = picture.getRaster().getNumBands() == 1;
		RasterCursor cursor = target.createCursor();
		for (int j = 0; j < height; j++) {
			cursor.setPosition(tx, ty + j);
			for (int i = 0; i < width; i++) {
				// getRGB gives each pixel as packed ARGB, which the band names select from.
				int argb = picture.getRGB(px + i, py + j);
				for (int band = 0; band < names.length; band++) {
					int value;
					if (gray) value = picture.getRaster().getSample(px + i, py + j, 0);
					else if ("Alpha".equalsIgnoreCase(names[band])) value = argb >>> 24;
					else if ("Green".equalsIgnoreCase(names[band])) value = (argb >> 8) & 0xFF;
					else if ("Blue".equalsIgnoreCase(names[band])) value = argb & 0xFF;
					else value = (argb >> 16) & 0xFF;
					target.setInt1(cursor, band, value);
				}
				cursor.next();
			}
		}
	}

	/**
	 * The levels of a tiled image set as a multi-resolution image, read tile by tile.
	 */
	public static final class LevelImage extends StandardImageMR {

		private TiledImageSet set;

		public LevelImage(TiledImageSet set) {
			this.set = set;
			setResourceName(set.getFileName());
			// The multi-resolution image takes the level 0 geo transform.
			setGeoTransform(set.getTiledImage(0).getGeoTransform());
		}

		public int getLevelCount() {
			return set.getTiledImageCount();
		}

		public Point2D.Double getImageSize(int level) {
			TiledImage image = set.getTiledImage(level);
			return new Point2D.Double(image.getWidth(), image.getHeight());
		}

		public Point2D.Double getTileSize(int level) {
			TiledImage image = set.getTiledImage(level);
			return new Point2D.Double(image.getTileWidth(), image.getTileHeight());
		}

		public ImageSampleModel getLevelSampleModel(int level) {
			return set.getSampleModel();
		}

		public ImageColorModel getLevelColorModel(int level) {
			return set.getColorModel();
		}

		public ImageSampleRaster grabLevel(int level, int x0, int y0, int width, int height) throws Exception {
			return readPixels(set, level, x0, y0, width, height);
		}

		/**
		 * A part of the level 0 image read from the coarsest level that still has at least the
		 * requested zoom.
		 *
		 * @param zoom requested zoom factor; receives the factor of the level read ({@code null} for 1)
		 */
		public StandardImage getWindow(int x, int y, int width, int height, MDouble zoom) throws Exception {
			double requested = (zoom == null) ? 1.0 : zoom.get();
			int level = 0;
			// Picks the coarsest level whose factor times the requested zoom stays at most 1: zoom
			// 0.3 gives level 1 (2 × 0.3 = 0.6) but not level 2 (4 × 0.3 = 1.2); zoom 1 or more
			// stays at level 0.
			while (level + 1 < getLevelCount() && (1 << (level + 1)) * requested <= 1.0) {
				level++;
			}
			if (zoom != null) {
				// Reports the zoom actually delivered, here 0.5 for level 1.
				zoom.set(1.0 / (1 << level));
			}
			// Start rounds down and end rounds up to level pixels, at least one pixel and clamped
			// to the level size: x 10, width 20 at level 2 give x0 2 and x1 33 >> 2 = 8, so 6
			// pixels.
			int x0 = x >> level;
			int y0 = y >> level;
			int x1 = Math.min(getLevelWidth(level), Math.max(x0 + 1, (x + width + (1 << level) - 1) >> level));
			int y1 = Math.min(getLevelHeight(level), Math.max(y0 + 1, (y + height + (1 << level) - 1) >> level));
			ImageSampleRaster raster = grabLevel(level, x0, y0, x1 - x0, y1 - y0);
			AffineTransform transform = getGeoTransform();
			if (transform != null) {
				// Copied before changing, so the image's own transform is left as it was.
				transform = new AffineTransform(transform);
				// Adds the level scaling, then moves the origin to the window's first level pixel.
				transform.concatenate(getLevelTransform(level));
				transform.translate(x0, y0);
			}
			return new RasterImage(raster, raster.getColorModel(), transform);
		}
	}
}
